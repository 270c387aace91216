/*
 * Shows one stamp category as a pager of grid pages: the category index from its arguments picks
 * that category's page list in EventData, and each page becomes a StampGridFragment given the
 * category index and its own page index.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import jp.co.sellerex.news.CustomView.IndicatorViewPager;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;

/**<PRE>
 * ＜Outline＞ スタンプリストを表示するフラグメントクラス<br>
 * ＜Description＞ スタンプリストを表示します。<br>
 *                         <br>
 *　                       <br>
 * </PRE>
 */
public class StampCategoryFragment extends Fragment {

    /**
     * Page list of the selected category; its size is the page count of the pager.
     */
    private ArrayList<EventData.StampCategory.StampList> mCategoryStampList;
    private FragmentStatePagerAdapter adapter;
    private IndicatorViewPager mViewPager;

    private Bundle bundle;
    private int position;

    public StampCategoryFragment() {
    }

    /**
     * The category index goes into arguments, which onCreateView reads; a fragment made without
     * this factory has no arguments and fails there.
     */
    public static StampCategoryFragment newInstance(int position) {
        StampCategoryFragment fragment = new StampCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stamp_category, container, false);

        bundle = getArguments();
        position = bundle.getInt("position");
        // The category index is read again on every view creation, so the page list always matches
        // the arguments.
        mCategoryStampList = EventData.getCategoryStampList(position).pageList;

        mViewPager = v.findViewById(R.id.stamp_category_view_pager);

        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The parameter named position hides the field, so the category index is taken
                // through StampCategoryFragment.this and the page index from the parameter.
                return StampGridFragment.newInstance(StampCategoryFragment.this.position, position);
            }

            @Override
            public int getCount() {
                return mCategoryStampList.size();
            }
        };
        mViewPager.setAdapter(adapter);

        return v;
    }


}
