/*
 * Holds one calendar event and converts its dates and times between strings and milliseconds.
 * Dates are kept as epoch milliseconds at local midnight, and times as milliseconds past midnight.
 * Static tables map a colour position to its resource ids and a stamp name to its drawable.
 * validate() collects user-facing error messages into errors, and hasErrors() and getErrors() read
 * them back afterwards. nextNotifyMilliSec() combines the start date and time, the repeat mode,
 * the JpHoliday calendar and the optional repeat end date to work out the next occurrence.
 */
package jp.co.sellerex.news.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.JpHoliday;

/**
 * イベントデータ
 *
 */
public class EventData implements Cloneable {

    /**
     * Values for repeatStatus, switched on in nextNotifyMilliSec; REPEAT_NON and any value outside
     * 1–6 both give no next occurrence (0).
     */
    public static final int REPEAT_NON = 0;     // 繰り返しなし
    public static final int REPEAT_EVERY_DAY = 1;   // 毎日
    public static final int REPEAT_WEEKDAY = 2;     // 平日
    public static final int REPEAT_EVERY_WEEK = 3;  // 毎週
    public static final int REPEAT_BI_WEEK = 4;     // 隔週
    public static final int REPEAT_EVERY_MONTH = 5; // 毎月
    public static final int REPEAT_EVERY_YEAR = 6;  // 毎年

    /**
     * Each NOTIFY_ value other than NONE is a distinct power of two, so notifyStatus can hold
     * several at once as a bitmask; for example NOTIFY_JUST | NOTIFY_BEFORE_10MIN |
     * NOTIFY_BEFORE_1DAY = 1 + 4 + 1024 = 1029.
     */
    public static final int NOTIFY_NONE = 0;
    public static final int NOTIFY_JUST = 1;
    public static final int NOTIFY_BEFORE_5MIN = 2;
    public static final int NOTIFY_BEFORE_10MIN = 4;
    public static final int NOTIFY_BEFORE_15MIN = 8;
    public static final int NOTIFY_BEFORE_20MIN = 16;
    public static final int NOTIFY_BEFORE_30MIN = 32;
    public static final int NOTIFY_BEFORE_1HOUR = 64;
    public static final int NOTIFY_BEFORE_2HOUR = 128;
    public static final int NOTIFY_BEFORE_3HOUR = 256;
    public static final int NOTIFY_BEFORE_6HOUR = 512;
    public static final int NOTIFY_BEFORE_1DAY = 1024;
    public static final int NOTIFY_BEFORE_2DAY = 2048;

    /**
     * Index i here pairs with index i of NOTIFY_NAME_ID_LIST, so both lists must keep the same
     * order and length; NOTIFY_NONE is absent because it sets no bit and would never match.
     */
    public static final ArrayList<Integer> NOTIFY_LIST = new ArrayList<Integer>(){{
        add(NOTIFY_JUST);
        add(NOTIFY_BEFORE_5MIN);
        add(NOTIFY_BEFORE_10MIN);
        add(NOTIFY_BEFORE_15MIN);
        add(NOTIFY_BEFORE_20MIN);
        add(NOTIFY_BEFORE_30MIN);
        add(NOTIFY_BEFORE_1HOUR);
        add(NOTIFY_BEFORE_2HOUR);
        add(NOTIFY_BEFORE_3HOUR);
        add(NOTIFY_BEFORE_6HOUR);
        add(NOTIFY_BEFORE_1DAY);
        add(NOTIFY_BEFORE_2DAY);
    }};

    /**
     * String resource for the flag at the same index of NOTIFY_LIST.
     */
    public static final ArrayList<Integer> NOTIFY_NAME_ID_LIST = new ArrayList<Integer>(){{
        add(R.string.notify_name_just);
        add(R.string.notify_name_before_5min);
        add(R.string.notify_name_before_10min);
        add(R.string.notify_name_before_15min);
        add(R.string.notify_name_before_20min);
        add(R.string.notify_name_before_30min);
        add(R.string.notify_name_before_1hour);
        add(R.string.notify_name_before_2hour);
        add(R.string.notify_name_before_3hour);
        add(R.string.notify_name_before_6hour);
        add(R.string.notify_name_before_1day);
        add(R.string.notify_name_before_2day);
    }};

    /**
     * The five colour arrays are parallel and indexed by colorPosition, so valid positions are 0
     * to 7, and all five must stay in the same order.
     */
    public static final Integer[] colorNameIdList = {
        R.string.calendar_color_1,
        R.string.calendar_color_2,
        R.string.calendar_color_3,
        R.string.calendar_color_4,
        R.string.calendar_color_5,
        R.string.calendar_color_6,
        R.string.calendar_color_7,
        R.string.calendar_color_8
    };

