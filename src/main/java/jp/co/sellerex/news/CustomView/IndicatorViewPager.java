/*
 * Wraps an AutoScrollViewPager with auto scroll off and lays a row of radio-button dots along its
 * bottom edge, one dot per adapter page. The dot row is rebuilt from the adapter's count when an
 * adapter is set and again whenever that adapter reports a data change. The dot for the current
 * page is checked each time a page is selected. The remaining public methods forward straight to
 * the inner pager.
 */
package jp.co.sellerex.news.CustomView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.co.sellerex.news.R;

public class IndicatorViewPager extends RelativeLayout {

    private Context                   mContext;
    private AutoScrollViewPager       mViewPager;
    private PagerAdapter              mPagerAdapter;
    private DataSetObserver           mObserver;
    private RadioGroup                mRadioGroup;
    /**
     * Holds the generated view id of each dot in page order, so checkIndicator can turn a page
     * index into the RadioButton id that RadioGroup.check needs.
     */
    private ArrayList<Integer>        mRadioIdList = new ArrayList<>();

    public IndicatorViewPager(Context context) {
        super(context);
        setup(context);
    }

    public IndicatorViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(final Context context) {
        mContext = context;

        // The pager is created with the one-argument constructor, whose auto scroll flag already
        // starts false, so it never starts its own countdown here.
        mViewPager = new AutoScrollViewPager(mContext);
        mViewPager.setEnableAutoScroll(false);
        mViewPager.setId(View.generateViewId());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                checkIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        RelativeLayout.LayoutParams vplp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        addView(mViewPager, vplp);

        RelativeLayout.LayoutParams rblp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The dot row is full width, aligned to the bottom and added after the pager, so the dots
        // draw on top of the pages.
        rblp.addRule(ALIGN_PARENT_BOTTOM);

        mRadioGroup = new RadioGroup(mContext);
        mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        mRadioGroup.setGravity(Gravity.CENTER);

        addView(mRadioGroup, rblp);

        // No adapter exists yet, so this call returns at once; the dots first appear when
        // setAdapter runs.
        setIndicator();
    }

    public void setAdapter(PagerAdapter adapter) {
        // The old adapter's observer goes, so only the shown adapter rebuilds the dots.
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(mObserver);
        }
        mPagerAdapter = adapter;
        // The pager gets the new adapter before the dots are rebuilt, so checkIndicator reads the
        // current item of the pager that now shows this adapter.
        mViewPager.setAdapter(mPagerAdapter);
        setIndicator();
        // Dots are rebuilt whenever the adapter calls notifyDataSetChanged, so the count follows
        // the adapter. A null adapter clears the pager and has nothing to observe.
        if (mPagerAdapter == null) { return; }
        // The observer is kept in mObserver so that the next setAdapter call can unregister it
        // from this adapter.
        mPagerAdapter.registerDataSetObserver(mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                setIndicator();
            }
        });
    }

    private void setIndicator() {
        if (mPagerAdapter == null) { return; }

        // The check is cleared before the buttons are removed, so the group keeps no checked id
        // for a button that no longer exists.
        mRadioGroup.clearCheck();
        mRadioGroup.removeAllViews();
        mRadioIdList.clear();

        LinearLayout.LayoutParams rblp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are raw pixels, 10 on each side, and are not scaled for density.
        rblp.setMargins(10, 0, 10, 0);

        // With 4 pages, this loop builds 4 dots whose ids sit at list indexes 0 to 3.
        for (int i = 0; i < mPagerAdapter.getCount(); i ++) {
            RadioButton rb = new RadioButton(mContext);
            rb.setButtonDrawable(R.drawable.piece_indicator_drawable);
            rb.setLayoutParams(rblp);
            // The dots are neither clickable nor focusable, so they only show the current page and
            // never change it.
            rb.setClickable(false);
            rb.setFocusable(false);

            int id = View.generateViewId();
            mRadioIdList.add(i, id);
            rb.setId(id);

            mRadioGroup.addView(rb);
        }

        checkIndicator();
    }

    private void checkIndicator() {
        int idx = mViewPager.getCurrentItem();
        // ページが無い場合はインジケーターを選択しない
        if (idx >= mRadioIdList.size()) { return; }
        mRadioGroup.check(mRadioIdList.get(idx).intValue());
    }

    /**
     * Returns the adapter last passed to setAdapter, which is the same one the inner pager shows.
     */
    public PagerAdapter getAdapter() {
        return mPagerAdapter;
    }

    public void addOnAdapterChangeListener(@NonNull ViewPager.OnAdapterChangeListener listener) {
        mViewPager.addOnAdapterChangeListener(listener);
    }

    public void removeOnAdapterChangeListener(@NonNull ViewPager.OnAdapterChangeListener listener) {
        mViewPager.removeOnAdapterChangeListener(listener);
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }


    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.setOnPageChangeListener(listener);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.removeOnPageChangeListener(listener);
    }

    /**
     * This clears every listener added through addOnPageChangeListener on the inner pager,
     * including the one from setup that keeps the dots in step.
     */
    public void clearOnPageChangeListeners() {
        mViewPager.clearOnPageChangeListeners();
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        mViewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer, int pageLayerType) {
        mViewPager.setPageTransformer(reverseDrawingOrder, transformer, pageLayerType);
    }

    public int getOffscreenPageLimit() {
        return mViewPager.getOffscreenPageLimit();
    }

    public void setOffscreenPageLimit(int limit ) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public void setPageMargin(int marginPixels) {
        mViewPager.setPageMargin(marginPixels);
    }

    public int getPageMargin() {
        return mViewPager.getPageMargin();
    }

    public void setPageMarginDrawable(Drawable d) {
        mViewPager.setPageMarginDrawable(d);
    }

    public void setPageMarginDrawable(@DrawableRes int resId) {
        mViewPager.setPageMarginDrawable(resId);
    }
}
