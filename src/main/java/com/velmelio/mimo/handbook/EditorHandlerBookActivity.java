/*
 * Loads every row of the handlerbook table into small bean objects, each an image URL and an id,
 * and shows them in a DragGridView through DragAdapter. onCreate works in a fixed order. Init must
 * look up the header views before their texts are set. mList must be allocated before Cursor fills
 * it. The database is opened, read and closed before the adapter is built, so the grid works from
 * the in-memory list only. The back button starts MimoActivity without finishing this screen.
 */
package com.velmelio.mimo.handbook;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.SQLDataBaseHelper;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.widget.DragGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorHandlerBookActivity extends BaseActivity {


    private TextView mMiddle;
    private TextView mRight;
    private LinearLayout mBack;
    private GridView mHandlerGridView;
    private SQLDataBaseHelper mHelper;
    private ArrayList<bean> mList;
    private ArrayList<String> mFrontList;

    // 传值Bundle
    private Bundle bundle;
    private static final String TAG = "EditorHandlerBookActivity";
    private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before BaseActivity.onCreate, which already installs the window's content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editorbook);
        DragGridView mDragGridView = findViewById(R.id.dragGridView);
        mFrontList = new ArrayList<>();
        mList = new ArrayList<>();
        // Must run before the header texts below are set, or mMiddle and mRight would still be
        // null.
        Init();
        mMiddle.setText("编辑作品");
        mRight.setText("预览");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MimoActivity but leaves this activity on the back stack.
                Intent intent = new Intent();
                intent.setClass(EditorHandlerBookActivity.this,MimoActivity.class);
                EditorHandlerBookActivity.this.startActivity(intent);
            }
        });
        mHelper = new SQLDataBaseHelper(this, "MIMO.db", null, 4);
        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        // Reads all rows into mList while the database is open; the close that follows would
        // invalidate any later query.
        Cursor(sqlDB);
        sqlDB.close();
        // Builds one map per row holding the image URL and a label of fixed text followed by the
        // row id; for id 3 the label ends in "3".
        for(int i = 0;i<mList.size();i++){
            HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
            itemHashMap.put("item_image", mList.get(i).url);
            itemHashMap.put("item_text", "拖拽 "+mList.get(i).id);
            dataSourceList.add(itemHashMap);

        }
        // The adapter receives mList in the order the rows were read.
        DragAdapter mDragAdapter = new DragAdapter(this, mList);
        mDragGridView.setAdapter(mDragAdapter);
    }
    private void Init(){
        mMiddle = findViewById(R.id.middle_tv);
        mRight = findViewById(R.id.right_tv);
        mBack = findViewById(R.id.back);
    }
    private void Cursor(SQLiteDatabase sqlDB){
        // There is no ORDER BY, so the grid order is whatever order SQLite returns the rows in.
        Cursor cursor = sqlDB.rawQuery("select * from handlerbook", null);
        while (cursor.moveToNext()){
            // Both "handler_img" and "id" must exist in the table; an unknown column name gives
            // index -1 and the getter then fails.
            String imgurl =cursor.getString(cursor.getColumnIndex("handler_img"));
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            mList.add(new bean(imgurl,id));
        }
        cursor.close();
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing activity.
     */
    class bean{
        public String url;
        public int id;

        public bean(String url,int id){
            this.url = url;
            this.id = id;
        }
    }
}
