/*
 * Form for the user's gender, age group, country, district and eleven interest checkboxes.
 * onCreate restores the form from the "UserInfo" preferences, and the register button sends it to
 * Config.REGIST_USER_DATA through APIConnectBase. Only a successful post copies the form back into
 * those preferences, through savePreference. A separate "shared_preference" file holds the
 * first-run flag: on first run a skip link is shown, and each way off this screen clears the flag
 * and opens MainActivity, while later visits just close. getTopArticles fetches top articles and
 * stamps the fetch time in that same shared file.
 */
package jp.co.sellerex.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.CustomView.CustomCheckBox;
import jp.co.sellerex.news.CustomView.RightSpinner;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    private RadioGroup gender;
    private RadioButton genderNone;
    private RadioButton genderMale;
    private RadioButton genderFemale;
    private RightSpinner generation;
    private RightSpinner country;
    private RightSpinner district;
    private CustomCheckBox company;
    private CustomCheckBox stock;
    private CustomCheckBox adopt;
    private CustomCheckBox csr;
    private CustomCheckBox medical;
    private CustomCheckBox camera;
    private CustomCheckBox product;
    private CustomCheckBox other;
    private CustomCheckBox lifesience;
    private CustomCheckBox industry;
    private CustomCheckBox health;
    /**
     * sp holds app-wide entries such as the first-run flag, while sharedPreference holds only this
     * form's saved values.
     */
    private SharedPreferences sp;
    private SharedPreferences sharedPreference;
    private TextView noRegistText;
    /**
     * Static, so the loader ID keeps increasing across instances of this screen and each post gets
     * a new ID for the loader manager.
     */
    private static int LOADER_NUM = 0;
    private Context mContext;
    private Button registBtn;
    /**
     * Parsed in onCreate and updated in place by savePreference, so any keys besides the eleven
     * written there survive a save.
     */
    private JSONObject interestObj;

    /**
     * Keys in the "UserInfo" file; renaming any of them drops values saved earlier.
     */
    private static final String PREFERENCE_NAME          = "UserInfo";
    private static final String INTEREST                 = "interest";
    private static final String GENDER_NONE              = "gender_none";
    private static final String GENDER_MALE              = "gender_male";
    private static final String GENDER_FEMALE            = "gender_female";
    private static final String GENERATION               = "generation";
    private static final String COUNTRY                  = "country";
    private static final String DISTRICT                 = "district";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_title);
        getSupportActionBar().setElevation(0);
        setContentView(R.layout.activity_user_info);

        mContext = this;

        sp = getSharedPreferences("shared_preference" , Context.MODE_PRIVATE);
        sharedPreference = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        TextView tv = findViewById(R.id.actionbar_title);
        tv.setText(getResources().getString(R.string.regist_user_info));
        

        gender = findViewById(R.id.gender);
        genderNone = findViewById(R.id.gender_none);
        genderMale = findViewById(R.id.gender_male);
        genderFemale = findViewById(R.id.gender_female);

        // Checked in the order none, male, female, so if more than one flag were true the last one
        // would win; savePreference writes at most one true. If none is set, no button is checked.
        if(sharedPreference.getBoolean(GENDER_NONE,false)){
            gender.check(R.id.gender_none);
        }
        if(sharedPreference.getBoolean(GENDER_MALE,false)){
            gender.check(R.id.gender_male);
        }
        if(sharedPreference.getBoolean(GENDER_FEMALE,false)){
            gender.check(R.id.gender_female);
        }

        generation = findViewById(R.id.generation);
        // Positions are stored rather than values, so reordering a spinner's entries changes what
        // a saved index selects.
        generation.setSelection(sharedPreference.getInt(GENERATION,0));

        country = findViewById(R.id.country);
        country.setSelection(sharedPreference.getInt(COUNTRY,0));

        district = findViewById(R.id.district);
        district.setSelection(sharedPreference.getInt(DISTRICT, 0));

        company = findViewById(R.id.interest_company);
        stock = findViewById(R.id.interest_stock);
        adopt = findViewById(R.id.interest_adopt);
        csr = findViewById(R.id.interest_csr);
        medical = findViewById(R.id.interest_medical);
        camera = findViewById(R.id.interest_camera);
        product = findViewById(R.id.interest_product);
        other = findViewById(R.id.interest_other);
        lifesience = findViewById(R.id.interest_lifesience);
        industry = findViewById(R.id.interest_industry);
        health = findViewById(R.id.interest_health);

        // The default lists all eleven keys as false, so a first visit parses cleanly and leaves
        // every box unchecked.
        String interestStr = sharedPreference.getString(INTEREST , "{\"company\": false,\"stock\": false,\"adopt\": false,\"csr\": false,\"medical\": false,\"camera\": false,\"product\": false,\"other\": false,\"lifesience\": false,\"industry\": false,\"health\": false}");
        try{
            interestObj = new JSONObject(interestStr);

            // getBoolean throws when a key is missing or not a boolean, and the catch then leaves
            // that box and every box after it in its layout state.
            company.setChecked(interestObj.getBoolean("company"));
            stock.setChecked(interestObj.getBoolean("stock"));
            adopt.setChecked(interestObj.getBoolean("adopt"));
            csr.setChecked(interestObj.getBoolean("csr"));
            medical.setChecked(interestObj.getBoolean("medical"));
            camera.setChecked(interestObj.getBoolean("camera"));
            product.setChecked(interestObj.getBoolean("product"));
            other.setChecked(interestObj.getBoolean("other"));
            lifesience.setChecked(interestObj.getBoolean("lifesience"));
            industry.setChecked(interestObj.getBoolean("industry"));
            health.setChecked(interestObj.getBoolean("health"));

        }catch(JSONException e){
            e.printStackTrace();
        }



        registBtn = findViewById(R.id.regist);
        registBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registUserInfo();
            }
        });

        // The key includes the trailing semicolon and must match exactly wherever the flag is read
        // or written; a missing flag counts as first run.
        if(sp.getBoolean("is_first_init;" , true)){

            initData();

            noRegistText = findViewById(R.id.no_regist_text);
            noRegistText.setVisibility(View.VISIBLE);
            // Skipping clears the flag and opens MainActivity without sending or saving the form.
            noRegistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("is_first_init;" , false);
                    editor.apply();

                    Intent intent = new Intent(mContext , MainActivity.class);

                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    private void initData() {

    }

    /**
     * Builds one POST from the current form state and runs it on the loader manager; the listener
     * then decides where the user goes next.
     */
    private void registUserInfo(){

        APIConnectBase connect = new APIConnectBase(mContext);

        connect.setURL(Config.REGIST_USER_DATA);
        connect.setType("POST");

        connect.putParam("app_id" , "YOUR_APP_ID");
        connect.putParam("uuid" , Util.getUuid(mContext));

        // With no button checked the ID is -1, no case matches, and no "sex" parameter is sent.
        switch(gender.getCheckedRadioButtonId()) {
            case R.id.gender_none:
                connect.putParam("sex", "0");
                break;
            case R.id.gender_male:
                connect.putParam("sex", "1");
                break;
            case R.id.gender_female:
                connect.putParam("sex" , "2");
                break;
        }

        // Age group and district are sent as raw spinner positions, while country is sent as the
        // code at the same index in country_list_values.
        connect.putParam("age" ,String.valueOf(generation.getSelectedItemPosition() ));

        String[] country_code_list = getResources().getStringArray(R.array.country_list_values);
        // The country spinner's position must be a valid index into country_list_values, so the
        // two lists need the same order and length.
        String countryCode = country_code_list[country.getSelectedItemPosition()];

        connect.putParam("country" , countryCode);

        connect.putParam("district" , String.valueOf(district.getSelectedItemPosition()));

        // Each checked box adds its fixed code, 1 for company through 11 for health, in box order;
        // for example, stock and medical give ["2", "5"].
        List<String> interests = new ArrayList<String>();
        if(company.isChecked()){
            interests.add("1");
        }
        if(stock.isChecked()){
            interests.add("2");
        }
        if(adopt.isChecked()){
            interests.add("3");
        }
        if(csr.isChecked()){
            interests.add("4");
        }
        if(medical.isChecked()){
            interests.add("5");
        }
        if(camera.isChecked()){
            interests.add("6");
        }
        if(product.isChecked()){
            interests.add("7");
        }
        if(other.isChecked()){
            interests.add("8");
        }
        if(lifesience.isChecked()){
            interests.add("9");
        }
        if(industry.isChecked()){
            interests.add("10");
        }
        if(health.isChecked()){
            interests.add("11");
        }

        // An empty choice is sent as the single code "0" rather than as an empty list.
        if(interests.size() == 0){
            interests.add("0");
        }

        connect.putParam("interest" , interests);

        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(JSONObject json) {

                // Saving runs before finish, so the next visit restores the values the server
                // accepted.
                savePreference();

                // The flag is read before it is cleared, so MainActivity starts only on the
                // first-run path; on later visits finish returns to the previous screen.
                if(sp.getBoolean("is_first_init;" , true)){

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("is_first_init;" , false);
                    editor.apply();

                    Intent intent = new Intent(mContext , MainActivity.class);
                    startActivity(intent);
                }

                finish();
            }

            @Override
            public void onProgress(float num) {

            }

            @Override
            public void onPostFailed(String message) {

                // On failure the form is not saved locally, but a first run still clears the flag
                // and moves on to MainActivity.
                if(sp.getBoolean("is_first_init;" , true)){

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("is_first_init;" , false);
                    editor.apply();

                    Intent intent = new Intent(mContext , MainActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        });

        // LOADER_NUM++ passes the current value and then increments it, so the first post uses ID
        // 0.
        connect.exec_post(getSupportLoaderManager(),LOADER_NUM++);
    }


    /**
     * Writes the form into the "UserInfo" file in the shape onCreate reads it: one boolean per
     * gender button, one index per spinner, and the interests as a JSON string.
     */
    private void savePreference(){

        SharedPreferences.Editor editor = sharedPreference.edit();

        // A flag is true only for the checked button, so at most one is true; with none checked,
        // all three are written false.
        editor.putBoolean(GENDER_NONE , R.id.gender_none == gender.getCheckedRadioButtonId());
        editor.putBoolean(GENDER_MALE , R.id.gender_male == gender.getCheckedRadioButtonId());
        editor.putBoolean(GENDER_FEMALE , R.id.gender_female == gender.getCheckedRadioButtonId());

        editor.putInt(GENERATION , generation.getSelectedItemPosition());
        editor.putInt(COUNTRY , country.getSelectedItemPosition());
        editor.putInt(DISTRICT , district.getSelectedItemPosition());

        try {
            interestObj.put("company" , company.isChecked());
            interestObj.put("stock" , stock.isChecked());
            interestObj.put("adopt" , adopt.isChecked());
            interestObj.put("csr" , csr.isChecked());
            interestObj.put("medical" , medical.isChecked());
            interestObj.put("camera" , camera.isChecked());
            interestObj.put("product" , product.isChecked());
            interestObj.put("other" , other.isChecked());
            interestObj.put("lifesience" , lifesience.isChecked());
            interestObj.put("industry" , industry.isChecked());
            interestObj.put("health" , health.isChecked());
        }catch (JSONException e){
            e.printStackTrace();
        }

        editor.putString(INTEREST,interestObj.toString());

        editor.apply();
    }

    /**
     * Builds a comma-separated string of interest codes with the same 1-to-11 mapping as
     * registUserInfo; company and csr give "1,4". With nothing checked it returns "[0]", the only
     * result with brackets.
     */
    private String getInterest(){

        List<String> interests = new ArrayList<String>();
        if(company.isChecked()){
            interests.add("1");
        }
        if(stock.isChecked()){
            interests.add("2");
        }
        if(adopt.isChecked()){
            interests.add("3");
        }
        if(csr.isChecked()){
            interests.add("4");
        }
        if(medical.isChecked()){
            interests.add("5");
        }
        if(camera.isChecked()){
            interests.add("6");
        }
        if(product.isChecked()){
            interests.add("7");
        }
        if(other.isChecked()){
            interests.add("8");
        }
        if(lifesience.isChecked()){
            interests.add("9");
        }
        if(industry.isChecked()){
            interests.add("10");
        }
        if(health.isChecked()){
            interests.add("11");
        }

        String interStr = "[0]";

        if(interests.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : interests) {
                sb.append(s).append(",");
            }
            // Dropping the last character removes the comma the loop appends after the final code.
            interStr = sb.substring(0, sb.length() - 1);
        }

        return interStr;
    }


    /**
     * Posts the app ID to Config.GET_TOP_TAB. On success it stores the response through
     * Util.saveArticlesForTop and records the fetch time; on failure it does nothing.
     */
    private void getTopArticles(){
        APIConnectBase connect = new APIConnectBase(mContext);
        connect.setURL(Config.GET_TOP_TAB);
        connect.setType("POST");
        connect.putParam("app_id" , "YOUR_APP_ID");
        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(JSONObject jsonObject) {
                Util.saveArticlesForTop(mContext , jsonObject);
                SharedPreferences.Editor editor = getSharedPreferences("shared_preference", Context.MODE_PRIVATE).edit();
                String nowDate = Util.getNowDate();
                // This key, trailing semicolon included, must match exactly wherever the last
                // fetch time is read.
                editor.putString("last_top_article_get_time;" , nowDate);
                editor.apply();

            }

            @Override
            public void onProgress(float v) {

            }

            @Override
            public void onPostFailed(String s) {

            }
        });
        connect.exec_post(getSupportLoaderManager(),incrementLoaderNum());

    }
}
