/*
 * Shows one page of one stamp category as a grid and opens the event edit screen for the tapped
 * stamp. The category index and page index from its arguments select the stamp map in EventData
 * that GridStampAdapter displays.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.sellerex.news.Calendar.Adapter.GridStampAdapter;
import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;

/**<PRE>
 * ＜Outline＞ スタンプリストのグリッド部分を表示するフラグメントクラス<br>
 * ＜Description＞ スタンプリストのグリッド部分の表示を行います。<br>
 *                         <br>
 *　                       <br>
 * </PRE>
 */
public class StampGridFragment extends Fragment {

    private Bundle bundle;
    private int position;
    private int page;
    private GridStampAdapter mAdapter;
    private GridView mStampGrid;

    public StampGridFragment() {
    }

    /**
     * Category index and page index go into arguments so that a rebuilt page shows the same
     * stamps; onCreateView requires both.
     */
    public static StampGridFragment newInstance(int position, int page) {
        StampGridFragment fragment = new StampGridFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reuses the stamp dialog layout, whose title is hidden because the category pager already
        // frames the grid.
        View v = inflater.inflate(R.layout.dialog_fragment_stamp, container, false);

        bundle = getArguments();
        position = bundle.getInt("position");
        page = bundle.getInt("page");

        v.findViewById(R.id.title).setVisibility(View.GONE);

        mStampGrid = v.findViewById(R.id.stamp_grid);

        mStampGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CalendarEditActivity.class);
                Bundle bundle = new Bundle();
                // The adapter item at the tapped position is cast to Integer and sent as stamp_id,
                // so adapter items must be stamp ids.
                bundle.putInt("stamp_id", (Integer) mAdapter.getItem(position));
                intent.putExtras(bundle);
                // Started from the activity with the calendar's request code, so CalendarActivity
                // hands the result on to the month view, which reloads as after timeline edits.
                getActivity().startActivityForResult(intent, MonthlyCalendarFragment.REQUEST_CODE);
            }
        });

        // The adapter is created after the click listener, but before the view is returned, so it
        // always exists by the time a tap arrives.
        mAdapter = new GridStampAdapter(getActivity(), 0, true);

        // The category and page from the arguments select which stamps fill this grid.
        mAdapter.setStampList(EventData.getCategoryStampList(position, page).getStampMap());
        mStampGrid.setAdapter(mAdapter);

        return v;
    }


}
