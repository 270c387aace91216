/*
 * Receives Firebase Cloud Messaging messages and turns each into a single system notification.
 * onMessageReceived reads a title, an optional article id and an optional URL from a JSON string
 * in the data payload, and a notification body overrides the text. It then picks one of three
 * senders, which build their Intent and hand it to sendNotify for display.
 */
package jp.co.sellerex.news.Util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.sellerex.news.MainActivity;
import jp.co.sellerex.news.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * The tag uses the Firebase base class's name, not this class's.
     */
    public static final String TAG = FirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        String 		message 	= null;
        int 		articleId 	= 0;
        String		articleUrl	= null;

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            String urbanAirshipJson = remoteMessage.getData().get("message");
            try {
                JSONObject jObject  = new JSONObject(urbanAirshipJson);
                JSONObject jInfo    = jObject.getJSONObject("info");

                // title is read first, so if it is missing, the JSONException skips article_id and
                // url as well.
                message = 	jInfo.getString("title");

                // isNull is true for a missing key as well as for a JSON null, so absent fields
                // keep their defaults.
                if(!jInfo.isNull("article_id")) {
                    articleId =  jInfo.getInt("article_id");
                }

                if(!jInfo.isNull("url")) {
                    articleUrl =  jInfo.getString("url");
                }

            } catch (JSONException e) {
                // 解析できた項目のみ使用する
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // A notification body replaces any title from the data payload, while articleId and
            // articleUrl from the data are kept.
            message = remoteMessage.getNotification().getBody();
        }

        if(message != null) {
            // An article id other than 0 takes priority over a URL, and an empty URL counts as
            // none. Without any text, no notification is shown.
            if(articleId !=0) {
                sendNotificationWithArticleId(message, articleId);
            } else if(articleUrl != null && !articleUrl.equals("") ){
                sendNotificationWithUrl(message, articleUrl);
            } else {
                sendNotification(message);
            }
        }
    }

    /*
     * プッシュ通知を表示する
     */
    private void sendNotify(Intent intent, String message) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // With request code 0 and FLAG_CANCEL_CURRENT, a matching earlier PendingIntent is
        // cancelled and replaced, so the newest extras are delivered. FLAG_IMMUTABLE is required
        // on recent Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int color;
        // SDK levels 22 and 23 get the second colour; all other levels get white.
        if ( Build.VERSION.SDK_INT > 23 ){
            color = Color.parseColor("#FFFFFF");
        }else if(Build.VERSION.SDK_INT > 21){
            color = Color.parseColor("#212869");
        }else {
            color = Color.parseColor("#FFFFFF");
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, null)
                .setSmallIcon(R.mipmap.push_icon)
                .setColor(color)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setChannelId(getString(R.string.default_notification_channel_id))
                .setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle text = new NotificationCompat.BigTextStyle();
        text.bigText(message);
        notificationBuilder.setStyle(text);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the one already shown.
        notificationManager.notify(0 , notificationBuilder.build());
    }

    private void sendNotification(String message) {
        Intent intent = new Intent(this, MainActivity.class);
        sendNotify(intent,message);
    }

    private void sendNotificationWithArticleId(String message, int articleId) {

        Intent intent = new Intent(this, MainActivity.class);

        intent.putExtra("articleId", articleId);
        intent.putExtra("tabId"	, 0);

        sendNotify(intent,message);
    }

    private void sendNotificationWithUrl(String message, String url) {
        // The URL opens in whatever app handles ACTION_VIEW for it, rather than in MainActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        sendNotify(intent,message);
    }
}