    public static final Integer[] colorDrawableIdList = {
        R.drawable.calendar_color_1_rounded,
        R.drawable.calendar_color_2_rounded,
        R.drawable.calendar_color_3_rounded,
        R.drawable.calendar_color_4_rounded,
        R.drawable.calendar_color_5_rounded,
        R.drawable.calendar_color_6_rounded,
        R.drawable.calendar_color_7_rounded,
        R.drawable.calendar_color_8_rounded
    };

    public static final Integer[] colorDrawableSquareIdList = {
        R.drawable.calendar_color_1_square,
        R.drawable.calendar_color_2_square,
        R.drawable.calendar_color_3_square,
        R.drawable.calendar_color_4_square,
        R.drawable.calendar_color_5_square,
        R.drawable.calendar_color_6_square,
        R.drawable.calendar_color_7_square,
        R.drawable.calendar_color_8_square
    };

    public static final Integer[] colorIdList = {
        R.color.calendar_color_1,
        R.color.calendar_color_2,
        R.color.calendar_color_3,
        R.color.calendar_color_4,
        R.color.calendar_color_5,
        R.color.calendar_color_6,
        R.color.calendar_color_7,
        R.color.calendar_color_8
    };

    public static final Integer[] borderColorIdList = {
        R.color.calendar_color_border_1,
        R.color.calendar_color_border_2,
        R.color.calendar_color_border_3,
        R.color.calendar_color_border_4,
        R.color.calendar_color_border_5,
        R.color.calendar_color_border_6,
        R.color.calendar_color_border_7,
        R.color.calendar_color_border_8
    };

    /**
     * Built once at class load through an anonymous ArrayList subclass; each category's addStamp
     * calls must use page numbers in rising order without gaps, as addStamp requires.
     */
    static final ArrayList<StampCategory> categoryStampMapList = new ArrayList<StampCategory>(){{
        add(new StampCategory(
                        " 仕事")
                        .addStamp(0, "会議",  "会議",        R.drawable.stamp_01)
                        .addStamp(0, "重要",  "重要",        R.drawable.stamp_02)
                        .addStamp(0, "確認",  "確認",        R.drawable.stamp_03)
                        .addStamp(0, "しめきり",  "しめきり",        R.drawable.stamp_04)
                        .addStamp(0, "出張1",  "出張",        R.drawable.stamp_27)
                        .addStamp(0, "出張2",  "出張",        R.drawable.stamp_28)
        );
        add(new StampCategory(
                        " 生活")
                        .addStamp(0, "勉強",  "勉強",        R.drawable.stamp_05)
                        .addStamp(0, "英会話",  "英会話",        R.drawable.stamp_06)
                        .addStamp(0, "食事",  "食事",        R.drawable.stamp_07)
                        .addStamp(0, "お茶",  "お茶",        R.drawable.stamp_08)
                        .addStamp(0, "飲み会1",  "飲み会",        R.drawable.stamp_09)
                        .addStamp(0, "飲み会2",  "飲み会",        R.drawable.stamp_10)
                        .addStamp(1, "買い物",  "買い物",        R.drawable.stamp_11)
                        .addStamp(1, "予定1",  "予定",        R.drawable.stamp_12)
                        .addStamp(1, "予定2",  "予定",        R.drawable.stamp_13)
                        .addStamp(1, "子ども",  "子ども",        R.drawable.stamp_14)
                        .addStamp(1, "友達",  "友達",        R.drawable.stamp_15)
                        .addStamp(1, "フィットネス1",  "運動",        R.drawable.stamp_16)
                        .addStamp(2, "フィットネス2",  "運動",        R.drawable.stamp_17)
                        .addStamp(2, "フィットネス3",  "運動",        R.drawable.stamp_18)
                        .addStamp(2, "病院",  "病院",        R.drawable.stamp_19)
                        .addStamp(2, "歯医者",  "歯医者",        R.drawable.stamp_20)
                        .addStamp(2, "散髪",  "散髪",        R.drawable.stamp_21)
        );
        add(new StampCategory(
                        " イベント")
                        .addStamp(0, "誕生日",  "誕生日",        R.drawable.stamp_22)
                        .addStamp(0, "ゴルフ",  "ゴルフ",        R.drawable.stamp_23)
                        .addStamp(0, "旅行",  "旅行",        R.drawable.stamp_24)
                        .addStamp(0, "山",  "山",        R.drawable.stamp_25)
                        .addStamp(0, "海",  "海",        R.drawable.stamp_26)
                        .addStamp(0, "ドライブ",  "ドライブ",        R.drawable.stamp_29)
                        .addStamp(1, "撮影",  "撮影",        R.drawable.stamp_30)
                        .addStamp(1, "映画",  "映画",        R.drawable.stamp_31)
                        .addStamp(1, "ライブ",  "ライブ",        R.drawable.stamp_32)
                        .addStamp(1, "カラオケ",  "カラオケ",        R.drawable.stamp_33)
                        .addStamp(1, "イベント",  "イベント",        R.drawable.stamp_34)
        );
    }};

