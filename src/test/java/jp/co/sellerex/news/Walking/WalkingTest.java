/*
 * Robolectric tests for the walking feature: the top menu entry that opens WalkingActivity, the
 * display of steps and points, the daily exchange of yesterday's steps for points, the monthly
 * apply offer, the screen's web links and the Google Fit access flow. Steps come from records the
 * tests put in StepStore. Points and the exchange and apply limits come from the test server,
 * whose state WalkingWebTest also changes by applying, so expectations are computed from that
 * state through walkingState and canApply rather than fixed. Starting the screen opens a Google
 * Fit access request that must be answered with answerFit before steps are read, and openWalking
 * bundles the start, the grant and the wait for points. Several helpers here are reused by
 * WalkingWebTest.
 */
package jp.co.sellerex.news.Walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.fitness.StepStore;

import java.time.YearMonth;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellerex.news.Adapter.TopMenuAdapter;
import jp.co.sellerex.news.AppRunner;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.TestServer;
import jp.co.sellerex.news.Util.HttpClient;
import jp.co.sellerex.news.Walking.Util.GoogleFitCallbackActivity;

/** The top menu's walking entry, the walking screen (steps, points, exchange, apply, links) and Google Fit access. */
@RunWith(RobolectricTestRunner.class)
public class WalkingTest {
    /**
     * Milliseconds in an hour, used to place step records relative to local midnight.
     */
    static final long HOUR = 3600000L;

    @Test
    public void topMenuWalkingEntryOpensTheWalkingScreen() throws Exception {
        Activity main = AppRunner.openMain();
        // Finds the visible RecyclerView backed by TopMenuAdapter in the main screen's view tree.
        RecyclerView menu = topMenu(main.getWindow().getDecorView());
        int last = menu.getAdapter().getItemCount() - 1;
        // The walking entry is the last menu item. Scrolling and settling first lets the
        // RecyclerView bind it, since findViewHolderForAdapterPosition gives null for a position
        // with no bound holder.
        menu.scrollToPosition(last);
        AppRunner.settle(300);
        View entry = menu.findViewHolderForAdapterPosition(last).itemView;
        assertEquals("万歩計", ((TextView) entry.findViewById(R.id.title)).getText().toString());
        ImageView icon = entry.findViewById(R.id.menu_icon);
        // getCreatedFromResId tells which drawable resource the icon was created from.
        assertEquals(R.drawable.top_menu_walking, shadowOf(icon.getDrawable()).getCreatedFromResId());

        entry.performClick();
        assertTrue(AppRunner.next(main) instanceof WalkingActivity);
    }

