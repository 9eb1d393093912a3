/*
 * Edits one PhotoBook, rendering a thumbnail per page into a grid while list, bitMapList and the
 * model's page order stay index-aligned. Without a "files" extra, onCreate restores the model from
 * the work's cardstate row. It then either reuses the stored thumbnails, or downloads missing
 * photos, then decorations, then shadings through two chained handlers before shengchengsuoluetu
 * renders. With files, setThumbs and initThumb build and render the pages and insert the row.
 * Background work reports back through handler, whose message code decides how the adapter is
 * rebuilt. Each later change rewrites the row, and print fills the shopping_cart table.
 */
package com.velmelio.mimo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.velmelio.mimo.R;
import com.velmelio.mimo.adapter.PageCountAdapter;
import com.velmelio.mimo.bean.PhotoBookBean.Decoration;
import com.velmelio.mimo.bean.PhotoBookBean.Imagebox;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.bean.PhotoBookBean.Shading;
import com.velmelio.mimo.bean.PhotoBookBean.Textbox;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.Image;
import com.velmelio.mimo.commom.bean.OrderItem;
import com.velmelio.mimo.common.Constants;
import com.velmelio.mimo.handbook.EditBookNameActivity;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.handbook.PreviewAdapter;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.FileUtil;
import com.velmelio.mimo.util.PagesJson;
import com.velmelio.mimo.util.UploadService;
import com.velmelio.mimo.util.Utils;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that previews a photo book's pages in a grid. It downloads the book's photos, then its
 * decorations, then its shadings, and then calls shengchengsuoluetu().
 *
 * Opens a photo book work for editing. With fileTraversal null it restores the work from its
 * "cardstate" row. Otherwise it builds one thumbnail per page from bookType and worksPage.
 *
 * Editor screen for one photo book: loads the page format for the product type, checks pages for
 * missing content, and writes the finished book to the shopping_cart table.
 *
 * Editor screen for a photo book. It shows page thumbnails, switches sort mode and offers page
 * counts, and writes each edit to the "cardstate" row and the server.
 *
 * 类描述： 相册册内页列表的样式
 *
 * Editor screen for one photo book. page_list, list and bitMapList are changed in step, one entry
 * at a time, so the page at an index matches its preview image.
 */