    /**
     * stampMap goes from stamp name to drawable id, stampRMap from drawable id back to name, and
     * sMap from drawable id to the whole Stamp; the static block below fills all three from
     * categoryStampMapList.
     */
    static final HashMap<String, Integer> stampMap = new HashMap<String, Integer>();
    static final HashMap<Integer, String> stampRMap = new HashMap<Integer, String>();
    static final HashMap<Integer, StampCategory.StampList.Stamp> sMap
            = new HashMap<Integer, StampCategory.StampList.Stamp>();

    static {
        // Each stamp of each page of each category is visited once; a repeated name or resId would
        // let the later entry overwrite the earlier one.
        for(StampCategory sc: categoryStampMapList){
            for(StampCategory.StampList sl: sc.pageList) {
                stampMap.putAll(sl.getStampMap());
                for(StampCategory.StampList.Stamp s: sl.getStampList()) {
                    sMap.put(s.resId, s);
                }
            }
        }
        // Inverts stampMap; because every name and every resId in the table is distinct, each id
        // maps back to exactly its own name.
        for(String key: stampMap.keySet()){
            stampRMap.put(stampMap.get(key), key);
        }
    }
    /**
     * An id missing from sMap makes get return null, so this call then throws
     * NullPointerException.
     */
    public static String getStampDispName(int resId) {
        return sMap.get(resId).dispName;
    }

    // すべて時間表示はミリ秒のlongか "yyyy/MM/dd" を基本とする。

    boolean isDummy = false;
    /**
     * Stays 0 until setId is called.
     */
    int id = 0;                 // 識別のため
    String name;            // タイトル
    Integer colorPosition = 0;      // イベントの色
    /**
     * fromDate and toDate are local-midnight epoch milliseconds; adding fromTime or toTime gives
     * the exact start or end instant, as validate and nextNotifyMilliSec do.
     */
    Long fromDate;           // 開始日
    /**
     * Milliseconds past midnight, from 0 to 86,340,000 (23:59) for the string getters to accept
     * it.
     */
    Long fromTime;           // 開始時間
    Long toDate;             // 終了日
    Long toTime;             // 終了時間
    String stampName;       // スタンプ
    String place;           // 場所
    String memo;            // 自由記入
    String url;             // URL
    boolean allDayFlag = false;  // 終日フラグ
    /**
     * When true, validate demands a one-day event and nextNotifyMilliSec drops occurrences after
     * repeatEndDate.
     */
    boolean repeatLimitFlg = false;
    /**
     * Null or 0 means not set; the getters then replace it with the current time.
     */
    Long repeatEndDate;            // 繰り返し終了日
    int repeatStatus = 0;         // 繰り返し
    int notifyStatus = 0;      // 通知
    boolean isEditable = true;

    /**
     * Refilled by each validate() call; hasErrors() reports whether it is non-empty.
     */
    ArrayList<String> errors = new ArrayList<String>();

    public EventData(){}

    public void setIsDummy(boolean def){this.isDummy = def;}
    public boolean isDummy(){return this.isDummy;}
    public void setEditable(boolean def){this.isEditable = def;}
    public boolean isEditable(){return this.isEditable;}

