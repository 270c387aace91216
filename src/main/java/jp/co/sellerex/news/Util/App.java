/*
 * Application subclass that installs MultiDex, keeps a static reference to itself, registers
 * CalTodayModel and WeekScrollModel with ModelLocator, and tracks whether the app is visible.
 * AppActivityLifecycleCallbacks counts started activities. The first start after none sends an
 * init analytics event and marks RETURNED_TO_FOREGROUND. The next resume of MainActivity then
 * calls Util.getInfoApi and moves the status to FOREGROUND. The last stop sets BACKGROUND. The
 * class also holds one Bitmap that other code sets, reads and clears, and lazily creates a single
 * analytics Tracker.
 */
package jp.co.sellerex.news.Util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.MainActivity;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.Model.WeekScrollModel;
import jp.co.sellerex.news.R;

public class App extends MultiDexApplication {

    private Tracker mTracker;
    private static Context mContext;
    /**
     * Starts as FOREGROUND, so a cold launch is treated as already visible until the lifecycle
     * callbacks update it.
     */
    private AppStatus mAppStatus = AppStatus.FOREGROUND;
    private Bitmap sharedBitmap; // グローバル変数に各所処理内で共有するbitmap

    public AppStatus getAppStatus() {
        return mAppStatus;
    }

    public boolean isForeground() {
        // Relies on enum declaration order. BACKGROUND is ordinal 0, so both
        // RETURNED_TO_FOREGROUND and FOREGROUND count as foreground.
        return mAppStatus.ordinal() > AppStatus.BACKGROUND.ordinal();
    }

    public void setSharedBitmap(Bitmap sharedBitmap) {
        // One slot only: setting a new bitmap replaces any earlier one.
        this.sharedBitmap = sharedBitmap;
    }

    public Bitmap getSharedBitmap() {
        return sharedBitmap;
    }

    public void clearSharedBitmap() {
        this.sharedBitmap = null;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed right after the base context is attached, before classes from secondary dex
        // files are needed.
        MultiDex.install(this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        // The method is synchronized, so concurrent first callers still get one shared tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.tracker);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getContext returns null if it is called before the application is
        // created.
        mContext = this;
        registerActivityLifecycleCallbacks(new AppActivityLifecycleCallbacks());

        // Registered at startup so that ModelLocator lookups by class succeed from any activity.
        ModelLocator.getInstance().setModel(CalTodayModel.getInstance());
        ModelLocator.getInstance().setModel(WeekScrollModel.getInstance());

    }

    public static Context getContext() {
        return mContext;
    }

    public static App get(Context context) {
        // The cast assumes the application context is this App class.
        return (App)context.getApplicationContext();
    }

    //ActivityLifeCycleCallback登録
    public class AppActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        //起動しているActivityの数
        private int running = 0;

        @Override
        public void onActivityStarted(Activity activity) {
            //アプリがバックグランド or フォアグランドかチェック
            if (++running == 1) {
                Util.registAnalytics(activity, Config.SCREENID_INIT, null, null);
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            } else if (running > 1) {
                mAppStatus = AppStatus.FOREGROUND;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            switch (mAppStatus) {
                case BACKGROUND: // Do nothing
                    break;
                // After a return to the foreground, the first resume of MainActivity fetches info
                // with a new LOADER_NUM; later resumes count as FOREGROUND until the next return.
                case RETURNED_TO_FOREGROUND:
                    if(activity instanceof MainActivity){
                        // Post-increment passes the current LOADER_NUM and then bumps it, so each
                        // fetch uses a different loader id.
                        Util.getInfoApi(activity, MainActivity.LOADER_NUM++);
                        mAppStatus = AppStatus.FOREGROUND;
                    }
                    break;
                case FOREGROUND: // Do nothing
                    break;
                default: // Do nothing
                    break;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            //今起動しているActivityの数チェック
            if (--running == 0) {
                mAppStatus = AppStatus.BACKGROUND;
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }

    /**
     * Declaration order matters: isForeground compares ordinals against BACKGROUND.
     */
    public enum AppStatus {
        BACKGROUND, // 同時表示中のActivityが存在しない
        RETURNED_TO_FOREGROUND, //　バックグランドからフォアグランドになり、まだ1つもActivityが表示されていない状態
        FOREGROUND; // 1つ以上のActivityが表示されている状態
    }
}
