/*
 * Runs reminders from end to end against Robolectric's alarm and notification shadows, with events
 * saved through Util.saveUserEvent. The first test sets a daily event's reminders on the edit
 * screen and reads the alarm that saving schedules. It then fires that alarm by hand and checks
 * the posted notification, the screen its content intent opens, and that a broadcast for a deleted
 * event posts nothing. The second test saves events whose saving schedules no alarm, then checks
 * that a boot broadcast schedules alarms only for the events with a notify status.
 */
package jp.co.sellerex.news.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import jp.co.sellerex.news.AppRunner;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Calendar.Receiver.NotifyReceiver;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Util.Util;

/** Reminders set on saving, posted by NotifyReceiver, set again after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Both shadows wrap the application's own system services, so they report the alarms and
     * notifications that the app code under test creates.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Formats one instant into the from date, the to date and the from time, using the default
     * time zone; the end time is fixed at 23:59. Returns the saved event, whose id the tests
     * compare against alarm extras.
     */
    private EventData save(String name, long start, int repeat, int notify) {
        EventData e = new EventData();
        e.setName(name);
        e.setFromDate(new SimpleDateFormat("yyyy/MM/dd").format(start));
        e.setToDate(new SimpleDateFormat("yyyy/MM/dd").format(start));
        e.setFromTime(new SimpleDateFormat("HH:mm").format(start));
        e.setToTime("23:59");
        e.setRepeatStatus(repeat);
        e.setNotifyStatus(notify);
        return Util.saveUserEvent(ctx, e);
    }

    /**
     * Reads the "eventId" extra of the alarm's PendingIntent, or 0 when it is absent.
     */
    private static int eventId(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("eventId", 0);
    }

    @Test
    public void savedRemindersRingNotifyOpenTheEventAndRingAgain() throws Exception {
        // Truncates now to the whole minute, then adds 120 minutes: 10:37:25 gives 10:37:00 plus
        // 2h, which is 12:37:00. Whole minutes match the HH:mm from time exactly, and the
        // hour-before reminder is still about an hour in the future.
        long start = (System.currentTimeMillis() / 60000 + 120) * 60000;
        // Saved with notify status 0; the reminders come from the edit screen below.
        EventData daily = save("朝会", start, EventData.REPEAT_EVERY_DAY, 0);
        // the user opens it and asks to be reminded at its time and an hour before
        CalendarEditActivity edit = CalendarEditTest.open(daily.getId(), false);
        DialogFragment notify = CalendarEditTest.dialog(edit, R.id.event_notify_frame, "notify");
        CalendarEditTest.pick(notify, R.id.notify_list, 0, 6);
        CalendarEditTest.tap(notify.getView().findViewById(R.id.notify_ok));
        CalendarEditTest.tap(edit.findViewById(R.id.saveBtn));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Of the two choices, one hour before the start comes first, so it is the next alarm.
        assertEquals(start - HOUR, alarm.getTriggerAtMs());
        assertEquals(daily.getId(), eventId(alarm));

        // the alarm rings (and is gone): the reminder is posted and the next one is set
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        alarm.operation.send();
        // Runs the queued broadcast on the main looper so the receiver has posted before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("朝会", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(daily.getId(), eventId(alarms.getNextScheduledAlarm()));

        // the notification opens the event
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        CalendarEditActivity shown = (CalendarEditActivity) AppRunner.start(open);
        // The screen opened from the notification shows the event name and both reminder choices
        // saved earlier.
        assertEquals("朝会 予定の時刻,1時間前", CalendarEditTest.texts(shown, R.id.event_name, R.id.event_notify));

        // an event deleted since is not notified
        Util.deleteUserEvent(ctx, daily.getId());
        // Sends the receiver the id of an event that no longer exists.
        ctx.sendBroadcast(new Intent(ctx, NotifyReceiver.class).putExtra("eventId", daily.getId()));
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still 1, so nothing new was posted for the deleted event.
        assertEquals(1, notifications.getAllNotifications().size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootSetsTheRemindersOfEveryEventAgain() {
        // 24 hours ahead of now, so a reminder 30 minutes before it is still in the future.
        long tomorrow = System.currentTimeMillis() + 24 * HOUR;
        int meeting = save("会議", tomorrow, EventData.REPEAT_NON, EventData.NOTIFY_BEFORE_30MIN).getId();
        // Starts six days ago, so its first occurrence is past; any alarm for it must come from
        // the weekly repeat.
        int weekly = save("定例", tomorrow - 7 * 24 * HOUR, EventData.REPEAT_EVERY_WEEK, EventData.NOTIFY_BEFORE_1DAY).getId();
        // Notify status 0: this event must get no alarm, so its id is absent from the expected
        // set.
        save("散髪", tomorrow, EventData.REPEAT_NON, 0);
        // Saving through Util.saveUserEvent scheduled nothing here, so every alarm found after the
        // boot broadcast comes from it.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Set<Integer> ids = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) ids.add(eventId(alarm));
        // A set comparison ignores both the order of the alarms and any repeated ids.
        assertEquals(new HashSet<>(java.util.Arrays.asList(meeting, weekly)), ids);
    }
}
