/*
 * Robolectric tests drive the search screen against TestServer. A query typed into the SearchView
 * fills the article list one page at a time, a footer row loads the remaining matches, and a
 * tapped result opens its article. A blank word, a word with no match and a downed server are each
 * checked through which views are visible or through the latest toast. The last test recreates the
 * search activity and checks its fragment count and its footer. Each wait runs the main looper
 * through TestServer.waitUntil, because replies arrive asynchronously.
 */
package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.co.sellerex.news.Fragment.SearchFragment;

/** Searching the server's articles, page by page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void resultsComePageByPageAndOpenTheirArticle() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        main.findViewById(R.id.icon_search).performClick();
        Activity search = AppRunner.next(main);
        assertTrue(search instanceof SearchActivity);
        ListView list = search.findViewById(R.id.article_list);

        // 9 articles match: the first 5, then a footer that reads the rest
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("社内", true);
        // The helper leaves the footer out of the count, so exactly five means the first page
        // arrived and no second page was appended yet.
        TestServer.waitUntil(() -> articles(list) == 5);
        assertEquals(1, list.getFooterViewsCount());
        assertTrue(AppRunner.screen(search).contains("年末の社内イベントのご案内"));
        // Position 5 is the footer row, directly after the five articles; clicking it asks for the
        // next page, and once the last of the nine arrives the footer is removed.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 0);
        TestServer.waitUntil(() -> articles(list) == 9);
        assertEquals(0, list.getFooterViewsCount());

        // 103 is an article id, as the intent extra checked below confirms.
        AppRunner.tapArticle(list, 103);
        Activity article = AppRunner.next(search);
        assertEquals(103, article.getIntent().getIntExtra("articleId", 0));
        assertTrue(AppRunner.screen(article).contains("工場見学レポート"));
    }

    @Test
    public void noMatchShowsTheEmptyNoticeAndAnEmptyWordOrAFailedServerSendNothing() throws Exception {
        Activity main = AppRunner.openMain();
        View page = AppRunner.tab(main, "検索").getView();
        SearchView box = page.findViewById(R.id.search_view);
        View list = page.findViewById(R.id.article_list);
        View empty = page.findViewById(R.id.empty_view);

        // an empty word is not searched
        box.setQuery("  ", true);
        // The short wait gives a blank query the chance to start a search; the default background
        // still showing and the list still hidden prove none was made.
        AppRunner.settle(300);
        assertEquals(View.VISIBLE, page.findViewById(R.id.default_search_background).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        box.setQuery("存在しない言葉", true);
        TestServer.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // with the server down the search says it failed
        AppRunner.serverDown(() -> {
            box.setQuery("社員", true);
            // The failure shows only as the toast, so the loop waits until its text equals the
            // app's disconnect string.
            TestServer.waitUntil(() -> main.getString(R.string.disconnect).equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void aRecreatedSearchKeepsOnePageAndLocalSearchesOneFooter() throws Exception {
        // Called first so the server URL property is set before the activity reads its
        // configuration.
        TestServer.url();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        // A single fragment after recreate shows the restored page is not added a second time.
        search.recreate();
        java.util.List<Fragment> pages = search.get().getSupportFragmentManager().getFragments();
        assertEquals(1, pages.size());
        SearchFragment page = (SearchFragment) pages.get(0);
        page.searchArticlesLocal("社内");
        page.searchArticlesLocal("社員");
        // Two searches in a row must leave one footer, not one per search.
        assertEquals(1, ((ListView) page.getView().findViewById(R.id.article_list)).getFooterViewsCount());
    }

    private static int articles(ListView list) {
        // Before the first reply there is no adapter, so the count is 0; otherwise footers are
        // subtracted, e.g. 6 adapter rows with 1 footer give 5 articles.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }
}
