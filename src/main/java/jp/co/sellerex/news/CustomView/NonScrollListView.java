/*
 * Measures the list tall enough to show every row at once, so a surrounding scroller does all the
 * scrolling.
 */
package jp.co.sellerex.news.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * スクロールしないListView。
 * 親のリストの中に置かれるので、全行が見える高さで自分を測る。
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size makes ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is MAX_VALUE >> 2 because MeasureSpec packs the mode into the top two bits,
        // leaving 30 bits for the size.
        super.onMeasure(widthMeasureSpec, expandSpec);
        // The measured height is written into the layout params so later layout passes keep the
        // full height. This needs the view to already have layout params from a parent.
        getLayoutParams().height = getMeasuredHeight();
    }
}
