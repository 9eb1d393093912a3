/*
 * Merges the photo paths picked in the inherited picker into one work's cached photo list in the
 * local database, then closes the screen. The work id comes from extra "workid", or 0 if it is
 * absent. The stored JSON array is decoded, the new paths are appended without duplicates, and the
 * row is then updated or inserted.
 */
package com.velmelio.mimo.activity;

import android.content.ContentValues;
import android.database.Cursor;

import com.velmelio.mimo.commom.DBManager;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Adds device photos to the photos of work "workid": the picked paths are appended to its
 * photocache row, the list that SelectSinglePhotosActivity shows when it resumes.
 */
public class AddPhotoToMyWorkActivity extends SelectPhotosActivity {

    @Override
    protected void onPhotosSelected(ArrayList<String> paths) {
        int workid = getIntent().getIntExtra("workid", 0);
        DBManager dbManager = new DBManager(this);
        dbManager.open();
        Cursor cursor = null;
        try {
            cursor = dbManager.find("photocache", new String[]{"workid"}, new String[]{"" + workid},
                    null, null, null);
            // Whether a row exists for this work decides between update and insert below.
            boolean exists = cursor.getCount() > 0;
            ArrayList<String> photoList = new ArrayList<String>();
            if (exists) {
                JSONArray old = new JSONArray(cursor.getString(cursor.getColumnIndex("photolist")));
                for (int i = 0; i < old.length(); i++) {
                    photoList.add(old.getString(i));
                }
            }
            cursor.close();
            for (String path : paths) {
                // Paths already listed are skipped, so picking the same photo twice keeps one
                // entry. Old entries keep their order ahead of the new ones.
                if (!photoList.contains(path)) {
                    photoList.add(path);
                }
            }
            ContentValues values = new ContentValues();
            values.put("photolist", new JSONArray(photoList).toString());
            values.put("workid", workid);
            if (exists) {
                dbManager.update("photocache", new String[]{"workid"}, new String[]{"" + workid}, values);
            } else {
                dbManager.insert("photocache", null, values);
            }
            showToast("已添加到作品");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure lands here, including a stored list that is not valid JSON; the screen
            // still closes after the toast.
            showToast("添加失败");
        } finally {
            // The normal path has already closed the cursor; this close covers exceptions thrown
            // before that point.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        finish();
    }
}
