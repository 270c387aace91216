/*
 * Robolectric tests for WalkingWebViewActivity. An ordinary page loads in the WebView with the
 * app's user agent and title, while store links and PDFs go out to other apps. Reaching the
 * campaign's completion page sends the monthly application to the test server. The WebViewClient
 * is driven by hand through its shadow, calling onPageStarted and shouldOverrideUrlLoading as a
 * real load would. Expected outcomes come from the server's walking state, read through
 * WalkingTest's helpers, since earlier tests may already have used the month's application or
 * lowered the points.
 */
package jp.co.sellerex.news.Walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellerex.news.AppRunner;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.TestServer;

/** The walking web pages, and the campaign's completion page applying on the server. */
@RunWith(RobolectricTestRunner.class)
public class WalkingWebTest {
    /**
     * Starting a load of this url is what makes the app send the application.
     */
    private static final String COMPLETE = "https://photo-site.example/etool/om_appli_mf/complete.php";

    @Test
    public void walkingPageLoadsInTheAppAndSendsPdfAndStoreLinksOut() throws Exception {
        String settings = "https://www.news-app.example/news/app/settings/";
        Activity page = open(settings, "歩数の取得について");
        WebView web = page.findViewById(R.id.webview);
        assertEquals(settings, shadowOf(web).getLastLoadedUrl());
        // The app appends its marker to the WebView's user agent.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" EXAMPLE APP"));
        assertEquals("歩数の取得について", WalkingTest.text(page, R.id.actionbar_title));
        assertEquals(View.GONE, page.findViewById(R.id.share_button).getVisibility());

        String store = "https://play.google.com/store/apps/details?id=jp.example";
        // A return of true means the WebView does not load the store link; the app hands it to
        // another app as an intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store));
        assertEquals(store, shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(AppRunner.confirmLeftWithBack(page));

        // A PDF url is not shown in the WebView: the activity starts a viewer for it and finishes.
        Activity pdf = open("https://www.news-app.example/news/app/guide.pdf", null);
        Intent viewer = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://www.news-app.example/news/app/guide.pdf", viewer.getDataString());
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void completionPageAppliesOnTheServerAndShowsItsRefusal() throws Exception {
        JSONObject before = WalkingTest.walkingState();
        long points = before.getLong("walking_point");
        // The outcome is predicted from the server state before the form is sent.
        boolean accepted = WalkingTest.canApply(points);
        Activity page = open("https://photo-community.example/news/walking/", null);
        WebView web = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // the application form is sent: the completion page starts
        client.onPageStarted(web, COMPLETE, null);
        if (accepted) {
            // An accepted application costs 100000 points, so 120000 becomes 20000.
            TestServer.waitUntil(() -> WalkingTest.walkingState().optLong("walking_point") == points - 100000);
            AppRunner.settle(300);
            assertNull(ShadowDialog.getLatestDialog());
        } else {
            assertEquals(refusal(before), shownMessage());
            assertEquals(points, WalkingTest.walkingState().getLong("walking_point"));
            ShadowDialog.getLatestDialog().dismiss();
        }

        // a link to the completion page loads in the WebView and applies again: now refused
        JSONObject now = WalkingTest.walkingState();
        // A return of false means the WebView loads the completion page itself, and the app
        // applies while handling the link.
        assertFalse(client.shouldOverrideUrlLoading(web, COMPLETE));
        assertEquals(refusal(now), shownMessage());
        // The refused application leaves the points unchanged.
        assertEquals(now.getLong("walking_point"), WalkingTest.walkingState().getLong("walking_point"));
        // the load that follows sends no second application
        Dialog shown = ShadowDialog.getLatestDialog();
        client.onPageStarted(web, COMPLETE, null);
        AppRunner.settle(500);
        // The same dialog is still the latest, so this load sent no request that could show a new
        // one.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    private static Activity open(String url, String title) throws Exception {
        TestServer.url();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalkingWebViewActivity.class);
        return AppRunner.start(intent.putExtra("url", url).putExtra("title", title));
    }

    private static String refusal(JSONObject state) throws Exception {
        // Below 100000 points, as with 99999, the server refuses for points; otherwise, since
        // canApply failed, the month's application was already made.
        return state.getLong("walking_point") < 100000 ? "応募には100000ポイントが必要です。" : "今月はすでに応募済みです。";
    }

    private static String shownMessage() throws Exception {
        // The refusal shows asynchronously, so this waits for a showing dialog.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return WalkingTest.message(dialog);
    }
}
