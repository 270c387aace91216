/*
 * Holds the app-wide selected date as a "yyyy/MM/dd" string, plus a calendar id, and notifies
 * Observer instances when either changes. Until setDate is called, getSelectedDate falls back to
 * today's date and stores it. Later reads therefore keep that day even after midnight passes. The
 * date getters parse the stored string back into a Date and reformat it. Week start and end use a
 * Sunday-to-Saturday week.
 */
package jp.co.sellerex.news.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalTodayModel extends CoreModel {

    private Calendar todayCalendar = Calendar.getInstance();

    /**
     * This single shared instance is the one App registers with ModelLocator.
     */
    private static final CalTodayModel sModel = new CalTodayModel();

    public static CalTodayModel getInstance() {
        return sModel;
    }

    /**
     * Stays "1" until setCalendarId is called.
     */
    private String calendarId = "1";

    private String selectDate;

    /**
     * The string is not checked. A value not in "yyyy/MM/dd" form makes later parsing calls throw
     * RuntimeException. Observers receive the raw date string as the argument.
     */
    public void setDate(String date) {
        selectDate = date;
        setChanged();
        notifyObservers(selectDate);
    }

    public String getSelectedDate() {
        // Lazily fixed to today on first read, then kept until setDate replaces it.
        if (selectDate == null) {
            selectDate = getTodayStr();
        }
        return selectDate;
    }

    public String getTodayStr() {
        SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy/MM/dd");
        final Calendar cal = Calendar.getInstance();
        String todayS = sdfStart.format(cal.getTime());
        return todayS;
    }

    public int getTodayYear() {
        final Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    public int getTodayMonth() {
        final Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.MONTH) + 1; // month starts from 0
    }

    public int getTodayDay() {
        final Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DATE);
    }

    public int getSelectedDateYear() {
        // Pulls the year part out of the stored date by reformatting it. A stored month part of
        // "03" likewise gives 3 in the month getter.
        return Integer.parseInt(getCurrentDate("yyyy"));
    }

    public int getSelectedDateMonth() {
        return Integer.parseInt(getCurrentDate("MM"));
    }

    public int getSelectedDateDay() {
        return Integer.parseInt(getCurrentDate("dd"));
    }

    public String getCurrentDate(String format) {
        // A null or empty format falls back to a default pattern built from MM, dd and E.
        if (format == null || format.equals("")) {
            format = "MM\u6708dd\u65e5\uff08E\uff09";
        }

        try {
            SimpleDateFormat currentFormatter = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat formatter = new SimpleDateFormat(format);

            return formatter.format(currentFormatter.parse(getSelectedDate()));
        } catch (ParseException e) {
            // A parse failure becomes an unchecked exception, so callers need no throws clause.
            throw new RuntimeException();
        }
    }

    public Date getCurrentDate() {
        try {
            SimpleDateFormat currentFormatter = new SimpleDateFormat("yyyy/MM/dd");

            return currentFormatter.parse(getSelectedDate());
        } catch (ParseException e) {
            throw new RuntimeException();
        }
    }

    public String getCurrentDateWeekStart() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(getCurrentDate());
        // 日曜を週の開始にする
        cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - 1));

        SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy/MM/dd");
        String todayS = sdfStart.format(cal.getTime());
        return todayS;
    }

    /**
     * Moves the caller's Calendar in place, so after the call it points at that week's Sunday.
     */
    public String getDateWeekStart(final Calendar cal) {
        // 日曜を週の開始にする
        cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - 1));

        SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy/MM/dd");
        String todayS = sdfStart.format(cal.getTime());
        return todayS;
    }

    public String getCurrentDateWeekEnd() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(getCurrentDate());
        // 土曜を週の終わりにする
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - cal.get(Calendar.DAY_OF_WEEK));

        SimpleDateFormat sdfFinish = new SimpleDateFormat("yyyy/MM/dd");
        String finishS = sdfFinish.format(cal.getTime());

        return finishS;
    }

    /**
     * Like getDateWeekStart, this changes the passed Calendar itself, leaving it on Saturday.
     */
    public String getDateWeekEnd(final Calendar cal) {
        // 土曜を週の終わりにする
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - cal.get(Calendar.DAY_OF_WEEK));

        SimpleDateFormat sdfFinish = new SimpleDateFormat("yyyy/MM/dd");
        String finishS = sdfFinish.format(cal.getTime());

        return finishS;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
        setChanged();
        // The "cal:" prefix lets observers tell a calendar change from a date change, which passes
        // the bare date string.
        notifyObservers("cal:" + this.calendarId);
    }
}
