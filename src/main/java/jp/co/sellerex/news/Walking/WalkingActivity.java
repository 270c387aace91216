/*
 * Hosts the walking screen: sets a custom action-bar layout titled ウォーキング and puts WalkingFragment
 * into the container. Later screens are stacked over it by the fragment.
 */
package jp.co.sellerex.news.Walking;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.sellerex.news.BaseActivity;
import jp.co.sellerex.news.R;

public class WalkingActivity extends BaseActivity {
    static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 123;

    private static String LOG_TAG = "WalkingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar_title);
        actionBar.setElevation(0);

        TextView titleTextView = findViewById(R.id.actionbar_title);
        titleTextView.setText("ウォーキング");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();

        // Replaces instead of adding so the container holds a single walking fragment, and it is
        // not put on the back stack, so back from it leaves the activity.
        tran.replace(R.id.container, WalkingFragment.newInstance(),WalkingFragment.class.getName());

        tran.commit();

    }

    /**
     * The superclass pops fragments pushed on the back stack, such as the history screen, before
     * finishing the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
