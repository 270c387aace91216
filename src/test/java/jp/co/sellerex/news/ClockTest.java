/*
 * Opens the world clock from the top menu's clock row and answers the confirm dialog for a city,
 * once with cancel and once with OK. After cancelling it checks that the "clock" preferences hold
 * no "timezone" key. After OK and going back, the row's title and its TextClock zone must show
 * London.
 */
package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The city chosen in the world clock becomes the top menu's clock. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    @Test
    public void choosingACityChangesTheTopMenuClock() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        // The row starts as Tokyo, so any later difference comes from the choice made here.
        assertClock(main, "東京", "Asia/Tokyo");

        clockRow(main).findViewById(R.id.menu_frame).performClick();
        Activity clock = AppRunner.next(main);
        assertTrue(clock instanceof ClockActivity);
        RecyclerView cities = clock.findViewById(R.id.clock_list);

        // cancel keeps the clock; OK makes London the clock
        answer(cities, "ロンドン", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(clock.getSharedPreferences("clock", Context.MODE_PRIVATE).contains("timezone"));
        answer(cities, "ロンドン", DialogInterface.BUTTON_POSITIVE);
        AppRunner.back(clock, main);
        assertClock(main, "ロンドン", "Europe/London");
    }

    /**
     * Looks only at rows the RecyclerView has laid out; if the city is not among them, it throws.
     * After the click it checks that the newest dialog names the city, presses the given button
     * and idles so the click's work runs.
     */
    private static void answer(RecyclerView cities, String city, int button) {
        for (int i = 0; i < cities.getChildCount(); i++) {
            View row = cities.getChildAt(i);
            if (city.contentEquals(((TextView) row.findViewById(R.id.country)).getText())) {
                row.performClick();
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("TOPの時刻表示を" + city + "に変更しますか？",
                        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                dialog.getButton(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + city);
    }

    // The top menu's clock row, at the head of the top tab's list.
    private static View clockRow(Activity main) throws Exception {
        // The first child of the top tab's article list holds the horizontal menu.
        ListView articles = AppRunner.tab(main, "トップ").getView().findViewById(R.id.article_list);
        RecyclerView menu = articles.getChildAt(0).findViewById(R.id.horizontal_list);
        // Child index equals the adapter position only while the menu is unscrolled; index 1 is
        // the clock row.
        return menu.getChildAt(1);
    }

    private static void assertClock(Activity main, String name, String zone) throws Exception {
        View row = clockRow(main);
        assertEquals(name, ((TextView) row.findViewById(R.id.title)).getText().toString());
        // TextClock returns the zone id it was given, compared here as an IANA id.
        assertEquals(zone, ((TextClock) row.findViewById(R.id.clock)).getTimeZone());
    }
}
