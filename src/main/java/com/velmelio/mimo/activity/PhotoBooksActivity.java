package com.velmelio.mimo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.bean.OrderItem;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.handbook.PreviewAdapter;
import com.velmelio.mimo.util.CustomProgress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Screen that previews a photo book's pages in a grid. It downloads the book's photos, then its
 * decorations, then its shadings, and then calls shengchengsuoluetu().
 */
public class PhotoBooksActivity extends BaseActivity implements
        View.OnClickListener, PhotoBooksAdapter.PbCallBack, ViewPager.OnPageChangeListener {
    private static final String TAG = "PhotoBooksActivity";

    /**
     * Message codes shared by downloadhandler and downloadshadinganddecorationhandler. The main
     * handler also handles DOWNLOAD_OK (2), alongside its literal codes 0, 1, 3, 4 and 10.
     */
    private static final int DOWNLOAD_PREPARE = 0;
    private static final int DOWNLOAD_WORK = 1;
    private static final int DOWNLOAD_OK = 2;
    private static final int DOWNLOAD_ERROR = 3;
    Intent intent;
    private int mBinding;
    private String paperType;
    private String coverType;
    private int bookType;
    private String sizeType;
    private String worksType;
    private LinearLayout photobookmain;
    GetApp app;
    GetApp getApp;
    private String bookName;
    private Context context = this;
    /**
     * Created during field initialisation, so it binds to the Looper of the thread that builds the
     * activity. The framework builds activities on the main thread, so this handler can touch
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                // Requires adapter to exist already, because it is only refreshed here. The editor
                // is started with EDITIMAGE_INTENT, so its result arrives under request code 10.
                case 0:
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    intent.setClass(context, EditPhotoActivity.class);
                    intent.putExtra("status", statusList);
                    intent.putExtra("imgs", bitMapList);
                    intent.putExtra("is_book", true);
                    intent.putExtra("book_num", bookType);
                    intent.putExtra("position", 0);
                    intent.putExtra("back", "true");
                    startActivityForResult(intent,
                            EDITIMAGE_INTENT);
                    CustomProgress.disms();
                    break;
                case 1: {

                    String print = getIntent().getStringExtra("print");
                    if (print != null) {
                        if (print.equals("print")) {
                            print();
                        }
                    }
                    // The grid's page size comes from the first page, so GetApp.mCurImagePages
                    // must hold at least one page.
                    double page_width = GetApp.mCurImagePages.get(0).mWidth;
                    double page_height = GetApp.mCurImagePages.get(0).mHeight;
                    adapter = new PreviewAdapter(PhotoBooksActivity.this,
                            PhotoBooksActivity.this, list, worksPage,
                            PhotoBooksActivity.this, page_width, page_height,initValue(),bookType);
                    pbGV.setAdapter(adapter);
                    CustomProgress.disms();
                    break;
                }
                case 10:
                    shengchengsuoluetu();
                    break;
                case DOWNLOAD_OK:
                    hasmodify = true;
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    CustomProgress.disms();
                    Toast.makeText(PhotoBooksActivity.this, "已保存", Toast.LENGTH_LONG).show();
                    break;
                case 3: {
                    // Cases 3 and 4 read index 1, so mCurImagePages must hold at least two pages.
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
                    double page_width1 = GetApp.mCurImagePages.get(1).mWidth;
                    double page_height1 = GetApp.mCurImagePages.get(1).mHeight;
                    Log.e(TAG,"worksPage===：：："+worksPage);
                    pbGV.setAdapter(adapter);
                    adapter = new PreviewAdapter(PhotoBooksActivity.this,
                            PhotoBooksActivity.this, list, worksPage,
                            PhotoBooksActivity.this, page_width1, page_height1,initValue(),bookType);
                    CustomProgress.disms();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public void setList(ArrayList<PhotoBookBean> list) {
        this.list = list;
    }

    private ArrayList<PhotoBookBean> list;
    GridView pbGV = null;
    final int EDITIMAGE_INTENT = 10;
    final int ADDIMG_INTENT = 11;
    final int EDITBOOKNAME_INTENT = 12;
    final int ADDPAGE_INTENT = 13;
    final int MYPRINT=0;

    private int count = 0;
    private int worksPage;//作品页数
    public int downloadsum = 0;//已下载
    public int downloadshading = 0;
    public int downloaddecoration = 0;

    public ArrayList<String> photoid;// 待下载图片的id
    public String currenturl;// 现在的url地址
    private SharedPreferences sp;
    private DBManager mDbManager;

    int price_tv;
    int lostPhoto_num = 0;
    private ImageView back;
    private TextView mPreview_iv;
    private TextView addpage_iv;
    ArrayList<Page> all_page_list;
    ArrayList<Page> page_list;
    private ProgressDialog progressDialog;
    private PhotoBook photoBook;
    ArrayList<PhotoBook> photoBookArrayList;
    String photoBookJson;
    String swapNewJson;
    String newCropImg;
    private ArrayList<ImageAction> statusList;
    AlertDialog alertDialog;
    String bitmapStr;
    String statuslist;
    String status;
    boolean haschecked = false;
    boolean hasmodify = false;
    private int CANEDIT_TRUE = 0;
    /**
     * Static, so the value is shared by every instance and outlives the activity.
     */
    public static int Sortposition = -1;
    ArrayList<Page> page;
    ArrayList<String> mAllPhotos;
    ArrayList<String> mMd5list;
    PreviewActivity activity;
    ArrayList<OrderItem> orderItems;
    boolean isUpData = false;
    /**
     * Static, shared across instances like Sortposition.
     */
    public static int warningCount = 0;
    public boolean isSort = false;
    private JSONArray jarPhotoList;
    private Gson gson;
    Map<String, Boolean> isUpload = new HashMap<>();
    private TextView right_tv_price;
    private ImageView mEditBookName;
    TextView mBookName;
    private TextView worksNameText;
    private TextView workspage;
    LinearLayout book_info_iv;
    private int mPaperType;
    private int targetWidth;
    private int targetHeight;
    private int workId;
    private ArrayList<String> bitMapList;
    private ArrayList<String> allPhoto;
    private ArrayList<String> allMD5;
    private ArrayList<String> fileTraversal;
    String bList;
    PreviewAdapter adapter;
    int ID;
    LinearLayout mRight_LL;
    String price_six;
    int fileSize;
    int downloadSize;
    private int cover;
    private boolean isdownloaddecoration = false;
    private boolean isdownloadshading = false;
    private ArrayList<String> shadingid;
    private ArrayList<String> decorationid;
    private ArrayList<String> shadingpath;
    private ArrayList<String> decorationpath;

    /**
     * Drives the photo download chain one file at a time. Each DOWNLOAD_OK starts the next file on
     * a new thread until photoid is exhausted, then moves on to the decorations and shadings.
     */
    private Handler downloadhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_PREPARE:
                    // One dialog is reused for every file and by the decoration handler, so only
                    // its title, message and max change.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PhotoBooksActivity.this);
                    }
                    progressDialog.setTitle("下载图片");
                    // downloadsum is zero-based. With downloadsum 0, the dialog reads "下载第1张".
                    progressDialog.setMessage("下载第" + (downloadsum + 1) + "张");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.incrementProgressBy(0);
                    progressDialog.incrementSecondaryProgressBy(1);
                    progressDialog.setCancelable(false);
                    Log.e(TAG, "一共:" + fileSize);
                    // fileSize must be set before DOWNLOAD_PREPARE is sent, or the bar's max is
                    // stale.
                    progressDialog.setMax(fileSize);
                    progressDialog.show();
                    break;
                case DOWNLOAD_WORK:
                    Log.e(TAG, "已下载:" + downloadSize);
                    progressDialog.setProgress(downloadSize);
                    // Integer division, so fileSize must be non-zero when DOWNLOAD_WORK arrives.
                    // downloadSize * 100 stays within int only while downloadSize is below about
                    // 21,474,836 bytes.
                    int percent = downloadSize * 100 / fileSize;
                    break;
                case DOWNLOAD_OK:
                    // 下载结束

                    downloadSize = 0;
                    fileSize = 0;
                    // Incremented before the thread starts, so photoid.get(downloadsum) on that
                    // thread names the next photo.
                    downloadsum++;
                    if (downloadsum < photoid.size()) {

                        // 继续下载下一张图片
                        new Thread() {
                            @Override
                            public void run() {

                                String user_id = sp.getString("uid", "");
                                // With no stored uid, no download starts and no further message
                                // arrives, so the chain stops here.
                                if (!user_id.equals("")) {
                                    // A non-numeric uid throws NumberFormatException on the worker
                                    // thread.
                                    int user_id_int = Integer
                                            .parseInt(user_id);
                                    // Photos are bucketed by uid modulo 1000. For example, uid
                                    // 123456 gives ".../photos/456/123456/<id>_edit.jpg".
                                    int division_number = user_id_int % 1000;
                                    String url = "http://photos.example/photos/"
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
                            if (decorationpath.size() > 0) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        isdownloaddecoration = true;
                                        isdownloadshading = false;
                                        String url = "http://campaign.example"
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
                                        String url = "http://campaign.example"
                                                + shadingpath.get(0);

                                        downloadshadinganddecoration(url);
                                        super.run();
                                    }
                                }.start();

                            }
                        } else {
                            // With nothing extra to fetch, thumbnails are generated right after
                            // the last photo.
                            shengchengsuoluetu();
                        }
                    }
                    break;
                case DOWNLOAD_ERROR:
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
     * Second stage of the chain. The isdownload* flags are set on the worker thread before each
     * download, and DOWNLOAD_OK uses them to decide which counter to advance.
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
                        // Relies on the flag left by the thread that started this download.
                        // Starting another download before this message is handled would change
                        // the flag.
                        if (isdownloaddecoration) {
                            downloaddecoration++;
                        } else {
                            downloadshading++;
                        }
                        // 先下载完所有贴纸，再下载底纹，全部完成后生成缩略图
                        if (downloaddecoration >= decorationpath.size()
                                && downloadshading >= shadingpath.size()) {
                            shengchengsuoluetu();
                        } else if (downloaddecoration < decorationpath.size()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    isdownloadshading = false;
                                    isdownloaddecoration = true;
                                    String url = "http://campaign.example"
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
                                    String url = "http://campaign.example"
                                            + shadingpath.get(downloadshading);
                                    currenturl = url;
                                    downloadshadinganddecoration(url);
                                    super.run();
                                }
                            }.start();
                        }
                        // Reset after the next thread is started. The next file's sizes are
                        // expected to be set after this point.
                        downloadSize = 0;
                        fileSize = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DOWNLOAD_ERROR:
                    Toast.makeText(PhotoBooksActivity.this, "下载贴纸或者挂件失败,请重试", Toast.LENGTH_SHORT).show();
                    // Any failed decoration or shading ends the screen rather than retrying.
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
