/*
 * Robolectric tests cover the calendar screen: month cells, the day timeline, the scrolling day
 * list, the group spinner and dialog, the stamp tab and stamp drag-and-drop. Events come from
 * TestServer, and AppRunner starts and settles activities. The fetch time and the chosen calendar
 * id are kept in the "shared_preference" preferences. The click and texts helpers are shared with
 * CalendarEditTest. The CalTodayModel singleton is reset to today before and after every test, so
 * a date one test sets cannot leak into another.
 */
package jp.co.sellerex.news.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.co.sellerex.news.Calendar.CalendarEditTest.click;
import static jp.co.sellerex.news.Calendar.CalendarEditTest.texts;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import jp.co.sellerex.news.AppRunner;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.SearchActivity;
import jp.co.sellerex.news.SettingActivity;
import jp.co.sellerex.news.TestServer;
import jp.co.sellerex.news.Calendar.Fragment.DialogCampanyFragment;
import jp.co.sellerex.news.Calendar.Fragment.StampCategoryFragment;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Util.Util;

/** The calendar tab, the month and list views and the stamps. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Holds "last_event_get_time;" (the last fetch time, key used as written) and "calendarId"
     * (the chosen group).
     */
    private final SharedPreferences prefs = ctx.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
    private final CalTodayModel model = CalTodayModel.getInstance();

    @Before
    @After
    public void freshModel() {
        // the model is a singleton: screens left open by a test stop listening to it
        model.deleteObservers();
        model.setDate(model.getTodayStr());
    }

    private Activity openCalendar() throws Exception {
        TestServer.url();
        Activity calendar = AppRunner.start(new Intent(ctx, CalendarActivity.class));
        // Gives the calendar's startup work 200 ms to settle before a test reads it.
        AppRunner.settle(200);
        return calendar;
    }

    // the month cell of a day (yyyy/MM/dd): its texts, and whether it is marked as a holiday
    private static String cell(Activity calendar, String date) {
        // Month cells are tagged with their date as yyyy/MM/dd.
        View cell = calendar.getWindow().getDecorView().findViewWithTag(date);
        boolean holiday = cell.findViewById(R.id.company_holiday_view).getVisibility() == View.VISIBLE;
        // Whitespace runs collapse to single spaces, and " [休]" is added when the holiday marker
        // shows, as in "1 元日 年末年始休業 [休]".
        return ShadowView.innerText(cell).replaceAll("\\s+", " ") + (holiday ? " [休]" : "");
    }

    private static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Each started intent must target the expected class, otherwise the test fails here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void calendarTabOpensTheCalendar() throws Exception {
        Activity main = AppRunner.openMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The tab is found by the text of its custom view, not by its position.
            if (texts(tabs.getTabAt(i).getCustomView(), R.id.tabtext).equals("カレンダー")) tabs.getTabAt(i).select();
        }
        AppRunner.settle(300);
        main.findViewById(R.id.open_calendar).performClick();
        Activity calendar = AppRunner.next(main);
        assertTrue(calendar instanceof CalendarActivity);
        // The month header is unpadded, for example 2027年1月.
        assertEquals(new SimpleDateFormat("yyyy年M月").format(new Date()), texts(calendar, R.id.year_month));
        assertTrue(cell(calendar, model.getTodayStr()).contains("今日"));
    }

    @Test
    public void monthShowsTheUsersCompanyAndHolidayEventsOfTheChosenGroup() throws Exception {
        // the news screen fetches the groups, but no events (asked for changes since now) ...
        prefs.edit().putString("last_event_get_time;", Util.getNowDate()).commit();
        AppRunner.openMain();
        // ... so with no fetch kept, the calendar fetches them itself
        prefs.edit().remove("last_event_get_time;").commit();
        model.setDate("2027/01/08");
        Activity calendar = openCalendar();
        // The wait ends once that fetch stores a new time.
        TestServer.waitUntil(() -> !prefs.getString("last_event_get_time;", "").isEmpty());
        AppRunner.settle(300);
        assertEquals("2027年1月", texts(calendar, R.id.year_month));
        assertEquals("1 元日 年末年始休業 [休]", cell(calendar, "2027/01/01"));
        assertEquals("8 新年会", cell(calendar, "2027/01/08"));
        assertEquals("15", cell(calendar, "2027/01/15"));
        assertTrue(texts(calendar, R.id.currentDate).startsWith("01月08日"));
        ListView timeline = calendar.findViewById(R.id.currentTimeline);
        assertEquals("新年会", ((EventData) timeline.getItemAtPosition(0)).getName());

        // 福島工場 has the health check, not the party; the group dialog goes back to 本社
        Spinner groups = calendar.findViewById(R.id.calendar_menu);
        // Spinner position 1 is 福島工場, stored as calendarId "2".
        groups.setSelection(1);
        AppRunner.settle(300);
        assertEquals("2", prefs.getString("calendarId", ""));
        assertEquals("15 健康診断 / 8", cell(calendar, "2027/01/15") + " / " + cell(calendar, "2027/01/08"));
        calendar.findViewById(R.id.group_btn_frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((CalendarActivity) calendar).getSupportFragmentManager().getFragments()) {
            // Row 0 of the group dialog is 本社, which brings calendarId back to "1".
            if (f instanceof DialogCampanyFragment) click(f.getView().findViewById(R.id.campany_list), 0);
        }
        assertEquals("本社 1", groups.getSelectedItem() + " " + prefs.getString("calendarId", ""));
        assertEquals("8 新年会", cell(calendar, "2027/01/08"));

        // ＋ adds the user's own event on the chosen day, shown once the editor returns
        calendar.findViewById(R.id.add_button).performClick();
        ShadowActivity.IntentForResult add = shadowOf(calendar).getNextStartedActivityForResult();
        Activity edit = AppRunner.start(add.intent);
        ((TextView) edit.findViewById(R.id.event_name)).setText("歯医者");
        edit.findViewById(R.id.saveBtn).performClick();
        // A canceled result is delivered, yet the new event appears, so the refresh does not
        // depend on RESULT_OK.
        shadowOf(calendar).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell(calendar, "2027/01/08"), cell(calendar, "2027/01/08").contains("歯医者"));
        // The timeline now has three entries for January 8.
        assertEquals(3, timeline.getCount());

        // a tapped day fills the timeline, whose company event opens read-only
        calendar.getWindow().getDecorView().findViewWithTag("2027/01/01").performClick();
        assertTrue(texts(calendar, R.id.currentDate).startsWith("01月01日"));
        // Timeline row 1 on January 1 is company event 502, which opens with system set to true.
        click(timeline, 1);
        Intent open = started(calendar, CalendarEditActivity.class);
        assertEquals(502, open.getIntExtra("event_id", 0));
        assertTrue(open.getBooleanExtra("system", false));

        calendar.findViewById(R.id.todayBtn).performClick();
        // "MM月dd日" is six characters, so substring(0, 6) compares only the date part of the
        // header.
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), texts(calendar, R.id.currentDate).substring(0, 6));
        calendar.findViewById(R.id.icon_search).performClick();
        started(calendar, SearchActivity.class);
        calendar.findViewById(R.id.icon_setting).performClick();
        started(calendar, SettingActivity.class);
    }

    @Test
    public void listGrowsAtBothEndsAndAddsOnADay() throws Exception {
        model.setDate("2027/01/08");
        Activity calendar = openCalendar();
        TestServer.waitUntil(() -> !prefs.getString("last_event_get_time;", "").isEmpty());
        calendar.findViewById(R.id.list_btn_frame).performClick();
        AppRunner.settle(300);
        ListView list = calendar.findViewById(R.id.calendar_list_view);
        // The list starts with 19 days, 2027/01/04 to 2027/01/22, so position 7 is 2027/01/11.
        assertEquals(19, list.getCount());
        View day = list.findViewWithTag("2027/01/08");
        assertTrue(ShadowView.innerText(day).contains("新年会"));
        // the day's ＋ opens a new event on that day
        day.findViewById(R.id.add_event).performClick();
        Activity edit = AppRunner.start(started(calendar, CalendarEditActivity.class));
        assertEquals("2027/01/08", edit.findViewById(R.id.event_from_date).getTag());
        list.setSelection(7);
        AppRunner.settle(300);
        View holiday = list.findViewWithTag("2027/01/11");
        assertTrue(ShadowView.innerText(holiday).contains("成人の日"));
        // A holiday row shows the same holiday marker as a month cell.
        assertEquals(View.VISIBLE, holiday.findViewById(R.id.company_holiday_view).getVisibility());
        holiday.performClick();
        list.setSelection(18);
        AppRunner.settle(300);
        // Scrolling to the last row (18) appends ten days, giving 29 rows that end at 2027/02/01.
        assertEquals(29, list.getCount());
        // Each list row is a Map whose "date" holds the day.
        assertEquals("2027/02/01", ((Map<?, ?>) list.getItemAtPosition(28)).get("date"));
        list.setSelection(0);
        AppRunner.settle(300);
        // Scrolling to row 0 prepends ten days, giving 39 rows that start ten days before
        // 2027/01/04, at 2026/12/25.
        assertEquals(39, list.getCount());
        assertEquals("2026/12/25", ((Map<?, ?>) list.getItemAtPosition(0)).get("date"));

        // the day tapped in the list is the month view's day
        calendar.findViewById(R.id.monthly_btn_frame).performClick();
        AppRunner.settle(300);
        // January 11 was tapped in the list, and the month view opens on it.
        assertTrue(texts(calendar, R.id.currentDate).startsWith("01月11日"));
        ListView timeline = calendar.findViewById(R.id.currentTimeline);
        assertEquals("成人の日", ((EventData) timeline.getItemAtPosition(0)).getName());
    }

    @Test
    public void stampTapOrDropOpensANewEventWithIt() throws Exception {
        Activity calendar = openCalendar();
        assertTrue(calendar.findViewById(R.id.stamp_button).isShown());
        calendar.findViewById(R.id.stamp_button).performClick();
        AppRunner.settle(300);
        // The stamp panel has three category tabs.
        assertEquals(3, ((TabLayout) calendar.findViewById(R.id.tabLayout)).getTabCount());
        AdapterView<?> grid = calendar.findViewById(R.id.stamp_grid);
        int stamp = (Integer) grid.getAdapter().getItem(0);

        click(grid, 0);
        ShadowActivity.IntentForResult tap = shadowOf(calendar).getNextStartedActivityForResult();
        Activity edit = AppRunner.start(tap.intent);
        assertEquals(EventData.getStampDispName(stamp), texts(edit, R.id.event_name));
        // The edit screen keeps the stamp's name in the stamp view's tag and its display name as
        // the title.
        assertEquals(EventData.getStampName(stamp), edit.findViewById(R.id.event_stamp).getTag());
        edit.findViewById(R.id.saveBtn).performClick();
        shadowOf(calendar).receiveResult(tap.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // back in the calendar, today's timeline has it
        AdapterView<?> timeline = calendar.findViewById(R.id.currentTimeline);
        String names = "";
        // The loop stops one short of the count, so the last timeline entry is not read as an
        // event.
        for (int i = 0; i < timeline.getCount() - 1; i++) names += ((EventData) timeline.getItemAtPosition(i)).getName();
        assertTrue(names, names.contains(EventData.getStampDispName(stamp)));

        // a long press drags the stamp (its id as text) and drops it on a day
        View stampView = grid.getChildAt(1).findViewById(R.id.event_stamp);
        stampView.performLongClick();
        // the 15th (16th) of this month, a day only its own page shows
        String day = model.getTodayStr().substring(0, 8) + (model.getTodayStr().endsWith("15") ? "16" : "15");
        ClipData clip = ClipData.newPlainText("", String.valueOf(stampView.getTag()));
        View window = calendar.getWindow().getDecorView();
        int[] at = new int[2];
        window.findViewWithTag(day).getLocationInWindow(at);
        // DRAG_STARTED is dispatched first, so views can accept the drop that follows.
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(at[0] + 10).setY(at[1] + 10).setClipData(clip).build());
        edit = AppRunner.start(started(calendar, CalendarEditActivity.class));
        // The new event starts on the day it was dropped on.
        assertEquals(day, edit.findViewById(R.id.event_from_date).getTag());
        assertEquals(EventData.getStampDispName((Integer) stampView.getTag()), texts(edit, R.id.event_name));

        // closed, the stamp tab takes its pages with it
        calendar.findViewById(R.id.stamp_button).performClick();
        AppRunner.settle(300);
        for (Fragment f : ((FragmentActivity) calendar).getSupportFragmentManager().getFragments()) {
            // Once the panel is closed, no StampCategoryFragment may be left in the activity.
            assertFalse(f.getClass().getName(), f instanceof StampCategoryFragment);
        }
    }
}
