/*
 * Pins the JVM default zone to Tokyo, checks the difference text of three cities against it and
 * restores the device's zone afterwards.
 */
package jp.co.sellerex.news.Data;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** The world clock rows show each city's difference to the device's zone. */
public class ClockDataTest {
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is global to the JVM, so it is restored for any test that runs later.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void diffStringIsSignedHoursAndMinutesAgainstTheDeviceZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));

        // Brisbane is UTC+10 with no daylight saving and Tokyo is UTC+9, so the result is +1 all
        // year; Kolkata at +5:30 gives -3:30, and Seoul at +9 shows no difference.
        assertEquals("+1時間", new ClockData().setTimeZoneId("Australia/Brisbane").getDiffString(null));
        assertEquals("-3時間30分", new ClockData().setTimeZoneId("Asia/Kolkata").getDiffString(null));
        assertEquals("時差なし", new ClockData().setTimeZoneId("Asia/Seoul").getDiffString(null));
    }
}