    @Test
    public void walkingScreenShowsStepsAndPointsAndExchangesYesterdaysStepsOnceADay() throws Exception {
        long today = midnight(0);
        // Clearing first leaves only these records. Midnight minus 16 h and minus 4 h fall in
        // yesterday and sum to 9000, minus 25 h lies in the day before yesterday and is left out,
        // and midnight itself starts today with 1200.
        StepStore.clear();
        StepStore.add(today - 16 * HOUR, 6000);
        StepStore.add(today - 4 * HOUR, 3000);
        StepStore.add(today - 25 * HOUR, 777); // the day before yesterday
        StepStore.add(today, 1200);

        // without Google Fit access yesterday reads 0 steps: the exchange sends nothing
        Activity none = startWalking();
        answerFit(none, false);
        // Waits for the server's points to replace the initial 0 before pressing exchange.
        TestServer.waitUntil(() -> !text(none, R.id.current_pooint).equals("0"));
        assertTrue(none.findViewById(R.id.exchange).hasOnClickListeners());
        none.findViewById(R.id.exchange).performClick();
        // The progress view staying hidden shows that no exchange request was started for zero
        // steps.
        assertEquals(View.GONE, none.findViewById(R.id.progress).getVisibility());

        // With access granted, the screen reads the step records set above.
        Activity first = openWalking();
        assertEquals("1200", text(first, R.id.today_walk));
        assertEquals("9000", text(first, R.id.yesterday_walk));
        // These are the points before any exchange, and they are the base for the checks below.
        int points = Integer.parseInt(text(first, R.id.current_pooint));
        // nothing exchanged today yet (no other test exchanges)
        assertEquals(View.GONE, first.findViewById(R.id.mask).getVisibility());
        // The apply button is uncovered exactly when the server would accept an application for
        // these points.
        assertEquals(canApply(points), first.findViewById(R.id.apply_mask).getVisibility() == View.GONE);

        // a second walking screen exchanges yesterday's steps: the points grow, the offer ends for today
        Activity second = openWalking();
        second.findViewById(R.id.exchange).performClick();
        // Yesterday's 9000 steps add 9000 points, so 40000 becomes 49000; the wait ends once the
        // screen shows that sum.
        TestServer.waitUntil(() -> text(second, R.id.current_pooint).equals(String.valueOf(points + 9000)));
        assertEquals(View.VISIBLE, second.findViewById(R.id.mask).getVisibility());
        // After the exchange the screen drops the button's listener and shows the mask, so a
        // second tap does nothing.
        assertFalse(second.findViewById(R.id.exchange).hasOnClickListeners());
        // This is rechecked after the exchange, since 9000 more points can cross the limit, as
        // 95000 + 9000 = 104000 does.
        boolean offered = canApply(points + 9000);
        assertEquals(offered, second.findViewById(R.id.apply_mask).getVisibility() == View.GONE);
        assertEquals(offered, second.findViewById(R.id.apply).hasOnClickListeners());
        if (offered) {
            second.findViewById(R.id.apply).performClick();
            assertEquals("https://photo-community.example/news/walking/", startedUrl(second));
        }

        // the first screen still offers it: the server refuses, the user reads its message
        first.findViewById(R.id.exchange).performClick();
        // The refusal arrives asynchronously as an AlertDialog, so the test waits until it is
        // showing.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("本日はすでに交換済みです。", message(ShadowDialog.getLatestDialog()));
        assertEquals(View.GONE, first.findViewById(R.id.progress).getVisibility());
        // A refused exchange leaves the shown points as they were.
        assertEquals(String.valueOf(points), text(first, R.id.current_pooint));
    }

    @Test
    public void walkingScreenLinksOpenTheHistoryAndTheCampaignPages() throws Exception {
        AppCompatActivity walking = (AppCompatActivity) openWalking();
        // Each link starts WalkingWebViewActivity with its page url.
        walking.findViewById(R.id.detail_link).performClick();
        assertEquals("https://www.news-app.example/news/app/settings/", startedUrl(walking));
        walking.findViewById(R.id.btn_about).performClick();
        assertEquals("https://www.news-app.example/news/app/campaign/", startedUrl(walking));

        walking.findViewById(R.id.btn_history).performClick();
        AppRunner.settle(100);
        // The history button swaps the container's fragment and the action bar title.
        assertTrue(walking.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WalkingHistoryFragment);
        assertEquals("履歴", text(walking, R.id.actionbar_title));
        // Showing the history asks for Google Fit access again, and that request must be answered
        // before the next step.
        answerFit(walking, true);

        // Back returns to the walking fragment, which asks for access once more.
        walking.onBackPressed();
        AppRunner.settle(100);
        assertTrue(walking.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WalkingFragment);
        assertEquals("ウォーキング", text(walking, R.id.actionbar_title));
        answerFit(walking, true);
        // Tapping today's steps opens the history as well.
        walking.findViewById(R.id.today_frame).performClick();
        AppRunner.settle(100);
        assertTrue(walking.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WalkingHistoryFragment);
    }

