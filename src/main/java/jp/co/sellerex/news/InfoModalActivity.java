/*
 * Modal pager that shows one image page per URL string passed in the "infoDetails" extra. Each
 * page is an InfoModalFragment built from its URL. The close button returns RESULT_OK and closes
 * with a fade.
 */
package jp.co.sellerex.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import jp.co.sellerex.news.CustomView.IndicatorViewPager;

public class InfoModalActivity extends AppCompatActivity {
    ImageView close;
    IndicatorViewPager vp;
    /**
     * Request code that callers use to start this modal; SettingActivity checks for it to refresh
     * info when the modal returns.
     */
    public static final int REQUEST_CODE = 123;
    FragmentStatePagerAdapter adapter;
    ArrayList<String> infoDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_modal);
        vp = findViewById(R.id.vp);
        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result is set before finish so the caller's onActivityResult receives
                // RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        Intent intent = getIntent();
        infoDetails = intent.getStringArrayListExtra("infoDetails");
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page when
                // notifyDataSetChanged is called, instead of keeping the old fragments.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public Fragment getItem(int position) {
                // Each page fragment only gets its URL; the fragment does its own loading.
                return InfoModalFragment.newInstance(infoDetails.get(position));
            }

            @Override
            public int getCount() {
                return infoDetails.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }
        };
        vp.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
