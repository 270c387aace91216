/*
 * Splash screen that sets up the local database, runs a version check on each resume, and on
 * success refreshes the tab list from the server when the last fetch is old enough. After that it
 * moves on after a delay. New users go to UserInfoActivity and returning ones to MainActivity.
 * Every network request gets its loader number from BaseActivity's counter, so each loader is
 * separate. A failed tab fetch still moves on; a failed version check keeps the splash on screen.
 */
package jp.co.sellerex.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Util.MyOpenHelper;
import jp.co.sellerex.news.Util.Util;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private AnimationDrawable animation;
    private ImageView mSplashImage;
    private Context mContext;
    /**
     * Extra wait in milliseconds, used after the animation and before leaving.
     */
    private int delayMill = 1000;
    private int LOADER_NUM = 0;

    private FirebaseAnalytics mFireBaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        /** フルスクリーン表示に設定 **/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;

        mSplashImage = findViewById(R.id.splash);
        mSplashImage.setImageResource(R.drawable.splash14);

        MyOpenHelper helper = new MyOpenHelper(this);
        // Opening a readable database makes the helper create or upgrade the schema now; the
        // handle is closed at once since nothing is read.
        SQLiteDatabase db = helper.getReadableDatabase();
        db.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so returning to the splash repeats the check.
        Util.versionCheckApi(this, incrementLoaderNum(), new Util.UtilCallback() {
            @Override
            public void onSuccess() {
                //タブの取得
                if (Util.isAvailableDate(mContext, "last_tab_get_time;", Config.LAST_TAB_GET_INTERVAL)) {
                    getTab();
                }else{
                    transitionActivity();
                }
            }

            // No action is taken here, so after a failed check the user stays on the splash.
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Waits for the whole animation before deciding where to go. Example: frames of 100 and 200 ms
     * give 300, so the decision runs after 300 + 1000 ms.
     */
    private void startSplashAnimation() {
        int interval = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            interval += animation.getDuration(i);
        }

        animation.start();

        //表示時間の決定
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(Util.isAvailableDate(mContext, "last_tab_get_time;")) {
                        getTab();
                    }else{
                        transitionActivity();
                    }
                } catch(Exception e) {
                    // Any exception while choosing the next screen is only logged, so the splash
                    // stays up.
                    e.printStackTrace();
                }
            }
        }, interval + delayMill);
    }

    /**
     * Posts for the tab list. On success it saves the tabs and stamps the fetch time for the
     * interval check. Success and failure both go on to the next screen.
     */
    private void getTab() {
        APIConnectBase base = new APIConnectBase(mContext);
        base.setURL(Config.GET_TAB);
        base.setType("POST");
        base.putParam("app_id", "YOUR_APP_ID");
        base.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(JSONObject json) {
                Util.saveTabs(mContext, json);
                SharedPreferences preference = getSharedPreferences("shared_preference", MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putString("last_tab_get_time;",  Util.getNowDate());
                editor.apply();

                transitionActivity();
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onPostFailed(String error) {
                transitionActivity();
            }
        });
        // A new loader number per request keeps this loader apart from the version-check loader.
        base.exec_post(getSupportLoaderManager(), incrementLoaderNum());
    }

    /**
     * Same flow as getTab but for the calendar list; no timestamp is saved, so nothing limits how
     * often it is fetched.
     */
    private void getCalendar() {
        APIConnectBase base = new APIConnectBase(mContext);
        base.setURL(Config.GET_CALENDAR);
        base.setType("POST");
        base.putParam("app_id", "YOUR_APP_ID");
        base.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(JSONObject json) {
                Util.saveCalendarList(mContext, json);
                transitionActivity();
            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onPostFailed(String error) {
                transitionActivity();
            }
        });
        base.exec_post(getSupportLoaderManager(), incrementLoaderNum());
    }

    /**
     * Posts the switch after delayMill so the splash stays visible a little longer.
     */
    private void transitionActivity(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                SharedPreferences preference = getSharedPreferences("shared_preference", MODE_PRIVATE);
                // A missing flag counts as a first run, so a fresh install goes to
                // UserInfoActivity.
                boolean isFirstInit = preference.getBoolean("is_first_init;", true);
                if(isFirstInit) {
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    startActivity(intent);
                    // finish removes the splash from the back stack, so back from the next screen
                    // does not return here.
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            }
        }, delayMill);
    }
}
