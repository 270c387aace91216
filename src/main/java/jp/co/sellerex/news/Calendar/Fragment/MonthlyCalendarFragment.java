/*
 * Builds the month calendar screen: a pager of month pages that grows by one month whenever its
 * first or last page is selected, and below it a timeline list of the selected day's events. The
 * shared CalTodayModel links the parts: the today button and the month pages change its date, and
 * update() reloads the timeline when the model notifies with a String argument. Each layout pass
 * stores the pager's size for pages created later and pushes its height to the registered
 * HeightObservers. Coming back from the edit screen with REQUEST_CODE reloads the timeline and the
 * month pages near the current one, and resuming may fetch events from the server.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.sellerex.news.BaseActivity;
import jp.co.sellerex.news.Calendar.Adapter.TimelineRowAdapter;
import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.Calendar.Observer.HeightObserver;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.CoreModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Util.Util;

import org.json.JSONObject;

/**<PRE>
 * ＜Outline＞ 月間カレンダーFragmentクラス<br>
 * ＜Description＞ 月間カレンダーの画面を構築します。<br>
 * <br>
 * </PRE>
 */
public class MonthlyCalendarFragment extends Fragment implements Observer {

    /**
     * Request code for the edit screen; onActivityResult refreshes only for this code, and
     * StampGridFragment uses it too so that stamp edits get the same refresh.
     */
    public static final int REQUEST_CODE = 632;
    private CustomFragmentStatePagerAdapter mAdapter;
    /**
     * One map per pager page with keys "year" and "month" (month 1 to 12), in page order; getCount
     * and getItem read it directly, so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Integer>> mMonthList;
    private ViewPager mViewPager;
    private TextView mTitleTextView;
    private TextView mYearMonthTextView;
    private Button mTodayBtn;
    private ImageView mStampButton;
    private RelativeLayout stampContainer;
    private StampTabFragment mStampTabFragment;
    /**
     * A copy-on-write list lets pages add or remove themselves while onGlobalLayout is looping
     * over it without a ConcurrentModificationException.
     */
    private List<HeightObserver> mObservers = new CopyOnWriteArrayList<HeightObserver>();
    private TextView mCurrentDate;
    private ListView mCurrentTimeline;
    private TimelineRowAdapter mTimelineAdapter;
    /**
     * Set when a timeline tap starts the edit screen and cleared a second later, so quick repeated
     * taps open the screen only once.
     */
    private boolean isTransition = false;
    private ArrayList<EventData> mTimeLineList = new ArrayList<>();
    /**
     * Shared model from ModelLocator holding the selected date, today and the calendar id; it
     * notifies this fragment only between onResume and onPause.
     */
    CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel
            .class);
    private Context mContext;
    /**
     * Pager size less a 20dp margin, refreshed on every layout pass; both stay 0 until the first
     * pass, so pages built before it get zero size and depend on the later height notification.
     */
    private int mCalHeight = 0;
    private int mCalWidth = 0;

    public MonthlyCalendarFragment() {
    }

    public void addObserver(HeightObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(HeightObserver observer) {
        mObservers.remove(observer);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_monthly_calendar, container, false);

        mContext = getActivity();
        mMonthList = new ArrayList<>();

        // カレンダー表示ログ用
        Util.registAnalytics(getActivity(), Config.SCREENID_CALENDAR_MONTH, null, null);

        // タイムラインのフッター用レイアウトを作成
        RelativeLayout rl = new RelativeLayout(getContext());
        // Empty spacer appended as the timeline footer, giving the list at least 100dp of blank
        // space after its last row.
        rl.setMinimumHeight(Util.convertDp2Px(100.f,getContext()));

        // The title labels and the today button are looked up in the activity's layout, not in
        // this fragment's view, so the activity's views must already exist.
        mTitleTextView = getActivity().findViewById(R.id.actionbar_title);

        mYearMonthTextView = getActivity().findViewById(R.id.year_month);

        mTodayBtn = getActivity().findViewById(R.id.todayBtn);
        mTodayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 本日を選択し、本日の月のページに移動
                model.setDate(model.getTodayStr());

                // Scans the loaded months for today's year and month; when today lies outside the
                // list the date still changes but the pager stays where it is.
                for (int i = 0; i < mMonthList.size(); i++) {
                    HashMap<String, Integer> temp = mMonthList.get(i);
                    if(temp.get("year").intValue() == model.getTodayYear()
                            && temp.get("month").intValue() == model.getTodayMonth()){
                        mViewPager.setCurrentItem(i);
                    }
                }
            }
        });

        mViewPager = v.findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the list open-ended: reaching either end adds one neighbouring month,
                // computed from the first day of the selected month so month arithmetic rolls the
                // year over.
                HashMap<String, Integer> map = mMonthList.get(position);
                Calendar calendar = Calendar.getInstance();
                HashMap<String, Integer> targetYearMonth = new HashMap<>();
                if(position == 0){
                    // １番目の場合は前の月を１つ設定
                    calendar.set(map.get("year"), map.get("month") - 1, 1);
                    calendar.add(Calendar.MONTH, -1);
                    targetYearMonth.put("year", calendar.get(Calendar.YEAR));
                    targetYearMonth.put("month", calendar.get(Calendar.MONTH)+1);
                    // Prepending shifts every index by one, so the adapter is set again and the
                    // pager moved to index 1, the month the user just reached. Example: months 1
                    // to 6 at positions 0 to 5; selecting position 0 inserts month 12 of the
                    // previous year at 0, month 1 moves to 1, and map is re-read from there for
                    // the titles.
                    mMonthList.add(0, targetYearMonth);
                    mViewPager.getAdapter().notifyDataSetChanged();
                    mViewPager.setAdapter(mAdapter);
                    mViewPager.setCurrentItem(1);
                    map = mMonthList.get(1);
                } else if (mMonthList.size() - 1 == position){
                    // 最後の場合は次の月を１つ設定
                    calendar.set(map.get("year"), map.get("month") - 1, 1);
                    calendar.add(Calendar.MONTH, 1);
                    targetYearMonth.put("year", calendar.get(Calendar.YEAR));
                    targetYearMonth.put("month", calendar.get(Calendar.MONTH)+1);
                    // Appending leaves the existing indices unchanged, so a data-set notification
                    // is enough and the current page stays put.
                    mMonthList.add(targetYearMonth);
                    mViewPager.getAdapter().notifyDataSetChanged();
                }
                // Both header labels show the selected page's month as year + "年" + month + "月".
                mTitleTextView.setText(map.get("year") + "年" + map.get("month") + "月");
                mYearMonthTextView.setText(map.get("year") + "年" + map.get("month") + "月");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mAdapter = new CustomFragmentStatePagerAdapter(getChildFragmentManager());

        // カレンダーの月データをあらかじめ複数作っておく
        Calendar calendar = Calendar.getInstance();
        // Fills six months starting three before the model's current date, since the loop runs i =
        // -3 to 2: month 2 gives months 11 and 12 of the previous year and 1 to 4, and index 3,
        // the current month, is selected below.
        calendar.setTime(model.getCurrentDate());
        calendar.add(Calendar.MONTH, -3);
        int currentYear;
        int currentMonth;
        for (int i = -3; i < 3; i++) {
            HashMap<String, Integer> map = new HashMap<>();
            currentYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to store months 1 to 12; onPageSelected
            // subtracts it again before calling Calendar.set.
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            map.put("year", currentYear);
            map.put("month", currentMonth);

            mMonthList.add(map);

            calendar.add(Calendar.MONTH, 1);
        }

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(3);
        // Runs after every layout pass and is never removed, so size changes keep reaching the
        // pages.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The stored size, less 20dp, is what getItem hands to new pages, while observers
                // get the raw pager height and take off their own margin.
                int marginNum = Util.convertDp2Px(20, mContext);
                mCalHeight = mViewPager.getHeight() - marginNum;
                mCalWidth = mViewPager.getWidth();

                for (HeightObserver bindView : mObservers) {
                    bindView.notifyHeight(mViewPager.getHeight());
                }
            }
        });

        mCurrentTimeline = v.findViewById(R.id.currentTimeline);
        mCurrentTimeline.addFooterView(rl);
        // This list backs both the adapter and the click handler, so the two must be replaced
        // together, as update() and onActivityResult do.
        mTimeLineList = Util.getDayEvent(mContext, model.getSelectedDate());
        mTimelineAdapter = new TimelineRowAdapter(mContext, mTimeLineList);
        mTimelineAdapter.setDate(model.getSelectedDate());
        mCurrentTimeline.setAdapter(mTimelineAdapter);

        mCurrentDate = v.findViewById(R.id.currentDate);
        // Date label for the timeline in the form month月day日 with the weekday in parentheses.
        mCurrentDate.setText(model.getCurrentDate("MM月dd日（E）"));

        mCurrentTimeline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(!MonthlyCalendarFragment.this.isTransition){
                    // The footer row has a position equal to the list size, so this check keeps
                    // footer taps from reaching get().
                    if (mTimeLineList.size() > position) {

                        isTransition = true;

                        // 選択されたイベントを取得
                        EventData event = mTimeLineList.get(position);

                        // イベント編集画面へ遷移
                        Intent intent = new Intent(mContext, CalendarEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("event_id", event.getId());
                        // Events that are not editable are flagged as system events for the edit
                        // screen.
                        bundle.putBoolean("system", !event.isEditable());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE);

                    }
                }

                // The one-second reset is scheduled on every tap, including taps ignored by the
                // guard or on the footer.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTransition = false;
                    }
                }, 1000);

            }
        });


        stampContainer = v.findViewById(R.id.stamp_tab_container);

        // The stamp button is in the activity's header; its listener is attached only while this
        // fragment is resumed.
        mStampButton = getActivity().findViewById(R.id.stamp_button);

        // ヘッダーのボタン表示を切り替え
        getActivity().findViewById(R.id.stamp_btn_frame).setVisibility(View.GONE);
        getActivity().findViewById(R.id.monthly_btn_frame).setVisibility(View.GONE);
        getActivity().findViewById(R.id.list_btn_frame).setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so model notifications and stamp taps reach this
        // fragment only while it is visible.
        model.addObserver(this);
        mStampButton.setOnClickListener(mStampBtnClickListener);

        // Fetches events only when Util.isAvailableDate allows it for the stored fetch time and
        // Config.LAST_EVENT_GET_INTERVAL; getEvents writes that same key on success.
        if (Util.isAvailableDate(mContext, "last_event_get_time;", Config.LAST_EVENT_GET_INTERVAL)) {
            getEvents((BaseActivity) getActivity());
        }
    }

    @Override
    public void onPause() {
        mStampButton.setOnClickListener(null);
        model.deleteObserver(this);
        super.onPause();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only CoreModel notifications with a String argument refresh the timeline; other
        // arguments are ignored.
        if (o instanceof CoreModel && arg != null) {
            if (arg instanceof String) {
                mTimeLineList = Util.getDayEvent(mContext, model.getSelectedDate());
                mTimelineAdapter.setDate(model.getSelectedDate());
                mTimelineAdapter.setList(mTimeLineList);
                if (mTimeLineList.size() > 0) {
                    // Jumps back to the first row of the new day; an empty list is left
                    // unscrolled.
                    mCurrentTimeline.setSelection(0);
                }

                mCurrentDate.setText(model.getCurrentDate("MM月dd日（E）"));
            }
        }

    }

    /**
     * Toggles the stamp tab in the container under the calendar, using the activity's fragment
     * manager for a container that lives in this fragment's view.
     */
    private View.OnClickListener mStampBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            // スタンプコンテナ中にViewがあるならスタンプタブが開いているものとして非表示にする
            if (stampContainer.getChildCount() > 0) {
                // When the container holds views but no fragment is referenced, the views are
                // cleared directly and the transaction is dropped without commit.
                if (mStampTabFragment != null) {
                    transaction.remove(mStampTabFragment);
                    transaction.commit();
                } else {
                    stampContainer.removeAllViews();
                }
            } else {
                // Fragmentにタイムラインの高さと幅を渡す
                mStampTabFragment = StampTabFragment.newInstance(mCurrentTimeline.getHeight(),
                        mCurrentTimeline.getWidth());

                // The new tab is sized to the timeline's height and width at tap time and slides
                // up over it; replace removes anything already in the container.
                transaction.setCustomAnimations(R.anim.slide_in_up,
                        R.anim.slide_out_down);
                transaction.replace(R.id.stamp_tab_container, mStampTabFragment);
                transaction.commit();
            }

        }
    };


    /*************************************************************************
     * <b>Outline</b> Intentからのreloadを待ち受ける <br>
     * <b>Description</b> イベント編集画面から戻った場合にリストとカレンダーを更新する <br>
     * <br>
     *
     * @param requestCode
     * @param resultCode
     * @param data
     ************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any return with this code refreshes, whatever the result code, since an edit may have
        // changed the selected day's events.
        if (requestCode == REQUEST_CODE) {

            mTimeLineList = Util.getDayEvent(mContext, model.getSelectedDate());
            mTimelineAdapter.setDate(model.getSelectedDate());
            mTimelineAdapter.setList(mTimeLineList);

            // Only pages within the offscreen limit of the current one are alive, so only those
            // are reloaded; for limit 1, position 3 and count 6 the loop visits 2, 3 and 4, and
            // the bounds check drops indices below 0 or at or past count.
            int offscreenLimit = mViewPager.getOffscreenPageLimit();
            int position = mViewPager.getCurrentItem();
            int viewPagerCount = mViewPager.getAdapter().getCount();

            // 最小numより小さい又は最大numより大きいと画面を描画しない
            for (int i = position - offscreenLimit; i <= position + offscreenLimit; i++) {
                // 描画の必要なFragmentを調べてreload
                if (i >= 0 && viewPagerCount > i) {
                    // Every page comes from getItem, so the cast to NativeCalendarFragment holds;
                    // reload redraws its body.
                    NativeCalendarFragment f = (NativeCalendarFragment) ((CustomFragmentStatePagerAdapter) mViewPager.getAdapter()).findFragmentByPosition(mViewPager, i);
                    if (f != null) {
                        // Reload(Bodyの再描画)
                        f.reload();
                    }
                }
            }
        }

    }

    /**
     * Pager adapter over mMonthList; as a state adapter it destroys pages far from the current one
     * and rebuilds them through getItem.
     */
    class CustomFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public CustomFragmentStatePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public Fragment findFragmentByPosition(ViewPager vp, int pos) {
            // instantiateItem returns the fragment the adapter already holds for that position, or
            // builds one through getItem if none is held.
            return (Fragment) this.instantiateItem(vp, pos);
        }

        @Override
        public Fragment getItem(int position) {
            HashMap<String, Integer> map = mMonthList.get(position);
            // New pages get the size stored by the last layout pass, which is 0 before the first
            // one.
            return NativeCalendarFragment.newInstance(map.get("year"),map.get("month"), mCalHeight, mCalWidth);
        }

        @Override
        public int getCount() {
            return mMonthList.size();
        }
    }

    /**
     * Fetches events from the server, stores them and records the fetch time; the request runs on
     * a loader of the given activity.
     */
    private void getEvents(final BaseActivity context) {

        APIConnectBase api = new APIConnectBase(context);
        api.setURL(Config.GET_EVENT);
        api.setType("POST");
        api.putParam("app_id", "YOUR_APP_ID");

        SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
        String lastGetTime = pref.getString("last_event_get_time;", "");
        // The last fetch time is sent only when one is stored; an empty string means none has been
        // saved yet.
        if (!lastGetTime.equals("")) {
            api.putParam("last_get_datetime", lastGetTime);
        }

        // Failure and progress are ignored, so after a failed request the stored fetch time stays
        // as it was.
        api.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostFailed(String error) {
            }

            @Override
            public void onPostCompleted(JSONObject json) {
                // Saved first so that the calendar-id notification below redraws with the new
                // events.
                Util.saveSystemEvent(context, json);

                // カレンダーIDを設定し直して表示を更新させる
                model.setCalendarId(model.getCalendarId());

                // 最終更新日時を保存しておく
                SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                // Stored under the same key that onResume checks and that the next request sends
                // as last_get_datetime.
                edit.putString("last_event_get_time;", Util.getNowDate());
                edit.apply();
            }

            @Override
            public void onProgress(float progress) {
            }
        });
        // Each request gets a new loader number from the activity so it does not reuse an earlier
        // loader.
        api.exec_post(context.getSupportLoaderManager(), context.incrementLoaderNum());
    }

}
