/*
 * Holds a calendar group's id, name and URL, and derives a per-calendar file path inside the app's
 * private files directory.
 */
package jp.co.sellerex.news.Data;

import android.content.Context;

import java.io.File;

/**
 * カレンダー(グループ)データ
 */
public class CalendarData {
    public int calendarId;
    public String groupName;
    public String calendarUrl;

    /**
     * このカレンダーのローカルファイルのパス
     */
    public String filePath(Context context) {
        // calendarId 12 gives "calendar_12" under getFilesDir, so distinct ids never share a file.
        return new File(context.getFilesDir(), "calendar_" + calendarId).getPath();
    }
}
