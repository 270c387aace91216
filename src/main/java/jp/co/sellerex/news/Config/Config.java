/*
 * Holds the app-wide constants: server endpoint URLs, key names for each kind of last-fetch
 * record, timeouts, refetch intervals, screen and tab ids, outside web pages, and API result and
 * content codes. Every endpoint is derived from SERVER_URL when the class is first loaded.
 */
package jp.co.sellerex.news.Config;

public class Config {
    // APIのURL設定（システムプロパティ news.server.url があればそのサーバーを使う）
    public final static String SERVER_URL = System.getProperty("news.server.url", "https://server.example");
    /**
     * These concatenations run once in the static initializer, so the "news.server.url" system
     * property must be set before Config is first touched. Setting it later leaves every endpoint
     * on the old server.
     */
    public final static String GET_VERSION = SERVER_URL + "/apl/versions";
    public final static String GET_INFO = SERVER_URL + "/apl/info";
    public final static String GET_TAB = SERVER_URL + "/apl/tab";
    public final static String GET_TOP_TAB = SERVER_URL + "/apl/top_tab";
    public final static String GET_ARTICLE = SERVER_URL + "/apl/article";
    public final static String REGIST_TOKEN = SERVER_URL + "/apl/token_regist";
    public final static String REGIST_USER_DATA = SERVER_URL + "/apl/user_data_regist";
    public final static String GET_CALENDAR = SERVER_URL + "/apl/calendar";
    public final static String GET_EVENT = SERVER_URL + "/apl/event";
    public final static String SHARE_URL = SERVER_URL + "/apl/share/store";
    /**
     * SHARE_DOMAIN is a literal rather than a value built from SERVER_URL, so it stays fixed when
     * the system property points somewhere else.
     */
    public final static String SHARE_DOMAIN = "https://server.example";
    /**
     * The history, exchange and apply endpoints all extend the walking path, so they move together
     * with GET_WALKING.
     */
    public final static String GET_WALKING = SERVER_URL + "/apl/walking";
    public final static String GET_WALKING_HISTORY = SERVER_URL + "/apl/walking/history";
    public final static String POST_WALKING_EXCHANGE = SERVER_URL + "/apl/walking/exchange";
    public final static String POST_WALKING_APPLY = SERVER_URL + "/apl/walking/apply";

    //各アクセスの区分を示すためのパラメータ
    public final static String IS_FIRST_INIT = "is_first_init;";
    /**
     * Each key text ends with ";" as part of the name, so code that compares or stores these names
     * must use the constants rather than retyped text.
     */
    public final static String LAST_ARTICLE_GET_TIME = "last_article_get_time;";
    public final static String LAST_TOP_ARTICLE_GET_TIME = "last_top_article_get_time;";
    public final static String LAST_INFO_ID = "last_info_id;";
    public final static String LAST_TAB_GET_TIME = "last_tab_get_time;";
    public final static String LAST_CALENDAR_GET_TIME = "last_calendar_get_time;";
    /**
     * There is one last-fetch key for each kind of fetched content: articles, top articles, tabs,
     * calendar and events, plus the last info id.
     */
    public final static String LAST_EVENT_GET_TIME = "last_event_get_time;";


    //SharedPreference名
    public final static String SHARED_PREFERENCE = "shared_preference";


    //SERVER API VERSION
    public static final String API_VERSION = "2";

    // APP_ID
    public static final String APP_ID = "YOUR_APP_ID";

    // USER_AGENT
    public static final String USER_AGENT = "NEWS APP";

    // 画面ID
    public static final int SCREENID_INIT = 1;
    /**
     * Screen ids run from 1 to 28 with no gaps or repeats; the walking screens carry the count on
     * from 23 to 28.
     */
    public static final int SCREENID_ARTICLE_LIST  = 2;
    public static final int SCREENID_WEB_TRANSITION  = 3;
    public static final int SCREENID_ARTICLE_DETAIL_APP  = 4;
    public static final int SCREENID_SETTING  = 5;
    public static final int SCREENID_USER_INFO  = 6;
    public static final int SCREENID_TERM  = 7;
    public static final int SCREENID_PRIVACY  = 8;
    public static final int SCREENID_VERSION_INFO  = 9;
    public static final int SCREENID_LEAGL  = 10;
    public static final int SCREENID_WEBSITE  = 11;
    public static final int SCREENID_PRODUCT  = 12;
    public static final int SCREENID_STOCK_PRICE  = 13;
    public static final int SCREENID_CSR  = 14;
    public static final int SCREENID_ABOUT_APP  = 15;
    public static final int SCREENID_TAB_SORT  = 16;
    public static final int SCREENID_CALENDAR  = 17;
    public static final int SCREENID_CALENDAR_MONTH  = 18;
    public static final int SCREENID_CALENDAR_LIST  = 19;
    public static final int SCREENID_CALENDAR_NEW  = 20;
    public static final int SCREENID_CALENDAR_EDIT  = 21;
    public static final int SCREENID_CALENDAR_EVENT  = 22;

