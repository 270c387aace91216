package jp.co.sellerex.news.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The first open copies the bundled olympus.sqlite (version 2) and upgrades it to version 5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyOpenHelperTest {

    /**
     * Collects a table's column names: table_info returns one row per column, with the name at
     * column index 1. The table name is joined into the SQL as is, so it must be a plain
     * identifier. SQLite returns no rows for a table that does not exist, so a missing table
     * yields an empty set and the caller's contains check fails rather than throwing.
     */
    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(1));
        }
        c.close();
        return names;
    }

    @Test
    public void firstOpenCopiesTheAssetAndUpgradesItToVersion5() {
        // Opening through the helper with no prior setup is the first open, so the version and
        // every listed column must be in place right after this call.
        SQLiteDatabase db = new MyOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();

        assertEquals(5, db.getVersion());
        assertTrue(columns(db, "tabs").containsAll(Arrays.asList("tabId", "tabName", "tabTextColor", "tabLimit")));
        assertTrue(columns(db, "articles").containsAll(Arrays.asList("articleId", "updateTime", "appLinkId")));
        assertTrue(columns(db, "articleDetails").containsAll(Arrays.asList("boldFlg", "appLinkText")));
        assertTrue(columns(db, "favoriteArticles").contains("updateTime"));
        assertTrue(columns(db, "favoriteArticleDetails").contains("appLinkText"));
        assertTrue(columns(db, "userTabs").contains("orderNum"));
        assertTrue(columns(db, "calendars").contains("calendarUrl"));
        assertTrue(columns(db, "systemEvents").containsAll(Arrays.asList("memo", "place", "url")));
        assertTrue(columns(db, "systemEventCalendars").contains("memo"));
        assertTrue(columns(db, "userEvents").contains("repeatEndDate"));
    }

    @Test
    public void aVersion1InstallGetsTheFavouritesTablesOnItsWayToVersion5() {
        // Builds the old install at the very path the helper uses for the name "olympus", so the
        // helper opens this file instead of starting empty.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("olympus"), null);
        v1.execSQL("CREATE TABLE tabs (id INTEGER PRIMARY KEY, tabId INTEGER, tabName TEXT, tabColor TEXT, tabUrl TEXT, orderNum INTEGER DEFAULT 0)");
        v1.execSQL("CREATE TABLE articles (id INTEGER PRIMARY KEY, tabId INTEGER, articleId INTEGER, releaseDay TEXT)");
        v1.execSQL("CREATE TABLE articleDetails (tabId INTEGER, articleId INTEGER, contentId INTEGER, articleDetailText TEXT)");
        // setVersion writes SQLite's stored schema version, the value getVersion reads back later,
        // and it is the number the upgrade starts from. Closing releases the file before the
        // helper opens it.
        v1.setVersion(1);
        v1.close();

        // None of the favourites tables were created above, so the checks below pass only if the
        // upgrade from version 1 adds them with their later columns.
        SQLiteDatabase db = new MyOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(5, db.getVersion());
        assertTrue(columns(db, "favoriteArticles").containsAll(Arrays.asList("articleId", "updateTime", "appLinkId")));
        assertTrue(columns(db, "favoriteArticleDetails").containsAll(Arrays.asList("boldFlg", "appLinkText")));
    }
}
