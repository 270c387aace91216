/*
 * Shows a list of location clocks by pairing a country-name string array with a time-zone string
 * array and handing the pairs to ClockAdapter for the RecyclerView. Analytics records the screen
 * first, then the layout and custom action bar are set up before the list is built.
 */
package jp.co.sellerex.news;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellerex.news.Adapter.ClockAdapter;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.ClockData;
import jp.co.sellerex.news.Util.Util;

public class ClockActivity extends BaseActivity {

    private RecyclerView mClockList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the screen view before any layout work, so it is recorded even if setup later
        // fails.
        Util.registAnalytics(this, Config.SCREENID_WORLD_CLOCK, null, null);
        setContentView(R.layout.activity_clock);

        // ActionBarの設定
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_title);
        getSupportActionBar().setElevation(0);
        ((TextView)findViewById(R.id.actionbar_title)).setText("サンプル社拠点時計");

        mClockList = findViewById(R.id.clock_list);

        ArrayList<ClockData> datalist = new ArrayList<>();
        String[] countryArray = getResources().getStringArray(R.array.clock_country_array);
        String[] timezoneArray = getResources().getStringArray(R.array.clock_timezone_array);
        // The arrays are paired by index and the loop runs over countryArray, so timezoneArray
        // needs at least as many entries; any extra time zones are ignored.
        for(int i = 0; i < countryArray.length; i++) {
            ClockData data = new ClockData()
                    .setTimeZoneId(timezoneArray[i])
                    .setCountryName(countryArray[i]);
            datalist.add(data);
        }

        ClockAdapter clockAdapter = new ClockAdapter(this, datalist);
        mClockList.setAdapter(clockAdapter);

    }
}
