/*
 * Opens three link tabs on the main screen and taps one tile on each. Each tap must start
 * WebViewActivity, load the given URL in its WebView and show the tile's title as the first line
 * of the screen text. The second test starts the browser directly and checks that the back-key
 * confirm helper reports the page's confirm as answered.
 */
package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The product, stock-price and CSR tabs open their pages in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class LinkTabsTest {

    @Test
    public void eachLinkTabOpensItsPages() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();

        opens(main, "製品情報", R.id.link_medical, "https://www.corporate.example/products/medical/", "医療製品");
        opens(main, "株価情報", R.id.link_brief, "https://www.corporate.example/ir/data/brief/", "決算関連情報");
        opens(main, "CSR活動", R.id.link_csr_environment, "https://corporate.example/csr/environment/", "環境への取り組み");
    }

    @Test
    public void aPageConfirmLeftWithTheBackKeyIsAnswered() throws Exception {
        // Called for its effect before the browser starts; its value is not used.
        TestServer.url();
        Activity web = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://www.corporate.example/products/medical/"));
        assertTrue(AppRunner.confirmLeftWithBack(web));
    }

    // Taps the tab, then the tile on its page: the browser loads the page under the tile's title.
    private static void opens(Activity main, String tab, int tile, String url, String title) throws Exception {
        // Finds the tab by its label and clicks the tile with the given id inside that tab's page.
        AppRunner.tab(main, tab).getView().findViewById(tile).performClick();
        Activity web = AppRunner.next(main);
        assertTrue(web instanceof WebViewActivity);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The screen text doubles as the failure message; the trailing newline makes the title the
        // whole first line, not a prefix of a longer line.
        assertTrue(AppRunner.screen(web), AppRunner.screen(web).startsWith(title + "\n"));
    }
}
