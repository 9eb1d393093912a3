package com.velmelio.mimo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.adapter.AllDecorationAdapter;
import com.velmelio.mimo.adapter.BackGroundAdapter;
import com.velmelio.mimo.adapter.DecorationAdapter;
import com.velmelio.mimo.adapter.Penddant_GV_Adapter;
import com.velmelio.mimo.adapter.Penddant_GV_Shading_Adapter;
import com.velmelio.mimo.adapter.ShandingAdapter;
import com.velmelio.mimo.bean.AllDecoration;
import com.velmelio.mimo.bean.Decoration;
import com.velmelio.mimo.bean.PhotoBookBean.Imagebox;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.bean.PhotoBookBean.Shading;
import com.velmelio.mimo.bean.PhotoBookBean.Shadings;
import com.velmelio.mimo.bean.PhotoBookBean.Textbox;
import com.velmelio.mimo.bean.PhotoBookBean.shadingList;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.Image;
import com.velmelio.mimo.common.Constants;
import com.velmelio.mimo.common.Utils;
import com.velmelio.mimo.dealimage.EditorImageActivity;
import com.velmelio.mimo.dealimage.EditorTextActivity;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.FileUtil;
import com.velmelio.mimo.welcome.CircleNavigationBar2;
import com.velmelio.mimo.widget.EditImageView;
import com.ogaclejapan.arclayout.ArcLayout;
import com.umeng.analytics.MobclickAgent;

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
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class EditPhotoBookActivity extends BaseActivity implements OnClickListener {

    /**
     * Tag for this activity's Log calls.
     */
    private String TAG = EditPhotoBookActivity.class.getSimpleName();
    private ImageView reback;
    private ImageView renext;

    /**
     * Shading catalogue read by Utils.judgeShading when GetApp.AllShading is still empty. It is
     * used only to build the grids in showShadingPopUp.
     */
    private List<shadingList> AllShading;
    private CircleNavigationBar2 Pendantcnb;
    private CircleNavigationBar2 Shadingcnb;

    /**
     * Alphabet that getRandom draws four characters from to make layer names such as "img" plus
     * four digits.
     */
    public static final String numberChar = "0123456789";
    /**
     * Message codes for downloadhandler. PREPARE shows the progress dialog, OK and ERROR dismiss
     * it and update the grid adapter, and WORK is matched but changes nothing.
     */
    private static final int DOWNLOAD_PREPARE = 0;
    private static final int DOWNLOAD_WORK = 1;
    private static final int DOWNLOAD_OK = 2;
    private static final int DOWNLOAD_ERROR = 3;

    /**
     * Read from the "is_book" extra, false when the extra is absent.
     */
    private boolean is_book;
    /**
     * Preferences file "editphoto3isfirst". Its key "is" is written as "false" once the first-run
     * tips overlay is tapped, and onWindowFocusChanged reads it to decide whether to show the
     * overlay.
     */
    private SharedPreferences sp;
    private ImageView mBackBtn;
    private Button mSave;
    private ImageView addphoto;
    /**
     * Container of the editor. Its measured size bounds the editor in getMaxLength and is used to
     * centre the arc menu in showEditIcon.
     */
    RelativeLayout mEditImageLayout;
    EditImageView mEditImageView;
    /**
     * Shadow behind the editor, kept 12 px wider and taller than it by updateEditImageView.
     */
    View mEditImageShadowView;
    private RelativeLayout left_layout;

    /**
     * Delete icon hidden by goneDeleteIcon after a sticker is removed.
     */
    ImageView mDeleteBtn;

    private Button editphoto;
    private Button addimage;
    private Button addtext;
    private ImageView imageadd;
    ImageView mRandom_iv;
    private ImageView previouspage;
    private ImageView nextpage;
    private TextView page_num;

    /**
     * Size of the arc menu, read from dimensions in showEditIcon to place the menu centred above
     * the touched point.
     */
    private int deleteMidBtnLayoutWidth, deleteMidBtnLayoutHeight;

    ImageView mAdd_text_iv;

    /**
     * Static mirror of position. initData and the page buttons set it together with position, and
     * changpage and saveExit choose the photoBook slot from it.
     */
    public static int topPosition;

    /**
     * Page being edited as seen by the static helpers getAddIndex() and changePage. The z-order
     * buttons, editText, setFormatSpinner and setShading all work on this object, so it must stay
     * the page the view shows. Undo, redo and the template picker reassign it for that reason.
     */
    private static Page page;
    private PhotoBook photoBook;
    /**
     * One thumbnail entry per position. saveChange and saveExit replace the entry at the edited
     * position with a freshly rendered file; thumbnaillistbydb below holds the same paths as plain
     * strings.
     */
    private ArrayList<PhotoBookBean> thumbnaillist;
    String shadingPath;
    private ArrayList<String> thumbnaillistbydb;

    /**
     * Templates available for the current position, built by ImagePage.getPages from the format
     * JSON. curImagePage is the index of the one applied to the page.
     */
    private ArrayList<ImagePage> imagePagesList;
    int curImagePage;

    /**
     * Largest editor size, set once after the first layout. While either is 0, updateEditImageView
     * returns without changing anything.
     */
    private int mMaxWidth, mMaxHeight;
    /**
     * JSON text of the "format" column of the bookformat row for book_num.
     */
    private String format;
    private DBManager mDbManager;
    private ArcLayout addarcLayout;
    private Button changeimage;
    private Button btn_move;
    private Button btn_down;
    private ArcLayout arc_layout;
    private Button imagedel;
    private int position, book_num;
    private ArrayList<Integer> mCurIndexs;
    private ViewPager mViewPagerGrid;
    private ShandingAdapter sdadapter;
    private TextView vp_adapter_title;

    Textbox textbox;

    /**
     * Request codes that onActivityResult dispatches on. ADD_IMAGE and CHANGE_IMAGE come from the
     * single-photo picker, TEXT and ADDTEXT from the text editor, EDIT_IMAGE from the image
     * editor.
     */
    final int REQUEST_CODE_ADD_IMAGE = 3;
    final int REQUEST_CODE_TEXT = 1;
    final int REQUEST_CODE_ADDTEXT = 2;
    final int REQUEST_CODE_EDIT_IMAGE = 4;
    final int REQUEST_CODE_CHANGE_IMAGE = 5;
    LinearLayout mTemplate;
    LinearLayout mAddPendant;
    private LinearLayout ll_shading;
    LinearLayout ll_background;
    private int worksPage, workid, targetWidth, targetHeight;
    List<Decoration> decorations;
    List<AllDecoration> allDecorations;
    DecorationAdapter adapter;
    ShandingAdapter shandingAdapter;
    private GridView template_gridView;
    private ArrayList<View> mViewPagerGridList;
    private GridView grid;
    private PopupWindow popupWindow;
    private BottomListViewAdapter mBottomListViewAdapter;
    /**
     * Catalogue category that the pager grids read on click. showShadingPopUp resets it to 0.
     */
    private int curviewpage = 0;
    /**
     * Sticker being fetched or added. downloadFile names the cached file by its id, and
     * setDecoration reads it and sets it back to null.
     */
    private Decoration curdecoration;
    /**
     * Shading being fetched or added. Besides naming the cached file, its being non-null tells
     * downloadhandler that a finished download belongs to the shading grid rather than the sticker
     * grid.
     */
    public Shadings curshading;
    public String currenturl;
    private List<Shadings> Shadings;
    RelativeLayout llmain;
    /**
     * fileSize is the reported content length of the current download and downloadSize the bytes
     * copied so far. The handler resets both to 0 after OK or ERROR.
     */
    int fileSize = 0;
    int downloadSize = 0;
    private LinearLayout bj_left;
    private LinearLayout bj_right;
    /**
     * Set to true whenever a template is applied to the page.
     */
    private boolean mHasModify = false;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_photo);
        // init opens the database before initData queries it, and initView finds page_num and the
        // side strips before initData writes to them, so the three calls must keep this order.
        init();
        initView();
        initData();

    }

    // 首次进入时显示操作提示
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, so the tips overlay returns each time the window regains
        // focus until it has been tapped once.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            sp = getSharedPreferences("editphoto3isfirst", MODE_PRIVATE);
            String is = sp.getString("is", "");
            // An empty stored value means the overlay has never been dismissed.
            if (is.equals("") || is == null) {
                View view = View.inflate(this, R.layout.firstcover, null);
                ImageView preview = view.findViewById(R.id.preview);
                preview.setImageBitmap(Utils.readBitMap(this, R.drawable.editphotoisfirst));
                final PopupWindow popupWindow = new PopupWindow(view);

                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.setAnimationStyle(android.R.style.Animation);
                @SuppressWarnings("deprecation")
                Drawable dw = new ColorDrawable(0xB0000000);
                popupWindow.setBackgroundDrawable(dw);
                LinearLayout operationtips = view.findViewById(R.id.operationtips);
                operationtips.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing "false" makes the check above fail on later focus changes.
                        // commit writes synchronously before the popup closes.
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("is", "false");
                        edit.commit();
                        popupWindow.dismiss();
                    }
                });
                // Anchored to the root layout at the bottom centre; with MATCH_PARENT width and
                // height it covers the whole window.
                popupWindow.showAtLocation(llmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    // 处理数据
    @SuppressWarnings("unchecked")
    private void initData() {
        Intent intent = getIntent();
        // Missing extras default to 0 or false, so a caller that omits "position" opens the cover.
        book_num = intent.getIntExtra("book_num", 0);
        is_book = intent.getBooleanExtra("is_book", false);
        position = intent.getIntExtra("position", 0);
        if (position == 0) {
            // Position 0 is labelled as the cover; every other position shows its number.
            page_num.setText("封面");
        } else {
            page_num.setText("" + position);
        }
        topPosition = position;
        showshadow(position);
        worksPage = intent.getIntExtra("worksPage", 0);
        workid = intent.getIntExtra("workid", 0);
        // The page actually edited is picked from photoBook by position just below, so this extra
        // is replaced right away.
        page = (Page) intent.getSerializableExtra("Page");
        photoBook = (PhotoBook) intent.getSerializableExtra("photoBook");
        thumbnaillist = (ArrayList<PhotoBookBean>) intent.getSerializableExtra("thumbnaillist");
        thumbnaillistbydb = (ArrayList<String>) intent.getSerializableExtra("thumbnaillistbydb");
        if (topPosition == 0) {
            page = photoBook.getFront_cover();
        } else if (topPosition == 1) {
            page = photoBook.getTitle_page();
        } else if (topPosition == worksPage) {
            page = photoBook.getCopyright();
        } else {
            page = photoBook.getPage_list().get(topPosition - 2);
        }
        try {
            // Looks up the bookformat row whose product_id equals book_num and reads its "format"
            // column. Any failure here, in the JSON or in getPages, is printed and setup carries
            // on with curImagePage still 0.
            Cursor cs = mDbManager.find("bookformat", new String[] { "product_id" }, new String[] { book_num + "" },
                                        null, null, null);
            format = cs.getString(cs.getColumnIndex("format"));
            cs.close();
            imagePagesList = ImagePage.getPages(new JSONObject(format), topPosition, worksPage);
            for (int i = 0; i < imagePagesList.size(); i++) {
                if (topPosition == 0) {
                    // Placeholder template names are rewritten to the "default" variant first so
                    // that the default template can match. Example: "cover.cover" becomes
                    // "cover.default" and matches the template named "default".
                    if (page.getTemplate_name().equals("cover.cover")) {
                        page.setTemplate_name("cover.default");
                    }
                    // The match compares the template name with its position prefix. If no
                    // template matches, curImagePage keeps its previous value, 0 on first entry.
                    if (("cover." + imagePagesList.get(i).mName).equals(page.getTemplate_name())) {
                        this.curImagePage = i;
                    }
                } else if (topPosition == worksPage) {
                    if (page.getTemplate_name().equals("copyright.copyright")) {
                        page.setTemplate_name("copyright.default");
                    }
                    if (("copyright." + imagePagesList.get(i).mName).equals(page.getTemplate_name())) {
                        this.curImagePage = i;
                    }
                } else {
                    // Odd positions are right-hand pages and even ones left-hand. Example:
                    // position 3 looks for "page.right." names, position 4 for "page.left." names.
                    if (topPosition == 1 || topPosition % 2 == 1) {
                        if (page.getTemplate_name().equals("page.right.page")) {
                            page.setTemplate_name("page.right.default");
                        }
                        if (("page.right." + imagePagesList.get(i).mName).equals(page.getTemplate_name())) {
                            this.curImagePage = i;
                        }
                    } else {
                        if (page.getTemplate_name().equals("page.left.page")) {
                            page.setTemplate_name("page.left.default");
                        }
                        if (("page.left." + imagePagesList.get(i).mName).equals(page.getTemplate_name())) {
                            this.curImagePage = i;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Thumbnail size for getImageUrls, chosen by groups of product ids. Any id outside these
        // groups leaves both values 0.
        if (book_num == 1000 || book_num == 3100 || book_num == 3200 || book_num == 3600 || book_num == 3601) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
        } else if (book_num == 1001 || book_num == 1004 || book_num == 3102 || book_num == 1009 || book_num == 3201) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
        } else if (book_num == 1005 || book_num == 3202 || book_num == 3602) {
            targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
            targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
        }

    }

    // 初始化上下文
    private void init() {
        // The database stays open for the activity; initData and changpage both query it.
        mDbManager = new DBManager(this);
        mDbManager.open();
    }

    // 初始化界面布局
    private void initView() {
        mCurIndexs = new ArrayList<Integer>();
        llmain = this.findViewById(R.id.main);
        // Editor for the whole page; it holds its own current page, returned by GetcurPage.
        mEditImageView = this.findViewById(R.id.edit_image); // 编辑整个相册的editImageView
        mEditImageShadowView = this.findViewById(R.id.shadow_view);
        mEditImageLayout = this.findViewById(R.id.mid_btn_layout);
        mDeleteBtn = this.findViewById(R.id.delete_btn);
        mAdd_text_iv = this.findViewById(R.id.add_text_iv); // 添加文字
        mTemplate = this.findViewById(R.id.ll_template); // 模板
        mAddPendant = this.findViewById(R.id.ll_add_pendant); // 贴纸
        ll_shading = this.findViewById(R.id.ll_shading); // 底纹
        ll_background = this.findViewById(R.id.ll_background); // 背景

        mSave = this.findViewById(R.id.ll_save);
        mBackBtn = this.findViewById(R.id.ll_back);
        addphoto = this.findViewById(R.id.addphoto);
        left_layout = this.findViewById(R.id.left_layout);
        mRandom_iv = this.findViewById(R.id.format_random_iv);
        previouspage = this.findViewById(R.id.previouspage);
        addarcLayout = this.findViewById(R.id.addarcLayout);
        addtext = this.findViewById(R.id.addtext);
        addimage = this.findViewById(R.id.addimage);
        imageadd = this.findViewById(R.id.imageadd);
        btn_down = this.findViewById(R.id.btn_down);
        btn_move = this.findViewById(R.id.btn_move);
        imageadd.setOnClickListener(this);
        addtext.setOnClickListener(this);
        addimage.setOnClickListener(this);
        btn_move.setOnClickListener(this);
        btn_down.setOnClickListener(this);
        previouspage.setOnClickListener(this);

        nextpage = this.findViewById(R.id.nextpage);
        nextpage.setOnClickListener(this);

        editphoto = this.findViewById(R.id.edit);
        editphoto.setOnClickListener(this);
        changeimage = this.findViewById(R.id.changeimage);
        changeimage.setOnClickListener(this);
        imagedel = this.findViewById(R.id.del);
        imagedel.setOnClickListener(this);
        arc_layout = this.findViewById(R.id.arc_layout);
        mRandom_iv.setOnClickListener(this);
        reback = this.findViewById(R.id.reback);
        renext = this.findViewById(R.id.renext);
        reback.setOnClickListener(this);
        renext.setOnClickListener(this);
        page_num = this.findViewById(R.id.page_num);
        bj_left = this.findViewById(R.id.bj_left);
        bj_right = this.findViewById(R.id.bj_right);
        addphoto.setOnClickListener(this);
        mTemplate.setOnClickListener(this);
        mAddPendant.setOnClickListener(this);
        ll_shading.setOnClickListener(this);
        ll_background.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mAdd_text_iv.setOnClickListener(this);

        // Forwards every touch to the view's own onTouchEvent, whose return value decides whether
        // the gesture continues.
        mEditImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return v.onTouchEvent(event);
            }
        });

        // Must run after mEditImageLayout is found: it waits for the first layout to size the
        // editor and apply the template.
        getMaxLength();
        // cachePage is empty here, so both undo and redo start disabled.
        updatebtnbg();
    }

    // 控件监听事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One intent shared by every case that starts another activity; cases that do not start
        // one ignore it.
        Intent intent = new Intent();
        // Label that lets the nested search loops in the z-order cases leave the whole switch
        // after the first swap.
        clickSwitch:
        switch (id) {
        case R.id.format_random_iv:
            // 随机产生底版显示
            Random random = new Random(); // 随机数对象
            for (int j = 0; j < 1; j++) {
                // 产生一个随机数
                int nextInt = random.nextInt(imagePagesList.size());
                if (imagePagesList.get(j).mImageBoxs.size() != 0) {
                }
                setFormatSpinner(nextInt);
            }
            break;
        case R.id.addphoto:// 添加图片
            // Opens the picker in single mode; the chosen path comes back under
            // REQUEST_CODE_ADD_IMAGE.
            intent.setClass(this, SelectSinglePhotosActivity.class);
            intent.putExtra("is_single", true);
            intent.putExtra("workid", workid);
            startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
            break;
        case R.id.add_text_iv:
            addText();
            break;
        // Like back, but with result code 1: the book, both thumbnail lists (the current page's
        // rendered anew) and the position.
        case R.id.ll_save:
            saveExit(1);
            break;

        // Moves the selected layer one step up. All layers share one z-index sequence across image
        // boxes, decorations and text boxes, so the layer whose index is one higher is swapped
        // with the selection. Example: image at 2, text at 3, getAddIndex() 4: 2 < 3, the text
        // becomes 2 and the image 3. A layer already at getAddIndex() - 1 is on top and stays.
        case R.id.btn_move:
            if (mEditImageView.isPhoto) {
                // The selection kind comes from the view: isPhoto uses mSelectPhotoIndex,
                // isSelectText uses mSelectTextIndex, and otherwise the decoration at mNeedBring.
                Imagebox imagebox = page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex);
                if (imagebox.getIndex() < getAddIndex() - 1) {
                    // Image boxes are searched first, then decorations, then text boxes; the first
                    // layer found exactly one step above is swapped.
                    for (int i = 0; i < page.getImagebox_list().size(); i++) {
                        Imagebox ib = page.getImagebox_list().get(i);
                        if (ib.getIndex() == imagebox.getIndex() + 1) {
                            // After setIndex the neighbour holds the old index, so adding 1 to it
                            // gives the selection the neighbour's old index.
                            ib.setIndex(imagebox.getIndex());
                            imagebox.setIndex(ib.getIndex() + 1);
                            goneEditIcon();
                            mEditImageView.setPage(page);
                            mEditImageView.invalidate();
                            break clickSwitch;
                        }
                    }
                    if (page.getDecoration_list().size() > 0) {
                        for (int i = 0; i < page.getDecoration_list().size(); i++) {
                            com.velmelio.mimo.bean.PhotoBookBean.Decoration decoration = page.getDecoration_list().get(i);
                            if (decoration.getIndex() == imagebox.getIndex() + 1) {
                                decoration.setIndex(imagebox.getIndex());
                                imagebox.setIndex(decoration.getIndex() + 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                    if (page.getTextbox_list().size() > 0) {
                        for (int i = 0; i < page.getTextbox_list().size(); i++) {
                            Textbox textbox = page.getTextbox_list().get(i);
                            if (textbox.getIndex() == imagebox.getIndex() + 1) {
                                textbox.setIndex(imagebox.getIndex());
                                imagebox.setIndex(textbox.getIndex() + 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                }
                // Reached when nothing was one step above; the menu is hidden and the page is not
                // redrawn.
                goneEditIcon();
            } else if (mEditImageView.isSelectText) {
                Textbox textbox = page.getTextbox_list().get(mEditImageView.mSelectTextIndex);
                if (textbox.getIndex() < getAddIndex() - 1) {
                    for (int i = 0; i < page.getImagebox_list().size(); i++) {
                        Imagebox ib = page.getImagebox_list().get(i);
                        if (ib.getIndex() == textbox.getIndex() + 1) {
                            ib.setIndex(textbox.getIndex());
                            textbox.setIndex(ib.getIndex() + 1);
                            goneEditIcon();
                            mEditImageView.setPage(page);
                            mEditImageView.invalidate();
                            break clickSwitch;
                        }
                    }
                    if (page.getDecoration_list().size() > 0) {
                        for (int i = 0; i < page.getDecoration_list().size(); i++) {
                            com.velmelio.mimo.bean.PhotoBookBean.Decoration decoration = page.getDecoration_list().get(i);
                            if (decoration.getIndex() == textbox.getIndex() + 1) {
                                decoration.setIndex(textbox.getIndex());
                                textbox.setIndex(decoration.getIndex() + 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                    if (page.getTextbox_list().size() > 0) {
                        for (int i = 0; i < page.getTextbox_list().size(); i++) {
                            Textbox tb = page.getTextbox_list().get(i);
                            if (tb.getIndex() == textbox.getIndex() + 1) {
                                tb.setIndex(textbox.getIndex());
                                textbox.setIndex(tb.getIndex() + 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                }
                goneEditIcon();
            } else {
                // Neither a photo nor a text box is selected, so the selection is taken as the
                // decoration at mNeedBring.
                com.velmelio.mimo.bean.PhotoBookBean.Decoration dt = page.getDecoration_list()
                                                                       .get(mEditImageView.mNeedBring);
                if (dt.getIndex() < getAddIndex() - 1) {
                    for (int i = 0; i < page.getImagebox_list().size(); i++) {
                        Imagebox ib = page.getImagebox_list().get(i);
                        if (ib.getIndex() == dt.getIndex() + 1) {
                            ib.setIndex(dt.getIndex());
                            dt.setIndex(ib.getIndex() + 1);
                            goneEditIcon();
                            mEditImageView.setPage(page);
                            mEditImageView.invalidate();
                            break clickSwitch;
                        }
                    }
                    if (page.getDecoration_list().size() > 0) {
                        for (int i = 0; i < page.getDecoration_list().size(); i++) {
                            com.velmelio.mimo.bean.PhotoBookBean.Decoration decoration = page.getDecoration_list().get(i);
                            if (decoration.getIndex() == dt.getIndex() + 1) {
                                decoration.setIndex(dt.getIndex());
                                dt.setIndex(decoration.getIndex() + 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                    if (page.getTextbox_list().size() > 0) {
                        for (int i = 0; i < page.getTextbox_list().size(); i++) {
                            Textbox tb = page.getTextbox_list().get(i);
                            if (tb.getIndex() == dt.getIndex() + 1) {
                                tb.setIndex(dt.getIndex());
                                dt.setIndex(tb.getIndex() + 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                }
                goneEditIcon();
            }
            break;
        case R.id.btn_down:
            // bottom is the lowest index a layer may be moved down to. A page with a shading keeps
            // index 0 below everything else, so bottom becomes 1. Example: shading at 0 and image
            // at 1: 1 > 1 fails and the image stays. Without a shading, image at 1 and text at 0
            // swap to 0 and 1.
            int bottom = 0;
            if (page.getShadingbox_list().size() > 0) {
                bottom = 1;
            }
            if (mEditImageView.isPhoto) {
                Imagebox imagebox = page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex);
                if (imagebox.getIndex() > bottom) {
                    for (int i = 0; i < page.getImagebox_list().size(); i++) {
                        Imagebox ib = page.getImagebox_list().get(i);
                        // Looks for the layer directly below the selection, whose index plus 1
                        // equals the selection's.
                        if (ib.getIndex() + 1 == imagebox.getIndex()) {
                            ib.setIndex(imagebox.getIndex());
                            imagebox.setIndex(ib.getIndex() - 1);
                            goneEditIcon();
                            mEditImageView.setPage(page);
                            mEditImageView.invalidate();
                            break clickSwitch;
                        }
                    }

                    if (page.getDecoration_list().size() > 0) {
                        for (int i = 0; i < page.getDecoration_list().size(); i++) {
                            com.velmelio.mimo.bean.PhotoBookBean.Decoration decoration = page.getDecoration_list().get(i);
                            if (decoration.getIndex() + 1 == imagebox.getIndex()) {
                                decoration.setIndex(imagebox.getIndex());
                                imagebox.setIndex(decoration.getIndex() - 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                    if (page.getTextbox_list().size() > 0) {
                        for (int i = 0; i < page.getTextbox_list().size(); i++) {
                            Textbox textbox = page.getTextbox_list().get(i);
                            if (textbox.getIndex() + 1 == imagebox.getIndex()) {
                                textbox.setIndex(imagebox.getIndex());
                                imagebox.setIndex(textbox.getIndex() - 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                }
                goneEditIcon();
            } else if (mEditImageView.isSelectText) {
                Textbox textbox = page.getTextbox_list().get(mEditImageView.mSelectTextIndex);
                if (textbox.getIndex() > bottom) {
                    for (int i = 0; i < page.getImagebox_list().size(); i++) {
                        Imagebox ib = page.getImagebox_list().get(i);
                        if (ib.getIndex() + 1 == textbox.getIndex()) {
                            ib.setIndex(textbox.getIndex());
                            textbox.setIndex(ib.getIndex() - 1);
                            goneEditIcon();
                            mEditImageView.setPage(page);
                            mEditImageView.invalidate();
                            break clickSwitch;
                        }
                    }
                    if (page.getDecoration_list().size() > 0) {
                        for (int i = 0; i < page.getDecoration_list().size(); i++) {
                            com.velmelio.mimo.bean.PhotoBookBean.Decoration decoration = page.getDecoration_list()
                                                                                           .get(i);
                            if (decoration.getIndex() + 1 == textbox.getIndex()) {
                                decoration.setIndex(textbox.getIndex());
                                textbox.setIndex(decoration.getIndex() - 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                    if (page.getTextbox_list().size() > 0) {
                        for (int i = 0; i < page.getTextbox_list().size(); i++) {
                            Textbox tb = page.getTextbox_list().get(i);
                            if (tb.getIndex() + 1 == textbox.getIndex()) {
                                tb.setIndex(textbox.getIndex());
                                textbox.setIndex(tb.getIndex() - 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                }
                goneEditIcon();
            } else {
                com.velmelio.mimo.bean.PhotoBookBean.Decoration dt = page.getDecoration_list()
                                                                       .get(mEditImageView.mNeedBring);
                if (dt.getIndex() > bottom) {
                    for (int i = 0; i < page.getImagebox_list().size(); i++) {
                        Imagebox ib = page.getImagebox_list().get(i);
                        if (ib.getIndex() + 1 == dt.getIndex()) {
                            ib.setIndex(dt.getIndex());
                            dt.setIndex(ib.getIndex() - 1);
                            goneEditIcon();
                            mEditImageView.setPage(page);
                            mEditImageView.invalidate();
                            break clickSwitch;
                        }
                    }
                    if (page.getDecoration_list().size() > 0) {
                        for (int i = 0; i < page.getDecoration_list().size(); i++) {
                            com.velmelio.mimo.bean.PhotoBookBean.Decoration decoration = page.getDecoration_list().get(i);
                            if (decoration.getIndex() + 1 == dt.getIndex()) {
                                decoration.setIndex(dt.getIndex());
                                dt.setIndex(decoration.getIndex() - 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                    if (page.getTextbox_list().size() > 0) {
                        for (int i = 0; i < page.getTextbox_list().size(); i++) {
                            Textbox tb = page.getTextbox_list().get(i);
                            if (tb.getIndex() + 1 == dt.getIndex()) {
                                tb.setIndex(dt.getIndex());
                                dt.setIndex(tb.getIndex() - 1);
                                goneEditIcon();
                                mEditImageView.setPage(page);
                                mEditImageView.invalidate();
                                break clickSwitch;
                            }
                        }
                    }
                }
                goneEditIcon();
            }
            break;
        case R.id.edit:
            if (mEditImageView.isPhoto) {
                intent.setClass(this, EditorImageActivity.class);
                // A box with no photo yet gets a blank Image of the box's size and position,
                // attached to the box before being sent, so the editor always receives an image.
                if (page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex).getImage() != null) {
                    intent.putExtra("image", page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex).getImage());
                } else {
                    Imagebox imagebox = page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex);
                    Image image = new Image();
                    image.setFileName("");
                    image.setWidth(imagebox.getWidth());
                    image.setRotation(0);
                    image.setHeight(imagebox.getHeight());
                    image.setX(imagebox.getX());
                    image.setY(imagebox.getY());
                    imagebox.setImage(image);
                    intent.putExtra("image", image);
                }
                // The box size and the view's current scale let the image editor work in the same
                // units as the page.
                intent.putExtra("page_width", page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex).getWidth());
                intent.putExtra("page_height", page.getImagebox_list()
                                                   .get(mEditImageView.mSelectPhotoIndex)
                                                   .getHeight());
                intent.putExtra("pre_scale", mEditImageView.mScale);
                intent.putExtra("workid", workid);
                startActivityForResult(intent, REQUEST_CODE_EDIT_IMAGE);
            } else {
                // start EditorTextActivity
                editText();
            }
            break;
        case R.id.del:
            // The delete calls follow the same three selection kinds as the z-order buttons.
            if (mEditImageView.isPhoto) {
                mEditImageView.DelImageBox();
            } else if (mEditImageView.isSelectText) {
                mEditImageView.DelTextBox();
            } else {
                mEditImageView.DelPendant();
            }
            goneEditIcon();
            break;

        case R.id.changeimage: // 切换图片
            // Same picker as adding, but the result replaces the photo in the selected box.
            intent.setClass(this, SelectSinglePhotosActivity.class);
            intent.putExtra("is_single", true);
            intent.putExtra("workid", workid);
            startActivityForResult(intent, REQUEST_CODE_CHANGE_IMAGE);
            break;
        case R.id.ll_back:

            // Result code 2 returns the book like save, after the same thumbnail rendering.
            saveExit(2);
            break;
        case R.id.previouspage:
            if (position == 0) {
                Toast.makeText(EditPhotoBookActivity.this, "已经是封面了", Toast.LENGTH_SHORT).show();
            } else {
                // The thumbnail for the page being left is rendered on a worker thread before the
                // position changes. The undo history is cleared afterwards, so undo only covers
                // the page shown.
                saveChange(position);
                goneEditIcon();
                --position;
                topPosition = position;
                if (topPosition == 0) {
                    page_num.setText("封面");
                } else {
                    page_num.setText("" + position);
                }
                showshadow(topPosition);
                // changpage loads the new page, rebuilds the template list and hands both to the
                // view.
                changpage();
                cachePage.clear();
                renextsum = 1;
                updatebtnbg();
            }
            break;
        case R.id.nextpage:
            if (position == worksPage) {
                Toast.makeText(EditPhotoBookActivity.this, "已经是版权页了", Toast.LENGTH_SHORT).show();
            } else {
                saveChange(position);
                goneEditIcon();
                ++position;
                topPosition = position;
                if (topPosition == 0) {
                    page_num.setText("封面");
                } else {
                    page_num.setText("" + position);
                }
                showshadow(topPosition);
                changpage();
                cachePage.clear();
                renextsum = 1;
                updatebtnbg();
            }
            break;

        case R.id.addimage:
            // Analytics event, then the same picker flow as addphoto.
            MobclickAgent.onEvent(this, "Editor_Click_Addpictures");
            intent.setClass(this, SelectSinglePhotosActivity.class);
            intent.putExtra("is_single", true);
            intent.putExtra("workid", workid);
            startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
            break;
        case R.id.addtext:
            MobclickAgent.onEvent(this, "Editor_Click_AddText");
            addText();
            break;
        case R.id.imageadd:
            // The view's tag toggles between "0" and "1" to show or hide the add menu, so the tag
            // must be set before the first tap.
            if (imageadd.getTag().toString().equals("0")) {
                addarcLayout.setVisibility(View.VISIBLE);
                imageadd.setTag("1");
            } else {
                addarcLayout.setVisibility(View.GONE);
                imageadd.setTag("0");
            }
            break;
        case R.id.ll_background:
            // 设置产品背景色
            showbackgroundPopUp(llmain);
            break;
        case R.id.ll_shading:
            // 底纹
            showShadingPopUp(llmain);
            break;
        case R.id.ll_add_pendant:
            // 贴纸
            showPendantPopUp(llmain);
            break;

        case R.id.ll_template:
            showPopUp(llmain);
            break;
        case R.id.reback:// 撤销
            if (renextsum < 1) {
                // Values below 1 are raised to 2 before use.
                renextsum = 2;
            }
            // Index counted from the end of cachePage. Example: 3 snapshots and renextsum 2 give
            // index 1; reNext raises renextsum to 3, so the next press reads index 0.
            int rebackindex = cachePage.size() - renextsum;
            reNext(rebackindex);
            goneEditIcon();
            break;
        // Redo goes through reBack. After an undo the page shown is snapshot
        // cachePage.size() - renextsum + 1, so redo reads the one after it. reBack lowers
        // renextsum, so each press moves one snapshot toward the newest.
        case R.id.renext: // 重做
            // Example: 4 snapshots and renextsum 3 read index 3; reBack lowers renextsum to 2,
            // after which updatebtnbg disables redo.
            int nextindex = cachePage.size() - renextsum + 2;
            reBack(nextindex);
            goneEditIcon();
            break;
        default:
            break;
        }
    }

    /**
     * Page snapshots for undo and redo. It is public; this activity reads and restores from it and
     * clears it whenever the page changes.
     */
    public ArrayList<Page> cachePage = new ArrayList<Page>();
    /**
     * Offset from the end of cachePage that undo and redo count from. It starts at 1, is reset to
     * 1 on page turns, rises with undo and falls with redo.
     */
    public int renextsum = 1;

    /**
     * Restores snapshot index into the view, the static page and the photoBook slot of the
     * current position, then adds 1 to renextsum. When index is the newest snapshot, the view's
     * page is saved first and renextsum grows by 2 in total. An index outside cachePage changes
     * only the button states.
     */
    public void reNext(int index) {
        for (int i = 0; i < cachePage.size(); i++) {
            if (index == i) {
                Page mPage = cachePage.get(i);
                if (index == cachePage.size() - 1) {
                    mEditImageView.savePage();
                    renextsum = renextsum + 1;
                }
                mEditImageView.setPage(mPage);
                // changePage keeps the static page the same object as the one the view now shows,
                // so getAddIndex() and the z-order buttons read the restored snapshot.
                changePage(mPage);
                if (position == 0) {
                    photoBook.setFront_cover(mPage);
                } else if (position == 1) {
                    photoBook.setTitle_page(mPage);
                } else if (position == worksPage) {
                    photoBook.setCopyright(mPage);// 版权页
                } else {
                    photoBook.getPage_list().set(position - 2, mPage);
                }
                mEditImageView.requestLayout();
                mEditImageView.invalidate();
                renextsum = renextsum + 1;
            }
        }
        updatebtnbg();
    }

    /**
     * Redo counterpart of reNext: puts snapshot index into the view, the static page and the
     * photoBook slot of the current position, then lowers renextsum by 1. It never calls savePage.
     * An index outside cachePage changes only the button states.
     */
    public void reBack(int index) {
        for (int i = 0; i < cachePage.size(); i++) {
            if (index == i) {
                Page mPage = cachePage.get(i);
                mEditImageView.setPage(mPage);
                changePage(mPage);
                if (position == 0) {
                    photoBook.setFront_cover(mPage);
                } else if (position == 1) {
                    photoBook.setTitle_page(mPage);
                } else if (position == worksPage) {
                    photoBook.setCopyright(mPage);// 版权页
                } else {
                    photoBook.getPage_list().set(position - 2, mPage);
                }
                mEditImageView.requestLayout();
                mEditImageView.invalidate();
                renextsum = renextsum - 1;
            }
        }
        updatebtnbg();
    }

    /**
     * Undo stays enabled while renextsum is at most cachePage.size(), which keeps the computed
     * index at 0 or above. Redo is enabled while renextsum is above 2, while a newer snapshot than
     * the one shown is left. With no snapshots both are disabled.
     */
    public void updatebtnbg() {
        if (cachePage.size() == 0) {
            reback.setBackgroundResource(R.drawable.un_chexiao);
            reback.setEnabled(false);
            renext.setBackgroundResource(R.drawable.un_chongzuo);
            renext.setEnabled(false);
        } else {
            // Example: 3 snapshots and renextsum 4 disable undo, because 3 - 4 would point before
            // the first snapshot.
            if (renextsum > cachePage.size()) {
                reback.setBackgroundResource(R.drawable.un_chexiao);
                reback.setEnabled(false);
            } else {
                reback.setBackgroundResource(R.drawable.chexiaobtn);
                reback.setEnabled(true);
            }
            if (renextsum > 2) {
                renext.setBackgroundResource(R.drawable.chongzuobtn);
                renext.setEnabled(true);
            } else {
                renext.setBackgroundResource(R.drawable.un_chongzuo);
                renext.setEnabled(false);
            }
        }
    }

    // 返回方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancel, is ignored for every request.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_ADD_IMAGE:
                String image_url = data.getStringExtra("image_url");
                // Width and height of the picked file, read without changing the page.
                int[] bitmapWH = Utils.getBitmapWH(image_url);

                // Fits the picture so its longer side is 100, keeping the ratio; the shorter
                // side is truncated. Example: 4000x3000 gives 100x75; 4500x3000 gives 100x66.
                int mWidth, mHeight;
                if (bitmapWH[0] > bitmapWH[1]) {
                    mWidth = 100;
                    mHeight = (int) ((long) bitmapWH[1] * 100 / bitmapWH[0]);
                } else {
                    mWidth = (int) ((long) bitmapWH[0] * 100 / bitmapWH[1]);
                    mHeight = 100;
                }

                // 添加图片
                int addIndex = getAddIndex();
                String random = getRandom();
                Imagebox imagebox = new Imagebox();
                imagebox.setHeight(mHeight);
                imagebox.setWidth(mWidth);
                imagebox.setIndex(addIndex);
                imagebox.setX(0);
                imagebox.setY(0);
                imagebox.setRotation(0);
                // Name is "img" plus four digits from getRandom.
                imagebox.setName("img" + random);
                Image image = new Image();
                image.setHeight(mHeight);
                image.setWidth(mWidth);
                image.setX(0);
                image.setY(0);
                image.setRotation(0);
                image.setFileName(image_url);

                File file = new File(image_url);
                // The image id is whatever Utils.getMd5ByFile returns for the picked file.
                image.setId(com.velmelio.mimo.util.Utils.getMd5ByFile(file));

                imagebox.setImage(image);
                // The box starts at page position 0,0 with the fitted size; the view adds it to
                // its page and bitmap list.
                mEditImageView.addImageBox(imagebox);
                break;
            case REQUEST_CODE_CHANGE_IMAGE: // 切换图片

                String changeimage_url = data.getStringExtra("image_url");
                // Decoded bitmap stored in the view's bitmap list at the selected index, so the
                // view draws it without reloading.
                Bitmap mImageBitmap = Utils.decodeFile(changeimage_url);
                Image currentImage = page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex).getImage();
                // An empty box gets a new Image fitted inside it. A box that already holds a photo
                // keeps that image's position and size; only the file and id change.
                if (currentImage == null) {
                    Imagebox changeimagebox = page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex);
                    Image changeimage = new Image();
                    int[] wh = Utils.getBitmapWH(changeimage_url);
                    int mWidth2, mHeight2;
                    // Fits the picture along the box side matching its longer side. Example: box
                    // 200x200, picture 4000x3000: width 200, height 3000 / (4000 / 200) = 150.
                    if (wh[0] > wh[1]) {
                        mWidth2 = (int) changeimagebox.getWidth();
                        mHeight2 = (int) (wh[1] / (wh[0] / (changeimagebox.getWidth())));
                    } else {
                        mWidth2 = (int) (wh[0] / (wh[1] / (changeimagebox.getHeight())));
                        mHeight2 = (int) changeimagebox.getHeight();
                    }
                    int mY, mX;
                    // Centres the picture along the side where it is smaller than the box. Example
                    // continued: height 150 in a 200 box gives y = 25, while width 200 equals the
                    // box so x = 0.
                    if (mHeight2 == changeimagebox.getHeight() || mHeight2 > changeimagebox.getHeight()) {
                        mY = 0;
                    } else {
                        mY = (int) ((changeimagebox.getHeight() - mHeight2) / 2.0);
                    }
                    if (mWidth2 == changeimagebox.getWidth() || mWidth2 > changeimagebox.getWidth()) {
                        mX = 0;
                    } else {
                        mX = (int) ((changeimagebox.getWidth() - mWidth2) / 2.0);
                    }

                    File changeimagefile = new File(changeimage_url);
                    changeimage.setId(com.velmelio.mimo.util.Utils.getMd5ByFile(changeimagefile));
                    changeimage.setFileName(changeimage_url);
                    changeimage.setWidth(mWidth2);
                    changeimage.setRotation(0);
                    changeimage.setHeight(mHeight2);
                    changeimage.setX(mX);
                    changeimage.setY(mY);

                    page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex).setImage(changeimage);
                    mEditImageView.mPhotoBitmapList.set(mEditImageView.mSelectPhotoIndex, mImageBitmap);
                    mEditImageView.requestLayout();
                } else {
                    mEditImageView.mPhotoBitmapList.set(mEditImageView.mSelectPhotoIndex, mImageBitmap);
                    page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex).getImage().setFileName(changeimage_url);
                    File changeimagefile = new File(changeimage_url);
                    page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex).getImage().setId(com.velmelio.mimo.util.Utils.getMd5ByFile(changeimagefile));
                    mEditImageView.requestLayout();
                }

                break;
            case REQUEST_CODE_EDIT_IMAGE: // 编辑图片
                Image imageresult = (Image) data.getSerializableExtra("image");
                boolean imageischange = data.getBooleanExtra("imageischange", false);

                // When the editor reports a change, a returned image is decoded into the selected
                // box's place in the bitmap list, and a null image clears that place. Without a
                // change the bitmap list is left as it is. In every case the box then takes the
                // returned image, and a null one empties the box.
                if (imageischange) {
                    if (imageresult != null) {
                        Bitmap mImageBitmap2 = Utils.decodeFile(imageresult.getFileName());
                        // A failure while storing the bitmap is printed, and the image is still
                        // assigned to the box below.
                        try {
                            mEditImageView.mPhotoBitmapList.set(mEditImageView.mSelectPhotoIndex, mImageBitmap2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mEditImageView.mPhotoBitmapList.set(mEditImageView.mSelectPhotoIndex, null);
                    }
                }
                page.getImagebox_list().get(mEditImageView.mSelectPhotoIndex).setImage(imageresult);
                mEditImageView.requestLayout();
                break;
            case REQUEST_CODE_ADDTEXT:
                // The editor returns the whole page with the new text box last, where addText put
                // it. Only that text box is taken into the view's page.
                if (data != null) {
                    Page page = (Page) data.getSerializableExtra("page");
                    Textbox textbox = page.getTextbox_list().get(page.getTextbox_list().size() - 1);
                    mEditImageView.addTextBox(textbox);
                }
                break;
            case REQUEST_CODE_TEXT:
                // The text box at the selected index of the returned page is pushed back into the
                // view's page.
                if (data != null) {
                    // Stored in text_result and logged; the page's text box below is what the view
                    // actually uses.
                    text_result = data.getStringExtra("text");
                    Log.e(TAG, "text==" + text_result);
                    Page page = (Page) data.getSerializableExtra("page");
                    // mSelectTextIndex is the selection from before the editor opened, which is
                    // the index editText sent as "position".
                    mEditImageView.setTextBox(page.getTextbox_list().get(mEditImageView.mSelectTextIndex));
                    mEditImageView.postInvalidate();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Last text returned by the text editor; it is only logged.
     */
    String text_result;

    // 随机产生底版
    private void setFormatSpinner(int formatSpinnerIndex) {
        // Template name prefix follows the same position rules as initData.
        if (position == 0) {
            page.setTemplate_name("cover." + imagePagesList.get(formatSpinnerIndex).mName);
        } else if (position == worksPage) {
            page.setTemplate_name("copyright." + imagePagesList.get(formatSpinnerIndex).mName);
        } else {
            if (position == 1 || position % 2 == 1) {
                page.setTemplate_name("page.right." + imagePagesList.get(formatSpinnerIndex).mName);
            } else {
                page.setTemplate_name("page.left." + imagePagesList.get(formatSpinnerIndex).mName);
            }
        }
        mHasModify = true;
        ImagePage curPage = imagePagesList.get(formatSpinnerIndex);
        // Extra image boxes are dropped from the end. Example: 3 boxes and a 2-box template remove
        // box 2; a 4-box template instead appends two empty boxes below.
        if (curPage.mImageBoxs.size() < page.getImagebox_list().size()) {
            for (int i = page.getImagebox_list().size() - 1; i >= curPage.mImageBoxs.size(); i--) {
                page.getImagebox_list().remove(i);
            }
        }
        for (int i = 0; i < curPage.mImageBoxs.size(); i++) {
            ImagePage.ImageBox imageBox = curPage.mImageBoxs.get(i);
            if (page.getImagebox_list().size() <= i) {
                // 原来没
                Imagebox imagebox = new Imagebox();
                imagebox.setHeight(imageBox.mHeight);
                imagebox.setWidth(imageBox.mWidth);
                imagebox.setIndex(imageBox.mIndex);
                imagebox.setX(imageBox.mX);
                imagebox.setY(imageBox.mY);
                imagebox.setName(imageBox.mName);
                imagebox.setImage(null);
                page.getImagebox_list().add(imagebox);
            } else {
                // 原来有
                Imagebox imagebox = page.getImagebox_list().get(i);
                Image image = imagebox.getImage();
                if (image != null) {
                    // Arguments go in as file name, box height, box width. The resulting size and
                    // offset replace the photo's so it is refitted to the new box.
                    ImageAction.Image scaledImage = new ImageAction.Image(image.getFileName(), imageBox.mHeight,
                                                                          imageBox.mWidth);
                    image.setWidth(scaledImage.mWidth);
                    image.setHeight(scaledImage.mHeight);
                    image.setX(scaledImage.mX);
                    image.setY(scaledImage.mY);
                }
                imagebox.setHeight(imageBox.mHeight);
                imagebox.setWidth(imageBox.mWidth);
                imagebox.setIndex(imageBox.mIndex);
                imagebox.setX(imageBox.mX);
                imagebox.setY(imageBox.mY);
                imagebox.setName(imageBox.mName);
            }

        }

        // The view receives the template and the page before the editor is resized to the
        // template's ratio.
        mEditImageView.setImagePage(curPage);
        mEditImageView.setPage(page);
        curImagePage = formatSpinnerIndex;
        updateEditImageView(curImagePage);
    }

    /**
     * Waits for the container's first layout, because its size is 0 before then.
     */
    public void getMaxLength() {
        mEditImageLayout = this.findViewById(R.id.mid_btn_layout);
        mEditImageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int maxWidth = mEditImageLayout.getWidth();
                int maxHeight = mEditImageLayout.getHeight();
                Utils.dip2px(EditPhotoBookActivity.this, 20);
                // Fixed margins are subtracted from the container size. Example: a 1000x600
                // container gives mMaxWidth 884 and mMaxHeight 558.
                mMaxHeight = maxHeight - 22 - 20;
                mMaxWidth = maxWidth - 96 - 20;
                // Removed at once, so the sizing and template setup below run for the first layout
                // only.
                mEditImageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // From here on the editor has real limits, so the initial template and page are
                // applied and the size fitted.
                ImagePage curPage = imagePagesList.get(curImagePage);
                mEditImageView.setImagePage(curPage);
                mEditImageView.setPage(page);
                updateEditImageView(curImagePage);
                mEditImageView.requestLayout();
            }
        });
    }

    /**
     * Fits the template's aspect ratio into mMaxWidth by mMaxHeight. Example: limits 884x558 and a
     * 400x300 template: height 300*884/400 = 663 exceeds 558, so height 558 and width 400*558/300
     * = 744; the shadow becomes 756x570. Integer division truncates both values.
     */
    public void updateEditImageView(int position) {
        if (this.mMaxWidth <= 0 || this.mMaxHeight <= 0) {
            return;
        }
        ImagePage curPage = imagePagesList.get(position);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mEditImageView.getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) this.mEditImageShadowView.getLayoutParams();
        lp.width = this.mMaxWidth;
        lp.height = curPage.mHeight * this.mMaxWidth / curPage.mWidth;
        if (lp.height > this.mMaxHeight) {
            lp.height = this.mMaxHeight;
            lp.width = curPage.mWidth * this.mMaxHeight / curPage.mHeight;
        }

        lp2.width = lp.width + 12;
        lp2.height = lp.height + 12;

        this.mEditImageView.setLayoutParams(lp);
        this.mEditImageShadowView.setLayoutParams(lp2);
        mEditImageView.postInvalidate();
    }

    /**
     * 点击删除图标后删除其对应的贴纸对象
     */
    public void deletePandent() {
        // Removes the sticker the view has marked for deletion, redraws, then hides the icon.
        mEditImageView.deletePendant();
        mEditImageView.invalidate();
        goneDeleteIcon();
    }

    /**
     * 隐藏删除按钮
     */
    public void goneDeleteIcon() {
        mDeleteBtn.setVisibility(View.GONE);
    }

    /**
     * 弹出模板popupWindow
     * 
     * @param v
     *            在此view的右侧弹出
     */
    @SuppressWarnings("deprecation")
    private void showPopUp(View v) {
        // The popup's height equals the anchor's and its left edge sits at the anchor's right
        // edge.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        View view = View.inflate(this, R.layout.template_layout, null);
        template_gridView = view.findViewById(R.id.template_gridView);

        mBottomListViewAdapter = new BottomListViewAdapter();
        mBottomListViewAdapter.setData(imagePagesList);
        // setSelectPosition also writes curImagePage, so the current template shows as selected.
        mBottomListViewAdapter.setSelectPosition(curImagePage);
        template_gridView.setAdapter(mBottomListViewAdapter);
        // Picking an entry resets the page to the new template through
        // mBottomListViewItemClickListener.
        template_gridView.setOnItemClickListener(mBottomListViewItemClickListener);

        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, v.getHeight());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focusable and outside-touchable with a background drawable, so a tap outside closes the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), location[1]);
    }

    /**
     * 弹出背景popupWindow
     * 
     * @param v
     *            在此view的右侧弹出
     */
    @SuppressWarnings("deprecation")
    private void showbackgroundPopUp(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        View view = View.inflate(this, R.layout.background_layout, null);
        GridView background_gridView = view.findViewById(R.id.background_gridView);

        // Fixed palette of 18 colours; a tapped cell applies the entry at the same position.
        final List<String> list = new ArrayList<String>();
        list.add("#FFFFFF");
        list.add("#424142");
        list.add("#ded8d3");
        list.add("#fac6c6");
        list.add("#de8396");
        list.add("#d65859");
        list.add("#f7e252");
        list.add("#e99709");
        list.add("#ba9756");
        list.add("#925948");
        list.add("#9092ad");
        list.add("#86a5d1");
        list.add("#5e75b9");
        list.add("#9bd3cd");
        list.add("#49a1a0");
        list.add("#98cf3e");
        list.add("#60b534");
        list.add("#648029");
        BackGroundAdapter bgadapter = new BackGroundAdapter(list, this);
        background_gridView.setAdapter(bgadapter);
        background_gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the colour to the view's page and redraws; the popup stays open for more
                // picks.
                mEditImageView.changeBackground(list.get(position));
                mEditImageView.postInvalidate();
            }
        });

        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, v.getHeight());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), location[1]);
    }

    /**
     * 弹出贴纸popupWindow
     * 
     * @param v
     *            在此view的右侧弹出
     */
    @SuppressWarnings("deprecation")
    private void showPendantPopUp(View v) {
        // Two-level grid: sticker categories first, then the stickers of the tapped category. Item
        // 0 of the sticker grid returns to the categories.
        LayoutInflater inflater = LayoutInflater.from(this);
        mViewPagerGridList = new ArrayList<View>();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        View view = View.inflate(this, R.layout.penddant_vp_layout, null);
        vp_adapter_title = view.findViewById(R.id.vp_adapter_title);
        vp_adapter_title.setText("贴纸");
        final GridView gv_AllDecoration = view.findViewById(R.id.gv_AllDecoration);
        final GridView gv_Decoration = view.findViewById(R.id.gv_Decoration);

        // 判断是否已经加载贴纸数据
        if (GetApp.AllDecoration != null && GetApp.AllDecoration.size() > 0) {
            // 直接读取一级菜单

            gv_AllDecoration.setAdapter(new AllDecorationAdapter(this, GetApp.AllDecoration));
            gv_AllDecoration.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter is kept in a field because the sticker click listener and
                    // downloadhandler read it.
                    adapter = new DecorationAdapter(EditPhotoBookActivity.this,
                                                    GetApp.AllDecoration.get(position).getDecoration());
                    gv_Decoration.setAdapter(adapter);
                    gv_Decoration.setVisibility(View.VISIBLE);
                    gv_AllDecoration.setVisibility(View.GONE);
                }
            });

            gv_Decoration.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    if (position == 0) {
                        // 返回 main menu
                        gv_Decoration.setVisibility(View.GONE);
                        gv_AllDecoration.setVisibility(View.VISIBLE);
                    } else {
                        // Only one sticker download runs at a time. isDowmD is cleared by
                        // setDecoration or by the handler's error case.
                        if (isDowmD) {
                            Toast.makeText(EditPhotoBookActivity.this, "请等待前一张贴纸下载完成", Toast.LENGTH_LONG).show();
                        } else {
                            isDowmD = true;
                            final Decoration decoration = adapter.getItem(position);
                            // Cached file named decoration plus the sticker id; getImageUrls and
                            // downloadFile use the same name.
                            String filePath = Environment.getExternalStorageDirectory() + File.separator + "myfile/"
                                    + "decoration" + decoration.getId() + ".jpg";
                            // 记录当前下载的对象
                            curdecoration = decoration;
                            // A cached file is added at once; otherwise the cell is marked busy
                            // and the file is fetched on a worker thread.
                            if (com.velmelio.mimo.util.Utils.checkFileExists(filePath)) {
                                setDecoration();
                            } else {
                                // 更新状态
                                adapter.map.put(position, true);
                                adapter.notifyDataSetChanged();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        downloadFile(MIMO.ASSETS + decoration.getUrl(),
                                                     position);
                                    }
                                }.start();
                            }
                        }
                    }
                }
            });
        } else {
            // 重新读取数据
            allDecorations = com.velmelio.mimo.util.Utils.judgePendantDecoration(this);
            // A null or empty catalogue shows a toast and opens nothing.
            if (allDecorations == null || allDecorations.size() == 0) {
                Toast.makeText(this, "请检查网络再重试", Toast.LENGTH_LONG).show();
                return;
            }
            // Grids are built per category of GetApp.AllDecoration; each click reads category
            // curviewpage at the clicked position and downloads without the one-at-a-time check.
            for (int index = 0; index < GetApp.AllDecoration.size(); index++) {
                decorations = GetApp.AllDecoration.get(index).getDecoration();
                grid = (GridView) inflater.inflate(R.layout.item_gv_viewpager, mViewPagerGrid, false);
                grid.setAdapter(new Penddant_GV_Adapter(this, decorations, index));
                grid.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        final Decoration decoration = GetApp.AllDecoration.get(curviewpage).getDecoration()
                                                                         .get(position);
                        curdecoration = decoration;
                        new Thread(new Runnable() {
                            public void run() {
                                downloadFile(MIMO.ASSETS + decoration.getUrl(), position);
                            }
                        }).start();
                    }
                });
                mViewPagerGridList.add(grid);
            }
            // The catalogue is read now: the popup opens as when it was loaded before.
            showPendantPopUp(v);
            return;
        }
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, v.getHeight());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), location[1]);
    }

    /**
     * 弹出底纹popupWindow
     * 
     * @param v
     *            在此view的右侧弹出
     */
    @SuppressWarnings("deprecation")
    private void showShadingPopUp(View v) {
        // Category 0 of the shading catalogue is the one shown directly in this popup.
        this.curviewpage = 0;
        LayoutInflater inflater = LayoutInflater.from(this);
        mViewPagerGridList = new ArrayList<View>();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        View view = View.inflate(this, R.layout.penddant_vp_layout, null);
        vp_adapter_title = view.findViewById(R.id.vp_adapter_title);
        vp_adapter_title.setText("底纹");
        final GridView gv_AllDecoration = view.findViewById(R.id.gv_AllDecoration);
        final GridView gv_Decoration = view.findViewById(R.id.gv_Decoration);
        // Shadings have one level, so the category grid is hidden and the item grid shown.
        gv_AllDecoration.setVisibility(View.GONE);
        gv_Decoration.setVisibility(View.VISIBLE);

        if (GetApp.AllShading != null && GetApp.AllShading.size() > 0) { // 直接读取一级菜单
            shandingAdapter = new ShandingAdapter(this, GetApp.AllShading.get(0).getShadings());
            gv_Decoration.setAdapter(shandingAdapter);
            gv_Decoration.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Only one shading download runs at a time; isDowms is cleared by setShading
                    // or by the handler's error case.
                    if (isDowms) {
                        Toast.makeText(EditPhotoBookActivity.this, "请等待前一张底纹下载完成", Toast.LENGTH_LONG).show();
                    } else {
                        isDowms = true;
                        final Shadings shadings = shandingAdapter.getItem(position);
                        // Cached file named shading plus the id, the same name getImageUrls and
                        // downloadFile use.
                        shadingPath = Environment.getExternalStorageDirectory() + File.separator
                                + "myfile/shading" + shadings.getId() + ".jpg";
                        // 记录下载的对象
                        curshading = shadings;
                        if (com.velmelio.mimo.util.Utils.checkFileExists(shadingPath)) {
                            setShading();
                        } else {
                            shandingAdapter.map.put(position, true);
                            shandingAdapter.notifyDataSetChanged();
                            new Thread() {
                                @Override
                                public void run() {
                                    downloadFile(MIMO.ASSETS + shadings.getUrl(), position);
                                }
                            }.start();
                        }
                    }
                }
            });
        } else {
            AllShading = com.velmelio.mimo.util.Utils.judgeShading(this);
            if (AllShading == null || AllShading.size() == 0) {
                Toast.makeText(this, "请检查网络再重试", Toast.LENGTH_LONG).show();
                return;
            }
            for (int index = 0; index < AllShading.size(); index++) {
                Shadings = AllShading.get(index).getShadings();
                grid = (GridView) inflater.inflate(R.layout.item_gv_viewpager, mViewPagerGrid, false);
                grid.setAdapter(new Penddant_GV_Shading_Adapter(Shadings, this, index));
                grid.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Reads the shading from GetApp.AllShading at curviewpage, not from the
                        // locally read AllShading.
                        final Shadings shadings = GetApp.AllShading.get(curviewpage).getShadings().get(position);
                        curshading = shadings;
                        new Thread(new Runnable() {
                            public void run() {
                                downloadFile(MIMO.ASSETS + shadings.getUrl(), position);
                            }
                        }).start();
                    }
                });
                mViewPagerGridList.add(grid);
            }
            // The catalogue is read now: the popup opens as when it was loaded before.
            showShadingPopUp(v);
            return;
        }
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, v.getHeight());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), location[1]);
    }

    /**
     * Template thumbnails for the template popup. mCurSelectPostion is the highlighted entry;
     * setData resets it to -1.
     */
    public class BottomListViewAdapter extends BaseAdapter {
        ArrayList<ImagePage> list;
        int mCurSelectPostion;

        public void setData(ArrayList<ImagePage> l) {
            list = l;
            mCurSelectPostion = -1;
        }

        public int getSelectPosition() {
            return mCurSelectPostion;
        }

        /**
         * Also updates curImagePage, and always returns true, so the click listener applies every
         * pick, including the template already shown.
         */
        public boolean setSelectPosition(int position) {
            if (mCurSelectPostion != position) {
                mCurSelectPostion = position;
                curImagePage = position;
            }
            return true;
        }

        public int getCount() {
            return list.size();
        }

        @Override
        public Integer getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for each call, without reusing convertView.
            View view = View.inflate(EditPhotoBookActivity.this, R.layout.layout_edit_photo_image_bottom_item, null);
            ImageView imageIv = view.findViewById(R.id.image);
            View selectV = view.findViewById(R.id.select);

            String thumbImageUrl = list.get(position).thumbImageUrl;
            // Thumbnail loaded from MIMO.ASSETS + "/" + thumbImageUrl with no placeholder.
            Glide.with(getApplicationContext())
                 .load(MIMO.ASSETS + "/" + thumbImageUrl)
                 .placeholder(null)
                 .into(imageIv);

            // The selection frame takes the ratio of the product's frame drawable; ids not listed
            // leave the frame as laid out.
            if (book_num == 1000) {
                reLayoutSelectView(R.drawable.book1000_c0, selectV);
            } else if (book_num == 1001) {
                reLayoutSelectView(R.drawable.book1001_c0, selectV);
            } else if (book_num == 1005) {
                reLayoutSelectView(R.drawable.book1005_c0, selectV);
            } else if (book_num == 1004) {
                reLayoutSelectView(R.drawable.book1004_c0, selectV);
            } else if (book_num == 3100) {
                reLayoutSelectView(R.drawable.book3100_c0, selectV);
            } else if (book_num == 3102) {
                reLayoutSelectView(R.drawable.book3102_c0, selectV);
            } else if (book_num == 1009) {
                reLayoutSelectView(R.drawable.book1009_c0, selectV);
            } else if (book_num == 3200) {
                reLayoutSelectView(R.drawable.book3200_c0, selectV);
            } else if (book_num == 3201) {
                reLayoutSelectView(R.drawable.book3201_c0, selectV);
            } else if (book_num == 3202) {
                reLayoutSelectView(R.drawable.book3202_c0, selectV);
            } else if (book_num == 3600) {
                reLayoutSelectView(R.drawable.book3600_c0, selectV);
            } else if (book_num == 3601) {
                reLayoutSelectView(R.drawable.book3601_c0, selectV);
            } else if (book_num == 3602) {
                reLayoutSelectView(R.drawable.book3602_c0, selectV);
            }

            if (mCurSelectPostion == position) {
                selectV.setSelected(true);
            } else {
                selectV.setSelected(false);
            }
            return view;
        }
    }

    /**
     * 按资源图片的比例重新布局选中框
     * 
     * @param selectView
     */
    public void reLayoutSelectView(int resId, View selectView) {
        // Fits the drawable's aspect ratio into a square of the item width. Example: item width
        // 100 and a 200x150 drawable: scaleW 0.5, scaleH 0.667, so the frame becomes 100x75.
        int[] wh = Utils.getBitmapWH(getResources(), resId);
        RelativeLayout.LayoutParams lpSelectView = (RelativeLayout.LayoutParams) selectView.getLayoutParams();
        int mBottomBarItemImageWidth = getResources()
                                               .getDimensionPixelOffset(R.dimen.edit_image_act_bottom_list_item_width);
        int width = mBottomBarItemImageWidth;
        int height = mBottomBarItemImageWidth;
        float scaleW = (float) width / wh[0];
        float scaleH = (float) height / wh[1];
        if (scaleW < scaleH) {
            lpSelectView.width = width;
            lpSelectView.height = (int) (wh[1] * scaleW);
        } else {
            lpSelectView.width = (int) (wh[0] * scaleH);
            lpSelectView.height = height;
        }
        selectView.setLayoutParams(lpSelectView);
    }

    private OnItemClickListener mBottomListViewItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if (mBottomListViewAdapter.setSelectPosition(pos)) {
                // The view's edits are saved and its page becomes the static page, so the changes
                // below apply to what is shown.
                mEditImageView.savePage();
                page = mEditImageView.GetcurPage();
                // 移除底纹和贴纸并更新层级索引
                for (int i = 0; i < page.getShadingbox_list().size(); i++) {
                    for (int j = 0; j < page.getTextbox_list().size(); j++) {
                        Textbox textbox = page.getTextbox_list().get(j);
                        textbox.setIndex(textbox.getIndex() - 1);
                    }
                    for (int j = 0; j < page.getImagebox_list().size(); j++) {
                        Imagebox imagebox = page.getImagebox_list().get(j);
                        imagebox.setIndex(imagebox.getIndex() - 1);
                    }
                    for (int j = 0; j < page.getDecoration_list().size(); j++) {
                        com.velmelio.mimo.bean.PhotoBookBean.Decoration decoration = page.getDecoration_list().get(j);
                        decoration.setIndex(decoration.getIndex() - 1);
                    }
                    page.getShadingbox_list().clear();
                }
                // Decorations are removed from last to first; each removal lowers text and image
                // boxes above it by one. Example: image 0, decoration 1, text 2 leave image 0 and
                // text 1.
                for (int i = page.getDecoration_list().size() - 1; i >= 0; i--) {
                    com.velmelio.mimo.bean.PhotoBookBean.Decoration decoration = page.getDecoration_list().get(i);
                    for (int j = 0; j < page.getTextbox_list().size(); j++) {
                        Textbox textbox = page.getTextbox_list().get(j);
                        if (textbox.getIndex() > decoration.getIndex()) {
                            textbox.setIndex(textbox.getIndex() - 1);
                        }

                    }

                    for (int j = 0; j < page.getImagebox_list().size(); j++) {
                        Imagebox imagebox = page.getImagebox_list().get(j);
                        if (imagebox.getIndex() > decoration.getIndex()) {
                            imagebox.setIndex(imagebox.getIndex() - 1);
                        }

                    }

                    page.getDecoration_list().remove(i);
                }

                // "#fff" is what getImageUrls draws as plain white.
                page.setBackground_color("#fff");

                if (position == 0) {
                    page.setTemplate_name("cover." + imagePagesList.get(pos).mName);
                } else if (position == worksPage) {
                    page.setTemplate_name("copyright." + imagePagesList.get(pos).mName);
                } else {
                    if (position == 1 || position % 2 == 1) {
                        page.setTemplate_name("page.right." + imagePagesList.get(pos).mName);
                    } else {
                        page.setTemplate_name("page.left." + imagePagesList.get(pos).mName);
                    }
                }
                mHasModify = true;
                mBottomListViewAdapter.notifyDataSetChanged();

                ImagePage curPage = imagePagesList.get(pos);
                if (curPage.mImageBoxs.size() < page.getImagebox_list().size()) {
                    for (int i = page.getImagebox_list().size() - 1; i >= curPage.mImageBoxs.size(); i--) {
                        page.getImagebox_list().remove(i);
                    }
                }
                for (int i = 0; i < curPage.mImageBoxs.size(); i++) {
                    ImagePage.ImageBox imageBox = curPage.mImageBoxs.get(i);
                    if (page.getImagebox_list().size() <= i) {
                        // 原来没
                        Imagebox imagebox = new Imagebox();
                        imagebox.setHeight(imageBox.mHeight);
                        imagebox.setWidth(imageBox.mWidth);
                        imagebox.setIndex(imageBox.mIndex);
                        imagebox.setX(imageBox.mX);
                        imagebox.setY(imageBox.mY);
                        imagebox.setName(imageBox.mName);
                        imagebox.setImage(null);
                        page.getImagebox_list().add(imagebox);
                    } else {
                        // 原来有
                        Imagebox imagebox = page.getImagebox_list().get(i);
                        Image image = imagebox.getImage();
                        if (image != null) {
                            ImageAction.Image scaledImage = new ImageAction.Image(image.getFileName(),
                                                                                  imageBox.mHeight, imageBox.mWidth);
                            image.setWidth(scaledImage.mWidth);
                            image.setHeight(scaledImage.mHeight);
                            image.setX(scaledImage.mX);
                            image.setY(scaledImage.mY);
                        }
                        imagebox.setHeight(imageBox.mHeight);
                        imagebox.setWidth(imageBox.mWidth);
                        // Unlike setFormatSpinner, an existing box keeps its own z-index here.
                        imagebox.setIndex(imagebox.getIndex());
                        imagebox.setX(imageBox.mX);
                        imagebox.setY(imageBox.mY);
                        imagebox.setName(imageBox.mName);
                    }
                }

                // A template with a text box keeps only the page's first text box, moved to the
                // template's geometry with its content kept, or adds a new empty one if the page
                // had none. A template without one removes all text boxes.
                ImagePage.TextBox mTextBox = curPage.mTextBox;
                if (mTextBox != null) {
                    if (page.getTextbox_list().size() != 0) {
                        // Removes from the end down to index 1, so the box at index 0 survives.
                        for (int i = page.getTextbox_list().size() - 1; i >= 1; i--) {
                            page.getTextbox_list().remove(i);
                        }
                        Textbox textbox = page.getTextbox_list().get(0);
                        textbox.setName(mTextBox.mName);
                        textbox.setWidth(mTextBox.mWidth);
                        textbox.setHeight(mTextBox.mHeight);
                        textbox.setX(mTextBox.mX);
                        textbox.setY(mTextBox.mY);

                    } else {
                        Textbox textbox = new Textbox();
                        textbox.setContent("");
                        textbox.setPt(mTextBox.mFontSize);
                        textbox.setColor(mTextBox.mColor);
                        textbox.setFont_id("101");
                        textbox.setName(mTextBox.mName);
                        textbox.setHeight(mTextBox.mHeight);
                        textbox.setWidth(mTextBox.mWidth);
                        textbox.setAlign("left");
                        textbox.setRotation(0);
                        textbox.setSpace(0);
                        textbox.setLeading(-1);
                        textbox.setOpacity(-1);
                        textbox.setX(mTextBox.mX);
                        textbox.setY(mTextBox.mY);
                        // getAddIndex() reads the static page, which is this page since the
                        // assignment above.
                        textbox.setIndex(getAddIndex());
                        page.getTextbox_list().add(textbox);
                    }
                } else {
                    for (int k = page.getTextbox_list().size() - 1; k >= 0; k--) {
                        page.getTextbox_list().remove(k);
                    }
                }

                mEditImageView.setImagePage(curPage);
                mEditImageView.setPage(page);
                // Boxes were replaced, so the photo selection is dropped and the menu hidden.
                mEditImageView.isPhoto = false;
                goneEditIcon();
                // curImagePage already equals pos, set by setSelectPosition.
                updateEditImageView(curImagePage);
            }
        }
    };

    /**
     * Static setter used by undo and redo to keep the static page the one the view shows.
     */
    public static void changePage(Page editpage) {
        page = editpage;
    }

    /**
     * Returns one above the highest z-index among shadings, image boxes, text boxes and
     * decorations. Example: indices 0, 2 and 1 give 3. A page with no layers gives 0.
     */
    public int getAddIndex(Page page) {
        ArrayList<Integer> indexs = new ArrayList<Integer>();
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
            public int compare(Integer f, Integer s) {
                return f - s;
            }
        });
        return indexs.isEmpty() ? 0 : indexs.get(indexs.size() - 1) + 1;
    }

    /**
     * Renders the page at curpos of photoBook into a bitmap that fits the target size, draws its
     * layers in z-index order with a thin grey frame, saves it to path, or to a new temp file when
     * path is empty, and returns the path used.
     */
    public String getImageUrls(int curpos, String path, int mCardImageWidth, int mCardImageHeight) {
        Page page_01 = null;
        if (curpos == 0) {
            page_01 = photoBook.getFront_cover();
        } else if (curpos == 1) {
            page_01 = photoBook.getTitle_page();
        } else if (curpos == worksPage) {
            page_01 = photoBook.getCopyright();
        } else {
            page_01 = photoBook.getPage_list().get(curpos - 2);
        }
        page_01.getImagebox_list();
        Matrix matrix = new Matrix();
        TextPaint textPaint = new TextPaint();
        Paint paint = new Paint();

        int targetWidth = mCardImageWidth;
        int targetHeight = mCardImageHeight;

        // One scale for both axes, the smaller of the two fits. Example: target 300x200, page
        // 600x300: scaleW 0.5, scaleH 0.667, so scale 0.5 and the bitmap is 300 by 200*(0.5/0.667)
        // = 150.
        float scaleW = targetWidth / (float) page_01.getWidth();
        float scaleH = targetHeight / (float) page_01.getHeight();
        float scale;
        int dstWidth;
        int dstHeight;
        if (scaleW < scaleH) {
            scale = scaleW;
            dstWidth = targetWidth;
            dstHeight = (int) (targetHeight * (scaleW / scaleH));
        } else {
            scale = scaleH;
            dstWidth = (int) (targetWidth * (scaleH / scaleW));
            dstHeight = targetHeight;
        }
        Bitmap bmp = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // A null colour or "#fff" is drawn as white directly; anything else goes through
        // Color.parseColor, which takes six- or eight-digit hex forms and colour names.
        if (page_01.getBackground_color() == null) {
            canvas.drawColor(Color.WHITE);
        } else {
            if (page_01.getBackground_color().equals("#fff")) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.parseColor(page_01.getBackground_color()));
            }
        }
        // Loops over every z-index from 0 to the top layer. Within one index, shadings are drawn
        // first, then images, text and decorations, so a higher index always paints over a lower
        // one.
        int index = getAddIndex(page_01);
        for (int i = 0; i < index; i++) {
            for (int j = 0; j < page_01.getShadingbox_list().size(); j++) {
                Shading shading = page_01.getShadingbox_list().get(j);
                if (shading.getIndex() == i) {
                    canvas.save();

                    String shadpath = Environment.getExternalStorageDirectory() + File.separator
                            + "myfile/shading" + shading.getId() + ".jpg";
                    // The cached file is decoded first, within 800x800; the shading's editUrl is
                    // the fallback.
                    Bitmap bitmap = Utils.decodeFile(shadpath, 800, 800);
                    if (bitmap == null) { // 本地文件不存在时使用editUrl
                        bitmap = Utils.decodeFile(shading.getEditUrl(), 800, 800);
                    }

                    Matrix shadingmatrix = new Matrix();
                    // Scales the bitmap so its drawn width equals imgWidth in page units times
                    // scale. Rotation is about the centre of the scaled bitmap.
                    float shadingscale = scale * (float) shading.getImgWidth() / bitmap.getWidth();
                    shadingmatrix.postScale(shadingscale, shadingscale);
                    shadingmatrix.postTranslate((float) (shading.getX() * scale),
                                                (float) (shading.getY() * scale));

                    if (shading.getRotation() != 0) {
                        int dx = (int) ((shading.getX() * scale) + ((float) bitmap.getWidth() * shadingscale / 2.0f));
                        int dy = (int) ((shading.getY() * scale) + ((float) bitmap.getHeight() * shadingscale / 2.0f));
                        shadingmatrix.postRotate((float) shading.getRotation(), dx, dy);
                    }
                    canvas.drawBitmap(bitmap, shadingmatrix, paint);
                    canvas.restore();
                }
            }
            for (int j = 0; j < page_01.getImagebox_list().size(); j++) {
                Imagebox imageBox = page_01.getImagebox_list().get(j);
                if (imageBox.getIndex() == i) {
                    // Box rectangle in output pixels. The photo is drawn after translating to the
                    // box's corner and clipping to its size, so image x and y are relative to the
                    // box and overflow is cut off.
                    float left = (float) (imageBox.getX() * scale);
                    float right = (float) ((imageBox.getX() + imageBox.getWidth()) * scale);
                    float top = (float) (imageBox.getY() * scale);
                    float bottom = (float) ((imageBox.getY() + imageBox.getHeight()) * scale);
                    if (imageBox.getImage() != null && !TextUtils.isEmpty(imageBox.getImage().getFileName())) {
                        Image image = imageBox.getImage();

                        Bitmap inputBitmap = Utils.decodeFile(image.getFileName(), mCardImageWidth, mCardImageHeight);
                        float matrixScale = scale * (float) image.getWidth() / inputBitmap.getWidth();
                        matrix.reset();
                        matrix.postScale(matrixScale, matrixScale);
                        matrix.postTranslate(image.getX() * scale,
                                             image.getY() * scale);
                        if (image.getRotation() != 0) {
                            int dx = (int) ((image.getX() * scale) + ((float) inputBitmap.getWidth() * matrixScale / 2.0f));
                            int dy = (int) ((image.getY() * scale) + ((float) inputBitmap.getHeight() * matrixScale / 2.0f));
                            matrix.postRotate((float) image.getRotation(), dx, dy);
                        }
                        canvas.save();
                        canvas.translate(left, top);
                        canvas.clipRect(0, 0, right - left, bottom - top);
                        canvas.drawBitmap(inputBitmap, matrix, paint);
                        canvas.restore();
                        // Each photo is decoded per box and recycled right after drawing.
                        inputBitmap.recycle();
                    } else {
                        // A box with no photo or an empty file name is filled with the empty-box
                        // colour.
                        paint.setColor(getResources().getColor(R.color.empty_image_bg));
                        canvas.drawRect(left, top, right, bottom, paint);
                    }
                }
            }

            for (int j = 0; j < page_01.getTextbox_list().size(); j++) {
                textbox = page_01.getTextbox_list().get(j);
                // Only text boxes with content at this index are drawn.
                if (textbox.getIndex() == i && textbox != null && !TextUtils.isEmpty(textbox.getContent())) {
                    textPaint.setColor(Color.parseColor(textbox.getColor()));
                    float x = (float) (textbox.getX() * scale);
                    float y = (float) (textbox.getY() * scale);
                    float w = (float) (textbox.getWidth() * scale);
                    // The view converts the stored point size for this scale, so thumbnails and
                    // editor use the same sizing.
                    textPaint.setTextSize(mEditImageView.getRealFontSize
                            (textbox.getPt(), scale));
                    Log.e(TAG, "textbox.getAlign()="+textbox.getAlign());
                    // Alignment moves the anchor within the box width. Example: x 10, width 100,
                    // "center" anchors at 60 and "right" at 110.
                    switch (textbox.getAlign()) {
                    case "left":
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        break;
                    case "center":
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        x += w / 2;
                        break;
                    case "right":
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        x += w;
                        break;
                    }
                    canvas.save();
                    StaticLayout staticLayout = new StaticLayout(textbox.getContent(), textPaint, (int) w,
                                                                 Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    // Rotation is about the box's top-left corner, since the canvas is translated
                    // there first.
                    canvas.translate(x, y);
                    canvas.rotate((float) textbox.getRotation());
                    staticLayout.draw(canvas);
                    canvas.restore();
                }
            }

            for (int j = 0; j < page_01.getDecoration_list().size(); j++) {
                com.velmelio.mimo.bean.PhotoBookBean.Decoration decoration = page_01.getDecoration_list().get(j);
                if (decoration.getIndex() == i) {
                    // Cached file named decoration plus the decoration id, with src as the
                    // fallback.
                    String s1 = Environment.getExternalStorageDirectory() + File.separator
                            + "myfile/decoration" + decoration.getDecoration_id() + ".jpg";
                    Bitmap pendantBmp = Utils.decodeFile(s1, 800, 800);
                    if (pendantBmp == null) {
                        pendantBmp = Utils.decodeFile(decoration.getSrc(), 800, 800);
                    }

                    matrix.reset();
                    float shadingscale = scale
                            * ((float) decoration.getWidth())
                            / (float) pendantBmp.getWidth();
                    matrix.postScale(shadingscale, shadingscale);
                    matrix.postTranslate((float) (decoration.getX() * scale), (float) (decoration.getY() * scale));
                    if (decoration.getRotation() != 0) {
                        int dx = (int) ((decoration.getX() * scale) + (pendantBmp.getWidth() * shadingscale / 2.0f));
                        int dy = (int) ((decoration.getY() * scale) + (pendantBmp.getHeight() * shadingscale / 2.0f));
                        matrix.postRotate((float) decoration.getRotation(), dx, dy);
                    }
                    canvas.drawBitmap(pendantBmp, matrix, paint);
                    pendantBmp.recycle();
                }
            }

        }

        // 右
        canvas.save();
        // Four strips of one page unit each frame the page edges. Example: at scale 0.5 every
        // strip is 0.5 px wide.
        float rInitLeft = (page_01.getWidth() - 1) * scale;
        float rInitTop = 0;
        float rInitRight = page_01.getWidth() * scale;
        float rInitBottom = page_01.getHeight() * scale;
        textPaint.setColor(this.getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rInitLeft, rInitTop, rInitRight, rInitBottom, textPaint);
        canvas.restore();

        // 左
        canvas.save();
        float lInitLeft = 0;
        float lInitTop = 0;
        float lInitRight = 1 * scale;
        float lInitBottom = page_01.getHeight() * scale;
        textPaint.setColor(this.getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(lInitLeft, lInitTop, lInitRight, lInitBottom, textPaint);
        canvas.restore();

        // 上
        canvas.save();
        float tInitLeft = 0;
        float tInitTop = 0;
        float tInitRight = page_01.getWidth() * scale;
        float tInitBottom = 1 * scale;
        textPaint.setColor(this.getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(tInitLeft, tInitTop, tInitRight, tInitBottom, textPaint);
        canvas.restore();

        // 下
        canvas.save();
        float bInitLeft = 0;
        float bInitTop = (page_01.getHeight() - 1) * scale;
        float bInitRight = page_01.getWidth() * scale;
        float bInitBottom = page_01.getHeight() * scale;
        textPaint.setColor(this.getResources().getColor(R.color.gray_rbnull));
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bInitLeft, bInitTop, bInitRight, bInitBottom, textPaint);
        canvas.restore();

        // With no path given, the file goes into the tmp directory as "mimo_" plus the current
        // milliseconds.
        if (path == null || path.equals("")) {
            File dir = Constants.getDirByName(this, Constants.tmp);
            String fileName = "mimo_" + System.currentTimeMillis();
            File newNameFile = new File(dir, fileName);
            path = newNameFile.getAbsolutePath();
        }
        Utils.saveBmp(this, bmp, path);
        bmp.recycle();

        return path;
    }

    // 生成4位随机数字串
    public static String getRandom() {
        // Seeded with the current milliseconds, so calls in the same millisecond return the same
        // four digits.
        Long seed = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        Random random = new Random(seed);
        for (int i = 0; i < 4; i++) {
            sb.append(numberChar.charAt(random.nextInt(numberChar.length())));
        }
        return sb.toString();
    }

    /**
     * Adds an empty text box on top with defaults (20 pt, black, 110x30 at 0,0) to the view's
     * page, then sends the whole page to EditorTextActivity with the new box's index. The index
     * comes from the static page.
     */
    public void addText() {
        // 文字
        int addIndex = this.getAddIndex();
        String random = getRandom();
        Textbox textbox = new Textbox();
        textbox.setContent("");
        textbox.setPt(20);
        textbox.setColor("#000000");
        textbox.setFont_id("101");
        textbox.setName("txt" + random);
        textbox.setHeight(30);
        textbox.setWidth(110);
        textbox.setAlign("left"); // 0.left 1.center 2.right
        textbox.setRotation(0);
        textbox.setSpace(0);
        textbox.setLeading(-1);
        textbox.setOpacity(1);
        textbox.setX(0);
        textbox.setY(0);
        textbox.setIndex(addIndex);
        mEditImageView.GetcurPage().getTextbox_list().add(textbox);
        Intent intent = new Intent();
        intent.setClass(this, EditorTextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("page", mEditImageView.GetcurPage());
        // The new box is last in the list, which is where the REQUEST_CODE_ADDTEXT handler takes
        // it from.
        bundle.putInt("position", mEditImageView.GetcurPage().getTextbox_list().size() - 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_ADDTEXT);

    }

    /**
     * Sends the static page and the selected text index; the REQUEST_CODE_TEXT handler reads the
     * returned box at the same index.
     */
    public void editText() {
        Intent intent = new Intent();
        intent.setClass(this, EditorTextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("page", page);
        bundle.putInt("position", mEditImageView.mSelectTextIndex);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_TEXT);
    }

    /**
     * Places the arc menu above a touch point given in editor coordinates.
     */
    public void showEditIcon(int x, int y) {

        deleteMidBtnLayoutWidth = getResources().getDimensionPixelOffset(R.dimen.edit_image_act_delete_layout_width);
        deleteMidBtnLayoutHeight = getResources()
                                           .getDimensionPixelOffset(R.dimen.edit_image_act_delete_layout_height);
        int editLayoutWidth = mEditImageLayout.getWidth();
        int editLayoutHeight = mEditImageLayout.getHeight();
        int editViewWidth = mEditImageView.getWidth();
        int editViewHeight = mEditImageView.getHeight();
        // The editor is centred in its container, so half the size difference converts its
        // coordinates into the container's. Example: container 1000 wide, editor 800, touch x 300,
        // menu 200: leftMargin 100 + 300 - 100 = 300.
        int editViewX = (editLayoutWidth - editViewWidth) / 2;
        int editViewY = (editLayoutHeight - editViewHeight) / 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arc_layout.getLayoutParams();
        lp.leftMargin = editViewX + x - deleteMidBtnLayoutWidth / 2;
        lp.topMargin = editViewY + y - deleteMidBtnLayoutHeight;
        arc_layout.setLayoutParams(lp);
        arc_layout.setVisibility(View.VISIBLE);
        // Photos get change, edit and delete; text gets edit and delete; stickers only delete.
        if (mEditImageView.isPhoto) {
            changeimage.setVisibility(View.VISIBLE);
            editphoto.setVisibility(View.VISIBLE);
            imagedel.setVisibility(View.VISIBLE);
        } else if (mEditImageView.isSelectText) {
            changeimage.setVisibility(View.GONE);
            editphoto.setVisibility(View.VISIBLE);
            imagedel.setVisibility(View.VISIBLE);
        } else {
            changeimage.setVisibility(View.GONE);
            editphoto.setVisibility(View.GONE);
            imagedel.setVisibility(View.VISIBLE);
        }

    }

    public void goneEditIcon() {
        arc_layout.setVisibility(View.GONE);
    }

    /**
     * Shows a progress dialog and, on a worker thread, renders the thumbnail of photoBook slot pos
     * into a new temp file, writes its path into both lists at pos, then dismisses the dialog.
     */
    public void saveChange(final int pos) {
        CustomProgress.show(EditPhotoBookActivity.this, "请稍候...", false, true, null);

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (pos == 0) {
                    Page page = photoBook.getFront_cover();
                    photoBook.setFront_cover(page);
                } else if (pos == 1) {
                    Page page = photoBook.getTitle_page();
                    photoBook.setTitle_page(page);
                } else if (pos == worksPage) {
                    Page page = photoBook.getCopyright();
                    photoBook.setCopyright(page);
                } else {
                    Page page = photoBook.getPage_list().get(pos - 2);
                    photoBook.getPage_list().set(pos - 2, page);
                }

                File dir1 = Constants.getDirByName(EditPhotoBookActivity.this, Constants.tmp);
                String fileName1 = "mimo_" + System.currentTimeMillis();
                File newNameFile1 = new File(dir1, fileName1);
                String path1 = newNameFile1.getAbsolutePath();
                String imageUrls = getImageUrls(pos, path1, targetWidth, targetHeight);
                thumbnaillist.set(pos, new PhotoBookBean(imageUrls, pos, false));
                thumbnaillistbydb.set(pos, imageUrls);
                CustomProgress.disms();
            }
        }).start();

    }

    /**
     * On the worker thread, writes the view's current page into its photoBook slot and renders its
     * thumbnail. It then returns resultCode (1 save, 2 back) with the book, both lists and the
     * position, and finishes. It is reached from save, the back button and the back key.
     */
    public void saveExit(final int resultCode) {

        CustomProgress.show(EditPhotoBookActivity.this, "请稍候...", false, false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Slot from topPosition, thumbnail from position; both are set together
                // everywhere, so they match.
                if (topPosition == 0) {
                    photoBook.setFront_cover(mEditImageView.GetcurPage());
                } else if (topPosition == 1) {
                    photoBook.setTitle_page(mEditImageView.GetcurPage());
                } else if (topPosition == worksPage) {
                    photoBook.setCopyright(mEditImageView.GetcurPage());
                } else {
                    photoBook.getPage_list().set(topPosition - 2, mEditImageView.GetcurPage());
                }

                File dir1 = Constants.getDirByName(EditPhotoBookActivity.this, Constants.tmp);
                String fileName1 = "mimo_" + System.currentTimeMillis();
                File newNameFile1 = new File(dir1, fileName1);
                String path1 = newNameFile1.getAbsolutePath();
                String imageUrls = getImageUrls(position, path1, targetWidth, targetHeight);
                thumbnaillist.set(position, new PhotoBookBean(imageUrls, position, false));
                thumbnaillistbydb.set(position, imageUrls);
                CustomProgress.disms();

                Intent intent = new Intent();
                intent.putExtra("page", mEditImageView.GetcurPage());
                intent.putExtra("photoBook", photoBook);
                intent.putExtra("thumbnaillist", thumbnaillist);
                intent.putExtra("thumbnaillistbydb", thumbnaillistbydb);
                intent.putExtra("position", position);
                // Result code comes from the caller: 1 from save, 2 from back.
                setResult(resultCode, intent);
                finish();
            }
        }).start();
    }

    /**
     * Loads the page for topPosition, re-reads the format row and finds the matching template.
     * Placeholder names are not rewritten here, and with no match curImagePage keeps the previous
     * page's value.
     */
    public void changpage() {
        if (topPosition == 0) {
            page = photoBook.getFront_cover();
        } else if (topPosition == 1) {
            page = photoBook.getTitle_page();
        } else if (topPosition == worksPage) {
            page = photoBook.getCopyright();
        } else {
            page = photoBook.getPage_list().get(topPosition - 2);
        }

        try {
            Cursor cs = mDbManager.find("bookformat", new String[] { "product_id" }, new String[] { book_num + "" },
                                        null, null, null);
            format = cs.getString(cs.getColumnIndex("format"));
            cs.close();
            imagePagesList = ImagePage.getPages(new JSONObject(format), topPosition, worksPage);
            for (int i = 0; i < imagePagesList.size(); i++) {
                if (topPosition == 0) {
                    if (("cover." + imagePagesList.get(i).mName).equals(page.getTemplate_name())) {
                        this.curImagePage = i;
                    }
                } else if (topPosition == worksPage) {
                    if (("copyright." + imagePagesList.get(i).mName).equals(page.getTemplate_name())) {
                        this.curImagePage = i;
                    }
                } else {
                    if (topPosition == 1 || topPosition % 2 == 1) {
                        if (("page.right." + imagePagesList.get(i).mName).equals(page.getTemplate_name())) {
                            this.curImagePage = i;
                        }
                    } else {
                        if (("page.left." + imagePagesList.get(i).mName).equals(page.getTemplate_name())) {
                            this.curImagePage = i;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the photo selection, since the new page's boxes differ from the old one's.
        mEditImageView.isPhoto = false;
        ImagePage curPage = imagePagesList.get(curImagePage);
        mEditImageView.setImagePage(curPage);
        mEditImageView.setPage(page);
        mEditImageView.requestLayout();
    }

    /**
     * Same as getAddIndex(Page), but reads the static page.
     */
    public static int getAddIndex() {
        int AddIndex = 0;
        ArrayList<Integer> indexs = new ArrayList<Integer>();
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
            public int compare(Integer f, Integer s) {
                return f - s;
            }
        });
        // Logs the local variable, which stays 0; the return value is computed separately.
        Log.e("xxxx", "AddIndex====" + AddIndex);
        return indexs.isEmpty() ? 0 : indexs.get(indexs.size() - 1) + 1;
    }

    /**
     * Runs on a worker thread and reports through downloadhandler. A content length below 1 or a
     * missing stream is an error; otherwise the body is copied to the cache, overwriting any old
     * file.
     */
    private void downloadFile(String path, final int position) {
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            fileSize = conn.getContentLength();
            if (fileSize < 1 || is == null) {
                closeQuietly(is);
                sendsdMessage(DOWNLOAD_ERROR);
            } else {
                sendsdMessage(DOWNLOAD_PREPARE);
                File f = new File(Environment.getExternalStorageDirectory() + File.separator + "myfile/");
                if (!f.exists()) {
                    f.mkdir();
                }
                FileOutputStream out = null;
                try {
                    File f1 = new File((Environment.getExternalStorageDirectory() + File.separator + path).trim());
                    String sName = "";
                    String fileName = f1.getName();
                    String newFilePath = "";
                    // A URL containing "decoration" is stored as decoration plus curdecoration's
                    // id, anything else as shading plus curshading's id, so the matching field
                    // must be set before the thread starts.
                    if (path.contains("decoration")) {
                        sName = "decoration";
                        newFilePath = Environment.getExternalStorageDirectory() + File.separator + "myfile/" + sName
                                + curdecoration.getId() + ".jpg";
                    } else {
                        sName = "shading";
                        newFilePath = Environment.getExternalStorageDirectory() + File.separator + "myfile/" + sName
                                + curshading.getId() + ".jpg";
                    }
                    fileName.substring(0, fileName.lastIndexOf("."));
                    File f2 = new File(newFilePath);
                    out = new FileOutputStream(f2, false);
                    // Copies in 1 KB chunks and counts bytes in downloadSize.
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while ((len = is.read(bytes, 0, bytes.length)) != -1) {
                        out.write(bytes, 0, len);
                        out.flush();
                        downloadSize = downloadSize + len;
                    }
                    out.close();
                    is.close();
                    // OK carries the grid position so the handler can clear that cell's busy mark.
                    // ERROR messages carry none, so arg1 is 0 there.
                    sendsdMessage(DOWNLOAD_OK, position);
                } catch (FileNotFoundException e) {
                    sendsdMessage(DOWNLOAD_ERROR);
                    e.printStackTrace();
                } catch (IOException e) {
                    sendsdMessage(DOWNLOAD_ERROR);
                    e.printStackTrace();
                } finally {
                    closeQuietly(out);
                    closeQuietly(is);
                }
            }
        } catch (Exception e) {
            sendsdMessage(DOWNLOAD_ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Closes c and prints any IOException; a null c is skipped.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendsdMessage(int what) {
        Message m = new Message();
        m.what = what;
        downloadhandler.sendMessage(m);
    }

    private void sendsdMessage(int what, int position) {
        Message m = new Message();
        m.what = what;
        m.arg1 = position;
        downloadhandler.sendMessage(m);
    }

    boolean isDowmD = false;
    boolean isDowms = false;

    /**
     * Created with the activity on the main thread, so its messages are handled there, where
     * adapters and the view can be changed.
     */
    private Handler downloadhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD_PREPARE:
                CustomProgress.show(EditPhotoBookActivity.this, "请稍候...", false, true, null);
                break;
            case DOWNLOAD_WORK:
                break;
            case DOWNLOAD_ERROR:
                CustomProgress.disms();
                int error = msg.arg1;
                // A non-null curshading means the failed fetch was a shading, since only the
                // shading popup sets it; otherwise the sticker adapter is updated.
                if (curshading != null) {
                    // 更新状态
                    shandingAdapter.map.put(error, false);
                    shandingAdapter.notifyDataSetChanged();
                    curshading = null;
                } else {
                    adapter.map.put(error, false);
                    adapter.notifyDataSetChanged();
                }
                // Both one-at-a-time gates reopen after any failure.
                isDowmD = false;
                isDowms = false;
                downloadSize = 0;
                fileSize = 0;
                Toast.makeText(EditPhotoBookActivity.this, "加载失败,请重试", Toast.LENGTH_SHORT).show();
                break;
            case DOWNLOAD_OK:
                try {
                    CustomProgress.disms();
                    int arg1 = msg.arg1;
                    // The same curshading test picks which grid to update and which add method
                    // runs.
                    if (curshading != null) {
                        shandingAdapter.map.put(arg1, false);
                        shandingAdapter.notifyDataSetChanged();
                        setShading();
                    } else {
                        adapter.map.put(arg1, false);
                        adapter.notifyDataSetChanged();
                        setDecoration();
                    }
                    downloadSize = 0;
                    fileSize = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    // 添加贴纸
    private synchronized void setDecoration() {
        com.velmelio.mimo.bean.PhotoBookBean.Decoration adddecoration = new com.velmelio.mimo.bean.PhotoBookBean.Decoration();
        // 计算比例
        int Widthscale = curdecoration.getWidth() / 50;
        int Heightscale = curdecoration.getHeight() / 50;
        if (Widthscale > Heightscale) {
            adddecoration.setHeight(curdecoration.getHeight() / Heightscale);
            adddecoration.setWidth(curdecoration.getWidth() / Heightscale);
        } else {
            adddecoration.setHeight(curdecoration.getHeight() / Widthscale);
            adddecoration.setWidth(curdecoration.getWidth() / Widthscale);
        }
        int addIndex = getAddIndex();
        adddecoration.setDecoration_id(curdecoration.getId() + "");
        adddecoration.setX(10);
        adddecoration.setY(10);
        adddecoration.setIndex(addIndex);
        adddecoration.setRotation(0);
        adddecoration.setLocked(false);
        adddecoration.setName("decoration" + getRandom());
        adddecoration.setSrc(curdecoration.getUrl());
        mEditImageView.AddDecoration(adddecoration);
        // Clearing the field and flag lets the next sticker download start.
        curdecoration = null;
        isDowmD = false;

    }

    // 添加底纹
    private synchronized void setShading() {
        // 白色背景改为深灰色
        String color = mEditImageView.GetcurPage().getBackground_color();
        if (color != null && !"".equals(color)) {
            // Only the three spellings of white are swapped for the dark grey palette colour.
            if (color.equals("#fff") || color.equals("#ffffff") || color.equals("#FFFFFF")) {
                mEditImageView.changeBackground("#424142");
                mEditImageView.postInvalidate();
            }
        }
        Shading shading = new com.velmelio.mimo.bean.PhotoBookBean.Shading();
        shading.setX(0);
        shading.setY(0);
        shading.setRotation(0);
        shading.setIndex(0);
        // 计算比例
        int Widthscale = curshading.getWidth() / page.getWidth();
        int Heightscale = curshading.getHeight() / page.getHeight();

        if (Widthscale > Heightscale) {
            shading.setHeight(curshading.getHeight() / Heightscale);
            shading.setWidth(curshading.getWidth() / Heightscale);
            shading.setImgWidth(curshading.getWidth() / Heightscale);
        } else {
            shading.setHeight(curshading.getHeight() / Widthscale);
            shading.setWidth(curshading.getWidth() / Widthscale);
            shading.setImgWidth(curshading.getWidth() / Widthscale);
        }
        shading.setName("shading" + getRandom());
        shading.setId(curshading.getId() + "");
        shading.setEditUrl(curshading.getUrl());
        mEditImageView.AddShading(shading);
        curshading = null;
        isDowms = false;
    }

    /**
     * Cache path in FileUtil.setMkdir's directory: shading plus id when curshading is set,
     * otherwise decoration plus curdecoration's id.
     */
    private String getPath() throws IOException {
        String path;
        if (curshading != null) {
            path = FileUtil.setMkdir(this) + "/shading" + curshading.getId() + ".jpg";
        } else {
            path = FileUtil.setMkdir(this) + "/decoration" + curdecoration.getId() + ".jpg";
        }
        return path;
    }

    /**
     * Posts a message without a position, the same as sendsdMessage(what).
     */
    private void sendMessage(int what) {
        Message m = new Message();
        m.what = what;
        downloadhandler.sendMessage(m);
    }

    /**
     * Every branch hides both side strips.
     */
    private void showshadow(int position) {
        if (position == 0) {
            bj_left.setVisibility(View.GONE);
            bj_right.setVisibility(View.GONE);
        } else if (position == worksPage) {
            bj_left.setVisibility(View.GONE);
            bj_right.setVisibility(View.GONE);
        } else if (position == 1 || position % 2 == 1) {
            bj_left.setVisibility(View.GONE);
            bj_right.setVisibility(View.GONE);
        } else {
            bj_left.setVisibility(View.GONE);
            bj_right.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through saveExit(2), which finishes after rendering the thumbnail. false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveExit(2);
        }
        return false;
    }
}
