/*
 * Checks that three calendar views show the days they were given last and nothing left over from
 * earlier data: a day-list adapter, a month grid's cells and the weekly fragment's pager. One
 * event is saved on 2027/03/10 so that the month cell for that day has a visible event. The same
 * bound cell is then reused for the next day, and the weekly fragment's view is rebuilt before its
 * pager is read.
 */
package jp.co.sellerex.news.Calendar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellerex.news.AppRunner;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.TestServer;
import jp.co.sellerex.news.Calendar.Adapter.CalendarListAdapter;
import jp.co.sellerex.news.Calendar.Body.BodyView;
import jp.co.sellerex.news.Calendar.Fragment.WeeklyCalendarFragment;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Util.Util;

/** The calendar's day lists, month cells and week pages show the days they are given now. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest {

    @Test
    public void listMonthAndWeekShowTheirNewDaysOnly() throws Exception {
        // Called for its effect before the activity starts; its return value is not used.
        TestServer.url();
        Activity calendar = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class));
        EventData meeting = new EventData();
        meeting.setName("会議");
        meeting.setFromDate("2027/03/10");
        meeting.setToDate("2027/03/10");
        meeting.setFromTime("10:00");
        meeting.setToTime("11:00");
        // Saved before the month view below is built, so binding the 10th has an event to show in
        // event_1.
        Util.saveUserEvent(calendar, meeting);

        // the list adapter given another month's days
        CalendarListAdapter list = new CalendarListAdapter(calendar, days("2027/03/01", "2027/03/02"), new HashMap<>());
        // A count of 3 shows that the two starting days were replaced, not kept; appending would
        // give 5.
        list.setList(days("2027/04/01", "2027/04/02", "2027/04/03"));
        assertEquals(3, list.getCount());
        // The two-argument overload must replace the list too, so item 0 is now the single new
        // day.
        list.setList(days("2027/05/01"), new HashMap<>());
        assertEquals("2027/05/01", ((Map<?, ?>) list.getItem(0)).get("date"));

        // a month cell bound to the 10th (index 10 from Sunday 28 Feb), then used for the 11th
        BodyView month = new BodyView(calendar);
        month.setYearMonth(2027, 3);
        // The unchecked cast gives a typed adapter, so a holder can be created and bound directly
        // without laying out the grid.
        RecyclerView.Adapter<RecyclerView.ViewHolder> cells = (RecyclerView.Adapter<RecyclerView.ViewHolder>) month.getAdapter();
        RecyclerView.ViewHolder cell = cells.createViewHolder(month, 0);
        TextView event = cell.itemView.findViewById(R.id.event_1);
        cells.bindViewHolder(cell, 10);
        assertEquals("2027/03/10", event.getText().toString());
        // The same holder is rebound to the 11th, which has no event, so text from the 10th must
        // be cleared to "".
        cells.bindViewHolder(cell, 11);
        assertEquals("", event.getText().toString());

        // the week view made again still has five weeks, this one in the middle
        FragmentManager fragments = ((FragmentActivity) calendar).getSupportFragmentManager();
        WeeklyCalendarFragment week = new WeeklyCalendarFragment();
        // Detaching and then attaching destroys and recreates the fragment's view, so the pager
        // read below belongs to the rebuilt view.
        fragments.beginTransaction().replace(R.id.calendar_container, week).commitNow();
        fragments.beginTransaction().detach(week).commitNow();
        fragments.beginTransaction().attach(week).commitNow();
        ViewPager weeks = week.getView().findViewById(R.id.week_view_pager);
        assertEquals(5, weeks.getAdapter().getCount());
        // Of pages 0 to 4, index 2 is the middle one.
        assertEquals(2, weeks.getCurrentItem());
    }

    /**
     * Builds one map per date holding only the "date" key, the shape the adapter's items are read
     * back with.
     */
    private static ArrayList<HashMap<String, String>> days(String... dates) {
        ArrayList<HashMap<String, String>> days = new ArrayList<>();
        for (String date : dates) {
            HashMap<String, String> day = new HashMap<>();
            day.put("date", date);
            days.add(day);
        }
        return days;
    }
}
