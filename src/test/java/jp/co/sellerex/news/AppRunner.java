package jp.co.sellerex.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app in Robolectric as a user would: the launcher intent of the manifest, then each
 * screen the app starts, against the news server stand-in (TestServer).
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** Starts the activity the manifest's MAIN/LAUNCHER intent names. */
    public static Activity launch() throws Exception {
        TestServer.url();
        Context context = RuntimeEnvironment.getApplication();
        // a start from the home screen: screens opened before it are left behind
        clearStarted();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(launch);
    }

    /** A start after the first run: the launcher leads to the news tabs, fetched and shown. */
    public static Activity openMain() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_preference", Context.MODE_PRIVATE)
                .edit().putBoolean("is_first_init;", false).commit();
        Activity main = next(launch());
        settle(1000);
        return main;
    }

    /** Builds and shows the activity an intent names. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets time pass until the activity starts another one, and shows that one. */
    public static Activity next(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        TestServer.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        return start(started[0]);
    }

    /** Lets the main looper run for a while of app time, e.g. until replies are handled. */
    public static void settle(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Taps MainActivity's tab of that name and gives the page the pager then shows. */
    public static androidx.fragment.app.Fragment tab(Activity main, String name) throws Exception {
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabtext)).getText())) {
                tabs.getTabAt(i).view.performClick();
            }
        }
        settle(300);
        for (androidx.fragment.app.Fragment page : ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page;
            }
        }
        throw new AssertionError("no page shown for " + name);
    }

    /** Taps the row of that article in a list of articles. */
    public static void tapArticle(android.widget.ListView list, int articleId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof jp.co.sellerex.news.Data.ArticleData && ((jp.co.sellerex.news.Data.ArticleData) item).articleId == articleId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, articleId);
                return;
            }
        }
        throw new AssertionError("no row for article " + articleId);
    }

    /** Closes a screen with the back key and shows the one under it again (paused, then resumed). */
    public static void back(Activity closing, Activity under) {
        closing.onBackPressed();
        controller(under).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Robolectric controller that built the activity, to take it through its lifecycle. */
    public static org.robolectric.android.controller.ActivityController<?> controller(Activity activity) {
        return org.robolectric.util.ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** A finger drawn across the view from (x0, y0) to (x1, y1). */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * A page of the web screen asks a JavaScript confirm, and its dialog is left with the back key:
     * true if the page got its answer (a cancel).
     */
    public static boolean confirmLeftWithBack(Activity web) {
        android.webkit.WebView view = web.findViewById(R.id.webview);
        android.webkit.JsResult result = new android.webkit.JsResult(null);
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "https://page.example/", "よろしいですか？", result);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return ((org.robolectric.shadows.ShadowJsResult) org.robolectric.shadow.api.Shadow.extract(result)).wasCancelled();
    }

    /** Some steps of a test. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the news server refuses connections, then serves again on its port. */
    public static void serverDown(Steps steps) throws Exception {
        standin.newsserver.NewsServer server = TestServer.server();
        int port = java.net.URI.create(server.url()).getPort();
        server.stop();
        try {
            steps.run();
        } finally {
            server.start(port);
        }
    }

    /** Forgets the screens started so far (e.g. the notices MainActivity opens over the tabs). */
    public static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The texts the activity's window shows, in layout order, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
