/*
 * Exercises DBManager's find, findAll, findById, update, delete and deleteAll on the cardstate
 * table of the Robolectric application database. It fixes where each returned cursor is positioned
 * and what each write call returns.
 */
package com.velmelio.mimo.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Builds a cardstate row with a name, _type 1000 and the given _workid. The find below matches
     * on exactly these last two columns.
     */
    private static ContentValues work(String name, int workId) {
        ContentValues v = new ContentValues();
        v.put("_cardname", name);
        v.put("_type", 1000);
        v.put("_workid", workId);
        return v;
    }

    @Test
    public void findUpdateDeleteOnTheCardTable() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.open();
        // The row id of "a" is kept for findById and for the delete by _id.
        long id = db.insert("cardstate", null, work("a", 7));
        db.insert("cardstate", null, work("b", 8));

        // find matches every given column and hands back the cursor on its first row.
        Cursor found = db.find("cardstate", new String[]{"_type", "_workid"}, new String[]{"1000", "8"}, null, null, null);
        assertEquals(1, found.getCount());
        assertEquals("b", found.getString(found.getColumnIndex("_cardname")));
        // findAll keeps the asked column order, also on the first row.
        assertEquals("a", db.findAll("cardstate", new String[]{"_workid", "_cardname"}).getString(1));
        // findById is left before its first row.
        Cursor byId = db.findById("cardstate", "_id", (int) id, null);
        assertFalse(byId.isFirst());
        assertTrue(byId.moveToNext());

        ContentValues renamed = new ContentValues();
        renamed.put("_cardname", "c");
        // update returns true when a row matches _workid 7 and false when nothing has _workid 9.
        assertTrue(db.update("cardstate", new String[]{"_workid"}, new String[]{"7"}, renamed));
        assertFalse(db.update("cardstate", new String[]{"_workid"}, new String[]{"9"}, renamed));

        // delete returns the number of rows removed, so an id that is not present gives 0.
        assertEquals(0, db.delete("cardstate", "_id", 999));
        assertEquals(1, db.delete("cardstate", "_id", (int) id));
        // Only "b" is left at this point, so deleteAll reports 1.
        assertEquals(1, db.deleteAll("cardstate"));
    }
}