    public int getId(){return this.id;}
    public String getName(){
        return this.name;
    }
    public String getFromDate(){
        return millSec2StrDate(this.fromDate);
    }
    public String getFromDate(String fmt){
        return millSec2StrDate(this.fromDate, fmt);
    }
    public Long getFromDateL(){
        return this.fromDate;
    }
    public String getFromTime(){
        return millSec2StrTime(this.fromTime);
    }
    /**
     * Hour part only: 34,200,000 ms formats as "09:30" and yields 9.
     */
    public Integer getFromTimeI(){
        return Integer.parseInt(millSec2StrTime(this.fromTime).split(":")[0]);
    }
    public Long getFromTimeL(){return this.fromTime;}
    public String getToDate(){
        return millSec2StrDate(this.toDate);
    }
    public String getToDate(String fmt){
        return millSec2StrDate(this.toDate, fmt);
    }
    public Long getToDateL(){return this.toDate;}
    public String getToTime(){
        return millSec2StrTime(this.toTime);
    }
    public Integer getToTimeI(){
        return Integer.parseInt(millSec2StrTime(this.toTime).split(":")[0]);
    }
    public Long getToTimeL(){return this.toTime;}
    public String getStampName(){return this.stampName;}
    public String getPlace(){return this.place;}
    public String getMemo(){return this.memo;}
    public String getUrl(){return this.url;}
    public Integer getColorPosition(){return this.colorPosition;}
    public int getRepeatStatus(){return this.repeatStatus;}
    public int getNotifyStatus(){return this.notifyStatus;}
    /**
     * Walks the flags in NOTIFY_LIST order and keeps the string id of each set bit; notifyStatus 5
     * (1 | 4) gives the ids for "just" and "10 minutes before".
     */
    public ArrayList<Integer> getNotifyNameList(){
        ArrayList<Integer> res = new ArrayList<Integer>();
        for(int i=0;i<NOTIFY_LIST.size();i++) {
            if((NOTIFY_LIST.get(i) & this.notifyStatus) > 0) res.add(NOTIFY_NAME_ID_LIST.get(i));
        }
        return res;
    }
    /**
     * Same bit test, but returns the flag values themselves, reversed so the longest lead comes
     * first: notifyStatus 5 gives [4, 1].
     */
    public ArrayList<Integer> getNotifyList(){
        ArrayList<Integer> res = new ArrayList<Integer>();
        for(int i=0;i<NOTIFY_LIST.size();i++) {
            if((NOTIFY_LIST.get(i) & this.notifyStatus) > 0) res.add(NOTIFY_LIST.get(i));
        }
        Collections.reverse(res);
        return res;
    }
    public boolean isAllDay(){
        return this.allDayFlag;
    }
    public String getRepeatEndDate() {
        // Stores the fallback in the field, so later calls on the same object return that same
        // instant instead of a fresh "now".
        if(this.repeatEndDate == null || this.repeatEndDate == 0)this.repeatEndDate = Calendar.getInstance().getTimeInMillis();
        return millSec2StrDate(this.repeatEndDate);
    }
    public String getRepeatEndDate(String fmt) {
        if(this.repeatEndDate == null || this.repeatEndDate == 0)this.repeatEndDate = Calendar.getInstance().getTimeInMillis();
        return millSec2StrDate(this.repeatEndDate, fmt);
    }
    public Long getRepeatEndDateL() {
        if(this.repeatEndDate == null || this.repeatEndDate == 0)this.repeatEndDate = Calendar.getInstance().getTimeInMillis();
        return this.repeatEndDate;
    }
    public void setRepeatEndDate(String date) {
        // Goes through the Long overload, so the whole end day counts as inside the repeat range.
        setRepeatEndDate(Long.valueOf(strDate2millSec(date)));
    }
    public void setRepeatEndDate(Long _date) {
        // A positive value is moved to 23:59:59 of its local day, keeping its millisecond field; 0
        // or a negative value is stored unchanged, and the getters later treat 0 as "not set".
        if(_date > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(_date);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            _date = c.getTimeInMillis();
        }
        this.repeatEndDate = _date;
    }

    public void setRepeatLimitFlg(boolean b){
        this.repeatLimitFlg = b;
    }
    public boolean isRepeatLimit(){
        return this.repeatLimitFlg;
    }

    public void setId(int id){this.id = id;  }
    public void setName(String name){
        this.name = name;
    }
    public void setColorPosition(Integer position){this.colorPosition = position;}
    /**
     * Accepts "yyyy/MM/dd" or "yyyy-MM-dd" and stores local midnight of that day.
     */
    public void setFromDate(String date) {
        this.fromDate = strDate2millSec(date);
    }
    public void setFromDate(Long date) {
        this.fromDate = date;
    }
    /**
     * "HH:mm" becomes (hours × 60 + minutes) × 60,000 ms; "09:30" gives 34,200,000.
     */
    public void setFromTime(String time){
        this.fromTime = strTime2MillSec(time);
    }
    public void setFromTime(Long time){
        this.fromTime = time;
    }
    public void setToDate(String date) {
        this.toDate = strDate2millSec(date);
    }
    public void setToDate(Long _date) {
        this.toDate = _date;
    }
    public void setToTime(String time){
        this.toTime = strTime2MillSec(time);
    }
    public void setToTime(Long time){
        this.toTime = time;
    }
    public void setStampName(String stamp){this.stampName = stamp;}
    public void setPlace(String place){this.place = place;}
    public void setMemo(String memo){this.memo = memo;}
    public void setUrl(String url){this.url = url;  }
    /**
     * Writes the same field as setColorPosition.
     */
    public void setColoPosition(Integer pos){this.colorPosition = pos;}
    public void setRepeatStatus(int status){this.repeatStatus = status; }
    public void setNotifyStatus(int status){this.notifyStatus = status; }
    public void setAllDay(boolean flag){this.allDayFlag = flag; }

    /**
     * A position outside 0–7, negative included, throws ArrayIndexOutOfBoundsException, which is
     * caught to return the first colour.
     */
    public int getColorName() {
        try{
            return colorNameIdList[this.colorPosition];
        }catch(ArrayIndexOutOfBoundsException e){
            return colorNameIdList[0];
        }
    }

    public int getColor() {
        try{
            return colorIdList[this.colorPosition];
        }catch(ArrayIndexOutOfBoundsException e){
            return colorIdList[0];
        }
    }

    public int getBorderColor() {
        try{
            return borderColorIdList[this.colorPosition];
        }catch(ArrayIndexOutOfBoundsException e){
            return borderColorIdList[0];
        }
    }

    public int getColorDrawable(){
        try{
            return colorDrawableIdList[this.colorPosition];
        }catch(ArrayIndexOutOfBoundsException e){
            return colorDrawableIdList[0];
        }
    }

