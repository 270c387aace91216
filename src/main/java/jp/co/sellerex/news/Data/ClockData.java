/*
 * Holds one world-clock city's time zone id and name, set through chained setters. It computes the
 * current offset from the device time zone as a Japanese label.
 */
package jp.co.sellerex.news.Data;

import android.content.Context;

import java.util.TimeZone;

/**
 * 世界時計の1都市分のデータ
 */
public class ClockData {
    private String timeZoneId;
    private String countryName;

    public ClockData setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
        return this;
    }

    public ClockData setCountryName(String countryName) {
        this.countryName = countryName;
        return this;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * 端末のタイムゾーンとの時差 (e.g. "+9時間", "-13時間30分", "時差なし")
     */
    public String getDiffString(Context context) {
        long now = System.currentTimeMillis();
        // getOffset includes daylight saving at this instant; the millisecond difference divided
        // by 60000 gives minutes. An unknown id makes TimeZone fall back to GMT.
        int diffMinutes = (TimeZone.getTimeZone(timeZoneId).getOffset(now)
                - TimeZone.getDefault().getOffset(now)) / (60 * 1000);
        if (diffMinutes == 0) {
            return "時差なし";
        }
        int abs = Math.abs(diffMinutes);
        // Tracing a difference of -810 minutes: abs 810 gives "-13時間", and the remainder 30 adds
        // "30分".
        String diff = (diffMinutes > 0 ? "+" : "-") + (abs / 60) + "時間";
        if (abs % 60 != 0) {
            diff += (abs % 60) + "分";
        }
        return diff;
    }
}
