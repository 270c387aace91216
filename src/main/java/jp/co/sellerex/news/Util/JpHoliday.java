/*
 * Decides whether a given date is a Japanese public holiday and, if it is, stores the holiday's
 * name. The constructor saves the year, month and day and runs holiday(). holiday() first scans
 * the HOLIDAYS table through checkHoliday(), then tries the substitute-holiday rule, and last the
 * rule for a day lying between two holidays; the first rule that matches sets isHoliday and name.
 * Each rule builds its own Calendar from the stored fields through getCal(). The two neighbour
 * rules create extra instances with the check turned off, so those instances test neighbouring
 * days against the table only. After the date is changed through the setters, reCalc() must be
 * called to recompute the flag.
 */
package jp.co.sellerex.news.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class JpHoliday {
    // 固定日祝日
    public static final int HOLIDAY_TYPE_FIXED  = 1;
    // ハッピーマンデー祝日
    public static final int HOLIDAY_TYPE_HAPPY  = 2;
    // 春分の日
    public static final int HOLIDAY_TYPE_SPRING = 3;
    // 秋分の日
    public static final int HOLIDAY_TYPE_AUTUMN = 4;

    // 祝日テーブル
    private static final ArrayList<Data> HOLIDAYS = new ArrayList<Data>() {
        {
            // 固定日
            // 元旦
            add(new Data(1,  1,  1, 1949, 9999, "元日"));
            // 成人の日
            add(new Data(1,  1, 15, 1949, 1999, "成人の日"));
            // Type 2 rows hold a week number instead of a day: this row means the second Monday of
            // January from 2000 on, while the row above covers the fixed 15 January up to 1999.
            add(new Data(2,  1,  2, 2000, 9999, "成人の日"));
            // 建国記念の日
            add(new Data(1,  2, 11, 1967, 9999, "建国記念の日"));
            // 天皇誕生日 2020~
            add(new Data(1,  2, 23, 2020, 9999, "天皇誕生日"));
            // 天皇誕生日 1989~2018
            add(new Data(1, 12, 23, 1989, 2018, "天皇誕生日"));
            // みどりの日
            add(new Data(1,  4, 29, 1949, 1988, "天皇誕生日"));
            // The three 29 April rows split the years from 1949 onward into ranges that do not
            // overlap, so only the row for the target year matches and supplies its name.
            add(new Data(1,  4, 29, 1989, 2006, "みどりの日"));
            add(new Data(1,  4, 29, 2007, 9999, "昭和の日"));
            // 憲法記念日
            add(new Data(1,  5,  3, 1949, 9999, "憲法記念日"));
            // The two 4 May rows meet at 2006/2007 and carry different names; no row covers 4 May
            // before 1988.
            add(new Data(1,  5,  4, 1988, 2006, "国民の休日"));
            add(new Data(1,  5,  4, 2007, 9999, "みどりの日"));
            // こどもの日
            add(new Data(1,  5,  5, 1949, 9999, "こどもの日"));
            // 山の日
            add(new Data(1,  8, 11, 2016, 2019, "山の日"));
            // A row whose start and end years are equal applies in that one year only, which is
            // how single-year date moves are written with the fixed type.
            add(new Data(1,  8, 10, 2020, 2020, "山の日"));
            add(new Data(1,  8,  8, 2021, 2021, "山の日"));
            add(new Data(1,  8, 11, 2022, 9999, "山の日"));
            // 海の日
            add(new Data(2,  7,  3, 2003, 2019, "海の日"));
            add(new Data(1,  7, 23, 2020, 2020, "海の日"));
            add(new Data(1,  7, 22, 2021, 2021, "海の日"));
            add(new Data(2,  7,  3, 2022, 9999, "海の日"));
            // This fixed row sits after the type 2 rows for the same holiday, but its years 1996
            // to 2002 do not overlap theirs, so table order does not change the result.
            add(new Data(1,  7, 20, 1996, 2002, "海の日"));
            // 文化の日
            add(new Data(1, 11,  3, 1948, 9999, "文化の日"));
            // 勤労感謝の日
            add(new Data(1, 11, 23, 1948, 9999, "勤労感謝の日"));


            // 不定日
            // ハッピーマンデー祝日
            // 体育の日
            add(new Data(1, 10, 10, 1966, 1999, "体育の日"));
            // Second Monday of October for 2000 to 2019.
            add(new Data(2, 10,  2, 2000, 2019, "体育の日"));
            // スポーツの日 (2020, 2021 は特別措置法による日)
            add(new Data(1,  7, 24, 2020, 2020, "スポーツの日"));
            add(new Data(1,  7, 23, 2021, 2021, "スポーツの日"));
            add(new Data(2, 10,  2, 2022, 9999, "スポーツの日"));
            // 春分の日
            add(new Data(3,  3,  0, 1949, 9999, "春分の日"));
            // 秋分の日
            add(new Data(4,  9,  0, 1948, 9999, "秋分の日"));
            // 敬老の日
            add(new Data(1,  9, 15, 1966, 2002, "敬老の日"));
            // Third Monday of September from 2003 on; the fixed 15 September row ends in 2002.
            add(new Data(2,  9,  3, 2003, 9999, "敬老の日"));

            // 一時的な祝日
            // 1959年
            add(new Data(1,  4, 10, 1959, 1959, "皇太子明仁親王の結婚の儀"));
            // 1989年
            add(new Data(1,  2, 24, 1989, 1989, "昭和天皇の大喪の礼"));
            // 1990年
            add(new Data(1, 11, 12, 1990, 1990, "即位礼正殿の儀"));
            // 1993年
            add(new Data(1,  6,  9, 1993, 1993, "皇太子徳仁親王の結婚の儀"));

            //2019年 (特別処置)
            // 天皇即位の日
            add(new Data(1, 5, 1, 2019, 2019, "天皇即位の日"));
            // 即位礼正殿の儀
            add(new Data(1, 10, 22, 2019, 2019, "即位礼正殿の儀"));
        }
    };

    // 年
    private int     year;
    // 月
    private int     month;
    // 日
    private int     day;
    // 祝日判定
    private boolean isHoliday = false;
    // 祝日名
    private String  name;

    /**
     * 祝日データクラス
     */
    private static class Data {
        // タイプ
        int     type;
        // 月
        int     month;
        // 日または週
        int     dayOrWeek;
        // 祝日名
        String  name;
        // 開始年
        int     startYear;
        // 終了年
        int     endYear;

        /**
         * The parameter named week is stored as dayOrWeek. It is the day of the month for type 1
         * and the week number of a Monday for type 2. Types 3 and 4 ignore it and are passed 0.
         */
        public Data(int type, int month, int week, int startYear, int endYear, String name) {
            setType(type);
            setMonth(month);
            setDayOrWeek(week);
            setStartYear(startYear);
            setEndYear(endYear);
            setName(name);
        }

        public void setType(int type) {
            this.type = type;
        }
        public void setDayOrWeek(int dayOrWeek) {
            this.dayOrWeek = dayOrWeek;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setMonth(int month) {
            this.month = month;
        }
        public void setStartYear(int startYear) {
            this.startYear = startYear;
        }
        public void setEndYear(int endYear) {
            this.endYear = endYear;
        }
        public int getType() {
            return type;
        }
        public String getName() {
            return name;
        }
        public int getDayOrWeek() {
            return dayOrWeek;
        }
        public int getMonth() {
            return month;
        }
        public int getStartYear() {
            return startYear;
        }
        public int getEndYear() {
            return endYear;
        }
    }

    /**
     * コンストラクタ.
     * @param year YYYY型の年
     * @param month 月
     * @param day 日
     */
    public JpHoliday(int year, int month, int day) {
        setYear(year);
        setMonth(month);
        setDay(day);
        // 一度祝日判定を行う
        holiday();
    }

    /**
     * コンストラクタ.
     * @param year YYYY型の年
     * @param month 月
     * @param day 日
     * @param bHoliday 祝日判定をするかどうか
     */
    public JpHoliday(int year, int month, int day, boolean bHoliday) {
        setYear(year);
        setMonth(month);
        setDay(day);
        // Passing false stores the date without evaluating it. checkTransferHoliday and
        // checkNationalHoliday use this for neighbouring days, so they can call checkHoliday() on
        // them without setting off the neighbour rules again and recursing.
        if(bHoliday){
            holiday();
        }
    }

    /**
     * 年をセットする.
     * @param year YYYY型の年
     * @return JpHolidayインスタンス
     */
    public JpHoliday setYear(int year) {
        // The setters only store the value; isHoliday and name keep their earlier result until
        // reCalc() runs.
        this.year = year;
        return this;
    }

    /**
     * 月をセットする.
     * @param month MM型の月
     * @return JpHolidayインスタンス
     */
    public JpHoliday setMonth(int month) {
        this.month = month;
        return this;
    }

    /**
     * 日をセットする.
     * @param day DD型の日
     * @return JpHolidayインスタンス
     */
    public JpHoliday setDay(int day) {
        this.day = day;
        return this;
    }

    /**
     * 祝日判定をやり直す.
     * @return JpHolidayインスタンス
     */
    public JpHoliday reCalc(){
        // The flag is cleared first because every check only ever sets it to true; a date that is
        // no longer a holiday would otherwise keep the old flag.
        setIsHoliday(false);
        holiday();
        return this;
    }
    /**
     * 年を取得する.
     * @return 設定された年
     */
    public int getYear() {
        return year;
    }

    /**
     * 月を取得する.
     * @return 設定された月
     */
    public int getMonth() {
        return month;
    }

    /**
     * 日を取得する.
     * @return 設定された日
     */
    public int getDay() {
        return day;
    }

    /**
     * 祝日判定結果を取得する.
     * @return 祝日判定結果
     */
    public boolean isHoliday() {
        return isHoliday;
    }

    private void setIsHoliday(boolean isHoliday) {
        this.isHoliday = isHoliday;
    }

    /**
     * 祝日名を取得する.
     * @return 祝日名
     */
    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * 祝日判定.
     * @return true:祝日 false:平日
     */
    private boolean holiday() {
        // The order matters: a table holiday wins over both derived rules, and the substitute rule
        // is tried before the day-between-holidays rule. The constructors ignore the returned flag
        // and leave the result in the fields.
        boolean   hit = false;

        if (checkHoliday()) {
            hit = true;
        } else {
            if (checkTransferHoliday()) {
                hit = true;
            } else if (checkNationalHoliday()) {
                hit = true;
            }
        }

        return hit;
    }

    /**
     * 祝日判定.
     * @return true:祝日 false:平日
     */
    private boolean checkHoliday() {
        boolean hit = false;

        /**
         *
         *一時的な祝日はすべて固定日祝日として対象年をセットする
         */

        for (Data data : HOLIDAYS) {
            // Rows are scanned in table order and the loop stops at the first match, so only the
            // first matching row's name is stored. Types other than 1 to 4 are skipped.
            switch (data.getType()) {
                case HOLIDAY_TYPE_FIXED:
                    if (fixedHoliday(data.getMonth(), data.getDayOrWeek(), data.getStartYear(), data.getEndYear())) {
                        hit = true;
                        setIsHoliday(true);
                        setName(data.getName());
                    }
                    break;

                case HOLIDAY_TYPE_HAPPY:
                    if (happyHoliday(data.getMonth(), data.getDayOrWeek(), data.getStartYear(), data.getEndYear())) {
                        hit = true;
                        setIsHoliday(true);
                        setName(data.getName());
                    }
                    break;

                case HOLIDAY_TYPE_SPRING:
                    // Types 3 and 4 take no day from the row; the day is computed from the year.
                    if (springHoliday(data.getMonth(), data.getStartYear(), data.getEndYear()))
                    {
                        hit = true;
                        setIsHoliday(true);
                        setName(data.getName());
                    }
                    break;

                case HOLIDAY_TYPE_AUTUMN:
                    if (autumnHoliday(data.getMonth(), data.getStartYear(), data.getEndYear())) {
                        hit = true;
                        setIsHoliday(true);
                        setName(data.getName());
                    }
                    break;

                default:
                    break;
            }

            if (hit) {
                break;
            }
        }

        return hit;
    }

    /**
     * 振替休日判定.
     * 1973/05/12以降で「祝日」でない日について、直前の連続する「祝日」に日曜日が含まれる場合、
     * その日を「振替休日」とする。
     * 2006年までは前日のみ、2007年以降は最大7日前まで遡って判定する。
     * @return true:振替休日 false:振替休日でない
     */
    private boolean checkTransferHoliday() {
        // target is the stored date at midnight. The same Calendar is then moved to the cut-off
        // date, so both values come from one instance.
        Calendar cal = getCal();
        long target = cal.getTimeInMillis();
        boolean hit = false;

        // 1973/05/12より前
        cal.set(1973, Calendar.MAY, 12, 0, 0, 0);
        if (target < cal.getTimeInMillis()) {
            return false;
        }
        // 祝日
        if (checkHoliday()) {
            // A date that is itself a table holiday cannot be a substitute holiday.
            return false;
        }

        // 調べる回数を計算
        int count = getYear() <= 2006 ? 1 : 7;

        // 回数分振替休日を判定する
        cal = getCal();
        // The walk starts from the previous day. cal.add rolls across month and year ends, so 1
        // January steps back to 31 December of the year before.
        cal.add(Calendar.DATE, -1);

        // Walks back over a run of consecutive table holidays: up to 2006 only the day before is
        // checked, and from 2007 up to seven days. The cut-off year is taken from the target date.
        // Example: for 12 February 2024 the day before, 11 February, is a table holiday and a
        // Sunday, so the loop hits at once.
        for (int i = 0; i < count; i++) {
            JpHoliday holiday = new JpHoliday(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), false);

            // 祝日
            if (!holiday.checkHoliday()) {
                // A non-holiday ends the run, so a Sunday further back does not count.
                break;
            }

            // 日曜日
            if (holiday.getCal().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                hit = true;
                break;
            }

            // 前日
            cal.add(Calendar.DATE, -1);
        }

        if (hit) {
            // Only a hit changes the state; a miss leaves isHoliday and name as they were.
            setIsHoliday(true);
            setName("振替休日");
        }

        return hit;
    }

    /**
     * 国民の休日判定.
     * ※2003/02/01以降を対象とする
     * 前日及び翌日が祝日である日を「国民の休日」とする。
     * @return true:国民の休日 false:国民の休日でない
     */
    private boolean checkNationalHoliday() {
        Calendar cal = getCal();
        long target = cal.getTimeInMillis();

        // 2003/02/01より前
        cal.set(2003, Calendar.FEBRUARY, 1);
        // The three-argument cal.set keeps the midnight time set by getCal(), so both values are
        // compared at the same time of day.
        if (target < cal.getTimeInMillis()) {
            return false;
        }

        // 前日
        cal = getCal();
        cal.add(Calendar.DATE, -1);
        // Neighbours are tested against the table only, so a substitute holiday on either side
        // does not count.
        JpHoliday last = new JpHoliday(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), false);
        // 祝日
        if (!last.checkHoliday()) {
            // Both neighbours must be holidays; the first side that fails ends the check.
            return false;
        }

        // 翌日
        cal = getCal();
        cal.add(Calendar.DATE, 1);

        JpHoliday next = new JpHoliday(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), false);

        // 祝日
        if (!next.checkHoliday()) {
            return false;
        }

        // Example: in September 2015 the 21st was the third Monday (敬老の日) and the 23rd was the
        // autumn equinox, so the 22nd matches here.
        setName("国民の休日");
        setIsHoliday(true);

        return true;
    }

    /**
     * 固定日祝日判定.
     * @param month 月
     * @param day   日
     * @param start 開始年
     * @param end   終了年
     * @return true:固定日祝日 false:固定日祝日でない
     */
    private boolean fixedHoliday(int month, int day, int start, int end) {
        boolean hit = false;

        // 年が一致しない
        if (!isWithinYear(start, end)) {
            return false;
        }

        // 調べる月と対象の月が一致しない
        if (month != getCal().get(Calendar.MONTH) + 1) {
            return false;
        }

        // 調べる日付と対象の日付が一致するか
        if (getDay() == day) {
            hit = true;
        }

        return hit;
    }

    /**
     * ハッピーマンデー祝日判定.
     * @param month 月
     * @param week  週
     * @param start 開始年
     * @param end   終了年
     * @return true:ハッピーマンデー祝日 false:ハッピーマンデー祝日でない
     */
    private boolean happyHoliday(int month, int week, int start, int end) {
        boolean hit = false;

        // 年が一致しない
        if (!isWithinYear(start, end)) {
            return false;
        }

        Calendar cal = getCal();
        if (month != (cal.get(Calendar.MONTH) + 1)) {
            return false;
        }

        // 1日の曜日を取得する（0:日曜日）
        cal.set(Calendar.DATE, 1);
        // firstDayOfWeek runs from 0 for Sunday to 6 for Saturday. target first becomes the Sunday
        // of the first week, where 0 stands for the last day of the previous month.
        int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // 最初の月曜日を求める
        int target = 1 - firstDayOfWeek;
        // A negative value means the Sunday of the first week falls before the month, so moving
        // one week forward gives the first Sunday inside it. Example: a month that starts on a
        // Wednesday (3) gives 1 - 3 = -2, then 8 - 3 = 5.
        if (target < 0) {
            target = 8 - firstDayOfWeek;
        }
        // 週による調整
        target = target + 1 + (week - 1) * 7;

        if (getDay() == target) {
            hit = true;
        }

        return hit;
    }

    /**
     * 春分の日判定.
     * @param month 月
     * @param start 開始年
     * @param end   終了年
     * @return true:春分の日 false:春分の日でない
     */
    private boolean springHoliday(int month, int start, int end) {
        boolean hit = false;

        // 年が一致しない
        if (!isWithinYear(start, end)) {
            return false;
        }

        Calendar cal = getCal();

        if (month != (cal.get(Calendar.MONTH) + 1)) {
            return false;
        }

        // y / 4.0 is floored, so years before 1980 (negative y) round down as well. Example for
        // 2024: y=44, 20.8431 + 10.656536 - 11 = 20.4996, so 20 March.
        int y = cal.get(Calendar.YEAR) - 1980;
        int target = (int)Math.floor(20.8431 + (0.242194 * (double)y) - (Math.floor(y / 4.0)));

        if (cal.get(Calendar.DAY_OF_MONTH) == target) {
            hit = true;
        }

        return hit;
    }

    /**
     * 秋分の日判定.
     * @param month 月
     * @param start 開始年
     * @param end   終了年
     * @return true:秋分の日 false:秋分の日でない
     */
    private boolean autumnHoliday(int month, int start, int end) {
        boolean hit = false;

        // 年が一致しない
        if (!isWithinYear(start, end)) {
            return false;
        }

        Calendar cal = getCal();
        if (month != (cal.get(Calendar.MONTH) + 1)) {
            return false;
        }

        int y = cal.get(Calendar.YEAR) - 1980;
        // Same pattern as the spring formula with a larger constant. For 2024, y = 44 gives
        // 10.656536 + 23.2488 - 11 = 22.905336, so 22 September.
        int target = (int)Math.floor(0.242194 * y + 23.2488 - Math.floor(y / 4.0));

        if (cal.get(Calendar.DAY_OF_MONTH) == target) {
            hit = true;
        }

        return hit;
    }

    /**
     * 対象年チェック.
     * @param start 開始年
     * @param end 終了年
     * @return true: start <= Target Year <= end false Target Year < start または end < Target Year
     */
    private boolean isWithinYear(int start, int end) {
        boolean hit = false;

        Calendar cal = getCal();

        // Both ends are inclusive, so a row whose start and end are equal applies in exactly that
        // year, and 9999 keeps a row open for every later year. The year is read from the
        // Calendar, not from the raw field.
        if (cal.get(Calendar.YEAR) < start) {
            return false;
        }

        if (end < cal.get(Calendar.YEAR)) {
            return false;
        }

        hit = true;

        return hit;
    }

    /**
     * Calendarを作成する.
     * @return Calendarインスタンス
     */
    private Calendar getCal() {
        // A new Calendar is built on every call, so callers may move it freely without touching
        // the stored date. The month is converted to the 0-based Calendar month, and the time is
        // set to midnight in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.set(getYear(), getMonth() - 1, getDay(), 0, 0, 0);
        return cal;
    }
}
