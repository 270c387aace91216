/*
 * Gathers the app's static helpers. Server calls go through APIConnectBase, whose listeners act on
 * the JSON reply. Replies are cached in SQLite tables for tabs, articles, article contents,
 * favorites, calendars and company events, next to user events that are stored only on the device.
 * Each DB method opens its own connection through openDb and closes it before returning, and each
 * save checks errCd through array() so a failed reply leaves the tables untouched.
 * SharedPreferences hold the device id, the token, the last info id and fetch timestamps. The
 * calendar part expands stored and repeating events into per-day and per-hour maps with Japanese
 * holidays, and it schedules exact notification alarms.
 */
package jp.co.sellerex.news.Util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.co.sellerex.news.Calendar.Receiver.NotifyReceiver;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.ArticleData;
import jp.co.sellerex.news.Data.ArticleDetailData;
import jp.co.sellerex.news.Data.CalendarData;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Data.TabData;
import jp.co.sellerex.news.InfoModalActivity;
import jp.co.sellerex.news.Model.CalTodayModel;

/**
 * アプリ共通の処理 (サーバー通信、DB、設定値、カレンダー計算)
 * DB は MyOpenHelper (assets の olympus.sqlite + onUpgrade)、設定値は Config.SHARED_PREFERENCE。
 */
public class Util {

    /**
     * versionCheckApi calls onFailed both for a server error and for an outdated app, so a caller
     * cannot tell these two cases apart.
     */
    public interface UtilCallback {
        void onSuccess();

        void onFailed();
    }

    private static final String PREF_UUID = "uuid;";
    private static final String PREF_DEVICE_TOKEN = "device_token;";
    /**
     * The format used by getNowDate and parseTime, both with Locale.JAPAN, so a saved timestamp
     * parses back to the same instant.
     */
    private static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * A fixed 24-hour day. days() divides by it and rounds, so days that are an hour shorter or
     * longer still count as one.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    // 23:59 (EventData の時刻の上限)
    private static final long LAST_MINUTE = 23 * 60 * 60 * 1000L + 59 * 60 * 1000L;
    // 祝日の疑似イベントの色 (TimelineRowAdapter, EventData.getColorDrawableSquare)
    private static final int HOLIDAY_COLOR_POSITION = 999;
    /**
     * The value of the type column that marks company holidays. getHoliday filters on it.
     */
    private static final int EVENT_TYPE_COMPANY_HOLIDAY = 2;
    // EventData.NOTIFY_LIST と同じ順の通知の何分前か
    private static final int[] NOTIFY_MINUTES = {0, 5, 10, 15, 20, 30, 60, 120, 180, 360, 1440, 2880};

    /**
     * These are both the JSON keys copied into the tabs table and the columns that isTabChenged
     * compares. The order matters there, because the cursor is read by index in this order.
     */
    private static final String[] TAB_COLUMNS = {"tabId", "tabName", "tabColor", "tabTextColor", "tabUrl", "tabLimit", "orderNum"};
    /**
     * The keys storeArticles copies from each article object. updateTime is not in the list
     * because it is added separately after being converted to milliseconds.
     */
    private static final String[] ARTICLE_COLUMNS = {"tabId", "tabCategoryId", "articleId", "articleRead", "articleImgUrl",
            "articleDetailTitle", "articleDetailUrl", "releaseDay", "articleDeleteFlg", "articleDisplayNumber", "appLinkType", "appLinkId"};
    /**
     * The keys copied for each content row. articleId and tabId are not listed because
     * storeArticles sets them from the parent article's key.
     */
    private static final String[] DETAIL_COLUMNS = {"contentId", "articleDetailText", "articleDetailContentUrl", "contentType",
            "contentName", "contentSort", "contentDeleteFlg", "boldFlg", "fontFlg", "appLinkType", "appLinkId", "appLinkText"};
    // お気に入りへコピーする列
    private static final String FAVORITE_ARTICLE_COLUMNS = "tabId, tabCategoryId, articleId, articleRead, articleImgUrl,"
            + " articleDetailTitle, articleDetailUrl, releaseDay, articleDeleteFlg, articleDisplayNumber, updateTime, appLinkType, appLinkId";
    /**
     * Each list is used on both sides of INSERT … SELECT in addBookmark, so every column lands in
     * the column of the same name. Unlike ARTICLE_COLUMNS, the article list includes updateTime.
     */
    private static final String FAVORITE_DETAIL_COLUMNS = "tabId, articleId, contentId, articleDetailText, articleDetailContentUrl,"
            + " contentType, contentName, contentSort, contentDeleteFlg, boldFlg, fontFlg, appLinkType, appLinkId, appLinkText";

    // ------------------------------------------------------------------------------------------
    // アプリ・通信
    // ------------------------------------------------------------------------------------------

    /**
     * 必要なアプリのバージョンを確認する。古い場合は更新を促すダイアログを出して onFailed。
     * 通信に失敗した場合も onFailed。
     */
    public static void versionCheckApi(final Context ctx, int loaderId, final UtilCallback callback) {
        // ctx is used three ways: for the request, as the owner of the dialog, and, through the
        // cast at the end, as a FragmentActivity for the LoaderManager.
        APIConnectBase api = new APIConnectBase(ctx);
        api.setURL(Config.GET_VERSION);
        api.setType("POST");
        api.putParam("app_id", Config.APP_ID);
        api.putParam("os_type", "2");
        api.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(JSONObject json) {
                // Any errCd other than Config.API_SUCCESS, including a missing key, fails without
                // showing a dialog.
                if (!Config.API_SUCCESS.equals(json.optString("errCd"))) {
                    callback.onFailed();
                } else if (compareVersion(getVersionName(ctx), json.optString("version")) < 0) {
                    // The dialog cannot be cancelled, and its OK button has no listener, so the
                    // button only closes it. What happens next is left to the caller's onFailed.
                    new AlertDialog.Builder(ctx)
                            .setMessage("新しいバージョンのアプリがあります。アップデートしてからご利用ください。")
                            .setPositiveButton("OK", null)
                            .setCancelable(false)
                            .show();
                    callback.onFailed();
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onPostFailed(String message) {
                callback.onFailed();
            }
        });
        // Any Context that is not a FragmentActivity fails here with a ClassCastException.
        api.exec_post(LoaderManager.getInstance((FragmentActivity) ctx), loaderId);
    }

