package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.sellerex.news.Adapter.ArticleRowAdapter;
import jp.co.sellerex.news.Calendar.CalendarActivity;
import jp.co.sellerex.news.Data.ArticleData;
import jp.co.sellerex.news.Data.TabData;
import jp.co.sellerex.news.Util.MyOpenHelper;
import jp.co.sellerex.news.Util.Util;

/** The news tabs, a tab's article list, and the top-menu row of the top tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsBrowseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tabsFollowTheUsersOrderWithTheirColoursOnSwipeAndTap() throws Exception {
        Activity main = AppRunner.openMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("特集", name(tabs, 1));
        // the first tab is shown in its own colours
        assertEquals(Color.WHITE, text(tabs, 0).getCurrentTextColor());
        assertEquals(0xFF1A4A8C, underline(main));

        // a swipe to the left shows the next tab, in its colours
        ViewPager pager = main.findViewById(R.id.view_pager);
        AppRunner.drag(pager, pager.getWidth() * 0.9f, 100, pager.getWidth() * 0.1f, 100);
        AppRunner.settle(800);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFFC62828, underline(main));
        assertEquals(ContextCompat.getColor(main, R.color.noselect), text(tabs, 0).getCurrentTextColor());

        // the order the user saved (the tab sort screen) is the order of the next start
        ArrayList<TabData> order = Util.getUserTabs(context);
        Collections.swap(order, 1, 5);
        Util.changeTabSort(context, order);
        main = AppRunner.start(new Intent(context, MainActivity.class));
        tabs = main.findViewById(R.id.tabLayout);
        assertEquals("イベント", name(tabs, 1));

        // a tap on a tab shows its page
        AppRunner.tab(main, "イベント");
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(0xFF333333, text(tabs, 1).getCurrentTextColor());
        assertEquals(0xFFF9A825, underline(main));
    }

    @Test
    public void firstStartFetchesEverythingUnderTheHeaderProgressThenShowsIt() throws Exception {
        MainActivity main = (MainActivity) AppRunner.openMain();
        // nothing was stored yet: a dialog asked to wait for the download and closed when it was done
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ダウンロードしています。通信速度によっては時間がかかります",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(dialog.isShowing());

        // all four parts came in: the bar filled, was reset, and the logo is back
        assertEquals(0, main.getHeaderProgress());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logo).getVisibility());
        assertEquals(3, Util.getCalendarList(context).size());
        assertEquals("全社朝礼", Util.getDayEvent(context, "2026/12/21").get(0).getName());
        assertTrue(AppRunner.screen(main).contains("年末の社内イベントのご案内\n2026/12/01"));
    }

    @Test
    public void articleListOpensArticlesAndTheTabsWebsite() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        View page = AppRunner.tab(main, "ニュースリリース").getView();
        ListView list = page.findViewById(R.id.article_list);
        assertTrue(AppRunner.screen(main).contains("環境報告書2026を公開\n2026/09/05\n2026年3月期 決算発表"));

        AppRunner.tapArticle(list, 106);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(106, detail.getIntExtra("articleId", 0));
        assertEquals(3, detail.getIntExtra("tabId", 0));

        // a row used again for an article without a picture shows none
        ArrayList<ArticleData> two = new ArrayList<>();
        for (String picture : new String[] {TestServer.url() + "/img/red.png", ""}) {
            ArticleData article = new ArticleData();
            article.articleImgUrl = picture;
            article.tabColor = "FF8800";
            article.releaseDay = "20260905";
            two.add(article);
        }
        ArticleRowAdapter rows = new ArticleRowAdapter(main, two, 3, Volley.newRequestQueue(main));
        View row = rows.getView(0, null, list);
        assertTrue(((ImageView) row.findViewById(R.id.article_img)).getDrawable() != null);
        assertNull(((ImageView) rows.getView(1, row, list).findViewById(R.id.article_img)).getDrawable());

        // the tab has a website: the footer under the list opens it
        list.setSelection(list.getCount() - 1);
        AppRunner.settle(300);
        page.findViewById(R.id.more_button).performClick();
        assertEquals("https://corporate.example/news/", AppRunner.next(main).getIntent().getStringExtra("url"));

        // a tab without one ends in the copyright line
        page = AppRunner.tab(main, "社内報").getView();
        list = page.findViewById(R.id.article_list);
        list.setSelection(list.getCount() - 1);
        AppRunner.settle(300);
        assertNull(page.findViewById(R.id.more_button));
        assertTrue(AppRunner.screen(main).contains("© 社内ニュース"));
    }

    @Test
    public void pullToRefreshBringsTheArticlesPublishedSinceTheLastFetch() throws Exception {
        Activity main = AppRunner.openMain();
        // as if the last fetch was in September, before 社内報 10月号 came out
        context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE).edit()
                .putString("last_article_get_time;", "2026/09/01 00:00:00").commit();
        SQLiteDatabase db = new MyOpenHelper(context).getWritableDatabase();
        db.delete("articles", "articleId = 112", null);
        db.close();
        Fragment before = AppRunner.tab(main, "社内報");

        pull(before);

        // the tabs are rebuilt once all parts came in, on the same tab
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("社内報", name(tabs, tabs.getSelectedTabPosition()));
        assertTrue(AppRunner.screen(main).contains("社内報 10月号：部活動紹介"));
        assertFalse(Util.isAvailableDate(context, "last_article_get_time;"));
        // the rebuilt page is not spinning, and a second pull rebuilds it again
        Fragment after = AppRunner.tab(main, "社内報");
        assertFalse(after.getView().<SwipeRefreshLayout>findViewById(R.id.refresher).isRefreshing());
        pull(after);
        // and a tap on the top tab goes there
        AppRunner.tab(main, "トップ");
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    private static void pull(Fragment page) throws Exception {
        View refresher = page.getView().findViewById(R.id.refresher);
        AppRunner.drag(refresher, 100, 20, 100, 420);
        // the spinner's move ends on the frames the screen draws (Robolectric draws none)
        View spinner = ((ViewGroup) refresher).getChildAt(0) instanceof ListView ? ((ViewGroup) refresher).getChildAt(1) : ((ViewGroup) refresher).getChildAt(0);
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
        TestServer.waitUntil(() -> page.getView() == null);
        AppRunner.settle(500);
    }

    @Test
    public void topMenuOpensTheCalendarTheWorldClockAndTheWebPages() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        RecyclerView menu = AppRunner.tab(main, "トップ").getView().findViewById(R.id.horizontal_list);

        tapMenu(menu, 0);
        // a second tap within a second opens nothing more
        tapMenu(menu, 1);
        assertEquals(CalendarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapMenu(menu, 1);
        Activity clock = AppRunner.next(main);
        assertTrue(clock instanceof ClockActivity);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapMenu(menu, 5);
        Activity web = AppRunner.next(main);
        assertTrue(web instanceof WebViewActivity);
        assertEquals("https://www.company.example/company/base/grouplist/asia.html", web.getIntent().getStringExtra("url"));
    }

    private static void tapMenu(RecyclerView menu, int position) {
        menu.scrollToPosition(position);
        // a tenth of a second of app time, so two taps fall within the one-second guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static TextView text(TabLayout tabs, int i) {
        return tabs.getTabAt(i).getCustomView().findViewById(R.id.tabtext);
    }

    private static String name(TabLayout tabs, int i) {
        return text(tabs, i).getText().toString();
    }

    private static int underline(Activity main) {
        return ((ColorDrawable) main.findViewById(R.id.tab_underline).getBackground()).getColor();
    }
}
