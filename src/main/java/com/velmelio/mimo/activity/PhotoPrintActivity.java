/*
 * Loads photo-print paper prices and print templates from the server in one POST, turns them into
 * tabs of paper types, and caches both in a local database. onCreate finds the views and sends the
 * request; on success, getPager and getPhotoPrintTemplates fill the paper list, the distinct paper
 * names and the template list. A handler message then makes show() build one FSFSFragment tab per
 * name, while preservedPaper saves the same data. Other code can ask setData for the papers of one
 * name, and can reach the activity through the static photoPrintActivity.
 */
package com.velmelio.mimo.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoPrintImageBox;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoPrintTemplate;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.fragment.FSFSFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPrintActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> fragments;
    /**
     * Starts as an empty list, so show() still runs and builds zero tabs if parsing fails before
     * getPager replaces it.
     */
    private List<String> paperType = new ArrayList<>();
    /**
     * Stays null until getPager parses the paper array; setData and preservedPaper read it.
     */
    private List<Paper> paperList;
    private View iv_back;
    private TextView tv_title;
    /**
     * Promotion text sent to each tab as "hint"; it is null if the response lacks "promotionHint".
     */
    private String printDiscount;
    /**
     * Holds an empty list until a response with "photoPrintTemplateList" is parsed, and keeps that
     * list if parsing fails.
     */
    public List<PhotoPrintTemplate> photoPrintTemplates = new ArrayList<>();
    //全局静态对象
    public static PhotoPrintActivity photoPrintActivity ;

    /**
     * Built when the activity is created, so it is bound to that thread's looper. Any message,
     * whatever its content, rebuilds the tabs through show().
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_print);
        initViews();
        requset();

    }

    //请求所有后台信息
    private void requset() {
        // The oauth_token is read from the "data" preferences under "token" and is an empty string
        // when none is stored.
        String path = MIMO.BETAURL + "UserInfo/ActivatePhotoPrintInfo";
        RequestParams params = new RequestParams();
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        // 添加版本名字，手机类型
        params.addBodyParameter("versionName", GetApp.versionName);
        params.addBodyParameter("mobileType", "1");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String data = responseInfo.result;
                    // The payload is a JSON string held under "Data", so it is parsed a second
                    // time below.
                    String str = new JSONObject(data).getString("Data");
                    Log.e("纸张的价格尺寸", str);
                    JSONObject jsonObject = new JSONObject(str);
                    String key1 = "objList";
                    String key2 = "photoPrintTemplateList";

                    // Papers are parsed first, so paperList and paperType are already set if a
                    // later key is missing; templates are then skipped and keep their old value.
                    getPager(key1, str);
                    printDiscount = jsonObject.getString("promotionHint");
                    JSONArray jsonArray = jsonObject.getJSONArray(key2);
                    photoPrintTemplates = getPhotoPrintTemplates(jsonArray);
                    Log.e("随便看看", photoPrintTemplates.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent even when parsing threw, so show() always runs after a reply, with whatever
                // paperType holds. The database save below runs at once, before the queued show().
                handler.sendEmptyMessage(0);
                preservedPaper();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // show() never runs on failure, so no tabs appear; the listeners are attached here
                // so the back button still works.
                Log.e("error", s);
                setListeners();
            }
        });
    }

    //向数据库新增纸张和模板数据并对重复的数据进行更新
    private void preservedPaper() {
        try {
            Gson gson = new Gson();
            // Each paper row is an upsert: a lookup on the product_id and paper_id pair picks
            // either insert or update. The paper is stored as its Gson JSON under "paper".
            DBManager db = new DBManager(this);
            db.open();
            // One ContentValues is reused for every row and cleared after each write, so no
            // columns carry over.
            ContentValues values = new ContentValues();
            //插入纸张数据
            for (int i = 0; i < paperList.size(); i++) {
                Cursor cursor = db.find("printpaper", new String[]{"product_id", "paper_id"}, new String[]{String.valueOf(paperList.get(i).getProductId()), String.valueOf(paperList.get(i).getPaperId())}, null, null, null);
                if (cursor.getCount() <= 0 || cursor == null) {
                    values.put("product_id", paperList.get(i).getProductId());
                    values.put("paper_id", paperList.get(i).getPaperId());
                    values.put("paper", gson.toJson(paperList.get(i)));
                    db.insert("printpaper", null, values);
                    values.clear();
                } else {
                    values.put("product_id", paperList.get(i).getProductId());
                    values.put("paper_id", paperList.get(i).getPaperId());
                    values.put("paper", gson.toJson(paperList.get(i)));
                    db.update("printpaper", new String[]{"product_id", "paper_id"}, new String[]{String.valueOf(paperList.get(i).getProductId()), String.valueOf(paperList.get(i).getPaperId())}, values);
                    values.clear();
                }
                cursor.close();
            }
            //插入模板数据
            for (int i = 0; i < photoPrintTemplates.size(); i++) {
                Cursor cursor = db.find("photoprinttemplatelist", new String[]{"product_id"}, new String[]{String.valueOf(photoPrintTemplates.get(i).getProduct_id())}, null, null, null);
                if (cursor.getCount() <= 0 || cursor == null) {
                    values.put("product_id", photoPrintTemplates.get(i).getProduct_id());
                    values.put("templatelist", gson.toJson(photoPrintTemplates.get(i)));
                    db.insert("photoprinttemplatelist", null, values);
                    values.clear();
                } else {
                    values.put("product_id", photoPrintTemplates.get(i).getProduct_id());
                    values.put("templatelist", gson.toJson(photoPrintTemplates.get(i)));
                    db.update("photoprinttemplatelist", new String[]{"product_id"}, new String[]{String.valueOf(photoPrintTemplates.get(i).getProduct_id())}, values);
                    values.clear();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //记录解析后台数据——模版信息
    private List<PhotoPrintTemplate> getPhotoPrintTemplates(JSONArray jsonArray) {
        // This local list hides the field of the same name; the caller assigns the result to the
        // field.
        List<PhotoPrintTemplate> photoPrintTemplates = new ArrayList<>();
        try {
            // A missing key throws and ends the loop, so the templates parsed before it are still
            // returned. For example, three entries where the second has no boxes give two
            // templates.
            for (int i = 0; i < jsonArray.length(); i++) {
                PhotoPrintTemplate ppt = new PhotoPrintTemplate();
                JSONObject job = jsonArray.getJSONObject(i);
                ppt.setHeight(job.getInt("height"));
                ppt.setNum(job.getString("num"));
                ppt.setProduct_id(job.getInt("product_id"));
                ppt.setWidth(job.getInt("width"));
                ppt.setTemplate_name(job.getString("template_name"));

                // Only the first image box is kept. A template with an empty imagebox_list is
                // skipped and parsing goes on with the next one.
                JSONArray boxes = job.getJSONArray("imagebox_list");
                if (boxes.length() == 0) {
                    continue;
                }
                JSONObject jobt = boxes.getJSONObject(0);
                PhotoPrintImageBox imageBox = new PhotoPrintImageBox();
                imageBox.setWidth(jobt.getInt("width"));
                imageBox.setHeight(jobt.getInt("height"));
                imageBox.setIndex(jobt.getInt("index"));
                imageBox.setX(jobt.getInt("x"));
                imageBox.setY(jobt.getInt("y"));
                imageBox.setRotation(jobt.getInt("rotation"));
                imageBox.setName(jobt.getString("name"));
                ppt.setImageBox(imageBox);
                photoPrintTemplates.add(ppt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photoPrintTemplates;
    }

    //记录解析后台数据——纸张信息
    public void getPager(String key, String jsonString) {
        // Each object in the array under key becomes a Paper, in server order.
        List<Paper> papers = new ArrayList<>();
        try {
            JSONObject job = new JSONObject(jsonString);
            JSONArray jar = job.getJSONArray(key);
            for (int i = 0; i < jar.length(); i++) {
                Paper paper = new Paper();
                JSONObject obj = jar.getJSONObject(i);
                paper.setPaperName(obj.getString("PaperName"));
                paper.setProductName(obj.getString("ProductName"));
                paper.setPrice(obj.getDouble("Price"));
                paper.setMinimum(obj.getInt("Minimum"));
                paper.setPaperId(obj.getInt("PaperId"));
                paper.setProductId(obj.getInt("ProductId"));
                paper.setPictureUrl(obj.getString("PictureUrl"));
                papers.add(paper);
            }
            paperList = papers;
            // The paper names are kept unique in first-seen order. For example, the names glossy,
            // glossy, matte give [glossy, matte], which is two tabs.
            paperType = new ArrayList<>();
            for (int i = 0; i < paperList.size(); i++) {
                if (!paperType.contains(paperList.get(i).getPaperName())) {
                    paperType.add(paperList.get(i).getPaperName());
                }
                // GetApp.paperID is never reset here, so ids from earlier calls stay and only new
                // ids are appended.
                if (!GetApp.paperID.contains(paperList.get(i).getPaperId())) {
                    GetApp.paperID.add(paperList.get(i).getPaperId());
                }
            }
            // GetApp.paperType gets this same list object, not a copy.
            GetApp.paperType = paperType;
            Log.e("导航栏", paperType.size() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list of the papers whose name equals paperName, in server order, or an empty
     * list if none match. It needs getPager to have set paperList first.
     */
    public List<Paper> setData(String paperName) {
        List<Paper> paperTypes = new ArrayList<>();
        for (int i = 0; i < paperList.size(); i++) {
            Paper paper = paperList.get(i);
            if (paperName.equals(paper.getPaperName())) {
                paperTypes.add(paper);
            }
        }
        return paperTypes;
    }

    @Override
    public void onClick(View v) {
        // Only the back view and the tab layout are registered, and only through setListeners().
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tabLayout:
                //友盟统计
                MobclickAgent.onEvent(this, "Photoprint_Click_PhotoPrint_Tab");
                Log.e("点击标题", "点击了");
                break;
        }
    }

    /**
     * Runs on the handler's looper after every server reply that succeeds, and makes a fresh
     * fragment list each time.
     */
    private void show() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        fragments = new ArrayList<>();
        // The fragments are built in paperType order, so index i of fragments and of paperType
        // describe the same tab for the adapter.
        for (int i = 0; i < paperType.size(); i++) {
            Bundle bundle = new Bundle();
            FSFSFragment fsfsFragment = new FSFSFragment();
            // Each fragment gets its paper name under "type" and the shared promotion text under
            // "hint".
            bundle.putString("type", paperType.get(i));
            bundle.putString("hint", printDiscount);
            fsfsFragment.setArguments(bundle);
            fragments.add(fsfsFragment);
        }
        InnerViewPager adapter = new InnerViewPager(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // This creates the tabs from the adapter's page titles, which are the paper names.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setFocusable(true);

        // Listeners are attached once the request has answered (here or in onFailure), so the
        // back view does nothing while it is pending.
        setListeners();
    }

    private void setListeners() {
        // This may run once from onFailure or after each show(); setting the same listener again
        // only replaces it.
        iv_back.setOnClickListener(this);
        tabLayout.setFocusable(true);
        tabLayout.setOnClickListener(this);
    }

    private void initViews() {
        // The layout must contain viewPager, tabLayout, back and middle_tv, because the other
        // methods use these views.
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        iv_back = findViewById(R.id.back);
        tv_title = findViewById(R.id.middle_tv);
        tv_title.setText("照片冲印");
        // Points at the most recently created instance; cleared in onDestroy().
        photoPrintActivity = this ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points at this instance, so a newer activity keeps
        // its reference.
        if (photoPrintActivity == this) {
            photoPrintActivity = null;
        }
    }

    /**
     * This adapter reads the activity's fragments and paperType fields by position, so both must
     * have the same length when it is set.
     */
    class InnerViewPager extends FragmentPagerAdapter {

        public InnerViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return paperType.get(position);
        }
    }
}
