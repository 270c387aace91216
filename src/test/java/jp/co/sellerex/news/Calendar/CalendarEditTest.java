/*
 * Robolectric tests drive the event edit screen through its dialogs: stamp, color, date, repeat,
 * notify, the place and memo editors, and the delete confirmation. They then check what Util
 * stored. The helpers open the activity with an intent, click views and drain the main looper, so
 * that posted work and fragment transactions finish before each lookup or assertion. Before each
 * test the CalTodayModel singleton is reset to calendar "1" and the day 2027/03/10, the day that
 * new events here are then found on.
 */
package jp.co.sellerex.news.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.sellerex.news.AppRunner;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Util.Util;

/** Create, view, edit and delete an event through the edit screen and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEditTest {
    /**
     * Application context that the Util storage calls use to read and write events.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void chosenDay() {
        // The singleton outlives each test, so screens from earlier tests are detached before the
        // id and date are set.
        CalTodayModel.getInstance().deleteObservers();
        CalTodayModel.getInstance().setCalendarId("1");
        CalTodayModel.getInstance().setDate("2027/03/10");
    }

    // the edit screen as the calendar opens it: a new event (id 0) or a stored one
    static CalendarEditActivity open(int eventId, boolean system) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarEditActivity.class);
        // The extras are sent only for a stored event, and "system" is sent only together with an
        // id, so a new event gets a bare intent.
        if (eventId != 0) intent.putExtra("event_id", eventId).putExtra("system", system);
        return (CalendarEditActivity) AppRunner.start(intent);
    }

    static void tap(View view) {
        view.performClick();
        // Idling runs what the click posted, such as a dialog being shown, before the caller looks
        // anything up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DialogFragment dialog(Activity a, int id, String tag) {
        tap(a.findViewById(id));
        // The lookup is by fragment tag in the activity's support fragment manager, so it returns
        // null if the tap showed no dialog with that tag.
        return (DialogFragment) ((CalendarEditActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void pick(DialogFragment dialog, int listId, int... positions) {
        click(dialog.getView().findViewById(listId), positions);
    }

    static void click(AdapterView<?> list, int... positions) {
        // performItemClick needs a row view, so one is built fresh from the adapter (no
        // convertView) with the adapter's id, as a real tap would pass. The looper is idled once,
        // after every position has been clicked in order, for example notify rows 0 and then 6.
        for (int p : positions) list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getItemIdAtPosition(p));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(Activity a, int... ids) {
        return texts(a.getWindow().getDecorView(), ids);
    }

    static String texts(View v, int... ids) {
        String texts = "";
        // Texts are joined with single spaces and no leading space, so "23:30" and "23:59" give
        // "23:30 23:59"; each id must name a TextView in the view.
        for (int id : ids) texts += (texts.isEmpty() ? "" : " ") + ((TextView) v.findViewById(id)).getText();
        return texts;
    }

    // the date dialog of a date or time view: picks the day (month 1-12) and the time
    private static void pickDate(Activity a, int viewId, int y, int m, int d, int hour, int minute) {
        // DatePicker months count from 0, so m - 1 turns March (3) into 2. Hour and minute are set
        // on the NumberPickers before OK, so OK takes all three values.
        View dialog = dialog(a, viewId, "calendar").getView();
        ((DatePicker) dialog.findViewById(R.id.calendar_date)).updateDate(y, m - 1, d);
        ((NumberPicker) dialog.findViewById(R.id.calendar_hour)).setValue(hour);
        ((NumberPicker) dialog.findViewById(R.id.calendar_minute)).setValue(minute);
        tap(dialog.findViewById(R.id.calendar_ok));
    }

    // the place or memo editor, or the delete confirmation: types (if given) and presses OK
    private static void ok(String typed) {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found depth-first in the dialog gets the text; null skips typing, as
        // the delete confirmation needs.
        if (typed != null) find(alert.getWindow().getDecorView()).setText(typed);
        tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static EditText find(View view) {
        if (view instanceof EditText) return (EditText) view;
        EditText found = null;
        // The loop stops at the first match, and a view that is not a ViewGroup has no children to
        // search, so the result is null.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void createViewEditAndDeleteAnEvent() throws Exception {
        CalendarEditActivity edit = open(0, false);
        DialogFragment stamps = dialog(edit, R.id.event_stamp, "stamp");
        // The stamp value at grid position 0 is read before it is picked, so that its display name
        // can be compared afterwards.
        int stamp = (Integer) ((AdapterView<?>) stamps.getView().findViewById(R.id.stamp_grid)).getItemAtPosition(0);
        pick(stamps, R.id.stamp_grid, 0);
        String name = EventData.getStampDispName(stamp);
        assertEquals(name, texts(edit, R.id.event_name));
        tap(edit.findViewById(R.id.more_option));
        // Grid position 5 is the color that later shows as 青; the color frame is used only after
        // the more_option tap.
        pick(dialog(edit, R.id.event_color_frame, "color"), R.id.color_grid, 5);
        // a start at 23:30 ends on the same day at its last minute
        pickDate(edit, R.id.event_from_time, 2027, 3, 10, 23, 30);
        assertEquals("23:30 23:59", texts(edit, R.id.event_from_time, R.id.event_to_time));
        DialogFragment repeat = dialog(edit, R.id.event_repeat_frame, "repeat");
        // Repeat list position 3 is shown as 毎週 when the event is reopened.
        pick(repeat, R.id.repeat_list, 3);
        ((CheckBox) repeat.getView().findViewById(R.id.repeat_limit)).setChecked(true);
        tap(repeat.getView().findViewById(R.id.repeat_end_date));
        // The end-date dialog is a child fragment of the repeat dialog, so it is looked up in the
        // repeat dialog's own child fragment manager.
        View end = ((DialogFragment) repeat.getChildFragmentManager().findFragmentByTag("calendar")).getView();
        ((DatePicker) end.findViewById(R.id.calendar_date)).updateDate(2027, 5, 30);
        // updateDate(2027, 5, 30) is June 30, because the month counts from 0; it reads back as
        // 2027/06/30.
        tap(end.findViewById(R.id.calendar_ok));
        tap(repeat.getView().findViewById(R.id.repeat_ok));
        DialogFragment notify = dialog(edit, R.id.event_notify_frame, "notify");
        // Rows 0 and 6 are both checked and come back as "予定の時刻,1時間前".
        pick(notify, R.id.notify_list, 0, 6);
        tap(notify.getView().findViewById(R.id.notify_ok));
        tap(edit.findViewById(R.id.event_place_frame));
        ok("会議室A");
        tap(edit.findViewById(R.id.event_memo_frame));
        ok("資料を持参");
        ((TextView) edit.findViewById(R.id.event_url)).setText("https://portal.example/m");
        tap(edit.findViewById(R.id.saveBtn));
        // A successful save finishes the edit screen.
        assertTrue(edit.isFinishing());

        // opened again from the calendar, it shows what was saved, the repeat's end date too
        int id = Util.getDayEvent(ctx, "2027/03/10").get(0).getId();
        edit = open(id, false);
        // A user event gets the editable title 予定の確認・編集, and every field from the first save
        // appears here in order.
        assertEquals("予定の確認・編集 " + name + " 23:30 23:59 毎週 青 予定の時刻,1時間前 会議室A 資料を持参 https://portal.example/m",
                texts(edit, R.id.actionbar_title, R.id.event_name, R.id.event_from_time, R.id.event_to_time, R.id.event_repeat,
                        R.id.event_color_name, R.id.event_notify, R.id.event_place, R.id.event_memo, R.id.event_url));
        // The start day is kept in the view's tag, not its text.
        assertEquals("2027/03/10", edit.findViewById(R.id.event_from_date).getTag());
        repeat = dialog(edit, R.id.event_repeat_frame, "repeat");
        assertTrue(((CheckBox) repeat.getView().findViewById(R.id.repeat_limit)).isChecked());
        assertEquals("2027/06/30", ((TextView) repeat.getView().findViewById(R.id.repeat_end_date)).getText().toString());
        // Cancel closes the dialog without changing the settings just checked.
        tap(repeat.getView().findViewById(R.id.repeat_cancel));

        ((TextView) edit.findViewById(R.id.event_name)).setText("定例会議");
        tap(edit.findViewById(R.id.saveBtn));
        assertEquals("定例会議", Util.getUserEvent(ctx, id).getName());

        edit = open(id, false);
        // Delete asks for confirmation; ok(null) presses its positive button without typing
        // anything.
        tap(edit.findViewById(R.id.event_delete));
        ok(null);
        assertTrue(edit.isFinishing());
        assertNull(Util.getUserEvent(ctx, id));
    }

    @Test
    public void aSwatchOrStampUsedAgainLosesItsHighlight() throws Exception {
        CalendarEditActivity edit = open(0, false);
        pick(dialog(edit, R.id.event_stamp, "stamp"), R.id.stamp_grid, 0);
        tap(edit.findViewById(R.id.more_option));
        for (DialogFragment picker : new DialogFragment[] {
                dialog(edit, R.id.event_color_frame, "color"), dialog(edit, R.id.event_stamp, "stamp")}) {
            AdapterView<?> grid = picker.getView().findViewById(picker.getTag().equals("color") ? R.id.color_grid : R.id.stamp_grid);
            int chosen = 0;
            while (!grid.getAdapter().getView(chosen, null, grid).isSelected()) chosen++;
            View view = grid.getAdapter().getView(chosen, null, grid);
            // The highlighted view is reused for the next position, so a stale selected state
            // would show up here.
            assertFalse(grid.getAdapter().getView(chosen + 1, view, grid).isSelected());
        }
    }

    @Test
    public void saveRefusesAnEventThatDoesNotValidate() throws Exception {
        // The save is attempted four times, each with one rule broken, and each time the latest
        // toast names the rule that was checked.
        CalendarEditActivity edit = open(0, false);
        pickDate(edit, R.id.event_from_time, 2027, 3, 10, 10, 0);
        tap(edit.findViewById(R.id.saveBtn));
        assertEquals("タイトルを入力してください。", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.event_name)).setText("会議");
        // The end is set to March 9, before the March 10 start.
        pickDate(edit, R.id.event_to_date, 2027, 3, 9, 11, 0);
        tap(edit.findViewById(R.id.saveBtn));
        assertEquals("開始日時より終了日時が前になっています。", ShadowToast.getTextOfLatestToast());
        // a limited repeat needs a one-day event
        pickDate(edit, R.id.event_to_date, 2027, 3, 11, 11, 0);
        DialogFragment repeat = dialog(edit, R.id.event_repeat_frame, "repeat");
        // Repeat row 1 with a limit, on an event that runs from the 10th to the 11th.
        pick(repeat, R.id.repeat_list, 1);
        ((CheckBox) repeat.getView().findViewById(R.id.repeat_limit)).setChecked(true);
        tap(repeat.getView().findViewById(R.id.repeat_ok));
        tap(edit.findViewById(R.id.saveBtn));
        assertEquals("こちらの予定と繰り返し期間では予定登録ができません。", ShadowToast.getTextOfLatestToast());
        pickDate(edit, R.id.event_to_date, 2027, 3, 10, 11, 0);
        tap(edit.findViewById(R.id.more_option));
        ((TextView) edit.findViewById(R.id.event_url)).setText("portal.example");
        tap(edit.findViewById(R.id.saveBtn));
        assertEquals("URLの形式が違います。", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // After all four refusals the screen stays open and nothing is stored for the day.
        assertTrue(Util.getDayEvent(ctx, "2027/03/10").isEmpty());
    }

    @Test
    public void companyEventOpensReadOnly() throws Exception {
        // The entry in "calendars" with calendarId 1 matches the model's calendar "1", and its
        // memo is what the screen shows, while the event's own memo is empty.
        Util.saveSystemEvent(ctx, new JSONObject("{'errCd':'00','events':[{'eventId':505,'name':'新年会','colorPosition':1,"
                + "'date':'2027/01/08','fromDateTime':'2027/01/08 18:30','toDateTime':'2027/01/08 20:30','type':0,'memo':'',"
                + "'place':'本社食堂','url':'https://portal.example/n','calendars':[{'calendarId':1,'memo':'受付は18時から'}]}]}"));
        CalendarEditActivity edit = open(505, true);
        // A system event gets the title 予定の確認 without 編集.
        assertEquals("予定の確認 新年会 18:30 20:30 本社食堂 受付は18時から", texts(edit, R.id.actionbar_title, R.id.event_name,
                R.id.event_from_time, R.id.event_to_time, R.id.event_place, R.id.event_memo));
        assertFalse(edit.findViewById(R.id.event_name).isEnabled());
        // Save, delete, notify and the URL edit button are all hidden.
        for (int id : new int[]{R.id.saveBtn, R.id.event_delete, R.id.event_notify_frame, R.id.event_url_edit_btn}) {
            assertEquals(View.GONE, edit.findViewById(id).getVisibility());
        }
        tap(edit.findViewById(R.id.event_from_date));
        tap(edit.findViewById(R.id.event_repeat_frame));
        // Taps on the date and repeat fields open no dialog fragment at all.
        assertTrue(edit.getSupportFragmentManager().getFragments().isEmpty());
        // its link opens in the app's browser
        tap(edit.findViewById(R.id.event_url));
        // The link's intent carries the address in its "url" extra.
        assertEquals("https://portal.example/n", shadowOf(edit).getNextStartedActivity().getStringExtra("url"));
    }
}
