/*
 * Handles a reminder broadcast by looking up the user event whose id came in the "eventId" extra.
 * It hands that event to Util.setNotifyUserEvent and then posts a notification whose text is the
 * event name. Tapping the notification opens CalendarEditActivity with that event's id. Every
 * notification is posted under the same id 0, so a newer reminder replaces the one still shown.
 */
package jp.co.sellerex.news.Calendar.Receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

/**
 * リマインダーブロードキャスト
 *
 */
public class NotifyReceiver extends BroadcastReceiver {

    //ブロードキャスト受信時のアクションを実装
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotifyReceiver", "EventNotifyReceive");

        //イベントの情報を取得
        EventData event = Util.getUserEvent(context, intent.getExtras().getInt("eventId"));

        //イベントの情報が存在する場合は通知
        if((event != null) && (event.getId() != 0)) {
            // The event goes back to Util.setNotifyUserEvent before the notification is posted,
            // which is the same call the boot receiver makes for each stored reminder.
            Util.setNotifyUserEvent(context, event);
            sendNotify(context, event.getId(), event.getName());
        }
    }

    /**
     * 通知を実装
     * @param context
     * @param eventId イベントid
     * @param message プッシュの文章
     */
    private void sendNotify(Context context, final int eventId, String message) {
        Intent intent = new Intent(context,CalendarEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("event_id", eventId);
        bundle.putBoolean("system", false);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_CANCEL_CURRENT, each new reminder cancels the previous
        // pending intent, so only the latest event id reaches the activity. FLAG_IMMUTABLE meets
        // the mutability flag that Android 12 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //android標準pushの音声
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //アイコンの背景色を設定
        int color;
        // API 24 and later, and API 21 or below, get a white icon background; only API 22 and 23
        // take the other color.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            color = Color.parseColor("#FFFFFF");
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            color = Color.parseColor("#212869");
        } else {
            color = Color.parseColor("#FFFFFF");
        }

        //Buider作成
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, null)
                        .setSmallIcon(R.mipmap.push_icon)
                        .setColor(color)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setChannelId(context.getString(R.string.default_notification_channel_id))
                        .setContentIntent(pendingIntent);

        //文章が長くなる場合は、BigTextStyleを設定
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // The message is set both as content text and as big text, so a long event name can be
        // shown in full when the notification is expanded.
        style.bigText(message);
        notificationBuilder.setStyle(style);

        //通知を表示
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }
}
