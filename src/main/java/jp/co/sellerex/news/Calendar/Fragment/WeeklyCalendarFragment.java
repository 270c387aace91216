/*
 * Builds a five-week pager centred on CalTodayModel's current date, next to a fixed hour column.
 * The week ranges are computed once per view creation, and each page is a WeekDayFragment for one
 * range. The hour ListView shares its vertical offset with the day lists through WeekScrollModel.
 * It uses the same skip flag and observer steps as WeekDayFragment, so scrolling either list lines
 * up the other.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import jp.co.sellerex.news.Calendar.Adapter.WeekHourAdapter;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.Model.WeekScrollModel;
import jp.co.sellerex.news.R;

public class WeeklyCalendarFragment extends Fragment implements Observer {

    private ListView mHourList;
    private ViewPager mWeekViewPager;

    CalTodayModel model = (CalTodayModel)ModelLocator.getInstance().getModel(CalTodayModel.class);
    WeekScrollModel scrollModel = (WeekScrollModel)ModelLocator.getInstance().getModel(WeekScrollModel.class);

    boolean scrolled = false;

    private ArrayList<HashMap<String, String>> mWeekList = new ArrayList<HashMap<String, String>>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly_calendar, container, false);

        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setTime(model.getCurrentDate());
        // The walk starts 14 days before the current date, so that the first of five entries is
        // the week two back.
        tmpCalendar.add(Calendar.DATE,-7*2);

        // A view made again (e.g. back from the back stack) starts from an empty list.
        mWeekList.clear();
        // i runs from -2 to 2, which gives five weeks: two before, the current one, and two after.
        // Each map holds getDateWeekStart and getDateWeekEnd for the calendar, which then moves
        // ahead 7 days, so index 2 is the current week.
        for(int i=-2;i<=2;i++) {
            HashMap map = new HashMap<>();
            map.put("startDay",model.getDateWeekStart(tmpCalendar));
            map.put("endDay",model.getDateWeekEnd(tmpCalendar));
            mWeekList.add(map);
            tmpCalendar.add(Calendar.DATE,7);
        }

        mWeekViewPager = view.findViewById(R.id.week_view_pager);
        mWeekViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()){
            @Override
            public Fragment getItem(int position) {
                // The position indexes mWeekList directly, which passes each page its week's start
                // and end strings.
                HashMap<String,String> map = mWeekList.get(position);
                return WeekDayFragment.newInstance(map.get("startDay"),map.get("endDay"));
            }
            @Override
            public int getCount() {
                return mWeekList.size();
            }
        });
        // Page 2 is the middle entry, the current week. It is set after the adapter so the page
        // exists.
        mWeekViewPager.setCurrentItem(2);

        mHourList = view.findViewById(R.id.hour_list_view);
        mHourList.setAdapter(new WeekHourAdapter(getActivity()));

        mHourList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A call that writes sets the flag, and the next call only clears it without
                // writing.
                if(!scrolled) {
                    if (mHourList.getAdapter().getCount() == 0 || mHourList.getChildAt(0) == null) {
                        return;
                    }
                    scrolled = true;
                    int i = mHourList.getFirstVisiblePosition();
                    int y = mHourList.getChildAt(0).getTop();
                    scrollModel.setData(i, y);
                }else{
                    scrolled = false;
                }
            }
        });
        mHourList.setVerticalScrollBarEnabled(false);

        // Set before applying the shared offset so the resulting onScroll is skipped instead of
        // written back.
        scrolled = true;
        mHourList.setSelectionFromTop(scrollModel.getPosition(),scrollModel.getScrollY());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The model is observed only while resumed and removed in onPause.
        scrollModel.addObserver(this);
    }

    @Override
    public void onPause() {
        scrollModel.deleteObserver(this);
        super.onPause();
    }

    @Override
    public void update(Observable o, Object arg) {
        if(o instanceof WeekScrollModel){
            if (mHourList.getAdapter().getCount() == 0 || mHourList.getChildAt(0) == null) {
                return;
            }
            int i = mHourList.getFirstVisiblePosition();
            int y = mHourList.getChildAt(0).getTop();
            // Re-positioning only on a difference means an offset this list just wrote does not
            // move it again.
            if(scrollModel.getPosition() != i || scrollModel.getScrollY() != y) {
                mHourList.setSelectionFromTop(scrollModel.getPosition(),scrollModel.getScrollY());
            }
        }
    }
}
