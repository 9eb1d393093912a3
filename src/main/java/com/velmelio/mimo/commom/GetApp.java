package com.velmelio.mimo.commom;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.AllDecoration;
import com.velmelio.mimo.bean.PhotoBookBean.shadingList;
import com.velmelio.mimo.bean.PictureUrl;
import com.velmelio.mimo.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: state shared by the screens, and the start-up loading of the book formats and
 * the price table.
 */
public class GetApp extends Application {

    private static final String TAG = "GetApp";
    // The products whose page formats are loaded at start (util.Utils.getFormat).
    private static final int[] BOOK_TYPES = {1000, 1001, 1005, 1004, 3100, 3101, 3102, 1009, 3200, 3201, 3202,
            3600, 3601, 3602};

    public static String versionName;
    /** Page formats by "book" + product code. */
    public static HashMap<String, ArrayList<ImagePage>> mImagePages = new HashMap<String, ArrayList<ImagePage>>();
    /** The page formats of the book being edited. */
    public static ArrayList<ImagePage> mCurImagePages = new ArrayList<ImagePage>();
    public static ArrayList<AllDecoration> AllDecoration = new ArrayList<AllDecoration>();
    public static ArrayList<shadingList> AllShading = new ArrayList<shadingList>();
    /** Product id -> ("binding_paper_pages_color" -> price). */
    public static HashMap<String, HashMap<String, String>> mProductPriceMap = new HashMap<String, HashMap<String, String>>();
    /** Whether the prompt to bind a third-party login to a phone may still be shown. */
    public static boolean isDialog = true;
    public static PictureUrl pic;
    public static List<Integer> paperID = new ArrayList<Integer>();
    public static List<String> paperType = new ArrayList<String>();

    /** Sticker id -> local file of the sticker. */
    public HashMap<Integer, String> mPendantPathMap = new HashMap<Integer, String>();
    private Tracker mTracker;
    private ArrayList<String> mMd5List;
    private boolean mDataChange;
    private boolean mIsLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Utils.app = this;
        Utils.res = getResources();
        for (int type : BOOK_TYPES) {
            com.velmelio.mimo.util.Utils.getFormat(type, this);
        }
        getPrice();
        // The sticker and shading catalogue: the page editor's popups read it when they open, and their own
        // request answers only after they have looked. judgeShading's answer fills both lists; from the cache
        // it fills only the shadings, and judgePendantDecoration reads the stickers: each category once.
        AllDecoration.clear();
        AllShading.clear();
        com.velmelio.mimo.util.Utils.judgeShading(this);
        if (!AllShading.isEmpty()) {
            com.velmelio.mimo.util.Utils.judgePendantDecoration(this);
        }
        // The stickers PendantActivity offers, as the files a saved page's decorations name.
        for (int pendant : new int[]{R.drawable.birthday1, R.drawable.birthday2, R.drawable.love1, R.drawable.love2}) {
            mPendantPathMap.put(pendant, getFilesDir() + "/pendant" + pendant + ".jpg");
            Utils.saveBmp(this, BitmapFactory.decodeResource(getResources(), pendant), mPendantPathMap.get(pendant));
        }
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
        }
        return mTracker;
    }

    public void setMd5List(ArrayList<String> md5List) {
        mMd5List = md5List;
    }

    public void setDataChange(boolean dataChange) {
        mDataChange = dataChange;
    }

    public void setISLOGIN(boolean isLogin) {
        mIsLogin = isLogin;
    }

    /**
     * Loads the prices of all products into mProductPriceMap and table bookprice.
     */
    private void getPrice() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("versionName", versionName);
        params.addBodyParameter("mobileType", "1");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserInfo/AcquireProductPrice", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> json) {
                        try {
                            JSONObject jobj = new JSONObject(json.result);
                            if (jobj.getBoolean("Success")) {
                                putPrices(GetApp.this, jobj.getJSONArray("Data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.i(TAG, "getPriceFail:" + msg);
                    }
                });
    }

    /**
     * Stores the Data array of UserInfo/AcquireProductPrice: each item's Price object is copied,
     * every value as a string, into mProductPriceMap under the item's ProductId (replacing what
     * that id held), and kept as JSON in table bookprice for PageCountAdapter.
     */
    public static void putPrices(Context context, JSONArray data) throws JSONException {
        DBManager db = new DBManager(context);
        db.open();
        try {
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            String productId = item.getString("ProductId");
            JSONObject priceObject = new JSONObject(item.getString("Price"));
            JSONArray keys = priceObject.names();
            HashMap<String, String> subPriceMap = new HashMap<String, String>();
            for (int j = 0; keys != null && j < keys.length(); j++) {
                subPriceMap.put(keys.getString(j), priceObject.getString(keys.getString(j)));
            }
            mProductPriceMap.put(productId, subPriceMap);

            ContentValues cv = new ContentValues();
            cv.put("product_id", productId);
            cv.put("price", priceObject.toString());
            Cursor cs = db.find("bookprice", new String[]{"product_id"}, new String[]{productId}, null, null, null);
            if (cs.getCount() > 0) {
                db.update("bookprice", new String[]{"product_id"}, new String[]{productId}, cv);
            } else {
                db.insert("bookprice", null, cv);
            }
            cs.close();
        }
        } finally {
            db.close();
        }
    }
}
