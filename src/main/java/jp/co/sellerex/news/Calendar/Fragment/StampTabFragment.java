/*
 * Builds a tabbed pager of stamp categories, with one tab and one StampCategoryFragment page for
 * each entry of EventData.getCategoryStampList(). Choosing a tab moves the pager, and swiping the
 * pager moves the tab indicator through TabLayoutOnPageChangeListener, so the two stay in step
 * both ways. Tabs and pages share indexes because both come from mTabList in list order. The root
 * view consumes touches that reach it.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;

public class StampTabFragment extends Fragment {
    private Context mContext;
    private TabLayout mTabLayout;
    private FragmentStatePagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout.TabLayoutOnPageChangeListener mTabLayoutOnPageChangeListener;

    private ArrayList<EventData.StampCategory> mTabList = new ArrayList<>();

    /**
     * The stamp size goes into the argument bundle under "height" and "width", which the fragment
     * manager keeps when it re-creates the fragment.
     */
    public static StampTabFragment newInstance(int stampHeight, int stampWidth){
        StampTabFragment fragment = new StampTabFragment();
        Bundle args = new Bundle();
        args.putInt("height",stampHeight);
        args.putInt("width",stampWidth);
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
        View view = inflater.inflate(R.layout.fragment_stamp_tab,container,false);
        // Returning true claims every touch that lands on the root itself, so such touches are not
        // passed further up the view tree.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Loaded before the adapter and the tabs are built, because getCount and the tab loop both
        // read this list and must agree on its size.
        mTabList = EventData.getCategoryStampList();

        mTabLayout = view.findViewById(R.id.tabLayout);

        // The child fragment manager ties the pages to this fragment's lifecycle, and
        // FragmentStatePagerAdapter may destroy off-screen pages while keeping their saved state.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page index is the category index, so position 2 shows the third category in
                // mTabList.
                return StampCategoryFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return mTabList.size();
            }
        };

        viewPager = view.findViewById(R.id.tab_view_pager);
        viewPager.setAdapter(adapter);

        mTabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(mTabLayout);
        viewPager.addOnPageChangeListener(mTabLayoutOnPageChangeListener);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Adding tabs in list order keeps tab i paired with page i. The listener is registered
        // first, so selecting the first added tab can move the pager to page 0.
        for(EventData.StampCategory category:mTabList){
            createTab(category.categoryName);
        }

        return view;
    }


    private void createTab(String tabName){
        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setText(tabName);
        mTabLayout.addTab(tab);
    }
}
