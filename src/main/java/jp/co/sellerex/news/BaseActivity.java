/*
 * Keeps a reference to the activity as a Context and a counter that subclasses use to give each
 * loader request its own number.
 */
package jp.co.sellerex.news;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private Context mContext;
    private int LOADER_NUM = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public Context getContext() {
        return mContext;
    }

    public int getLoaderNum() {
        return LOADER_NUM;
    }

    public int incrementLoaderNum() {
        // Post-increment returns the value before bumping it, so the first call gives 0, the next
        // 1.
        return LOADER_NUM++;
    }
}
