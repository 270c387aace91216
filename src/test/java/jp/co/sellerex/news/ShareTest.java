package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.Spinner;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing the app (mail, LINE, copy, QR) and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The store address that is copied to the clipboard and appended to every shared message.
     */
    private static final String STORE = "https://app.news-sample.example/apl/share/store";
    private static final String MESSAGE = "社内ニュースアプリをダウンロードしてみてください\n" + STORE;

    @Test
    public void shareModalSendsByMailLineCopyAndShowsTheQrCode() throws Exception {
        Activity share = openShare();

        share.findViewById(R.id.show_qr).performClick();
        Activity qr = AppRunner.next(share);
        assertTrue(qr instanceof QrActivity);
        assertTrue(AppRunner.screen(qr).contains("QRコードを読み取ってアプリをダウンロード"));

        Intent mail = tap(share, R.id.share_mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("社内ニュースアプリのご紹介", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(MESSAGE, mail.getStringExtra(Intent.EXTRA_TEXT));

        // URLEncoder uses form encoding, so spaces become plus signs and the newline becomes %0A;
        // the app must encode the message the same way.
        assertEquals("line://msg/text/?" + URLEncoder.encode(MESSAGE, "UTF-8"), tap(share, R.id.share_line).getDataString());

        share.findViewById(R.id.share_url).performClick();
        assertEquals(STORE, clipboard());
        assertEquals("クリップボードにコピーしました", ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.modal_background).performClick();
        // Tapping outside the modal content closes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void withoutLineTheLineShareOpensLinesWebPage() throws Exception {
        Activity share = openShare();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // An activity is registered only for the web page intent, making it the one share target
        // that resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/")), browser);

        assertEquals("https://line.me/R/", tap(share, R.id.share_line).getDataString());

        Activity web = AppRunner.start(new Intent(share, WebViewActivity.class)
                .putExtra("url", "https://corporate.example/").putExtra("title", "企業"));
        // The browser's share menu row 2 falls back the same way.
        assertEquals("https://line.me/R/", pick(web, 2).getDataString());
    }

    @Test
    public void browserSharesItsPageAndHandsPdfAndStoreLinksOut() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        AppRunner.tab(main, "製品情報").getView().findViewById(R.id.link_imaging).performClick();
        Activity web = AppRunner.next(main);
        String url = "https://www.imaging-products.example/";

        // Row 0 opens the current page in an outside app with a VIEW intent.
        Intent browser = pick(web, 0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        Intent mail = pick(web, 1);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("映像製品", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));
        // For the browser the shared text is the page title, a newline and the page address.
        assertEquals("line://msg/text/?" + URLEncoder.encode("映像製品\n" + url, "UTF-8"), pick(web, 2).getDataString());
        // the same row again is a new pick
        assertEquals("line://msg/text/?" + URLEncoder.encode("映像製品\n" + url, "UTF-8"), pick(web, 2).getDataString());
        // Row 3 starts nothing; it copies the page address, as the clipboard check shows.
        assertNull(pick(web, 3));
        assertEquals(url, clipboard());

        // a store link in the page opens the store app; a PDF opens its viewer and closes the browser
        WebView page = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        String store = "https://play.google.com/store/apps/details?id=jp.co.sellerex.news";
        // Returning true means the WebView does not load the store link itself; it is handed out
        // as an intent and the browser stays open.
        assertTrue(client.shouldOverrideUrlLoading(page, store));
        assertEquals(store, shadowOf(web).getNextStartedActivity().getDataString());
        assertFalse(web.isFinishing());
        // A PDF address is caught as soon as the page starts loading: it is handed out and the
        // browser finishes.
        client.onPageStarted(page, "https://corporate.example/ir/report.pdf", null);
        assertEquals("https://corporate.example/ir/report.pdf", shadowOf(web).getNextStartedActivity().getDataString());
        assertTrue(web.isFinishing());

        // opened on a PDF, the browser hands it out at once
        Activity pdf = AppRunner.start(new Intent(main, WebViewActivity.class).putExtra("url", "https://corporate.example/a.pdf"));
        assertEquals("https://corporate.example/a.pdf", shadowOf(pdf).getNextStartedActivity().getDataString());
        assertTrue(pdf.isFinishing());
    }

    /**
     * Reaches the share screen as a user would: settings icon, then menu row 2.
     */
    private static Activity openShare() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        main.findViewById(R.id.icon_setting).performClick();
        Activity settings = AppRunner.next(main);
        ListView menu = settings.findViewById(R.id.menu_list);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        Activity share = AppRunner.next(settings);
        assertTrue(share instanceof ShareModalActivity);
        return share;
    }

    private static Intent tap(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Gives null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    // Taps the browser's share icon and the row of the menu it opens.
    private static Intent pick(Activity web, int row) {
        web.findViewById(R.id.share_button).performClick();
        // (without this property Robolectric's spinner reports each pick a second time itself)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ((Spinner) web.findViewById(R.id.share_button_spinner)).setSelection(row);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        Intent started = shadowOf(web).getNextStartedActivity();
        // A second started intent would mean one pick was acted on twice, so the queue must now be
        // empty.
        assertNull(shadowOf(web).getNextStartedActivity());
        return started;
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Expects a clip to exist; with nothing copied getPrimaryClip returns null and the call
        // fails.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
