/*
 * Shows the QR layout under the custom action bar. It closes without a transition animation.
 */
package jp.co.sellerex.news;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class QrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_title);
        getSupportActionBar().setElevation(0);
        setContentView(R.layout.activity_qr);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Passing 0, 0 turns off the exit animation, so going back happens at once.
        overridePendingTransition(0, 0);
    }

}
