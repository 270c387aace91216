/*
 * Opens the app's SQLite database, seeding it from a bundled asset on first creation and migrating
 * older schemas up to version 5. onCreate creates no tables; it only sets createDatabase. The next
 * getReadableDatabase call then closes the fresh database, overwrites its file with the asset copy
 * and reopens it. onUpgrade runs one guarded block per version step, so a jump across several
 * versions applies every needed block in order, and some blocks also remove stored
 * SharedPreferences keys. isFieldExist lets the last step skip columns that are already present.
 */
package jp.co.sellerex.news.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyOpenHelper extends SQLiteOpenHelper {
    /**
     * DB_NAME is the name the helper opens and the one whose file path receives the copy;
     * DB_FILE_NAME is only the asset's name.
     */
    private static final String DB_NAME = "olympus";
    private static final String DB_FILE_NAME = "olympus.sqlite";

    private SQLiteDatabase db;
    private Context context;
    private File dbPath;
    /**
     * Set by onCreate and cleared only after a copy completes, which links the two callbacks
     * across calls.
     */
    private boolean createDatabase = false;
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which needs a matching block for
     * the new version.
     */
    private static final int DB_VERSION = 5;

    public MyOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        // getDatabasePath gives the file for DB_NAME, the same file SQLiteOpenHelper opens.
        this.dbPath = context.getDatabasePath(DB_NAME);
    }

    @Override
    synchronized public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();

        // 新規作成時はassetsのDBで置き換える
        if (createDatabase) {
            try {
                // If copying throws, createDatabase stays true and the next call tries the copy
                // again.
                db = copyDatabase(db);
            } catch (IOException e) {
            }
        }

        return db;
    }

    private SQLiteDatabase copyDatabase(SQLiteDatabase db) throws IOException {
        // The fresh, empty database is closed before its file is overwritten, so the helper
        // reopens the copied file below instead of keeping the old connection.
        db.close();

        InputStream is = context.getAssets().open(DB_FILE_NAME);
        OutputStream os = new FileOutputStream(dbPath);

        // The asset bytes replace the whole file at dbPath.
        copy(is, os);
        is.close();
        os.close();

        // The flag is cleared before reopening, so this reopen and later calls do not copy again.
        createDatabase = false;

        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onOpen(db);
        // No tables are created here; they come from the asset copied on the next
        // getReadableDatabase call.
        createDatabase = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // table追加によるアップグレード
        if (oldVersion < 2 && newVersion >= 2) {
            // Like the blocks below, runs for any step across version 2. The version 3 block
            // alters both of these tables.
            db.execSQL("CREATE TABLE favoriteArticles ( id      INTEGER"
                    + ", tabId              INTEGER"
                    + ", tabCategoryId      INTEGER"
                    + ", articleId          INTEGER"
                    + ", articleRead        TEXT"
                    + ", articleImgUrl      TEXT"
                    + ", articleDetailTitle TEXT"
                    + ", articleDetailUrl   TEXT"
                    + ", releaseDay         TEXT"
                    + ", articleDeleteFlg   INTEGER"
                    + ", articleDisplayNumber   INTEGER DEFAULT 0"
                    + ")");
            db.execSQL("CREATE TABLE favoriteArticleDetails ( tabId             INTEGER"
                    + ", articleId              INTEGER"
                    + ", contentId              INTEGER"
                    + ", articleDetailText      TEXT"
                    + ", articleDetailContentUrl    TEXT"
                    + ", contentType            INTEGER"
                    + ", contentName            TEXT"
                    + ", contentSort            INTEGER"
                    + ", contentDeleteFlg       INTEGER"
                    + ")");
        }

        // Each block tests its own step, so an upgrade from 2 to 5 runs the blocks for 3, 4 and 5
        // in this order, and an upgrade from 1 runs all four.
        if (oldVersion < 3 && newVersion >= 3) {
            SharedPreferences sp = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Removes the stored key exactly as written, including its trailing semicolon, from
            // the app's private preferences file.
            editor.remove("last_tab_get_time;");
            editor.apply();

            // limit,txtcolor 定義とデフォルト値
            db.execSQL("ALTER TABLE tabs ADD COLUMN tabTextColor TEXT DEFAULT '000000'");
            // ADD COLUMN with a DEFAULT fills the new column in every existing row with that
            // value, here 10 for tabLimit and '000000' for tabTextColor.
            db.execSQL("ALTER TABLE tabs ADD COLUMN tabLimit INTEGER DEFAULT 10;");

            // ユーザータブの並び順テーブル
            db.execSQL("CREATE TABLE userTabs" +
                    " (id             INTEGER PRIMARY KEY" +
                    ", tabId          INTEGER" +
                    ", orderNum       INTEGER DEFAULT 0" +
                    ")");

            // カレンダーテーブル
            db.execSQL("CREATE TABLE calendars" +
                    " (id             INTEGER PRIMARY KEY" +
                    ", calendarId     INTEGER" +
                    ", groupName      TEXT" +
                    ", calendarUrl    TEXT" +
                    ", orderNum       INTEGER DEFAULT 0" +
                    ", deleteFlg      INTEGER DEFAULT 0" +
                    ")");
            // 更新日時
            db.execSQL("ALTER TABLE articles ADD COLUMN updateTime INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE favoriteArticles ADD COLUMN updateTime INTEGER DEFAULT 0");

            //bold and font flags
            db.execSQL("ALTER TABLE articleDetails ADD COLUMN boldFlg INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE articleDetails ADD COLUMN fontFlg INTEGER DEFAULT 0");

            db.execSQL("ALTER TABLE favoriteArticleDetails ADD COLUMN boldFlg INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE favoriteArticleDetails ADD COLUMN fontFlg INTEGER DEFAULT 0");

            //AppLink links
            db.execSQL("ALTER TABLE articles ADD COLUMN appLinkType INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE favoriteArticles ADD COLUMN appLinkType INTEGER DEFAULT 0");

            db.execSQL("ALTER TABLE articles ADD COLUMN appLinkId INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE favoriteArticles ADD COLUMN appLinkId INTEGER DEFAULT 0");

            // 負のタブIDを置き換える
            db.execSQL("UPDATE tabs SET tabId = 9995 WHERE tabId = -1");
            db.execSQL("UPDATE tabs SET tabId = 9996 WHERE tabId = -2");
            db.execSQL("UPDATE tabs SET tabId = 9997 WHERE tabId = -3");
            db.execSQL("UPDATE tabs SET tabId = 9998 WHERE tabId = -4");
            db.execSQL("UPDATE tabs SET tabId = 9999 WHERE tabId = -5");
            // The last two mappings go downward, -6 to 9994 and -7 to 9993. Each statement matches
            // one exact negative id and writes a positive one, so no row can be remapped twice.
            db.execSQL("UPDATE tabs SET tabId = 9994 WHERE tabId = -6");
            db.execSQL("UPDATE tabs SET tabId = 9993 WHERE tabId = -7");

            db.execSQL("ALTER TABLE articleDetails ADD COLUMN appLinkType INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE favoriteArticleDetails ADD COLUMN appLinkType INTEGER DEFAULT 0");

            db.execSQL("ALTER TABLE articleDetails ADD COLUMN appLinkId INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE favoriteArticleDetails ADD COLUMN appLinkId INTEGER DEFAULT 0");

            db.execSQL("ALTER TABLE articleDetails ADD COLUMN appLinkText TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE favoriteArticleDetails ADD COLUMN appLinkText TEXT DEFAULT ''");

        }

        // Version 4 only adds new tables, so no existing data changes in this step.
        if (oldVersion < 4 && newVersion >= 4) {
            // システムイベントテーブル
            db.execSQL("CREATE TABLE systemEvents" +
                    " (id INTEGER PRIMARY KEY" +
                    ", eventId              INTEGER" +
                    ", name                 TEXT" +
                    ", colorPosition        INTEGER" +
                    ", date                 INTEGER" +
                    ", fromDateTime         INTEGER" +
                    ", toDateTime           INTEGER" +
                    ", type                 INTEGER" +
                    ", deleteFlg            INTEGER DEFAULT 0" +
                    ")");

            // イベントとカレンダーを紐付けるテーブル
            db.execSQL("CREATE TABLE systemEventCalendars" +
                    " (id                       INTEGER  PRIMARY KEY" +
                    ", eventId                  Integer" +
                    ", calendarId               INTEGER" +
                    ", deleteFlg                INTEGER DEFAULT 0" +
                    ", memo                     TEXT DEFAULT ''" +
                    ", place                    TEXT DEFAULT ''" +
                    ", url                      TEXT" +
                    ")");

            // ユーザーイベントテーブル
            db.execSQL("CREATE TABLE userEvents" +
                    " (id               INTEGER     PRIMARY KEY" +
                    ", name             TEXT" +
                    ", colorPosition    INTEGER     DEFAULT 0" +
                    ", fromDate         INTEGER" +
                    ", fromTime         INTEGER" +
                    ", toDate           INTEGER" +
                    ", toTime           INTEGER" +
                    ", allDayFlag       INTEGER     DEFAULT 0" +
                    ", memo             TEXT        DEFAULT ''" +
                    ", place            TEXT        DEFAULT ''" +
                    ", notifyStatus     INTEGER DEFAULT 0" +
                    ", repeatStatus     INTEGER DEFAULT 0" +
                    ", stampName        TEXT" +
                    ", url              TEXT" +
                    ", repeatLimitFlg   INTEGER DEFAULT 0" +
                    ", repeatEndDate    INTEGER" +
                    ")");
        }

        // Adds the three systemEvents columns only when memo is missing, taking its presence to
        // mean all three exist. The check is needed because SQLite rejects ADD COLUMN for a column
        // that already exists.
        if (oldVersion < 5 && newVersion >= 5) {
            //check whether field exists or not
            if(!isFieldExist(db, "systemEvents", "memo")) {
                //if not exists
                SharedPreferences sp = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The stored key is removed only when the columns are actually added.
                editor.remove("last_calendar_get_time;");
                editor.apply();

                db.execSQL("ALTER TABLE systemEvents ADD COLUMN memo TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE systemEvents ADD COLUMN place TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE systemEvents ADD COLUMN url TEXT ");
            }
        }
    }
    /**
     * Copies in 4 KB chunks until read returns -1 and returns the total byte count, which
     * copyDatabase does not use. Neither stream is closed here; the caller closes them.
     */
    private static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        int count = 0;
        int n = 0;

        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    /**
     * フィールドの存在をチェック
     * @param db SQLiteDatabase
     * @param targetTable テーブル名
     * @param targetColumn フィールド名
     * @return 対象のフィールドの存在をチェック
     */
    public boolean isFieldExist(SQLiteDatabase db, String targetTable, String targetColumn ){
        boolean isExist = false;
        Cursor c = db.rawQuery("PRAGMA table_info(" +targetTable+")" , null);

        c.moveToFirst();
        do {

            String column = c.getString(1);
            // The match is exact and case-sensitive, and the loop keeps scanning after a match.
            if ( column.equals(targetColumn) ){
                isExist = true;
            }
        } while (c.moveToNext());
        c.close();
        return isExist;
    }
}