    @Test
    public void stepsWaitForGoogleFitAccessAndARefusalReadsNone() throws Exception {
        StepStore.clear();
        StepStore.add(midnight(0), 700);
        Activity walking = startWalking();
        // Starting the screen first starts the Google Fit access activity, which shows the app's
        // dialog.
        Activity fit = AppRunner.next(walking);
        assertTrue(fit instanceof GoogleFitCallbackActivity);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("歩数計にGoogleFitのデータを使用します。", message(ask));
        // The dialog can't be cancelled with back, so it ends only through a button.
        assertFalse(shadowOf(ask).isCancelable());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's work, which launches Google's sign-in for a
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(fit).getNextStartedActivityForResult();
        assertEquals(123, signIn.requestCode);
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // A cancelled sign-in counts as a refusal.
        shadowOf(fit).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        AppRunner.settle(200);
        assertTrue(fit.isFinishing());
        // Without access, the 700 steps recorded today are not read.
        assertEquals("0", text(walking, R.id.today_walk));

        // the refused request is over: a later grant elsewhere reads nothing for this screen
        walking.sendBroadcast(new Intent(GoogleFitCallbackActivity.CAN_ACCESS_RECEIVER));
        AppRunner.settle(200);
        assertEquals("0", text(walking, R.id.today_walk));
    }

    /** Opens the walking screen, grants Google Fit access and waits for the server's points. */
    static Activity openWalking() throws Exception {
        Activity walking = startWalking();
        answerFit(walking, true);
        // Callers get a screen whose points already came from the server, so they compare against
        // settled values.
        TestServer.waitUntil(() -> !text(walking, R.id.current_pooint).equals("0"));
        return walking;
    }

    /**
     * Starts WalkingActivity without answering its Google Fit request; callers follow with
     * answerFit or answer the request themselves.
     */
    static Activity startWalking() throws Exception {
        TestServer.url();
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WalkingActivity.class));
    }

    /** Answers the Google Fit access a screen asks for: the app's dialog, then Google's sign-in screen. */
    static void answerFit(Activity host, boolean grant) throws Exception {
        // This is the activity the screen started for Google Fit access, and its dialog is the
        // latest one shown.
        Activity fit = AppRunner.next(host);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's work so that the sign-in activity is started for a result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(fit).getNextStartedActivityForResult();
        // Robolectric also records the sign-in launch as a plain started activity. Taking it off
        // that queue keeps later reads such as startedUrl from finding it.
        shadowOf(fit).getNextStartedActivity();
        // Feeding the result back is what grants or refuses access; RESULT_OK grants it.
        shadowOf(fit).receiveResult(signIn.intent, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        // Lets the result reach the screen and its step reads finish.
        AppRunner.settle(200);
    }

    /** The server's walking state (/apl/walking), read through the app's HTTP client. */
    static JSONObject walkingState() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("app_id", "YOUR_APP_ID");
            TestServer.url();
            // Posts the parameters to Config.GET_WALKING and parses the UTF-8 body as JSON.
            return new JSONObject(new String(HttpClient.getByteArrayFromUrlPost(Config.GET_WALKING, params, null, "POST"), "UTF-8"));
        } catch (Exception e) {
            // Wrapping the checked exceptions lets this be called inside waitUntil conditions and
            // other lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** The server's rule: 100000 points, once a calendar month. */
    static boolean canApply(long points) {
        // A missing last apply time gives an empty string, which never matches the month prefix.
        String last = walkingState().optString("last_apply_point_datetime", "");
        // YearMonth prints as yyyy-MM, so a last apply time starting with the current month means
        // the user has already applied. 99999 points fail whatever the date.
        return points >= 100000 && !last.startsWith(YearMonth.now().toString());
    }

    /**
     * Returns local midnight shifted by whole days: 0 gives the start of today and -1 the start of
     * yesterday.
     */
    static long midnight(int days) {
        // The time fields are cleared before the day shift, so the result stays on midnight.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, days);
        return cal.getTimeInMillis();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The url of the walking web page the activity started. */
    static String startedUrl(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalkingWebViewActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("url");
    }

    private static RecyclerView topMenu(View view) {
        // Hidden subtrees are skipped, so a menu that isn't on screen is never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof TopMenuAdapter) {
            return (RecyclerView) view;
        }
        // The search runs depth-first over children and the first match wins. The ViewGroup check
        // ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView menu = topMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }
}
