package jp.co.sellerex.news;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Fragment.SearchFragment;

public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_title);
        getSupportActionBar().setElevation(0);

        // Needs setContentView first so R.id.container exists. A recreated activity gets its
        // fragment back from the saved state, so only the first onCreate adds one.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            SearchFragment f = SearchFragment.newInstance(Config.TABID_SEARCH);
            transaction.add(R.id.container, f);
            transaction.commit();
        }
    }
}