    public int getColorDrawableSquare(){
        try{
            // Position 999 is tested before indexing and picks the holiday square; any other
            // out-of-range position falls back to the system square rather than to the first
            // colour.
            if(this.colorPosition == 999)return R.drawable.calendar_color_jpholiday_square;
            return colorDrawableSquareIdList[this.colorPosition];
        }catch(ArrayIndexOutOfBoundsException e){
            return R.drawable.calendar_color_system_square;
        }
    }

    /**
     * Returns 0 for a null, empty or unknown stamp name, so callers can treat 0 as "no stamp".
     */
    public int getStampId() {
        if(this.stampName == null || this.stampName.equals("")){
            return 0;
        }else if(!stampMap.containsKey(this.stampName)){
            return 0;
        }else{
            Integer id = stampMap.get(this.stampName);
            if(id == null) return 0;
            return id;
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so errors can hold several
     * messages; the list is cleared first so messages from an earlier call do not linger.
     */
    public boolean validate(){
        boolean res = true;
        this.errors.clear();
        if(this.name == null || this.name.equals("")){
            this.errors.add("タイトルを入力してください。"); res = false;
        }
        if(this.colorPosition == null){
            this.errors.add("色を入力してください。"); res = false; }
        if(this.fromDate == null){
            this.errors.add("開始日を入力してください。"); res = false; }
        if(this.toDate == null){
            this.errors.add("終了日を入力してください。"); res = false; }
        if(this.fromTime == null){
            this.errors.add("開始時間を入力してください。"); res = false; }
        if(this.toTime == null){
            this.errors.add("終了時間を入力してください。"); res = false; }

        // Compares whole days only; the next check compares the full start and end instants.
        if(this.fromDate != null && this.toDate != null && this.fromDate > this.toDate) {
            this.errors.add("開始日時より終了日時が前になっています。"); res = false;
        }
        // Same day 10:00 to 09:00 passes the day check (dates equal) but fails here: 36,000,000 >
        // 32,400,000.
        if(this.fromDate != null && this.fromTime != null && this.toDate != null && this.toTime != null
                && this.fromDate + this.fromTime > this.toDate + this.toTime) {
            this.errors.add("開始日時より終了日時が前になっています。"); res = false;
        }

        // A repeat with an end date is allowed only for a one-day event; a null toDate with a set
        // fromDate also fails, because equals(null) is false.
        if(this.repeatLimitFlg && this.fromDate != null && !this.fromDate.equals(this.toDate)){
            this.errors.add("こちらの予定と繰り返し期間では予定登録ができません。"); res = false;
        }

        if(this.url != null && !this.url.equals("")) {
            if (!this.url.startsWith("http")) {
                this.errors.add("URLの形式が違います。"); res = false;
            }
        }

        return res;
    }
    public boolean hasErrors(){return !this.errors.isEmpty();}
    public ArrayList<String> getErrors(){return this.errors;}

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder("");
        sb.append("#EventData");
        sb.append("<");
        sb.append("id"); sb.append(": "); sb.append(this.id);
        sb.append(", ");
        sb.append("name"); sb.append(": "); sb.append(this.name);
        sb.append(", ");
        sb.append("colorPosition"); sb.append(": "); sb.append(this.colorPosition);
        sb.append(", ");
        sb.append("fromDate"); sb.append(": "); sb.append(this.fromDate);
        sb.append(", ");
        sb.append("fromTime"); sb.append(": "); sb.append(this.fromTime);
        sb.append(", ");
        sb.append("toDate"); sb.append(": "); sb.append(this.toDate);
        sb.append(", ");
        sb.append("toTime"); sb.append(": "); sb.append(this.toTime);
        sb.append(", ");
        sb.append("place"); sb.append(": "); sb.append(this.place);
        sb.append(", ");
        sb.append("memo"); sb.append(": "); sb.append(this.memo);
        sb.append(", ");
        sb.append("url"); sb.append(": "); sb.append(this.url);
        sb.append(", ");
        sb.append("stampName"); sb.append(": "); sb.append(this.stampName);
        sb.append(">");
        return sb.toString();
    }

    // スタンプ
    public static class StampCategory {
        /**
         * A named category split into pages, each page a StampList; the category names in the
         * shared table begin with a space.
         */
        public String categoryName;
        public ArrayList<StampList> pageList;
        public StampCategory(String name){
            this.categoryName = name;
            this.pageList = new ArrayList<StampList>();
        }
        /**
         * A page is added only when pageNum equals the current page count, so pages must be filled
         * in order: page 2 before page 1 exists makes pageList.get throw
         * IndexOutOfBoundsException.
         */
        public StampCategory addStamp(int pageNum, String name, String dispName, int resId){
            if(pageList.size() <= pageNum){
                this.pageList.add(new StampList());
            }
            this.pageList.get(pageNum).add(name, dispName, resId);
            return this;
        }
        public StampList get(int position){
            return this.pageList.get(position);
        }

        /**
         * One page of stamps, kept in insertion order for display.
         */
        public static class StampList {
            public ArrayList<Stamp> stampList;

            public StampList(){
                this.stampList = new ArrayList<Stamp>();
            }
            public void add(String name, String dispName, int resId){
                stampList.add(new Stamp(name, dispName, resId));
            }
            /**
             * Builds a new name-to-resId map on each call; a repeated name inside the page keeps
             * its last resId.
             */
            public HashMap<String, Integer> getStampMap(){
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                for(Stamp stamp: stampList){
                    map.putAll(stamp.toHashMap());
                }
                return map;
            }
            public ArrayList<Stamp> getStampList(){
                return this.stampList;
            }

            /**
             * name is the lookup key stored in EventData.stampName, dispName is the label shown,
             * and several stamps may share a dispName (both "出張" stamps, for instance).
             */
            public static class Stamp {
                public String name;
                public String dispName;
                public int resId;
                public Stamp(String name, String dispName, int resId){
                    this.name = name;
                    this.dispName = dispName;
                    this.resId = resId;
                }
                public HashMap<String, Integer> toHashMap(){
                    HashMap<String, Integer> map = new HashMap<String, Integer>();
                    map.put(this.name, this.resId);
                    return map;
                }
            }
        }
    }

    /**
     * Returns null for an id not in the table.
     */
    public static String getStampName(int resId){
        return stampRMap.get(resId);
    }

    /**
     * Static twin of the instance getStampId, for a name not held by an EventData.
     */
    public static int getStampId(String stampName){
        if(stampName == null || stampName.equals("")){
            return 0;
        }else if(!stampMap.containsKey(stampName)){
            return 0;
        }else{
            Integer id = stampMap.get(stampName);
            if(id == null) return 0;
            return id;
        }
    }

    /**
     * Returns the shared static list itself, so any change made by a caller is seen by every later
     * lookup.
     */
    public static ArrayList<StampCategory> getCategoryStampList() {
        return categoryStampMapList;
    }

    public static StampCategory getCategoryStampList(int pos) {
        return categoryStampMapList.get(pos);
    }

    public static StampCategory.StampList getCategoryStampList(int pos, int page) {
        return categoryStampMapList.get(pos).get(page);
    }

    /**
     * The default pattern matches what the string setters accept, so getFromDate() output can be
     * passed back to setFromDate(String).
     */
    private String millSec2StrDate(long millSec){
        /* fmt="yyyy/MM/dd" */
        return millSec2StrDate(millSec, "yyyy/MM/dd");
    }

    /**
     * Formats in the device's default time zone and locale, the same zone the parsers use, so a
     * parse followed by a format gives back the same day.
     */
    public static String sMillSec2StrDate(long millSec, String fmt){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millSec);
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(c.getTime());
    }

