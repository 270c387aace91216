/*
 * Hosts the history screen: a tab strip of day, week, month and points, each tab swapping a child
 * fragment into child_container through the child fragment manager. For the first three tabs, the
 * tab position itself is passed to WalkingGraphFragment as the interval type, so tab order is tied
 * to the values of the GoogleFitStepUtil interval constants. The daily graph is loaded once
 * directly, because the selection listener is only registered after the tabs exist.
 */
package jp.co.sellerex.news.Walking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Walking.Util.GoogleFitStepUtil;

public class WalkingHistoryFragment extends Fragment {

    private TabLayout mTabLayout;

    public WalkingHistoryFragment() {

    }

    public static WalkingHistoryFragment newInstance() {
        WalkingHistoryFragment fragment = new WalkingHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title belongs to the activity, so it is set again on every resume,
        // including when returning to this screen.
        TextView title = getActivity().findViewById(R.id.actionbar_title);
        title.setText("履歴");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rtnView = inflater.inflate(R.layout.fragment_walking_history, container, false);

        mTabLayout = rtnView.findViewById(R.id.tabLayout);

        // Adding order fixes the positions handled by the switch in onTabSelected.
        addTab("日");
        addTab("週");
        addTab("月");
        addTab("ポイント");

        // Registered after the tabs are added, so the selection made while adding them does not
        // reach it.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                int pos = tab.getPosition();

                // Reselecting the current tab does nothing, so tapping it again does not reload
                // the graph.
                switch (pos) {
                    case 0:
                    case 1:
                    case 2:
                        // The position 0, 1 or 2 is passed as the interval type.
                        transaction.replace(R.id.child_container, WalkingGraphFragment.newInstance(tab.getPosition()), WalkingGraphFragment.class.getName());
                        transaction.commit();
                        break;
                    case 3: //ポイント
                        transaction.replace(R.id.child_container, WalkingPointListFragment.newInstance(), WalkingPointListFragment.class.getName());
                        transaction.commit();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Loads the daily graph at start, since no selection event has run the listener yet.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.child_container, WalkingGraphFragment.newInstance(GoogleFitStepUtil.STEP_INTERVAL_DAILY), WalkingGraphFragment.class.getName());
        transaction.commit();

        return rtnView;
    }

    //タブ作成
    private void addTab(String title) {

        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setCustomView(createTabView(title));
        mTabLayout.addTab(tab);

    }

    //タブ表示
    private RelativeLayout createTabView(String tabTitle) {
        // Inflated with no parent, because TabLayout attaches the view itself when the tab is
        // added.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_item_walking, null);
        TextView textView = layout.findViewById(R.id.title);
        textView.setText(tabTitle);
        return layout;
    }

}
