/*
 * Shared helpers for the app's photo-book and print workflow: local file checks and copying,
 * reading saved works from the local database, fetching book formats, decorations and shadings
 * over HTTP, price lookup, order JSON building, file MD5 and opening the customer-service chat.
 * Saved works flow from GetAllMyWork into SetData, which caches each book's page format in
 * GetApp.mImagePages, picks the current format through gettype into GetApp.mCurImagePages, and
 * rebuilds the stored page status. The HTTP helpers return at once and fill shared state (lists in
 * GetApp, rows in DBManager tables) only when their callbacks fire, so callers read possibly empty
 * results on the first call. Login state, token and uid come from the "data" SharedPreferences
 * file, which several methods read.
 */
package com.velmelio.mimo.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmelio.mimo.bean.AllDecoration;
import com.velmelio.mimo.bean.MyWork;
import com.velmelio.mimo.bean.PhotoBookBean.shadingList;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.OrderItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.v5kf.client.lib.V5ClientAgent;
import com.v5kf.client.lib.V5ClientConfig;
import com.v5kf.client.ui.ClientChatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:共通
 */
public class Utils {

    /**
     * Holds the page-status JSON most recently parsed or rebuilt by SetData; it is shared static
     * state, so after GetAllMyWork it reflects the last cardstate row processed.
     */
    public static JSONObject newJson = null;

