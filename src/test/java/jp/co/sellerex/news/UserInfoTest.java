/*
 * Tests the profile form. On a first run the form's values are posted and read back from what
 * TestServer stored under the device UUID; reopened from the settings, the form shows those values
 * and hides the skip link, and a change is posted again. The skip link opens the news and sends
 * nothing, and a post made while the server is down still opens the news but keeps nothing
 * locally.
 */
package jp.co.sellerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellerex.news.CustomView.CustomCheckBox;
import jp.co.sellerex.news.Util.Util;

/** The user's profile, registered on the first run or later from the settings. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void profileIsPostedKeptAndShownAgainFromTheSettings() throws Exception {
        Activity form = AppRunner.next(AppRunner.launch());
        // Female, generation position 3, country position 1, district position 2, and two interest
        // boxes are chosen before registering.
        form.findViewById(R.id.gender_female).performClick();
        ((Spinner) form.findViewById(R.id.generation)).setSelection(3);
        ((Spinner) form.findViewById(R.id.country)).setSelection(1);
        ((Spinner) form.findViewById(R.id.district)).setSelection(2);
        form.findViewById(R.id.interest_company).performClick();
        form.findViewById(R.id.interest_health).performClick();
        // a listener set on a box hears the tap, which still toggles it once
        CustomCheckBox other = form.findViewById(R.id.interest_other);
        final int[] heard = new int[1];
        other.setOnClickListener(v -> heard[0]++);
        other.performClick();
        assertEquals(1, heard[0]);
        assertTrue(other.isChecked());
        // The second click unchecks the box again, so it is not among the interests sent.
        other.performClick();
        form.findViewById(R.id.regist).performClick();
        Activity main = AppRunner.next(form);
        assertTrue(main instanceof MainActivity);
        assertTrue(form.isFinishing());

        Map<String, String> sent = TestServer.server().userData(Util.getUuid(context));
        // Each value is the form's choice as stored by the server: generation position 3 goes out
        // as 3, country position 1 as US, and interest lists the codes of the two checked boxes,
        // comma separated.
        assertEquals("2", sent.get("sex"));
        assertEquals("3", sent.get("age"));
        assertEquals("US", sent.get("country"));
        assertEquals("2", sent.get("district"));
        assertEquals("1,11", sent.get("interest"));

        // opened again from the settings, the form shows what was sent, without the skip link
        AppRunner.settle(1000);
        AppRunner.clearStarted();
        ListView menu = AppRunner.tab(main, "設定").getView().findViewById(R.id.menu_list);
        int item = 3;
        // The row's label is checked before tapping, so a change in menu order fails here instead
        // of opening another screen.
        assertEquals(context.getString(R.string.regist_user_info), menu.getAdapter().getItem(item));
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        Activity again = AppRunner.next(main);
        assertTrue(again instanceof UserInfoActivity);
        assertTrue(((RadioButton) again.findViewById(R.id.gender_female)).isChecked());
        assertEquals(3, ((Spinner) again.findViewById(R.id.generation)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.country)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.district)).getSelectedItemPosition());
        assertTrue(((CustomCheckBox) again.findViewById(R.id.interest_company)).isChecked());
        // A box never checked must stay unchecked when the stored profile is shown.
        assertFalse(((CustomCheckBox) again.findViewById(R.id.interest_stock)).isChecked());
        assertTrue(((CustomCheckBox) again.findViewById(R.id.interest_health)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.no_regist_text).getVisibility());

        // a change is sent again and the screen closes back to the settings
        again.findViewById(R.id.interest_health).performClick();
        again.findViewById(R.id.regist).performClick();
        // The form finishes only after the send completes, so waiting for isFinishing also waits
        // for the reply.
        TestServer.waitUntil(again::isFinishing);
        // With health unchecked, only one interest code remains.
        assertEquals("1", TestServer.server().userData(Util.getUuid(context)).get("interest"));
    }

    @Test
    public void skipLinkOpensTheNewsWithoutSendingAnything() throws Exception {
        Activity form = AppRunner.next(AppRunner.launch());
        View skip = form.findViewById(R.id.no_regist_text);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(AppRunner.next(form) instanceof MainActivity);
        // Null means nothing was posted for this device.
        assertNull(TestServer.server().userData(Util.getUuid(context)));
        // and it is not offered again
        assertTrue(AppRunner.next(AppRunner.launch()) instanceof MainActivity);
    }

    @Test
    public void failedRegistrationStillOpensTheNewsButKeepsNothing() throws Exception {
        Activity form = AppRunner.next(AppRunner.launch());
        form.findViewById(R.id.gender_male).performClick();
        AppRunner.serverDown(() -> {
            form.findViewById(R.id.regist).performClick();
            // The form still finishes when the post fails.
            TestServer.waitUntil(form::isFinishing);
        });
        assertTrue(AppRunner.next(form) instanceof MainActivity);
        Activity again = AppRunner.start(new Intent(context, UserInfoActivity.class));
        // Nothing from the failed post was kept, so the gender the user chose is not restored.
        assertFalse(((RadioButton) again.findViewById(R.id.gender_male)).isChecked());
        // The skip link is hidden here too, since this is no longer a first run.
        assertEquals(View.GONE, again.findViewById(R.id.no_regist_text).getVisibility());
    }
}
