/*
 * Covers Util's calendar functions. User events are saved, read and deleted by id, and
 * getUserEventsHash maps each "yyyy/MM/dd" day of a range to its events, repeats included.
 * setNotifyUserEvent schedules AlarmManager alarms that deleting an event cancels. saveSystemEvent
 * stores company events from a reply, each linked to calendars, and getHoliday merges national and
 * company holidays for one calendar id. getDayEvent reads the selected calendar from the
 * CalTodayModel singleton, so the tests set it before each call and put it back to "1".
 */
package jp.co.sellerex.news.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.sellerex.news.Calendar.Receiver.NotifyReceiver;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Model.CalTodayModel;

/** User events, their repeats and reminders, company events and holidays of the calendar. */
@RunWith(RobolectricTestRunner.class)
public class UtilCalendarTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A single-day event: from and to share the date "yyyy/MM/dd", and the times are "HH:mm".
     */
    private static EventData event(String name, String date, String from, String to) {
        EventData e = new EventData();
        e.setName(name);
        e.setFromDate(date);
        e.setToDate(date);
        e.setFromTime(from);
        e.setToTime(to);
        return e;
    }

    /**
     * Tolerates a null list, which a day without events yields in the month map.
     */
    private static List<String> names(List<EventData> events) {
        List<String> names = new ArrayList<>();
        // a day without events has no list
        for (EventData e : events == null ? new ArrayList<EventData>() : events) names.add(e.getName());
        return names;
    }

    /**
     * A company event linked to one calendar whose memo is "本社". As the tests show, getHoliday
     * lists type 2 and does not list type 0.
     */
    private static JSONObject systemEvent(int id, String name, int type, String date, String from, String to, int calendarId)
            throws JSONException {
        JSONObject calendar = new JSONObject().put("calendarId", calendarId).put("deleteFlg", 0).put("memo", "本社")
                .put("place", "").put("url", "");
        return new JSONObject().put("eventId", id).put("name", name).put("colorPosition", 1).put("date", date)
                .put("fromDateTime", date + " " + from).put("toDateTime", date + " " + to).put("type", type)
                .put("deleteFlg", 0).put("memo", "").put("place", "").put("url", "").put("updateTime", "2026/01/01 00:00:00")
                .put("calendars", new JSONArray().put(calendar));
    }

    @Test
    public void weeklyEventRepeatsUntilItsEndDateAndIsGoneOnceDeleted() {
        EventData e = event("定例", "2026/01/06", "10:00", "11:00");
        e.setRepeatStatus(EventData.REPEAT_EVERY_WEEK);
        e.setRepeatLimitFlg(true);
        // The end date is stored in milliseconds, and repeatLimitFlg switches the limit on.
        e.setRepeatEndDate(EventData.sStrDate2millSec("2026/01/20"));
        int id = Util.saveUserEvent(ctx, e).getId();
        assertEquals("定例", Util.getUserEvent(ctx, id).getName());

        // The range is given without zero padding, while the map keys are padded.
        HashMap<String, ArrayList<EventData>> month = Util.getUserEventsHash(ctx, "2026/1/1", "2026/1/31");
        // The event starts on Tuesday 01/06, so its weekly copies fall on 13 and 20, and each copy
        // carries its own fromDate. 01/07 is not a repeat day, and 01/27 lies past the end date.
        assertEquals("2026/01/13", month.get("2026/01/13").get(0).getFromDate());
        assertTrue(names(month.get("2026/01/20")).contains("定例"));
        assertFalse(names(month.get("2026/01/07")).contains("定例"));
        assertFalse(names(month.get("2026/01/27")).contains("定例"));

        // 成人の日 comes first as a holiday row, before the user's events of the day
        EventData holiday = Util.getDayEvent(ctx, "2026/01/12").get(0);
        assertEquals("成人の日", holiday.getName());
        assertEquals(999, (int) holiday.getColorPosition());

        // Deleting removes every repeat too, and a day left with nothing gives an empty list, not
        // null.
        Util.deleteUserEvent(ctx, id);
        assertNull(Util.getUserEvent(ctx, id));
        assertTrue(Util.getDayEvent(ctx, "2026/01/13").isEmpty());
    }

    @Test
    public void reminderAlarmIsTheNextLeadTimeAlsoForLaterRepeatsAndIsCancelledWithTheEvent() {
        // Millisecond lengths of an hour and a day.
        long hour = 60 * 60 * 1000L, day = 24 * hour;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Starting two days ahead keeps both the at-start and the one-hour reminders in the
        // future. The earlier of the two, one hour before the start, is the next alarm.
        long start = System.currentTimeMillis() + 2 * day;
        EventData once = event("面談", new SimpleDateFormat("yyyy/MM/dd").format(start), new SimpleDateFormat("HH:mm").format(start), "23:59");
        once.setNotifyStatus(EventData.NOTIFY_JUST | EventData.NOTIFY_BEFORE_1HOUR);
        once = Util.saveUserEvent(ctx, once);
        Util.setNotifyUserEvent(ctx, once);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(once.getFromDateL() + once.getFromTimeL() - hour, alarm.getTriggerAtMs());
        // The alarm's pending intent targets NotifyReceiver and carries the event's id.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotifyReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(once.getId(), intent.getIntExtra("eventId", 0));
        // Deleting the event also cancels its alarm.
        Util.deleteUserEvent(ctx, once.getId());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // daily, reminded a day before: started yesterday, so today's reminder is for tomorrow's repeat
        start = System.currentTimeMillis() + hour - day;
        EventData daily = event("朝会", new SimpleDateFormat("yyyy/MM/dd").format(start), new SimpleDateFormat("HH:mm").format(start), "23:59");
        daily.setRepeatStatus(EventData.REPEAT_EVERY_DAY);
        daily.setNotifyStatus(EventData.NOTIFY_BEFORE_1DAY);
        daily = Util.saveUserEvent(ctx, daily);
        Util.setNotifyUserEvent(ctx, daily);
        assertEquals(daily.getFromDateL() + daily.getFromTimeL() + day, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void companyHolidaysAndEventsBelongToTheirCalendar() throws JSONException {
        // Both events fall on 01/05: a type-2 holiday in calendar 1 and a type-0 meeting from
        // 09:00 in calendar 2.
        Util.saveSystemEvent(ctx, new JSONObject().put("errCd", "00").put("events", new JSONArray()
                .put(systemEvent(1, "創立記念日", 2, "2026/01/05", "00:00", "23:59", 1))
                .put(systemEvent(2, "全体会議", 0, "2026/01/05", "09:00", "10:00", 2))));

        // Even with "2026" as the end argument, the result reaches 2026/11/23 and includes the
        // company holiday on 01/05.
        HashMap<String, Boolean> holidays = Util.getHoliday(ctx, "1", "2026/1/1", "2026");
        assertTrue(holidays.containsKey("2026/01/01"));
        assertTrue(holidays.containsKey("2026/01/05"));
        assertTrue(holidays.containsKey("2026/11/23"));
        assertFalse(holidays.containsKey("2026/01/06"));
        // Calendar 2 does not get calendar 1's holiday, and its own type-0 meeting is not a
        // holiday.
        assertFalse(Util.getHoliday(ctx, "2", "2026/1/1", "2026/1/31").containsKey("2026/01/05"));

        // getDayEvent uses this shared id. The company holiday row cannot be edited, and its memo
        // comes from the calendar link.
        CalTodayModel.getInstance().setCalendarId("1");
        EventData companyHoliday = Util.getDayEvent(ctx, "2026/01/05").get(0);
        assertEquals("創立記念日", companyHoliday.getName());
        assertFalse(companyHoliday.isEditable());
        assertEquals("本社", Util.getSystemEvent(ctx, 1).getMemo());
        // Under calendar 2, the day's first row is the 09:00 meeting.
        CalTodayModel.getInstance().setCalendarId("2");
        assertEquals("09:00", Util.getDayEvent(ctx, "2026/01/05").get(0).getFromTime());
        // Restores the shared id so later calls see calendar 1.
        CalTodayModel.getInstance().setCalendarId("1");

        // a later reply deletes the holiday
        JSONObject deleted = systemEvent(1, "創立記念日", 2, "2026/01/05", "00:00", "23:59", 1).put("deleteFlg", 1);
        // The later reply carries deleteFlg 1 for the same eventId, which removes the holiday from
        // calendar 1.
        Util.saveSystemEvent(ctx, new JSONObject().put("errCd", "00").put("events", new JSONArray().put(deleted)));
        assertFalse(Util.getHoliday(ctx, "1", "2026/1/1", "2026/1/31").containsKey("2026/01/05"));
    }
}
