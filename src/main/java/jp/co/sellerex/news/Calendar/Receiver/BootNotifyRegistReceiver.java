/*
 * On each broadcast it receives, it loads the stored user events from Util and passes each event
 * with a non-zero id back to Util.setNotifyUserEvent.
 */
package jp.co.sellerex.news.Calendar.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Util.Util;

/**
 * 端末再起動時のリマインダーブロードキャスト
 * 登録済リマインダーを取得し、リマインダーを登録しなおす
 */
public class BootNotifyRegistReceiver extends BroadcastReceiver {

    //ブロードキャスト受信時のアクションを実装
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootNotify", "EventNotifyReceive");

        //リマインダー再登録
         List<EventData> events = Util.getRegistNotifyUserEvents(context);
        for(EventData event : events) {
            // Null entries and events whose id is 0 are skipped, which is the same test
            // NotifyReceiver applies before it posts a notification.
            if((event != null) && (event.getId() != 0)) {
                Util.setNotifyUserEvent(context, event);
            }
        }
    }
}
