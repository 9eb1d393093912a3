/*
 * Edits a book name received in the "changeName" extra. Saving returns the new name under the same
 * key with result code 1. Pressing back just finishes, so the caller sees no result data. An empty
 * name is refused with a toast, and the screen stays open.
 */
package com.velmelio.mimo.handbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;

public class EditBookNameActivity extends BaseActivity {

    // 封面书名
    private EditText mET_BookName;
    // 顶部布局
    private Button mRightBtn;
    private LinearLayout mBackBtn;
    private TextView mTitle;
    private String bookName;

    private static final String TAG = "EditBookName";

    // 经获取获得书名
    private String getBookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editbookname);
        // May be null if the caller passed no "changeName" extra.
        getBookName = getIntent().getStringExtra("changeName");
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化
     */
    private void init() {
        // 书名
        mET_BookName = findViewById(R.id.et_bookname);
        mET_BookName.setText(getBookName);
        // Puts the cursor after the existing text so typing continues the old name.
        mET_BookName.setSelection(mET_BookName.getText().length());
        // 顶部布局设置
        mTitle = findViewById(R.id.middle_tv);
        mTitle.setText("编辑文字");
        mBackBtn = findViewById(R.id.back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditBookNameActivity.this.finish();
            }
        });
        // The right header button is hidden by default in the shared header and is shown here as
        // the done action.
        mRightBtn = findViewById(R.id.mRightBtn);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setBackgroundResource(R.mipmap.done);
        mRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * 赋值到主页
     */
    private void save(){
        bookName = mET_BookName.getText().toString();
        // getText().toString() yields a string, so in practice the empty check decides; names of
        // only spaces are accepted.
        if(bookName== null || bookName.equals("")){
            Toast.makeText(this, "书名不能为空", Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent();
            intent.putExtra("changeName", bookName);
            // The caller must check for result code 1 rather than RESULT_OK to pick up the new
            // name.
            setResult(1, intent);
            finish();
        }
    }
}