    // "1.10.2" 形式を数値で比較する
    private static int compareVersion(String a, String b) {
        // The strings are split on literal dots and compared part by part as numbers, not as text.
        // For example, "1.10.2" against "1.10" compares 1 with 1, then 10 with 10, then 2 with a
        // padded 0, and returns a positive result.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            // A missing part counts as 0, so "1.2" and "1.2.0" compare equal. A part that is not a
            // number, such as "2-beta", also reads as 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * お知らせを取得し、前回表示した ID より新しいものがあればお知らせ画面に画像を表示する。
     * 表示した中で一番新しい ID を保存する。
     */
    public static void getInfoApi(final Context ctx, int loaderId) {
        APIConnectBase api = new APIConnectBase(ctx);
        api.setURL(Config.GET_INFO);
        api.setType("POST");
        api.putParam("app_id", Config.APP_ID);
        api.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(JSONObject json) {
                // A failed reply, or one with no info array, leaves the saved id unchanged and
                // shows nothing.
                JSONArray info = array(json, "info");
                if (info == null) return;
                SharedPreferences pref = prefs(ctx);
                // Reads as 0 when nothing is saved yet, so on the first run every item with a
                // positive id counts as new.
                int lastId = pref.getInt(Config.LAST_INFO_ID, 0);
                int newestId = lastId;
                ArrayList<String> images = new ArrayList<String>();
                for (int i = 0; i < info.length(); i++) {
                    JSONObject item = info.optJSONObject(i);
                    // Items at or below the last id were shown before and are skipped. The rest
                    // are taken in reply order, without sorting by id.
                    if (item.optInt("infoId") <= lastId) continue;
                    // Keeps the largest new id. For example, a last id of 5 and new items 7 and 6
                    // saves 7.
                    newestId = Math.max(newestId, item.optInt("infoId"));
                    JSONArray details = item.optJSONArray("infoDetails");
                    for (int j = 0; details != null && j < details.length(); j++) {
                        images.add(details.optString(j));
                    }
                }
                // The id is saved before the screen opens, and even when the new items carried no
                // images, so those items are not offered again.
                pref.edit().putInt(Config.LAST_INFO_ID, newestId).apply();
                if (images.isEmpty()) return;
                // The image URLs from every new item are shown together in one screen. ctx must be
                // an Activity, and the result comes back under InfoModalActivity.REQUEST_CODE.
                Intent intent = new Intent(ctx, InfoModalActivity.class);
                intent.putStringArrayListExtra("infoDetails", images);
                ((Activity) ctx).startActivityForResult(intent, InfoModalActivity.REQUEST_CODE);
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onPostFailed(String message) {
            }
        });
        api.exec_post(LoaderManager.getInstance((FragmentActivity) ctx), loaderId);
    }

    /**
     * 画面表示を計測する (画面ID、カスタムディメンション 1: タブID, 2: 記事ID)
     */
    public static void registAnalytics(Context ctx, int screenId, Integer tabId, Integer articleId) {
        // The screen name is set on the shared tracker itself, so it stays set for later hits. The
        // custom dimensions belong to this hit only.
        Tracker tracker = App.get(ctx).getTracker();
        tracker.setScreenName(String.valueOf(screenId));
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        // A dimension is added only when its id is not null, so a null tab or article id sends the
        // hit without that index.
        if (tabId != null) builder.setCustomDimension(1, String.valueOf(tabId));
        if (articleId != null) builder.setCustomDimension(2, String.valueOf(articleId));
        tracker.send(builder.build());
    }

