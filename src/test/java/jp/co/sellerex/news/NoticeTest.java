/*
 * The first test checks the notices modal opened on start: its three image URLs, its pager, the
 * first image loading and a close that returns RESULT_OK. It then replays that result to the main
 * screen twice, once with the server down and once normally, and finally opens a fresh main screen
 * that starts nothing. The second test checks that both pager types accept a null or late adapter,
 * and that the auto-scroll pager turns a page by itself once it has an adapter.
 */
package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellerex.news.CustomView.AutoScrollViewPager;
import jp.co.sellerex.news.CustomView.IndicatorViewPager;

/** Notices new on the server open the notices modal once. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void newNoticesOpenTheModalOnce() throws Exception {
        Activity main = AppRunner.openMain();
        Activity modal = AppRunner.next(main);
        assertTrue(modal instanceof InfoModalActivity);
        String img = TestServer.url() + "/img/";
        assertEquals(Arrays.asList(img + "blue.png", img + "green.png", img + "orange.png"),
                modal.getIntent().getStringArrayListExtra("infoDetails"));
        assertEquals(3, ((IndicatorViewPager) modal.findViewById(R.id.vp)).getAdapter().getCount());
        // the first page shows the first image (160x90; the loading and error pictures are 160x120)
        ImageView first = modal.findViewById(R.id.image);
        // Polls, advancing app time by 100 ms per try, until the view holds a bitmap 90 pixels
        // high; a height of 120 would still be the loading or error picture.
        TestServer.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return first.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) first.getDrawable()).getBitmap().getHeight() == 90;
        });
        modal.findViewById(R.id.close).performClick();
        assertTrue(modal.isFinishing());
        // The close returns RESULT_OK, which is the result replayed to the main screen below.
        assertEquals(Activity.RESULT_OK, shadowOf(modal).getResultCode());

        // closing re-checks: with notice 2 not yet seen, only its images open; a failed check opens nothing
        main.getSharedPreferences("shared_preference", Context.MODE_PRIVATE).edit().putInt("last_info_id;", 1).commit();
        // The modal's own intent is reused as the request for both replayed results.
        final Intent request = modal.getIntent();
        AppRunner.serverDown(() -> {
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
            // Lets the failing check finish before asserting that nothing was started.
            AppRunner.settle(500);
            assertNull(shadowOf(main).getNextStartedActivity());
        });
        // Outside serverDown, the same result triggers a check that succeeds.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(img + "green.png", img + "orange.png"),
                AppRunner.next(main).getIntent().getStringArrayListExtra("infoDetails"));

        // the next start has nothing new to show
        Activity again = AppRunner.openMain();
        AppRunner.settle(500);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void pagersWaitForTheirPagesWithoutFailing() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting a null adapter must not throw.
        new IndicatorViewPager(context).setAdapter(null);

        // from a layout the pager turns its pages by itself, once it has them
        AutoScrollViewPager pager = new AutoScrollViewPager(context, Robolectric.buildAttributeSet().build());
        // Four seconds pass before the pager has any pages; this step needs only to finish without
        // failing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A minimal adapter: its pages are Integers and no view matches them, so only the count of
        // 3 matters to scrolling.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return position;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return false;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After another four seconds the pager has moved by itself from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());
    }
}