    private String millSec2StrDate(long millSec, String fmt){
        return sMillSec2StrDate(millSec, fmt);
    }

    private long strDate2millSec(String yyyymmdd){
        return sStrDate2millSec(yyyymmdd);
    }

    /**
     * Splits on "/" or "-", and anything other than three parts is rejected; the month is shifted
     * to Calendar's zero-based index (3 becomes 2), and out-of-range parts roll over because
     * Calendar is lenient by default.
     */
    public static long sStrDate2millSec(String yyyymmdd){
        Calendar c = Calendar.getInstance();
        String[] date = yyyymmdd.split("[/-]", 0);
        if(date.length != 3) throw new IllegalArgumentException("yyyy/MM/dd or yyyy-MM-dd Only!");
        c.set(Calendar.YEAR, Integer.parseInt(date[0]));
        c.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Parses with any SimpleDateFormat pattern and then truncates to local midnight.
     */
    public static long sStrDate2millSec(String date, String fmt){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(fmt);
        try {
            c.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            // After a failed parse the Calendar still holds the current time, so the result is
            // today's midnight rather than an error.
            e.printStackTrace();
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Accepts 0 to 86,340,000 ms (1,439 minutes, 23:59) and throws outside that range; the two
     * ends are returned directly.
     */
    public static String sMillSec2StrTime(long millSec){
        if(86340000 < millSec || millSec < 0) throw new IllegalArgumentException("0 <= millSec <= 86340000");
        if(86340000 == millSec) return "23:59";
        if(0 == millSec) return "00:00";

        // Seconds and milliseconds are truncated: 34,230,000 ms gives 570 minutes, so hour 9,
        // minute 30, "09:30".
        int min = (int)millSec / 1000 / 60;
        int hour = min / 60;
        min = min - hour * 60;
        return String.format("%02d:%02d", hour, min);
    }

    private String millSec2StrTime(long millSec) {
        return sMillSec2StrTime(millSec);
    }

    /**
     * Does no range check, so "25:00" gives 90,000,000, which sMillSec2StrTime later rejects.
     */
    private long strTime2MillSec(String time){ // only "HH:mm"
        String[] date = time.split(":", 0);
        if(date.length != 2) throw new IllegalArgumentException("HH:mm Only!");
        long val = 0;
        val += Integer.parseInt(date[0]) * 60; // 時
        val += Integer.parseInt(date[1]); // 分
        val = val * 60 * 1000;
        return val;
    }

    /**
     * Static copy of strTime2MillSec, for callers without an EventData.
     */
    public static long sStrTime2MillSec(String time){ // only "HH:mm"
        String[] date = time.split(":", 0);
        if(date.length != 2) throw new IllegalArgumentException("HH:mm Only!");
        long val = 0;
        val += Integer.parseInt(date[0]) * 60; // 時
        val += Integer.parseInt(date[1]); // 分
        val = val * 60 * 1000;
        return val;
    }

    /**
     * Expects "date time" separated by one space, with the date in either form sStrDate2millSec
     * takes; only hours and minutes of the time are used, so any seconds are dropped.
     */
    public static long sStrDateTime2millSec(String date_time) {
        String[] buff = date_time.split(" ");
        String[] dt = buff[1].split(":");
        return sStrDate2millSec(buff[0]) + sStrTime2MillSec(dt[0]+":"+dt[1]);
    }

    /**
     * Static lookup by position with the same first-entry fallback as the instance getter.
     */
    public static Integer getColorDrawable(int pos){
        try {
            return colorDrawableIdList[pos];
        } catch (ArrayIndexOutOfBoundsException e) {
            return colorDrawableIdList[0];
        }
    }

    public static Integer getColorName(int pos){
        try {
            return colorNameIdList[pos];
        } catch (ArrayIndexOutOfBoundsException e) {
            return colorNameIdList[0];
        }
    }

    /**
     * Returns the live static map, so a caller's changes affect every stamp lookup.
     */
    public static HashMap<String, Integer> getStampMap() {
        return stampMap;
    }

    /**
     * Object.clone makes a shallow copy: the two objects share the same errors list, while the
     * Long and String fields point to the same immutable values.
     */
    @Override
    public EventData clone() throws CloneNotSupportedException {
        return (EventData) super.clone();
    }

    /**
     * Returns the epoch milliseconds of the next occurrence strictly after now, or 0 when there is
     * no repeat or when repeatLimitFlg is set and that occurrence falls after repeatEndDate.
     * Notification lead times are not subtracted here.
     */
    public long nextNotifyMilliSec(){
        // REPEAT_NON = 0;          // 繰り返しなし
        // REPEAT_EVERY_DAY = 1;   // 毎日
        // REPEAT_WEEKDAY = 2;     // 平日
        // REPEAT_EVERY_WEEK = 3;  // 毎週
        // REPEAT_BI_WEEK = 4;     // 隔週
        // REPEAT_EVERY_MONTH = 5; // 毎月
        // REPEAT_EVERY_YEAR = 6;  // 毎年
        long res = 0;
        Calendar nowCal = Calendar.getInstance();
        long now = nowCal.getTimeInMillis();
        switch(this.getRepeatStatus()){
            // Uses today's date with the event's start time and ignores fromDate; if that time has
            // passed, the result is tomorrow at the same time.
            case REPEAT_EVERY_DAY:
                // 毎日
                // 時刻を設定する
                String[] fromTime = getFromTime().split(":");
                nowCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(fromTime[0]));
                nowCal.set(Calendar.MINUTE, Integer.valueOf(fromTime[1]));
                nowCal.set(Calendar.SECOND, 0);
                nowCal.set(Calendar.MILLISECOND, 0);
                res = nowCal.getTimeInMillis();
                if(now >= res){
                    // 現在の時刻を超えている場合は１日プラスする。
                    nowCal.add(Calendar.DAY_OF_MONTH, 1);
                    res = nowCal.getTimeInMillis();
                }
                if(repeatLimitFlg){
                    // 繰り返し終了日を設定している場合、チェックする。
                    if (res > getRepeatEndDateL())
                        res = 0;
                }
                break;
            // Starts from today at the start time and steps one day at a time until it reaches a
            // time past now that is not a weekend day and not a Japanese holiday.
            case REPEAT_WEEKDAY:
                // 平日
                // 時刻を設定する
                String[] fromTimeWeek = getFromTime().split(":");
                nowCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(fromTimeWeek[0]));
                nowCal.set(Calendar.MINUTE, Integer.valueOf(fromTimeWeek[1]));
                nowCal.set(Calendar.SECOND, 0);
                nowCal.set(Calendar.MILLISECOND, 0);
                res = nowCal.getTimeInMillis();
                // 平日を計算するための日本の祝日算出クラスの初期設定
                JpHoliday jh = new JpHoliday(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH) + 1, nowCal.get(Calendar.DAY_OF_MONTH));
                // Today counts only when it is a working day; otherwise the loop looks from tomorrow.
                if(jh.isHoliday()
                        || nowCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                        || nowCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                    // Setting res to now makes the loop below run at least once, so a non-working
                    // today is never returned.
                    res = now;
                }
                // 現在時刻を超えていて、日本の祝日ではないかつ、土日でないなら通知する。
                while(now >= res){
                    // 一日加算する。
                    nowCal.add(Calendar.DAY_OF_MONTH, 1);
                    // 日本の祝日クラスも再設定
                    jh.setYear(nowCal.get(Calendar.YEAR))
                            .setMonth(nowCal.get(Calendar.MONTH) + 1)
                            .setDay(nowCal.get(Calendar.DAY_OF_MONTH)).reCalc();
                    // continue leaves res at or before now, so the loop keeps going until it
                    // reaches a working day.
                    if(jh.isHoliday()
                            || nowCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                            || nowCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                        continue;
                    }
                    // The candidate is accepted once it is later than now; the loop condition then
                    // ends the loop.
                    res = nowCal.getTimeInMillis();
                }
                if(repeatLimitFlg) {
                    if (res > getRepeatEndDateL())
                        res = 0;
                    // 繰り返し終了日を設定している場合、チェックする。
                }
                break;
            // Starts from the event's start instant, remembers its weekday, and walks forward one
            // day at a time to the first day with that weekday that lies after now.
            case REPEAT_EVERY_WEEK:
                nowCal.setTimeInMillis(getFromDateL() + getFromTimeL());
                int week = nowCal.get(Calendar.DAY_OF_WEEK);
                nowCal.add(Calendar.DAY_OF_MONTH, 1);
                res = 0;
                // res starts at 0 so the loop always runs; the day added just above and the one
                // added at the top of the loop mean the start day itself is never returned, and
                // the first possible match is one week later.
                while(now >= res || week != nowCal.get(Calendar.DAY_OF_WEEK)){
                    nowCal.add(Calendar.DAY_OF_MONTH, 1);
                    res = nowCal.getTimeInMillis();
                }
                if(repeatLimitFlg){
                    // 繰り返し終了日を設定している場合、チェックする。
                    if (res > getRepeatEndDateL())
                        res = 0;
                }
                break;
            // Like the weekly case, but only weeks an even number of whole weeks after fromDate
            // qualify.
            case REPEAT_BI_WEEK:
                nowCal.setTimeInMillis(getFromDateL() + getFromTimeL());
                int biweek = nowCal.get(Calendar.DAY_OF_WEEK);
                nowCal.add(Calendar.DAY_OF_MONTH, 1);
                // Whole weeks from the start day's midnight to the candidate, using 604,800,000 ms
                // per week: a Monday 10:00 start gives 1 week for the next Monday (skipped) and 2
                // for the one after (accepted).
                int totalWeek = (int)((nowCal.getTimeInMillis() - getFromDateL())/(1000*60*60*24*7));
                res = 0;
                while(now >= res || biweek != nowCal.get(Calendar.DAY_OF_WEEK) || totalWeek%2 != 0){
                    nowCal.add(Calendar.DAY_OF_MONTH, 1);
                    res = nowCal.getTimeInMillis();
                    totalWeek = (int)((nowCal.getTimeInMillis() - getFromDateL())/(1000*60*60*24*7));
                }
                if(repeatLimitFlg){
                    // 繰り返し終了日を設定している場合、チェックする。
                    if (res > getRepeatEndDateL())
                        res = 0;
                }
                break;
            case REPEAT_EVERY_MONTH:
                nowCal.setTimeInMillis(getFromDateL() + getFromTimeL());
                res = nowCal.getTimeInMillis();
                // Each try counts its months from the start, because Calendar.add(MONTH) clamps
                // the day where the month is shorter: Jan 31 plus one month gives the last day of
                // February, and Jan 31 plus two months gives Mar 31 again.
                int months = 0;
                while(now >= res){
                    nowCal.setTimeInMillis(getFromDateL() + getFromTimeL());
                    nowCal.add(Calendar.MONTH, ++months);
                    res = nowCal.getTimeInMillis();
                }
                if(repeatLimitFlg){
                    // 繰り返し終了日を設定している場合、チェックする。
                    if (res > getRepeatEndDateL())
                        res = 0;
                }
                break;
            case REPEAT_EVERY_YEAR:
                nowCal.setTimeInMillis(getFromDateL() + getFromTimeL());
                res = nowCal.getTimeInMillis();
                // Counted from the start like the months above, so Feb 29 comes back in leap years.
                int years = 0;
                while(now >= res){
                    nowCal.setTimeInMillis(getFromDateL() + getFromTimeL());
                    nowCal.add(Calendar.YEAR, ++years);
                    res = nowCal.getTimeInMillis();
                }
                if(repeatLimitFlg){
                    // 繰り返し終了日を設定している場合、チェックする。
                    if (res > getRepeatEndDateL())
                        res = 0;
                }
                break;
            // No repeat: res stays 0.
            case REPEAT_NON:
            default:
                break;
        }
        // Callers must treat 0 as "nothing to schedule", not as the epoch.
        return res;
    }
}
