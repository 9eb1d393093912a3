/*
 * Lists photo book products filtered by a series name. On a tap it registers a new, empty work for
 * the chosen product with the server, then opens the photo picker. Three parallel arrays map each
 * book name to its product code and size by index. The tap handler looks the name up in those
 * arrays, requires a login and posts the request. When the reply arrives it reads the new work id
 * and starts the picker with the book's extras.
 */
package com.velmelio.mimo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelio.callback.OnClickInAdaterCallback;
import com.velmelio.mimo.R;
import com.velmelio.mimo.adapter.BindingListAdapter;
import com.velmelio.mimo.adapter.PhotoPrintFragmentListViewAdapter;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.BindPages;
import com.velmelio.mimo.order.LoginActivity;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The books of one series: extra "TYPE" (a series tile's tag, or the binding that ChooseBinding /
 * ChoosePaper passed on) keeps the books whose name contains it, or that it contains; a TYPE that
 * matches none shows every book. Tapping a book creates the work on the server
 * (UserCenter/CreateWork, as the print papers do) and opens the photo picker for it, passing this
 * screen's extras on (ChoosePaper's "paperType" / "paperType_id") and the book's "sizeType", and without
 * a paper chosen the name of the book screen's default paper (11).
 */
public class IntroActivity extends BaseActivity implements OnClickInAdaterCallback {

    /** Product codes and names, as Utils.gettype names them (3101 aside: the book screen has no pages for it). */
    static final int[] CODES = {1000, 1001, 1005, 1004, 3100, 3102, 1009, 3200, 3201, 3202, 3600, 3601, 3602};
    /**
     * Index i of NAMES, CODES and SIZES describes one product, so a new book must be added to all
     * three arrays at the same position.
     */
    static final String[] NAMES = {"软皮映画本-小方册", "软皮映画本-小横册", "软皮映画本-小竖册",
            "精装摄影集-大横册（书衣本）", "精装摄影集-超大方册（书衣本）",
            "精装摄影集-超大横册（书衣本）", "精装摄影集-大横册（海绵本）", "精装摄影集-超大方册（海绵本）",
            "精装摄影集-超大横册（海绵本）", "精装摄影集-大竖册（海绵本）", "对裱写真本-小方册", "对裱写真本-方册",
            "对裱写真本-竖册"};
    /** Each code's size, as the book screen names a saved work's (it names none for 3600 to 3602). */
    static final String[] SIZES = {"14.2x14.2cm", "20x14.2cm", "18x25cm", "28x21cm", "30x30cm", "33x25cm",
            "28x21cm", "30x30cm", "33x25cm", "21x28cm", null, null, null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosebinding);
        String type = getIntent().getStringExtra("TYPE");
        // A missing TYPE counts as empty, which skips the filter below so that every book is
        // listed.
        if (type == null) {
            type = "";
        }
        ((TextView) findViewById(R.id.middle_tv)).setText(type);
        TextView right = findViewById(R.id.mRightBtn);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setCustomService(IntroActivity.this);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ArrayList<BindPages> books = new ArrayList<BindPages>();
        for (String name : NAMES) {
            // Matching works both ways. TYPE "软皮映画本" keeps the three names that contain it. A full
            // name such as "对裱写真本-方册" matches only itself. TYPE "方册" keeps all five names
            // containing that substring.
            if (!type.equals("") && (name.contains(type) || type.contains(name))) {
                books.add(new BindPages(name, 0));
            }
        }
        // With no match the list falls back to all thirteen books instead of showing an empty
        // screen.
        if (books.isEmpty()) {
            for (String name : NAMES) {
                books.add(new BindPages(name, 0));
            }
        }
        BindingListAdapter adapter = new BindingListAdapter(this);
        adapter.setData(books);
        // Row taps come back through onclik with that row's book name.
        adapter.onClickCallback(this);
        ((ListView) findViewById(R.id.bindingListView)).setAdapter(adapter);
    }

    @Override
    public void onclik(final String bookName) {
        // A name not found in NAMES leaves code 0 and size null, and these are passed on
        // unchanged.
        int code = 0;
        String size = null;
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(bookName)) {
                code = CODES[i];
                size = SIZES[i];
            }
        }
        final int productType = code;
        final String sizeType = size;
        // The login check comes after the lookup and before any request. After logging in the user
        // must tap again, because this code does not retry the tap.
        if (!Utils.isLogin(this)) {
            Toast.makeText(this, "未登录，请进行登录！", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        JSONArray work = new JSONArray();
        try {
            // The body describes one work of this product with an empty photo list, e.g.
            // [{"ProductId":1000,"PhotoList":[]}] for the first book. If building it fails, the
            // array stays empty and the request is still sent.
            work.put(new JSONObject().put("ProductId", productType).put("PhotoList", new JSONArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        // Token and user id come from the "data" preferences; when they are absent, empty strings
        // are posted.
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("OrderInfos",
                PhotoPrintFragmentListViewAdapter.getOrderInfosJSON("", "", "0", "0", work).toString());
        params.addBodyParameter("versionName", GetApp.versionName);
        params.addBodyParameter("mobileType", "1");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/CreateWork", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        CustomProgress.show(IntroActivity.this, "正在创建作品...", false, true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Both outcomes dismiss the progress dialog that onStart showed.
                        CustomProgress.disms();
                        try {
                            // The reply must carry Data.WorkId. Without it a JSONException reports
                            // a server error and no picker opens.
                            int workId = new JSONObject(responseInfo.result).getJSONObject("Data").getInt("WorkId");
                            Intent intent = new Intent(IntroActivity.this, SelectPhotosActivity.class);
                            // This screen's extras are copied first, so the puts below override
                            // any extra of the same name, while paperType is only given a default.
                            intent.putExtras(getIntent());
                            intent.putExtra("workid", workId);
                            // isBook makes the picker hand its selection to PhotoBooksActivity,
                            // unless a copied isPrint extra is true, since the picker checks
                            // isPrint first.
                            intent.putExtra("isBook", true);
                            intent.putExtra("product_type", productType);
                            intent.putExtra("bookName", bookName);
                            intent.putExtra("worksType", bookName);
                            intent.putExtra("sizeType", sizeType);
                            if (!getIntent().hasExtra("paperType")) {
                                intent.putExtra("paperType", "触感艺术纸");
                            }
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("服务器错误");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        CustomProgress.disms();
                        // The user stays on this list and can tap the book again.
                        showNetError();
                    }
                });
    }
}