public class PhotoBooksActivity extends BaseActivity implements
        View.OnClickListener, PhotoBooksAdapter.PbCallBack, ViewPager.OnPageChangeListener {
    private static final String TAG = "PhotoBooksActivity";

    /**
     * Message codes shared by downloadhandler and downloadshadinganddecorationhandler. The main
     * handler also handles DOWNLOAD_OK (2), alongside its literal codes 0, 1, 3, 4, 10 and 15.
     */
    private static final int DOWNLOAD_PREPARE = 0;
    private static final int DOWNLOAD_WORK = 1;
    private static final int DOWNLOAD_OK = 2;
    private static final int DOWNLOAD_ERROR = 3;
    /**
     * Launching intent, cached by initData and read there for every extra; handler cases 1 and 15
     * call getIntent() directly for the "print" extra.
     */
    Intent intent;
    // 书本装订
    private int mBinding;
    /**
     * Paper display name from the "paperType" extra, shown only in the info dialog. mPaperType is
     * the numeric id used for prices, page options and storage.
     */
    private String paperType;
    /**
     * Cover display name from the "coverType" extra. When restoring from a row, onCreate replaces
     * it with a fixed label only for _cover 2 or 6; other codes keep the extra's value.
     */
    private String coverType;
    /**
     * 作品类型
     */
    private int bookType;
    /**
     * Size label, from the "sizeType" extra or, when restoring, from the fixed size string
     * onCreate picks for the row's product type.
     */
    private String sizeType;
    /**
     * Product display name; getTypeName overwrites it for each product type it lists.
     */
    private String worksType;
    private LinearLayout photobookmain;
    /**
     * Application object, set in initData; sel and getTypeName read and replace the page templates
     * through it. getApp is a second reference that only getPrice assigns.
     */
    GetApp app;
    GetApp getApp;
    private String bookName;
    /**
     * Held so listeners and handlers inside anonymous classes can start activities and show toasts
     * without qualifying this.
     */
    private Context context = this;
    /**
     * Main-thread handler. Worker threads, initThumb, previewResult, editImgResult and
     * shengchengsuoluetu post to it, so every grid and adapter change below happens on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                // Requires adapter to exist already, because it is only refreshed here.
                case 0:
                    // Case 0 pushes the current list into the adapter and opens the single-page
                    // editor with the ImageAction list and thumbnail paths, starting at position
                    // 0.
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    intent.setClass(context, EditPhotoActivity.class);
                    intent.putExtra("status", statusList);
                    intent.putExtra("imgs", bitMapList);
                    intent.putExtra("is_book", true);
                    intent.putExtra("book_num", bookType);
                    intent.putExtra("position", 0);
                    intent.putExtra("back", "true");
                    intent.putExtra("name", bookName);
                    startActivityForResult(intent,
                            EDITIMAGE_INTENT);
                    CustomProgress.disms();
                    break;
                case 1: {

                    // A "print" extra equal to "print" sends the restored book straight to the
                    // print check once its grid is built.
                    String print = getIntent().getStringExtra("print");
                    if (print != null) {
                        if (print.equals("print")) {
                            print();
                        }
                    }
                    // The grid's page aspect comes from the first template of the current product;
                    // cases 3 and 4 use the second template instead.
                    double page_width = GetApp.mCurImagePages.get(0).mWidth;
                    double page_height = GetApp.mCurImagePages.get(0).mHeight;
                    // Case 1 follows the restore path that reuses stored thumbnails. The adapter
                    // is created here, and the setData calls in cases 0 and 2 rely on it existing.
                    adapter = new PreviewAdapter(PhotoBooksActivity.this,
                            PhotoBooksActivity.this, list, worksPage,
                            PhotoBooksActivity.this, page_width, page_height,initValue(),bookType);
                    pbGV.setAdapter(adapter);
                    CustomProgress.disms();
                    break;
                }
                case 10:
                    // Case 10 is posted from the download dialog's worker thread when nothing
                    // needs downloading, so rendering starts from the UI thread.
                    shengchengsuoluetu();
                    break;
                case 15: // Thumbnails made again: the "print" extra is honoured as in case 1.
                    if ("print".equals(getIntent().getStringExtra("print"))) {
                        print();
                    }
                    break;
                case DOWNLOAD_OK:
                    // Case 2 follows editImgResult, which replaced list with a new object, so
                    // setData hands that object to the adapter. hasmodify makes
                    // onWindowFocusChanged show the empty-page warning again after an earlier
                    // confirmation.
                    hasmodify = true;
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    CustomProgress.disms();
                    Toast.makeText(PhotoBooksActivity.this, "已保存", Toast.LENGTH_LONG).show();
                    break;
                case 3: {
                    // Case 3 follows initThumb, once the thumbnails of a newly built book exist; a
                    // new adapter replaces any earlier one.
                    double page_width = GetApp.mCurImagePages.get(1).mWidth;
                    double page_height = GetApp.mCurImagePages.get(1).mHeight;
                    adapter = new PreviewAdapter(PhotoBooksActivity.this,
                            PhotoBooksActivity.this, list, worksPage,
                            PhotoBooksActivity.this, page_width, page_height,initValue(),bookType);
                    pbGV.setAdapter(adapter);
                    CustomProgress.disms();
                    break;
                }
                case 4: {
                    // Case 4 follows previewResult, which rebuilt list from the preview screen's
                    // paths and page count, so the adapter is rebuilt with the new worksPage.
                    double page_width1 = GetApp.mCurImagePages.get(1).mWidth;
                    double page_height1 = GetApp.mCurImagePages.get(1).mHeight;
                    Log.e(TAG,"worksPage===：：："+worksPage);
                    adapter = new PreviewAdapter(PhotoBooksActivity.this,
                            PhotoBooksActivity.this, list, worksPage,
                            PhotoBooksActivity.this, page_width1, page_height1,initValue(),bookType);
                    pbGV.setAdapter(adapter);
                    CustomProgress.disms();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Replaces the grid data reference. myClick calls it after swapping spreads in place, so there
     * it is given the same list object.
     */
    public void setList(ArrayList<PhotoBookBean> list) {
        this.list = list;
    }

    private ArrayList<PhotoBookBean> list;
    /**
     * Grid of thumbnails, found in initData. Handler cases 1, 3 and 4 and shengchengsuoluetu each
     * give it a fresh PreviewAdapter.
     */
    GridView pbGV = null;
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them only when
     * resultCode is 1.
     */
    final int EDITIMAGE_INTENT = 10;
    final int ADDIMG_INTENT = 11;
    final int EDITBOOKNAME_INTENT = 12;
    final int ADDPAGE_INTENT = 13;
    final int MYPRINT=0;

    /**
     * Number of non-empty thumbnail paths, recounted by print. Zero makes print refuse with a
     * toast.
     */
    private int count = 0;
    /**
     * Defaults to 24 from the intent. It is replaced by page_count on restore and by pageChange,
     * and it is part of the price key in getPrice.
     */
    private int worksPage;//作品页数
    /**
     * Index into photoid of the photo being downloaded. downloadhandler increments it after each
     * finished file, and the next URL is built from it.
     */
    public int downloadsum = 0;//已下载
    //下载分页背景
    public int downloadshading = 0;
    //下载装饰
    public int downloaddecoration = 0;

    /**
     * Filled by onCreate's restore scan; the order of ids is the download order.
     */
    public ArrayList<String> photoid;// 待下载图片的id
    public String currenturl;// 现在的url地址
    /**
     * The "data" preferences. "uid" and "token" are read from it for every server request, and
     * "uid" also forms the photo URL path.
     */
    private SharedPreferences sp;
    /**
     * Opened in initData. setThumbs and initThumb replace it with a newly opened instance each
     * time they read a page format.
     */
    private DBManager mDbManager;

    int price_tv;
    /**
     * Count of empty pages found by the latest print; showWarning puts it in its message.
     */
    int lostPhoto_num = 0;
    private ImageView back;
    private TextView mPreview_iv;
    private TextView addpage_iv;
    /**
     * Flat page list built by print in display order, so index i refers to the same page as list
     * index i.
     */
    ArrayList<Page> all_page_list;
    /**
     * Alias of photoBook.getPage_list(), not a copy: set() and remove() through it change the
     * model that is serialized afterwards.
     */
    ArrayList<Page> page_list;
    /**
     * Shared by both download handlers. It is created on first use and dismissed in
     * shengchengsuoluetu's onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * The book model. It comes from the row's JSON, from PagesJson in initThumb, or from an
     * editor's result, and Gson serializes it back for every save.
     */
    private PhotoBook photoBook;
    /**
     * One-element list holding photoBook, rebuilt by getMd5List on every call.
     */
    ArrayList<PhotoBook> photoBookArrayList;
    /**
     * Gson JSON of photoBook, sent as XmlText in the order info. setImage rewrites it so every
     * image box has an image key.
     */
    String photoBookJson;
    String swapNewJson;
    /**
     * JSON array of thumbnail paths last written to _cropimg by a swap or a page-count change.
     */
    String newCropImg;
    /**
     * One ImageAction per page, filled by setThumbs in the new-book path; initThumb renders entry
     * i into thumbnail i.
     */
    private ArrayList<ImageAction> statusList;
    /**
     * Page-count dialog, kept so selectPage can dismiss it after a choice.
     */
    AlertDialog alertDialog;
    /**
     * The row's _cropimg, a JSON array of thumbnail paths. When it is present and isUpData is
     * false, the restore path reuses it instead of rendering.
     */
    String bitmapStr;
    String statuslist;
    /**
     * The row's _statuslist, the Gson JSON of the PhotoBook.
     */
    String status;
    /**
     * haschecked becomes true when the user confirms the empty-page warning, and hasmodify becomes
     * true after an editor result. With warningCount 1, onWindowFocusChanged shows the warning if
     * nothing was confirmed yet or if the book changed since.
     */
    boolean haschecked = false;
    boolean hasmodify = false;
    /**
     * 判断是否可以编辑
     */
    private int CANEDIT_TRUE = 0;
    /**
     * Spread index picked first in sort mode, or -1 when none is picked. It is static, so it
     * outlives this activity instance; toggling sort mode resets it.
     */
    public static int Sortposition = -1;
    /**
     * Flat page list rebuilt by getMd5List in the same order as its image lists.
     */
    ArrayList<Page> page;
    /**
     * Local file names of every placed image, in page order; sent to the cart screen and stored
     * with the cart row.
     */
    ArrayList<String> mAllPhotos;
    // 图片的MD5
    ArrayList<String> mMd5list;
    PreviewActivity activity;
    ArrayList<OrderItem> orderItems;
    /**
     * From the "isUpData" extra. True makes the restore path ignore stored thumbnails, check for
     * missing files and render again.
     */
    boolean isUpData = false;
    /**
     * Static flag: print sets it to 1 when it finds an empty page, and confirming the warning
     * decrements it.
     */
    public static int warningCount = 0;
    /**
     * True while the grid is in sort mode, where tapping two spreads swaps them instead of opening
     * the editor.
     */
    public boolean isSort = false;
    /**
     * Local myfile paths of every image found during the restore scan; shengchengsuoluetu stores
     * it in this work's photocache row.
     */
    private JSONArray jarPhotoList;
    private Gson gson;
    /**
     * 照片MD5对应的是否已上传
     */
    Map<String, Boolean> isUpload = new HashMap<>();
    /**
     * Shows the price, or "印刷" when no price was found; tapping it opens the preview screen.
     */
    private TextView right_tv_price;
    private ImageView mEditBookName;
    /**
     * Name view inside the info dialog. It is assigned only when showInfoDialog runs, and the
     * rename result writes the new name into it.
     */
    TextView mBookName;
    /**
     * 作品标题
     */
    private TextView worksNameText;
    /**
     * Page-count view in the info dialog.
     */
    private TextView workspage;
    /**
     * Header area that opens the info dialog.
     */
    LinearLayout book_info_iv;
    // 纸张类型
    private int mPaperType;
    /**
     * Thumbnail size in pixels, chosen by getTarget_WH from the product type. shengchengsuoluetu
     * uses its own local copies of the same values.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Work id from the "workId" extra, used for the cardstate insert, the edit-permission check
     * and the photocache row. ID, from the "id" extra, keys most row updates; initThumb copies
     * workId into ID so both name the same row after a new book is built.
     */
    private int workId;
    /**
     * Thumbnail file paths, index-aligned with list. Its JSON form is the row's _cropimg, and
     * index 0 is used as the cart thumbnail.
     */
    private ArrayList<String> bitMapList;
    /**
     * allPhoto and allMD5 are parallel: allMD5 i is the MD5 of file allPhoto i. inspectPhoto drops
     * uploaded pairs, and upLoadPhoto consumes the rest from the front.
     */
    private ArrayList<String> allPhoto;
    private ArrayList<String> allMD5;
    /**
     * Photo paths passed in the "files" extra; null selects the restore path in onCreate.
     * setThumbs gives page 0 entry 0 and each later page a consecutive run of formatCount entries.
     */
    private ArrayList<String> fileTraversal;
    /**
     * JSON array of thumbnail paths last written to _cropimg.
     */
    String bList;
    /**
     * Grid adapter, replaced by handler cases 1, 3 and 4 and by shengchengsuoluetu, so it is null
     * until one of them runs.
     */
    PreviewAdapter adapter;
    /**
     * 作品id
     */
    int ID;
    /**
     * Print button area, hidden in sort mode.
     */
    LinearLayout mRight_LL;
    /**
     * Price text for the current product, paper, binding and page count, looked up with color 6.
     */
    String price_six;
    /**
     * Size and progress of the file being downloaded. Download threads write them and the handlers
     * read them on the UI thread; both handlers reset them on DOWNLOAD_OK before the next thread
     * starts.
     */
    int fileSize;
    int downloadSize;
    /**
     * Cover code stored with the work and sent as Cover. sel derives 1, 2 or 6 from the product
     * type, and the restore path reads it from the row.
     */
    private int cover;
    //是否在下载装饰
    private boolean isdownloaddecoration = false;
    /**
     * One of isdownloaddecoration and isdownloadshading is set and the other cleared before each
     * asset download. The decoration flag decides both the saved file name and which counter
     * DOWNLOAD_OK advances.
     */
    private boolean isdownloadshading = false;
    /**
     * Parallel lists built by the restore scan: shadingid i pairs with shadingpath i, and
     * decorationid i with decorationpath i. The path is downloaded and the id names the saved
     * file.
     */
    private ArrayList<String> shadingid;
    private ArrayList<String> decorationid;
    private ArrayList<String> shadingpath;
    private ArrayList<String> decorationpath;

    /**
     * Drives the sequential photo download. downloadFile posts PREPARE once per file, WORK after
     * every chunk, and OK or ERROR at the end. OK starts the next photo on a new thread; after the
     * last photo it moves on to decorations, shadings or rendering.
     */
    private Handler downloadhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_PREPARE:
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PhotoBooksActivity.this);
                    }
                    progressDialog.setTitle("下载图片");
                    // The counter is zero-based, so the first file shows as 1.
                    progressDialog.setMessage("下载第" + (downloadsum + 1) + "张");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.incrementProgressBy(0);
                    progressDialog.incrementSecondaryProgressBy(1);
                    progressDialog.setCancelable(false);
                    Log.e(TAG, "一共:" + fileSize);
                    // The bar measures bytes of the current file, using the content length
                    // downloadFile read.
                    progressDialog.setMax(fileSize);
                    progressDialog.show();
                    break;
                case DOWNLOAD_WORK:
                    Log.e(TAG, "已下载:" + downloadSize);
                    progressDialog.setProgress(downloadSize);
                    int percent = downloadSize * 100 / fileSize;
                    break;
                case DOWNLOAD_OK:
                    // 下载结束

                    downloadSize = 0;
                    fileSize = 0;
                    // Counted before the check, so the comparison asks whether another id is left.
                    // Example: with 3 ids, the third OK raises downloadsum to 3 and the branch
                    // below moves on.
                    downloadsum++;
                    if (downloadsum < photoid.size()) {

                        // 继续下载下一张图片
                        new Thread() {
                            @Override
                            public void run() {

                                // The user id from preferences is part of the photo URL; an empty
                                // id starts no download.
                                String user_id = sp.getString("uid", "");
                                if (!user_id.equals("")) {
                                    int user_id_int = Integer
                                            .parseInt(user_id);
                                    // Photos are grouped by uid modulo 1000: uid 123456 gives the
                                    // path 456/123456/<id>_edit.jpg under the photos base URL.
                                    int division_number = user_id_int % 1000;
                                    String url = MIMO.PHOTOS
                                            + division_number
                                            + "/"
                                            + user_id_int
                                            + "/"
                                            + photoid.get(downloadsum)
                                            + "_edit.jpg";
                                    currenturl = url;
                                    downloadFile(url);
                                }
                                super.run();
                            }
                        }.start();
                    } else {

                        // 图片下载完后再下载贴纸和底纹
                        if (shadingpath.size() > 0 || decorationpath.size() > 0) {
                            // Decorations are fetched before shadings;
                            // downloadshadinganddecorationhandler continues with the rest of both
                            // lists.
                            if (decorationpath.size() > 0) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // The flags are set before the download so the handler's
                                        // OK case knows which counter to advance.
                                        isdownloaddecoration = true;
                                        isdownloadshading = false;
                                        String url = MIMO.ASSETS
                                                + decorationpath.get(0);

                                        downloadshadinganddecoration(url);
                                        super.run();
                                    }
                                }.start();

                            } else {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        isdownloaddecoration = false;
                                        isdownloadshading = true;
                                        String url = MIMO.ASSETS
                                                + shadingpath.get(0);

                                        downloadshadinganddecoration(url);
                                        super.run();
                                    }
                                }.start();

                            }
                        } else {
                            // With no assets queued, rendering starts at once on the UI thread.
                            shengchengsuoluetu();
                        }
                    }
                    break;
                case DOWNLOAD_ERROR:
                    // Any failed photo closes the whole screen.
                    Toast.makeText(PhotoBooksActivity.this, "下载出错,请重试", Toast.LENGTH_SHORT).show();
                    finish();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    int sdfileSize = 0;
    int sddownloadSize = 0;

    /**
     * Second download chain, for decorations and shadings, fed by downloadshadinganddecoration. It
     * follows the same PREPARE, WORK and OK or ERROR protocol as downloadhandler.
     */
    private Handler downloadshadinganddecorationhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_PREPARE:
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PhotoBooksActivity.this);
                    }
                    progressDialog.setTitle("下载贴纸和底纹");
                    progressDialog.setMessage("下载第"
                            + (downloadshading + 1 + downloaddecoration) + "张");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.incrementProgressBy(0);
                    progressDialog.incrementSecondaryProgressBy(1);
                    progressDialog.setCancelable(false);
                    Log.e(TAG, "一共:" + fileSize);
                    progressDialog.setMax(fileSize);
                    progressDialog.show();
                    break;
                case DOWNLOAD_WORK:
                    Log.e(TAG, "已下载:" + downloadSize);
                    progressDialog.setProgress(downloadSize);
                    int percent = downloadSize * 100 / fileSize;
                    break;
                case DOWNLOAD_OK:
                    try {
                        // Reset before the next thread starts, so the next file's sizes are not lost.
                        downloadSize = 0;
                        fileSize = 0;
                        // The finished file is credited to the list the flag names. Example: 2
                        // decorations and 1 shading give OK with decoration 1, then 2, then
                        // shading 1, after which rendering starts.
                        if (isdownloaddecoration) {
                            downloaddecoration++;
                        } else {
                            downloadshading++;
                        }
                        // 先下载完所有贴纸，再下载底纹，全部完成后生成缩略图
                        if (downloaddecoration >= decorationpath.size()
                                && downloadshading >= shadingpath.size()) {
                            // All decorations and shadings are now on disk, so the thumbnails can
                            // be drawn.
                            shengchengsuoluetu();
                        } else if (downloaddecoration < decorationpath.size()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    isdownloadshading = false;
                                    isdownloaddecoration = true;
                                    String url = MIMO.ASSETS
                                            + decorationpath.get(downloaddecoration);
                                    currenturl = url;
                                    downloadshadinganddecoration(url);
                                    super.run();
                                }
                            }.start();
                        } else if (downloadshading < shadingpath.size()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    isdownloadshading = true;
                                    isdownloaddecoration = false;
                                    String url = MIMO.ASSETS
                                            + shadingpath.get(downloadshading);
                                    currenturl = url;
                                    downloadshadinganddecoration(url);
                                    super.run();
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DOWNLOAD_ERROR:
                    // A failed decoration or shading also closes the screen.
                    Toast.makeText(PhotoBooksActivity.this, "下载贴纸或者挂件失败,请重试", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photosbook);

		// gson must exist before the restore branch parses the row.
		gson = new Gson();
		// init binds the views that initData writes to, such as addpage_iv, so it has to come
		// first.
		init();
		initData();
		// sel inside initData just cached the format under "book"+bookType; getTypeName reads it
		// back into mCurImagePages and sets worksType.
		getTypeName();
		// The lists start empty so the page rendering below appends thumbnails from index 0.
		list.clear();
		bitMapList.clear();
		statusList.clear();
		// Without a "files" extra the work already exists and is restored from its local row.
		if (fileTraversal == null) {
			CustomProgress.show(this, "初始化图片中...", false, true, null);
			try {
				// Finds the cardstate row whose _workid equals ID from the "id" extra.
				Cursor cur = mDbManager.find("cardstate",
						new String[] { "_workid" },
						new String[] { String.valueOf(ID) }, null, null, null);
				if (cur.moveToFirst()) {
					status = cur.getString(cur
							.getColumnIndex("_statuslist"));
					Log.e("PhotoBooksActivity", "status==" + status);
					// The row's _statuslist is the Gson JSON of the whole PhotoBook.
					photoBook = gson.fromJson(status, PhotoBook.class);
					Log.e("xxxx", "photoBook====" + photoBook.toString());
					// The stored page count replaces the intent's worksPage, so labels and prices
					// follow the saved book.
					worksPage = photoBook.getPage_count();
					addpage_iv.setText(worksPage + "页");
					bookName = cur.getString(cur
							.getColumnIndex("_cardname"));
					worksNameText.setText(bookName);
					mBinding = cur.getInt(cur
							.getColumnIndex("_binding"));
					cover = cur.getInt(cur
							.getColumnIndex("_cover"));
					workId = cur.getInt(cur.getColumnIndex("_workid"));
					// Asynchronous check; CANEDIT_TRUE stays 0 (editable) until the server
					// answers.
					getIsCanEdit();
					// Cover labels exist only for codes 2 and 6; other codes keep the coverType
					// extra.
					if (cover == 2) {
						coverType = "书衣本";
					} else if (cover == 6) {
						coverType = "海绵本";
					}

					// The row's product type overrides the "product_type" extra and picks the size
					// label below.
					bookType = cur.getInt(cur
							.getColumnIndex("_type"));
					if (bookType == 1000) {

						sizeType = "14.2x14.2cm";
					} else if (bookType == 1001) {
						sizeType = "20x14.2cm";
					} else if (bookType == 1005) {
						sizeType = "18x25cm";
					} else if (bookType == 1004) {
						sizeType = "28x21cm";
					} else if (bookType == 3100) {
						sizeType = "30x30cm";
					} else if (bookType == 3102) {
						sizeType = "33x25cm";
					} else if (bookType == 1009) {
						sizeType = "28x21cm";
					} else if (bookType == 3200) {
						sizeType = "30x30cm";
					} else if (bookType == 3201) {
						sizeType = "33x25cm";
					} else if (bookType == 3202) {
						sizeType = "21x28cm";
					}
					mPaperType = cur.getInt(cur
							.getColumnIndex("_papertype"));
					
					// Stored thumbnail paths of this work, as a JSON array.
					bitmapStr = cur
							.getString(cur
									.getColumnIndex("_cropimg"));
					// bookType may have changed from the row, so templates, worksType and cover
					// are resolved again.
					getTypeName();
					sel();
					// Stored thumbnails are reused as they are, unless isUpData asks for a fresh
					// check and render.
					if (bitmapStr != null && !bitmapStr.equals("")
							 && !isUpData) {
						JSONArray bitArray = new JSONArray(bitmapStr);

						// Each stored path becomes a grid entry at the same index, keeping list
						// and bitMapList aligned.
						for (int i = 0; i < bitArray.length(); i++) {
							bitMapList.add(bitArray.getString(i));
							PhotoBookBean pbBean = new PhotoBookBean(bitArray
									.getString(i), i, false);
							list.add(pbBean);

						}
						for (int i = bitArray.length(); i < statusList.size(); i++) {
							bitMapList.add("");
							PhotoBookBean pbBean = new PhotoBookBean("", i,
									false);
							list.add(pbBean);
						}
						// The price is looked up with the stored page count and the row's binding
						// and paper.
						price_six = getPrice(bookType, mPaperType,
								mBinding, worksPage, 6);
						// Case 1 builds the adapter on the UI thread.
						handler.sendEmptyMessage(1);

					} else {
						// Fresh queues for the files that are missing on the device.
						photoid = new ArrayList<String>();
						decorationid = new ArrayList<String>();
						decorationpath = new ArrayList<String>();
						shadingid = new ArrayList<String>();
						shadingpath = new ArrayList<String>();
						// Collects the myfile path of every placed photo, whether or not that file
						// is present yet.
						jarPhotoList = new JSONArray();
						price_six = getPrice(bookType, mPaperType,
								mBinding, worksPage, 6);
						// For each photo, o tells whether the recorded file exists and b whether
						// the downloaded copy myfile/<id>_edit.jpg exists. When the recorded file
						// is gone, the image is pointed at the myfile copy, and its id is queued
						// when that copy is missing too; downloadFile saves it under that same
						// name.
						for (int i = 0; i < photoBook.getFront_cover()
								.getImagebox_list().size(); i++) {
							Imagebox imagebox = photoBook.getFront_cover()
									.getImagebox_list().get(i);
							if (imagebox.getImage() != null
									&& imagebox.getImage().getFileName() != null) {
								String path = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+ imagebox.getImage().getId() + "_edit.jpg";
								boolean b = Utils.checkFileExists(path);
									boolean o = Utils.checkFileExists(
											imagebox.getImage().getFileName());
									if(!o){
									if(b){
										imagebox.getImage().setFileName(path);
									}else{
										// 这里去下载
										this.photoid.add(imagebox.getImage()
												.getId());
										imagebox.getImage().setFileName(path);
									}
									}
									jarPhotoList
											.put(Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "myfile/"
													+ imagebox.getImage()
															.getId()
													+ "_edit.jpg");
							}
						}
						// A decoration is queued when myfile/decoration<id>.jpg is missing, with
						// its src as the download path. An id used on several pages is queued once
						// per use.
						for (int i = 0; i < photoBook.getFront_cover()
								.getDecoration_list().size(); i++) {
							Decoration decoration = photoBook.getFront_cover()
									.getDecoration_list().get(i);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"decoration"
										+decoration.getDecoration_id()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
										// 这里去下载
										this.decorationid.add(decoration.getDecoration_id());
										this.decorationpath.add(decoration.getSrc());
									}
						}
						// Shadings follow the same rule with myfile/shading<id>.jpg, using the
						// edit URL as the download path.
						for (int i = 0; i < photoBook.getFront_cover()
								.getShadingbox_list().size(); i++) {
							Shading shading = photoBook.getFront_cover()
									.getShadingbox_list().get(i);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"shading"+
										shading.getId()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
										// 这里去下载
										this.shadingid.add(shading.getId());
										this.shadingpath.add(shading.getEditUrl());
									}
						}
						// The title page is scanned with the same rules as the front cover.
						for (int i = 0; i < photoBook.getTitle_page()
								.getImagebox_list().size(); i++) {
							Imagebox imagebox = photoBook.getTitle_page()
									.getImagebox_list().get(i);
							if (imagebox.getImage() != null
									&& imagebox.getImage().getFileName() != null) {
								String path = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+ imagebox.getImage().getId() + "_edit.jpg";
								boolean b = Utils.checkFileExists(path);
									boolean o = Utils.checkFileExists(imagebox.getImage().getFileName());
									if(!o){
									if(b){
										imagebox.getImage().setFileName(path);
									}else{
										// 这里去下载
										this.photoid.add(imagebox.getImage()
												.getId());
										imagebox.getImage().setFileName(path);
									}
									}
									jarPhotoList
											.put(Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "myfile/"
													+ imagebox.getImage()
															.getId()
													+ "_edit.jpg");
							}
						}
						for (int i = 0; i < photoBook.getTitle_page()
								.getDecoration_list().size(); i++) {
							Decoration decoration = photoBook.getTitle_page()
									.getDecoration_list().get(i);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"decoration"
										+decoration.getDecoration_id()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
										// 这里去下载
										this.decorationid.add(decoration.getDecoration_id());
										this.decorationpath.add(decoration.getSrc());
									}
						}
						for (int i = 0; i < photoBook.getTitle_page()
								.getShadingbox_list().size(); i++) {
							Shading shading = photoBook.getTitle_page()
									.getShadingbox_list().get(i);

									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"shading"+
										shading.getId()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.shadingid.add(shading.getId());
										this.shadingpath.add(shading.getEditUrl());
									}
						}
						// Each inner page is scanned for photos, decorations and shadings with the
						// same rules.
						for (int i = 0; i < photoBook.getPage_list().size(); i++) {
							for (int j = 0; j < photoBook.getPage_list().get(i)
									.getImagebox_list().size(); j++) {
								Imagebox imagebox = photoBook.getPage_list()
										.get(i).getImagebox_list().get(j);
								if (imagebox.getImage() != null
										&& imagebox.getImage().getFileName() != null) {
									String path = Environment
											.getExternalStorageDirectory()
											+ File.separator
											+ "myfile/"
											+ imagebox.getImage().getId() + "_edit.jpg";
									boolean b = Utils.checkFileExists(path);
									boolean o = Utils.checkFileExists(imagebox.getImage().getFileName());
									if(!o){
									if(b){
										imagebox.getImage().setFileName(path);
									}else{
										// 这里去下载
										this.photoid.add(imagebox.getImage()
												.getId());
										imagebox.getImage().setFileName(path);
									}
									}
									jarPhotoList
											.put(Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "myfile/"
													+ imagebox.getImage()
															.getId()
													+ "_edit.jpg");
								}

							}
							for (int w = 0; w < photoBook.getPage_list().get(i)
									.getDecoration_list().size(); w++) {
								Decoration decoration = photoBook
										.getPage_list().get(i)
										.getDecoration_list().get(w);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"decoration"
										+decoration.getDecoration_id()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.decorationid.add(decoration.getDecoration_id());
										this.decorationpath.add(decoration.getSrc());
									}
							}
							for (int k = 0; k < photoBook.getPage_list().get(i)
									.getShadingbox_list().size(); k++) {
								Shading shading = photoBook
										.getPage_list().get(i)
										.getShadingbox_list().get(k);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"shading"+
										shading.getId()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.shadingid.add(shading.getId());
										this.shadingpath.add(shading.getEditUrl());
									}
							}
						}

						for (int i = 0; i < photoBook.getCopyright()
								.getImagebox_list().size(); i++) {
							Imagebox imagebox = photoBook.getCopyright()
									.getImagebox_list().get(i);
							if (imagebox.getImage() != null
									&& imagebox.getImage().getFileName() != null) {
								String path = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+ imagebox.getImage().getId() + "_edit.jpg";
								boolean b = Utils.checkFileExists(path);
									boolean o = Utils.checkFileExists(imagebox.getImage().getFileName());
									if(!o){
									if(b){
										imagebox.getImage().setFileName(path);
									}else{
										// 这里去下载
										this.photoid.add(imagebox.getImage()
												.getId());
										imagebox.getImage().setFileName(path);
									}
									}
									jarPhotoList
											.put(Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "myfile/"
													+ imagebox.getImage()
															.getId()
													+ "_edit.jpg");
							}

						}

						for (int w = 0; w < photoBook.getCopyright()
								.getDecoration_list().size(); w++) {
							Decoration decoration = photoBook.getCopyright()
									.getDecoration_list().get(w);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"decoration"
										+decoration.getDecoration_id()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.decorationid.add(decoration.getDecoration_id());
										this.decorationpath.add(decoration.getSrc());
									}
							}

						for (int k = 0; k < photoBook.getCopyright()
								.getShadingbox_list().size(); k++) {
							Shading shading = photoBook
									.getCopyright().getShadingbox_list().get(k);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"shading"+
										shading.getId()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.shadingid.add(shading.getId());
										this.shadingpath.add(shading.getEditUrl());
									}
							}
							CustomProgress.disms();
						// Nothing missing: the thumbnails are rendered right away.
						if (photoid.size() <= 0 && decorationpath.size() <= 0
								&& shadingpath.size() <= 0) {
							shengchengsuoluetu();

						} else {
							// Otherwise the user is asked whether to download; cancelling closes
							// the screen.
							final android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(
									context).create();
							dlg.setCancelable(false);
							dlg.show();
							Window window = dlg.getWindow();
							// 设置窗口的内容页面,createdialog2.xml文件中定义view内容
							window.setContentView(R.layout.createdialog2);
							TextView message = window
									.findViewById(R.id.message);
							TextView message2 = window
									.findViewById(R.id.message2);
							LinearLayout cancel = window
									.findViewById(R.id.cancel);
							LinearLayout confirm = window
									.findViewById(R.id.confirm);
							// The message lists the three queue sizes.
							message.setText("该作品有" + photoid.size() + "张图片,"
									+ decorationpath.size() + "个挂件,"
									+ shadingpath.size() + "个底纹不在本地");
							message2.setText("是否下载？");

							confirm.setOnClickListener(new View.OnClickListener() {

								public void onClick(View arg0) {

									// The first download runs on a new thread because downloadFile
									// and downloadshadinganddecoration do blocking network I/O;
									// the handlers start the later files.
									new Thread() {
										public void run() {
											super.run();
											// Photos go first; the photo handler moves on to
											// decorations and shadings after the last photo.
											if (photoid.size() > 0) {
												String uid = sp.getString(
														"uid", "");
												if (!uid.equals("")) {
													int down = Integer
															.parseInt(uid);
													// photos are stored under (uid % 1000)/uid/
													int num = down % 1000;
													final String url = MIMO.PHOTOS
															+ num
															+ "/"
															+ down
															+ "/"
															+ photoid
																	.get(downloadsum)
															+ "_edit.jpg";
													dlg.dismiss();
													currenturl = url;
													downloadFile(url);
												}

											} else if (decorationpath.size() > 0) {
												isdownloaddecoration = true;
												isdownloadshading = false;
												final String url = MIMO.ASSETS
														+ decorationpath.get(0);
												dlg.dismiss();
												downloadshadinganddecoration(url);
											} else if (shadingpath.size() > 0) {
												isdownloaddecoration = false;
												isdownloadshading = true;
												String url = MIMO.ASSETS
														+ shadingpath.get(0);
												dlg.dismiss();
												downloadshadinganddecoration(url);
											} else {
												dlg.dismiss();
												handler.sendEmptyMessage(10);
											}

										}
									}.start();
								}
							});

							cancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dlg.dismiss();
									finish();

								}
							});

						}
					}

				} else {
					CustomProgress.disms();
				}
			} catch (Exception e) {
				// Any failure while restoring, such as JSON that does not parse, closes the
				// screen.
				finish();
				e.printStackTrace();
			}
		} else {
			// New book: one ImageAction per page is built from the passed files.
			CustomProgress.show(this, "初始化图片中...", false, false, null);
			Log.e("PhotoBooksActivity", "getApp.mProductPriceMap====="
					+ GetApp.mProductPriceMap);
			price_six = getPrice(bookType, mPaperType,
					mBinding, worksPage, 6);
			// Slots 0 to worksPage, so worksPage+1 ImageActions. Slot 0 is the cover (picNo 1) and
			// slot 1 gets picNo 2. Slot worksPage gets picNo 5 whatever its parity, other odd
			// slots get 3 and even slots 4. Example with worksPage 24: slots 3 to 23 odd get 3,
			// slots 2 to 22 even get 4, and slot 24 gets 5.
			for (int i = 0; i < worksPage + 1; i++) {
				if (i == 0) {
					// The middle argument depends on the product type; a type missing from a
					// switch adds no ImageAction for that slot.
					switch (bookType) {
					case 1000:

						setThumbs(i, 0, 1);
						break;
					case 1001:

						setThumbs(i, 0, 1);
						break;
					case 1004:

						setThumbs(i, 1, 1);
						break;
					case 1005:

						setThumbs(i, 3, 1);
						break;
					case 1009:

						setThumbs(i, 0, 1);
						break;
					case 3100:

						setThumbs(i, 0, 1);

						break;
					case 3102:

						setThumbs(i, 1, 1);
						break;
					case 3200:

						setThumbs(i, 0, 1);
						break;
					case 3201:

						setThumbs(i, 1, 1);
						break;
					case 3202:

						setThumbs(i, 4, 1);
						break;
					case 3600:

						setThumbs(i, 0, 1);
						break;
					case 3601:

						setThumbs(i, 0, 1);
						break;
					case 3602:

						setThumbs(i, 4, 1);
						break;
					}
				} else if (i == 1) {
					switch (bookType) {
					case 1000:

						setThumbs(i, 4, 2);
						break;
					case 1001:

						setThumbs(i, 1, 2);
						break;
					case 1004:

						setThumbs(i, 2, 2);
						break;
					case 1005:

						setThumbs(i, 1, 2);
						break;
					case 1009:

						setThumbs(i, 7, 2);
						break;
					case 3100:
						setThumbs(i, 0, 2);
						break;
					case 3102:
						setThumbs(i, 0, 2);
						break;
					case 3200:
						setThumbs(i, 0, 2);
						break;
					case 3201:
						setThumbs(i, 6, 2);
						break;
					case 3202:
						setThumbs(i, 9, 2);
						break;
					case 3600:
						setThumbs(i, 0, 2);
						break;
					case 3601:
						setThumbs(i, 1, 2);
						break;
					case 3602:
						setThumbs(i, 7, 2);
						break;
					}
				} else if (i == worksPage) {
					// The last slot gets template 0 and picNo 5 for every product.
					setThumbs(i, 0, 5);
				} else if (i % 2 == 1) {
					switch (bookType) {
					case 1000:

						setThumbs(i, 4, 3);
						break;
					case 1001:

						setThumbs(i, 1, 3);
						break;
					case 1004:

						setThumbs(i, 2, 3);
						break;
					case 1005:

						setThumbs(i, 1, 3);
						break;
					case 1009:

						setThumbs(i, 7, 3);
						break;
					case 3100:
						setThumbs(i, 0, 3);
						break;
					case 3102:
						setThumbs(i, 0, 3);
						break;
					case 3200:
						setThumbs(i, 0, 3);
						break;
					case 3201:
						setThumbs(i, 6, 3);
						break;
					case 3202:
						setThumbs(i, 9, 3);
						break;
					case 3600:
						setThumbs(i, 0, 3);
						break;
					case 3601:
						setThumbs(i, 1, 3);
						break;
					case 3602:
						setThumbs(i, 7, 3);
						break;
					}
				} else {
					switch (bookType) {
					case 1000:
						setThumbs(i, 1, 4);
						break;
					case 1001:
						setThumbs(i, 0, 4);
						break;
					case 1004:
						setThumbs(i, 6, 4);
						break;
					case 1005:
						setThumbs(i, 0, 4);
						break;
					case 1009:
						setThumbs(i, 7, 4);
						break;
					case 3100:
						setThumbs(i, 0, 4);
						break;
					case 3102:
						setThumbs(i, 0, 4);
						break;
					case 3200:
						setThumbs(i, 0, 4);
						break;
					case 3201:
						setThumbs(i, 6, 4);
						break;
					case 3202:
						setThumbs(i, 9, 4);
						break;
					case 3600:
						setThumbs(i, 0, 4);
						break;
					case 3601:
						setThumbs(i, 1, 4);
						break;
					case 3602:
						setThumbs(i, 7, 4);
						break;
					}

				}
			}
			// initThumb renders the ImageActions on a worker thread and posts case 3 when done.
			initThumb();
			getIsCanEdit();
		}
		// A missing price leaves the button showing "印刷".
		if (price_six != null && !price_six.equals("")) {
			right_tv_price.setText("¥ " + price_six);
		} else {
			right_tv_price.setText("印刷");
		}
	}

    /**
     * Builds the ImageAction of page slot id and appends it to statusList, so calls must come in
     * slot order. The template comes from the product's "bookformat" row: ImagePage.getPages gives
     * the candidates for the slot, and the last one named "default" is used, with its index as
     * mCurIndex. formatCount, from the "formatCount" extra, is the number of photos per page.
     */
    private void setThumbs(int id, int curPage, int picNo) {
        int formatCount = getIntent().getIntExtra("formatCount", 1);
        ArrayList<ImagePage> mCurImagePages = ((GetApp) (com.velmelio.mimo.common.Utils.app)).mCurImagePages;
        int coverSize = ImagePage.coverSize;
        int copyrightSum = ImagePage.coverSize + ImagePage.copyrightSize;
        int leftSum = ImagePage.coverSize + ImagePage.copyrightSize + ImagePage.leftSize;
        int rightSum = ImagePage.coverSize + ImagePage.copyrightSize + ImagePage.leftSize
                + ImagePage.rightSize;

        for (int i = 0; i < mCurImagePages.size() && formatCount != 1; i++) {
            if (mCurImagePages.get(i).mImageBoxs.size() == formatCount) {
                if (picNo != 1) {
                    if (picNo == 2) {
                        if (i > leftSum && i < rightSum) {
                            curPage =i - leftSum;
                            Log.e("xxxx", "扉页");
                            break;
                        }
                    } else if (picNo == 3) {
                        if (i > leftSum && i < rightSum) {
                            curPage = i - leftSum;
                            Log.e("xxxx", "右");
                            break;
                        }
                    } else if (picNo == 4) {
                        if (i > copyrightSum && i < leftSum) {
                            curPage = i - copyrightSum;
                            Log.e("xxxx", "左");
                            break;
                        }
                    }
                }
            }
        }
        Log.e("xxxx", "curPage====" + curPage);
        // Swaps in a newly opened database helper before reading the format.
        mDbManager.close();
        mDbManager = new DBManager(PhotoBooksActivity.this);
        mDbManager.open();

        int mCurIndex = 0;
        ImagePage mCurPage = null;


        try {
            // The product's format JSON is read again for every slot.
            Cursor c = mDbManager.find("bookformat", new String[]{"product_id"},
                    new String[]{bookType + ""}, null, null, null);
            String booksize = c.getString(c.getColumnIndex("format"));
            c.close();
            JSONObject tmp = null;
            tmp = new JSONObject(booksize);
            ArrayList<ImagePage> mPages = ImagePage.getPages(tmp, id, worksPage);
            // Both branches do the same thing: the last page named "default" wins, and mCurIndex is
            // its index in mPages (the editors read mPageFront as the template's index in the page's
            // block). If none matches or the lookup throws, mCurPage stays null and mCurIndex stays 0.
            for (int i = 0; i < mPages.size(); i++) {
                if (id == 0) {
                    if (mPages.get(i).mName.equals("default")) {
                        mCurIndex = i;
                        mCurPage = mPages.get(i);
                    }
                } else {
                    if (mPages.get(i).mName.equals("default")) {
                        mCurIndex = i;
                        mCurPage = mPages.get(i);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (id != 0) {
            // Page id takes the id-th run of formatCount paths, starting after index 0. Example: id=2
            // and formatCount=3 give length=6 and start=4, so indices 4, 5 and 6 fill strings[0..2]. An
            // index past the end of fileTraversal becomes "" and is drawn as an empty box.
            int length = id * (formatCount);
            int start = length - formatCount + 1;
            String strings[] = new String[formatCount];

            for (int i = start, tag = 0; i < length + 1; i++, tag++) {
                Log.e("xxxx", "tag===" + tag + "====w===" + i);
                if (i < fileTraversal.size()) {
                    strings[tag] = fileTraversal.get(i);

                } else {
                    strings[tag] = "";
                }
            }
            Log.e("xxxx", "strings" + strings.length);
            // mCurIndex is passed as the template index; initImageLayout then places the photos
            // into mCurPage's boxes.
            ImageAction status = new ImageAction(id, strings, mCurIndex, 0, mCurPage);
            status.initImageLayout(mCurPage);
            statusList.add(status);
        } else {
            // The cover takes only the first path of fileTraversal.
            ImageAction status = new ImageAction(id, new String[]{fileTraversal.get(id)}, mCurIndex, 0,
                    mCurPage);
            status.initImageLayout(mCurPage);
            statusList.add(status);
        }
    }

    /**
     * Runs whenever the window gains focus, and print also calls it directly at its end.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // warningCount 1 means print found empty pages. The warning shows if the user has not
            // confirmed it yet, or has confirmed it but edited since; otherwise the flag is
            // cleared.
            if (warningCount == 1) {
                if (!haschecked) {
                    showWarning();
                } else {
                    if (hasmodify) {
                        showWarning();
                    } else {
                        warningCount = 0;
                    }
                }
            }


            // First-run tips: an empty "is" value in "photobooksisfirst" shows a full-screen
            // overlay, and tapping it stores "false" so it is not shown again.
            final SharedPreferences sharedPreferences = getSharedPreferences(
                    "photobooksisfirst", Context.MODE_PRIVATE);
            String is = sharedPreferences.getString("is", "");
            if (is.equals("") || is == null) {
                View view = View.inflate(this, R.layout.firstcover, null);
                ImageView preview = view.findViewById(R.id.preview);
                preview.setImageBitmap(com.velmelio.mimo.common.Utils.readBitMap(this, R.drawable.operationtips));
                final PopupWindow popupWindow = new PopupWindow(view);
                // -1 is MATCH_PARENT, so the overlay covers the whole window.
                popupWindow.setWidth(-1);
                popupWindow.setHeight(-1);
                popupWindow.setFocusable(true);
                popupWindow.setAnimationStyle(android.R.style.Animation);
                // Translucent black backdrop behind the tips image.
                ColorDrawable dw = new ColorDrawable(0xB0000000);
                popupWindow.setBackgroundDrawable(dw);
                LinearLayout operationtips = view.findViewById(R.id.operationtips);
                operationtips.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("is", "false");
                        edit.commit();
                        popupWindow.dismiss();
                    }
                });

                popupWindow.showAtLocation(photobookmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        }
    }

    /**
     * Width in pixels of one cell of a four-column grid: the screen width minus one horizontal
     * spacing and four cell paddings, divided by 4. Example: width 1080, padding 8 and spacing 16
     * give (1080 - 48) / 4 = 258.
     */
    private int initValue() {
        Display display = getWindowManager().getDefaultDisplay();
        int mItemPadding = getResources().getDimensionPixelOffset(R.dimen.eman_photobook_gvitem_padding);
        int mItemHSpace = getResources().getDimensionPixelOffset(R.dimen.eman_photobook_gv_hspace);

        int sum = mItemHSpace + mItemPadding * 4;
        return (display.getWidth() - sum) / 4;
    }

    /**
     * Renders every ImageAction on a worker thread, then derives the PhotoBook, reports it to the
     * server, stores the new work locally and posts case 3. It must run after setThumbs has filled
     * statusList.
     */
    public void initThumb() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Row updates elsewhere are keyed by ID, so ID takes the work id the new row is
                // inserted with.
                ID = workId;
                getTarget_WH();
                for (int i = 0; i < statusList.size(); i++) {
                    // Each pass opens a new helper for its format lookup; from the second pass on,
                    // the previous pass's helper is closed first.
                    if (i > 0) {
                        mDbManager.close();
                    }
                    mDbManager = new DBManager(PhotoBooksActivity.this);
                    mDbManager.open();

                    ImagePage mCurPage = null;


                    try {
                        Cursor c = mDbManager.find("bookformat", new String[]{"product_id"},
                                new String[]{bookType + ""}, null, null, null);
                        String booksize;
                        try {
                            booksize = c.getString(c.getColumnIndex("format"));
                        } finally {
                            c.close();
                        }


                        JSONObject tmp = null;
                        tmp = new JSONObject(booksize);

                        // Template candidates for page i; as in setThumbs, the last one named
                        // "default" is drawn.
                        ArrayList<ImagePage> mPages = ImagePage.getPages(tmp, i, worksPage);

                        for (int c1 = 0; c1 < mPages.size(); c1++) {
                            if (i == 0) {
                                if (mPages.get(c1).mName.equals("default")) {
                                    mCurPage = mPages.get(c1);
                                }
                            } else if(i== worksPage+1) {
                                mCurPage = mPages.get(0);
                            }else {
                                if (mPages.get(c1).mName.equals("default")) {
                                    mCurPage = mPages.get(c1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Each thumbnail gets a new file in the app's tmp directory, named from the
                    // current time.
                    final File dir = Constants.getDirByName(PhotoBooksActivity.this,
                            Constants.tmp);
                    String fileName = "mimo_" + System.currentTimeMillis();
                    final File imgFile = new File(dir, fileName);
                    // Renders page i and appends its path to both lists together, keeping their
                    // indices equal.
                    String imgPath = getImageUrls(mCurPage, statusList.get(i), imgFile.getAbsolutePath(), targetWidth, targetHeight);
                    bitMapList.add(imgPath);
                    list.add(new PhotoBookBean(imgPath, list.size(), false));

                }

                // Thumbnail paths as a JSON array, stored as the row's _cropimg.
                JSONArray jsonArray = new JSONArray(bitMapList);
                String uploadList = jsonArray.toString();


                // PagesJson turns the ImageActions into the book JSON, which then becomes the
                // PhotoBook model shared with the editors.
                PagesJson jsonObject = new PagesJson();
                JSONObject booktrans = jsonObject.bookTrans(
                        PhotoBooksActivity.this, bookName, statusList);
                photoBookJson = booktrans.toString();

                photoBook = gson.fromJson(photoBookJson, PhotoBook.class);
                // Fills mMd5list before getOrderInfosJSON reads it as PhotoList.
                getMd5List();
                // Sends the new work to the UpdateXmlText endpoint. The answer is only logged, and
                // a failure does not stop the local save below.
                RequestParams params = new RequestParams();
                params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                params.addBodyParameter("oauth_token", sp.getString("token", ""));
                params.addBodyParameter("user_id", sp.getString("uid", ""));
                params.addBodyParameter("mobileType", "1");
                params.addBodyParameter("OrderInfos", getOrderInfosJSON().toString());
                params.addBodyParameter("versionName", GetApp.versionName);

                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/UpdateXmlText", params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> msg) {
                        Log.e("PhotoBooksActivity", "init_onSuccess: " + msg.result);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("PhotoBooksActivity", "init_onFailure: " + msg);

                    }
                });


                try {
                    // Inserts the cardstate row only when none exists for this work id, so
                    // reopening a work does not add a second row.
                    Cursor c = mDbManager.findById("cardstate", "_workid", workId, null);
                    if (c.getCount() == 0) {
                        // The user id is parsed to an int. An empty or non-numeric uid throws,
                        // which is caught below, and the work gets no row.
                        insertBookData(booktrans.toString(), cover, bookName, uploadList, bookType, mBinding, mPaperType, workId, Integer.parseInt(sp.getString("uid", "")));
                        app.setDataChange(true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Case 3 builds the adapter on the UI thread.
                handler.sendEmptyMessage(3);
            }
        }.start();


    }

    /**
     * Renders one ImagePage, with the photos and text of an ImageAction, into a bitmap no larger
     * than the given size. It saves the bitmap to mImgPath1, or to a new tmp file when that is
     * empty, and returns the path. It also stores imagePage in the ImageAction.
     */
    public String getImageUrls(ImagePage imagePage, ImageAction status, String mImgPath1, int mCardImageWidth, int mCardImageHeight) {

        ImagePage mCurPage = imagePage;
        Matrix matrix = new Matrix();
        TextPaint textPaint = new TextPaint();
        Paint paint = new Paint();
        status.setImagePage(mCurPage);

        int fullWidth = mCardImageWidth;
        int fullHeight = mCardImageHeight;

        // Fit: the smaller ratio is the scale, and the other side shrinks to keep the page's
        // aspect. Example: target 300x200 and page 150x150 give sx 2 and sy 1.33, so the scale is
        // 1.33 and the width becomes 300 x (1.33 / 2) = 200, a 200x200 bitmap.
        float sx = (float) fullWidth / mCurPage.mWidth;
        float sy = (float) fullHeight / mCurPage.mHeight;

        // Fit the bitmap to the page's aspect ratio
        float scale;
        if (sx < sy) {
            scale = sx;
            fullHeight *= (sx / sy);
        } else {
            scale = sy;
            fullWidth *= (sy / sx);
        }

        Bitmap canvasImage = Bitmap.createBitmap(fullWidth, fullHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasImage);
        canvas.drawColor(Color.WHITE);
        // status.mImageList[i] holds the photo for box i, so it needs at least as many entries as
        // the template has boxes.
        for (int i = 0; i < mCurPage.mImageBoxs.size(); i++) {
            ImagePage.ImageBox imageBox = mCurPage.mImageBoxs.get(i);
            float tempLeft = imageBox.mX * scale;
            float tempRight = (imageBox.mX + imageBox.mWidth) * scale;
            float tempTop = imageBox.mY * scale;
            float tempBottom = (imageBox.mY + imageBox.mHeight) * scale;

            // A box without a photo is filled with the empty-image colour so it still shows in the
            // thumbnail.
            if (TextUtils.isEmpty(status.mImageList[i].mUrl)) {
                paint.setColor(getResources().getColor(
                        R.color.empty_image_bg));
                canvas.drawRect(tempLeft, tempTop, tempRight, tempBottom, paint);
            } else {
                // draw image
                ImageAction.Image photo = status.mImageList[i];

                // The photo is decoded no larger than the thumbnail size to limit memory.
                Bitmap bmp = com.velmelio.mimo.common.Utils.decodeFile(
                        photo.mUrl, mCardImageWidth, mCardImageHeight);

                // Scales the bitmap so its width becomes the photo's page width times scale.
                // Example: photo width 100, scale 2 and a 400-pixel bitmap give 0.5.
                float photoScale = scale * photo.mWidth / bmp.getWidth();
                matrix.reset();
                matrix.postScale(photoScale, photoScale);
                matrix.postTranslate(photo.mX * scale, photo.mY * scale);
                // Rotation turns about the centre of the scaled photo.
                if (photo.mAngle != 0) {
                    int px = (int) (photo.mX * scale + bmp.getWidth()
                            * photoScale / 2);
                    int py = (int) (photo.mY * scale + bmp.getHeight()
                            * photoScale / 2);
                    matrix.postRotate(photo.mAngle, px, py);
                }
                // Because the origin moves to the box corner, the photo's own offset is relative
                // to its box, and the clip cuts off whatever overflows it.
                canvas.save();
                canvas.translate(tempLeft, tempTop); //把矩形的左上角作为画布的(0, 0)
                canvas.clipRect(0, 0, tempRight - tempLeft, tempBottom
                        - tempTop); //只显示位移后画布上从(0, 0)到矩形右下角的区域
                canvas.drawBitmap(bmp, matrix, paint);
                canvas.restore();

                // Freed right after drawing, since a page may hold several decoded photos.
                bmp.recycle();
            }
        }

        /**
         * 绘制文本
         */
        if (mCurPage.mTextBox != null
                && !TextUtils.isEmpty(status.mInput.mText)) {
            textPaint.setTextSize(mCurPage.mTextBox.mFontSize * scale);
            textPaint.setColor(Color.parseColor(status.mInput.mColor));

            float tempLeft = mCurPage.mTextBox.mX * scale;

            float tempTop = mCurPage.mTextBox.mY * scale;
            float tempWidth = mCurPage.mTextBox.mWidth * scale;

            // mAlign 0 anchors left; 1 anchors right, moving the anchor to the box's right edge; 2
            // centres, moving it to the middle. Other values keep the paint's default.
            switch (status.mInput.mAlign) {
                case 0:
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    break;
                case 1:
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    tempLeft += tempWidth;
                    break;
                case 2:
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    tempLeft += tempWidth / 2;
                    break;
                default:
                    break;
            }

            canvas.save();

            // StaticLayout wraps the text at the box width, and its lines start at the shifted
            // anchor.
            StaticLayout layout = new StaticLayout(status.mInput.mText,
                    textPaint, (int) tempWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0F, 0.0F, true);
            canvas.translate(tempLeft, tempTop); //从所需要的起始点开始  
            layout.draw(canvas);
            canvas.restore();
        }
        // 1-unit border lines: right, left, top, bottom
        canvas.save();
        float InitLeft1 = (float) (mCurPage.mWidth-1) * scale;
        float InitTop1 = 0;
        float InitRight1 = (float) (mCurPage.mWidth) * scale;
        float InitBottom1 = (float) (mCurPage.mHeight) * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(InitLeft1, InitTop1, InitRight1, InitBottom1, textPaint);
        canvas.restore();


        canvas.save();
        float InitLeft3 = 0;
        float InitTop3 = 0;
        float InitRight3 = (float) (1) * scale;
        float InitBottom3 = (float) (mCurPage.mHeight) * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(InitLeft3, InitTop3, InitRight3, InitBottom3, textPaint);
        canvas.restore();

        canvas.save();
        float InitLeft4 = 0;
        float InitTop4 = 0;
        float InitRight4 = (float) (mCurPage.mWidth) * scale;
        float InitBottom4 = (float) (1) * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(InitLeft4, InitTop4, InitRight4, InitBottom4, textPaint);
        canvas.restore();

        canvas.save();

        float InitLeft5 = 0;
        float InitTop5 = (float) (mCurPage.mHeight - 1) * scale;
        float InitRight5 = (float) (mCurPage.mWidth) * scale;
        float InitBottom5 = (float) (mCurPage.mHeight) * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(InitLeft5, InitTop5, InitRight5, InitBottom5, textPaint);
        canvas.restore();



        // An empty path asks for a new timestamped file in the tmp directory.
        String imgPath = mImgPath1;
        if (imgPath == null || imgPath.equals("")) {
            final File dir = Constants.getDirByName(PhotoBooksActivity.this,
                    Constants.tmp);
            String fileName = "mimo_" + System.currentTimeMillis();
            final File imgFile = new File(dir, fileName);
            imgPath = imgFile.getAbsolutePath();
        }
        // Saved before recycling, since the bitmap cannot be used afterwards.
        com.velmelio.mimo.common.Utils.saveBmp(PhotoBooksActivity.this, canvasImage, imgPath);

        canvasImage.recycle();

        return imgPath;
    }

    /**
     * Binds the header views and makes this activity their click listener. onCreate calls it
     * before initData because initData writes to addpage_iv.
     */
    private void init() {
        book_info_iv = findViewById(R.id.book_info);
        book_info_iv.setOnClickListener(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        right_tv_price = findViewById(R.id.right_tv_price);
        right_tv_price.setOnClickListener(this);
        mRight_LL = findViewById(R.id.right_ll);
        mRight_LL.setOnClickListener(this);

        mPreview_iv = findViewById(R.id.preview_btn);
        mPreview_iv.setOnClickListener(this);

        photobookmain = findViewById(R.id.photobookmain);

        addpage_iv = findViewById(R.id.addpage_iv);
        addpage_iv.setOnClickListener(this);

    }

	/**
	 * Opens the preview screen with the model and thumbnails; its result comes back as
	 * ADDPAGE_INTENT and is applied in previewResult.
	 */
	private void preview() {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("bookType", bookType);
		intent.putExtra("pageCount", worksPage);
		intent.putExtra("mPaperType", mPaperType);
		intent.putParcelableArrayListExtra("list", list);
		intent.putExtra("id", ID);
		 Bundle bundle = new Bundle();
		 bundle.putSerializable("photoBook",photoBook);
		 intent.putExtras(bundle); 
		 Log.e("PhotoBooksActivity", "photoBook==="+photoBook);
		intent.putExtra("bitMapList", bitMapList);
		startActivityForResult(intent, ADDPAGE_INTENT);
		 
	}

	/**
	 * Creates the lists, opens the database and reads every extra with its default, then loads the
	 * product's templates through sel.
	 */
	public void initData() {
		fileTraversal = new ArrayList<String>();
		list = new ArrayList<PhotoBookBean>();
		statusList = new ArrayList<ImageAction>();
		bitMapList = new ArrayList<String>();
		allPhoto = new ArrayList<String>();
		allMD5 = new ArrayList<String>();
		all_page_list = new ArrayList<Page>();
		photoBookArrayList = new ArrayList<PhotoBook>();
		mAllPhotos = new ArrayList<String>();
		page = new ArrayList<Page>();
		mMd5list = new ArrayList<String>();
		sp = this.getSharedPreferences("data",MODE_PRIVATE);

		pbGV = findViewById(R.id.pbgridView);

		mDbManager = new DBManager(this);
		mDbManager.open();
		intent = getIntent();
		// 作品id
		workId = intent.getIntExtra("workId", 0);
		// 页码
		worksPage = intent.getIntExtra("worksPage", 24);
		// 作品是否更新
		isUpData = intent.getBooleanExtra("isUpData", false);
		// 书本装订
		mBinding = intent.getIntExtra("binding", 1);
		Log.i("PhotoBooksActivity", "书本装订："+mBinding);
		Bundle bundle = intent.getExtras();
		// getStringArrayList returns null when the extra is absent, which sends onCreate down the
		// restore path.
		fileTraversal = bundle.getStringArrayList("files");
		// ID keys row updates and is sent as WorkId.
		ID = bundle.getInt("id");

		// 本名
		bookName = intent.getStringExtra("bookName");
		Log.i("PhotoBooksActivity", "书名是:"+bookName);

		// 本类型
		worksType = intent.getStringExtra("worksType");
		Log.i("PhotoBooksActivity", "书本类型:"+worksType);
		
		// 本类型
		int bt = intent.getIntExtra("product_type",0);
		if(bt!=0){
			bookType = bt ;
		}
		Log.i("PhotoBooksActivity", "书本类型id:"+bookType);
		
		// 尺寸类型
		sizeType = intent.getStringExtra("sizeType");
		Log.i("PhotoBooksActivity", "尺寸类型:"+sizeType);
		// 纸张类型
		paperType = intent.getStringExtra("paperType");
		Log.i("PhotoBooksActivity", "纸张类型:"+paperType);
		// 封面类型
		coverType = intent.getStringExtra("coverType");
		Log.i("PhotoBooksActivity", "封面类型:"+coverType);
		// The paper id defaults to 11 when the extra is absent.
		mPaperType  = intent.getIntExtra("paperType_id",11);
		Log.i("PhotoBooksActivity", "纸张id:"+mPaperType);
		worksNameText = findViewById(R.id.workname);
		worksNameText.setText(bookName);
		addpage_iv.setText(worksPage+"页");

		
		app = (GetApp) this.getApplication();
		sel();
	}

	/**
	 * Sets the cover code for the product type and loads its page format. The "bookformat" row's
	 * JSON goes through ImagePage.createBookList into app.mCurImagePages and is cached in
	 * app.mImagePages under "book"+bookType. A product type of 0 skips both, and a failed lookup
	 * is only logged.
	 */
	private void sel(){
		
		if(bookType!=0){
			if(bookType==1000 || bookType==1001 ||bookType==1005|| bookType==3600 ||bookType==3601||bookType==3602){
				cover = 1;
			}else if (bookType==1004 || bookType==3100||bookType==3102) {
				cover = 2 ;
			}else if (bookType==1009 || bookType==3200||bookType==3201||bookType==3202) {
				cover = 6;
			}
			try {
				Cursor cs = mDbManager.find("bookformat", new String[]{"product_id"}, new String[]{bookType+""},
						null, null, null);
				String format = cs.getString(cs.getColumnIndex("format"));
				cs.close();
				Log.e("PhotoBooksActivity", "product_id"+format);
				ArrayList<ImagePage> formatlist = ImagePage.createBookList(new JSONObject(format));
				Log.e("PhotoBooksActivity", "formatlist"+formatlist.toString());
				app.mCurImagePages = formatlist;
				Log.e("PhotoBooksActivity", "app.mCurImagePages"+app.mCurImagePages.toString());
				app.mImagePages.put("book"+bookType, formatlist);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}

	/**
	 * Selects the cached templates and display name for the product type; an unlisted type leaves
	 * both as they were. It relies on sel having cached "book"+bookType.
	 */
	private void getTypeName(){
		if(bookType == 1000){
			app.mCurImagePages = app.mImagePages.get("book1000");
			worksType = "软皮映画本-小方册";
		}else if(bookType == 1001){
			app.mCurImagePages = app.mImagePages.get("book1001");
			worksType = "软皮映画本-小横册";
		}else if(bookType == 1005){
			app.mCurImagePages = app.mImagePages.get("book1005");
			worksType = "软皮映画本-小竖册";
		}else if(bookType == 1004){
			app.mCurImagePages = app.mImagePages.get("book1004");
			worksType = "精装书衣本-大横册";
		}else if(bookType == 3100){
			app.mCurImagePages = app.mImagePages.get("book3100");
			worksType = "精装书衣本-超大方册";
		}else if(bookType == 3102){
			app.mCurImagePages = app.mImagePages.get("book3102");
			worksType = "精装书衣本-超大横册";
		}else if(bookType == 1009){
			app.mCurImagePages = app.mImagePages.get("book1009");
			worksType = "精装海绵本-大横册";
		}else if(bookType == 3200){
			app.mCurImagePages = app.mImagePages.get("book3200");
			worksType = "精装海绵本-超大方册";
		}else if(bookType == 3201){
			app.mCurImagePages = app.mImagePages.get("book3201");
			worksType = "精装海绵本-超大横册";
		}else if(bookType == 3202){
			app.mCurImagePages = app.mImagePages.get("book3202");
			worksType = "精装海绵本-大竖册";
		}else if(bookType == 3600){
			app.mCurImagePages = app.mImagePages.get("book3600");
			worksType = "对裱写真本-小方册";
		}else if(bookType == 3601){
			app.mCurImagePages = app.mImagePages.get("book3601");
			worksType = "对裱写真本-方册";
		}else if(bookType == 3602){
			app.mCurImagePages = app.mImagePages.get("book3602");
			worksType = "对裱写真本-竖册";
		}
	}

	/**
	 * Checks the book before it goes to the cart. A page is empty when it has no boxes at all, or
	 * when every image box lacks an image or its file and every text box is empty. An empty page
	 * gets a null thumbnail in the grid and sets warningCount. With none flagged, a confirmation
	 * dialog saves the book to shopping_cart and opens the cart.
	 */
	public void print(){
		all_page_list.clear();
		lostPhoto_num = 0;
		
		all_page_list.add(photoBook.getFront_cover());
		all_page_list.add(photoBook.getTitle_page());

		for (int i = 0; i < photoBook.getPage_list().size(); i++) {
			all_page_list.add(photoBook.getPage_list().get(i));
		}
		all_page_list.add(photoBook.getCopyright());
		count = 0;
		// Counts non-empty thumbnail paths; a book without any is rejected below.
		for(int i = 0 ;i<bitMapList.size();i++){
			if(bitMapList.get(i) != null && !bitMapList.get(i).equals("")){
				count++;
			}
		}
		
		if (count > 0) {
			for (int i = 0; i < all_page_list.size(); i++) {
				if (all_page_list.get(i).getImagebox_list().size() == 0
						&& all_page_list.get(i).getTextbox_list().size() == 0) {
					// Clearing the grid entry's url marks the page as empty in the grid; index i
					// matches all_page_list because both use display order.
					list.get(i).setUrl(null);
					lostPhoto_num++;
					warningCount =1;
				} else {
					// sum_i counts image boxes with no image or a missing file, and sum_t counts
					// text boxes with empty content. Example: two image boxes with one file
					// missing and one empty text box give sum_i 1 of 2, so the page still has
					// content.
					int sum_i = 0;
					int sum_t = 0;
					for (int j = 0; j < all_page_list.get(i).getImagebox_list()
							.size(); j++) {
						if (all_page_list.get(i).getImagebox_list().get(j)
								.getImage() == null) {
							sum_i++;
						} else if (all_page_list.get(i).getImagebox_list()
								.get(j).getImage() != null) {
							String fileName = all_page_list.get(i)
									.getImagebox_list().get(j).getImage()
									.getFileName();
							Log.e("PhotoBooksActivity","fileName="+ fileName);
							boolean hasPhoto = Utils.checkFileExists(fileName);
							if (!hasPhoto) {
								sum_i++;
							}
						}else{
							warningCount = 0 ;
						}

					}
					for (int k = 0; k < all_page_list.get(i).getTextbox_list()
							.size(); k++) {
						String str = all_page_list.get(i).getTextbox_list()
								.get(k).getContent();
						if (TextUtils.isEmpty(str)) {
							sum_t++;
						}
					}
					if (all_page_list.get(i).getImagebox_list().size() == sum_i
							&& all_page_list.get(i).getTextbox_list().size() == sum_t) {
						list.get(i).setUrl(null);
						lostPhoto_num++;
						warningCount =1;
					}
				}
			}
			// Called directly so the warning appears at once instead of waiting for the next focus
			// change.
			onWindowFocusChanged(true);
			if(warningCount == 0){
				View inflate  = View.inflate(this, R.layout.warning_dialog, null) ;
				TextView tv = inflate.findViewById(R.id.warning_empty_tv);
				tv.setText("自动生成的照片书，重要部位可能被裁剪，请仔细检查再加入购物车。");
				
				Button button = inflate.findViewById(R.id.warning_confirm_btn);
				final Dialog dialog = new Dialog(this, R.style.alertDialog);
				dialog.setContentView(inflate);
				dialog.show();
				 button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Refreshes mMd5list and mAllPhotos, which the cart row stores.
						getMd5List();
						Gson gson = new Gson();
						final String Json =  gson.toJson(photoBook);
						try {
							String[] strname = { "name" };
							String[] strjson = { bookName };
							// The cart row is found by book name, so an existing row with the same
							// name is updated rather than a second one added.
							Cursor shopping_cart = mDbManager.find(
									"shopping_cart", strname, strjson,
									null, null, null);
							if (shopping_cart.getCount() > 0) {
								updateShopCart(Json);
							} else {
								insertShopCart(Json);
							}
							shopping_cart.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent();
						intent.putExtra("activity", "PhotoBooksActivity");
						intent.setClass(PhotoBooksActivity.this,
								CartActivity.class);
						// The cart screen receives the local files of every placed photo.
						intent.putStringArrayListExtra("files", mAllPhotos);
						startActivity(intent);
						dialog.dismiss();
					}
				});
			}
		} else {
			showToast("没有作品，请添加作品再预览");
		}
	}

	/**
	 * Overwrites the cart row whose name equals bookName with the current model and settings; the
	 * cover thumbnail, bitMapList index 0, becomes the cart image.
	 */
	public void updateShopCart(String textXml) {
		String[] strname = { "name" };
		String[] strjson = { bookName };
		ContentValues conentValues = new ContentValues();
		conentValues.put("photo_list", new JSONArray(mMd5list).toString());
		conentValues.put("xml_text", textXml);
		conentValues.put("type", bookType);
		conentValues.put("name", bookName);
		conentValues.put("page", worksPage);
		conentValues.put("binding", mBinding);
		conentValues.put("cover", cover);
		conentValues.put("papertype", mPaperType);
		conentValues.put("_workid", workId);
		// Stored in List.toString form, such as [a, b], while photo_list is a JSON array.
		conentValues.put("allphoto_list", String.valueOf(mAllPhotos));

		conentValues.put("thumbnail", bitMapList.get(0));
		try {
			boolean shopping_cart = mDbManager.update(
					"shopping_cart", strname, strjson,
					conentValues);
			com.umeng.socialize.utils.Log.e("PhotoBooksActivity", "shopping_cart.updata" + shopping_cart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a new cart row with the same columns as updateShopCart.
	 */
	private void insertShopCart(String textXml) {
		
		ContentValues conentValues = new ContentValues();
		conentValues.put("photo_list", new JSONArray(mMd5list).toString());
		conentValues.put("xml_text", textXml);
		conentValues.put("type", bookType);
		conentValues.put("name", bookName);
		conentValues.put("page", worksPage);
		conentValues.put("binding", mBinding);
		conentValues.put("cover", cover);
		conentValues.put("papertype", mPaperType);
		conentValues.put("_workid", workId);
		conentValues.put("thumbnail", bitMapList.get(0));
		conentValues.put("allphoto_list", String.valueOf(mAllPhotos));
		try {
			mDbManager.insert("shopping_cart", null, conentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the empty-page count. Confirming lowers warningCount, redraws the grid, marks the
	 * warning as seen and clears hasmodify, so it does not return until the next edit.
	 */
	private void showWarning() {
		View inflate  = View.inflate(this, R.layout.warning_dialog, null) ;
		TextView titleDialog = inflate.findViewById(R.id.warning_empty_tv);
		titleDialog.setText("有"+lostPhoto_num+"个空页面");
		Button button = inflate.findViewById(R.id.warning_confirm_btn);
		final Dialog dialog = new Dialog(this, R.style.alertDialog);
		dialog.setContentView(inflate);
		dialog.show();
		 button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				warningCount-- ;
				adapter.notifyDataSetChanged();
				haschecked = true;
				hasmodify = false;
				dialog.dismiss();
			}
		});
		
		
	}

	/**
	 * Creates the local row of a new work, holding its serialized model and thumbnail JSON.
	 */
	private void insertBookData(String statusStr, int cover, String bookName,
			String cropimg, int bookType, int binding, int paperType,
			int workId, int userId) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("_statuslist", statusStr);
		cv.put("_cover", cover);
		cv.put("_cardname", bookName);
		cv.put("_cropimg", cropimg);
		cv.put("_type", bookType);
		cv.put("_binding", binding);
		cv.put("_papertype", paperType);
		cv.put("_workid", workId);
		long cardstate = mDbManager.insert("cardstate", null, cv);
		Log.e("xxxx", "cardstate====" + cardstate);
	}

	/**
	 * Looks a row up by its _id, not by _workid.
	 */
	private Cursor findbyid(int id) throws Exception {
		return mDbManager.findById("cardstate", "_id", id, null);
	}

	/**
	 * All cardstate rows; previewResult reads the last one.
	 */
	private Cursor check() throws Exception {
		return mDbManager.findAll("cardstate", null);
	}

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id.
        switch (v.getId()) {
            case R.id.back:
                // Back asks whether to sync, leave or stay.
                saveAndBack();
                break;
            case R.id.right_ll://确定
                // Records an analytics event, then runs the empty-page check that leads to the
                // cart.
                MobclickAgent.onEvent(this, "Editor_Click_Joinshoppingcar");
                print();
                break;
            case R.id.right_tv_price://预览
                preview();
                break;
            case R.id.addpage_iv://添加页数
                // Page counts the user may choose, per product type and paper id. Example: product
                // 1001 with paper 11 offers 24 to 96 in steps of 8. A combination not listed
                // leaves date null.
                int[] date = null;
                if (bookType == 1000) {
                    date = new int[3];
                    date[0] = 24;
                    date[1] = 36;
                    date[2] = 48;
                } else if (bookType == 1001 && mPaperType == 11) {
                    date = new int[10];
                    date[0] = 24;
                    date[1] = 32;
                    date[2] = 40;
                    date[3] = 48;
                    date[4] = 56;
                    date[5] = 64;
                    date[6] = 72;
                    date[7] = 80;
                    date[8] = 88;
                    date[9] = 96;
                } else if (bookType == 1001 && mPaperType == 3) {
                    date = new int[6];
                    date[0] = 24;
                    date[1] = 32;
                    date[2] = 40;
                    date[3] = 48;
                    date[4] = 56;
                    date[5] = 64;
                } else if (bookType == 1005 && mPaperType == 11) {
                    date = new int[10];
                    date[0] = 24;
                    date[1] = 32;
                    date[2] = 40;
                    date[3] = 48;
                    date[4] = 56;
                    date[5] = 64;
                    date[6] = 72;
                    date[7] = 80;
                    date[8] = 88;
                    date[9] = 96;
                } else if (bookType == 1004 || bookType == 1009 || bookType == 3202) {
                    if (mPaperType == 13) {
                        date = new int[8];
                        date[0] = 20;
                        date[1] = 24;
                        date[2] = 28;
                        date[3] = 32;
                        date[4] = 36;
                        date[5] = 40;
                        date[6] = 44;
                        date[7] = 48;
                    } else if (mPaperType == 11 || mPaperType == 4 || mPaperType == 3 || mPaperType == 21) {
                        date = new int[20];
                        date[0] = 20;
                        date[1] = 24;
                        date[2] = 28;
                        date[3] = 32;
                        date[4] = 36;
                        date[5] = 40;
                        date[6] = 44;
                        date[7] = 48;
                        date[8] = 52;
                        date[9] = 56;
                        date[10] = 60;
                        date[11] = 64;
                        date[12] = 68;
                        date[13] = 72;
                        date[14] = 76;
                        date[15] = 80;
                        date[16] = 84;
                        date[17] = 88;
                        date[18] = 92;
                        date[19] = 96;
                    }
                } else if (bookType == 3100 || bookType == 3102) {
                    date = new int[15];
                    date[0] = 20;
                    date[1] = 22;
                    date[2] = 24;
                    date[3] = 26;
                    date[4] = 28;
                    date[5] = 30;
                    date[6] = 32;
                    date[7] = 34;
                    date[8] = 36;
                    date[9] = 38;
                    date[10] = 40;
                    date[11] = 42;
                    date[12] = 44;
                    date[13] = 46;
                    date[14] = 48;
                } else if (bookType == 3201 || bookType == 3200) {
                    if (mPaperType == 13) {
                        date = new int[15];
                        date[0] = 20;
                        date[1] = 22;
                        date[2] = 24;
                        date[3] = 26;
                        date[4] = 28;
                        date[5] = 30;
                        date[6] = 32;
                        date[7] = 34;
                        date[8] = 36;
                        date[9] = 38;
                        date[10] = 40;
                        date[11] = 42;
                        date[12] = 44;
                        date[13] = 46;
                        date[14] = 48;
                    } else if (mPaperType == 11 || mPaperType == 21) {
                        date = new int[39];
                        date[0] = 20;
                        date[1] = 22;
                        date[2] = 24;
                        date[3] = 26;
                        date[4] = 28;
                        date[5] = 30;
                        date[6] = 32;
                        date[7] = 34;
                        date[8] = 36;
                        date[9] = 38;
                        date[10] = 40;
                        date[11] = 42;
                        date[12] = 44;
                        date[13] = 46;
                        date[14] = 48;
                        date[15] = 50;
                        date[16] = 52;
                        date[17] = 54;
                        date[18] = 56;
                        date[19] = 58;
                        date[20] = 60;
                        date[21] = 62;
                        date[22] = 64;
                        date[23] = 66;
                        date[24] = 68;
                        date[25] = 70;
                        date[26] = 72;
                        date[27] = 74;
                        date[28] = 76;
                        date[29] = 78;
                        date[30] = 80;
                        date[31] = 82;
                        date[32] = 84;
                        date[33] = 86;
                        date[34] = 88;
                        date[35] = 90;
                        date[36] = 92;
                        date[37] = 94;
                        date[38] = 96;
                    }
                } else if (bookType == 3600 || bookType == 3601 || bookType == 3602) {
                    if (mPaperType == 11) {
                        if (bookType == 3601) {
                            date = new int[8];
                            date[0] = 12;
                            date[1] = 16;
                            date[2] = 20;
                            date[3] = 24;
                            date[4] = 28;
                            date[5] = 32;
                            date[6] = 36;
                            date[7] = 40;
                        } else {
                            date = new int[6];
                            date[0] = 20;
                            date[1] = 24;
                            date[2] = 28;
                            date[3] = 32;
                            date[4] = 36;
                            date[5] = 40;
                        }

                    } else if (mPaperType == 3) {
                        if (bookType == 3601) {
                            date = new int[5];
                            date[0] = 12;
                            date[1] = 16;
                            date[2] = 20;
                            date[3] = 24;
                            date[4] = 28;
                        } else {
                            date = new int[3];
                            date[0] = 20;
                            date[1] = 24;
                            date[2] = 28;
                        }
                    }
                }
                // Shows the choices; the picked count goes through selectPage.
                changePage(date);
                break;
            case R.id.book_info:
                String binding = null;
                // Binding codes 1, 2 and 4 have labels; any other code shows no binding.
                if (mBinding == 1) {
                    binding = "书籍胶装";
                } else if (mBinding == 2) {
                    binding = "完全平摊";
                } else if (mBinding == 4) {
                    binding = "PVC对裱";
                }
                showInfoDialog(bookName, coverType, binding, sizeType, paperType, worksType);
                Log.e("PhotoBooksActivity", "worksType======" + worksType);
                break;
            case R.id.preview_btn://排序
                // Toggles sort mode. Both directions clear the pending selection and redraw the
                // grid so the cells pick up the new mode.
                if (isSort) {
                    isSort = false;
                    mPreview_iv.setText("排序");
                    addpage_iv.setVisibility(View.VISIBLE);
                    mRight_LL.setVisibility(View.VISIBLE);
                    Sortposition = -1;
                    adapter.notifyDataSetChanged();
                } else {
                    isSort = true;
                    mPreview_iv.setText("完成");
                    addpage_iv.setVisibility(View.GONE);
                    mRight_LL.setVisibility(View.GONE);
                    Sortposition = -1;
                    adapter.notifyDataSetChanged();
                    // The first entry into sort mode shows a tips overlay, using the same rule as
                    // the first-run tips in onWindowFocusChanged but a separate preference file.
                    final SharedPreferences sharedPreferences = getSharedPreferences("photobooksortisfirst", Context.MODE_PRIVATE);
                    String is = sharedPreferences.getString("is", "");
                    if (is.equals("") || is == null) {
                        //第一次进来弹出操作提示
                        View view = View.inflate(this, R.layout.firstcover, null);
                        ImageView preview = view.findViewById(R.id.preview);
                        preview.setImageBitmap(com.velmelio.mimo.common.Utils.readBitMap(this, R.drawable.photobookssort));
                        final PopupWindow popupWindow = new PopupWindow(view);
                        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setFocusable(true);
                        popupWindow.setAnimationStyle(android.R.style.Animation);
                        ColorDrawable dw = new ColorDrawable(0xb0000000);
                        popupWindow.setBackgroundDrawable(dw);
                        LinearLayout operationtips = view.findViewById(R.id.operationtips);
                        operationtips.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString("is", "false");
                                edit.commit();
                                popupWindow.dismiss();
                            }
                        });
                        popupWindow.showAtLocation(photobookmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
                break;
        }
    }

    /**
     * 保存并退出
     */
    private void saveAndBack() {
        // Three choices: sync uploads the photos and leaves on success, sign out leaves at once,
        // cancel stays. Edits are already in the local row, so leaving writes nothing here.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.photobooks_popupwindow);
        TextView tv_synchronization = window.findViewById(R.id.tv_synchronization);
        TextView tv_sign_out = window.findViewById(R.id.tv_sign_out);
        TextView tv_cancel = window.findViewById(R.id.tv_cancel);
        tv_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showToast("已保存");
                PhotoBooksActivity.this.finish();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_synchronization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronizationData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects the file of every placed image in page order, computes each file's MD5 and asks the
     * server which ones are already uploaded. allPhoto i, allMD5 i and jar i describe the same
     * file.
     */
    private void synchronizationData() {
        allMD5.clear();
        allPhoto.clear();
        for (int j = 0; j < photoBook.getFront_cover().getImagebox_list().size(); j++) {
            if (photoBook.getFront_cover().getImagebox_list().get(j).getImage() != null && !photoBook.getFront_cover().getImagebox_list().get(j).getImage().equals("")) {
                String fileName = photoBook.getFront_cover().getImagebox_list().get(j).getImage().getFileName();
                allPhoto.add(fileName);
            }
        }
        for (int j = 0; j < photoBook.getTitle_page().getImagebox_list().size(); j++) {
            if (photoBook.getTitle_page().getImagebox_list().get(j).getImage() != null && !photoBook.getTitle_page().getImagebox_list().get(j).getImage().equals("")) {
                String fileName = photoBook.getTitle_page().getImagebox_list().get(j).getImage().getFileName();
                allPhoto.add(fileName);
            }
        }
        for (int j = 0; j < photoBook.getPage_list().size(); j++) {
            for (int k = 0; k < photoBook.getPage_list().get(j).getImagebox_list().size(); k++) {
                if (photoBook.getPage_list().get(j).getImagebox_list().get(k).getImage() != null && !photoBook.getPage_list().get(j).getImagebox_list().get(k).getImage().equals("")) {
                    String fileName = photoBook.getPage_list().get(j).getImagebox_list().get(k).getImage().getFileName();
                    allPhoto.add(fileName);
                }
            }
        }
        for (int j = 0; j < photoBook.getCopyright().getImagebox_list().size(); j++) {
            if (photoBook.getCopyright().getImagebox_list().get(j).getImage() != null && !photoBook.getCopyright().getImagebox_list().get(j).getImage().equals("")) {

                String fileName = photoBook.getCopyright().getImagebox_list().get(j).getImage().getFileName();
                allPhoto.add(fileName);
            }
        }
        JSONArray jar = new JSONArray();
        for (int i = 0; i < allPhoto.size(); i++) {
            // MD5 of the file contents, later sent as uniqueValue on upload.
            allMD5.add(UploadService.getMd5ByFile(new File(allPhoto.get(i))));
            try {
                jar.put(i, allMD5.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        inspectPhoto(jar);
    }

    /**
     * 编辑完成回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // resultCode 1 carries results for the three request codes. resultCode 2 applies an editor
        // result without a progress dialog, whatever the request code.
        if (resultCode == 1) {
            switch (requestCode) {
                case EDITIMAGE_INTENT:
                    //编辑完成回调
                    if (data != null) {
                        // editImgResult reads and writes the database and the network, so it runs
                        // on a worker thread and reports back through case 2.
                        CustomProgress.show(this, "请稍候...", false, false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                editImgResult(data, 1);
                            }
                        }).start();
                    }
                    break;
                case EDITBOOKNAME_INTENT:
                    if (data != null) {
                        // The new name goes to the header, the info dialog, the field and the
                        // model, then to the row keyed by ID.
                        String changeName = data.getStringExtra("changeName");//修改后的书名
                        worksNameText.setText(changeName);
                        // mBookName is set by showInfoDialog, and the rename screen is opened from
                        // that dialog.
                        mBookName.setText(changeName);
                        bookName = changeName;
                        photoBook.setName(changeName);

                        //更新数据库
                        ContentValues cValues = new ContentValues();
                        cValues.put("_cardname", changeName);
                        try {
                            mDbManager.update("cardstate", new String[]{"_workid"}, new String[]{"" + ID}, cValues);
                            //更新全局变量, 为了数据刷新
                            app.setDataChange(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i("PhotoBooksActivity", "changeName=====" + changeName);

                    }
                    break;
                case ADDPAGE_INTENT:
                    if (data != null) {
                        // previewResult runs on a worker thread and posts case 4.
                        CustomProgress.show(this, "保存中...", false, false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                previewResult(data);
                            }
                        }).start();
                    }
                    break;
            }
        } else if (resultCode == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    editImgResult(data, 2);
                }
            }).start();
        }
    }

    /**
     * Applies the order and page count the preview screen returned. The swapped JSON, the
     * thumbnail paths and the PhotoBook replace the current ones, and list is rebuilt from the
     * paths so the indices match again. Runs off the UI thread and posts case 4.
     */
    public void previewResult(Intent data) {
        try {
            Cursor cur = check();
            if (cur.moveToLast()) {
                String checkJSON = cur.getString(cur.getColumnIndex("_statuslist"));
                String cropimg = cur.getString(cur.getColumnIndex("_cropimg"));
                Log.e("PhotoBooksActivity","checkJSON="+checkJSON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        statuslist = data.getStringExtra("swapNewJson");
        bList = data.getStringExtra("newCropImg");
        // The returned paths replace bitMapList; when they are absent, list stays empty after the
        // clear below.
        bitMapList = (ArrayList<String>) data.getSerializableExtra("bitMapList");
        // The page count falls back to 24 when the result has none.
        worksPage = data.getIntExtra("pageCount", 24);
        photoBook = (PhotoBook) data.getSerializableExtra("photoBook");
        Log.e("PhotoBooksActivity","photoBook"+photoBook);

        list.clear();
        if (bitMapList != null) {
            for (int i = 0; i < bitMapList.size(); i++) {
                list.add(new PhotoBookBean(bitMapList.get(i), i, false));
            }
        }
        handler.sendEmptyMessage(4);

    }

    /**
     * 编辑完成回调处理
     */
    public void editImgResult(Intent data, int type) {
        // Applies the editor's result: the model, grid list and thumbnail paths all come from the
        // editor. The row is then rewritten, the server updated, and case 2 refreshes the grid.
        // Runs on a worker thread.
        Page page = (Page) data.getSerializableExtra("page");
        int index = data.getIntExtra("position", 0);
        photoBook = (PhotoBook) data.getSerializableExtra("photoBook");
        getMd5List();
        // list now refers to a new object; the adapter keeps the old one until case 2 passes the
        // new one with setData.
        list = (ArrayList<PhotoBookBean>) data.getSerializableExtra("thumbnaillist");
        bitMapList = (ArrayList<String>) data.getSerializableExtra("thumbnaillistbydb");
        Log.e("PhotoBooksActivity", ",bitMapList.size(): " + bitMapList.size());
        String path = data.getStringExtra("path");
        Gson gson = new Gson();
        photoBookJson = gson.toJson(photoBook);
        // Fills in missing image keys before photoBookJson is saved and sent.
        setImage();
        //更新数据库
        ContentValues cValues = new ContentValues();
        cValues.put("_statuslist", photoBookJson);
        //将新的图片路径拼成json串
        JSONArray js = new JSONArray(bitMapList);
        bList = js.toString();
        cValues.put("_cropimg", bList);
        try {
            mDbManager.update("cardstate", new String[]{"_workid"}, new String[]{"" + ID}, cValues);
            //更新全局变量, 为了数据刷新
            app.setDataChange(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sends the edited book; the answer is only logged.
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("mobileType", "1");
        params.addBodyParameter("OrderInfos", getOrderInfosJSON().toString());
        params.addBodyParameter("versionName", GetApp.versionName);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/UpdateXmlText", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> msg) {
                Log.e("PhotoBooksActivity", "onSuccess: " + msg.result);
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                Log.e("PhotoBooksActivity", "onFailure: " + msg);
            }
        });
        handler.sendEmptyMessage(2);
    }

    /**
     * 为没有image的图片框补上空的image
     */
    private void setImage() {
        try {
            JSONObject data = new JSONObject(photoBookJson);
            JSONArray front_cover_ib = data.getJSONObject("front_cover").getJSONArray("imagebox_list");
            for (int i = 0; i < front_cover_ib.length(); i++) {
                JSONObject ib = front_cover_ib.getJSONObject(i);
                if (!ib.has("image")) {
                    ib.put("image", JSONObject.NULL);
                }
            }

            JSONArray title_page_ib = data.getJSONObject("title_page").getJSONArray("imagebox_list");
            for (int i = 0; i < title_page_ib.length(); i++) {
                JSONObject ib = title_page_ib.getJSONObject(i);
                if (!ib.has("image")) {
                    ib.put("image", JSONObject.NULL);
                }
            }

            JSONArray page_list = data.getJSONArray("page_list");
            for (int i = 0; i < page_list.length(); i++) {
                JSONArray ibs = page_list.getJSONObject(i).getJSONArray("imagebox_list");
                for (int j = 0; j < ibs.length(); j++) {
                    JSONObject ib = ibs.getJSONObject(j);
                    if (!ib.has("image")) {
                        ib.put("image", JSONObject.NULL);
                    }
                }
            }
            photoBookJson = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the works array as {"Works": [...]}; a failure leaves the object empty.
     */
    public JSONObject getOrderInfosJSON() {
        JSONObject OrderInfos = new JSONObject();
        try {
            OrderInfos.put("Works", getWorksJSON());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OrderInfos;
    }

    //Works
    public JSONArray getWorksJSON() {
        // A single work item with the product settings, the image ids from mMd5list as PhotoList,
        // and photoBookJson as XmlText. getMd5List and photoBookJson must be current before this
        // runs. Color 6 matches the color used for prices.
        JSONArray works = new JSONArray();
        JSONObject item;
        try {
            item = new JSONObject();
            //已经编辑过的实物
            item.put("ProductId", bookType);
            item.put("Count", 1);
            item.put("Size", "");
            item.put("Color", 6);
            item.put("Cover", cover);
            item.put("Paper", mPaperType);
            item.put("Binding", mBinding);
            item.put("Page", worksPage);
            item.put("WorkId", "" + ID);
            JSONArray photolist = new JSONArray(mMd5list);
            item.put("PhotoList", photolist);
            item.put("XmlText", photoBookJson);
            item.put("Name", "" + photoBook.getName());
            item.put("IsOptimize", 0);

            works.put(item);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return works;
    }

    private void inspectPhoto(JSONArray jar) {
        // Posts the MD5 list and records, for each returned UniqueValue, whether the server has
        // it. Uploaded files are dropped from allPhoto and allMD5, the rest are uploaded one by
        // one, and the screen closes once nothing is left.
        CustomProgress.show(this, "正在同步数据，请稍后", false, false, null);
        String path = MIMO.BETAURL + "UserInfo/CheckPhotoIsUploaded";
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token",
                sp.getString("token", ""));
        params.addBodyParameter("user_id",
                sp.getString("uid", ""));
        params.addBodyParameter("photoList", jar.toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, path, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String s = responseInfo.result;
                        try {
                            JSONObject job = new JSONObject(s);
                            boolean isSuccess = job.getBoolean("Success");
                            job.getString("Msg");
                            Log.e("图片是否上传完毕", s);
                            if (isSuccess) {
                                JSONArray data = job.getJSONArray("Data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jo = data.getJSONObject(i);
                                    String md5 = jo.getString("UniqueValue");
                                    boolean isUploadPhoto = jo
                                            .getBoolean("IsUploaded");

                                    // isUpload keeps entries from earlier calls; each MD5 is
                                    // overwritten with the latest answer.
                                    isUpload.put(md5, isUploadPhoto);
                                }
                                // Walks backwards so removing index i does not shift the indices
                                // still to visit.
                                for (int i = allMD5.size() - 1; i >= 0; i--) {
                                    if (isUpload.get(allMD5.get(i))) {
                                        allPhoto.remove(i);
                                        allMD5.remove(i);
                                    }
                                }
                                if (allPhoto.size() > 0) {
                                    if (Utils
                                            .isNetworkAvailable(PhotoBooksActivity.this)) {
                                        // On mobile data the user confirms before the upload
                                        // starts.
                                        if (com.velmelio.mimo.common.Utils
                                                .isWifi(PhotoBooksActivity.this)) {
                                            upLoadPhoto();
                                        } else {
                                            CustomProgress.disms();
                                            notWifi();
                                        }
                                    } else {
                                        Toast.makeText(PhotoBooksActivity.this,
                                                "无网络请重试", Toast.LENGTH_LONG)
                                                .show();
                                        CustomProgress.disms();
                                    }
                                } else {
                                    CustomProgress.disms();
                                    Toast.makeText(PhotoBooksActivity.this,
                                            "同步成功！", Toast.LENGTH_LONG).show();
                                    // Nothing to upload: the sync is complete and the screen
                                    // closes.
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            CustomProgress.disms();
                            Toast.makeText(PhotoBooksActivity.this, "未知错误，请重试",
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        CustomProgress.disms();
                        Toast.makeText(PhotoBooksActivity.this, "网络错误，请重试",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Asks before uploading without Wi-Fi. The view with id cancel continues the upload, and the
     * view with id confirm only closes the dialog.
     */
    private void notWifi() {
        final AlertDialog dlg = new AlertDialog.Builder(PhotoBooksActivity.this)
                .create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.createdialog4);
        TextView message = window.findViewById(R.id.message);
        TextView title = window.findViewById(R.id.message_title);

        LinearLayout confirm = window.findViewById(R.id.cancel);
        LinearLayout cancel = window.findViewById(R.id.confirm);
        title.setText("提示");
        message.setText("当前为非WIFI环境，可能需要消耗一定流量！");
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomProgress.show(PhotoBooksActivity.this, "正在同步数据，请稍后",
                        false, false, null);
                upLoadPhoto();
                dlg.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Uploads the first pending file with its MD5 and modification time. On success it drops that
     * pair and calls itself for the next, so files go one at a time. A failure stops the chain and
     * leaves the remaining files pending, and without a network nothing is sent.
     */
    public void upLoadPhoto() {
        if (allPhoto.size() > 0 && Utils.isNetworkAvailable(this)) {
            String path = MIMO.BETAURL + "UserCenter/UploadPhoto";
            RequestParams params = new RequestParams();
            File file = new File(allPhoto.get(0));
            params.addBodyParameter("path", file);
            params.addBodyParameter("consumer_key", MIMO.Consumer_key);
            params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
            params.addBodyParameter("oauth_token",
                    sp.getString("token", ""));
            params.addBodyParameter("user_id",
                    sp.getString("uid", ""));
            params.addBodyParameter("fileName", allPhoto.get(0));
            params.addBodyParameter("uniqueValue", allMD5.get(0));
            params.addBodyParameter("source", "1");
            // Modification time formatted by UploadService.getTime.
            params.addBodyParameter("fileLastModifyTime",
                    UploadService.getTime(file.lastModified()));
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, path, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String s = responseInfo.result;
                            Log.e("s", s);
                            try {
                                JSONObject job = new JSONObject(s);
                                boolean isSuccess = job.getBoolean("Success");
                                String msg = job.getString("Msg");
                                if (isSuccess) {
                                    allPhoto.remove(0);
                                    allMD5.remove(0);
                                    if (allPhoto.size() > 0) {
                                        upLoadPhoto();
                                    } else {
                                        CustomProgress.disms();
                                        Toast.makeText(
                                                PhotoBooksActivity.this, "同步成功",
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } else {
                                    CustomProgress.disms();
                                    Toast.makeText(PhotoBooksActivity.this, msg,
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(PhotoBooksActivity.this,
                                        "未知错误，请重试", Toast.LENGTH_LONG).show();
                                CustomProgress.disms();
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Toast.makeText(PhotoBooksActivity.this, "网络错误，请重试",
                                    Toast.LENGTH_LONG).show();
                            CustomProgress.disms();
                        }
                    });

        }
    }

    /**
     * 显示存放作品信息的dialog
     *
     * @param bookName    作品名
     * @param cover       封面
     * @param binding      装订
     * @param size        尺寸
     * @param paper       纸张
     * @param bookType_name 相册类型
     */
    private void showInfoDialog(String bookName, String cover, String binding,
                                String size, String paper, String bookType_name)
    {
        // Fills the info dialog; tapping the name opens the rename screen.
        View inflate = View.inflate(PhotoBooksActivity.this,
                R.layout.bookinfo_dialog, null);
        mEditBookName = inflate.findViewById(R.id.bookname_layout);
        mEditBookName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editBookName();
            }
        });
        mBookName = inflate
                .findViewById(R.id.bookinfo_name);
        mBookName.setText(bookName);
        // The product types hidden below are the ones sel gives cover code 1.
        LinearLayout mCover_ll = inflate
                .findViewById(R.id.bookinfo_cover_ll);
        // 以下作品类型不显示封面一项
        if (bookType == 1000 || bookType == 1001 || bookType == 1005
                || bookType == 3600 || bookType == 3601 || bookType == 3602) {
            mCover_ll.setVisibility(View.GONE);
        }
        TextView mCover = inflate.findViewById(R.id.bookinfo_cover);
        mCover.setText(cover);
        workspage = inflate.findViewById(R.id.workspage);
        // Shows the current worksPage rather than a passed value, so it reflects page-count
        // changes.
        workspage.setText(worksPage + "页");
        TextView mBinding = inflate
                .findViewById(R.id.bookinfo_binding);
        mBinding.setText(binding);
        TextView mSize = inflate.findViewById(R.id.bookinfo_size);
        mSize.setText(size);
        TextView mPaper = inflate.findViewById(R.id.bookinfo_paper);
        mPaper.setText(paper);
        TextView mBookType = inflate
                .findViewById(R.id.bookinfo_bookType);
        mBookType.setText(bookType_name);
        Dialog dialog = new Dialog(PhotoBooksActivity.this, R.style.alertDialog);
        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * 进入编辑书名的界面
     */
    private void editBookName() {
        // The current header name is prefilled; the result returns as EDITBOOKNAME_INTENT.
        Intent intent = new Intent(this, EditBookNameActivity.class);
        intent.putExtra("changeName", worksNameText.getText().toString());
        startActivityForResult(intent, EDITBOOKNAME_INTENT);
    }

    /**
     * 点击某一页：排序模式下交换两页，否则进入编辑界面
     *
     * @param current 当前点击的位置
     * @param which   被点击的视图id
     */
    @Override
    public void myClick(int current, int which) {
        // A work already in the cart cannot be edited, and the cart row is found by _workid equal
        // to ID. After that, CANEDIT_TRUE from the server check decides.
        String[] strname = { "_workid" };
        String[] str = { ID + "" };
        Log.e("PhotoBooksActivity", "ID: " + ID);
        Log.e("PhotoBooksActivity", "ID: " + ID);
        try {
            Cursor shoppingCart = mDbManager.find("shopping_cart", strname, str, null, null, null);
            int cartCount = shoppingCart.getCount();
            shoppingCart.close();
            if (cartCount > 0) {
                Toast.makeText(context, "作品已加入购物车，无法编辑", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (CANEDIT_TRUE == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, EditPhotoBookActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("imgs", bitMapList);
                    intent.putExtra("is_book", true);
                    // 传入的类型
                    intent.putExtra("book_num", bookType);
                    // 传入的页数
                    intent.putExtra("worksPage", worksPage);
                    // The editor receives the grid list and paths and returns them as
                    // thumbnaillist and thumbnaillistbydb to editImgResult.
                    intent.putExtra("thumbnaillist", list);
                    intent.putExtra("thumbnaillistbydb", bitMapList);
                    intent.putExtra("photoBook", photoBook);
                    intent.putExtra("workid", ID);
                    // current is the spread index: spread c covers list positions 2c-2 and 2c-1.
                    // Because positions 0 and 1 are the cover and title page, the inner page at
                    // list position p is page_list index p-2. Example: rightImg2 on spread 3 opens
                    // position 5, page_list index 3.
                    switch (which) {
                        case R.id.rightImg0:
                            if (current < list.size()) {
                                intent.putExtra("position", current);
                                Page title_page = photoBook.getFront_cover();
                                intent.putExtra("Page", title_page);
                            }
                            break;
                        case R.id.leftImg1:
                            if (current * 2 - 2 < list.size()) {
                                intent.putExtra("position", current * 2 - 2);
                                Page copyright = photoBook.getCopyright();
                                intent.putExtra("Page", copyright);
                            }
                            break;
                        case R.id.leftImg2:
                            if (current * 2 - 2 < list.size() && current != 1) {
                                intent.putExtra("position",current * 2 - 2);
                                page_list = photoBook.getPage_list();
                                Page page = page_list.get(current * 2 - 4);
                                intent.putExtra("Page", page);
                            } else if (current == 1) {
                                intent.putExtra("position", current * 2 - 1);
                                page_list = photoBook.getPage_list();
                                Page page = page_list.get(current * 2 - 3);
                                intent.putExtra("Page", page);
                            }
                            break;
                        case R.id.rightImg2:
                            if (current * 2 - 1 < list.size()) {
                                intent.putExtra("position", current * 2 - 1);
                                page_list = photoBook.getPage_list();
                                Page page = page_list.get(current * 2 - 3);
                                intent.putExtra("Page", page);
                            }
                            break;
                        case R.id.rightImg3:
                            if (current < list.size()) {
                                intent.putExtra("position", current);
                                Page copyright = photoBook.getTitle_page();
                                intent.putExtra("Page", copyright);
                            }
                            break;
                    }
                    // Sort mode: the first tap picks a spread and the second swaps it with the
                    // picked one. Spreads 0, 1 and worksPage/2+1 are fixed; with worksPage 24 that
                    // is 0, 1 and 13.
                    if (isSort) {
                        if (Sortposition == -1) {
                            if (current == 1 || current == 0 || current == worksPage / 2 + 1) {
                                return;
                            }
                            Sortposition = current;
                        } else {
                            PhotoBookBean newLeft = null;//原来的位置左
                            PhotoBookBean newRight = null;
                            PhotoBookBean oldLeft = null;
                            PhotoBookBean oldRight = null;
                            // Positions below 2 are the cover and title page and never move.
                            if ((Sortposition * 2 - 2)<list.size()&&(Sortposition * 2 - 2)>1) {
                                 newLeft=list.get(Sortposition * 2 - 2) ;
                            }
                            if ((Sortposition * 2 - 1)<list.size()&&(Sortposition * 2 - 1)>1) {
                                newRight=list.get(Sortposition * 2 - 1) ;
                            }
                            if ((current * 2 - 2)<list.size()&&(current * 2 - 2)>1) {
                                oldLeft=list.get(current * 2 - 2);
                            }
                            if ((current * 2 - 1)<list.size()&&(current * 2 - 1)>1) {
                                oldRight=list.get(current * 2 - 1) ;
                            }
                            // Spreads are swapped only when both left pages have the same
                            // isDoublePage value and both right pages exist; otherwise the
                            // selection stays.
                            if(newLeft!=null&&oldLeft!=null){
                                if (newLeft.isDoublePage()&&oldLeft.isDoublePage()) {
                                    if (newRight!=null&&oldRight!=null) {
                                        list.set(current * 2 - 2,newLeft) ;
                                        list.set(Sortposition * 2 - 2,oldLeft) ;
                                        list.set(current * 2 - 1,newRight) ;
                                        list.set(Sortposition * 2 - 1,oldRight) ;
                                        setList(list);
                                        // Mirrors the swap in the model's page list, bitMapList
                                        // and the row.
                                        changeStatusList(Sortposition,current,list);
                                        Sortposition=-1;
                                    }
                                } else if (!newLeft.isDoublePage()&&!oldLeft.isDoublePage()) {
                                    if (newRight!=null&&oldRight!=null) {
                                        list.set(current * 2 - 2,newLeft) ;
                                        list.set(Sortposition * 2 - 2,oldLeft) ;
                                        list.set(current * 2 - 1,newRight) ;
                                        list.set(Sortposition * 2 - 1,oldRight) ;
                                        setList(list);
                                        changeStatusList(Sortposition,current,list);
                                        Sortposition=-1;
                                    }
                                }
                            }

                        }
                        // The redraw shows the selection or the swapped thumbnails.
                        adapter.notifyDataSetChanged() ;
                    } else {
                        // Outside sort mode the tap opens the editor for the chosen page.
                        intent.putExtras(bundle);
                        startActivityForResult(intent, EDITIMAGE_INTENT);
                    }
                } else if (CANEDIT_TRUE == 1) {
                    // 1 means the server refused editing, 2 that the check request failed.
                    Toast.makeText(context, "已提交订单，无法编辑", Toast.LENGTH_SHORT).show();
                } else if (CANEDIT_TRUE == 2) {
                    Toast.makeText(context, "请检查网络再试试", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finish() {
        super.finish();
        int mm = 0;
        for (int i = 0; i < bitMapList.size(); i++) {
            if (bitMapList.get(i) != null && !bitMapList.get(i).equals("")) {
                mm += 1;
            }
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back sets result 0 and shows the save dialog instead of leaving at once.
            setResult(0);

            saveAndBack();

        }

        return false;
    }

    private void delete(String table_name) {
        try {
            mDbManager.delete(table_name, "_id", ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDbManager.close();
    }

    protected void onDestroy() {
        super.onDestroy();
        int nn = 0;
        for (int i = 0; i < bitMapList.size(); i++) {
            if (bitMapList.get(i) != null && !bitMapList.get(i).equals("")) {
                nn += 1;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Looks a price up in GetApp.mProductPriceMap by product type and the key
     * binding_paper_page_color. Example: binding 1, paper 11, 24 pages and color 6 read key
     * "1_11_24_6" in the "1000" map. An empty map or an unlisted type gives "", and a missing key
     * gives null.
     */
    public String getPrice(int type,int paperType,int binding,int page,int color){
		getApp = (GetApp) getApplication();
		String price="";
		switch (type) {
		case 1000:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("1000").get(binding+"_"+paperType+"_"+page+"_"+color);
			}
			break;
		case 1001:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("1001").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 1005:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("1005").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 1004:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("1004").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;

		case 3100:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3100").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3102:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3102").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 1009:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("1009").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3200:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3200").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3201:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3201").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3202:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3202").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;

		case 3600:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3600").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;
		case 3601:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3601").get(binding+"_"+paperType+"_"+page+"_"+color);

			}

			break;
		case 3602:
			if (GetApp.mProductPriceMap.size()!=0) {
				price=GetApp.mProductPriceMap.get("3602").get(binding+"_"+paperType+"_"+page+"_"+color);
			}

			break;

		default:
			break;
		}
		
		return price;
    }

    /**
     * Number of layers on the page: the highest index among its shadings, images, text boxes and
     * decorations, plus one. Example: indices 0, 2 and 5 give 6.
     */
    public int getAddIndex(Page page){
    	ArrayList<Integer> indexs=new ArrayList<Integer>();
		for (int i = 0; i < page.getShadingbox_list().size(); i++) {
			indexs.add(page.getShadingbox_list().get(i).getIndex());
		}
		for (int i = 0; i < page.getImagebox_list().size(); i++) {
			indexs.add(page.getImagebox_list().get(i).getIndex());
		}
		for (int i = 0; i < page.getTextbox_list().size(); i++) {
			indexs.add(page.getTextbox_list().get(i).getIndex());
		}
		for (int i = 0; i < page.getDecoration_list().size(); i++) {
			indexs.add(page.getDecoration_list().get(i).getIndex());
		}
		Collections.sort(indexs, new Comparator<Integer>() {

			@Override
			public int compare(Integer f, Integer s) {
				return f-s;
			}
		});
		return indexs.get(indexs.size()-1)+1;
    	
    }

	/**
	 * Renders a page of the model into a bitmap no larger than the given size and saves it to
	 * path, or to a new tmp file when path is empty, returning the path. Elements are drawn layer
	 * by layer from index 0 upward; within one layer, shadings come first, then photos, text and
	 * decorations.
	 */
	public String generateImageUrls(Page page,String path,int mCardImageWidth, int mCardImageHeight) {
				
				
			page.getImagebox_list();
			if(page.getShadingbox_list().size() > 0){				
				// The first shading is forced to layer 0 so it lies under everything else.
				page.getShadingbox_list().get(0).setIndex(0);
			}
			Matrix matrix = new Matrix();
			TextPaint mtexPaint = new TextPaint();
			Paint mpaint = new Paint();		

			int bmpWidth = mCardImageWidth;
			int bmpHeight = mCardImageHeight;


			float scaleX = (float) (bmpWidth) / (float) (page.getWidth());
			float scaleY = (float) (bmpHeight) / (float) (page.getHeight());

			// Same fit as the ImagePage renderer: the smaller ratio is the scale, and the other
			// side shrinks to keep the page's aspect.
			float scale=scaleX < scaleY ? scaleX : scaleY;
			int mCardImageWidths,mCardImageHeights;	
			if(scaleX < scaleY){
				mCardImageWidths=(int)((float) bmpWidth);																	
				mCardImageHeights=(int)((float) bmpHeight*(scaleX/scaleY));
			}else {
				mCardImageWidths=(int)((float) bmpWidth*(scaleY/scaleX));																	
				mCardImageHeights=(int)((float) bmpHeight);
			}


			Bitmap bmp = Bitmap.createBitmap(mCardImageWidths,mCardImageHeights, Bitmap.Config.ARGB_8888);
			Canvas ca = new Canvas(bmp);


			// A null background or "#fff" gives white; any other value goes to Color.parseColor.
			if (page.getBackground_color() == null) {
				ca.drawColor(Color.WHITE);
			} else if (page.getBackground_color().equals("#fff")) {
				ca.drawColor(Color.WHITE);
			} else {
				ca.drawColor(Color.parseColor(page.getBackground_color()));
			}
			
			
	        // Grey frame one page unit wide: right, left, top and bottom edges.
	        ca.save();
			float rInitLeft = (page.getWidth() - 1)*scale;
			float rInitTop = 0;
			float rInitRight = page.getWidth()*scale;
			float rInitBottom = page.getHeight()*scale;
			mtexPaint.setColor(getResources().getColor(R.color.gray_rbnull));
			mtexPaint.setStyle(Paint.Style.FILL);
			ca.drawRect(rInitLeft, rInitTop, rInitRight, rInitBottom,mtexPaint);//右
			ca.restore();
			ca.save();
			float lInitLeft = 0;
			float lInitTop = 0;
			float lInitRight =1*scale;
			float lInitBottom = page.getHeight()*scale;
			mtexPaint.setColor(getResources().getColor(R.color.gray_rbnull));
			mtexPaint.setStyle(Paint.Style.FILL);
			ca.drawRect(lInitLeft, lInitTop, lInitRight, lInitBottom,mtexPaint);//左
			ca.restore();
			
			ca.save();
			float tInitLeft =0;
			float tInitTop =0;
			float tInitRight =page.getWidth()*scale;
			float tInitBottom = 1*scale;
			mtexPaint.setColor(getResources().getColor(R.color.gray_rbnull));
			mtexPaint.setStyle(Paint.Style.FILL);
			ca.drawRect(tInitLeft, tInitTop, tInitRight, tInitBottom,mtexPaint);//上
			ca.restore();
			ca.save();
			
			float bInitLeft = 0;
			float bInitTop = (page.getHeight() - 1)*scale;
			float bInitRight = page.getWidth()*scale;
			float bInitBottom = page.getHeight()*scale;
			mtexPaint.setColor(getResources().getColor(R.color.gray_rbnull));
			mtexPaint.setStyle(Paint.Style.FILL);
			ca.drawRect(bInitLeft, bInitTop, bInitRight, bInitBottom,mtexPaint);//下
			ca.restore();
		
			
			
				
			// Each pass draws only the elements whose index equals j, so a higher index is drawn
			// on top.
			int addindex=getAddIndex(page);			
			for (int j = 0; j < addindex; j++) {
				
				//绘制装饰画及背景
				for (int k = 0; k < page.getShadingbox_list().size(); k++) {
					Shading shading=page.getShadingbox_list().get(k);
					if(shading.getIndex()==j){
						ca.save();
						
						// Shadings are read from the file the download step saved,
						// myfile/shading<id>.jpg.
						String filePath=Environment.getExternalStorageDirectory()+ File.separator+"myfile/shading"+shading.getId()+".jpg"; 
						Bitmap shadingBitmap = com.velmelio.mimo.common.Utils.decodeFile(filePath.trim(), 800, 800);						
						Matrix m = new Matrix();	
						float shadingscale=0;
						// Scales the shading to its page width in bitmap pixels.
						shadingscale=((float) shading.getImgWidth()*scale)/shadingBitmap.getWidth();
						m.postScale(shadingscale,shadingscale);
						m.postTranslate((float) shading.getX()*scale, (float) shading.getY()*scale);
						if (shading.getRotation() != 0) {
							int maX = (int) (shading.getX()*scale+ (shadingBitmap.getWidth()*shadingscale) / 2);
							int mOy = (int) (shading.getY()*scale+ (shadingBitmap.getHeight()*shadingscale) / 2);
							m.postRotate((float) shading.getRotation(), maX,
									mOy);

						}						
						ca.drawBitmap(shadingBitmap, m, mpaint);
						ca.restore();	
					}
				}
				
				//绘制图片
				for (int i = 0; i < page.getImagebox_list().size(); i++) {
					Imagebox imageBox=page.getImagebox_list().get(i);
					if(imageBox.getIndex()==j){
						float left=(float) (imageBox.getX())*scale;
						float right=(float) (imageBox.getX()+imageBox.getWidth())*scale;
						float top=(float) (imageBox.getY())*scale;
						float bottom=(float) (imageBox.getY()+imageBox.getHeight())*scale;
						// A box without an image, or with an empty file name, is filled with the
						// empty-image colour.
						if(imageBox.getImage()!=null){	
							if(!TextUtils.isEmpty(imageBox.getImage().getFileName())){
								Image image=imageBox.getImage();
								Bitmap bitmap = com.velmelio.mimo.common.Utils.decodeFile(image.getFileName(),mCardImageWidth, mCardImageHeight);						
								float scaleimage=((float) image.getWidth()*scale)/bitmap.getWidth();
								
								matrix.reset();
								matrix.postScale(scaleimage,scaleimage);						

											
								matrix.postTranslate(image.getX()*scale, image.getY()*scale);
								if (image.getRotation() != 0) {
									
									int mox = (int) (image.getX()*scale + (bitmap.getWidth()*scaleimage) / 2);
									int moy = (int) ( image.getY()*scale+ (bitmap.getHeight()*scaleimage) / 2);
									matrix.postRotate((float) image.getRotation(), mox,
											moy);

								}
								ca.save();
								ca.translate(left, top);
								ca.clipRect(0, 0, right-left, bottom-top);														
				


								ca.drawBitmap(bitmap, matrix, mpaint);
								ca.restore();
								bitmap.recycle();
							}else{
								mpaint.setColor(getResources().getColor(R.color.empty_image_bg));		
								ca.drawRect(left, top, right, bottom, mpaint);
							}
						}else{
							mpaint.setColor(getResources().getColor(R.color.empty_image_bg));		
							ca.drawRect(left, top, right, bottom, mpaint);
						}
					}
								
				}
				
				//绘制文字
				for (int i = 0; i <page.getTextbox_list().size(); i++) {
					
					Textbox textbox = page.getTextbox_list().get(i);
					if(textbox.getIndex()==j){	
						if (textbox != null&&!TextUtils.isEmpty(textbox.getContent())) {					
							
							
							// Colours of the form rgb(r,g,b) are split on the parentheses and
							// commas. Example: "rgb(255,0,10)" yields 255, 0 and 10. Other values
							// go to Color.parseColor.
							if (textbox.getColor().indexOf("rgb(") != -1) {
								int index1 = textbox.getColor().indexOf("(");
								int index2 = textbox.getColor().indexOf(",");
								int index3 = textbox.getColor().indexOf(",", index2 + 1);
								int index4 = textbox.getColor().indexOf(")", index3);
								String textColorR = textbox.getColor().substring(index1 + 1, index2);
								String textColorG = textbox.getColor().substring(index2 + 1, index3);
								String textColorB = textbox.getColor().substring(index3 + 1, index4);
								int colorTxt = Color.rgb(Integer.parseInt(textColorR), Integer.parseInt(textColorG), Integer.parseInt(textColorB));					
								mtexPaint.setColor(colorTxt);
							}else{
								mtexPaint.setColor(Color.parseColor(textbox.getColor()));	
							}
							float x = (float) (textbox.getX()*scale);
							float y = (float) (textbox.getY()*scale);		
							float w = (float) (textbox.getWidth()*scale);
							
													
							// The point size is converted to pixels by getRealFontSize.
							mtexPaint.setTextSize(getRealFontSize(textbox.getPt(), scale));							
							Log.e("PhotoBooksActivity", "textbox.getAlign()="+textbox.getAlign());
							
							// For centred or right text the anchor moves to the middle or the
							// right edge, so the paint's alignment lines up inside the box.
							switch (textbox.getAlign()) {
							case "left":
								mtexPaint.setTextAlign(Paint.Align.LEFT);
								
								break;
							case "center":
								mtexPaint.setTextAlign(Paint.Align.CENTER);
								
								x += (w / 2);
								break;
							case "right":
								mtexPaint.setTextAlign(Paint.Align.RIGHT);
								
								x += w;
								break;

							default:
								break;
							}			
			
														
							ca.save();
							// Wraps at the box width; the canvas is moved to the anchor and
							// rotated about it before drawing.
							StaticLayout layout = new StaticLayout(textbox.getContent(), mtexPaint, (int) w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
							ca.translate(x, y);
							ca.rotate((float) textbox.getRotation());
							layout.draw(ca);
							ca.restore();
							
						}
					}
				}
			
				//绘制装饰图片
				for (int k = 0; k < page.getDecoration_list().size(); k++) {
					Decoration decoration=page.getDecoration_list().get(k);
					if(decoration.getIndex()==j){	
						// Decorations are read from myfile/decoration<id>.jpg, and from their src
						// when that file does not decode.
						String pendantPath=Environment.getExternalStorageDirectory()+ File.separator+"myfile/decoration"+decoration.getDecoration_id()+".jpg";
						Bitmap pendantBmp=com.velmelio.mimo.common.Utils.decodeFile(pendantPath, 800, 800);
						if(pendantBmp==null){
							pendantBmp = com.velmelio.mimo.common.Utils.decodeFile(decoration.getSrc(), 800, 800);
						}
						matrix.reset();
						float pendantScale=0;					
						pendantScale=((float) decoration.getWidth()*scale)/pendantBmp.getWidth();
						matrix.postScale(pendantScale,pendantScale);
						matrix.postTranslate((float) decoration.getX()*scale, (float) decoration.getY()*scale);					
						
						if (decoration.getRotation() != 0) {
							int mox = (int) (decoration.getX()*scale + (pendantBmp.getWidth()*pendantScale) / 2);
							int moy = (int) ( decoration.getY()*scale+ (pendantBmp.getHeight()*pendantScale) / 2);
							matrix.postRotate((float) decoration.getRotation(), mox,
									moy);	
						}
						ca.drawBitmap(pendantBmp, matrix, mpaint);
						pendantBmp.recycle();
					}
				}
			

			}
				// An empty path asks for a new timestamped file in the tmp directory.
				if (path == null || path.equals("")) {
					File f = Constants.getDirByName(this, Constants.tmp);
					String rt = "mimo_" + System.currentTimeMillis();
					File file = new File(f, rt);
					path = file.getAbsolutePath();
				}
				
				com.velmelio.mimo.common.Utils.saveBmp(this, bmp, path);
				bmp.recycle();
			return path;
		}

	/**
	 * Font size in pixels: the point size converted to millimetres by pt2mm, times the page scale,
	 * rounded to the nearest integer.
	 */
	public int getRealFontSize(int fontsize,float scale){
        float fontmm=com.velmelio.mimo.common.Utils.pt2mm(fontsize);
        return Math.round(fontmm*scale);

    }

		/**
		 * Downloads one photo on the calling thread into myfile/, named after the URL's last path
		 * segment with its extension replaced by .jpg, so <id>_edit.jpg lands where the restore
		 * scan pointed the image. Progress and the outcome are reported through downloadhandler.
		 */
		private void downloadFile(String url){  
			URL u; 
			try {		            
				u = new URL(url); 
				URLConnection conn=u.openConnection();			            
				conn.connect(); 
				InputStream is=conn.getInputStream();			   
				// An unknown length (-1) or an empty file counts as an error, and nothing is
				// written.
				fileSize=conn.getContentLength();
				 			           					
				if(fileSize<1||is==null){
					closeQuietly(is);
					sendMessage(DOWNLOAD_ERROR);
				}else{
					sendMessage(DOWNLOAD_PREPARE);
					// Creates the myfile directory on external storage if needed; mkdir makes only
					// that last level.
					File f=new File(Environment.getExternalStorageDirectory()+ File.separator+"myfile/");
					if(!f.exists()){
						f.mkdir();
					}					
					try {
						File f1=new File((Environment.getExternalStorageDirectory()+ File.separator+url).trim());						
						String fileName=f1.getName();
						// The name is cut at its last dot; a name without a dot throws, and the
						// outer catch reports it as an error.
						String mName=fileName.substring(0, fileName.lastIndexOf("."));
						
						String newFilePath=Environment.getExternalStorageDirectory()+ File.separator+"myfile/"+mName+".jpg";						
						File f2 = new File(newFilePath);
						FileOutputStream out=null;
						try {
						if(!f2.exists()){
							f2.createNewFile();
						}
						out=new FileOutputStream(f2);
						int len=0;		            		
						byte[] bytes=new byte[1024];
						// Reads in 1024-byte chunks, adding each to downloadSize and posting a
						// WORK message for the progress bar.
						while((len=is.read(bytes,0,bytes.length))!=-1){
							out.write(bytes, 0,len);
							out.flush();
							downloadSize+=len;		
							sendMessage(DOWNLOAD_WORK);
						}
						out.close();
						is.close();
						} finally {
							closeQuietly(out);
							closeQuietly(is);
						}
						// OK is posted only after the streams are closed, so the handler can start
						// the next file.
						sendMessage(DOWNLOAD_OK);
		
					} catch (FileNotFoundException e) {
						sendMessage(DOWNLOAD_ERROR);
						e.printStackTrace();		
					} catch (IOException e) {		
						sendMessage(DOWNLOAD_ERROR);
						e.printStackTrace();		
					}	
				}					
			} catch (Exception e) {
				sendMessage(DOWNLOAD_ERROR);	
				e.printStackTrace();		
			} 
		}

		/**
	 * 根据网络图片地址获得本地存储路径
	 */
	private String getPath(String url) throws IOException {
		String path = FileUtil.setMkdir(this) + File.separator
				+ url.substring(url.lastIndexOf("/") + 1);
		return path;
	}

	/**
	 * downloadhandler must be set before any download begins.
	 */
	private void sendMessage(int message){
		// A new Message each time, since one Message cannot sit in a queue twice.
		Message m=new Message();
		m.what=message;
		downloadhandler.sendMessage(m);

	}

	/**
	 * Progress is reported through the handler with the DOWNLOAD_ codes. A content length below 1,
	 * such as an unknown or empty length, counts as a failure before anything is written.
	 */
	private void downloadshadinganddecoration(String loadpath) {
		try {
			URL url = new URL(loadpath);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();

			fileSize = conn.getContentLength();// 根据响应获取文件大小

			if (fileSize >= 1 && is != null) {
				sendsdMessage(DOWNLOAD_PREPARE);

				File f = new File(Environment.getExternalStorageDirectory() + File.separator + "myfile/");// 在SD卡根目录建立一个myfile的文件夹。
				if (!f.exists())// 如果这个文件夹还没有被创建过
					f.mkdir();// 执行创建命令
				try {
					File f1 = new File(
							(Environment.getExternalStorageDirectory()
									+ File.separator + loadpath).trim());// 下载路径对应的文件
					String fileName = f1.getName(); //取得这个文件的名字
					String sName=""; 
					String filename="";
					// The saved name comes from the id at the current download counter. The
					// isdownloaddecoration flag, which the DOWNLOAD_OK counters also follow, picks
					// decorationid or shadingid. Both counters must be valid indexes into their lists.
					if(isdownloaddecoration){
						sName="decoration";
						filename=sName+	decorationid.get(downloaddecoration);
					}else{
						sName="shading";
						filename=sName+	shadingid.get(downloadshading);
					}
					File f2 = new File( Environment.getExternalStorageDirectory() + File.separator + "myfile/"+filename+".jpg");// 保存下载内容的文件
					FileOutputStream out = null;
					try {
					// false overwrites any earlier file with the same name.
					out = new FileOutputStream(f2, false);
					byte[] bytes = new byte[1024];
					int len = 0;// 每次读取的字节数
					while ((len = is.read(bytes, 0, bytes.length)) != -1) {
						out.write(bytes, 0, len);
						out.flush();
						downloadSize += len;// 计算目前已下载了的文件大小
						sendsdMessage(DOWNLOAD_WORK);
					}
					out.close();
					is.close();
					} finally {
						closeQuietly(out);
						closeQuietly(is);
					}
					// OK is posted after the streams are closed; the handler then advances the
					// matching counter.
					sendsdMessage(DOWNLOAD_OK);
				} catch (FileNotFoundException e) {
					sendsdMessage(DOWNLOAD_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					sendsdMessage(DOWNLOAD_ERROR);
					e.printStackTrace();
				}
			} else {
				closeQuietly(is);
				sendsdMessage(DOWNLOAD_ERROR);
			}

		} catch (Exception e) {
			sendsdMessage(DOWNLOAD_ERROR);
			e.printStackTrace();
		}

	}

	private String getPath() throws IOException {
		String path;
		if (isdownloaddecoration) {
			path = FileUtil.setMkdir(PhotoBooksActivity.this) + "/decoration"+ decorationid.get(downloaddecoration)+ ".jpg";
		} else {
			path = FileUtil.setMkdir(PhotoBooksActivity.this) + "/shading"+shadingid.get(downloadshading) + ".jpg";
		}
		return path;
	}

	/**
	 * Closes c and only logs a failure. The finally blocks call it after the explicit close, and
	 * Closeable.close has no effect on a stream that is already closed.
	 */
	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts to downloadshadinganddecorationhandler, the asset counterpart of sendMessage.
	 */
	private void sendsdMessage(int what) {
		Message m = new Message();
		m.what = what;
		downloadshadinganddecorationhandler.sendMessage(m);
	}

	public void shengchengsuoluetu() {// 生成缩略图并显示到gridview

		CustomProgress.show(this, "正在生成缩略图...", false, false, null);

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... param) {
				int targetWidth = 0;
				int targetHeight = 0;
				// Product types fall into three thumbnail sizes, the same grouping getTarget_WH
				// uses; an unlisted type leaves 0 by 0.
				if (bookType == 1000
						|| bookType == 3100
						|| bookType == 3200
						|| bookType == 3600
						|| bookType == 3601) {
					targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
					targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
				} else if (bookType == 1001
						|| bookType == 1004
						|| bookType == 3102|| bookType == 1009
						|| bookType == 3201) {
					targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
					targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
				} else if (bookType == 1005
						|| bookType == 3202
						|| bookType == 3602) {
					targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
					targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
				}

				//封面
				File coverdir = Constants.getDirByName(PhotoBooksActivity.this, Constants.tmp);
				String coverfileName = "mimo_" + System.currentTimeMillis();
				String coverpath = new File(coverdir, coverfileName).getAbsolutePath();
				String coverimageUrls = generateImageUrls(photoBook.getFront_cover(), coverpath,
						targetWidth, targetHeight);
				bitMapList.add(coverimageUrls);
				list.add(new PhotoBookBean(coverimageUrls,0,false));

				//扉页
				File Title_pagedir = Constants.getDirByName(PhotoBooksActivity.this, Constants.tmp);
				String Title_pagefileName = "mimo_" + System.currentTimeMillis();
				String Title_pagepath = new File(Title_pagedir, Title_pagefileName).getAbsolutePath();
				String Title_pageimageUrls = generateImageUrls(photoBook.getTitle_page(), Title_pagepath,
						targetWidth, targetHeight);
				bitMapList.add(Title_pageimageUrls);
				list.add(new PhotoBookBean(Title_pageimageUrls,0,false));

				//内页
				for(int i = 0;i<photoBook.getPage_list().size();i++){
					File dir = Constants.getDirByName(PhotoBooksActivity.this, Constants.tmp);
					String fileName = "mimo_" + System.currentTimeMillis();
					String path = new File(dir, fileName).getAbsolutePath();
					String imageUrls = generateImageUrls(photoBook.getPage_list().get(i), path,
							targetWidth, targetHeight);
					bitMapList.add(imageUrls);
					list.add(new PhotoBookBean(imageUrls,i+2,false));
				}

				//版权
				File Copyrightdir = Constants.getDirByName(PhotoBooksActivity.this, Constants.tmp);
				String CopyrightfileName = "mimo_" + System.currentTimeMillis();
				String Copyrightpath = new File(Copyrightdir, CopyrightfileName).getAbsolutePath();
				String CopyrightimageUrls = generateImageUrls(photoBook.getCopyright(), Copyrightpath,
						targetWidth, targetHeight);
				bitMapList.add(CopyrightimageUrls);
				list.add(new PhotoBookBean(CopyrightimageUrls,0,false));

				// The thumbnail paths replace the row's _cropimg, keyed by ID.
				JSONArray js = new JSONArray(bitMapList);
				ContentValues cValues = new ContentValues();
				bList = js.toString();
				cValues.put("_cropimg", bList);
				try {
					boolean cardState = mDbManager.update("cardstate",
							new String[] { "_workid" }, new String[] { ID + "" },
							cValues);
					Log.e("xxxx", "cardstate===" + cardState + "====ID===="
							+ ID);
					// Updates this work's photocache row, or inserts one when none exists.
					Cursor cursor = mDbManager.find(
							"photocache", new String[] { "workid" },
							new String[] { workId + "" }, null, null, null);
					ContentValues contentValues = new ContentValues();
					contentValues.put("photolist", jarPhotoList.toString());
					contentValues.put("workid", workId);

					if (cursor.getCount() > 0) {
						mDbManager.update("photocache", new String[] { "workid" },
								new String[] { workId + "" }, contentValues);
					} else {
						mDbManager.insert("photocache", null, contentValues);
					}
					cursor.close();

				} catch (Exception e1) {
					e1.printStackTrace();

				}

				// Sends the model as XmlText to UpdateXmlText; a failure shows the error message
				// as a toast.
				Gson gson = new Gson();
				String photoBookJson = gson.toJson(photoBook);
				RequestParams params = new RequestParams();
				params.addBodyParameter("consumer_key", MIMO.Consumer_key);
				params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
				params.addBodyParameter("oauth_token", sp.getString("token", ""));
				params.addBodyParameter("user_id", sp.getString("uid", ""));
				params.addBodyParameter("XmlText", photoBookJson);
				params.addBodyParameter("WorkId", ID+"");
				params.addBodyParameter("Name", photoBook.getName() + "");
				params.addBodyParameter("versionName", GetApp.versionName);
				params.addBodyParameter("mobileType", "1");
				HttpUtils utils = new HttpUtils();
				utils.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL
						+ "UserCenter/UpdateXmlText", params,
						new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(PhotoBooksActivity.this,
								msg.toString(), Toast.LENGTH_LONG).show();
					}
				});
				return null;

			}

			@Override
			protected void onPostExecute(Void result) {

				// The adapter is built on the UI thread from the first template's size.
				double page_width = app.mCurImagePages.get(0).mWidth;
				double page_height = app.mCurImagePages.get(0).mHeight;
				adapter = new PreviewAdapter(PhotoBooksActivity.this, PhotoBooksActivity.this, list, worksPage, PhotoBooksActivity.this,
						page_width,page_height,initValue(), bookType);
				pbGV.setAdapter(adapter);
				// Case 15 runs the print check when the screen was opened with the print extra.
				handler.sendEmptyMessage(15);
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				CustomProgress.disms();

			};
		}.execute();

	};

	/**
	 * Swaps spreads index and newIndex in the model: the left page of spread s is page_list index
	 * 2s-4 and the right page 2s-3. Example: spreads 3 and 5 swap page_list 2 with 6 and 3 with 7.
	 * bitMapList is then copied from datas, which the caller already swapped, and the row is
	 * rewritten.
	 */
	public void changeStatusList(int index,int newIndex,ArrayList<PhotoBookBean> datas) {// 交换
		Page leftPage = null;
		Page rightPage = null;
		Page leftPage2 = null;
		Page rightPage2 = null;
		//改变json字符串
		page_list = photoBook.getPage_list();

		// All four pages are fetched before any set, so the swaps read the original order.
		if(index*2-4<datas.size()&&index*2-4>-1){
			leftPage =  page_list.get(index*2-4);
		}
		if(index*2-3<datas.size()&&index*2-3>-1){
			rightPage =  page_list.get(index*2-3);
		}
		if(newIndex*2-4<datas.size()&&newIndex*2-4>-1){
			leftPage2 =  page_list.get(newIndex*2-4);
		}
		if(newIndex*2-3<datas.size()&&newIndex*2-3>-1){
			rightPage2 =  page_list.get(newIndex*2-3);
		}

		page_list.set(newIndex*2-4,leftPage);
		page_list.set(index*2-4, leftPage2);
		page_list.set(newIndex*2-3, rightPage);
		page_list.set(index*2-3, rightPage2);

		for(int i =0;i<datas.size();i++){
			bitMapList.set(i, datas.get(i).getUrl());
		}

		Log.e("PhotoBooksActivity","pageList=="+page_list);

		String newJson = gson.toJson(photoBook);
		JSONArray jos = new JSONArray(bitMapList);
		newCropImg = jos.toString();

		ContentValues cv = new ContentValues();
		cv.put("_statuslist",newJson);
		cv.put("_cropimg",newCropImg);
		try {
			boolean update = mDbManager.update("cardstate", new String[] {"_workid"}, new String[] {ID+""}, cv);
			Log.e("PhotoBooksActivity","update=="+update);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Shows the page counts in page as a list; tapping an entry passes its count to selectPage.
	 * PageCountAdapter also receives the product type, binding and paper id.
	 */
	private void changePage(final int[] page) { // 修改书本页数
		View inflate = View.inflate(this, R.layout.pagecount_dialog, null);
		ListView pageCountLv = inflate
				.findViewById(R.id.pagecount_lv);
		TextView message = inflate.findViewById(R.id.message);
		message.setText("请选择书本页数");
		PageCountAdapter addPagesAdapter = new PageCountAdapter(this, page,
				bookType, mBinding, mPaperType);
		pageCountLv.setAdapter(addPagesAdapter);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(inflate);
		alertDialog = dialog.show();
		alertDialog.show();
		pageCountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pageCount = page[position];
				selectPage(pageCount);

			}
		}); 

	}

	/**
	 * Picking the current count just closes the list. A count that would drop existing inner pages
	 * asks first; otherwise pageChange applies it right away. Example: 25 inner pages and a choice
	 * of 20 give 24 > 20, so the user confirms.
	 */
	private void selectPage(int pageCount) {
		if(worksPage==pageCount){
			alertDialog.dismiss();
		}else{
			// worksPage takes the new count in pageChange, so a cancelled confirmation keeps it.
			alertDialog.dismiss();

			page_list = photoBook.getPage_list();  

			if(page_list.size()-1>pageCount){
				AlertDialog dlg;
				dlg = new AlertDialog.Builder(PhotoBooksActivity.this).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.createdialog2);
				TextView message = window.findViewById(R.id.message);
				TextView message2 = window.findViewById(R.id.message2);
				LinearLayout cancel = window.findViewById(R.id.cancel);
				LinearLayout confirm = window.findViewById(R.id.confirm);
				message.setVisibility(View.GONE);
				message2.setText("所选页数比现有页数少,多出页面将被删除");
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pageChange(pageCount);
						dlg.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});	
			}else{
				pageChange(pageCount);
			}

		}
	}

	/**
	 * Sets targetWidth and targetHeight from the product's thumbnail size group; an unlisted type
	 * keeps the previous values.
	 */
	public void getTarget_WH(){
		if(bookType == 1000 || bookType == 3100 || bookType == 3200 || bookType == 3600 || bookType == 3601){
			targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
			targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
		}else{
			if(bookType == 1001 || bookType == 1004 || bookType == 3102 || bookType == 1009 || bookType == 3201){
				targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
				targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
			}else{
				if(bookType == 1005 || bookType == 3202 || bookType == 3602){
					targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
					targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
				}
			}
		}
	}

    private void pageChange(int pagenum) {
        getTarget_WH();
        page_list = photoBook.getPage_list();
        worksPage = pagenum;
        addpage_iv.setText(worksPage + " 页");

        if (photoBook.getPage_count() > worksPage) {
            try {
                for (int i = photoBook.getPage_count(); i > worksPage + 1; i--) {
                    Log.e("xxxx", "减少i====" + i);
                    photoBook.getPage_list().remove(photoBook.getPage_list().size() - 1);
                    list.remove(list.size() - 1);

                    bitMapList.remove(bitMapList.size() - 1);
                }
                Page lastpage = (Page) photoBook.getPage_list().get(photoBook.getPage_list().size() - 1).deepCopy();
                lastpage.setNum("copyright");
                lastpage.setType(8);
                photoBook.setCopyright(lastpage);
                photoBook.getPage_list().remove(photoBook.getPage_list().size() - 1);
                list.remove(list.size() - 1);

                bitMapList.remove(bitMapList.size() - 1);
                photoBook.setPage_count(pagenum);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {

                Page page = (Page) photoBook.getCopyright().deepCopy();
                page.setType(1);
                page.setNum("" + (photoBook.getPage_list().size() - 1));
                photoBook.getPage_list().add(page);
                for (int i = photoBook.getPage_count(); i < worksPage - 1; i++) {
                    Log.e("xxxx", "增加i====" + i);
                    ArrayList<Imagebox> imageboxes = new ArrayList<>();
                    ArrayList<Textbox> textboxes = new ArrayList<>();
                    Page page1 = new Page();
                    ArrayList<Decoration> decoration = new ArrayList<>();
                    ArrayList<com.velmelio.mimo.bean.PhotoBookBean.Color> color = new ArrayList<>();
                    ArrayList<Shading> shading = new ArrayList<>();
                    // Blank pages take their size from the first inner page.
                    page1.setHeight(page_list.get(0).getHeight());
                    page1.setWidth(page_list.get(0).getWidth());
                    page1.setImagebox_list(imageboxes);
                    page1.setTextbox_list(textboxes);
                    page1.setDecoration_list(decoration);
                    page1.setColorbox_list(color);
                    page1.setShadingbox_list(shading);

                    page1.setType(1);
                    page1.setNum("" + i);
                    page1.setBackground_color("#fff");
                    // Even numbers use the left template and odd numbers the right one.
                    if (i % 2 == 0) {
                        page1.setTemplate_name("page.left.default");
                    } else {
                        page1.setTemplate_name("page.right.default");
                    }

                    photoBook.getPage_list().add(page1);
                    File dir = Constants.getDirByName(this, Constants.tmp);
                    String fileName = "mimo_" + System.currentTimeMillis();
                    String path = new File(dir, fileName).getAbsolutePath();

                    // Blank pages are rendered with the Page-based getImageUrls.
                    String imageUrls = getImageUrls(page1, path, targetWidth, targetHeight);

                    list.add(new PhotoBookBean(imageUrls, list.size(), false));
                    bitMapList.add(imageUrls);
                }

                ArrayList<Imagebox> imageboxes = new ArrayList<>();
                ArrayList<Textbox> textboxes = new ArrayList<>();
                Page page1 = new Page();
                ArrayList<Decoration> decoration = new ArrayList<>();
                ArrayList<com.velmelio.mimo.bean.PhotoBookBean.Color> color = new ArrayList<>();
                ArrayList<Shading> shading = new ArrayList<>();
                page1.setHeight(page_list.get(0).getHeight());
                page1.setWidth(page_list.get(0).getWidth());
                page1.setImagebox_list(imageboxes);

                page1.setTextbox_list(textboxes);
                page1.setDecoration_list(decoration);
                page1.setColorbox_list(color);
                page1.setShadingbox_list(shading);

                page1.setTemplate_name("copyright.default");
                page1.setNum("copyright");
                page1.setBackground_color("#fff");
                page1.setType(8);
                photoBook.setCopyright(page1);

                File dir = Constants.getDirByName(this, Constants.tmp);
                String fileName = "mimo_" + System.currentTimeMillis();
                String path = new File(dir, fileName).getAbsolutePath();

                String imageUrls = getImageUrls(page1, path, targetWidth, targetHeight);

                list.add(new PhotoBookBean(imageUrls, list.size(), false));
                bitMapList.add(imageUrls);
                photoBook.setPage_count(pagenum);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The new model and thumbnail list are written to the row keyed by ID.
        newCropImg = new JSONArray(bitMapList).toString();
        String newJson = gson.toJson(photoBook);
        ContentValues values = new ContentValues();
        values.put("_statuslist", newJson);
        values.put("_cropimg", newCropImg);

        try {
            boolean update = mDbManager.update("cardstate", new String[]{"_workid"},
                    new String[]{"" + ID}, values);
            Log.e("PhotoBooksActivity", "update: " + update);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter learns the new page count before it redraws.
        adapter.setPageNum(worksPage);
        price_six = getPrice(bookType, mPaperType, mBinding, worksPage, 6);
        right_tv_price.setText("￥" + price_six);
        adapter.notifyDataSetChanged();

    }

    public void newPage() {

    }

    /**
     * Renders a model page more simply than generateImageUrls: background, grey frame, photos
     * clipped to their boxes and left-aligned text. It draws no shadings or decorations, no
     * empty-box fill, no layer order and no text alignment or rotation. It saves to path, or to a
     * new tmp file when path is empty, and returns the path.
     */
    public String getImageUrls(Page page, String path, int mCardImageWidth, int mCardImageHeight) {
        page.getImagebox_list();
        Matrix matrix = new Matrix();
        TextPaint textPaint = new TextPaint();
        Paint paint = new Paint();
        int width = mCardImageWidth;
        int height = mCardImageHeight;
        float scaleW = (float) width / page.getWidth();
        float scaleH = (float) height / page.getHeight();
        float scale;
        if (scaleW < scaleH) {
            scale = scaleW;
            height = (int) (height * (scaleW / scaleH));
        } else {
            scale = scaleH;
            width = (int) (width * (scaleH / scaleW));
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);


        if (page.getBackground_color() == null) {
            canvas.drawColor(Color.WHITE);
        } else {
            if (page.getBackground_color().equals("#fff")) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.parseColor(page.getBackground_color()));
            }
        }
        // one-pixel grey frame around the page: right, left, top and bottom edges
        canvas.save();
        float rInitLeft = (page.getWidth() - 1) * scale;
        float rInitTop = 0.0f;
        float rInitRight = page.getWidth() * scale;
        float rInitBottom = page.getHeight() * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rInitLeft, rInitTop, rInitRight, rInitBottom, textPaint);
        canvas.restore();

        canvas.save();
        float lInitLeft = 0.0f;
        float lInitTop = 0.0f;
        float lInitRight = 1 * scale;
        float lInitBottom = page.getHeight() * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(lInitLeft, lInitTop, lInitRight, lInitBottom, textPaint);
        canvas.restore();

        canvas.save();
        float tInitLeft = 0.0f;
        float tInitTop = 0.0f;
        float tInitRight = page.getWidth() * scale;
        float tInitBottom = 1 * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(tInitLeft, tInitTop, tInitRight, tInitBottom, textPaint);
        canvas.restore();


        canvas.save();
        float bInitLeft = 0.0f;
        float bInitTop = (page.getHeight() - 1) * scale;
        float bInitRight = page.getWidth() * scale;
        float bInitBottom = page.getHeight() * scale;
        textPaint.setColor(getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bInitLeft, bInitTop, bInitRight, bInitBottom, textPaint);
        canvas.restore();


        for (int i = 0; i < page.getImagebox_list().size(); i++) {
            Imagebox imageBox = page.getImagebox_list().get(i);
            float left = (float) imageBox.getX() * scale;
            float right = (float) (imageBox.getX() + imageBox.getWidth()) * scale;
            float top = (float) imageBox.getY() * scale;
            float bottom = (float) (imageBox.getY() + imageBox.getHeight()) * scale;

            // Boxes without an image or file name are left as plain background.
            if (imageBox.getImage() != null && !TextUtils.isEmpty(imageBox.getImage().getFileName())) {
                Image image = imageBox.getImage();
                Bitmap imageBmp = com.velmelio.mimo.common.Utils.decodeFile(image.getFileName(), mCardImageWidth, mCardImageHeight);
                float matrixScale = (float) image.getWidth() * scale / (float) imageBmp.getWidth();
                matrix.reset();
                matrix.postScale(matrixScale, matrixScale);
                matrix.postTranslate(image.getX() * scale, image.getY() * scale);
                if (image.getRotation() != 0.0d) {
                    int midX = (int) (image.getX() * scale + ((float) imageBmp.getWidth() * matrixScale) / 2.0f);
                    int midY = (int) (image.getY() * scale + ((float) imageBmp.getHeight() * matrixScale) / 2.0f);
                    matrix.postRotate((float) image.getRotation(), midX, midY);
                }
                canvas.save();
                canvas.translate(left, top);
                canvas.clipRect(0.0f, 0.0f, right - left, bottom - top);
                canvas.drawBitmap(imageBmp, matrix, paint);
                canvas.restore();
                imageBmp.recycle();
            }
        }

        for (int i = 0; i < page.getTextbox_list().size(); i++) {
            Textbox textbox = page.getTextbox_list().get(i);
            if (textbox != null && !TextUtils.isEmpty(textbox.getContent())) {

                // The point value times scale is used directly as the text size, without the
                // millimetre conversion of getRealFontSize.
                textPaint.setTextSize(textbox.getPt().intValue() * scale);
                textPaint.setColor(Color.parseColor(textbox.getColor()));

                float x = (float) (textbox.getX() * scale);
                float y = (float) (textbox.getY() * scale);
                float w = (float) (textbox.getWidth() * scale);

                canvas.save();

                StaticLayout layout =
                        new StaticLayout(textbox.getContent(), textPaint, (int) w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                canvas.translate(x, y);
                layout.draw(canvas);
                canvas.restore();
            }
        }


        if (path == null || path.equals("")) {
            File dir = Constants.getDirByName(this, Constants.tmp);
            String fileName = "mimo_" + System.currentTimeMillis();
            path = new File(dir, fileName).getAbsolutePath();
        }

        com.velmelio.mimo.common.Utils.saveBmp(this, bmp, path);
        bmp.recycle();
        return path;
    }

    /**
     * 判断当前的登录账户是否对本作品具有可编辑权
     */
    public void getIsCanEdit() {
        // Asks the server whether this user may edit the work. The answer sets CANEDIT_TRUE to 0
        // (yes) or 1 (no), and a failed request sets 2. A response that does not parse leaves the
        // previous value.
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        Log.e("PhotoBooksActivity", "oauth_token: " + sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("workId", String.valueOf(workId));

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/AcquireWorkIsEdit", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json;
                        Log.e("PhotoBooksActivity", "onSuccess: " + responseInfo.result);
                        try {
                            json = new JSONObject(responseInfo.result);
                            // getString also returns a JSON boolean as text, so both true and
                            // "true" allow editing.
                            if (json.getString("Success").equals("true")) {
                                CANEDIT_TRUE = 0;
                            } else {
                                CANEDIT_TRUE = 1;
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        CANEDIT_TRUE = 2;
                    }
                });


    }

    private void getMd5List() {
        page.clear();
        photoBookArrayList.clear();
        mAllPhotos.clear();
        mMd5list.clear();

        photoBookArrayList.add(photoBook);
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            Page front_cover = photoBookArrayList.get(i).getFront_cover();
            page.add(front_cover);
            for (int j = 0; j < photoBookArrayList.get(i).getFront_cover().getImagebox_list().size(); j++) {

                if (photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().equals("")) {

                    String fileName = photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().getId());

                }
            }
        }

        for (int i = 0; i < photoBookArrayList.size(); i++) {
            Page front_cover = photoBookArrayList.get(i).getTitle_page();
            page.add(front_cover);
            for (int j = 0; j < photoBookArrayList.get(i).getTitle_page().getImagebox_list().size(); j++) {

                if (photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().equals("")) {


                    String fileName = photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().getId());

                }
            }
        }

        for (int i = 0; i < photoBookArrayList.size(); i++) {

            for (int j = 0; j < photoBookArrayList.get(i).getPage_list().size(); j++) {
                page.add(photoBookArrayList.get(i).getPage_list().get(j));

                for (int k = 0; k < photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().size(); k++) {

                    if (photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage() != null && !photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().equals("")) {

                        String fileName = photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().getFileName();

                        mAllPhotos.add(fileName);
                        mMd5list.add(photoBookArrayList.get(i).getPage_list().get(j).getImagebox_list().get(k).getImage().getId());
                    }
                }
            }

        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            Page copyright = photoBookArrayList.get(i).getCopyright();
            page.add(copyright);

            for (int j = 0; j < photoBookArrayList.get(i).getCopyright().getImagebox_list().size(); j++) {

                if (photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().equals("")) {


                    String fileName = photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().getId());

                }
            }
        }

    }
}
