/*
 * ViewPager whose finger paging can be switched off, whose page-change animation is one of four
 * presets and whose scroll duration is fixed. Only the attribute-set constructor reads the
 * swipeEnable, swipeAnim and scrollDuration XML attributes, installs the matching
 * PageSwipeTransformer and swaps in a CustomScroller. Each preset is a PageSwipeTransformer set up
 * through chained setters, whose transformPage moves, fades and scales pages from the position
 * ViewPager passes it.
 */
package jp.co.sellerex.news.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.RestrictTo;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

import jp.co.sellerex.news.R;

/**
 * 横スワイプでアニメーションする際に、自由に設定可能なカスタムViewPager
 */
public class SwipeViewPager extends ViewPager {

    /**
     * アニメーション種別 なし
     */
    public static final int SWIPE_ANIM_NONE = 0;
    /**
     * アニメーション種別 スライド
     */
    public static final int SWIPE_ANIM_SLIDE = 1;
    /**
     * アニメーション種別 フェード
     */
    public static final int SWIPE_ANIM_FADE = 2;
    /**
     * アニメーション種別 スライドと同時に、前後のビューを拡大縮小
     */
    public static final int SWIPE_ANIM_REDUCTION_SLIDE = 3;

    /**
     * Source-only marker on ints meant to hold a SWIPE_ANIM_ constant; setSwipeAnim maps any other
     * value to the no-motion preset.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    public @interface SWIPE_ANIM {}

    /**
     * Checked on every touch event, so a change takes effect from the next event.
     */
    private boolean mSwipeEnable = true;
    private @SWIPE_ANIM int mSwipeAnim = SWIPE_ANIM_NONE;

    //遷移アニメーションの時間
    private int mScrollDuration = 500;

    //コンストラクタ
    public SwipeViewPager(Context context) {
        super(context);
    }

