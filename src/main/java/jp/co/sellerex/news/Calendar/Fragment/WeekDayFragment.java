/*
 * Shows one week of day rows, with a HeaderView labelled from startDay and a ListView from
 * WeekDayAdapter covering startDay to endDay. Its vertical offset is kept in a WeekScrollModel
 * looked up through ModelLocator, the same lookup WeeklyCalendarFragment uses. Scrolling by the
 * user writes the offset to the model. While the fragment is resumed it observes the model and
 * moves its own list to offsets written elsewhere.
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

import java.util.Observable;
import java.util.Observer;

import jp.co.sellerex.news.Calendar.Adapter.WeekDayAdapter;
import jp.co.sellerex.news.Calendar.Header.HeaderView;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.Model.WeekScrollModel;
import jp.co.sellerex.news.R;

public class WeekDayFragment extends Fragment implements Observer {

    private ListView mHourListView;
    private HeaderView mHeaderView;
    private WeekDayAdapter mAdapter;

    WeekScrollModel scrollModel = (WeekScrollModel)ModelLocator.getInstance().getModel(WeekScrollModel.class);
    /**
     * When set, the next onScroll call only clears it and writes nothing, so a scroll the code
     * started itself is not written back to the model.
     */
    boolean scrolled = false;

    /**
     * startDay must be in yyyy/MM/dd form, because HeaderView.setStartDay parses it that way; on a
     * parse failure the header keeps its plain weekday names.
     */
    public static WeekDayFragment newInstance(String startDay, String endDay){
        WeekDayFragment fragment  = new WeekDayFragment();
        Bundle args = new Bundle();
        args.putString("startDay", startDay);
        args.putString("endDay", endDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week_day, container, false);

        mHeaderView = view.findViewById(R.id.week_header);
        mHeaderView.setStartDay(getArguments().getString("startDay"));

        mHourListView = view.findViewById(R.id.week_list_view);
        mAdapter = new WeekDayAdapter(getActivity(),getArguments().getString("startDay"),getArguments().getString("endDay"));
        mHourListView.setAdapter(mAdapter);

        mHourListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The flag alternates: a call that writes sets it, and the following call only
                // clears it.
                if(!scrolled) {
                    // Without rows, or before layout, there is no child 0 whose top can be read.
                    if (mHourListView.getAdapter().getCount() == 0 || mHourListView.getChildAt(0) == null) {
                        return;
                    }
                    scrolled = true;
                    // The first visible row and its top edge, which is zero or negative when the
                    // row is partly scrolled off. For example, row 3 at -40 is later restored by
                    // setSelectionFromTop(3, -40).
                    int i = mHourListView.getFirstVisiblePosition();
                    int y = mHourListView.getChildAt(0).getTop();
                    scrollModel.setData(i, y);
                }else{
                    scrolled = false;
                }
            }
        });
        mHourListView.setVerticalScrollBarEnabled(false);

        // Set before restoring the shared offset so the onScroll that the restore triggers does
        // not write it back.
        scrolled = true;
        mHourListView.setSelectionFromTop(scrollModel.getPosition(),scrollModel.getScrollY());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observing only between onResume and onPause means paused pages stop following the model.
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
            if (mHourListView.getAdapter().getCount() == 0 || mHourListView.getChildAt(0) == null) {
                return;
            }
            int i = mHourListView.getFirstVisiblePosition();
            int y = mHourListView.getChildAt(0).getTop();
            // Moving only when the offset differs stops an update from re-applying a position the
            // list already shows.
            if(scrollModel.getPosition() != i || scrollModel.getScrollY() != y) {
                mHourListView.setSelectionFromTop(scrollModel.getPosition(),scrollModel.getScrollY());
            }
        }
    }
}
