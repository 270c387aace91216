/*
 * Shows one static text page, chosen by the "menuName" intent extra, which also becomes the action
 * bar title. onCreate compares that title with string resources: four of them load a matching
 * asset file through setSettingText, and the version page builds its line from
 * Util.getVersionName. Each matched page logs its own screen ID. A title that matches none leaves
 * the text view as the layout defines it.
 */
package jp.co.sellerex.news;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Util.Util;

public class TextActivity extends AppCompatActivity {

    private String titleString;

    private TextView settingText;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_title);
        getSupportActionBar().setElevation(0);


        intent = getIntent();
        // The extra must be present, since its value is compared with equals below.
        titleString = intent.getStringExtra("menuName");

        setContentView(R.layout.activity_text);

        TextView tv = findViewById(R.id.actionbar_title);
        tv.setText(titleString);

        settingText = findViewById(R.id.setting_text);

        String str;
        // Titles are compared with localized strings, so the caller must pass exactly the string
        // from the same resource it shows in its menu.
        if(titleString.equals(getString(R.string.term_of_service))){

            setSettingText(getString(R.string.term_of_service_file));

            Util.registAnalytics(this, Config.SCREENID_TERM, null, null);
        }else if(titleString.equals(getString(R.string.privacy_policy))){

            setSettingText(getString(R.string.privacy_policy_file));

            Util.registAnalytics(this, Config.SCREENID_PRIVACY, null, null);
        }else if(titleString.equals(getString(R.string.version_info))){

            str = getString(R.string.app_version_text) + Util.getVersionName(this);
            settingText.setText(str);

            Util.registAnalytics(this, Config.SCREENID_VERSION_INFO, null, null);
        }else if(titleString.equals(getString(R.string.legal_notice))){

            setSettingText(getString(R.string.legal_notice_file));

            Util.registAnalytics(this, Config.SCREENID_LEAGL, null, null);
        }else if(titleString.equals(getString(R.string.about_app))){

            setSettingText(getString(R.string.about_app_file));

            Util.registAnalytics(this, Config.SCREENID_ABOUT_APP, null, null);
        }

    }

    /**
     * Reads the named asset line by line into one string and shows it. Every line gets a newline,
     * the last one too, so lines "a" and "b" give "a\nb\n".
     */
    private void setSettingText(String fileName){
        InputStream is = null;
        BufferedReader reader = null;
        String text = "";

        try{
            is = this.getAssets().open(fileName);
            // InputStreamReader with no charset uses the platform default, UTF-8 on Android, so
            // the asset files must be in that encoding.
            reader = new BufferedReader(new InputStreamReader(is));

            // 1行ずつテキストを読み込む
            String str = "";
            while((str = reader.readLine()) != null) {
                text += str + "\n";
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                // Each is null-checked because open or the reader constructor may fail before
                // either is assigned.
                if(is != null) {is.close();}
                if(reader != null) {reader.close();}
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // whatever was read, even if reading failed part way
        settingText.setText(text);
    }

}
