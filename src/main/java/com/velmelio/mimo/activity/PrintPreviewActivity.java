/*
 * Shows the chosen photos as a print preview with a copy count per photo, lets the user switch
 * paper, keeps a running price, and on completion turns each photo into a layout JSON object that
 * is sent to a server and stored in the local shopping_cart and print_photo tables. onCreate reads
 * either a fresh selection or cart extras (the latter through initDatas, which also loads the
 * template from a local table), fills Number with counts keyed by list position and computes the
 * total. The complete button runs uploadData on a background thread to fill jarmd5, jarpath and
 * jsonArray. onPostExecute then posts to IsertPhotoPrint for a fresh selection or UpdateXmlText
 * for a cart entry, and writes both tables on success. InnerAdapter and the paper dialog read and
 * change the shared Number, paper and totalPirce fields, so row counts, row prices and the total
 * must move together.
 */
package com.velmelio.mimo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoPrintTemplate;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the paper switch button; the back button, the complete button and
 * the row buttons each get their own anonymous listeners.
 */
public class PrintPreviewActivity extends Activity implements OnClickListener {
    private ListView listView;
    private InnerAdapter innerAdapter;
    private ImageView ivBack;
    private Button llComplete;
    /**
     * Local file paths of the photos, one per row; an index into this list is also the key into
     * Number and the position in jarmd5, jarpath and jsonArray, so all of them must keep the same
     * order.
     */
    private ArrayList<String> list;
    /**
     * Built with the activity as context when the field is initialised; open() is called in
     * initDatas, the IsertPhotoPrint success handler and the paper dialog before their queries.
     */
    private DBManager dbManager = new DBManager(this);
    private boolean isCartActvity = false;//是否从购物车跳到这里
    private TextView tvTitle;
    private TextView tvMoney;
    /**
     * The add and reduce buttons change this by one unit price at a time, while onCreate and a
     * paper switch recompute it from all counts; the two ways agree only if no count changes
     * elsewhere.
     */
    private double totalPirce = 0;// 冲印总价
    /**
     * Copy count per photo keyed by its index in list: every entry starts at 1 for a fresh
     * selection, or comes from print_photo_count when opened from the cart.
     */
    private Map<Integer, Integer> Number;
    /**
     * Sent as workid to IsertPhotoPrint and used in the display name "我的冲印" + WorkId.
     */
    private int WorkId;//我的作品Id
    /**
     * Key for the shopping_cart (_printworkid) and print_photo (printworkid) lookups, and the
     * WorkId sent to UpdateXmlText.
     */
    private int PrintWorkId;//冲印列表Id
    private Paper paper;
    private PhotoPrintTemplate template;// 模板
    /**
     * File MD5 per photo, filled by uploadData in list order and stored as photo_list or sent as
     * PhotoList.
     */
    JSONArray jarmd5;
    /**
     * Local path per photo, filled by uploadData in list order and stored as allphoto_list or
     * photo_list.
     */
    JSONArray jarpath;
    Date date = new Date();
    /**
     * Output format for both the shooting time and the creation time in each layout object.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Parses the EXIF DateTime form, whose date part is separated by colons.
     */
    SimpleDateFormat sdft = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    Date sdate;
    SharedPreferences sp;
    /**
     * One layout object per photo built by uploadData; null after a failed build, which
     * onPostExecute reports as an error.
     */
    JSONArray jsonArray;
    private Button btn_Switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pirntpreview_layout);
        // The token and uid read from these preferences authenticate both server requests.
        sp = getSharedPreferences("data", Context.MODE_PRIVATE);

        //初始化Map数据
        Number = new HashMap<Integer, Integer>();
        // Must run before anything below touches the text views, button or list.
        initView();
        final Intent intent = getIntent();
        // Selects which set of extras describes the photos; Number has already been created above
        // because initDatas writes counts into it.
        isCartActvity = intent.getBooleanExtra("isCartActivity", false);
        if (isCartActvity == true) {
            try {
                // Reads printworkid, workid, paper, the photo path list and the counts from the
                // cart extras, and loads the template from the local photoprinttemplatelist table.
                initDatas(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //解析intent
            WorkId = intent.getIntExtra("workid", 0);
            // A fresh selection brings paper and template directly as extras, and the paths in the
            // mSelectImageIdList entry of the mImage bundle.
            paper = (Paper) intent.getSerializableExtra("paper");
            PrintWorkId = intent.getIntExtra("printWorkId", 0); //列表id
            template = intent.getParcelableExtra("Template");  //照片template
            list = intent.getBundleExtra("mImage").getStringArrayList(
                    "mSelectImageIdList");
            // A new map in which each photo starts at one copy, so three photos give {0=1, 1=1,
            // 2=1}.
            Number = new HashMap<Integer, Integer>();
            //初始化
            for (int i = 0; i < list.size(); i++) {
                Number.put(i, 1);
            }
        }
        // Keeps only the text before the first hyphen, so "A-B" is shown as "A"; the paper dialog
        // trims the same way before comparing product names.
        if (paper.getProductName().contains("-")) {
            paper.setProductName(paper.getProductName().split("-")[0]);
        }
        //获取份数
        int count = 0;
        // Each index of list needs an entry in Number, because a missing one unboxes null and
        // throws here.
        for (int i = 0; i < list.size(); i++) {
            count += Number.get(i);
        }
        //计算总价
        BigDecimal bd1 = new BigDecimal(Integer.toString(count));
        // Multiplying BigDecimals built from decimal strings keeps the price exact: 3 copies at
        // 0.7 give 2.1, where 3 * 0.7 in double gives 2.0999999999999996.
        BigDecimal bd2 = new BigDecimal(Double.toString(paper.getPrice()));
        BigDecimal totalbd = bd1.multiply(bd2);
        totalPirce = totalbd.doubleValue();

        tvTitle.setText(paper.getProductName());
        // The total is shown with the double's own toString, so 2.1 appears as "￥2.1", not
        // "￥2.10".
        tvMoney.setText("￥" + totalPirce);
        // The button text holds the paper name, which the dialog compares with the picked entry to
        // detect a repeated choice.
        btn_Switch.setText(paper.getPaperName());

        btn_Switch.setOnClickListener(this);
        //listView初始化
        innerAdapter = new InnerAdapter(this, list);
        // The adapter is given the same list object, so rows follow list order and its indexes.
        listView.setAdapter(innerAdapter);
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llComplete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks a second submission; each failure path enables the button again, and the
                // success paths finish the screen.
                llComplete.setEnabled(false);

                // Every outcome below dismisses this progress dialog through CustomProgress.disms.
                CustomProgress.show(PrintPreviewActivity.this, "请稍候...", false,
                        false, null);

                //异步请求接口
                asyncTask = new AsyncTask<Void, Void, Void>() {
                    // Kept in the asyncTask field so onDestroy can cancel it.
                    @Override
                    protected Void doInBackground(Void... params) {
                        // uploadData reads image bounds, file MD5s and EXIF data, which is file
                        // work kept off the main thread.
                        uploadData();
                        return null;
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // A null array means uploadData caught an exception, so nothing is sent
                        // and the user may try again.
                        if (jsonArray == null) {
                            CustomProgress.disms();
                            Toast.makeText(PrintPreviewActivity.this, "发生了未知的错误", Toast.LENGTH_SHORT).show();
                            llComplete.setEnabled(true);
                            return;
                        }
                        // A fresh selection is registered with the server to obtain print ids; a
                        // cart entry only has its stored counts rewritten.
                        if (isCartActvity == false) {

                            //更新数据
                            Log.e("JsonArray", jsonArray.toString());
                            // A 180000 ms connection timeout, three minutes, as the request
                            // carries the whole design array.
                            HttpUtils http = new HttpUtils(180000);
                            String path = MIMO.BETAURL + "UserCenter/IsertPhotoPrint";
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                            params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                            params.addBodyParameter("oauth_token",
                                    sp.getString("token", ""));
                            params.addBodyParameter("user_id",
                                    sp.getString("uid", ""));
                            params.addBodyParameter("workid", String.valueOf(WorkId)); //作品id
                            params.addBodyParameter("paperType", String.valueOf(paper.getPaperId())); //印纸id
                            params.addBodyParameter("mobileType", "1");  //Android 1
                            // designData is the full array as text, each object still carrying the
                            // placeholder id 0 from getJSONObject.
                            params.addBodyParameter("designData", String.valueOf(jsonArray));
                            Log.e("designData", String.valueOf(jsonArray));

                            http.send(HttpRequest.HttpMethod.POST, path, params
                                    , new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            try {
                                                Log.e("小作品id", responseInfo.result);
                                                JSONObject jsonData = new JSONObject(responseInfo.result);
                                                // Only a true Success flag leads to the local
                                                // writes; any other value shows "操作失败" and
                                                // re-enables the button.
                                                if (jsonData.getBoolean("Success")) {

                                                    JSONObject jsonDatas = jsonData.getJSONObject("Data");
                                                    // The ids are matched to photos by position; if the
                                                    // list is shorter than jsonArray, getInt throws and
                                                    // the catch below reports a server error.
                                                    JSONArray listData = jsonDatas.getJSONArray("printIdList");

                                                    //返回的是一个打印id的集合
                                                    //更新加购物车数据
                                                    dbManager.open();
                                                    // Looks up shopping_cart by the current PrintWorkId
                                                    // to choose between update and insert further down.
                                                    Cursor cursor_insert = dbManager.find("shopping_cart", new String[]{"_printworkid"}, new String[]{String.valueOf(PrintWorkId)}, null, null, null);
                                                    ContentValues values = new ContentValues();
                                                    //将每个Id存入对象中
                                                    //重新赋值
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        // Replaces the placeholder id 0 in each layout
                                                        // object with the server id at the same index,
                                                        // before the array is stored.
                                                        JSONObject job = jsonArray.getJSONObject(i);
                                                        job.put("id", listData.getInt(i));
                                                    }
                                                    // Counts as a JSON array in list order, so counts
                                                    // {0=2, 1=1} become [2,1].
                                                    JSONArray jar_count = new JSONArray();
                                                    for (int i = 0; i < list.size(); i++) {
                                                        jar_count.put(i, Number.get(i));
                                                    }
                                                    Log.e("jsonArray_id重新赋值", jsonArray.toString());
                                                    // The cart row keeps MD5s in photo_list and local
                                                    // paths in allphoto_list, a fixed binding of 10, and
                                                    // the photo count as page.
                                                    values.put("photo_list", jarmd5.toString());
                                                    values.put("xml_text", jsonArray.toString());
                                                    values.put("allphoto_list", jarpath.toString()); // 图片本地地址
                                                    values.put("papertype", paper.getPaperId());//纸张ID
                                                    values.put("type", paper.getProductId());
                                                    values.put("binding", 10);
                                                    values.put("_printworkid", PrintWorkId);
                                                    values.put("page", list.size());
                                                    values.put("print_photo_count", jar_count.toString());//列表和图片联动
                                                    values.put("_workid", WorkId);
                                                    values.put("name", "我的冲印" + WorkId);
                                                    // An existing row is updated and a toast shows the
                                                    // result; otherwise a new row is inserted and only
                                                    // the row id is logged.
                                                    if (cursor_insert.getCount() > 0) {
                                                        if (dbManager.update("shopping_cart", new String[]{"_printworkid"}, new String[]{String.valueOf(PrintWorkId)}, values) == true) {
                                                            Toast.makeText(PrintPreviewActivity.this, "购物车表更新成功", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(PrintPreviewActivity.this, "购物车表更新失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        long lineNUmber = dbManager.insert("shopping_cart", null, values);
                                                        Log.e("受影响列数", lineNUmber + "xxxxx");
                                                    }
                                                    cursor_insert.close();
                                                    //等到后台返回的id后更新打印预览界面数据
                                                    ContentValues value = new ContentValues();
                                                    // Paper is stored as Gson JSON next to its name,
                                                    // size, the template size and name, and both path
                                                    // and MD5 lists.
                                                    Gson gson = new Gson();
                                                    value.put("photo_count", jar_count.toString());
                                                    //存的是本地地址
                                                    value.put("photo_list", jarpath.toString());//图片本地地址
                                                    value.put("templatewidth", template.getWidth());
                                                    value.put("pepertype", paper.getPaperName());
                                                    value.put("paper", gson.toJson(paper));
                                                    value.put("templateheight", template.getHeight());
                                                    value.put("papersize", paper.getProductName());
                                                    value.put("workid", WorkId);
                                                    value.put("photo_list_md5", jarmd5.toString());
                                                    value.put("xml_text", jsonArray.toString());
                                                    value.put("name", "我的冲印" + WorkId);
                                                    value.put("printworkid", PrintWorkId);
                                                    value.put("templatename", template.getTemplate_name());
                                                    // The same update-or-insert choice as for
                                                    // shopping_cart, keyed by the printworkid column.
                                                    Cursor cursor = dbManager.find("print_photo", new String[]{"printworkid"}, new String[]{String.valueOf(PrintWorkId)}, null, null, null);
                                                    //如果已经存在，那么更新，否则插入再多添加一条打印预览数据
                                                    if (cursor.getCount() > 0) {
                                                        if (dbManager.update("print_photo", new String[]{"printworkid"}, new String[]{String.valueOf(PrintWorkId)}, value) == true) {
                                                            Toast.makeText(PrintPreviewActivity.this, "冲印预览更新成功", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(PrintPreviewActivity.this, "冲印预览更新失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        dbManager.insert("print_photo", null, value);
                                                    }
                                                    cursor.close();
                                                    CustomProgress.disms();
                                                    if (isCartActvity == false) {
                                                        //跳转到购物车页从自制相册添加数据进去
                                                        Intent intent1 = new Intent();
                                                        // Opens the cart screen with an activity extra of
                                                        // "PhotoBooksActivity" and closes this one.
                                                        intent1.putExtra("activity", "PhotoBooksActivity");
                                                        intent1.setClass(PrintPreviewActivity.this, CartActivity.class);
                                                        startActivity(intent1);
                                                        finish();
                                                        llComplete.setEnabled(true);
                                                    } else {
                                                        finish();
                                                        llComplete.setEnabled(true);
                                                    }
                                                } else {
                                                    // Server answered without Success: close the
                                                    // progress dialog, report failure and allow a retry.
                                                    CustomProgress.disms();
                                                    Toast.makeText(PrintPreviewActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                                                    llComplete.setEnabled(true);
                                                }
                                            } catch (Exception e) {
                                                // Covers JSON parsing of the reply as well as the
                                                // database writes, all reported as "服务器错误".
                                                e.printStackTrace();
                                                CustomProgress.disms();
                                                Toast.makeText(PrintPreviewActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                                                llComplete.setEnabled(true);
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            // Network or HTTP failure: same reporting and retry as
                                            // a parse error.
                                            Log.e("错误", s);
                                            CustomProgress.disms();
                                            Toast.makeText(PrintPreviewActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                                            llComplete.setEnabled(true);
                                        }
                                    });
                            Log.e("jsonArray", jsonArray + "");
                        } else {
                            //更新购物车数据和打印预览数据
                            try {
                                // The stored xml_text for this print work id supplies the layout
                                // positions; in this branch only jarmd5 and jarpath from
                                // uploadData are used.
                                Cursor cursor1 = dbManager.find("shopping_cart", new String[]{"_printworkid"}, new String[]{String.valueOf(PrintWorkId)}, null, null, null);
                                if (cursor1.getCount() > 0) {
                                    String xml_text = cursor1.getString(cursor1.getColumnIndex("xml_text"));  //xml数据
                                    Log.e("str", xml_text);
                                    cursor1.close();
                                    // Rewrites only the count field of each stored object, index
                                    // by index, so the stored array must be in the same order as
                                    // list and Number.
                                    JSONArray jsonArray1 = new JSONArray(xml_text);
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        JSONObject job = jsonArray1.getJSONObject(i);
                                        job.put("count", Number.get(i));
                                    }
                                    // Same [count, count, ...] form as the fresh branch, stored as
                                    // print_photo_count.
                                    JSONArray jar_count = new JSONArray();
                                    for (int i = 0; i < list.size(); i++) {
                                        jar_count.put(i, Number.get(i));
                                    }

                                    //购物车表
                                    final ContentValues update_values = new ContentValues();
                                    // Cart row values, written only after the server confirms the
                                    // update.
                                    update_values.put("photo_list", jarmd5.toString());
                                    update_values.put("xml_text", jsonArray1.toString());
                                    update_values.put("allphoto_list", jarpath.toString()); // 图片本地地址
                                    update_values.put("papertype", paper.getPaperId());//纸张ID
                                    update_values.put("type", paper.getProductId());
                                    update_values.put("binding", 10);
                                    update_values.put("_printworkid", PrintWorkId);
                                    update_values.put("page", list.size());
                                    update_values.put("print_photo_count", jar_count.toString());//列表和图片联动
                                    update_values.put("_workid", WorkId);
                                    update_values.put("name", "我的冲印" + WorkId);
                                    update_values.put("print_photo_count", jar_count.toString());


                                    //打印预览
                                    final ContentValues teamplate_values = new ContentValues();
                                    // print_photo gets new counts, paper fields and design data;
                                    // the template and path columns are left as they were.
                                    Gson gson_inner = new Gson();
                                    teamplate_values.put("photo_count", jar_count.toString());
                                    teamplate_values.put("pepertype", paper.getPaperName());
                                    teamplate_values.put("paper", gson_inner.toJson(paper));
                                    teamplate_values.put("papersize", paper.getProductName());
                                    teamplate_values.put("xml_text", jsonArray1.toString());


                                    // Uses the HttpUtils default timeout, unlike the three-minute
                                    // one of the fresh branch.
                                    HttpUtils httpUtils = new HttpUtils();
                                    RequestParams params = new RequestParams();
                                    params.addBodyParameter("consumer_key",
                                            MIMO.Consumer_key);
                                    params.addBodyParameter("consumer_secret",
                                            MIMO.Consumer_secret);
                                    params.addBodyParameter("oauth_token",
                                            sp.getString("token", ""));
                                    params.addBodyParameter("user_id", sp.getString("uid", ""));
                                    params.addBodyParameter("mobileType", "1");
                                    params.addBodyParameter("versionName", "2.0");
                                    // Builds {"Works":[{...}]} with a single work whose WorkId is
                                    // PrintWorkId, while Name is built from WorkId.
                                    JSONObject OrderInfos = new JSONObject();
                                    JSONArray Works = new JSONArray();
                                    JSONObject Work = new JSONObject();
                                    Work.put("ProductId", String.valueOf(paper.getProductId()));
                                    Work.put("Count", 1);
                                    Work.put("Size", "");
                                    Work.put("Color", 20);
                                    Work.put("Cover", 0);
                                    Work.put("Paper", paper.getPaperId());
                                    Work.put("Binding", 10);
                                    Work.put("Page", 1);
                                    Work.put("WorkId", PrintWorkId);
                                    // PhotoList goes in as a nested JSON array, while DesignData
                                    // goes in as a string, so it is sent as escaped JSON text.
                                    Work.put("PhotoList", jarmd5);
                                    Work.put("DesignData", jsonArray1.toString());
                                    Work.put("Name", "我的冲印" + WorkId);
                                    Work.put("IsOptimize", 1);
                                    Works.put(Work);
                                    OrderInfos.put("Works", Works);
                                    String oderInfos = OrderInfos.toString();
                                    params.addBodyParameter("OrderInfos", oderInfos);
                                    String path = MIMO.BETAURL + "UserCenter/UpdateXmlText";
                                    httpUtils.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            // The server message is shown whatever the flag; on
                                            // success both local tables are updated.
                                            Log.e("更新冲印数量", responseInfo.result);
                                            CustomProgress.disms();
                                            try {
                                                JSONObject objinfo = new JSONObject(responseInfo.result);
                                                boolean success = objinfo.getBoolean("Success");
                                                String msg = objinfo.getString("Msg");
                                                Toast.makeText(PrintPreviewActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                if (success == true) {
                                                    // A failed cart-row update shows no toast and does
                                                    // not stop the print_photo update.
                                                    boolean temp = dbManager.update("shopping_cart", new String[]{"_printworkid"}, new String[]{String.valueOf(PrintWorkId)}, update_values);
                                                    if (temp == true) {
                                                        Toast.makeText(PrintPreviewActivity.this, "照片修改成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                    // The screen finishes only when the print_photo
                                                    // update reports true; otherwise the button stays
                                                    // disabled.
                                                    if (dbManager.update("print_photo", new String[]{"printworkid"}, new String[]{String.valueOf(PrintWorkId)}, teamplate_values)) {
                                                        Toast.makeText(PrintPreviewActivity.this, "我的作品修改成功", Toast.LENGTH_SHORT).show();
                                                        CustomProgress.disms();
                                                        finish();
                                                    }
                                                } else {
                                                    // Success was false: the server Msg has been shown,
                                                    // and the button is enabled for another try.
                                                    llComplete.setEnabled(true);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(PrintPreviewActivity.this, "发生了未知的错误", Toast.LENGTH_SHORT).show();
                                                llComplete.setEnabled(true);
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            // Failure shows no message, only closes the progress
                                            // dialog and re-enables the button.
                                            CustomProgress.disms();
                                            llComplete.setEnabled(true);
                                        }
                                    });
                                } else {
                                    // No cart row for this print work id: nothing is sent, and the
                                    // user may try again.
                                    cursor1.close();
                                    CustomProgress.disms();
                                    llComplete.setEnabled(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CustomProgress.disms();
                                llComplete.setEnabled(true);
                            }
                        }
                    }
                };
                asyncTask.execute();
            }
        });
    }

    /**
     * Holds the task started by the complete button, or null if it was never pressed.
     */
    private AsyncTask<Void, Void, Void> asyncTask;

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt doInBackground, but once cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so no request starts after the screen is gone.
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(false);
        }
        super.onDestroy();
    }

    //生成上传数据
    private void uploadData() {

        //计算模板宽高比
        double width = template.getWidth();
        // Needs a non-null template; from the cart it is set only when photoprinttemplatelist has
        // a row for the product.
        double height = template.getHeight();
        BigDecimal bdWH = new BigDecimal(String.valueOf(width));
        BigDecimal bdHT = new BigDecimal(String.valueOf(height));
        // The quotient is kept to 16 significant digits, so a 1800 x 1200 template gives
        // 1200.0 / 1800.0 = 0.6666666666666667. Photo ratios below are divided the same way
        // before the two are compared.
        double bdPTProportion = bdHT.divide(bdWH, MathContext.DECIMAL64).doubleValue();

        // Builds a new array on each run, so a retry after a failure starts clean; each photo is
        // scaled to cover the template box and centred, with portrait photos turned 90 degrees.
        jsonArray = new JSONArray();


        try {
            jarmd5 = new JSONArray();
            jarpath = new JSONArray();
            //判断图片应该放在那个模板之中图片的宽高比对比

            //遍历
            for (int i = 0; i < list.size(); i++) {

                //得到图片的宽高
                BitmapFactory.Options options = new BitmapFactory.Options(); //解析位图边界
                // Only the size is read, no pixels; if the file can't be decoded both sizes are -1
                // and the photo takes the square branch.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(list.get(i), options);
                //获取图片的信息
                double wh = options.outWidth;
                double ht = options.outHeight;
                Log.e("图片的宽高", wh + "" + ht + "");
                // The file's MD5 becomes the image id in the layout and the entry in jarmd5.
                String str = Utils.getMd5ByFile(new File(list.get(i)));
                jarmd5.put(i, str);
                jarpath.put(i, list.get(i));
                ExifInterface exifInterface = new ExifInterface(list.get(i));
                // A null or empty EXIF date leaves date null, and so does a date that fails to
                // parse.
                String imgTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);

                String date = null;
                if (imgTime != null && !"".equals(imgTime)) {
                    //重新处理格式
                    date = getShootingTime(imgTime);
                }

                // Width greater than height is landscape, smaller is portrait, and equal
                // (including an undecodable file) is square.
                if (wh > ht) {
                    //横向图片
                    //比较长宽比
                    BigDecimal bdPhotoWH = new BigDecimal(String.valueOf(wh));
                    BigDecimal bdPhotoHT = new BigDecimal(String.valueOf(ht));
                    // Landscape ratio is height over width, matching the template ratio. A 4000 x
                    // 3000 photo gives 3000.0 / 4000.0 = 0.75.
                    double bdPhotoProportion = bdPhotoHT.divide(bdPhotoWH, MathContext.DECIMAL64).doubleValue();
                    // The photo is relatively taller than the template, so fitting its width to
                    // the template width leaves it at least as tall. Template 1800 x 1200 (0.6667)
                    // with photo 4000 x 3000 (0.75): a = 0.45, image 1800 x 1350, x = 0, y =
                    // -(1350 - 1200) / 2 = -75.
                    if (bdPTProportion <= bdPhotoProportion) {
                        //高宽比模板长  图片放不下模板  ,放大图片到恰好放进模板
                        double a = width / wh; //放大比例
                        // US symbols keep the decimal point a dot, so Double.valueOf can parse the
                        // text in any locale; the pattern rounds the scale to five decimals.
                        DecimalFormat df = new DecimalFormat("######0.00000", new DecimalFormatSymbols(Locale.US));
                        a = Double.valueOf(df.format(a));    //保留5位小数
                        double imagewith = wh * a; //图片宽度
                        double imageheight = ht * a;
                        double x = 0d;
                        double y = -(imageheight - height) / 2;
                        double rotation = 0;
                        JSONObject jsonObject = getJSONObject(x, y, imagewith, list.get(i), str, rotation, i, date, 0);
                        jsonArray.put(i, jsonObject);
                    } else {
                        //高宽比short 放大图片刚好能放进模板
                        double a = height / ht;
                        DecimalFormat df = new DecimalFormat("######0.00000", new DecimalFormatSymbols(Locale.US));
                        a = Double.valueOf(df.format(a));    //保留5位小数
                        double imagewith = wh * a;
                        // The photo is relatively wider than the template, so its height is fitted
                        // instead. Photo 6000 x 3000 (0.5) on 1800 x 1200: a = 1200 / 3000 = 0.4,
                        // width 2400, x = -(2400 - 1800) / 2 = -300, y = 0.
                        double x = -(imagewith - width) / 2;
                        double y = 0d;
                        double rotation = 0;
                        JSONObject jsonObject = getJSONObject(x, y, imagewith, list.get(i), str, rotation, i, date, 0);
                        jsonArray.put(i, jsonObject);
                    }
                } else if (wh < ht) {
                    //竖向图片
                    BigDecimal bdPhotoWH = new BigDecimal(String.valueOf(wh));
                    BigDecimal bdPhotoHT = new BigDecimal(String.valueOf(ht));
                    // Width over height here, as the photo will lie turned 90 degrees, with its
                    // long side along the template width.
                    double bdPhotoProportion = bdPhotoWH.divide(bdPhotoHT, MathContext.DECIMAL64).doubleValue();
                    // Photo 3000 x 4000 (0.75) on 1800 x 1200: a = 1800 / 4000 = 0.45, box 1350 x
                    // 1800, x = (1800 - 1350) / 2 = 225, y = -(1800 - 1200) / 2 = -300, so the
                    // unturned box is centred on (900, 600), the template centre.
                    if (bdPhotoProportion >= bdPTProportion) {
                        //高宽比模板长  图片旋转90度，放大图片到恰好放进模板
                        double a = width / ht; //等比例放大图片最大宽度的比例
                        DecimalFormat df = new DecimalFormat("######0.00000", new DecimalFormatSymbols(Locale.US));
                        a = Double.valueOf(df.format(a));    //保留5位小数
                        double imagewith = wh * a; //图片宽度
                        double imageheight = ht * a; //高度
                        double x = (width - imagewith) / 2;
                        double y = -(imageheight - height) / 2;
                        double rotation = 90;
                        JSONObject jsonObject = getJSONObject(x, y, imagewith, list.get(i), str, rotation, i, date, 1);
                        jsonArray.put(i, jsonObject);
                    } else {
                        //高宽比short 图片旋转90度，放大图片刚好能放进模板
                        double a = height / wh;
                        DecimalFormat df = new DecimalFormat("######0.00000", new DecimalFormatSymbols(Locale.US));
                        a = Double.valueOf(df.format(a));    //保留5位小数
                        double imagewith = wh * a;   //宽width  旋转后 宽height
                        double imageheight = ht * a;
                        int imageWidth = (int) (wh * a);
                        // Photo 3000 x 6000 (0.5): a = 1200 / 3000 = 0.4, box 1200 x 2400, x =
                        // (1800 - 1200) / 2 = 300, y = -(2400 - 1200) / 2 = -600, again centred on
                        // (900, 600).
                        double x = (width - imagewith) / 2;
                        double y = -(imageheight - height) / 2;
                        double rotation = 90;
                        JSONObject jsonObject = getJSONObject(x, y, imagewith, list.get(i), str, rotation, i, date, 1);
                        jsonArray.put(i, jsonObject);
                    }
                } else {
                    //正方形图片
                    double x = (width - height) / 2;
                    // A square photo takes the template height as its width, with no scaling from
                    // its own pixel size; on 1800 x 1200 that gives width 1200 and x = 300.
                    double y = 0;
                    double imagewith = height;

                    double rotation = 0;
                    JSONObject jsonObject = getJSONObject(x, y, imagewith, list.get(i), str, rotation, i, date, 0);
                    jsonArray.put(i, jsonObject);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unreadable file or EXIF error, discards the whole array
            // rather than sending a partial one.
            jsonArray = null;
        }
    }

    /**
     * Uses the shared sdate field and the two shared formats, and is called from the background
     * thread during uploadData.
     */
    private String getShootingTime(String date) {
        try {
            // EXIF DateTime uses colons in the date part, for example "2015:06:01 10:20:30", which
            // becomes "2015-06-01 10:20:30". On a parse failure null is returned, as for a photo
            // without a date.
            sdate = sdft.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return sdf.format(sdate);
    }

    //创建时间
    private String getCreateTime(long mTimeStamp) {
        // Reuses the single date field and sdf, so every object built in one run gets its own
        // current time as text.
        date.setTime(mTimeStamp);
        return sdf.format(date);

    }

    /**
     * 从购物车跳转过来
     *
     * @param intent
     */
    private void initDatas(Intent intent) throws Exception {
        // The cart extras use the key "printworkid", while a fresh selection uses "printWorkId".
        PrintWorkId = intent.getIntExtra("printworkid", 0);
        WorkId = intent.getIntExtra("workid", 0);
        paper = (Paper) intent.getSerializableExtra("paper");
        String photo_list = intent.getStringExtra("photolist");
        String print_photo_count = intent.getStringExtra("print_photo_count");
        //解析photo_list得到照片数量
        JSONArray jsonArray = new JSONArray(photo_list);

        // photolist is a JSON array of path strings and becomes the row list.
        list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        //解析print_photo_count
        JSONArray jsonArray1 = new JSONArray(print_photo_count);
        // Each entry is cast to Integer, so every stored count must be a JSON integer, or a
        // ClassCastException stops initDatas.
        for (int i = 0; i < jsonArray1.length(); i++) {
            Number.put(i, (Integer) jsonArray1.get(i));
        }

        // Opened here so the template lookup and the later cart-branch queries can run.
        dbManager.open();
        //得到模板list对应的列表
        Cursor cursor2 = dbManager.find("photoprinttemplatelist", new String[]{"product_id"}, new String[]{String.valueOf(paper.getProductId())}, null, null, null);
        // With no row for the product, template stays null.
        if (cursor2.getCount() > 0) {
            Gson gson = new Gson();
            // The templatelist column holds one PhotoPrintTemplate as JSON.
            template = gson.fromJson(cursor2.getString(cursor2.getColumnIndex("templatelist")), PhotoPrintTemplate.class);
            Log.e("template", template.toString());
        }
        cursor2.close();
    }

    //属性封装
    private JSONObject getJSONObject(double x, double y, double imagewith, String path, String str, double rotation, int i, String date, int isRotation) throws Exception {
        // Nests one image box the size of the template, holding the image at x, y with the given
        // width and rotation. The outer object adds count, productId, shootingTime, createTime and
        // a placeholder id.
        JSONObject paperData = new JSONObject();
        paperData.put("template_name", template.getTemplate_name());
        paperData.put("width", template.getWidth());
        paperData.put("height", template.getHeight());
        JSONArray imagebox_list = new JSONArray();
        paperData.put("imagebox_list", imagebox_list);
        JSONObject imageboxd = new JSONObject();
        imagebox_list.put(0, imageboxd);
        imageboxd.put("x", 0);
        imageboxd.put("y", 0);
        imageboxd.put("rotation", 0);
        imageboxd.put("width", template.getWidth());
        imageboxd.put("height", template.getHeight());
        JSONObject image = new JSONObject();
        imageboxd.put("image", image);
        image.put("x", x);
        image.put("y", y);
        image.put("width", imagewith);
        image.put("fileName", path);
        image.put("uploaded", "true");
        image.put("rotation", rotation);
        image.put("id", str);

        //封装的是实体对象
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", paperData);
        // The count is taken when the object is built; the cart branch later rewrites this field
        // from Number.
        jsonObject.put("count", Number.get(i));
        jsonObject.put("productId", paper.getProductId());
        // org.json drops the key when the value is null, so a photo without a usable EXIF date has
        // no shootingTime at all.
        jsonObject.put("shootingTime", date);
        long mTimeStamp = System.currentTimeMillis();
        String mDate = getCreateTime(mTimeStamp);
        jsonObject.put("createTime", mDate);
        // Placeholder until the IsertPhotoPrint reply supplies the real print id for this
        // position.
        jsonObject.put("id", 0);
        return jsonObject;
    }

    /**
     * Looks up the views that onCreate uses, so it must run before them.
     */
    private void initView() {
        listView = this.findViewById(R.id.listView);
        ivBack = findViewById(R.id.ivBack);
        llComplete = findViewById(R.id.llComplete);
        tvTitle = findViewById(R.id.tvTitle);
        tvMoney = findViewById(R.id.tvMoney);
        btn_Switch = findViewById(R.id.btn_Switch);

    }

    @Override
    public void onClick(View v) {
        // Only the paper switch button is routed here.
        if (v.getId() == R.id.btn_Switch) {
            final AlertDialog dlg = new AlertDialog.Builder(this).create();
            // The custom layout is set on the window after show(), as the dialog builds its own
            // layout when first shown and a later setContentView replaces it.
            dlg.show();
            Window window = dlg.getWindow();
            // 设置窗口的内容页面
            window.setContentView(R.layout.paper_switch);
            ListView listView = window.findViewById(R.id.listView);
            // GetApp.paperType gives the names listed, and GetApp.paperID is read at the same
            // position as the id of the chosen paper.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.preview_dialog_list_item, GetApp.paperType);
            listView.setAdapter(arrayAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking the paper already on the button just closes the dialog without
                    // touching the database or prices.
                    if (btn_Switch.getText().equals(GetApp.paperType.get(position))) {
                        //如果点选的同一个纸张直接退出
                        dlg.dismiss();
                    } else {
                        //更新冲印价格
                        dbManager.open();
                        try {
                            //查询纸和产品所对应的信息
                            Cursor cursor = dbManager.find("printpaper", new String[]{"product_id", "paper_id"}, new String[]{String.valueOf(paper.getProductId()), String.valueOf(GetApp.paperID.get(position))}, null, null, null);
                            // Looks up a printpaper row for the current product id and the chosen
                            // paper id.
                            if (cursor.getCount() > 0) {
                                String paperStr = cursor.getString(cursor.getColumnIndex("paper"));
                                Log.e("printpaper", cursor.getCount() + "");
                                //解析json串
                                Gson gson = new Gson();
                                Paper paper2 = gson.fromJson(paperStr, Paper.class);
                                // Same hyphen trimming as in onCreate, so the names compare in the
                                // same form.
                                if (paper2.getProductName().contains("-")) {
                                    paper2.setProductName(paper2.getProductName().split("-")[0]);
                                }
                                // Only a row whose trimmed product name matches the current one
                                // replaces paper; otherwise prices below are recomputed with the
                                // existing paper.
                                if (paper.getProductName().equals(paper2.getProductName())) {
                                    paper = null;
                                    paper = paper2;
                                }

                                //获取份数
                                int count = 0;
                                // Recomputes the total from all counts, as onCreate does, rather
                                // than adjusting it step by step.
                                for (int j = 0; j < list.size(); j++) {
                                    count += Number.get(j);
                                }
                                //计算总价
                                BigDecimal bd1 = new BigDecimal(Integer.toString(count));
                                BigDecimal bd2 = new BigDecimal(Double.toString(paper.getPrice()));
                                BigDecimal totalbd = bd1.multiply(bd2);
                                totalPirce = totalbd.doubleValue();

                                tvTitle.setText(paper.getProductName());
                                tvMoney.setText("￥" + totalPirce);
                                //listView加载
                                innerAdapter.notifyDataSetChanged();

                                // The button then shows the chosen name, which the next dialog
                                // compares against.
                                btn_Switch.setText(GetApp.paperType.get(position));
                                dlg.dismiss();
                                cursor.close();
                            } else {
                                // No paper of that kind for this size: the dialog stays open for
                                // another choice.
                                Toast.makeText(PrintPreviewActivity.this, "该纸张没有这个尺寸", Toast.LENGTH_SHORT).show();
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows one row per path, picking one of three image views by the photo's orientation, with
     * plus and minus buttons that edit Number and both price displays.
     */
    class InnerAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private Context context;

        class ViewHolder {
            ImageView ivPhotoS; // 照片
            ImageView ivPhotoH;
            ImageView ivPhotoZ;
            Button btnReduce;   //减号
            Button btnAdd;   //加号
            TextView tvCount;   //数量
            TextView tvPrintSize;   //印纸尺寸
            TextView tvPrice;
        }

        /**
         * The same list object the activity holds, so getCount follows its size.
         */
        private List<String> list;

        public InnerAdapter(Context context, List<String> list) {

            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are built only from list and Number by position; no item object or id is
            // provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view tag, so every field below must
         * be set on each bind.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder hloder;
            if (view == null) {
                hloder = new ViewHolder();
                view = inflater.inflate(R.layout.printpreview_listview_item, null);
                hloder.ivPhotoS = view.findViewById(R.id.imageViewS);
                hloder.ivPhotoH = view.findViewById(R.id.imageViewH);
                hloder.ivPhotoZ = view.findViewById(R.id.imageViewZ);
                hloder.btnReduce = view.findViewById(R.id.subtractBtn);
                hloder.btnAdd = view.findViewById(R.id.numAddBtn);
                hloder.tvCount = view.findViewById(R.id.number);
                hloder.tvPrintSize = view.findViewById(R.id.tvPrintSize);
                hloder.tvPrice = view.findViewById(R.id.priceTv1);
                view.setTag(hloder);
            } else {
                hloder = (ViewHolder) view.getTag();
            }

            // A final copy so the click listeners can reach the holder of this bind.
            final ViewHolder holder = hloder;
            final String path = list.get(i);
            // Reads only the image bounds, on the main thread and on every bind, to choose the
            // orientation.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            // Exactly one of the three image views is made visible, so a recycled row never shows
            // a photo from its previous position.
            if (bitmapHeight == bitmapWidth) {
                hloder.ivPhotoZ.setVisibility(View.VISIBLE);
                hloder.ivPhotoH.setVisibility(View.INVISIBLE);
                hloder.ivPhotoS.setVisibility(View.INVISIBLE);
                Glide.with(context)
                        .load(path)
                        .into(hloder.ivPhotoZ);
            } else if (bitmapWidth > bitmapHeight) {
                //横向
                hloder.ivPhotoH.setVisibility(View.VISIBLE);
                hloder.ivPhotoZ.setVisibility(View.INVISIBLE);
                hloder.ivPhotoS.setVisibility(View.INVISIBLE);
                Glide.with(context)
                        .load(path)
                        .into(hloder.ivPhotoH);
            } else if (bitmapWidth < bitmapHeight) {
                //竖向
                hloder.ivPhotoZ.setVisibility(View.INVISIBLE);
                hloder.ivPhotoH.setVisibility(View.INVISIBLE);
                hloder.ivPhotoS.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(path)
                        .into(hloder.ivPhotoS);
            }
            // Row size and price use the current paper, so notifyDataSetChanged after a paper
            // switch refreshes them.
            hloder.tvPrintSize.setText(paper.getProductName());
            hloder.tvCount.setText(Number.get(i) + "");
            //显示价格
            BigDecimal bd1 = new BigDecimal(Integer.toString(Number.get(i)));
            // Row price is count times unit price: 2 copies at 0.7 show "￥1.4".
            BigDecimal bd2 = new BigDecimal(Double.toString(paper.getPrice()));
            BigDecimal bd = bd1.multiply(bd2);
            double money = bd.doubleValue();
            hloder.tvPrice.setText("￥" + money);

            // Listeners are set again on every bind, so a recycled row acts on the index it now
            // shows.
            hloder.btnReduce.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops at zero, so a photo can stay in the list with a count of 0 and is sent
                    // that way.
                    if (Number.get(i) != 0) {
                        //减数
                        Number.put(i, Number.get(i) - 1);
                        holder.tvCount.setText(Number.get(i) + "");
                        //显示价格
                        BigDecimal bd1 = new BigDecimal(Integer.toString(Number.get(i)));
                        BigDecimal bd2 = new BigDecimal(Double.toString(paper.getPrice()));
                        BigDecimal bd = bd1.multiply(bd2);
                        double money = bd.doubleValue();
                        holder.tvPrice.setText("￥" + money);

                        //计算总价
                        BigDecimal bdPrice = new BigDecimal(Double.toString(totalPirce));
                        // Takes one unit price off the total: 2.1 at 0.7 each becomes 1.4.
                        BigDecimal bdSubtract = bdPrice.subtract(bd2);
                        totalPirce = bdSubtract.doubleValue();
                        tvMoney.setText("￥" + totalPirce);
                    }
                }
            });
            hloder.btnAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调用加数
                    Number.put(i, Number.get(i) + 1);
                    // No upper limit; each press adds one copy and one unit price to the total.
                    holder.tvCount.setText(Number.get(i) + "");
                    //显示价格
                    BigDecimal bd1 = new BigDecimal(Integer.toString(Number.get(i)));
                    BigDecimal bd2 = new BigDecimal(Double.toString(paper.getPrice()));
                    BigDecimal bd = bd1.multiply(bd2);
                    double money = bd.doubleValue();
                    holder.tvPrice.setText("￥" + money);
                    //计算总价
                    BigDecimal bdPrice = new BigDecimal(Double.toString(totalPirce));
                    BigDecimal bdAdd = bdPrice.add(bd2);
                    totalPirce = bdAdd.doubleValue();
                    tvMoney.setText("￥" + totalPirce);
                }
            });

            return view;
        }
    }
}
