package com.velmelio.mimo.commom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Access to the app database "MIMO.db" (schema in SQLDataBaseHelper). The constructor only keeps
 * the context, so an instance may be made before an Activity is attached; open() opens the
 * database. Where clauses are built from column names, with the values passed as arguments.
 */
public class DBManager {

    private static final String DB_NAME = "MIMO.db";
    private static final int DB_VERSION = 4;

    private static DBManager sInstance;

    private final Context mContext;
    private SQLDataBaseHelper mHelper;
    private SQLiteDatabase mDb;

    public DBManager(Context context) {
        mContext = context;
    }

    public static synchronized DBManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DBManager(app);
        }
        return sInstance;
    }

    public void open() {
        if (mDb == null || !mDb.isOpen()) {
            mHelper = new SQLDataBaseHelper(mContext, DB_NAME, null, DB_VERSION);
            mDb = mHelper.getWritableDatabase();
        }
    }

    public void close() {
        if (mHelper != null) {
            mHelper.close();
        }
        mDb = null;
    }

    /**
     * Rows where every column of whereCols equals the value at the same place in whereArgs. The
     * cursor is already on its first row (when there is one).
     */
    public Cursor find(String table, String[] whereCols, String[] whereArgs, String groupBy, String having,
                       String orderBy) {
        Cursor cursor = mDb.query(table, null, where(whereCols), whereArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * All rows, with the given columns in that order (null for all); already on the first row.
     */
    public Cursor findAll(String table, String[] columns) {
        Cursor cursor = mDb.query(table, columns, null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * The rows whose idCol equals id. Unlike find, the cursor is before its first row.
     */
    public Cursor findById(String table, String idCol, int id, String[] columns) {
        return mDb.query(table, columns, idCol + "=?", new String[]{String.valueOf(id)}, null, null, null);
    }

    /**
     * The new row's id, or -1 on failure.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    /**
     * True when at least one row matched whereCols = whereArgs and was changed.
     */
    public boolean update(String table, String[] whereCols, String[] whereArgs, ContentValues values) {
        return mDb.update(table, values, where(whereCols), whereArgs) > 0;
    }

    /**
     * The number of rows deleted whose idCol equals id.
     */
    public int delete(String table, String idCol, int id) {
        return mDb.delete(table, idCol + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Empties the table and returns how many rows it held.
     */
    public int deleteAll(String table) {
        // SQLiteDatabase.delete promises the row count only for a where clause, hence "1".
        return mDb.delete(table, "1", null);
    }

    /**
     * "c1=? AND c2=? ..." for the given columns.
     */
    private static String where(String[] cols) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            where.append(i == 0 ? "" : " AND ").append(cols[i]).append("=?");
        }
        return where.toString();
    }
}
