package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher leads to the profile screen on a first run and then to the news tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunRegistersThenShowsTheServersTabs() throws Exception {
        Activity splash = AppRunner.launch();
        assertTrue(splash instanceof SplashActivity);

        Activity userInfo = AppRunner.next(splash);
        assertTrue(userInfo instanceof UserInfoActivity);

        userInfo.findViewById(R.id.regist).performClick();
        Activity main = AppRunner.next(userInfo);
        assertTrue(main instanceof MainActivity);
        AppRunner.settle(1000);

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(13, tabs.getTabCount());
        assertTrue(AppRunner.screen(main).contains("トップ"));

        // the next start goes straight to the tabs
        Activity again = AppRunner.next(AppRunner.launch());
        assertTrue(again.getClass().getName(), again instanceof MainActivity);
    }
}
