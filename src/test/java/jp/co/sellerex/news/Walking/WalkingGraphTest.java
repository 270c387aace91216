/*
 * Drives the walking screen's history, with steps seeded into StepStore and results read from the
 * bar charts. openHistory opens the walking screen, taps history and grants Google Fit access
 * through WalkingTest.answerFit. Every later step read, after a period change or a switch to tabs
 * 0 to 2, needs another answerFit. history and graph find the fragments currently in the
 * activity's container and in its child container. Tab 3 shows the point history, loaded page by
 * page from the TestServer.
 */
package jp.co.sellerex.news.Walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.fitness.StepStore;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellerex.news.AppRunner;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.TestServer;
import jp.co.sellerex.news.Walking.Data.PointHistoryData;

/** The day / week / month step graphs and the point history, from the walking screen's history. */
@RunWith(RobolectricTestRunner.class)
public class WalkingGraphTest {
    /**
     * Shared with WalkingTest so the seeded times match its midnight helper.
     */
    private static final long HOUR = WalkingTest.HOUR;
    private static final long DAY = 24 * HOUR;

    @Test
    public void graphsShowStepsPerHourAndDayMoveByPeriodAndMarkTheTappedBar() throws Exception {
        long today = WalkingTest.midnight(0);
        StepStore.clear();
        // today + 9h + 30min and + 45min: both fall in the 09:00 hour, 1200 + 134 = 1334. today −
        // 9h + 10min is yesterday 15:10, and the last entry is two days ago at 10:30.
        StepStore.add(today + 9 * HOUR + 1800000, 1200);
        StepStore.add(today + 9 * HOUR + 2700000, 134);
        StepStore.add(today - 9 * HOUR + 600000, 2000); // yesterday 15:10
        StepStore.add(today - 2 * DAY + 10 * HOUR + 1800000, 199);
        AppCompatActivity walking = openHistory();

        WalkingGraphFragment day = graph(walking);
        BarChart chart = day.getView().findViewById(R.id.chart);
        assertEquals(format("yyyy年MM月dd日", today), text(day, R.id.target_date));
        // Twenty-four hourly bars, where index 9 is 09:00 to 10:00.
        assertBars(chart, 24, 9, 1334);

        // Each period change starts a new Fit read, which answerFit answers.
        day.getView().findViewById(R.id.prev).performClick();
        WalkingTest.answerFit(walking, true);
        assertEquals(format("yyyy年MM月dd日", today - DAY), text(day, R.id.target_date));
        assertBars(chart, 24, 15, 2000);
        // Yesterday's 09:00 bar is empty, so today's steps do not leak into it.
        assertEquals(0f, chart.getData().getDataSets().get(0).getEntryForIndex(9).getY(), 0f);
        // a small busiest hour still fits under the top of the axis
        day.getView().findViewById(R.id.prev).performClick();
        WalkingTest.answerFit(walking, true);
        assertBars(chart, 24, 10, 199);
        // The axis top is at least 199, so the small bar is not cut off.
        assertTrue(chart.getAxisLeft().getAxisMaximum() >= 199);
        // Two steps forward return to today.
        for (int i = 0; i < 2; i++) {
            day.getView().findViewById(R.id.next).performClick();
            WalkingTest.answerFit(walking, true);
        }
        assertBars(chart, 24, 9, 1334);

        // a tap on the 09:00 bar shows its balloon
        float density = chart.getResources().getDisplayMetrics().density;
        // The x position assumes the chart is inset on each side by the x-axis text size plus 8,
        // in dp. 9.5/24 of the inner width is the centre of bar 9.
        float pad = (chart.getXAxis().getTextSize() + 8) * density;
        float x = pad + 9.5f / 24 * (chart.getWidth() - 2 * pad);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        // Bar index 9 carries the X value 10.
        assertEquals(10f, chart.getHighlighted()[0].getX(), 0f);
        // The marker balloon names the hour range and its step total.
        assertEquals("09時〜10時", ((TextView) day.marker.findViewById(R.id.date)).getText().toString());
        assertEquals("1334歩", ((TextView) day.marker.findViewById(R.id.step)).getText().toString());

        // week and month: a bar a day, today last
        tab(walking, 1);
        WalkingGraphFragment week = graph(walking);
        assertEquals(format("yyyy年MM月dd日", today - 6 * DAY) + "〜" + format("MM月dd日", today), text(week, R.id.target_date));
        BarChart weekChart = week.getView().findViewById(R.id.chart);
        assertBars(weekChart, 7, 6, 1334);
        assertBars(weekChart, 7, 5, 2000);
        tab(walking, 2);
        // The month view has 30 bars, from 29 days back to today.
        WalkingGraphFragment month = graph(walking);
        assertEquals(format("yyyy年MM月dd日", today - 29 * DAY) + "〜" + format("MM月dd日", today), text(month, R.id.target_date));
        assertBars(month.getView().<BarChart>findViewById(R.id.chart), 30, 29, 1334);

        // WalkingTest.startedUrl reads the address the about button opened.
        month.getView().findViewById(R.id.btn_about).performClick();
        assertEquals("https://www.company.example/news/campaign/", WalkingTest.startedUrl(walking));
        month.getView().findViewById(R.id.btn_top).performClick();
        // Lets the fragment transaction run before the container is checked.
        AppRunner.settle(100);
        assertTrue(walking.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WalkingFragment);
        // one walking screen and no history entry, so the back key leaves the walking screen
        assertEquals(0, walking.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, walking.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WalkingFragment).count());
        walking.onBackPressed();
        assertTrue(walking.isFinishing());
    }

    @Test
    public void pointHistoryIsPagedUntilTheLastPage() throws Exception {
        AppCompatActivity walking = openHistory();
        tab(walking, 3);
        // Tab 3 needs no Fit answer, because it loads points from the server.
        Fragment points = history(walking).getChildFragmentManager().findFragmentById(R.id.child_container);
        assertTrue(points instanceof WalkingPointListFragment);
        ListView list = points.getView().findViewById(R.id.list_view);
        TextView more = points.getView().findViewById(R.id.add_button);
        TestServer.waitUntil(() -> list.getAdapter().getCount() > 0);
        // The first page holds 10 rows.
        assertEquals(10, list.getAdapter().getCount());

        int pages = 1;
        // The "more" button keeps a click listener while pages remain. Each pass records the row
        // count, taps and waits for the count to grow. The pages < 10 check stops a listener that
        // is never removed.
        while (more.hasOnClickListeners()) {
            int shown = list.getAdapter().getCount();
            more.performClick();
            // the first time, a second tap before the reply
            if (pages == 1) more.performClick();
            TestServer.waitUntil(() -> list.getAdapter().getCount() > shown);
            AppRunner.settle(300);
            assertTrue(++pages < 10);
        }
        // newest first, without repeats, down to the campaign's first exchange
        int count = list.getAdapter().getCount();
        // At least one page beyond the first must have loaded.
        assertTrue(pages >= 2);

        // Dates "yyyy-MM-dd HH:mm:ss" sort as text in time order, so each row must be no newer
        // than the one above it.
        for (int i = 1; i < count; i++) {
            String newer = ((PointHistoryData) list.getAdapter().getItem(i - 1)).history_date;
            assertTrue(newer.compareTo(((PointHistoryData) list.getAdapter().getItem(i)).history_date) >= 0);
        }
        // The last row is the oldest, an exchange of 8200 points at 2026-11-01 08:10:00, strictly
        // older than the row before it, so it is not repeated.
        PointHistoryData first = (PointHistoryData) list.getAdapter().getItem(count - 1);
        assertEquals("2026-11-01 08:10:00", first.history_date);
        assertTrue("2026-11-01 08:10:00".compareTo(((PointHistoryData) list.getAdapter().getItem(count - 2)).history_date) < 0);
        assertEquals(8200, first.walking_point);
        assertEquals("交換", first.history_type);
        // A tap after the last page adds no rows.
        more.performClick();
        AppRunner.settle(300);
        assertEquals(count, list.getAdapter().getCount());
        // The adapter's row view shows walking_point as plain text.
        View row = list.getAdapter().getView(count - 1, null, list);
        assertEquals("8200", ((TextView) row.findViewById(R.id.walkingPoint)).getText().toString());
        assertFalse(more.hasOnClickListeners());
    }

    /** The walking screen's history: the day graph, Google Fit access granted. */
    private static AppCompatActivity openHistory() throws Exception {
        // openWalking returns an Activity, which is cast here for its fragment manager.
        AppCompatActivity walking = (AppCompatActivity) WalkingTest.openWalking();
        walking.findViewById(R.id.btn_history).performClick();
        WalkingTest.answerFit(walking, true);
        return walking;
    }

    private static WalkingHistoryFragment history(AppCompatActivity walking) {
        // The history fragment sits in the activity's container, and each tab's content sits in
        // its child container.
        return (WalkingHistoryFragment) walking.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static WalkingGraphFragment graph(AppCompatActivity walking) {
        return (WalkingGraphFragment) history(walking).getChildFragmentManager().findFragmentById(R.id.child_container);
    }

    /**
     * Taps the tab's view and lets the switch settle. Positions 0 to 2 are graphs that read steps
     * and need a Fit answer, while position 3 does not.
     */
    private static void tab(AppCompatActivity walking, int position) throws Exception {
        TabLayout tabs = history(walking).getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(position).view.performClick();
        AppRunner.settle(100);
        if (position < 3) {
            WalkingTest.answerFit(walking, true);
        }
    }

    /**
     * Checks the first data set's bar count and the exact step value at one index.
     */
    private static void assertBars(BarChart chart, int bars, int index, int steps) {
        assertEquals(bars, chart.getData().getDataSets().get(0).getEntryCount());
        assertEquals(steps, chart.getData().getDataSets().get(0).getEntryForIndex(index).getY(), 0f);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Formats in the JVM's default time zone and locale.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(time);
    }
}
