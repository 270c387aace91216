/*
 * Hosts SettingFragment in the search layout and remembers the result code of the last activity it
 * started. On back, a RESULT_OK status restarts MainActivity on the saved tab; any other status
 * finishes with that code. When InfoModalActivity returns, it refreshes info through Util.
 */
package jp.co.sellerex.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.sellerex.news.Fragment.SettingFragment;
import jp.co.sellerex.news.Util.Util;

public class SettingActivity extends BaseActivity {

    /**
     * Result code from the last onActivityResult; it starts at 0, which equals RESULT_CANCELED.
     */
    private int mBackStatus = 0;
    private int tabId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab to return MainActivity to; it defaults to 1 when the extra is absent.
        tabId = getIntent().getExtras().getInt("tabId", 1);
        // Reuses the search layout because it supplies R.id.container for the fragment.
        setContentView(R.layout.activity_search);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_title);
        getSupportActionBar().setElevation(0);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, SettingFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        int result = mBackStatus;
        // Example: after a child returns RESULT_OK (-1), back clears the stack above MainActivity
        // and reopens it on tabId instead of just finishing.
        if(Activity.RESULT_OK == result) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tabId", tabId);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein_0, R.anim.fadeout);
        } else {
            // Passes the stored status on to whoever started this activity.
            setResult(result);
            finish();
            overridePendingTransition(R.anim.fadein_0, R.anim.fadeout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned activity updates the status, whatever the request code.
        mBackStatus = resultCode;

        switch (requestCode) {
            case InfoModalActivity.REQUEST_CODE:
                // Uses a new loader number so the info request does not reuse an earlier loader.
                Util.getInfoApi(this, incrementLoaderNum());
                break;
        }
    }
}
