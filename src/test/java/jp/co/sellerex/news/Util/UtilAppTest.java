/*
 * Exercises Util.isAvailableDate. It decides from the time stored in shared preferences under a
 * key whether enough time has passed to fetch again. One overload takes the interval explicitly,
 * while the other uses a default that the test treats as ten minutes for articles. Times are
 * written as "yyyy/MM/dd HH:mm:ss", the pattern the test also uses to build a time eleven minutes
 * back.
 */
package jp.co.sellerex.news.Util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import jp.co.sellerex.news.Config.Config;

/** When the app fetches again: the stored fetch times against the intervals. */
@RunWith(RobolectricTestRunner.class)
public class UtilAppTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void fetchesAgainWhenTheStoredTimeIsStaleEmptyOrUnreadable() {
        // The same preferences file the app reads. Commits below are synchronous, so each
        // following check sees the new value.
        SharedPreferences pref = ctx.getSharedPreferences(Config.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Nothing is stored yet, so a fetch is due.
        assertTrue(Util.isAvailableDate(ctx, Config.LAST_TAB_GET_TIME, Config.LAST_TAB_GET_INTERVAL));

        // A time of exactly now is within the one-hour tab interval, so no fetch is due.
        pref.edit().putString(Config.LAST_TAB_GET_TIME, Util.getNowDate()).commit();
        assertFalse(Util.isAvailableDate(ctx, Config.LAST_TAB_GET_TIME, Config.LAST_TAB_GET_INTERVAL));

        // 11 minutes ago: stale for the 10-minute article interval, fresh for the one-hour tab interval
        String elevenMinutesAgo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(System.currentTimeMillis() - 11 * 60 * 1000L);
        // With 11 minutes elapsed, the article check without an interval is due, while the tab
        // check against one hour is not.
        pref.edit().putString(Config.LAST_ARTICLE_GET_TIME, elevenMinutesAgo).putString(Config.LAST_TAB_GET_TIME, elevenMinutesAgo).commit();
        assertTrue(Util.isAvailableDate(ctx, Config.LAST_ARTICLE_GET_TIME));
        assertFalse(Util.isAvailableDate(ctx, Config.LAST_TAB_GET_TIME, Config.LAST_TAB_GET_INTERVAL));

        // An empty string and a date in a different pattern ("2026-01-01", with dashes and no
        // time) are both treated as due, so a stored value that cannot be read never blocks a
        // fetch.
        pref.edit().putString(Config.LAST_ARTICLE_GET_TIME, "").putString(Config.LAST_TAB_GET_TIME, "2026-01-01").commit();
        assertTrue(Util.isAvailableDate(ctx, Config.LAST_ARTICLE_GET_TIME));
        assertTrue(Util.isAvailableDate(ctx, Config.LAST_TAB_GET_TIME, Config.LAST_TAB_GET_INTERVAL));
    }
}
