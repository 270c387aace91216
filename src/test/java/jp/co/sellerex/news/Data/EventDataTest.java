/*
 * Builds a monthly event that started on 31 January of last year at 10:00 and checks that its next
 * reminder falls on the 31st, or on the last day of a shorter month, at 10 o'clock.
 */
package jp.co.sellerex.news.Data;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The next time of a repeating event. */
public class EventDataTest {

    @Test
    public void aMonthlyEventOnThe31stComesBackOnEachMonthsLastDay() {
        Calendar start = Calendar.getInstance();
        // A start date last year makes the next time fall in a later month; the seconds are set to
        // 0 here and the milliseconds on the next line.
        start.set(start.get(Calendar.YEAR) - 1, Calendar.JANUARY, 31, 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        EventData monthly = new EventData();
        monthly.setRepeatStatus(EventData.REPEAT_EVERY_MONTH);
        monthly.setFromDate(start.getTimeInMillis());
        // The time of day in milliseconds: 10 × 3,600,000 = 36,000,000, which is 10:00.
        monthly.setFromTime(10 * 60 * 60 * 1000L);

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(monthly.nextNotifyMilliSec());
        // For example, a next time in April expects the 30th, and in a non-leap February the 28th.
        assertEquals(Math.min(31, next.getActualMaximum(Calendar.DAY_OF_MONTH)), next.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, next.get(Calendar.HOUR_OF_DAY));
    }
}