    public static final int SCREENID_WORLD_CLOCK  = 23;
    public static final int SCREENID_WALKING_TOP  = 24;
    public static final int SCREENID_WALKING_GRAPH_DAYLY_TOP  = 25;
    public static final int SCREENID_WALKING_GRAPH_WEEKLY_TOP  = 26;
    public static final int SCREENID_WALKING_GRAPH_MONTHLY_TOP  = 27;
    public static final int SCREENID_WALKING_HISTORY_TOP  = 28;

    // 固定TAB_ID
    public static final int TABID_TOP = 1;
    /**
     * Tab ids 1 and 2 are low values, while the other fixed tabs count down from 9999 to 9993, so
     * no two tabs share an id.
     */
    public static final int TABID_FEATURE = 2;
    public static final int TABID_CSR_ACTIVITY = 9999;
    public static final int TABID_STOCK_PRICE_INFO = 9998;
    public static final int TABID_PRODUCT_INFO = 9997;
    public static final int TABID_SETTING = 9996;
    public static final int TABID_SEARCH = 9995;
    public static final int TABID_FAVORITE = 9994;
    public static final int TABID_CALENDAR = 9993;

    // TAB_ID上限数
    public static final int TABID_TOP_LIMIT = 30;
    /**
     * The top and feature tab limits are both 30, against the default limit of 10 below.
     */
    public static final int TABID_FEATURE_LIMIT = 30;

    // デフォルト上限数
    public static final int TABID_DEFAULT_LIMIT = 10;

    //リクエスト先のタイムアウト共通設定(単位ミリ秒)
    public static final int connectionTimeOut = 5 * 1000;
    /**
     * Timeouts are in milliseconds: 5 * 1000 gives a 5,000 ms connect limit and 30 * 1000 gives a
     * 30,000 ms read limit.
     */
    public static final int readTimeOut = 30 * 1000;

    //最新情報、お知らせの最終取得時間の差、10分以上の場合、再取得
    public static final int LAST_GET_INTERVAL = 10 * 60 * 1000;

    //タブの最終取得時間の差、1時間以上の場合、再取得
    public static final int LAST_TAB_GET_INTERVAL = 60 * 60 * 1000;

    //カレンダーの最終取得時間の差、 1時間以上の場合、再取得
    public static final int LAST_CALENDAR_GET_INTERVAL = 60 * 60 * 1000;

    //イベントの最終取得時間の差、 1時間以上の場合、再取得
    public static final int LAST_EVENT_GET_INTERVAL = 60 * 60 * 1000;


    // 遷移するWEBサイト
    // 公式HP
    public static final String WEB_OFFICIAL_URI = "https://corporate.example/";
    //会社概要
    public static final String WEB_PROFILE_URI = WEB_OFFICIAL_URI + "company/profile/top.html";
    //経営理念
    public static final String WEB_PHILOSOPHY_URI = WEB_OFFICIAL_URI + "company/philosophy/philosophy.html?page=company_philosophy";
    //国内拠点
    public static final String WEB_DOMESTIC_URI = WEB_OFFICIAL_URI + "company/base/domestic.html";
    //国内グループ
    public static final String WEB_OFFICE_URI = WEB_OFFICIAL_URI + "company/base/office.html";
    //役員
    public static final String WEB_OFFICER_URI = WEB_OFFICIAL_URI + "company/profile/officer/";
    //製品サイト
    public static final String WEB_PRODUCT_URI = WEB_OFFICIAL_URI + "product/";
    //CSRサイト
    public static final String WEB_CSR_URI = WEB_OFFICIAL_URI + "csr/";
    //ニュースリリース
    public static final String WEB_STOCK_PRICE_URI = WEB_OFFICIAL_URI + "news/";
    //海外拠点
    public static final String WEB_GROUPLIST_URI = WEB_OFFICIAL_URI + "company/base/grouplist/asia.html";

    //歩数機能のWEB
    //キャンペーン参加登録サイト
    public static final String WALKING_APPLY_URL = "https://photo-community.example/news/walking/";
    //会員ポイント設定サイト
    public static final String WALKING_SETTING = "https://corporate.example/news/app/settings/";

    //歩数機能キャンペーンについてサイト
    public static final String WALKING_ABOUT_URL = "https://corporate.example/news/app/campaign/";

    //歩数機能キャンペーンの交換完了サイト
    public static final String WALKING_COMPLETE_URL = "https://photo-community.example/etool/appli/complete.php";


    /**
     * 共通例外コード
     */
    public static final String API_SUCCESS = "00";          //正常

    //コンテンツ区分
    public static final int CONTENT_TYPE_IMAGE = 1;      //画像
    /**
     * The content type codes are not contiguous: 1 is image, 2 is YouTube and 6 is an in-app link,
     * so the values 3 to 5 match none of these constants.
     */
    public static final int CONTENT_TYPE_YOUTUBE = 2;    //YouTube動画
    public static final int CONTENT_TYPE_APP_LINK = 6;   //アプリ内部のリンク

}
