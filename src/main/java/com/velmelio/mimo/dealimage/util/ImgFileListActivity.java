/*
 * Builds the folder list once in onCreate. It reads every picture's file path from MediaStore and
 * groups the paths by parent folder into FileTraversal objects. Each list row shows the folder
 * name, its picture count and its first picture, loaded with Glide.
 */
package com.velmelio.mimo.dealimage.util;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's picture folders (MediaStore, grouped by folder). Tapping one opens
 * handlerBookImageActivity on it: the folder as a FileTraversal under "data", with this screen's
 * extras passed on.
 */
public class ImgFileListActivity extends BaseActivity {

    List<FileTraversal> folders = new ArrayList<FileTraversal>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgfilelist);
        ((TextView) findViewById(R.id.middle_tv)).setText("选择相册");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keyed by the full parent path, so same-named folders in different places stay apart; the
        // LinkedHashMap keeps folders in the order the cursor first reaches them.
        LinkedHashMap<String, FileTraversal> byFolder = new LinkedHashMap<String, FileTraversal>();
        // No selection or sort order is given, so the cursor decides both the folder order and the
        // path order within each folder; the query runs on the main thread.
        Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA},
                null, null, null);
        // When query returns null, the list simply stays empty.
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                String folder = new File(path).getParent();
                if (!byFolder.containsKey(folder)) {
                    FileTraversal ft = new FileTraversal();
                    // Only the last segment of the folder path is shown, so two rows can carry the
                    // same name.
                    ft.filename = new File(folder).getName();
                    byFolder.put(folder, ft);
                }
                // Every group gets at least one path here, which getView relies on when it loads
                // filecontent.get(0).
                byFolder.get(folder).filecontent.add(path);
            }
            c.close();
        }
        folders.addAll(byFolder.values());

        ListView listView = findViewById(R.id.listView1);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return folders.size();
            }

            @Override
            public Object getItem(int position) {
                return folders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, and a reused view has both its text and its image set again.
                if (convertView == null) {
                    convertView = View.inflate(ImgFileListActivity.this, R.layout.image_folder_item_layout, null);
                }
                FileTraversal ft = folders.get(position);
                ((TextView) convertView.findViewById(R.id.name)).setText(ft.filename + "(" + ft.filecontent.size() + ")");
                Glide.with(ImgFileListActivity.this).load(ft.filecontent.get(0))
                        .into((ImageView) convertView.findViewById(R.id.sample_image));
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ImgFileListActivity.this, handlerBookImageActivity.class);
                // The incoming extras are copied first and the bundle is added after them, so
                // "data" replaces any incoming extra of that name.
                intent.putExtras(getIntent());
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", folders.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
