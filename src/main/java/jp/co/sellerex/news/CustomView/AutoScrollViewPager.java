/*
 * ViewPager that moves to the next page when a countdown ends, wrapping from the last page back to
 * the first. A CountDownTimer runs for the full scroll interval and then fires onFinish, which
 * advances the page. A page-change listener stops the countdown while the user drags and starts a
 * new one whenever the pager settles back to idle, and that idle restart is also what keeps the
 * automatic moves going. Enabling auto scroll attaches the listener and starts the timer;
 * disabling it stops the timer and detaches the listener.
 */
package jp.co.sellerex.news.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import jp.co.sellerex.news.R;

public class AutoScrollViewPager extends ViewPager {
    /**
     * The same listener instance is added and removed each time, so removeOnPageChangeListener
     * finds the one that was attached.
     */
    private final ViewPager.OnPageChangeListener mListener = createOnPageChangeListenr();
    private ScrollCountDownTimer mTimer;
    private AutoScrollViewPager mViewPager;
    private Context mContext;
    /**
     * The interval defaults to 3000 ms. mScrollTick only sets how often onTick is called, and
     * onTick does nothing.
     */
    private long mScrollInterval = 3000;
    private long mScrollTick = 1 * 1000;

    private boolean mEnableAutoScroll = false;

    public AutoScrollViewPager(Context context) {
        super(context);
        mContext = context;
        mViewPager = this;
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mViewPager = this;

        boolean enable;

        TypedArray args = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoScrollViewPager, 0, 0);
        try {
            // The XML constructor turns auto scroll on unless the attribute says otherwise, while
            // the one-argument constructor leaves it off.
            enable = args.getBoolean(R.styleable.AutoScrollViewPager_enableAutoScroll, true);
            mScrollInterval = args.getInteger(R.styleable.AutoScrollViewPager_scrollInterval, 3000);
        } finally {
            args.recycle();
        }

        this.setEnableAutoScroll(enable);
    }

    /**
     * This changes only the length of the next countdown; a timer already running keeps its old
     * length until startScroll creates a new one.
     */
    public AutoScrollViewPager setInterval(long interval) {
        mScrollInterval = interval;
        return this;
    }

    /**
     * Any running countdown is cancelled first, so only one timer is held and repeated calls
     * restart the wait from zero.
     */
    public void startScroll() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new ScrollCountDownTimer(mScrollInterval, mScrollTick);
        mTimer.start();
    }

    public void stopScroll() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setEnableAutoScroll(boolean enable) {
        // The request is compared against the stored flag, so calling with the current value
        // neither adds the listener twice nor starts an extra timer.
        if (this.getEnableAutoScroll() != enable) {
            if (this.getEnableAutoScroll()) {
                this.stopScroll();
                this.removeOnPageChangeListener(mListener);
            } else {
                this.addOnPageChangeListener(mListener);
                this.startScroll();
            }
        }

        mEnableAutoScroll = enable;
    }

    public boolean getEnableAutoScroll() {
        return mEnableAutoScroll;
    }

    private ViewPager.OnPageChangeListener createOnPageChangeListenr() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        AutoScrollViewPager.this.stopScroll();
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        AutoScrollViewPager.this.startScroll();
                        break;
                }
            }
        };
    }

    class ScrollCountDownTimer extends CountDownTimer {
        public ScrollCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            int position = mViewPager.getCurrentItem();
            position++;

            // Nothing to scroll yet: the countdown starts again until an adapter is set.
            if (mViewPager.getAdapter() == null) { startScroll(); return; }
            // With 3 pages, starting from index 2 the position becomes 3, which is not below
            // getCount(), so it wraps to 0.
            if (position >= mViewPager.getAdapter().getCount()) { position = 0; }

            mViewPager.setCurrentItem(position);
        }

        @Override
        public void onTick(long l) {
        }
    }
}
