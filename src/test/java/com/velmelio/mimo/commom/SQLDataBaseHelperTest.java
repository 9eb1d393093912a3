/*
 * Opens SQLDataBaseHelper databases by file name and version through getWritableDatabase. A new
 * file opened at version 4 must contain the thirteen listed tables. A version 2 or version 3 file
 * whose themeid table was dropped must get it back when reopened at version 4, and the version 3
 * case must also keep an existing shopping_cart row.
 */
package com.velmelio.mimo.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLDataBaseHelperTest {

    /**
     * Runs a query whose first column is a number and returns that value from the first row,
     * closing the cursor. The query must return a row; count(*) always does.
     */
    private static int count(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void freshDatabaseHasTheNewestSchema() {
        // A file that does not yet exist, opened at version 4, is created directly at that
        // version.
        SQLiteDatabase db = new SQLDataBaseHelper(RuntimeEnvironment.getApplication(), "fresh.db", null, 4)
                .getWritableDatabase();
        for (String table : new String[]{"card", "handlerbook", "cardstate", "shopping_cart", "bookformat",
                "pendantshading", "image_data", "print_photo", "printpaper", "bookprice",
                "photoprinttemplatelist", "photocache", "themeid"}) {
            // Passing the table name as the assertion message makes a failure name the missing
            // table.
            assertEquals(table, 1, count(db, "select count(*) from sqlite_master where type='table' and name=?", table));
        }
        ContentValues v = new ContentValues();
        v.put("_workid", 7);
        v.put("_updatetime", "123");
        // SQLiteDatabase.insert returns -1 on failure, so a positive id shows cardstate accepts
        // _workid and _updatetime.
        assertTrue(db.insert("cardstate", null, v) > 0);
    }

    @Test
    public void upgradeFromThreeAddsThemeIdAndKeepsRows() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase v3 = new SQLDataBaseHelper(ctx, "old.db", null, 3).getWritableDatabase();
        // A plain drop table would throw if themeid were absent, so the version 3 file evidently
        // has it. Dropping it makes the upgrade have to create it again.
        v3.execSQL("drop table themeid");
        ContentValues v = new ContentValues();
        v.put("name", "book");
        v3.insert("shopping_cart", null, v);
        // The file is closed so that reopening it with the higher version number makes the helper
        // upgrade it.
        v3.close();

        SQLiteDatabase v4 = new SQLDataBaseHelper(ctx, "old.db", null, 4).getWritableDatabase();
        assertEquals(1, count(v4, "select count(*) from sqlite_master where name='themeid'"));
        // The row written at version 3 is still there after the upgrade.
        assertEquals(1, count(v4, "select count(*) from shopping_cart where name=?", "book"));
    }

    @Test
    public void upgradeFromTwoAddsThemeId() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase v2 = new SQLDataBaseHelper(ctx, "two.db", null, 2).getWritableDatabase();
        // Same as the version 3 case but with no rows, so only the recreation of themeid is
        // checked.
        v2.execSQL("drop table themeid");
        v2.close();
        SQLiteDatabase v4 = new SQLDataBaseHelper(ctx, "two.db", null, 4).getWritableDatabase();
        assertEquals(1, count(v4, "select count(*) from sqlite_master where name='themeid'"));
    }
}