    /**
     * True only when a uid is stored in the "data" preferences and it is not blank after trimming;
     * with the "" default, a missing uid gives false.
     */
    public static boolean isLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString("uid", "") != null && !sp.getString("uid", "").trim().equals("");
    }

    /**
     * 功能：复制文件
     *
     * @param worksPath 复制前作品文件夹路径
     * @param mimoPath  复制后的文件夹路径
     */
    public static void copyFile(String worksPath, String mimoPath) {
        // The copy is skipped when the destination already exists, and nothing happens when the
        // source is missing; in both cases only a log line is written. Any exception during the
        // copy is printed and swallowed, so callers get no failure signal.
        try {
            if (isFileExist(mimoPath)) {
                Log.e("xxxx", "文件已存在");
            } else {
                Log.e("xxxx", "文件不存在");
                int bytesum = 0;
                int byteread = 0;
                File oldfile = new File(worksPath);
                if (oldfile.exists()) {
                    InputStream inStream = new FileInputStream(worksPath);
                    FileOutputStream fs = new FileOutputStream(mimoPath);
                    // Copies in 1 KB chunks, writing only the byteread bytes each read returned,
                    // so the final partial chunk is not padded.
                    byte[] buffer = new byte[1024];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                }
            }

        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * 功能：判断文件是否已经存在
     *
     * @param Path
     * @return true 存在 false 不存在
     */
    public static boolean isFileExist(String Path) {
        File file = new File(Path);
        return file.exists();
    }

    /**
     * 功能：从路径中截取最后一个"/"之后的文件名
     *
     * @param pathandname
     * @return 文件名，路径中没有"/"时返回 null
     */
    public static String getFileName(String pathandname) {

        // Returns the text after the last "/": "/a/b/c.jpg" gives "c.jpg", a path ending in "/"
        // gives "", and a path with no "/" gives null.
        int start = pathandname.lastIndexOf("/");
        if (start != -1) {
            return pathandname.substring(start + 1, pathandname.length());
        } else {
            return null;
        }

    }

    /**
     * 功能：通过路径读取文件夹里所有文件
     *
     * @param filelocation
     * @return
     */
    public static ArrayList<File> getFiles(String filelocation) {
        // The path must name a directory; for anything else listFiles returns null and the loop
        // below throws NullPointerException. Subdirectories are skipped, not walked, and the order
        // is whatever listFiles returns.
        ArrayList<File> fileList = new ArrayList<File>();// 定义一个ArrayList用来存放file数组
        File file = new File(filelocation);
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {// i.isFile()是判断是否为文件，若是吧file对象加入到ArrayList中
                fileList.add(files[i]);
            }
        }
        return fileList;
    }

    /**
     * 功能：获取所有的作品List
     *
     * @param context
     * @param uid
     * @return 作品list
     */
    public static List<MyWork> GetAllMyWork(Context context, String uid) {
        // Builds one list from two tables: each cardstate row is turned into a book work by
        // SetData, then each print_photo row becomes a print work. The DBManager opened here is
        // closed in the finally block even if parsing fails.
        List<MyWork> list = new ArrayList<MyWork>();
        DBManager db = new DBManager(context);
        db.open();
        try {
            // The moveToFirst-then-moveToNext pattern below visits each row exactly once; an
            // exception on any row ends the whole read, and the list keeps only the works added
            // before it.
            Cursor cs = db.findAll("cardstate", null);
            if (cs.getCount() != 0) {
                if (cs.moveToFirst()) {
                    SetData(context, list, cs);
                }
                while (cs.moveToNext()) {
                    SetData(context, list, cs);
                }
            }
            cs.close();


            Cursor print_photocs = db.findAll("print_photo", null);
            if (print_photocs.getCount() != 0) {
                if (print_photocs.moveToFirst()) {
                    // photo_list holds a JSON array of photos; its length becomes the count label,
                    // so three photos give "3张". The same raw photo_list string is passed as the
                    // first constructor argument.
                    JSONArray json = new JSONArray(print_photocs.getString(print_photocs.getColumnIndex("photo_list")));
                    MyWork category = new MyWork(print_photocs.getString(print_photocs
                            .getColumnIndex("photo_list")),
                            print_photocs.getString(print_photocs
                                    .getColumnIndex("name")),
                            print_photocs.getString(print_photocs.getColumnIndex("papersize")),
                            json.length() + "张", print_photocs
                            .getInt(print_photocs
                                    .getColumnIndex("pepertype")),
                            print_photocs
                                    .getInt(print_photocs
                                            .getColumnIndex("_id")),
                            print_photocs.getInt(print_photocs.getColumnIndex("workid")), 0L, 1);
                    list.add(category);
                }
                while (print_photocs.moveToNext()) {
                    JSONArray json = new JSONArray(print_photocs.getString(print_photocs.getColumnIndex("photo_list")));
                    MyWork category = new MyWork(print_photocs.getString(print_photocs
                            .getColumnIndex("photo_list")),
                            print_photocs.getString(print_photocs
                                    .getColumnIndex("name")),
                            print_photocs.getString(print_photocs.getColumnIndex("papersize")),
                            json.length() + "张", print_photocs
                            .getInt(print_photocs
                                    .getColumnIndex("pepertype")),
                            print_photocs
                                    .getInt(print_photocs
                                            .getColumnIndex("_id")),
                            print_photocs.getInt(print_photocs.getColumnIndex("workid")), 0L, 1);
                    list.add(category);
                }
            }
            print_photocs.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * Returns the list immediately, before the request finishes; entries are added later inside
     * onSuccess, so a caller that reads the result straight away sees it empty.
     */
    public static List<MyWork> getPhotoBookByUserid(final Context context) {
        final List<MyWork> list = new ArrayList<MyWork>();
        SharedPreferences datasp;
        datasp = context
                .getSharedPreferences("data", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        // The request authenticates with the app's consumer key and secret plus the stored token
        // and uid, and asks for page 1 with a page size of 100.
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", datasp.getString("token", ""));
        params.addBodyParameter("user_id", datasp.getString("uid", ""));
        params.addBodyParameter("PageSize", "100");
        params.addBodyParameter("PageIndex", "1");
        params.addBodyParameter("versionName", GetApp.versionName);
        params.addBodyParameter("mobileType", "1");
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST,
                MIMO.BETAURL + "UserCenter/AcquireWorksList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> msg) {
                        try {
                            // Only a response whose "Success" is true is parsed; each item of
                            // "Data" becomes a MyWork with its cover path appended to a fixed host
                            // prefix.
                            JSONObject jsonObject = new JSONObject(msg.result);
                            boolean success = jsonObject.getBoolean("Success");
                            if (success) {
                                // 成功获取数据
                                JSONArray data = jsonObject.getJSONArray("Data");

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject work = (JSONObject) data.get(i);
                                    MyWork category = new MyWork();
                                    category.setBookCover(
                                            "http://www.printshop.example/" + work.getString("CoverImgUrl")
                                    );
                                    category.setBookName(
                                            work.getString("Name")
                                    );
                                    category.setPaperCount(
                                            work.getString("PageCount")
                                    );
                                    category.setWorkId(
                                            work.getInt("WorkId")
                                    );
                                    // UpdateTime arrives as a string and is parsed as a long; a
                                    // value that is not a plain integer makes Long.parseLong throw
                                    // NumberFormatException, which the JSONException handler does
                                    // not catch.
                                    category.setUpdatetime(
                                            Long.parseLong(work.getString("UpdateTime"))
                                    );
                                    list.add(category);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The raw response text is shown as a toast whether or not parsing
                        // succeeded.
                        Toast.makeText(context, msg.result, Toast.LENGTH_LONG)
                                .show();
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Toast.makeText(context, msg.toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                });
        return list;
    }


    /**
     * Turns one cardstate row, at the cursor's current position, into a MyWork appended to result.
     * It first caches the book format for the row's _type, then lets gettype choose
     * GetApp.mCurImagePages, then reads _statuslist; this order matters because the page lookup
     * inside the loop reads mCurImagePages.
     */
    public static void SetData(Context context, List<MyWork> result, Cursor cs)
            throws JSONException {
        // A second DBManager is opened here for the bookformat lookup and the status write-back;
        // it is closed only at the end of the method, not in a finally block.
        DBManager mDbManager = new DBManager(context);
        mDbManager.open();
        try {
            Cursor css = mDbManager.find("bookformat",
                    new String[]{"product_id"},
                    new String[]{"" + cs.getInt(cs.getColumnIndex("_type"))},
                    null, null, null);
            String format = css.getString(css.getColumnIndex("format"));
            css.close();
            JSONObject mjsonarray = new JSONObject(format);
            ArrayList<ImagePage> formatlist = ImagePage.createBookList(mjsonarray);
            // The parsed page list is stored under "book" plus the type code, so type 1000 is
            // cached as "book1000", the key gettype later reads. A missing format row or bad JSON
            // is printed and skipped, leaving any earlier cached entry in place.
            GetApp.mImagePages.put("book" + cs.getInt(cs.getColumnIndex("_type")), formatlist);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String type = gettype(cs);

        String status = cs.getString(cs.getColumnIndex("_statuslist"));
        // A status starting with "[" is a JSON array of page entries that must be converted; any
        // other status is treated as a JSON object already in the converted shape. An empty status
        // makes substring throw StringIndexOutOfBoundsException, which propagates to the caller.
        if (status.substring(0, 1).equals("[")) {
            JSONArray jsonArray = new JSONArray(status);
            ImageAction action1;
            ArrayList<ImageAction> actionList = new ArrayList<ImageAction>();
            for (int i = 0; i < jsonArray.length(); i++) {
                action1 = new ImageAction();
                action1.setmPageFront(jsonArray.getJSONObject(i).getInt("PageFront"));
                action1.mIndex = jsonArray.getJSONObject(i).getInt("Index");
                // This read of _type has no effect; the call on the next line reads it again.
                cs.getInt(cs.getColumnIndex("_type"));
                // The page layout comes from GetApp.mCurImagePages at the position
                // ImagePage.getRealPagePosition computes from the book type, the entry index, its
                // PageFront flag and the total entry count.
                action1.setImagePage(GetApp.mCurImagePages.get(ImagePage.getRealPagePosition(cs.getInt(cs.getColumnIndex("_type")), i, action1
                        .mPageFront, jsonArray.length())));

                // InputText is itself a JSON string holding an array of text boxes; an empty
                // object still produces a blank Input, so each entry calls setmInput once.
                JSONArray njarr = new JSONArray(jsonArray.getJSONObject(i).getString("InputText"));
                JSONObject textJsonObject;
                for (int a = 0; a < njarr.length(); a++) {
                    textJsonObject = new JSONObject(njarr.get(a).toString());
                    ImageAction.Input input = new ImageAction.Input();
                    if (textJsonObject.length() == 0) {
                        action1.setmInput(input);
                    } else {
                        input.mText = textJsonObject.getString("content");
                        input.mColor = textJsonObject.getString("color");
                        input.mAlign = textJsonObject.getInt("align");
                        action1.setmInput(input);
                    }
                }
                JSONArray imgArray = new JSONArray(jsonArray.getJSONObject(i).getString("ImgList"));
                // One slot per entry, in order, as ImageAction keeps them: entry j is box j's photo.
                ImageAction.Image[] img = new ImageAction.Image[imgArray.length()];
                for (int j = 0; j < imgArray.length(); j++) {
                    ImageAction.Image image = new ImageAction.Image();
                    image.setmHeight(imgArray.getJSONObject(j).getInt("Height"));
                    image.setmAngle(imgArray.getJSONObject(j).getInt("Angle"));
                    image.setmUrl(imgArray.getJSONObject(j).getString("Url"));
                    image.setmWidth(imgArray.getJSONObject(j).getInt("Width"));
                    image.setmX(imgArray.getJSONObject(j).getInt("X"));
                    image.setmY(imgArray.getJSONObject(j).getInt("Y"));
                    img[j] = image;
                }
                action1.setmImageList(img);
                // decoration_list entries use "d"-prefixed keys (dX, dY, dId and so on) that map
                // onto Pendant fields of the same meaning.
                JSONArray pdArray = new JSONArray(jsonArray.getJSONObject(i).getString("decoration_list"));

                ArrayList<ImageAction.Pendant> arrlist = new ArrayList<ImageAction.Pendant>();
                ImageAction.Pendant pendant;
                for (int b = 0; b < pdArray.length(); b++) {
                    pendant = new ImageAction.Pendant();
                    pendant.setmAngle(pdArray.getJSONObject(b).getInt("dAngle"));
                    pendant.setmHeight(pdArray.getJSONObject(b).getInt("dHeight"));
                    pendant.setmId(pdArray.getJSONObject(b).getInt("dId"));
                    pendant.setmWidth(pdArray.getJSONObject(b).getInt("dWidth"));
                    pendant.setmX(pdArray.getJSONObject(b).getInt("dX"));
                    pendant.setmY(pdArray.getJSONObject(b).getInt("dY"));
                    arrlist.add(pendant);
                }
                action1.setmPendantList(arrlist);

                actionList.add(action1);
            }
            PagesJson pagesJson = new PagesJson();
            // PagesJson.bookTrans builds the object form of the whole book from the rebuilt
            // actions and the book name.
            newJson = pagesJson.bookTrans(context, cs.getString(cs.getColumnIndex("_cardname")), actionList);
            int id = cs.getInt(cs.getColumnIndex("_id"));
            ContentValues cValues;
            try {
                cValues = new ContentValues();
                // Writing the converted JSON back to _statuslist means the next load of this row
                // takes the object branch below, so the array conversion runs once per row when it
                // succeeds.
                cValues.put("_statuslist", newJson.toString());
                mDbManager.update("cardstate", new String[]{"_id"},
                        new String[]{"" + id}, cValues);
                // The label is page_count plus "P", so a book with 20 pages shows "20P". If the
                // update or this read fails, the exception is printed and the work is not added to
                // result.
                int worksPage1 = newJson.getInt("page_count");
                //总页数
                MyWork category = new MyWork(cs.getString(cs
                        .getColumnIndex("_cropimg")), cs.getString(cs.getColumnIndex("_cardname")),
                        type, worksPage1 + "P", cs
                        .getInt(cs.getColumnIndex("_papertype")), cs.getInt(cs
                        .getColumnIndex("_id")), cs
                        .getInt(cs.getColumnIndex("_workid")), cs
                        .getLong(cs.getColumnIndex("_updatetime")), 0);
                result.add(category);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("xxxx", "newJson====" + newJson.toString());
        } else {
            // Object-shaped status is read as is; a missing page_count throws JSONException out of
            // SetData, which ends GetAllMyWork's reading.
            newJson = new JSONObject(status);
            int worksPage = newJson.getInt("page_count");
            //总页数
            MyWork category = new MyWork(cs.getString(cs
                    .getColumnIndex("_cropimg")), cs.getString(cs.getColumnIndex("_cardname")),
                    type, worksPage + "P", cs
                    .getInt(cs.getColumnIndex("_papertype")), cs.getInt(cs
                    .getColumnIndex("_id")), cs
                    .getInt(cs.getColumnIndex("_workid")), cs
                    .getLong(cs.getColumnIndex("_updatetime")), 0);
            result.add(category);
        }
        mDbManager.close();
    }

    /**
     * Maps the row's _type code to its display name and, as a side effect, sets
     * GetApp.mCurImagePages to the format cached under "book" plus that code. Fourteen codes are
     * recognised; any other code returns "" and leaves mCurImagePages unchanged.
     */
    public static String gettype(Cursor cs) {
        String type = "";
        //根据书的类型设置当前版式，并返回类型名称
        if (cs.getInt(cs.getColumnIndex("_type")) == 1000) {
            type = "软皮映画本-小方册";
            // If SetData could not cache this format, get returns null and mCurImagePages becomes
            // null.
            GetApp.mCurImagePages = GetApp.mImagePages.get("book1000");
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 1001) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book1001");
            type = "软皮映画本-小横册";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 1005) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book1005");
            type = "软皮映画本-小竖册";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 1004) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book1004");
            type = "精装摄影集-大横册（书衣本）";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 3100) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book3100");
            type = "精装摄影集-超大方册（书衣本）";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 3101) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book3101");
            type = "精装摄影集-大竖册（书衣本）";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 3102) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book3102");
            type = "精装摄影集-超大横册（书衣本）";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 1009) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book1009");
            type = "精装摄影集-大横册（海绵本）";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 3200) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book3200");
            type = "精装摄影集-超大方册（海绵本）";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 3201) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book3201");
            type = "精装摄影集-超大横册（海绵本）";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 3202) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book3202");
            type = "精装摄影集-大竖册（海绵本）";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 3600) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book3600");
            type = "对裱写真本-小方册";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 3601) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book3601");
            type = "对裱写真本-方册";
        } else if (cs.getInt(cs.getColumnIndex("_type")) == 3602) {
            GetApp.mCurImagePages = GetApp.mImagePages.get("book3602");
            type = "对裱写真本-竖册";
        }


        return type;
    }

    /**
     * Builds a cardstate row from the given book values and returns whatever DBManager.insert
     * returns; unlike the other database helpers, it does not call open first or close afterwards.
     */
    private long insertBookData(Context context, String mStatuslist,
                                int cover, String Name, String cropimg, int _type, int binding, int papertype) throws Exception {

        DBManager db = new DBManager(context);
        ContentValues cv = new ContentValues();
        cv.put("_statuslist", mStatuslist);
        cv.put("_cover", cover);
        cv.put("_cardname", Name);
        cv.put("_cropimg", cropimg);
        cv.put("_type", _type);
        cv.put("_binding", binding);
        cv.put("_papertype", papertype);
        return db.insert("cardstate", null, cv);
    }

    /**
     * 根据产品类别，获取所有的产品规格并将其保存在数据库中
     *
     * @param product_type
     * @param context
     * @return
     */
    public static ArrayList<ImagePage> getFormat(final int product_type,
                                                 final Context context) {
        // This always returns null. The format is stored only when the response arrives, through
        // insertFormatData, for the product codes listed in onSuccess; failures are ignored.
        String Format = MIMO.FORMAT;
        final com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        // Each request carries the product type plus the app version and fixed request-source and
        // mobile-type markers.
        params.addBodyParameter("product_type", String.valueOf(product_type));
        params.addBodyParameter("versionName", GetApp.versionName);
        params.addBodyParameter("requestFrom", "app");
        params.addBodyParameter("mobileType", "1");
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, Format, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> msg) {
                        JSONObject fmJsonObject = null;
                        try {
                            // Every backslash is stripped, then the text between fixed offsets (26
                            // characters in, 2 characters from the end) is parsed as the format
                            // object; a reply that does not match that wrapping fails here or in
                            // the JSONObject constructor.
                            String backlogJsonStrTmp = msg.result.replace("\\", "");
                            String backlogJsonStr = backlogJsonStrTmp.substring(26, backlogJsonStrTmp.length() - 2);
                            fmJsonObject = new JSONObject(backlogJsonStr);
                            Log.i("utils", "fmJsonObject:::GET-JSON数据：" + fmJsonObject);
                            // Each branch stores under the same code it tested, so these fourteen
                            // codes are saved and any other product_type is parsed and then
                            // dropped.
                            if (product_type == 1000) {
                                insertFormatData(1000, fmJsonObject.toString(), context);
                            } else if (product_type == 1001) {
                                insertFormatData(1001, fmJsonObject.toString(), context);
                            } else if (product_type == 1005) {
                                insertFormatData(1005, fmJsonObject.toString(), context);
                            } else if (product_type == 1004) {
                                insertFormatData(1004, fmJsonObject.toString(), context);
                            } else if (product_type == 3100) {
                                insertFormatData(3100, fmJsonObject.toString(), context);
                            } else if (product_type == 3101) {
                                insertFormatData(3101, fmJsonObject.toString(), context);
                            } else if (product_type == 3102) {
                                insertFormatData(3102, fmJsonObject.toString(), context);
                            } else if (product_type == 1009) {
                                insertFormatData(1009, fmJsonObject.toString(), context);
                            } else if (product_type == 3200) {
                                insertFormatData(3200, fmJsonObject.toString(), context);
                            } else if (product_type == 3201) {
                                insertFormatData(3201, fmJsonObject.toString(), context);
                            } else if (product_type == 3202) {
                                insertFormatData(3202, fmJsonObject.toString(), context);
                            } else if (product_type == 3600) {
                                insertFormatData(3600, fmJsonObject.toString(), context);
                            } else if (product_type == 3601) {
                                insertFormatData(3601, fmJsonObject.toString(), context);
                            } else if (product_type == 3602) {
                                insertFormatData(3602, fmJsonObject.toString(), context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                    }
                });

        return null;
    }

    /**
     * Upserts one bookformat row per product_id: an existing row for that id is updated, otherwise
     * a new one is inserted. The database is closed in finally, and any failure is only printed.
     */
    public static void insertFormatData(int product_id, String format, Context context) {
        final DBManager formatDB = new DBManager(context);
        formatDB.open();
        ContentValues cv = new ContentValues();
        cv.put("product_id", product_id);
        cv.put("format", format);
        try {
            Cursor cs = formatDB.find("bookformat",
                    new String[]{"product_id"},
                    new String[]{"" + product_id}, null, null, null);
            if (cs.getCount() > 0) {
                formatDB.update("bookformat", new String[]{
                        "product_id"}, new String[]{"" + product_id}, cv);
            } else {
                formatDB.insert("bookformat", null, cv);
            }
            cs.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            formatDB.close();
        }
    }


    /**
     * 插入装饰和底纹返回的数据到本地数据库
     *
     * @param PendantShading
     * @param context
     */
    public static void insertPendantShading(String PendantShading, Context context) {
        // Keeps a single cached copy of the decoration and shading response. When a row exists,
        // the id read from column 0 of the first row selects the row to update; otherwise a new
        // row is inserted.
        final DBManager formatDB = new DBManager(context);
        formatDB.open();
        ContentValues cv = new ContentValues();
        cv.put("pendantshading", PendantShading);
        try {
            Cursor cs = formatDB.findAll("pendantshading", null);
            if (cs.getCount() > 0) {
                Log.e("xxxx", "id:" + cs.getInt(0));
                boolean update = formatDB.update("pendantshading",
                        new String[]{"id"}, new String[]{"" + cs.getInt(0)}, cv);

                Log.e("xxxx", "upadate:" + update);
            } else {
                long insertFormat = formatDB.insert("pendantshading", null, cv);
                Log.e("xxxx", "insert" + insertFormat);
            }
            cs.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("xxxx", "Exception");
        } finally {
            formatDB.close();
        }
    }

    /**
     * 判断是否有装饰
     *
     * @param context
     */
    public static List<AllDecoration> judgePendantDecoration(final Context context) {

        // With a cached response, decorations are parsed from it and returned; otherwise a request
        // is sent and the method returns GetApp.AllDecoration at once, before the callback adds
        // anything. Entries are appended to the shared list on every call, so repeated calls add
        // the same decorations again.
        final DBManager formatDB = new DBManager(context);
        formatDB.open();
        ContentValues cv = new ContentValues();
        try {
            Cursor cs = formatDB.findAll("pendantshading", null);
            if (cs.getCount() > 0) {
                //表明数据库中已经含有底纹和饰品数据
                Log.e("xxxx", "pendantshading:" + cs.getString(1));
                // Column 1 of the cached row holds the stored response text; decorations are read
                // from Data.materialList[0].TempClassify, with each entry mapped through Gson into
                // AllDecoration.
                JSONObject fmJsonObject = new JSONObject(cs.getString(1));
                cs.close();
                JSONObject data = fmJsonObject.getJSONObject("Data");
                JSONArray jar = data.getJSONArray("materialList");
                JSONObject job = jar.getJSONObject(0);
                JSONArray decorationList = job.getJSONArray("TempClassify");
                Gson gson = new Gson();
                AllDecoration alldecoration = null;
                for (int i = 0; i < decorationList.length(); i++) {
                    alldecoration = gson.fromJson(decorationList.get(i).toString(), AllDecoration.class);
                    GetApp.AllDecoration.add(alldecoration);
                }
                return GetApp.AllDecoration;
            } else {
                //表明数据库之前没有保存饰品地址
                cs.close();
                RequestParams params1 = new RequestParams();
                params1.addBodyParameter("consumer_key", MIMO.Consumer_key);
                params1.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                params1.addBodyParameter("versionName", GetApp.versionName);
                params1.addBodyParameter("mobileType", "1");
                HttpUtils utils1 = new HttpUtils();
                utils1.send(HttpRequest.HttpMethod.POST, MIMO.Path+"ActivatePendant", params1,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> msg) {
                                JSONObject fmJsonObject = null;
                                try {
                                    String jsonObject = msg.result;
                                    // The raw response is cached before parsing, so the next call
                                    // takes the cached branch even if parsing below fails.
                                    insertPendantShading(jsonObject, context);
                                    fmJsonObject = new JSONObject(jsonObject);
                                    // The fresh response is read from a top-level decorationList,
                                    // while the cached branch reads Data.materialList, so the two
                                    // branches expect different response layouts.
                                    JSONArray decorationList = fmJsonObject.getJSONArray("decorationList");
                                    Gson gson;
                                    AllDecoration alldecoration;
                                    for (int i = 0; i < decorationList.length(); i++) {
                                        gson = new Gson();
                                        alldecoration = gson.fromJson(decorationList.get(i).toString(), AllDecoration.class);
                                        GetApp.AllDecoration.add(alldecoration);
                                    }

                                    Log.e("xxxx", "AllDecoration====" + GetApp.AllDecoration.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }

                            @Override
                            public void onFailure(HttpException exception, String msg) {
                                Log.e("xxxx", "onFailure=====" + msg);
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("xxxx", "Exception");
        } finally {
            formatDB.close();
        }
        return GetApp.AllDecoration;

    }

    /**
     * 判断是否有底纹
     *
     * @param context
     */
    public static List<shadingList> judgeShading(final Context context) {

        // Same cache-or-fetch flow as judgePendantDecoration, but the result is the shared
        // GetApp.AllShading list. Without a cached response the method returns that list at once,
        // and the callback later fills both the decorations and the shadings.
        final DBManager formatDB = new DBManager(context);
        formatDB.open();
        ContentValues cv = new ContentValues();
        try {
            Cursor cs = formatDB.findAll("pendantshading", null);
            if (cs.getCount() > 0) {
                //表明数据库中已经含有底纹和饰品数据
                Log.e("xxxx", "pendantshading:" + cs.getString(1));
                // Column 1 of the cached row holds the stored response text, and Gson maps each
                // TempClassify entry into a shadingList.
                JSONObject fmJsonObject = new JSONObject(cs.getString(1));
                cs.close();
                JSONObject data = fmJsonObject.getJSONObject("Data");
                JSONArray shading = data.getJSONArray("shadingList");
                // From the cache, every TempClassify entry of the first shadingList is taken, as
                // the network branch adds every shadingList entry.
                JSONObject jo = shading.getJSONObject(0);
                JSONArray jay = jo.getJSONArray("TempClassify");
                Gson gson = new Gson();
                shadingList shadingList = null;
                for (int i = 0; i < jay.length(); i++) {
                    shadingList = gson.fromJson(jay.get(i).toString(), shadingList.class);
                    GetApp.AllShading.add(shadingList);
                }
                return GetApp.AllShading;
            } else {
                //表明数据库之前没有保存饰品地址
                cs.close();
                RequestParams params1 = new RequestParams();
                params1.addBodyParameter("consumer_key", MIMO.Consumer_key);
                params1.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                params1.addBodyParameter("versionName", GetApp.versionName);
                params1.addBodyParameter("mobileType", "1");
                HttpUtils utils1 = new HttpUtils();
                utils1.send(HttpRequest.HttpMethod.POST, MIMO.Path+"ActivatePendant", params1,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> msg) {
                                JSONObject fmJsonObject = null;
                                try {
                                    String jsonObject = msg.result;
                                    // The fetch here also caches the response and appends to
                                    // GetApp.AllDecoration, so calling both judge methods with no
                                    // cache sends two requests and adds decorations twice.
                                    insertPendantShading(jsonObject, context);
                                    fmJsonObject = new JSONObject(jsonObject);
                                    JSONArray decorationList = fmJsonObject.getJSONArray("decorationList");
                                    Gson gson;
                                    AllDecoration alldecoration;
                                    for (int i = 0; i < decorationList.length(); i++) {
                                        gson = new Gson();
                                        alldecoration = gson.fromJson(decorationList.get(i).toString(), AllDecoration.class);
                                        GetApp.AllDecoration.add(alldecoration);
                                    }

                                    Log.e("xxxx", "AllDecoration====" + GetApp.AllDecoration.toString());
                                    // Every top-level shadingList entry becomes one shadingList
                                    // object appended to GetApp.AllShading.
                                    JSONArray shadingLists = fmJsonObject.getJSONArray("shadingList");
                                    shadingList shadingList;
                                    for (int i = 0; i < shadingLists.length(); i++) {
                                        Gson gson1 = new Gson();
                                        shadingList = gson1.fromJson(shadingLists.get(i).toString(), shadingList.class);
                                        GetApp.AllShading.add(shadingList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }

                            @Override
                            public void onFailure(HttpException exception, String msg) {
                                Log.e("xxxx", "onFailure=====" + msg);
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("xxxx", "Exception");
        } finally {
            formatDB.close();
        }
        return GetApp.AllShading;

    }

    /**
     * Reads the stream to its end in 1 KB chunks, closes it, and decodes the bytes with the
     * platform default charset. The input is closed only when reading completes without an
     * exception.
     */
    public static String readFromStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        inputStream.close();
        String result = byteArrayOutputStream.toString();
        byteArrayOutputStream.close();
        return result;
    }

    public static String getPrice(Context context, int type,
                                  int pepertype, int binding, int apecount, int color) {
        // The context must be the GetApp application object or the cast throws ClassCastException,
        // so callers pass the application context.
        GetApp getApp = (GetApp) context;
        // Remains "0" when the price map is null or empty, and when type matches no case; 3101 has
        // no case here, so it always yields "0".
        String price = "0";
        switch (type) {
            case 1000:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    // The inner key joins binding, paper type, page count and colour with
                    // underscores: binding 1, paper 2, 20 pages and colour 0 look up "1_2_20_0" in
                    // the map for product "1000".
                    price = GetApp.mProductPriceMap.get("1000").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 1001:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("1001").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 1005:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("1005").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 1004:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("1004").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 3100:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("3100").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 3102:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("3102").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 1009:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("1009").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 3200:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("3200").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 3201:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("3201").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 3202:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("3202").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 3600:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("3600").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 3601:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("3601").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;
            case 3602:
                if (GetApp.mProductPriceMap != null && GetApp.mProductPriceMap.size() != 0) {
                    price = GetApp.mProductPriceMap.get("3602").get(binding
                            + "_" + pepertype + "_" + apecount + "_" + color);
                }
                break;

        }
        return price;
    }

    /**
     * An empty string returns false without touching the file system; a null path passes that
     * check and new File(null) throws NullPointerException.
     */
    public static boolean checkFileExists(String imgpath) {
        boolean status;
        if (!("").equals(imgpath)) {
            File newPath = new File(imgpath);
            Log.e("xxxx", "newPath====" + newPath.getName());
            status = newPath.exists();
        } else {
            status = false;
        }

        return status;
    }


    /**
     * Builds the order body from the cart items and the order fields; a failure partway through is
     * printed and the object is returned with only the keys put before it.
     */
    public static JSONObject getOrderInfosJSON(
            String Remark, String PromoCode, String DeliveryType,
            String AddressId, ArrayList<OrderItem> orderItems) {

        JSONObject orderInfos = new JSONObject();
        try {
            orderInfos.put("Works", getWorksJSON(orderItems));
            orderInfos.put("Remark", Remark);
            orderInfos.put("PromoCode", PromoCode);
            orderInfos.put("deliveryType", DeliveryType);
            orderInfos.put("addressId", AddressId);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return orderInfos;

    }

    /**
     * Each cart item becomes one JSON object with string-valued numbers. A failure on one item is
     * printed and that item is left out, so the array can be shorter than orderItems.
     */
    public static JSONArray getWorksJSON(
            ArrayList<OrderItem> orderItems) {
        // orderItems 是购物车中保存的商品列表
        JSONArray works = new JSONArray();
        for (int i = 0; i < orderItems.size(); i++) {
            try {

                JSONObject item = new JSONObject();
                JSONArray photolist = null;
                if (orderItems.get(i).mPhotoList != null
                        && !orderItems.get(i).mPhotoList.equals("")) {
                    // PhotoList stays null when the item has no photo JSON; putting null into a
                    // JSONObject removes the key, so such items carry no PhotoList at all.
                    photolist = new JSONArray(orderItems.get(i).mPhotoList);
                }
                item.put("ProductId", Integer.toString(orderItems.get(i).mType));
                item.put("Count", Integer.toString(orderItems.get(i).mCount));
                item.put("Size", "");
                item.put("Color", Integer
                        .toString(orderItems.get(i).mColor));
                item.put("Cover", Integer
                        .toString(orderItems.get(i).mCover));
                item.put("Paper", orderItems.get(i).mPaperType);
                item.put("Binding", Integer.toString(orderItems.get(i).mBinding));
                // Product 1003 sends twice its stored page count, so mPage 10 is sent as "20";
                // every other product sends mPage unchanged.
                if (orderItems.get(i).mType == 1003) {
                    item.put("Page",
                            Integer.toString(orderItems.get(i).mPage * 2));
                } else {
                    item.put("Page", Integer.toString(orderItems.get(i).mPage));
                }
                item.put("PhotoList", photolist);
                item.put("XmlText", orderItems.get(i).mXmlText);
                item.put("Name", orderItems.get(i).mName);
                item.put("IsOptimize", Integer.toString(orderItems.get(i).mIsOptimize));
                works.put(item);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return works;
    }


    /**
     * Hashes the whole file through a read-only memory map and returns the MD5 as lowercase hex
     * grouped 8-4-4-4-12, or null if anything fails. The file is closed in finally.
     */
    public static String getMd5ByFile(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // BigInteger with signum 1 treats the digest as positive, and toString(16) drops
            // leading zeros, which is why the value is left-padded back to 32 digits below.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);

            if (value.length() < 32) {
                int sum = 32 - value.length();
                for (int i = 0; i < sum; i++) {
                    value = "0" + value;
                }
            }
            // Splits the 32 digits into dashed groups: "0123456789abcdef0123456789abcdef" becomes
            // "01234567-89ab-cdef-0123-456789abcdef".
            value = value.substring(0, 8) + "-" + value.substring(8, 12) + "-" +
                    value.substring(12, 16) + "-" + value.substring(16, 20) + "-" + value.substring(20, 32);
            // Matching this fixed digest only writes a log line; the returned value is the same
            // either way.
            if (value.equals("D41D8CD9-8F00-B204-E980-0998ECF8427E".toLowerCase())
                    || value.equals("D41D8CD9-8F00-B204-E980-0998ECF8427E")) {
                Log.e("xxxx", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }


    /**
     * Downloads the URL and decodes it into a Bitmap, returning null on any failure or when the
     * data cannot be decoded. The call blocks on the network, and Android rejects network access
     * on the main thread, so it has to run on a worker thread.
     */
    public Bitmap read(String path) {
        URL imageURl = null;
        Bitmap bitmap = null;
        try {
            imageURl = new URL(path);
            URLConnection con;
            con = imageURl.openConnection(); // 获得连接
            con.connect();
            InputStream in = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 功能：得到现在时间
     *
     * @return String类型
     */
    public static String getdate() {
        // Returns the current time as whole epoch seconds in a string, or null if the reparse
        // fails. The round trip through the formatter drops milliseconds because the pattern stops
        // at seconds.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy年MM月dd日 HH:mm:ss ");

        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        String re_time = null;
        Date parse;
        try {
            parse = formatter.parse(str);
            long l = parse.getTime();
            String stf = String.valueOf(l);
            // The first 10 digits of a 13-digit millisecond value are the whole seconds; this
            // relies on the millisecond value having exactly 13 digits.
            re_time = stf.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }

    /**
     * 功能：检测当的网络（WLAN、3G/2G）状态
     *
     * @param context Context
     * @return true 表示网络可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // True as soon as any network reported by the ConnectivityManager is in the CONNECTED
        // state; false when the service or the network list is unavailable.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 启动客服页面
     */
    public static void setCustomService(Context context) {
        // Opens the V5 customer-service chat for the signed-in user, passing the stored token as
        // the device token and the stored uid; missing values are sent as "".
        SharedPreferences editor = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String token = editor.getString("token", "");
        String uid = editor.getString("uid", "");
        //初始化
        V5ClientConfig config = V5ClientConfig.getInstance(context);
        config.setDeviceToken(token);

        //设置Log
        config.setShowLog(true);
        config.setLogLevel(Log.INFO);

        // 传递参数
        config.setUid(uid);
        config.setNickname("用户昵称");
        config.setGender(1);
        config.setAvatar("http://jingyan.baidu.com/album/e6c8503c7190b7e54f1a1893.html?picindex=5");
        config.setDefaultServiceByWorker(false);

        Bundle paramsMap = new Bundle();
        // The chat opens with the 10 most recent history messages, the default open mode, and a
        // fixed greeting passed as the open parameter.
        paramsMap.putInt("numOfMessagesOnOpen", 10);//请求x条历史消息记录
        paramsMap.putInt("clientOpenMode", V5ClientAgent.ClientOpenMode.clientOpenModeDefault.ordinal());
        paramsMap.putString("clientOpenParam", "您好，我是智能机器人客服小莫，请问有什么可以帮您的吗？");//机器人问候语

        // 启动界面
        Intent intent = new Intent(context, ClientChatActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such
        // as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(paramsMap);
        context.startActivity(intent);
    }

}
