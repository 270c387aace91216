package jp.co.sellerex.news;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -B -q test -Dtest=StartApp
 * Starts the app in Robolectric against the news server stand-in, follows the splash screen to
 * the first-run profile screen, registers, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = AppRunner.launch();
        System.out.println("== news server: " + TestServer.url());
        Activity screen = AppRunner.next(splash);
        if (screen instanceof UserInfoActivity) {
            print(screen);
            screen.findViewById(R.id.regist).performClick();
            screen = AppRunner.next(screen);
        }
        AppRunner.settle(2000);
        print(screen);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(AppRunner.screen(activity));
    }
}
