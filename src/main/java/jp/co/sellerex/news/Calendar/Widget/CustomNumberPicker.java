/*
 * Number picker that reads its range from the XML attributes "min" and "max" and shows each value
 * padded to two digits.
 */
package jp.co.sellerex.news.Calendar.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker implements NumberPicker.Formatter {

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The range attributes are read with a null namespace, so they are written without a
        // prefix, and a missing one falls back to 0.
        processAttributeSet(attrs);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        processAttributeSet(attrs);
    }

    /**
     * 属性の格納
     */
    private void processAttributeSet(AttributeSet attrs) {

        //最小値の取得
        this.setMinValue(attrs.getAttributeIntValue(null, "min", 0));
        //最大値の取得
        this.setMaxValue(attrs.getAttributeIntValue(null, "max", 0));
        this.setFormatter(this);
    }

    /**
     * 値をフォーマット
     */
    @Override
    public String format(int value) {
        // Values under 10 get a leading zero, so 5 becomes "05"; wider values are shown as they
        // are, so 123 stays "123".
        return String.format("%02d", value);
    }
}
