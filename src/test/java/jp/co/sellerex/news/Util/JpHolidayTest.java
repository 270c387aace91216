package jp.co.sellerex.news.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The public holidays that the month, list and day views of the calendar mark. */
public class JpHolidayTest {

    @Test
    public void marksFixedHappyMondayEquinoxAndTransferHolidaysButNotOrdinaryDays() {
        JpHoliday newYear = new JpHoliday(2026, 1, 1);
        assertTrue(newYear.isHoliday());
        assertEquals("元日", newYear.getName());

        // 成人の日: the second Monday of January
        JpHoliday comingOfAge = new JpHoliday(2026, 1, 12);
        assertTrue(comingOfAge.isHoliday());
        assertEquals("成人の日", comingOfAge.getName());
        assertFalse(new JpHoliday(2026, 1, 5).isHoliday());

        JpHoliday equinox = new JpHoliday(2026, 3, 20);
        assertTrue(equinox.isHoliday());
        assertEquals("春分の日", equinox.getName());

        // 2026-05-03 is a Sunday, so the transfer holiday falls on the 6th after 4 and 5 May
        JpHoliday transfer = new JpHoliday(2026, 5, 6);
        assertTrue(transfer.isHoliday());
        assertEquals("振替休日", transfer.getName());

        JpHoliday ordinary = new JpHoliday(2026, 1, 13);
        assertFalse(ordinary.isHoliday());
    }
}