    /**
     * Returns an empty string when the package cannot be found. compareVersion then reads it as 0,
     * which is older than any positive server version.
     */
    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 端末の識別子。初回に作って保存したものを返す。
     */
    public static String getUuid(Context ctx) {
        SharedPreferences pref = prefs(ctx);
        String uuid = pref.getString(PREF_UUID, "");
        // The id is created on the first call and saved, so every later call returns the same
        // value until the preferences are cleared.
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString(PREF_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * FCM のトークン。取得できたものは保存し、取得できない間 (未取得・Firebase 未初期化) は保存済みのものを返す。
     */
    public static String getDeviceToken(Context ctx) {
        SharedPreferences pref = prefs(ctx);
        // The token call is skipped when no FirebaseApp is initialised, because
        // FirebaseInstanceId.getInstance() needs the default app.
        if (!FirebaseApp.getApps(ctx).isEmpty()) {
            // 未取得の場合は null が返り、取得が始まる
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                pref.edit().putString(PREF_DEVICE_TOKEN, token).apply();
            }
        }
        // Returns whatever token was saved last. A token obtained earlier is still returned while
        // a new one is pending, and the result is empty if no token was ever obtained.
        return pref.getString(PREF_DEVICE_TOKEN, "");
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    // YouTube Android Player API のキー (システムプロパティ youtube.api.key があればそれを使う)
    public static String getYouTubeKey() {
        // The literal default is returned whenever the youtube.api.key system property is not set.
        return System.getProperty("youtube.api.key", "YOUR_YOUTUBE_API_KEY");
    }

    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static int convertDp2Px(float dp, Context ctx) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 最終取得日時として保存し、last_get_datetime として送る形式
    public static String getNowDate() {
        // Uses the device's default time zone and DATE_TIME_FORMAT, so isAvailableDate can parse
        // the value back.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.JAPAN).format(new Date());
    }

    /**
     * 再取得が必要か (保存した取得日時から Config.LAST_GET_INTERVAL 以上経っているか)
     */
    public static boolean isAvailableDate(Context ctx, String key) {
        return isAvailableDate(ctx, key, Config.LAST_GET_INTERVAL);
    }

    /**
     * 再取得が必要か。取得日時が保存されていない・読めない場合も再取得する。
     */
    public static boolean isAvailableDate(Context ctx, String key, int interval) {
        // A missing or unreadable timestamp parses to 0, and the check below treats 0 as "must
        // fetch".
        long last = parseTime(prefs(ctx).getString(key, ""), DATE_TIME_FORMAT);
        // interval is compared with elapsed milliseconds. For example, saved at 10:00:00 and now
        // 10:05:00 gives 300,000, which is below an interval of 600,000, so there is no refetch
        // yet.
        return last == 0 || System.currentTimeMillis() - last >= interval;
    }

    // ------------------------------------------------------------------------------------------
    // タブ
    // ------------------------------------------------------------------------------------------

    public static void saveTabs(Context ctx, JSONObject json) {
        // A failed reply returns before the DB is opened, so the saved tabs survive a server
        // error.
        JSONArray tabs = array(json, "tabs");
        if (tabs == null) return;
        SQLiteDatabase db = openDb(ctx);
        db.beginTransaction();
        try {
            // The table is fully replaced inside one transaction. An exception before
            // setTransactionSuccessful makes endTransaction roll back, and the old tabs are kept.
            db.delete("tabs", null, null);
            for (int i = 0; i < tabs.length(); i++) {
                db.insert("tabs", null, values(tabs.optJSONObject(i), TAB_COLUMNS));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The DB is closed on every path, including exceptions, because each helper opens its
            // own connection through openDb.
            db.close();
        }
    }

    /**
     * 取得したタブが保存済みのタブと違うか
     */
    public static boolean isTabChenged(Context ctx, JSONObject json) {
        JSONArray tabs = array(json, "tabs");
        // A failed reply counts as unchanged.
        if (tabs == null) return false;
        ArrayList<String> received = new ArrayList<String>();
        for (int i = 0; i < tabs.length(); i++) {
            StringBuilder sb = new StringBuilder();
            for (String col : TAB_COLUMNS) {
                // Builds one tab-separated line per tab, with JSON null written as empty. Stored
                // NULLs are written the same way below, so both sides render alike.
                sb.append(tabs.optJSONObject(i).isNull(col) ? "" : tabs.optJSONObject(i).optString(col)).append('\t');
            }
            received.add(sb.toString());
        }
        ArrayList<String> stored = new ArrayList<String>();
        SQLiteDatabase db = openDb(ctx);
        // Columns are requested in TAB_COLUMNS order, so index i in the loop below lines up with
        // the JSON keys used above.
        Cursor c = db.query("tabs", TAB_COLUMNS, null, null, null, null, null);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < TAB_COLUMNS.length; i++) {
                sb.append(c.isNull(i) ? "" : c.getString(i)).append('\t');
            }
            stored.add(sb.toString());
        }
        c.close();
        db.close();
        // Both lists are sorted before comparing, so only the set of row lines matters, not the
        // order of the reply array. The same tabs sent in a different array order return false.
        Collections.sort(received);
        Collections.sort(stored);
        return !received.equals(stored);
    }

    /**
     * ユーザーの並び順のタブ。新しいタブはサーバーの順で後ろに加え、なくなったタブは除いて並び順を保存する。
     */
    public static ArrayList<TabData> getUserTabs(Context ctx) {
        SQLiteDatabase db = openDb(ctx);
        // The left join keeps tabs that have no user position. "u.orderNum IS NULL" is 0 for
        // placed tabs and 1 for new ones, so placed tabs come first in the user's order and new
        // tabs follow in the server's orderNum. Tabs the server removed are missing from tabs and
        // drop out.
        ArrayList<TabData> list = readTabs(db.rawQuery("SELECT t.* FROM tabs t LEFT JOIN userTabs u ON u.tabId = t.tabId"
                + " ORDER BY u.orderNum IS NULL, u.orderNum, t.orderNum", null));
        db.close();
        // Writing the list back renumbers positions from 0, gives new tabs a saved position and
        // drops entries for removed tabs.
        changeTabSort(ctx, list);
        return list;
    }

    /**
     * タブ (保存されていない場合は名前も URL もないタブ)
     */
    public static TabData getTab(Context ctx, int tabId) {
        SQLiteDatabase db = openDb(ctx);
        ArrayList<TabData> list = readTabs(db.rawQuery("SELECT * FROM tabs WHERE tabId = ?", new String[]{String.valueOf(tabId)}));
        db.close();
        // An unknown id gives a new TabData with empty name and FFFFFF color, so callers never
        // receive null.
        return list.isEmpty() ? new TabData(tabId, "", "FFFFFF") : list.get(0);
    }

    public static void changeTabSort(Context ctx, ArrayList<TabData> tabs) {
        SQLiteDatabase db = openDb(ctx);
        db.beginTransaction();
        try {
            // All positions are replaced in one transaction, and list order becomes orderNum. For
            // example, tabs [5, 2, 9] save 5→0, 2→1 and 9→2.
            db.delete("userTabs", null, null);
            for (int i = 0; i < tabs.size(); i++) {
                ContentValues v = new ContentValues();
                v.put("tabId", tabs.get(i).tabId);
                v.put("orderNum", i);
                db.insert("userTabs", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Reads every row and closes the cursor. The caller still owns the DB and closes it
     * afterwards.
     */
    private static ArrayList<TabData> readTabs(Cursor c) {
        ArrayList<TabData> list = new ArrayList<TabData>();
        while (c.moveToNext()) {
            TabData tab = new TabData(num(c, "tabId"), str(c, "tabName"), str(c, "tabColor"));
            tab.tabTextColor = str(c, "tabTextColor");
            tab.tabUrl = str(c, "tabUrl");
            tab.tabLimit = num(c, "tabLimit");
            list.add(tab);
        }
        c.close();
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // 記事
    // ------------------------------------------------------------------------------------------

    /**
     * トップタブの記事を保存する (タブID 1 として)
     */
    public static void saveArticlesForTop(Context ctx, JSONObject json) {
        storeArticles(ctx, json, Config.TABID_TOP);
    }

    /**
     * 各タブの記事を保存する
     */
    public static void saveArticles(Context ctx, JSONObject json) {
        storeArticles(ctx, json, null);
    }

    // 同じタブの同じ記事は置き換え、削除された記事は消す
    private static void storeArticles(Context ctx, JSONObject json, Integer tabId) {
        // A failed reply, or one with no articles array, returns before the DB is opened.
        JSONArray articles = array(json, "articles");
        if (articles == null) return;
        SQLiteDatabase db = openDb(ctx);
        db.beginTransaction();
        try {
            for (int i = 0; i < articles.length(); i++) {
                JSONObject a = articles.optJSONObject(i);
                // When tabId is given it overrides the article's own tabId. Top-tab copies are
                // therefore stored apart from the same article in its regular tab.
                ContentValues v = values(a, ARTICLE_COLUMNS);
                if (tabId != null) v.put("tabId", tabId);
                // The key is (articleId, tabId). tabId is taken from the values, so the override
                // above is the one used.
                String[] key = {String.valueOf(a.optInt("articleId")), v.getAsString("tabId")};
                // The old row and its contents are removed first, so each reply item fully
                // replaces them. An article flagged as deleted stops right after this and stays
                // gone.
                db.delete("articles", "articleId = ? AND tabId = ?", key);
                db.delete("articleDetails", "articleId = ? AND tabId = ?", key);
                if (a.optInt("articleDeleteFlg") == 1) continue;
                // updateTime is stored as epoch milliseconds, or 0 when it cannot be parsed.
                v.put("updateTime", parseTime(a.optString("updateTime"), DATE_TIME_FORMAT));
                db.insert("articles", null, v);
                JSONArray details = a.optJSONArray("articleDetails");
                for (int j = 0; details != null && j < details.length(); j++) {
                    JSONObject d = details.optJSONObject(j);
                    // A content row flagged as deleted is skipped, while the article's other
                    // contents are still stored.
                    if (d.optInt("contentDeleteFlg") == 1) continue;
                    ContentValues dv = values(d, DETAIL_COLUMNS);
                    // Contents carry the parent's key, including an overridden tabId, so the
                    // deletes above find them the next time.
                    dv.put("articleId", key[0]);
                    dv.put("tabId", key[1]);
                    db.insert("articleDetails", null, dv);
                }
            }
            // All articles in the reply commit together. An exception earlier rolls back every
            // change made from this reply.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * タブの記事 (新しい順、タブの上限数まで)
     */
    public static ArrayList<ArticleData> getArticles(Context ctx, int tabId) {
        ArrayList<ArticleData> list = readArticles(ctx, "articles", "a.tabId = ?", String.valueOf(tabId));
        Collections.sort(list, new ArticleComparator());
        // The top and feature tabs use fixed limits from Config. Any other tab uses the saved
        // tab's tabLimit, read through getTab.
        int limit = tabId == Config.TABID_TOP ? Config.TABID_TOP_LIMIT
                : tabId == Config.TABID_FEATURE ? Config.TABID_FEATURE_LIMIT : getTab(ctx, tabId).tabLimit;
        // A zero or negative limit falls back to Config.TABID_DEFAULT_LIMIT.
        if (limit <= 0) limit = Config.TABID_DEFAULT_LIMIT;
        // Only longer lists are cut, and the sublist is copied into a new list. For example, 30
        // articles with a limit of 20 keep the first 20 in ArticleComparator order.
        return list.size() > limit ? new ArrayList<ArticleData>(list.subList(0, limit)) : list;
    }

    /**
     * 保存された記事 (お気に入りだけに残っている記事も含む)。ない場合は articleId 0 の記事。
     */
    public static ArticleData getArticle(Context ctx, int articleId) {
        String id = String.valueOf(articleId);
        // Searches all tabs. When the same article is stored under several tabs, whichever row the
        // query returns first is used.
        ArrayList<ArticleData> list = readArticles(ctx, "articles", "a.articleId = ?", id);
        // Falls back to the favorites copy, which stays after storeArticles has deleted the
        // article itself.
        if (list.isEmpty()) list = readArticles(ctx, "favoriteArticles", "a.articleId = ?", id);
        return list.isEmpty() ? new ArticleData() : list.get(0);
    }

    public static ArrayList<ArticleDetailData> getArticleDetails(Context ctx, int articleId, int tabId) {
        String id = String.valueOf(articleId);
        ArrayList<ArticleDetailData> list = readDetails(ctx, "articleDetails", "articleId = ? AND tabId = ?", id, String.valueOf(tabId));
        // Favorites are looked up by article only, because addBookmark copies the contents of a
        // single tab's row.
        if (list.isEmpty()) list = readDetails(ctx, "favoriteArticleDetails", "articleId = ?", id);
        return list;
    }

    /**
     * 記事の応答を保存せずに読む (検索結果・単独の記事)
     */
    public static ArrayList<ArticleData> parseArticles(Context ctx, JSONObject json) {
        ArrayList<ArticleData> list = new ArrayList<ArticleData>();
        JSONArray articles = array(json, "articles");
        if (articles == null) return list;
        HashMap<Integer, TabData> tabs = new HashMap<Integer, TabData>();
        SQLiteDatabase db = openDb(ctx);
        // All tabs are loaded into a map once, so each article's category name and color are found
        // without one query per article.
        for (TabData tab : readTabs(db.rawQuery("SELECT * FROM tabs", null))) tabs.put(tab.tabId, tab);
        db.close();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject o = articles.optJSONObject(i);
            ArticleData a = new ArticleData();
            a.articleId = o.optInt("articleId");
            a.tabId = o.optInt("tabId");
            a.tabCategoryId = o.optInt("tabCategoryId");
            // The category comes from tabCategoryId, not tabId, as in readArticles' join. An
            // unknown category gets an empty name and FFFFFF.
            TabData tab = tabs.get(a.tabCategoryId);
            a.tabName = tab == null ? "" : tab.tabName;
            a.tabColor = tab == null ? "FFFFFF" : tab.tabColor;
            a.articleRead = o.optString("articleRead");
            a.articleImgUrl = o.optString("articleImgUrl");
            a.articleDetailTitle = o.optString("articleDetailTitle");
            a.articleDetailUrl = o.optString("articleDetailUrl");
            a.releaseDay = o.optString("releaseDay");
            // Unlike storeArticles, articles flagged as deleted are kept here with the flag set,
            // and callers decide what to do with them.
            a.articleDeleteFlg = o.optInt("articleDeleteFlg") == 1;
            list.add(a);
        }
        return list;
    }

    /**
     * 応答の最初の記事の本文 (並び順どおり、削除されたものを除く)
     */
    public static ArrayList<ArticleDetailData> parseArticleDetails(Context ctx, JSONObject json) {
        ArrayList<ArticleDetailData> list = new ArrayList<ArticleDetailData>();
        JSONArray articles = array(json, "articles");
        // Only the first article's contents are read. An empty or failed reply gives an empty
        // list.
        JSONArray details = articles == null || articles.length() == 0 ? null : articles.optJSONObject(0).optJSONArray("articleDetails");
        ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; details != null && i < details.length(); i++) {
            if (details.optJSONObject(i).optInt("contentDeleteFlg") != 1) rows.add(details.optJSONObject(i));
        }
        // Collections.sort is stable, so rows with the same contentSort keep their reply order.
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("contentSort"), b.optInt("contentSort"));
            }
        });
        for (JSONObject o : rows) {
            ArticleDetailData d = new ArticleDetailData();
            d.contentType = o.optInt("contentType");
            d.articleDetailContentUrl = o.optString("articleDetailContentUrl");
            d.contentName = o.optString("contentName");
            d.articleDetailText = o.optString("articleDetailText");
            // A flag is true only when its value is exactly 1.
            d.boldFlg = o.optInt("boldFlg") == 1;
            d.fontFlg = o.optInt("fontFlg") == 1;
            d.appLinkType = o.optInt("appLinkType");
            d.appLinkId = o.optInt("appLinkId");
            d.appLinkText = o.optString("appLinkText");
            list.add(d);
        }
        return list;
    }

    /**
     * 保存された記事のキーワード検索 (タイトル・本文、新しい順)
     */
    public static ArrayList<ArticleData> searchArticles(Context ctx, String query) {
        // The same pattern is bound three times, once for each LIKE placeholder, in order.
        String like = "%" + query + "%";
        // The third condition matches articles by the text of their contents. GROUP BY articleId
        // folds copies stored under several tabs into one row.
        ArrayList<ArticleData> list = readArticles(ctx, "articles", "(a.articleRead LIKE ? OR a.articleDetailTitle LIKE ?"
                + " OR a.articleId IN (SELECT articleId FROM articleDetails WHERE articleDetailText LIKE ?)) GROUP BY a.articleId",
                like, like, like);
        Collections.sort(list, new ArticleComparator());
        return list;
    }

    /**
     * 記事と本文をお気に入りにコピーする
     */
    public static void addBookmark(Context ctx, int articleId) {
        // Returns early if the article is already a favorite, so this method adds at most one
        // favorite row per article.
        if (isBookmark(ctx, articleId)) return;
        String id = String.valueOf(articleId);
        SQLiteDatabase db = openDb(ctx);
        // Copies one article row; LIMIT 1 picks a single tab's copy when several exist. Nothing is
        // copied if the article is not stored.
        db.execSQL("INSERT INTO favoriteArticles (" + FAVORITE_ARTICLE_COLUMNS + ") SELECT " + FAVORITE_ARTICLE_COLUMNS
                + " FROM articles WHERE articleId = ? LIMIT 1", new Object[]{id});
        // Must run after the first INSERT. It copies only the contents whose tabId matches the
        // article row just copied, so contents from other tabs' copies are not duplicated.
        db.execSQL("INSERT INTO favoriteArticleDetails (" + FAVORITE_DETAIL_COLUMNS + ") SELECT " + FAVORITE_DETAIL_COLUMNS
                + " FROM articleDetails WHERE articleId = ? AND tabId = (SELECT tabId FROM favoriteArticles WHERE articleId = ?)",
                new Object[]{id, id});
        db.close();
    }

    public static void removeBookmark(Context ctx, int articleId) {
        String[] id = {String.valueOf(articleId)};
        SQLiteDatabase db = openDb(ctx);
        // Removes both the article and its copied contents, whichever tab they came from.
        db.delete("favoriteArticles", "articleId = ?", id);
        db.delete("favoriteArticleDetails", "articleId = ?", id);
        db.close();
    }

    public static boolean isBookmark(Context ctx, int articleId) {
        SQLiteDatabase db = openDb(ctx);
        Cursor c = db.rawQuery("SELECT 1 FROM favoriteArticles WHERE articleId = ?", new String[]{String.valueOf(articleId)});
        // True when at least one favorite row exists.
        boolean res = c.moveToFirst();
        c.close();
        db.close();
        return res;
    }

    /**
     * お気に入りの記事 (新しい順)
     */
    public static ArrayList<ArticleData> getFavoriteArticles(Context ctx) {
        // "1" as the WHERE clause selects every row.
        ArrayList<ArticleData> list = readArticles(ctx, "favoriteArticles", "1");
        Collections.sort(list, new ArticleComparator());
        return list;
    }

    // 記事にカテゴリーのタブの名前と色を付けて読む
    private static ArrayList<ArticleData> readArticles(Context ctx, String table, String where, String... args) {
        ArrayList<ArticleData> list = new ArrayList<ArticleData>();
        SQLiteDatabase db = openDb(ctx);
        // table and where are pasted into the SQL, and every caller here passes fixed strings
        // while the values go through args. IFNULL gives a missing category tab an empty name and
        // FFFFFF, the same defaults parseArticles uses.
        Cursor c = db.rawQuery("SELECT a.*, IFNULL(t.tabName, '') AS tabName, IFNULL(t.tabColor, 'FFFFFF') AS tabColor FROM " + table
                + " a LEFT JOIN tabs t ON t.tabId = a.tabCategoryId WHERE " + where, args);
        while (c.moveToNext()) {
            ArticleData a = new ArticleData();
            a.articleId = num(c, "articleId");
            a.tabId = num(c, "tabId");
            a.tabCategoryId = num(c, "tabCategoryId");
            a.tabName = str(c, "tabName");
            a.tabColor = str(c, "tabColor");
            a.articleRead = str(c, "articleRead");
            a.articleImgUrl = str(c, "articleImgUrl");
            a.articleDetailTitle = str(c, "articleDetailTitle");
            a.articleDetailUrl = str(c, "articleDetailUrl");
            a.releaseDay = str(c, "releaseDay");
            a.articleDeleteFlg = num(c, "articleDeleteFlg") == 1;
            list.add(a);
        }
        c.close();
        db.close();
        return list;
    }

    private static ArrayList<ArticleDetailData> readDetails(Context ctx, String table, String where, String... args) {
        ArrayList<ArticleDetailData> list = new ArrayList<ArticleDetailData>();
        SQLiteDatabase db = openDb(ctx);
        // Passing null for columns reads every column. Rows come back ordered by contentSort, the
        // same order parseArticleDetails produces.
        Cursor c = db.query(table, null, where, args, null, null, "contentSort");
        while (c.moveToNext()) {
            ArticleDetailData d = new ArticleDetailData();
            d.contentType = num(c, "contentType");
            d.articleDetailContentUrl = str(c, "articleDetailContentUrl");
            d.contentName = str(c, "contentName");
            d.articleDetailText = str(c, "articleDetailText");
            d.boldFlg = num(c, "boldFlg") == 1;
            d.fontFlg = num(c, "fontFlg") == 1;
            d.appLinkType = num(c, "appLinkType");
            d.appLinkId = num(c, "appLinkId");
            d.appLinkText = str(c, "appLinkText");
            list.add(d);
        }
        c.close();
        db.close();
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // カレンダー・予定
    // ------------------------------------------------------------------------------------------

    public static void saveCalendarList(Context ctx, JSONObject json) {
        JSONArray calendars = array(json, "calendars");
        if (calendars == null) return;
        SQLiteDatabase db = openDb(ctx);
        db.beginTransaction();
        try {
            // The whole list is replaced in one transaction. Calendars with deleteFlg set are
            // still stored; getCalendarList filters them out.
            db.delete("calendars", null, null);
            for (int i = 0; i < calendars.length(); i++) {
                db.insert("calendars", null, values(calendars.optJSONObject(i), "calendarId", "groupName", "calendarUrl", "orderNum", "deleteFlg"));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public static ArrayList<CalendarData> getCalendarList(Context ctx) {
        ArrayList<CalendarData> list = new ArrayList<CalendarData>();
        SQLiteDatabase db = openDb(ctx);
        // Only rows with deleteFlg 0, in orderNum order.
        Cursor c = db.rawQuery("SELECT * FROM calendars WHERE deleteFlg = 0 ORDER BY orderNum", null);
        while (c.moveToNext()) {
            CalendarData cal = new CalendarData();
            cal.calendarId = num(c, "calendarId");
            cal.groupName = str(c, "groupName");
            cal.calendarUrl = str(c, "calendarUrl");
            list.add(cal);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * 会社の予定を保存する (同じ eventId は置き換え、削除されたものは消す)。日時はミリ秒で保存する。
     */
    public static void saveSystemEvent(Context ctx, JSONObject json) {
        JSONArray events = array(json, "events");
        if (events == null) return;
        SQLiteDatabase db = openDb(ctx);
        db.beginTransaction();
        try {
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.optJSONObject(i);
                String[] id = {String.valueOf(e.optInt("eventId"))};
                // The event and its per-calendar rows are deleted first, so each event in the
                // reply fully replaces the stored one. An event flagged as deleted stays removed.
                db.delete("systemEvents", "eventId = ?", id);
                db.delete("systemEventCalendars", "eventId = ?", id);
                if (e.optInt("deleteFlg") == 1) continue;
                ContentValues v = values(e, "eventId", "name", "colorPosition", "type", "memo", "place", "url");
                // date is a day, while fromDateTime and toDateTime are precise to the minute.
                // Values that cannot be parsed become 0.
                long date = parseTime(e.optString("date"), "yyyy/MM/dd");
                long from = parseTime(e.optString("fromDateTime"), "yyyy/MM/dd HH:mm");
                long to = parseTime(e.optString("toDateTime"), "yyyy/MM/dd HH:mm");
                v.put("date", date);
                // A missing start falls back to the start of date, and a missing end to date plus
                // LAST_MINUTE. An event with only a date therefore runs from 00:00 to 23:59 that
                // day: 23×3,600,000 + 59×60,000 = 86,340,000 ms after midnight.
                v.put("fromDateTime", from != 0 ? from : date);
                v.put("toDateTime", to != 0 ? to : date + LAST_MINUTE);
                db.insert("systemEvents", null, v);
                JSONArray calendars = e.optJSONArray("calendars");
                for (int j = 0; calendars != null && j < calendars.length(); j++) {
                    // Calendar links flagged as deleted are skipped. An event with no link rows
                    // never matches readSystemEvents' "c.calendarId IS NOT NULL" filter.
                    if (calendars.optJSONObject(j).optInt("deleteFlg") == 1) continue;
                    ContentValues cv = values(calendars.optJSONObject(j), "calendarId", "memo", "place", "url");
                    // eventId comes from the parent event, not from the calendar object.
                    cv.put("eventId", id[0]);
                    db.insert("systemEventCalendars", null, cv);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 会社の予定 (編集不可)。選択中のカレンダーのメモ・場所・URL があればそちらを使う。
     */
    public static EventData getSystemEvent(Context ctx, int eventId) {
        // The calendar selected in CalTodayModel provides the memo, place and URL override.
        // Because this query has no calendarId condition, the event is found even when it is not
        // linked to that calendar.
        ArrayList<EventData> list = readSystemEvents(ctx, CalTodayModel.getInstance().getCalendarId(), "e.eventId = ?", String.valueOf(eventId));
        // Returns null when no event has this id.
        return list.isEmpty() ? null : list.get(0);
    }

    public static EventData getUserEvent(Context ctx, int eventId) {
        ArrayList<EventData> list = readUserEvents(ctx, "id = ?", String.valueOf(eventId));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 予定を追加 (id 0) または更新し、id の付いた予定を返す
     */
    public static EventData saveUserEvent(Context ctx, EventData event) {
        // Dates and times are stored as separate millisecond values, taken from EventData's long
        // getters.
        ContentValues v = new ContentValues();
        v.put("name", event.getName());
        v.put("colorPosition", event.getColorPosition());
        v.put("fromDate", event.getFromDateL());
        v.put("fromTime", event.getFromTimeL());
        v.put("toDate", event.getToDateL());
        v.put("toTime", event.getToTimeL());
        v.put("allDayFlag", event.isAllDay() ? 1 : 0);
        v.put("memo", event.getMemo());
        v.put("place", event.getPlace());
        v.put("notifyStatus", event.getNotifyStatus());
        v.put("repeatStatus", event.getRepeatStatus());
        v.put("stampName", event.getStampName());
        v.put("url", event.getUrl());
        v.put("repeatLimitFlg", event.isRepeatLimit() ? 1 : 0);
        // Without a repeat limit the end date is stored as 0. startsOn only reads it when the
        // limit flag is set.
        v.put("repeatEndDate", event.isRepeatLimit() ? event.getRepeatEndDateL() : 0L);
        SQLiteDatabase db = openDb(ctx);
        if (event.getId() == 0) {
            // The new row id from insert is written back into the same event object, and that
            // object is what the method returns.
            event.setId((int) db.insert("userEvents", null, v));
        } else {
            // A non-zero id updates that row. If no row has that id, nothing changes.
            db.update("userEvents", v, "id = ?", new String[]{String.valueOf(event.getId())});
        }
        db.close();
        return event;
    }

    public static void deleteUserEvent(Context ctx, int eventId) {
        // The alarm is cancelled through an equal PendingIntent, with the same receiver and
        // request code eventId, so the deleted event cannot fire a notification.
        getAlarmManager(ctx).cancel(notifyIntent(ctx, eventId));
        SQLiteDatabase db = openDb(ctx);
        db.delete("userEvents", "id = ?", new String[]{String.valueOf(eventId)});
        db.close();
    }

    /**
     * 次の通知時刻 (最初の回と今日から 1 年余りの繰り返しの回の、設定された何分前のうち現在より後で一番早いもの) に
     * NotifyReceiver を呼ぶアラームを登録する。通知する時刻がない場合は解除する。
     */
    public static void setNotifyUserEvent(Context ctx, EventData event) {
        long now = System.currentTimeMillis();
        // Starts with the first occurrence at fromDate + fromTime. 0 means no notification time
        // has been found yet.
        long next = notifyTime(event, event.getFromDateL() + event.getFromTimeL(), now);
        Calendar day = Calendar.getInstance();
        // The scan for repeat occurrences starts at today's midnight, because earlier occurrences
        // can no longer notify.
        day.setTimeInMillis(startOfDay(now));
        // 通知は最大 2 日前なので、見つかった時刻の 2 日後より先の回は見ない
        for (int i = 0; i < 400 && (next == 0 || day.getTimeInMillis() - 2 * DAY_MILLIS < next); i++, day.add(Calendar.DATE, 1)) {
            // startsOn also rejects days before fromDate and days after a limited repeat's end.
            if (!startsOn(event, day)) continue;
            long at = notifyTime(event, day.getTimeInMillis() + event.getFromTimeL(), now);
            // Keeps the earliest future time found across all occurrences.
            if (at != 0 && (next == 0 || at < next)) next = at;
        }
        // The request code is the event id, so each event has one alarm, which setExact replaces
        // and cancel removes.
        PendingIntent intent = notifyIntent(ctx, event.getId());
        if (next == 0) {
            getAlarmManager(ctx).cancel(intent);
        } else {
            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            getAlarmManager(ctx).setExact(AlarmManager.RTC_WAKEUP, next, intent);
        }
    }

    // start に始まる回の通知時刻のうち now より後で一番早いもの (ない場合は 0)
    private static long notifyTime(EventData event, long start, long now) {
        // getNotifyList は何分前の長い順 (= 時刻の早い順)
        for (int notify : event.getNotifyList()) {
            // Each selected choice is turned into minutes by its position in
            // EventData.NOTIFY_LIST. A choice at index 6 means 60 minutes, so the time is start
            // minus 3,600,000 ms.
            long at = start - NOTIFY_MINUTES[EventData.NOTIFY_LIST.indexOf(notify)] * 60 * 1000L;
            // The first time after now is the earliest one. For example, choices of 60 and 5
            // minutes before a 10:00 start, with now at 09:30, skip 09:00 and return 09:55.
            if (at > now) return at;
        }
        return 0;
    }

    private static PendingIntent notifyIntent(Context ctx, int eventId) {
        Intent intent = new Intent(ctx, NotifyReceiver.class);
        intent.putExtra("eventId", eventId);
        // FLAG_UPDATE_CURRENT refreshes the extra on an existing PendingIntent. FLAG_IMMUTABLE
        // meets the mutability flag that newer Android versions require.
        return PendingIntent.getBroadcast(ctx, eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager getAlarmManager(Context ctx) {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 通知を設定した予定 (再起動時の再登録用)
     */
    public static List<EventData> getRegistNotifyUserEvents(Context ctx) {
        // notifyStatus other than 0 selects every event that has a notification set.
        return readUserEvents(ctx, "notifyStatus != 0");
    }

    /**
     * 1日の予定 (祝日、自分の予定と繰り返し、選択中のカレンダーの会社の予定)
     */
    public static ArrayList<EventData> getDayEvent(Context ctx, String date) {
        // Builds the map for a single day and takes that day's list under the normalised
        // yyyy/MM/dd key, so input in the yyyy/M/d form also works.
        ArrayList<EventData> events = getUserEventsHash(ctx, date, date).get(dateKey(toDay(date, false)));
        return events == null ? new ArrayList<EventData>() : events;
    }

    /**
     * 期間の日ごと (キー yyyy/MM/dd) の予定。予定のない日のキーはない。日付は yyyy/M/d でもよい。
     */
    public static HashMap<String, ArrayList<EventData>> getUserEventsHash(Context ctx, String from, String to) {
        // Reads every user event, and every company event linked to the selected calendar, once.
        // Each event is then tested against each day in the range.
        ArrayList<EventData> events = readUserEvents(ctx, "1");
        events.addAll(readSystemEvents(ctx, CalTodayModel.getInstance().getCalendarId(), "c.calendarId IS NOT NULL"));
        HashMap<String, ArrayList<EventData>> res = new HashMap<String, ArrayList<EventData>>();
        // The range includes both ends. The end is the "to" day itself, or the last day of the
        // year when "to" is a bare year.
        for (Calendar day = toDay(from, false), end = toDay(to, true); !day.after(end); day.add(Calendar.DATE, 1)) {
            ArrayList<EventData> list = new ArrayList<EventData>();
            JpHoliday holiday = jpHoliday(day);
            // A public holiday adds a read-only pseudo event before the real ones.
            if (holiday.isHoliday()) list.add(holidayEvent(holiday.getName(), day.getTimeInMillis()));
            for (EventData e : events) {
                // occurrence returns the stored event for its first run or a moved copy for a
                // repeat, so a repeat's dates never change the stored event.
                EventData o = occurrence(e, day);
                if (o != null) list.add(o);
            }
            // Orders by sortKey: holidays first, then all-day events, then timed events by start.
            Collections.sort(list, new Comparator<EventData>() {
                @Override
                public int compare(EventData a, EventData b) {
                    return Long.compare(sortKey(a), sortKey(b));
                }
            });
            // Days without events get no key, so callers must treat a missing key as an empty day.
            if (!list.isEmpty()) res.put(dateKey(day), list);
        }
        return res;
    }

    /**
     * 期間の時間 (0-23) ごと・日ごとの予定 (祝日を除く)
     */
    public static HashMap<Integer, HashMap<String, ArrayList<EventData>>> getUserEventsTimeHash(Context ctx, String startDay, String endDay) {
        HashMap<Integer, HashMap<String, ArrayList<EventData>>> res = new HashMap<Integer, HashMap<String, ArrayList<EventData>>>();
        // Each day's sorted list is spread over hour buckets, and each bucket is then split by the
        // same day key.
        for (Map.Entry<String, ArrayList<EventData>> day : getUserEventsHash(ctx, startDay, endDay).entrySet()) {
            for (EventData e : day.getValue()) {
                // Holiday pseudo events are recognised by their reserved color position and left
                // out.
                if (e.getColorPosition() == HOLIDAY_COLOR_POSITION) continue;
                // 前日から続く予定は 0 時から、翌日へ続く予定は 23 時まで
                int from = e.isAllDay() || !e.getFromDate().equals(day.getKey()) ? 0 : e.getFromTimeI();
                // All-day events and the middle days of a multi-day event fill hours 0 to 23. Only
                // the start day uses the start hour, and only the end day uses the end hour.
                int to = e.isAllDay() || !e.getToDate().equals(day.getKey()) ? 23 : e.getToTimeI();
                for (int hour = from; hour <= to; hour++) {
                    if (!res.containsKey(hour)) res.put(hour, new HashMap<String, ArrayList<EventData>>());
                    if (!res.get(hour).containsKey(day.getKey())) res.get(hour).put(day.getKey(), new ArrayList<EventData>());
                    res.get(hour).get(day.getKey()).add(e);
                }
            }
        }
        return res;
    }

    /**
     * 期間の休日 (祝日とカレンダーの会社の休日)。終わりは日付または年 (その年の終わりまで)。
     */
    public static HashMap<String, Boolean> getHoliday(Context ctx, String calendarId, String from, String to) {
        // Reads only company holiday events (type 2) linked to the calendarId passed in,
        // regardless of the calendar selected in CalTodayModel.
        ArrayList<EventData> companyHolidays = readSystemEvents(ctx, calendarId, "c.calendarId IS NOT NULL AND e.type = ?",
                String.valueOf(EVENT_TYPE_COMPANY_HOLIDAY));
        HashMap<String, Boolean> res = new HashMap<String, Boolean>();
        for (Calendar day = toDay(from, false), end = toDay(to, true); !day.after(end); day.add(Calendar.DATE, 1)) {
            boolean holiday = jpHoliday(day).isHoliday();
            // Stops checking company holidays as soon as the day is known to be a holiday.
            for (int i = 0; !holiday && i < companyHolidays.size(); i++) {
                holiday = occurrence(companyHolidays.get(i), day) != null;
            }
            // Only holidays get a key, and its value is always true.
            if (holiday) res.put(dateKey(day), true);
        }
        return res;
    }

    // day に掛かる回の予定 (開始日・終了日をその回にずらしたもの)。掛からない場合は null。
    private static EventData occurrence(EventData e, Calendar day) {
        // span is the event's length in days, so any run that covers day must start between day −
        // span and day.
        long span = days(e.getFromDateL(), e.getToDateL());
        Calendar start = (Calendar) day.clone();
        // Walks start back from day one day at a time. For example, a weekly 2-day event (span 1)
        // matches a day if that day or the day before is a start day.
        for (long k = 0; k <= span; k++, start.add(Calendar.DATE, -1)) {
            if (!startsOn(e, start)) continue;
            // The first run returns the stored event itself, without copying it.
            if (start.getTimeInMillis() == e.getFromDateL()) return e;
            try {
                // A repeat gets a clone whose start and end dates are moved to that run, keeping
                // the same length. Times of day are not changed.
                EventData o = e.clone();
                o.setFromDate(start.getTimeInMillis());
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.DATE, (int) span);
                o.setToDate(end.getTimeInMillis());
                return o;
            } catch (CloneNotSupportedException x) {
                // The clone failure is rethrown unchecked, so callers need no checked-exception
                // handling.
                throw new IllegalStateException(x);
            }
        }
        return null;
    }

    // 予定のある回が start の日に始まるか (繰り返しの種類と繰り返し終了日による)
    private static boolean startsOn(EventData e, Calendar start) {
        // Compares exact milliseconds, so start and fromDate must both be midnight in the same
        // time zone for the first day to match.
        long first = e.getFromDateL(), s = start.getTimeInMillis();
        if (s == first) return true;
        // Days before the first start, or after repeatEndDate when a limit is set, never start a
        // run.
        if (s < first || (e.isRepeatLimit() && s > e.getRepeatEndDateL())) return false;
        Calendar f = Calendar.getInstance();
        f.setTimeInMillis(first);
        switch (e.getRepeatStatus()) {
            case EventData.REPEAT_EVERY_DAY:
                return true;
            case EventData.REPEAT_WEEKDAY:
                int week = start.get(Calendar.DAY_OF_WEEK);
                // Weekday repeats skip Saturdays, Sundays and Japanese public holidays.
                return week != Calendar.SATURDAY && week != Calendar.SUNDAY
                        && !jpHoliday(start).isHoliday();
            case EventData.REPEAT_EVERY_WEEK:
                // Counts whole weeks from the first day. Because days() rounds, a daylight-saving
                // shift still gives a multiple of 7.
                return days(first, s) % 7 == 0;
            case EventData.REPEAT_BI_WEEK:
                return days(first, s) % 14 == 0;
            case EventData.REPEAT_EVERY_MONTH:
                // Matches the same day of the month, so a run starting on the 31st skips months
                // that have no 31st.
                return start.get(Calendar.DATE) == f.get(Calendar.DATE);
            case EventData.REPEAT_EVERY_YEAR:
                return start.get(Calendar.DATE) == f.get(Calendar.DATE) && start.get(Calendar.MONTH) == f.get(Calendar.MONTH);
            default:
                // Any other repeat status, including no repeat, starts only on the first day,
                // which was handled above.
                return false;
        }
    }

    // 日数の差 (夏時間の 1 時間のずれは丸める)
    private static long days(long from, long to) {
        // Rounds to the nearest whole day. For example, a 23-hour gap is 0.958 days and becomes 1.
        return Math.round((to - from) / (double) DAY_MILLIS);
    }

    // 祝日、終日、開始時刻の順
    private static long sortKey(EventData e) {
        // Holidays get the lowest key and all-day events the next lowest, so both come before any
        // timed event. Timed events sort by their absolute start in milliseconds.
        if (e.getColorPosition() == HOLIDAY_COLOR_POSITION) return Long.MIN_VALUE;
        return e.isAllDay() ? Long.MIN_VALUE + 1 : e.getFromDateL() + e.getFromTimeL();
    }

    /**
     * A read-only, all-day event for one day from 00:00 to LAST_MINUTE. HOLIDAY_COLOR_POSITION
     * marks it so the sort and the hour filter can recognise it.
     */
    private static EventData holidayEvent(String name, long day) {
        EventData e = new EventData();
        e.setName(name);
        e.setColorPosition(HOLIDAY_COLOR_POSITION);
        e.setAllDay(true);
        e.setFromDate(day);
        e.setToDate(day);
        e.setFromTime(0L);
        e.setToTime(LAST_MINUTE);
        e.setEditable(false);
        return e;
    }

    // "yyyy/M/d"、"yyyy/MM/dd" またはその年の初め・終わりとしての "yyyy"
    private static Calendar toDay(String date, boolean end) {
        String[] p = date.split("/");
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is local midnight and lines up with dates
        // stored as start-of-day milliseconds.
        c.clear();
        if (p.length == 3) {
            // Calendar months start at 0, hence the − 1: month 2 in the string becomes index 1. A
            // part that is not a number throws NumberFormatException.
            c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        } else {
            // A bare year gives the first of January for a start and the thirty-first of December
            // for an end.
            c.set(Integer.parseInt(p[0]), end ? Calendar.DECEMBER : Calendar.JANUARY, end ? 31 : 1);
        }
        return c;
    }

    // EventData.getFromDate() と同じ形式
    private static String dateKey(Calendar day) {
        return EventData.sMillSec2StrDate(day.getTimeInMillis(), "yyyy/MM/dd");
    }

    private static JpHoliday jpHoliday(Calendar day) {
        // Turns Calendar's 0-based month into a 1-based month by adding 1 before passing it on.
        return new JpHoliday(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
    }

    private static ArrayList<EventData> readUserEvents(Context ctx, String where, String... args) {
        ArrayList<EventData> list = new ArrayList<EventData>();
        SQLiteDatabase db = openDb(ctx);
        // where and args go straight into query, and null columns read every column.
        Cursor c = db.query("userEvents", null, where, args, null, null, null);
        while (c.moveToNext()) {
            EventData e = new EventData();
            e.setId(num(c, "id"));
            e.setName(str(c, "name"));
            e.setColorPosition(num(c, "colorPosition"));
            e.setFromDate(lng(c, "fromDate"));
            e.setFromTime(lng(c, "fromTime"));
            e.setToDate(lng(c, "toDate"));
            e.setToTime(lng(c, "toTime"));
            e.setAllDay(num(c, "allDayFlag") == 1);
            e.setMemo(str(c, "memo"));
            e.setPlace(str(c, "place"));
            e.setNotifyStatus(num(c, "notifyStatus"));
            e.setRepeatStatus(num(c, "repeatStatus"));
            e.setStampName(str(c, "stampName"));
            e.setUrl(str(c, "url"));
            e.setRepeatLimitFlg(num(c, "repeatLimitFlg") == 1);
            e.setRepeatEndDate(lng(c, "repeatEndDate"));
            list.add(e);
        }
        c.close();
        db.close();
        return list;
    }

    // 会社の予定をカレンダー calendarId の設定 (メモ・場所・URL) と合わせて読む
    private static ArrayList<EventData> readSystemEvents(Context ctx, String calendarId, String where, String... args) {
        // The calendar id is placed first among the bind arguments because the join's ? comes
        // before any ? in where.
        String[] params = new String[args.length + 1];
        params[0] = calendarId;
        System.arraycopy(args, 0, params, 1, args.length);
        ArrayList<EventData> list = new ArrayList<EventData>();
        SQLiteDatabase db = openDb(ctx);
        // The join keeps only the link row for calendarId. NULLIF turns an empty calendar value
        // into NULL, so IFNULL falls back to the event's own memo, place and url. Callers that add
        // "c.calendarId IS NOT NULL" keep only events linked to that calendar.
        Cursor c = db.rawQuery("SELECT e.eventId, e.name, e.colorPosition, e.type, e.fromDateTime, e.toDateTime,"
                + " IFNULL(NULLIF(c.memo, ''), e.memo) AS memo, IFNULL(NULLIF(c.place, ''), e.place) AS place,"
                + " IFNULL(NULLIF(c.url, ''), e.url) AS url FROM systemEvents e"
                + " LEFT JOIN systemEventCalendars c ON c.eventId = e.eventId AND c.calendarId = ? WHERE " + where, params);
        while (c.moveToNext()) {
            EventData e = new EventData();
            long from = lng(c, "fromDateTime"), to = lng(c, "toDateTime");
            // Any type other than 0 is read as all-day, company holidays included, and the stored
            // times are then ignored.
            boolean allDay = num(c, "type") != 0;
            e.setId(num(c, "eventId"));
            e.setName(str(c, "name"));
            e.setColorPosition(num(c, "colorPosition"));
            e.setAllDay(allDay);
            // Splits epoch milliseconds into the day's start plus a time-of-day offset. For
            // example, 09:30 gives a fromTime of 34,200,000 ms.
            e.setFromDate(startOfDay(from));
            e.setFromTime(allDay ? 0L : from - startOfDay(from));
            e.setToDate(startOfDay(to));
            e.setToTime(allDay ? LAST_MINUTE : to - startOfDay(to));
            e.setMemo(str(c, "memo"));
            e.setPlace(str(c, "place"));
            e.setUrl(str(c, "url"));
            e.setEditable(false);
            list.add(e);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Local midnight of the day that contains millis, in the default time zone, so results match
     * toDay's values.
     */
    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ------------------------------------------------------------------------------------------
    // 共通
    // ------------------------------------------------------------------------------------------

    // 新規インストール時は MyOpenHelper が assets の DB をコピーしてからアップグレードする
    private static SQLiteDatabase openDb(Context ctx) {
        // Each call creates a new helper and connection. Every method here closes it before
        // returning, so no connection is kept between calls.
        return new MyOpenHelper(ctx).getReadableDatabase();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(Config.SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    // 成功 (errCd "00") の応答の配列。それ以外は null。
    private static JSONArray array(JSONObject json, String key) {
        // A null json, or any errCd other than success, gives null, and each save method then does
        // nothing.
        if (json == null || !Config.API_SUCCESS.equals(json.optString("errCd"))) return null;
        return json.optJSONArray(key);
    }

    // JSON のキーと同じ名前の列へ (キーがない列は DB の初期値のまま)
    private static ContentValues values(JSONObject o, String... keys) {
        ContentValues v = new ContentValues();
        for (String key : keys) {
            // opt returns null for a missing key. That key is skipped, so its column keeps the DB
            // default on insert.
            Object value = o.opt(key);
            if (value == null) continue;
            if (value == JSONObject.NULL) {
                v.putNull(key);
            } else if (value instanceof Number) {
                // Every number is stored as a long, so 3 stays 3 and 2.7 becomes 2.
                v.put(key, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                // Booleans become 1 or 0, matching the "== 1" flag checks used when reading.
                v.put(key, (Boolean) value ? 1 : 0);
            } else {
                v.put(key, value.toString());
            }
        }
        return v;
    }

    // 読めない場合は 0
    private static long parseTime(String value, String format) {
        try {
            // Parses in the default time zone. A string that cannot be parsed returns 0, which
            // callers treat as "no time".
            return new SimpleDateFormat(format, Locale.JAPAN).parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String str(Cursor c, String column) {
        String value = c.getString(c.getColumnIndexOrThrow(column));
        // A NULL column reads as an empty string, so callers never receive null.
        return value == null ? "" : value;
    }

    private static int num(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // result. A NULL value reads as 0.
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static long lng(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }
}
