/*
 * Lists the five paper names as rows through BindingListAdapter and turns a tapped name back into
 * its code, forwarding both with the incoming TYPE to IntroActivity. The title bar's right button
 * opens customer service and back closes the screen.
 */
package com.velmelio.mimo.handbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.callback.OnClickInAdaterCallback;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.activity.IntroActivity;
import com.velmelio.mimo.adapter.BindingListAdapter;
import com.velmelio.mimo.commom.bean.BindPages;
import com.velmelio.mimo.util.Utils;

import java.util.ArrayList;

/**
 * 选择纸张类型, the paper twin of ChooseBinding: a row opens IntroActivity with the "TYPE" this
 * screen got, plus the paper as "paperType" (name) and "paperType_id" (code), the extras
 * PhotoBooksActivity reads.
 */
public class ChoosePaper extends BaseActivity implements OnClickInAdaterCallback {

    /** Paper codes and names, as the cart names them. */
    static final int[] CODES = {13, 11, 3, 4, 21};
    /**
     * NAMES[i] pairs with CODES[i], so 德国古楼纸 at index 2 sends code 3; both arrays must keep the
     * same length and order.
     */
    static final String[] NAMES = {"厚磅艺术纸", "触感艺术纸", "德国古楼纸", "美国全景纸", "日本耐撕纸"};

    /**
     * Request code for the IntroActivity launch in onclik.
     */
    final int INTRO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the binding screen's layout; only the title text differs.
        setContentView(R.layout.activity_choosebinding);
        ((TextView) findViewById(R.id.middle_tv)).setText("选择纸张类型");
        TextView right = findViewById(R.id.mRightBtn);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setCustomService(ChoosePaper.this);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each row is a BindPages that carries only the paper name, with 0 passed for every paper.
        ArrayList<BindPages> papers = new ArrayList<BindPages>();
        for (String name : NAMES) {
            papers.add(new BindPages(name, 0));
        }
        BindingListAdapter adapter = new BindingListAdapter(this);
        adapter.setData(papers);
        adapter.onClickCallback(this);
        ((ListView) findViewById(R.id.bindingListView)).setAdapter(adapter);
    }

    @Override
    public void onclik(String paperName) {
        Intent intent = new Intent(this, IntroActivity.class);
        intent.putExtra("TYPE", getIntent().getStringExtra("TYPE"));
        intent.putExtra("paperType", paperName);
        // Matches by name rather than by row index; a name not in NAMES leaves paperType_id unset,
        // so a reader falls back to its own getIntExtra default.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(paperName)) {
                intent.putExtra("paperType_id", CODES[i]);
            }
        }
        startActivityForResult(intent, INTRO);
    }
}
