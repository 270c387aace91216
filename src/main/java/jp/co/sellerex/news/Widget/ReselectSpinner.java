/*
 * Spinner that also calls its OnItemSelectedListener when the position already selected is set
 * again. Each setSelection overload compares the requested position with the current one, lets the
 * base class select as usual, and on a match calls onItemSelected itself with the selected view
 * and item id. A differing position is left to the base class to report.
 */
package jp.co.sellerex.news.Widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * 選択された値を再度クリックするとリスナーが起動するスピナー。<br/>
 * 再クリック時にイベント発動させたい場合にこのクラスを使うこと。
 */
public class ReselectSpinner extends AppCompatSpinner {

    public ReselectSpinner(Context context) {
        super(context);
    }

    public ReselectSpinner(Context context, int mode) {
        super(context, mode);
    }

    public ReselectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReselectSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReselectSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Compared before super runs, because afterwards the selection has already moved to
        // position and every call would look like a reselect.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

}