    //属性セットを渡すコンストラクタ
    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both default style arguments are 0. Attributes absent from the XML fall back to swipe
        // enabled, SWIPE_ANIM_NONE and 500 ms.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwipeViewPager, 0, 0);
        try{
            mSwipeEnable = typedArray.getBoolean(R.styleable.SwipeViewPager_swipeEnable, true);
            mSwipeAnim = typedArray.getInt(R.styleable.SwipeViewPager_swipeAnim, SWIPE_ANIM_NONE);
            mScrollDuration = typedArray.getInt(R.styleable.SwipeViewPager_scrollDuration, 500);
        }finally{
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }
        // Runs after the reads so that the XML value, not the field default, picks the
        // transformer, and the XML duration governs scrolling.
        setSwipeAnim(mSwipeAnim);
        setScroller();
    }

    /**
     * 横スワイプの有効、無効を設定
     * @param swipeEnable true:有効 false:無効
     */
    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
    }

    /**
     * 横スワイプの有効、無効の設定を取得
     * @return true:有効 false:無効
     */
    public boolean isSwipeEnable() {
        return mSwipeEnable;
    }

    /**
     * 横スワイプ時のアニメーションの設定
     * @param anim SWIPE_ANIM_xxx
     */
    public void setSwipeAnim(@SWIPE_ANIM int anim) {
        // Each call builds a fresh transformer that replaces the previous one; values outside 0 to
        // 3 fall back to the no-motion preset.
        switch (anim) {
            case SWIPE_ANIM_NONE:
                setPageTransformer(false, createSwipeAnimNone());
                break;
            case SWIPE_ANIM_SLIDE:
                setPageTransformer(false, createSwipeAnimSlide());
                break;
            case SWIPE_ANIM_FADE:
                setPageTransformer(false, createSwipeAnimFade());
                break;
            case SWIPE_ANIM_REDUCTION_SLIDE:
                setPageTransformer(false, createSwipeAnimReductionSlide());
                break;
            default:
                setPageTransformer(false, createSwipeAnimNone());
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling super means the pager never starts a drag, so children
        // keep the touch stream.
        if (mSwipeEnable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With swipe off the pager consumes no touch, so pages change only from code.
        if (mSwipeEnable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * SWIPE_ANIM_NONE時のアニメーション設定
     * @return  PageSwipeTransformer
     */
    private PageSwipeTransformer createSwipeAnimNone() {
        // Both X offsets at 0 make the translation cancel the pager's scroll. At position -0.4 the
        // outgoing page gets translationX 0.4w and at 0.4 the incoming one gets -0.4w, so neither
        // moves on screen, and alpha stays 1.
        return new PageSwipeTransformer()
                .setPositionXOffsetOut(0.0f)
                .setMinAlphaIn(1.0f)
                .setPositionXOffsetIn(0.0f);
    }

    /**
     * SWIPE_ANIM_FADE時のアニメーション設定
     * @return  PageSwipeTransformer
     */
    private PageSwipeTransformer createSwipeAnimFade() {
        // Same as the no-motion preset, but the incoming page's alpha is max(0, 1 - position):
        // 0.75 at position 0.25 and 0.1 at 0.9. The outgoing page stays opaque.
        return new PageSwipeTransformer()
                .setPositionXOffsetOut(0.0f)
                .setMinAlphaIn(0.0f)
                .setPositionXOffsetIn(0.0f);
    }

    /**
     * SWIPE_ANIM_SLIDE時のアニメーション設定
     * @return  PageSwipeTransformer
     */
    private PageSwipeTransformer createSwipeAnimSlide() {
        // The default offsets of -1 and 1 zero the translation (at -0.3: 0.3w - 0.3w = 0), so
        // pages follow the ordinary scroll with no fade or scale.
        return new PageSwipeTransformer();
    }

    /**
     * SWIPE_ANIM_REDUCTION_SLIDE時のアニメーション設定
     * @return  PageSwipeTransformer
     */
    private PageSwipeTransformer createSwipeAnimReductionSlide() {
        // At position -0.05 the outgoing page is scaled to 0.95, and from -0.1 onward it stays at
        // the 0.9 floor; the incoming page mirrors this.
        return new PageSwipeTransformer()
                .setMinScaleOut(0.9f)
                .setMinScaleIn(0.9f);
    }

    /**
     * 独自のScrollerを設定する
     */
    private void setScroller() {
        try {
            Class<?> viewPager = ViewPager.class;
            // If the private mScroller field is missing or cannot be set, the exception is only
            // printed and the pager keeps its own scroller and durations.
            Field scroller = viewPager.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            //Scroller設定
            CustomScroller customScroller = new CustomScroller(getContext());
            scroller.set(this, customScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 独自のScrollerクラス。
     * Scrollerメソッドを上書きして時間のみ渡す。
     */
    public class CustomScroller extends Scroller {
        private CustomScroller(Context context) {
            super(context, new FastOutSlowInInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The caller's duration is ignored; the outer mScrollDuration is read at each call.
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }
    }

    /**
     * PageTransformerを指定して実行させる
     */
    public class PageSwipeTransformer implements ViewPager.PageTransformer {

        /**
         * Each minimum is a floor applied with Math.max against 1 - |position|. 1.0 turns the fade
         * or shrink off, and 0.0 lets it reach zero at the edge.
         */
        private float mMinAlphaOut    = 1.0f; //遷移元ページのアルファの最小値
        private float mMinAlphaIn     = 1.0f; //遷移先ページのアルファの最小値
        private float mMinScaleOut    = 1.0f; //遷移元ページのスケールの最小値
        private float mMinScaleIn     = 1.0f; //遷移先ページのスケールの最小値
        /**
         * Multiplies the page width and is added to a term that cancels the scroll. 1 here and -1
         * for the outgoing page give a plain slide, and 0 pins the page in place.
         */
        private float mPositionXOffsetIn  = 1.0f;   //遷移先ページのX軸のオフセット値
        private float mPositionXOffsetOut = -1.0f;  //遷移元ページのX軸のオフセット値
        private float mPositionYOffsetIn    = 0.0f; //遷移先ページのY軸のオフセット値
        private float mPositionYOffsetOut   = 0.0f; //遷移元ページのY軸のオフセット値

        /**
         * @param min alpha 遷移元ページのアルファの最小値(0.0f - 1.0f)
         * @return PageSwipeTransformer
         */
        public PageSwipeTransformer setMinAlphaOut(float min) {
            mMinAlphaOut = min;
            return this;
        }

        /**
         * @param min alpha 遷移先ページのアルファの最小値(0.0f - 1.0f)
         * @return PageSwipeTransformer
         */
        public PageSwipeTransformer setMinAlphaIn(float min) {
            mMinAlphaIn = min;
            return this;
        }

        /**
         * @param min scale 遷移元ページのスケールの最小値(0.0f - 1.0f)
         * @return PageSwipeTransformer
         */
        public PageSwipeTransformer setMinScaleOut(float min) {
            mMinScaleOut = min;
            return this;
        }

        /**
         * @param min scale 遷移先ページのスケールの最小値(0.0f - 1.0f)
         * @return PageSwipeTransformer
         */
        public PageSwipeTransformer setMinScaleIn(float min) {
            mMinScaleIn = min;
            return this;
        }

        /**
         * @param offset translationX 遷移先ページのx軸のオフセット値
         * @return PageSwipeTransformer
         */
        public PageSwipeTransformer setPositionXOffsetIn(float offset) {
            mPositionXOffsetIn = offset;
            return this;
        }

        /**
         * @param offset translationX 遷移元ページのX軸のオフセット値
         * @return PageSwipeTransformer
         */
        public PageSwipeTransformer setPositionXOffsetOut(float offset) {
            mPositionXOffsetOut = offset;
            return this;
        }

        /**
         * @param offset translationY 遷移先ページのY軸のオフセット値
         * @return PageSwipeTransformer
         */
        public PageSwipeTransformer setPositionYOffsetIn(float offset) {
            mPositionYOffsetIn = offset;
            return this;
        }

        /**
         * @param offset translationY 遷移元ページのY軸のオフセット値
         * @return PageSwipeTransformer
         */
        public PageSwipeTransformer setPositionYOffsetOut(float offset) {
            mPositionYOffsetOut = offset;
            return this;
        }

        @Override
        public void transformPage(View page, float position) {
            float width   = page.getWidth();
            float height  = page.getHeight();

            // The page leaving, or the settled current page. At exactly 0 every formula gives
            // alpha 1, scale 1 and translation 0.
            if (-1.0f < position && position <= 0.0f) {
                // 前へ遷移
                page.setVisibility(View.VISIBLE);
                page.setAlpha(Math.max(mMinAlphaOut, position + 1.0f));
                page.setScaleX(Math.max(mMinScaleOut, 1.0f + position));
                page.setScaleY(Math.max(mMinScaleOut, 1.0f + position));
                page.setTranslationX(width  * -position + width  * -position * mPositionXOffsetOut);
                page.setTranslationY(height * -position * mPositionYOffsetOut);
            }
            // Pages at position -1 or less, or 1 or more, are not touched and keep the values last
            // set on them.
            if (0.0f < position && position < 1.0f) {
                //次へ遷移
                page.setVisibility(View.VISIBLE);
                page.setAlpha(Math.max(mMinAlphaIn, 1.0f - position));
                page.setScaleX(Math.max(mMinScaleIn, 1.0f - position));
                page.setScaleY(Math.max(mMinScaleIn, 1.0f - position));
                page.setTranslationX(width  * -position + width  * position * mPositionXOffsetIn);
                page.setTranslationY(height * position * mPositionYOffsetIn);
            }
        }
    }
}
