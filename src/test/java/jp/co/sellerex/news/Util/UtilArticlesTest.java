/*
 * Feeds Util replies shaped like the server's: errCd "00" and an array under "tabs" or "articles",
 * built by small helpers, then reads the data back through Util's getters. For tabs, isTabChenged
 * compares a reply with what is stored, saveTabs stores it, getUserTabs returns the tabs in the
 * user's order and changeTabSort saves a new order. For articles, saveArticles and
 * saveArticlesForTop store replies and getArticles returns each tab's list. Bookmarks keep their
 * own copy, which outlives deletion on the server.
 */
package jp.co.sellerex.news.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.sellerex.news.Data.ArticleData;
import jp.co.sellerex.news.Data.TabData;

/** Tabs and articles as the app keeps them from the server's replies. */
@RunWith(RobolectricTestRunner.class)
public class UtilArticlesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Wraps the items as a successful reply. A reply with any other errCd is expected to leave
     * stored data unchanged.
     */
    private static JSONObject reply(String key, JSONObject... items) throws JSONException {
        return new JSONObject().put("errCd", "00").put(key, new JSONArray(Arrays.asList(items)));
    }

    /**
     * The limit becomes tabLimit, which caps how many articles getArticles returns for the tab:
     * with a limit of 2, only two of three articles come back. The order becomes orderNum.
     */
    private static JSONObject tab(int id, String name, int limit, int order) throws JSONException {
        return new JSONObject().put("tabId", id).put("tabName", name).put("tabColor", "1A4A8C").put("tabTextColor", "FFFFFF")
                .put("tabUrl", "").put("tabLimit", limit).put("orderNum", order);
    }

    /**
     * Each article gets one detail whose text is "本文" plus its id, so the detail and search checks
     * can find it by that text. A deleteFlg of 1 marks the article deleted on the server.
     */
    private static JSONObject article(int id, int tabId, int categoryId, String releaseDay, int deleteFlg) throws JSONException {
        JSONObject detail = new JSONObject().put("contentId", 1).put("articleDetailText", "本文" + id)
                .put("articleDetailContentUrl", "").put("contentType", 6).put("contentName", "").put("contentSort", 1)
                .put("contentDeleteFlg", 0).put("boldFlg", 0).put("fontFlg", 0).put("appLinkType", 0).put("appLinkId", 0)
                .put("appLinkText", "");
        return new JSONObject().put("articleId", id).put("tabId", tabId).put("tabCategoryId", categoryId)
                .put("articleRead", "記事" + id).put("articleImgUrl", "").put("articleDetailTitle", "タイトル" + id)
                .put("articleDetailUrl", "").put("releaseDay", releaseDay).put("articleDeleteFlg", deleteFlg)
                .put("articleDisplayNumber", 0).put("updateTime", "2026/01/10 10:00:00").put("appLinkType", 0)
                .put("appLinkId", 0).put("articleDetails", new JSONArray().put(detail));
    }

    /**
     * Keeps the list order, so the equality checks compare order as well as content.
     */
    private static List<Integer> ids(List<ArticleData> articles) {
        List<Integer> ids = new ArrayList<>();
        for (ArticleData a : articles) ids.add(a.articleId);
        return ids;
    }

    private static List<Integer> tabIds(List<TabData> tabs) {
        List<Integer> ids = new ArrayList<>();
        for (TabData t : tabs) ids.add(t.tabId);
        return ids;
    }

    @Test
    public void tabsKeepTheUserOrderAcrossServerChanges() throws JSONException {
        JSONObject first = reply("tabs", tab(1, "トップ", 30, 0), tab(3, "ニュース", 10, 1), tab(4, "人事", 10, 2), tab(9996, "設定", 10, 3));
        // A new reply counts as changed before it is saved and as unchanged once the same reply is
        // stored.
        assertTrue(Util.isTabChenged(ctx, first));
        Util.saveTabs(ctx, first);
        assertFalse(Util.isTabChenged(ctx, first));
        assertEquals(Arrays.asList(1, 3, 4, 9996), tabIds(Util.getUserTabs(ctx)));

        ArrayList<TabData> sorted = Util.getUserTabs(ctx);
        // Moves tab 4 from index 2 to index 1: [1, 3, 4, 9996] becomes [1, 4, 3, 9996].
        sorted.add(1, sorted.remove(2));
        Util.changeTabSort(ctx, sorted);
        assertEquals(Arrays.asList(1, 4, 3, 9996), tabIds(Util.getUserTabs(ctx)));

        // tab 3 removed, tab 5 added on the server: the user's order stays, the new tab goes last
        JSONObject second = reply("tabs", tab(1, "トップ", 30, 0), tab(5, "社内報", 10, 1), tab(4, "人事", 10, 2), tab(9996, "設定", 10, 3));
        assertTrue(Util.isTabChenged(ctx, second));
        Util.saveTabs(ctx, second);
        // The user's order [1, 4, …] survives: tab 3 is dropped, and tab 5 goes after 9996 even
        // though the server gives it orderNum 1.
        assertEquals(Arrays.asList(1, 4, 9996, 5), tabIds(Util.getUserTabs(ctx)));
        assertEquals("社内報", Util.getTab(ctx, 5).tabName);
    }

    @Test
    public void articlesComeBackNewestFirstWithinTheTabLimitAndSinceFetchesReplaceThem() throws JSONException {
        // Tab 3 allows only two articles.
        Util.saveTabs(ctx, reply("tabs", tab(1, "トップ", 30, 0), tab(3, "ニュース", 2, 1)));
        // Release days 05, 07 and 06: newest first gives 11 (07) and then 12 (06), and the limit
        // of 2 leaves out 10 (05).
        Util.saveArticles(ctx, reply("articles", article(10, 3, 3, "20260105", 0), article(11, 3, 3, "20260107", 0),
                article(12, 3, 3, "20260106", 0)));
        Util.saveArticlesForTop(ctx, reply("articles", article(11, 1, 3, "20260107", 0)));

        assertEquals(Arrays.asList(11, 12), ids(Util.getArticles(ctx, 3)));
        ArrayList<ArticleData> top = Util.getArticles(ctx, 1);
        assertEquals(Arrays.asList(11), ids(top));
        // Article 11 was saved for the top tab 1 with tabCategoryId 3, and its row shows the name
        // of tab 3.
        assertEquals("ニュース", top.get(0).tabName);

        // a later reply: article 11 changed, article 12 deleted on the server, article 13 new
        Util.saveArticles(ctx, reply("articles", article(11, 3, 3, "20260107", 0), article(12, 3, 3, "20260106", 1),
                article(13, 3, 3, "20260108", 0)));
        // 13 (08) is now newest and 11 (07) follows. 12 is gone because its deleteFlg is 1.
        assertEquals(Arrays.asList(13, 11), ids(Util.getArticles(ctx, 3)));
        // A deleted article is not returned as null: getArticle gives an ArticleData whose
        // articleId is 0.
        assertEquals(0, Util.getArticle(ctx, 12).articleId);
        assertEquals("本文13", Util.getArticleDetails(ctx, 13, 3).get(0).articleDetailText);
        // Search matches the detail text, not only the title.
        assertEquals(Arrays.asList(13), ids(Util.searchArticles(ctx, "本文13")));

        // a reply with an error code changes nothing
        Util.saveArticles(ctx, new JSONObject().put("errCd", "01").put("errMsg", "error"));
        // The errCd "01" reply leaves the list exactly as before.
        assertEquals(Arrays.asList(13, 11), ids(Util.getArticles(ctx, 3)));
    }

    @Test
    public void bookmarkKeepsTheArticleAfterTheServerDeletesIt() throws JSONException {
        // A limit of 10, so both articles fit.
        Util.saveTabs(ctx, reply("tabs", tab(3, "ニュース", 10, 1)));
        Util.saveArticles(ctx, reply("articles", article(20, 3, 3, "20260105", 0), article(21, 3, 3, "20260106", 0)));

        Util.addBookmark(ctx, 20);
        Util.addBookmark(ctx, 21);
        assertTrue(Util.isBookmark(ctx, 20));
        // Both bookmarks are listed, 21 before 20.
        assertEquals(Arrays.asList(21, 20), ids(Util.getFavoriteArticles(ctx)));

        // The server now marks 20 deleted, but the bookmark copy keeps both the article and its
        // detail readable.
        Util.saveArticles(ctx, reply("articles", article(20, 3, 3, "20260105", 1)));
        assertEquals(20, Util.getArticle(ctx, 20).articleId);
        assertEquals("本文20", Util.getArticleDetails(ctx, 20, 3).get(0).articleDetailText);

        // Removing the bookmark drops the last copy, so getArticle falls back to id 0.
        Util.removeBookmark(ctx, 20);
        assertFalse(Util.isBookmark(ctx, 20));
        assertEquals(Arrays.asList(21), ids(Util.getFavoriteArticles(ctx)));
        assertEquals(0, Util.getArticle(ctx, 20).articleId);
    }
}
