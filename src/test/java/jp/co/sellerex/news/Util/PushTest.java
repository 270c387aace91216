/*
 * Drives push handling under Robolectric. The first test stores a device token in shared
 * preferences, opens the main screen and waits until the TestServer holds a registration keyed by
 * the app's UUID. The other tests build a RemoteMessage whose "message" entry carries JSON, pass
 * it to a fresh MyFcmListenerService and read back the notification posted under id 0. Where the
 * test needs to know what a tap does, it follows the notification's pending intent.
 */
package jp.co.sellerex.news.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellerex.news.AppRunner;
import jp.co.sellerex.news.ArticleDetailActivity;
import jp.co.sellerex.news.MainActivity;
import jp.co.sellerex.news.TestServer;

/** The device registers for push notices, and a push message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application context, shared by the preferences, Util calls and
     * NotificationManager lookups below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenRegistersUuidTokenAndDeviceInfo() throws Exception {
        // the token Firebase handed out on an earlier start
        context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE).edit()
                .putString("device_token;", "fcm-token-1").commit();
        // Opening the main screen is what sends the registration. The request reaches the server
        // asynchronously, so the test polls instead of reading the server at once.
        AppRunner.openMain();

        final String uuid = Util.getUuid(context);
        // token(uuid) stays null until a request for this UUID arrives, and waitUntil keeps
        // checking until it does.
        TestServer.waitUntil(() -> TestServer.server().token(uuid) != null);
        Map<String, String> kept = TestServer.server().token(uuid);
        assertEquals("2", kept.get("os_type"));
        // Both checks together show that the token sent is the one already stored in preferences,
        // the value Util.getDeviceToken reads.
        assertEquals(Util.getDeviceToken(context), kept.get("device_token"));
        assertEquals("fcm-token-1", kept.get("device_token"));
        assertEquals(Util.getDeviceInfo(), kept.get("device_info"));
    }

    @Test
    public void articleMessageNotifiesAndItsTapOpensTheArticle() throws Exception {
        AppRunner.openMain();
        // There is no notification body, so the JSON title becomes the notification text. The info
        // carries article_id 102.
        Notification notification = receive(message("{\"info\":{\"title\":\"新着記事\",\"article_id\":102}}", null));
        assertEquals("新着記事", shadowOf(notification).getContentText());

        // The tap opens MainActivity first. AppRunner.next takes the activity that MainActivity
        // starts from that intent, which must be the article screen carrying articleId 102.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Activity article = AppRunner.next(AppRunner.start(tap));
        assertTrue(article instanceof ArticleDetailActivity);
        assertEquals(102, article.getIntent().getIntExtra("articleId", 0));
    }

    /**
     * When the message has a notification body, that body is shown instead of the JSON title. A
     * "url" in the info turns the tap into an ACTION_VIEW intent for that address.
     */
    @Test
    public void notificationBodyReplacesTheTitleAndUrlMessageOpensTheUrl() throws Exception {
        Notification notification = receive(message(
                "{\"info\":{\"title\":\"題名\",\"url\":\"https://www.example.com/news\"}}", "本文で通知"));
        assertEquals("本文で通知", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://www.example.com/news", tap.getDataString());
    }

    @Test
    public void messageWithoutTitleOrBodyPostsNothing() throws Exception {
        // The info has no title and the message has no body, so nothing is posted and receive
        // returns null.
        assertNull(receive(message("{\"info\":{\"article_id\":102}}", null)));
    }

    /**
     * Wraps the JSON under the "message" key. When a body is given, the "gcm.n.*" keys add a
     * notification part that RemoteMessage reads. Without a body the message carries data only.
     */
    private static RemoteMessage message(String json, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("message", json);
        if (body != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Each call sets up a new service instance. The result is the notification with id 0, or null
     * when none was posted.
     */
    private Notification receive(RemoteMessage message) {
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(message);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }
}
