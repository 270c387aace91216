/*
 * Runs the app's article screens end to end under Robolectric through AppRunner, against the local
 * news server TestServer serves. Most tests start with openMain and then clearStarted, so the next
 * screen main starts is the article a tap opens rather than a screen main opened by itself. The
 * row and link helpers find content inside detail_content_layout, and the drag and doubleTap
 * helpers feed raw MotionEvents to the full-screen photo view. The last test counts live Volley
 * cache threads to check that each screen stops its request queues when destroyed.
 */
package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.google.android.youtube.player.YouTubePlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.sellerex.news.Data.ArticleData;
import jp.co.sellerex.news.Data.ImageData;
import jp.co.sellerex.news.Widget.CPhotoView;

/** An article, its images full screen, and the favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * The application context, used to build intents for screens started directly instead of
     * through a tap.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void articleShowsItsTextWithLinksAndPlaysItsVideo() throws Exception {
        Activity main = AppRunner.openMain();
        // Drops whatever main started on launch, so next(main) below picks up the article opened
        // by the tap.
        AppRunner.clearStarted();
        // tab returns the visible page of the named tab; tapArticle clicks the row whose
        // ArticleData has articleId 101.
        AppRunner.tapArticle(AppRunner.tab(main, "トップ").getView().findViewById(R.id.article_list), 101);
        Activity article = AppRunner.next(main);
        String shown = AppRunner.screen(article);
        // screen joins visible texts one per line in layout order, so this checks that date and
        // title are adjacent texts.
        assertTrue(shown, shown.contains("2026/01/05\n社長年頭あいさつ\n"));
        assertTrue(shown, shown.contains("年頭あいさつをする社長\n新しい年を迎え"));

        // a web address in the text opens in the app's browser
        TextView text = row(article, 1).findViewById(R.id.detail_content_text);
        // Row 1 of this article is a text row whose text carries spans. Exactly one clickable span
        // must exist, and it must cover the whole web address.
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        String url = "https://corporate.example/news/2026/0105.html";
        assertEquals(url, spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Clicking the span must start the web screen with the address as "url" and the app name
        // as "title".
        links[0].onClick(text);
        Activity web = AppRunner.next(article);
        assertEquals(url, web.getIntent().getStringExtra("url"));
        assertEquals(article.getString(R.string.app_name), web.getIntent().getStringExtra("title"));

        // a tap on the video's thumbnail plays it there
        ViewGroup video = row(article, 2).findViewById(R.id.youtube_palyer);
        // The video row is laid out with a non-zero height, while the text row's player container
        // below has height 0.
        assertTrue(video.getHeight() > 0);
        // and a row of text keeps no room for one
        assertEquals(0, row(article, 1).findViewById(R.id.youtube_palyer).getHeight());
        // The container's first child is the thumbnail that is tapped. The 300 ms settle lets the
        // player fragment be added.
        video.getChildAt(0).performClick();
        AppRunner.settle(300);
        // The player is found in the platform fragment manager, tagged with the video id, not in
        // the support manager.
        YouTubePlayerFragment player = (YouTubePlayerFragment) article.getFragmentManager().findFragmentByTag("dQw4w9WgXcQ");
        // The player view's grandparent being the row's container shows that the player is placed
        // inside that row.
        assertSame(video, player.getView().getParent().getParent());
        assertEquals("dQw4w9WgXcQ", player.getPlayer().getVideoId());
        assertTrue(player.getPlayer().isPlaying());
    }

    @Test
    public void imageOpensFullScreenZoomsAndClosesWhenDraggedDown() throws Exception {
        AppRunner.openMain();
        // Started directly with articleId 105 and tabId 6, after openMain has run the app once.
        Activity article = AppRunner.start(new Intent(context, ArticleDetailActivity.class).putExtra("articleId", 105).putExtra("tabId", 6));
        ImageView image = row(article, 1).findViewById(R.id.detail_content_image);
        // Idles the main looper in 100 ms steps until the image's ImageData tag reports loaded.
        // The bitmap compared below exists only after that.
        TestServer.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageData) image.getTag()).loaded;
        });
        image.performClick();
        Activity viewer = AppRunner.next(article);
        assertTrue(viewer.getIntent().getStringExtra("url").endsWith("/img/yellow.png"));
        CPhotoView photo = viewer.findViewById(R.id.photo_viewer);
        // assertSame checks identity: the viewer shows the very Bitmap object the article row
        // holds, not an equal copy.
        assertSame(((BitmapDrawable) image.getDrawable()).getBitmap(), ((BitmapDrawable) photo.getDrawable()).getBitmap());

        // zoomed in by a double tap, a drag moves the picture instead of closing it
        doubleTap(photo);
        assertTrue(String.valueOf(photo.getScale()), photo.getScale() > 1.5f);
        // Drags 300 px straight down. While zoomed this must move the picture and leave the viewer
        // open.
        drag(photo, 300);
        assertFalse(viewer.isFinishing());

        // back at full size (two more double taps), a short drag puts it back, a long one closes it
        doubleTap(photo);
        doubleTap(photo);
        // Two more double taps bring the scale back to 1 within 0.01.
        assertEquals(1f, photo.getScale(), 0.01f);
        // At full size a 100 px drag leaves the viewer open, while the 300 px one below finishes
        // it. So the closing distance lies between the two.
        drag(photo, 100);
        assertFalse(viewer.isFinishing());
        drag(photo, 300);
        assertTrue(viewer.isFinishing());
        viewer.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inAppLinksOpenATabAnotherArticleOrAScreen() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        // a link to a tab closes the article on that tab; back then reopens the article
        AppRunner.tapArticle(AppRunner.tab(main, "トップ").getView().findViewById(R.id.article_list), 102);
        Activity article = AppRunner.next(main);
        link(article, "ニュースリリースの一覧へ").performClick();
        assertTrue(article.isFinishing());
        // Robolectric does not return results by itself. This hands main the article's result code
        // and intent as onActivityResult would get them.
        shadowOf(main).receiveResult(article.getIntent(), shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
        AppRunner.settle(300);
        // Tab positions count from 0, so 2 is the third tab.
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        main.onBackPressed();
        // Back on main must start the article that was left, with articleId 102 again.
        assertEquals(102, AppRunner.next(main).getIntent().getIntExtra("articleId", 0));

        // to another article
        article = AppRunner.start(new Intent(context, ArticleDetailActivity.class).putExtra("articleId", 103).putExtra("tabId", 4));
        link(article, "社長年頭あいさつを読む").performClick();
        Activity linked = AppRunner.next(article);
        // The link in article 103 must open article 101.
        assertEquals(101, linked.getIntent().getIntExtra("articleId", 0));
        assertTrue(AppRunner.screen(linked).contains("社長年頭あいさつ"));

        // to a screen of the app
        article = AppRunner.start(new Intent(context, ArticleDetailActivity.class).putExtra("articleId", 110).putExtra("tabId", 6));
        link(article, "このアプリについて").performClick();
        Activity about = AppRunner.next(article);
        assertTrue(about instanceof TextActivity);
        // The app screen opened is a TextActivity whose "menuName" extra is the about_app string.
        assertEquals(context.getString(R.string.about_app), about.getIntent().getStringExtra("menuName"));
    }

    @Test
    public void articleNotStoredIsFetchedByIdAndSoIsTheArticleItLinksTo() throws Exception {
        // Called first, as launch does, before any screen talks to the server.
        TestServer.url();
        // No openMain and no tabId extra, so the article must be fetched from the server by its
        // id.
        Activity article = AppRunner.start(new Intent(context, ArticleDetailActivity.class).putExtra("articleId", 103));
        // Polls until the date, title and first text show, one after another.
        TestServer.waitUntil(() -> AppRunner.screen(article).contains("2026/03/01\n工場見学レポート\n社内報の特集として"));

        link(article, "社長年頭あいさつを読む").performClick();
        Activity linked = AppRunner.next(article);
        assertEquals(101, linked.getIntent().getIntExtra("articleId", 0));
        TestServer.waitUntil(() -> AppRunner.screen(linked).contains("社長年頭あいさつ"));
        // the linking screen still holds its own article
        assertEquals(103, ((ArticleData) ReflectionHelpers.getField(article, "articleData")).articleId);

        // when the server can't be reached, the link says so
        AppRunner.serverDown(() -> {
            link(article, "社長年頭あいさつを読む").performClick();
            // With the server down, the tapped link must report the failure in this toast.
            TestServer.waitUntil(() -> "記事の取得に失敗しました。".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void bookmarkedArticlesShowInTheFavouritesTabUntilRemoved() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.clearStarted();
        AppRunner.tapArticle(AppRunner.tab(main, "イベント").getView().findViewById(R.id.article_list), 105);
        Activity article = AppRunner.next(main);
        // bookmark_off and bookmark_on are two views swapped by visibility, and tapping one shows
        // the other.
        article.findViewById(R.id.bookmark_off).performClick();
        assertEquals(View.VISIBLE, article.findViewById(R.id.bookmark_on).getVisibility());
        assertEquals(View.GONE, article.findViewById(R.id.bookmark_off).getVisibility());
        // The toast uses a custom layout, so its text is read from its R.id.message view.
        assertEquals(context.getString(R.string.add_bookmark),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        // back pauses and resumes main, as closing the article over it would.
        AppRunner.back(article, main);

        ListView favourites = AppRunner.tab(main, "お気に入り").getView().findViewById(R.id.article_list);
        // Exactly one row: the article just bookmarked.
        assertEquals(1, favourites.getAdapter().getCount());
        assertTrue(AppRunner.screen(main).contains("社内運動会を開催します"));

        // opened from the favourites, it is bookmarked; taken off, it leaves the tab
        AppRunner.tapArticle(favourites, 105);
        article = AppRunner.next(main);
        // Opened from the favourites, the article starts with bookmark_on showing.
        assertEquals(View.VISIBLE, article.findViewById(R.id.bookmark_on).getVisibility());
        article.findViewById(R.id.bookmark_on).performClick();
        AppRunner.back(article, main);
        // The same list object obtained earlier must now be empty, without calling tab again.
        assertEquals(0, favourites.getAdapter().getCount());
    }

    @Test
    public void closedScreensStopTheirImageQueues() throws Exception {
        // Baseline count before any screen opens. Cache threads still alive from earlier tests are
        // included and end up back at this level.
        long none = queues();
        Activity main = AppRunner.openMain();
        // The first screen main starts by itself, destroyed near the end.
        Activity modal = AppRunner.next(main);
        // Showing the search page adds its queue to the live count.
        AppRunner.tab(main, "検索");
        long live = queues();
        for (Intent intent : new Intent[] {
                new Intent(context, ArticleDetailActivity.class).putExtra("articleId", 105).putExtra("tabId", 6),
                new Intent(context, ImageViewerActivity.class).putExtra("url", TestServer.url() + "/img/yellow.png")}) {
            Activity screen = AppRunner.start(intent);
            // Each screen must add at least one queue of its own. After destroy, the count must
            // fall back to the live level.
            assertTrue(queues() > live);
            destroy(screen);
            // Polled, since a cache thread may still be ending after its queue stops.
            TestServer.waitUntil(() -> queues() <= live);
        }
        // the notices' pages, the article lists and the search page
        destroy(modal);
        destroy(main);
        // Once main and its modal screen are gone, every queue they started must have ended.
        TestServer.waitUntil(() -> queues() <= none);
    }

    // Live Volley queues (each has one cache thread).
    private static long queues() {
        // Counts only threads that are alive and whose class is Volley's CacheDispatcher.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().equals("com.android.volley.CacheDispatcher")).count();
    }

    private static void destroy(Activity screen) throws Exception {
        // Walks the screen through pause, stop and destroy with the controller that built it, so
        // its onDestroy runs.
        AppRunner.controller(screen).pause().stop().destroy();
    }

    // The index-th content row of the article.
    private static View row(Activity article, int index) {
        // Index counts from 0 among the children of detail_content_layout. Which row holds text,
        // image or video depends on the article.
        return ((ViewGroup) article.findViewById(R.id.detail_content_layout)).getChildAt(index);
    }

    private static View link(Activity article, String text) {
        ViewGroup rows = article.findViewById(R.id.detail_content_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row is expected to hold this view. Only a visible one whose text equals the
            // given text exactly counts.
            TextView link = rows.getChildAt(i).findViewById(R.id.detail_content_app_link_text);
            if (link.getVisibility() == View.VISIBLE && text.contentEquals(link.getText())) {
                return link;
            }
        }
        throw new AssertionError("no link " + text);
    }

    private static void drag(View view, int down) throws Exception {
        // Drags straight down from (100, 100) by the given pixels. The 800 ms settle lets the
        // viewer either put the picture back or finish.
        AppRunner.drag(view, 100, 100, 100, 100 + down);
        AppRunner.settle(800);
    }

    private static void doubleTap(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Taps at the view's centre, where the zoom is anchored.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The second down comes 100 ms after the first up, inside the platform's double-tap
        // timeout, so the two taps count as one double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the zoom 600 ms to finish before the scale is read.
        AppRunner.settle(600);
    }
}
