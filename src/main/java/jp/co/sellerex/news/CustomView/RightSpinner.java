/*
 * An AppCompatSpinner that sets END and CENTER_VERTICAL gravity in each of its three constructors.
 * The selected item is therefore right-aligned and vertically centered whichever constructor
 * inflation uses.
 */
package jp.co.sellerex.news.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * 選択中の項目を右寄せで表示するスピナー (ユーザー情報登録画面)。
 */
public class RightSpinner extends AppCompatSpinner {

    public RightSpinner(Context context) {
        super(context);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public RightSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public RightSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }
}
