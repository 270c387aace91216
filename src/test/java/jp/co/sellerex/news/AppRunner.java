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
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            settle(0);
        }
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
