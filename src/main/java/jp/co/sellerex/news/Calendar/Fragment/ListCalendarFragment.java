/*
 * Shows a scrolling list of days with one row per date, starting four days before the model's
 * current date. When the user scrolls to either end, ten more days are added at that end. Each row
 * is a map of string fields built by the same recipe in three places, and the holiday flags for
 * the whole list are fetched again from Util.getHoliday every time the list grows. From onResume
 * to onPause the fragment observes the shared CalTodayModel, and it refreshes the holidays when it
 * is notified with a string that starts with "cal:". The header texts, the today button and the
 * toolbar button frames belong to the host activity and are found through getActivity().
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import jp.co.sellerex.news.Calendar.Adapter.CalendarListAdapter;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.CoreModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

public class ListCalendarFragment extends Fragment implements Observer{
    private Button mTodayBtn;
    private TextView mTitleTextView, mYearMonthTextView;
    private ListView mCalendarListView;
    /**
     * These rows back the adapter in date order, and list indices serve directly as ListView
     * positions for the selection calls.
     */
    private ArrayList<HashMap<String, String>> mCalList;
    /**
     * mSdf gives each row's "date" key, and the same formatter parses the first or last key back
     * when the list is extended. mWeekSdf yields the weekday name in the default locale.
     */
    private SimpleDateFormat mSdf, mWeekSdf;
    private CalendarListAdapter mAdapter;
    private HashMap<String, Boolean> mHoliday;
    /**
     * Guards against a second extension starting while onScroll is already adding rows.
     */
    private boolean loading = false;
    /**
     * This model comes from the ModelLocator singleton, so its date and calendar id are shared
     * with the rest of the app.
     */
    CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel.class);
    public ListCalendarFragment() {
        // Required empty public constructor
        mSdf = new SimpleDateFormat("yyyy/MM/dd");
        mWeekSdf = new SimpleDateFormat("E");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_calendar, container, false);
        Util.registAnalytics(getActivity(), Config.SCREENID_CALENDAR_LIST, null, null);
        mTitleTextView = getActivity().findViewById(R.id.actionbar_title);
        mYearMonthTextView = getActivity().findViewById(R.id.year_month);
        mTodayBtn = getActivity().findViewById(R.id.todayBtn);
        mTodayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the model to today, redraws, then scans the keys for today's date. If
                // today lies outside the loaded range, no row matches and the selection stays
                // where it is.
                model.setDate(model.getTodayStr());
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < mCalList.size(); i++) {
                    if (mCalList.get(i).get("date").equals(model.getTodayStr())) {
                        mCalendarListView.setSelection(i);
                    }
                }
            }
        });

        mCalendarListView = view.findViewById(R.id.calendar_list_view);
        mCalList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> mDate;

        // モデルから日付を取得
        Calendar mCal = Calendar.getInstance();
        // Starting four days back with i running from -4 to 14 builds 19 rows, which puts the
        // current date at index 4. For example, if the current date is the 10th, the rows run from
        // the 6th to the 24th.
        mCal.setTime(model.getCurrentDate());
        mCal.add(Calendar.DAY_OF_MONTH, -4);

        // 表示対象のデータを生成
        for (int i = -4; i <= 14; i++) {
            mDate = new HashMap<String, String>();
            // The "date" key is compared with model.getTodayStr() and parsed back by mSdf, so it
            // must stay in this format.
            mDate.put("date", mSdf.format(mCal.getTime()));
            mDate.put("dayName", String.valueOf(mCal.get(Calendar.DAY_OF_MONTH)));
            mDate.put("weekName", mWeekSdf.format(mCal.getTime()));
            mDate.put("week", String.valueOf(mCal.get(Calendar.DAY_OF_WEEK)));
            mDate.put("year", String.valueOf(mCal.get(Calendar.YEAR)));
            // Calendar.MONTH counts from zero, so January is stored as "1".
            mDate.put("month", String.valueOf(mCal.get(Calendar.MONTH) + 1));
            mCalList.add(mDate);
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        //表示開始日から終了日までの範囲に含まれる祝日かどうかの情報を取得
        mHoliday = Util.getHoliday(getContext(), model.getCalendarId(),
                mCalList.get(0).get("date"), mCalList.get(mCalList.size() - 1).get("year"));
        // 初回のスクロール通知で追加読み込みが走らないようにする
        loading = true;
        // The adapter gets this same list instance, and later additions to mCalList change what it
        // holds.
        mAdapter = new CalendarListAdapter(getActivity(), mCalList, mHoliday);
        mCalendarListView.setAdapter(mAdapter);
        // Scrolls so that the current date, at index 4, is the top row.
        mCalendarListView.setSelection(4);

        mCalendarListView.setOnScrollListener(new ListView.OnScrollListener() {
            // Holds the last visible index from the previous callback. A larger index now means
            // the user scrolled down, and the same or a smaller one means up or no movement.
            int lastItem;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                HashMap<String, String> map;
                map = mCalList.get(firstVisibleItem);
                // Both headers show the year and month of the top visible row.
                mTitleTextView.setText(map.get("year") + "年" + map.get("month") + "月");
                mYearMonthTextView.setText(map.get("year") + "年" + map.get("month") + "月");
                if(this.lastItem < firstVisibleItem + visibleItemCount - 1){
                    // True when the last row is visible. For example, with 19 rows and 7 visible,
                    // this holds when the first visible row is 12, and ten days are then appended
                    // starting the day after the last row, giving 29 rows.
                    if((totalItemCount - visibleItemCount) == firstVisibleItem && !loading) {
                        loading = true;
                        Calendar mCal = Calendar.getInstance();
                        map = mCalList.get(mCalList.size() - 1);
                        try {
                            mCal.setTime(mSdf.parse(map.get("date")));
                            mCal.add(Calendar.DAY_OF_MONTH, 1);

                            HashMap<String, String> mDate;
                            for (int i = 0; i < 10; i++) {
                                mDate = new HashMap<String, String>();
                                mDate.put("date", mSdf.format(mCal.getTime()));
                                mDate.put("dayName", String.valueOf(mCal.get(Calendar.DAY_OF_MONTH)));
                                mDate.put("weekName", mWeekSdf.format(mCal.getTime()));
                                mDate.put("week", String.valueOf(mCal.get(Calendar.DAY_OF_WEEK)));
                                mDate.put("year", String.valueOf(mCal.get(Calendar.YEAR)));
                                mDate.put("month", String.valueOf(mCal.get(Calendar.MONTH) + 1));
                                mCalList.add(mDate);
                                mCal.add(Calendar.DAY_OF_MONTH, 1);
                            }

                            //表示開始日から終了日までの範囲に含まれる祝日かどうかの情報を取得
                            mHoliday = Util.getHoliday(getContext(), model.getCalendarId(),
                                    mCalList.get(0).get("date"), mCalList.get(mCalList.size() - 1).get("year"));
                            // The holidays are fetched again over the whole list because the last
                            // row's year may have changed.
                            mAdapter.setList(mCalList, mHoliday);

                        } catch (ParseException e) {

                        } finally {
                            loading = false;
                        }
                    }
                }else if(this.lastItem >= firstVisibleItem + visibleItemCount -1){
                    // Extends upward only when the top row is visible and the scroll did not go
                    // downward.
                    if(firstVisibleItem == 0 && !loading){
                        loading = true;
                            Calendar mCal = Calendar.getInstance();
                            map = mCalList.get(0);
                            try {
                                mCal.setTime(mSdf.parse(map.get("date")));
                                mCal.add(Calendar.DAY_OF_MONTH, -1);
                                // This increment plus one per inserted row leaves firstVisibleItem
                                // at 11 after the loop. That value is the position passed to
                                // setSelectionFromTop below.
                                firstVisibleItem++;

                                HashMap<String, String> mDate;
                                for (int i = 0; i < 10; i++, firstVisibleItem++) {
                                    mDate = new HashMap<String, String>();
                                    mDate.put("date", mSdf.format(mCal.getTime()));
                                    mDate.put("dayName", String.valueOf(mCal.get(Calendar.DAY_OF_MONTH)));
                                    mDate.put("weekName", mWeekSdf.format(mCal.getTime()));
                                    mDate.put("week", String.valueOf(mCal.get(Calendar.DAY_OF_WEEK)));
                                    mDate.put("year", String.valueOf(mCal.get(Calendar.YEAR)));
                                    mDate.put("month", String.valueOf(mCal.get(Calendar.MONTH) + 1));
                                    // Each earlier day is inserted at index 0 while the calendar
                                    // steps back, so the list stays in date order with the ten new
                                    // days at the front.
                                    mCalList.add(0, mDate);
                                    mCal.add(Calendar.DAY_OF_MONTH, -1);
                                }
                                // The pixel offset of the first child is read before the adapter
                                // changes, so the scroll position can be restored after rows are
                                // prepended.
                                int pos = view.getChildAt(0).getTop();

                                //表示開始日から終了日までの範囲に含まれる祝日かどうかの情報を取得
                                mHoliday = Util.getHoliday(getContext(), model.getCalendarId(),
                                        mCalList.get(0).get("date"), mCalList.get(mCalList.size() - 1).get("year"));

                                mAdapter.setList(mCalList, mHoliday);
                                // Without this call the prepended rows would push the content down
                                // on screen.
                                mCalendarListView.setSelectionFromTop(firstVisibleItem, pos);
                                this.lastItem = firstVisibleItem + visibleItemCount - 1;
                            } catch (ParseException e) {
                            } finally{
                                loading = false;
                            }
                    }
                }
                // Recorded for the direction check in the next onScroll call.
                this.lastItem = firstVisibleItem + visibleItemCount - 1;
            }

        });

        // On this screen the stamp and list button frames are hidden and the monthly button frame
        // is shown.
        getActivity().findViewById(R.id.stamp_btn_frame).setVisibility(Button.GONE);
        getActivity().findViewById(R.id.monthly_btn_frame).setVisibility(Button.VISIBLE);
        getActivity().findViewById(R.id.list_btn_frame).setVisibility(Button.GONE);
        // Clears the guard before the view is returned, so the extension checks in onScroll are
        // active from here on.
        loading = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with deleteObserver in onPause, so model notifications reach this
        // fragment only while it is resumed.
        model.addObserver(this);
        // Redraws the rows so that changes made to the model while the fragment was paused, such
        // as the selected date, are shown.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        model.deleteObserver(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The one-argument setList passes the list without new holiday data.
        mAdapter.setList(mCalList);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof CoreModel) {
            // Only notifications carrying a string that starts with "cal:" trigger a holiday
            // refresh over the current range; any other argument is ignored.
            if(arg != null && arg instanceof String &&
                    ((String) arg).startsWith("cal:")) {
                //表示開始日から終了日までの範囲に含まれる祝日かどうかの情報を取得
                mHoliday = Util.getHoliday(getContext(), model.getCalendarId(),
                        mCalList.get(0).get("date"), mCalList.get(mCalList.size() - 1).get("year"));

                mAdapter.setList(mCalList, mHoliday);
            }
        }
    }
}
