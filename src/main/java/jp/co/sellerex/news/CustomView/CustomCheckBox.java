/*
 * Row layout that pairs a CheckBox with a text label, built from styled XML attributes for
 * orientation, initial check state, and label text, color and size. The checked state lives only
 * in the inner CheckBox, and the row's state getters, setters and change listener all forward to
 * it. Tapping the row runs performClick, which fires any row click listener and then clicks the
 * box. Tapping the label toggles the box through the label's own listener instead.
 */
package jp.co.sellerex.news.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import jp.co.sellerex.news.R;

public class CustomCheckBox extends LinearLayout {
    private CheckBox checkBox;
    private TextView nameText;

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.customCheckBoxStyle);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // デザインカスタムのTypedArray
        TypedArray styleAttr = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckBox, defStyleAttr, 0);
        setClickable(true);
        setOrientation(styleAttr.getInt(R.styleable.CustomCheckBox_orientation, HORIZONTAL));

        // チェックボックスの初期状態
        boolean checked = styleAttr.getBoolean(R.styleable.CustomCheckBox_checked, false);
        // TextViewで使うパラメータ
        String text = styleAttr.getString(R.styleable.CustomCheckBox_tv_text);
        int textColor = styleAttr.getColor(R.styleable.CustomCheckBox_tv_textColor, ContextCompat.getColor(context, R.color.black));
        // The default of 16 is taken as pixels, not sp, because the size is applied below with
        // COMPLEX_UNIT_PX.
        float textSize = styleAttr.getDimensionPixelSize(R.styleable.CustomCheckBox_tv_textSize, 16);
        styleAttr.recycle();

        //チェックボックス
        checkBox = new CheckBox(context);
        checkBox.setBackgroundResource(R.drawable.drawable_checkbox);
        // The button drawable is set to the transparent color, so the box's look comes from its
        // background drawable.
        checkBox.setButtonDrawable(R.color.transparent);
        // The box is a fixed 30 dp square converted to pixels; plain ViewGroup.LayoutParams carry
        // no margins.
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(convertDp2Px(context, 30), convertDp2Px(context, 30)));

        checkBox.setChecked(checked);

        //チェックボックスの隣のテキストを作成
        nameText = new TextView(context);
        // Because the label is clickable, it takes its own taps, and those taps do not reach the
        // row's click handling.
        nameText.setClickable(true);
        nameText.setTextColor(textColor);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nameText.setText(text);
        LayoutParams nameTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameTextParams.setMargins(convertDp2Px(context, 10), 0, 0, 0);
        nameText.setLayoutParams(nameTextParams);

        //チェックボックスのレイアウトに配置
        addView(checkBox);
        addView(nameText);

        // ラベルのタップでチェックを切り替えるリスナー (行のタップは performClick で切り替わる)
        listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        };

        // The listener is attached here in the constructor, so a later setOnClickListener call
        // replaces the field but not the listener already on the label.
        nameText.setOnClickListener(listener);
    }

    /**
     * 各種リスナー
     */
    private OnClickListener listener;


    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        // A caller's listener runs on a tap on the row, through super.performClick; the row still
        // toggles the inner CheckBox there.
        this.listener = listener;
        super.setOnClickListener(listener);
    }

    /**
     * dpをpxに変換
     */
    public static int convertDp2Px(Context context, int dp) {
        double px = dp * context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10 dp is
        // 27.5, and adding 0.5 gives 28.
        return (int) (px + 0.5);
    }

    /**
     * コンポーネントの状態を制御
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void toggle() {
        checkBox.toggle();
    }

    @Override
    public boolean performClick() {
        // The row's listener runs first and then the box toggles; the value returned is the box's
        // result, not the row's.
        super.performClick();
        return checkBox.performClick();
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setCheckBoxBackgroundResource(int resid) {
        checkBox.setBackgroundResource(resid);
    }

    public final void setTxt(CharSequence text) { nameText.setText(text); }

    public final void setText(char[] text, int start, int len) {
        nameText.setText(text, start, len);
    }

    public final void setText(int resid) {
        nameText.setText(resid);
    }

    public final void setText(int resid, TextView.BufferType type) {
        nameText.setText(resid, type);
    }

}
