/*
 * Tests the settings menu, the tab-sort screen and the static text screens. The menu is reached
 * both as a tab of the main pager and as an activity opened from the settings icon; each row is
 * checked for its label and for the activity it starts, compared by short class name. On the sort
 * screen a row is dragged by its sort icon, the result is handed back to the settings activity
 * with receiveResult, and the main pager must then show the new order on the tab first opened. The
 * private helpers supply the taps, the drag, the settings screen and the main screen on a chosen
 * tab.
 */
package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.sellerex.news.Adapter.TabSortRowAdapter;

/** The settings menu, the tab order and the static texts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsMenuOpensEachScreen() throws Exception {
        // the settings tab of the pager holds the menu
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        ListView tab = AppRunner.tab(main, "設定").getView().findViewById(R.id.menu_list);
        // Only the intent is read here; the share screen itself is not started.
        assertEquals(".ShareModalActivity", tap(main, tab, 2).getComponent().getShortClassName());

        // and so does the screen of the settings icon, told which tab it was opened on
        Activity settings = settings(main);
        assertEquals(9996, settings.getIntent().getIntExtra("tabId", 0));
        // Each entry pairs the label expected at that list position with the short class name of
        // the screen its row starts, so index i is also the row tapped.
        String[][] menu = {
                {"タブの並び替え", "TabSortActivity"}, {"このアプリについて", "TextActivity"},
                {"友達にすすめる", "ShareModalActivity"}, {"ユーザー情報の登録", "UserInfoActivity"},
                {"利用規約", "TextActivity"}, {"プライバシーポリシー", "TextActivity"},
                {"バージョン情報", "TextActivity"}, {"ご利用にあたって", "TextActivity"},
                {"企業サイト", "WebViewActivity"}};
        ListView list = settings.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.length; i++) {
            assertEquals(menu[i][0], list.getAdapter().getItem(i));
            // The label doubles as the assertion message, so a failure names the row that opened
            // the wrong screen.
            assertEquals(menu[i][0], "." + menu[i][1], tap(settings, list, i).getComponent().getShortClassName());
        }
        // The last entry is actually started so that its url extra can be read from the created
        // activity.
        assertEquals("https://www.news-corp.example/", AppRunner.start(tap(settings, list, 8)).getIntent().getStringExtra("url"));
        // the footer under the menu opens nothing
        assertNull(tap(settings, list, menu.length));

        // made again (e.g. turned), the screen keeps one menu
        ActivityController<?> controller = AppRunner.controller(settings).recreate();
        // One fragment after recreation shows the menu fragment is restored rather than added
        // again.
        assertEquals(1, ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void reorderedTabsComeBackInTheMainPager() throws Exception {
        // Starting on this tab matters: the pager position checked at the end must follow it to
        // its new place.
        Activity settings = settings(openMain("特集"));
        Intent sortIntent = tap(settings, (ListView) settings.findViewById(R.id.menu_list), 0);
        Activity sort = AppRunner.start(sortIntent);
        RecyclerView rows = sort.findViewById(R.id.tab_list);
        // The first row has no visible sort icon, so it cannot be dragged and stays first, as
        // checked after the reorder.
        assertEquals(View.GONE, icon(rows, 0).getVisibility());

        // ニュースリリース (row 2) is dragged by its sort icon above 特集 (row 1)
        drag(rows, icon(rows, 2), -rows.getChildAt(1).getHeight() * 3 / 2);
        sort.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        // Results are not delivered from one activity to another here, so the OK result is passed
        // to the settings activity by hand.
        shadowOf(settings).receiveResult(sortIntent, Activity.RESULT_OK, null);

        settings.onBackPressed();
        // With a new order, leaving the settings starts the main screen again rather than only
        // finishing.
        Activity main = AppRunner.next(settings);
        assertTrue(main instanceof MainActivity);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("トップ", title(tabs, 0));
        assertEquals("ニュースリリース", title(tabs, 1));
        assertEquals("特集", title(tabs, 2));
        // Reordering changes only the order; the tab count stays the same.
        assertEquals(13, tabs.getTabCount());
        // on the tab the settings were opened from
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void backWithoutANewOrderJustClosesTheSettings() throws Exception {
        Activity settings = settings(openMain("トップ"));
        Intent sortIntent = tap(settings, (ListView) settings.findViewById(R.id.menu_list), 0);
        Activity sort = AppRunner.start(sortIntent);
        RecyclerView rows = sort.findViewById(R.id.tab_list);
        // a drag by the row itself, not by its icon, moves nothing
        drag(rows, rows.getChildAt(2), -rows.getChildAt(1).getHeight() * 3 / 2);
        // Row 2 still holds the same tab name, so the order is unchanged.
        assertEquals("ニュースリリース", ((TabSortRowAdapter) rows.getAdapter()).getItemList().get(2).tabName);
        sort.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sort).getResultCode());
        // The CANCELED result is passed back by hand, as in the reorder test.
        shadowOf(settings).receiveResult(sortIntent, Activity.RESULT_CANCELED, null);

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Without a new order, back finishes the settings and nothing is started.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void staticTextsShowTheirFilesAndTheVersion() throws Exception {
        Activity settings = settings(openMain("トップ"));
        ListView list = settings.findViewById(R.id.menu_list);
        // Each pair is a menu position, as text, and the asset file that screen shows.
        String[][] texts = {{"1", "about_app.txt"}, {"4", "term_of_service.txt"},
                {"5", "privacy_policy.txt"}, {"7", "legal_notice.txt"}};
        for (String[] text : texts) {
            Activity screen = AppRunner.start(tap(settings, list, Integer.parseInt(text[0])));
            // the file's text under the entry's title
            assertEquals(asset(screen, text[1]) + "\n" + list.getAdapter().getItem(Integer.parseInt(text[0])) + "\n",
                    AppRunner.screen(screen));
        }
        Activity version = AppRunner.start(tap(settings, list, 6));
        // The version screen holds no file, only its version line above the label.
        assertEquals("バージョン 1.0\nバージョン情報\n", AppRunner.screen(version));
    }

    private static View icon(RecyclerView rows, int row) {
        // The row index counts visible children of the RecyclerView, not adapter positions.
        return rows.getChildAt(row).findViewById(R.id.sort_icon);
    }

    private static String title(TabLayout tabs, int i) {
        // Tabs carry a custom view, so the title is read from its text view rather than from the
        // tab's own text.
        return ((android.widget.TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabtext)).getText().toString();
    }

    // A finger put down on the view, moved up or down by dy in small steps, then lifted.
    private static void drag(RecyclerView rows, View from, int dy) throws Exception {
        int[] rv = new int[2];
        int[] at = new int[2];
        rows.getLocationInWindow(rv);
        from.getLocationInWindow(at);
        // Window positions are made relative to the RecyclerView and then centred on the view;
        // with the list at (0, 200) and a 40 by 40 icon at (300, 420), x is 320 and y is 240.
        float x = at[0] - rv[0] + from.getWidth() / 2f;
        float y = at[1] - rv[1] + from.getHeight() / 2f;
        AppRunner.drag(rows, x, y, x, y + dy);
        // The wait lets the drag take effect before the order or the result is read.
        AppRunner.settle(500);
    }

    private static String asset(Activity activity, String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns no bytes, 4096 at a time; the loop also ends at end of
            // stream, when read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoding only after all bytes are collected keeps multibyte characters that straddle
            // two reads intact.
            return out.toString("UTF-8");
        }
    }

    // A start after the first run, on that tab.
    private static Activity openMain(String tab) throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        AppRunner.tab(main, tab);
        return main;
    }

    // The settings icon tapped.
    private static Activity settings(Activity main) throws Exception {
        main.findViewById(R.id.icon_setting).performClick();
        Activity settings = AppRunner.next(main);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    // Taps a row of the menu: the intent of the screen it opens.
    private static Intent tap(Activity host, ListView list, int row) {
        // The row is passed as both position and id; idling the main looper runs any start posted
        // by the click, and getNextStartedActivity gives null when nothing was started.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }
}
