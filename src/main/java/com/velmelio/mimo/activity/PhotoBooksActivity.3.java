package com.velmelio.mimo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.common.Constants;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.util.PagesJson;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBooksActivity extends BaseActivity implements View.OnClickListener, PhotoBooksAdapter.PbCallBack, ViewPager.OnPageChangeListener {

    private DBManager mDbManager;
    private int bookType;
    private int targetWidth;
    private int targetHeight;
    GetApp app;
    private ImageView back;
    private TextView right_tv_price, mPreview_iv, addpage_iv;
    LinearLayout book_info_iv,mRight_LL;

    private Gson gson;



    private PhotoBook photoBook;
    boolean haschecked, hasmodify;

    private ArrayList<PhotoBookBean> list;
    private ArrayList<ImageAction> statusList;
    private ArrayList<String> fileTraversal;
    private ArrayList<String> bitMapList;
    private int cover;
    private int worksPage;
    private String bookName;
    private int workId;
    private int mPaperType;
    private int mBinding;


    private LinearLayout photobookmain;
    private SharedPreferences sp;
    String status;

    public static int warningCount = 0;


    String photoBookJson;


    int ID;
    private void setThumbs(int id, int curPage, int picNo) {
        int Figure = getIntent().getIntExtra("formatCount", 1);
        ArrayList<ImagePage> mCurImagePages = ((GetApp) (com.velmelio.mimo.common.Utils.app)).mCurImagePages;
        int coverSize = ImagePage.coverSize;
        int copyrightSum = ImagePage.coverSize + ImagePage.copyrightSize;
        int leftSum = ImagePage.coverSize + ImagePage.copyrightSize + ImagePage.leftSize;
        int rightSum = ImagePage.coverSize + ImagePage.copyrightSize + ImagePage.leftSize
                + ImagePage.rightSize;

        for (int i = 0; i < mCurImagePages.size() && Figure != 1; i++) {
            if (mCurImagePages.get(i).mImageBoxs.size() == Figure) {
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
        mDbManager = new DBManager(PhotoBooksActivity.this);
        mDbManager.open();

        int mCurIndex = 0;
        ImagePage mCurPage = null;


        try {
            Cursor c = mDbManager.find("bookformat", new String[]{"product_id"},
                    new String[]{bookType + ""}, null, null, null);
            String booksize = c.getString(c.getColumnIndex("format"));
            JSONObject tmp = null;
            tmp = new JSONObject(booksize);
            ArrayList<ImagePage> mPages = ImagePage.getPages(tmp, id, worksPage);
            // Both branches do the same thing: the last page named "default" wins. If none matches
            // or the lookup throws, mCurPage stays null and mCurIndex stays 0.
            for (int i = 0; i < mPages.size(); i++) {
                if (id == 0) {
                    if (mPages.get(i).mName.equals("default")) {
                        mCurIndex = id;
                        mCurPage = mPages.get(i);
                    }
                } else {
                    if (mPages.get(i).mName.equals("default")) {
                        mCurIndex = id;
                        mCurPage = mPages.get(i);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (id != 0) {
            // Page id takes the id-th run of Figure paths, starting after index 0. Example: id=2
            // and Figure=3 give length=6 and start=4, so indices 4, 5 and 6 fill strings[0..2]. An
            // index past the end of fileTraversal becomes "" and is drawn as an empty box.
            int length = id * (Figure);
            int start = length - Figure + 1;
            String strings[] = new String[Figure];

            for (int i = start, tag = 0; i < length + 1; i++, tag++) {
                Log.e("xxxx", "tag===" + tag + "====w===" + i);
                if (i < fileTraversal.size()) {
                    strings[tag] = fileTraversal.get(i);

                } else {
                    strings[tag] = "";
                }
            }
            Log.e("xxxx", "strings" + strings.length);
            ImageAction status = new ImageAction(id, strings, mCurIndex, 0, mCurPage);
            status.initImageLayout(mCurPage);
            statusList.add(status);
        } else {
            // Page 0 always holds exactly one path, so fileTraversal must not be empty here.
            ImageAction status = new ImageAction(id, new String[]{fileTraversal.get(id)}, mCurIndex, 0,
                    mCurPage);
            status.initImageLayout(mCurPage);
            statusList.add(status);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // warningCount is static, so it carries over between instances. A pending warning is
            // shown unless the book was checked and not modified since; in that case the flag is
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


            final SharedPreferences sharedPreferences = getSharedPreferences(
                    "photobooksisfirst", Context.MODE_PRIVATE);
            // The tip overlay appears on every focus gain until its layout is tapped. The tap
            // stores "false" so the overlay is not shown again.
            String is = sharedPreferences.getString("is", "");
            if (is.equals("") || is == null) {
                View view = View.inflate(this, R.layout.firstcover, null);
                ImageView preview = (ImageView) view.findViewById(R.id.preview);
                preview.setImageBitmap(com.velmelio.mimo.common.Utils.readBitMap(this, R.drawable.operationtips));
                final PopupWindow popupWindow = new PopupWindow(view);
                // -1 is MATCH_PARENT, so the overlay covers the whole window. 0xB0000000 is a
                // translucent black backdrop.
                popupWindow.setWidth(-1);
                popupWindow.setHeight(-1);
                popupWindow.setFocusable(true);
                popupWindow.setAnimationStyle(android.R.style.Animation);
                ColorDrawable dw = new ColorDrawable(0xB0000000);
                popupWindow.setBackgroundDrawable(dw);
                LinearLayout operationtips = (LinearLayout) view.findViewById(R.id.operationtips);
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


    private int initValue() {
        Display display = getWindowManager().getDefaultDisplay();
        int mItemPadding = getResources().getDimensionPixelOffset(R.dimen.eman_photobook_gvitem_padding);
        int mItemHSpace = getResources().getDimensionPixelOffset(R.dimen.eman_photobook_gv_hspace);

        int sum = mItemHSpace + mItemPadding * 4;
        // Screen width minus the horizontal spacing and four item paddings, split into four equal
        // columns.
        int mItemWidth = (display.getWidth() - com.velmelio.mimo.common.Utils.dip2px(this, sum)) / 4;
        return mItemWidth;
    }


    public void initThumb() {
        // Rendering, the upload and the database insert all run off the main thread. Completion is
        // reported to the handler with message 3.
        new Thread() {
            @Override
            public void run() {
                super.run();
                ID = workId;
                getTarget_WH();
                for (int i = 0; i < statusList.size(); i++) {
                    mDbManager = new DBManager(PhotoBooksActivity.this);
                    mDbManager.open();

                    ImagePage mCurPage = null;


                    try {
                        Cursor c = mDbManager.find("bookformat", new String[]{"product_id"},
                                new String[]{bookType + ""}, null, null, null);
                        String booksize = c.getString(c.getColumnIndex("format"));


                        JSONObject tmp = null;
                        tmp = new JSONObject(booksize);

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
                    final File dir = Constants.getDirByName(PhotoBooksActivity.this,
                            Constants.tmp);
                    String fileName = "mimo_" + System.currentTimeMillis();
                    final File imgFile = new File(dir, fileName);
                    String imgPath = getImageUrls(mCurPage, statusList.get(i), imgFile.getAbsolutePath(), targetWidth, targetHeight);
                    bitMapList.add(imgPath);
                    // The bean's index is the list size before adding, so entries are numbered 0,
                    // 1, 2 in render order.
                    list.add(new PhotoBookBean(imgPath, list.size(), false));

                }

                JSONArray jsonArray = new JSONArray(bitMapList);
                String uploadList = jsonArray.toString();


                PagesJson jsonObject = new PagesJson();
                JSONObject booktrans = jsonObject.bookTrans(
                        PhotoBooksActivity.this, bookName, statusList);
                photoBookJson = booktrans.toString();

                photoBook = gson.fromJson(photoBookJson, PhotoBook.class);
                getMd5List();
                RequestParams params = new RequestParams();
                params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                params.addBodyParameter("oauth_token", sp.getString("token", ""));
                params.addBodyParameter("user_id", sp.getString("uid", ""));
                params.addBodyParameter("mobileType", "1");
                params.addBodyParameter("OrderInfos", getOrderInfosJSON().toString());
                params.addBodyParameter("versionName", GetApp.versionName);

                HttpUtils_2 httpUtils = new HttpUtils_2();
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
                    Cursor c = mDbManager.findById("cardstate", "_workid", workId, null);
                    // The book row is inserted only when cardstate has no row for this workId, so
                    // repeated runs do not duplicate it. A uid that fails to parse as an int
                    // throws and is caught below, which skips the insert.
                    if (c.getCount() == 0) {
                        insertBookData(booktrans.toString(), cover, bookName, uploadList, bookType, mBinding, mPaperType, workId, Integer.parseInt(sp.getString("uid", "")));
                        app.setDataChange(true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent as soon as the POST has been queued. It does not wait for the server's
                // answer, whose callbacks only log.
                handler.sendEmptyMessage(3);
            }
        }.start();


    }

    public String getImageUrls(ImagePage imagePage, ImageAction status, String mImgPath1, int mCardImageWidth, int mCardImageHeight) {

        ImagePage mCurPage = imagePage;
        Matrix matrix = new Matrix();
        TextPaint textPaint = new TextPaint();
        Paint paint = new Paint();
        status.setImagePage(mCurPage);

        int fullWidth = mCardImageWidth;
        int fullHeight = mCardImageHeight;

        float sx = (float) fullWidth / mCurPage.mWidth;
        float sy = (float) fullHeight / mCurPage.mHeight;

        // Fit the bitmap to the page's aspect ratio
        float scale;
        // The page is fitted inside the target size keeping its aspect ratio: the smaller of the
        // two scales wins and the other dimension shrinks to match. Example: target 400x400 with a
        // 200x100 page gives sx=2 and sy=4, so scale=2 and fullHeight=400*(2/4)=200, a 400x200
        // bitmap. The compound assignment truncates back to int.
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
        for (int i = 0; i < mCurPage.mImageBoxs.size(); i++) {
            ImagePage.ImageBox imageBox = mCurPage.mImageBoxs.get(i);
            float tempLeft = (float) (imageBox.mX) * scale;
            float tempRight = (float) (imageBox.mX + imageBox.mWidth) * scale;
            float tempTop = (float) (imageBox.mY) * scale;
            float tempBottom = (float) (imageBox.mY + imageBox.mHeight) * scale;

            // Box i reads status.mImageList[i], so the image list must have at least as many
            // entries as the page has boxes. An empty url draws a placeholder rectangle instead of
            // decoding a file.
            if (TextUtils.isEmpty(status.mImageList[i].mUrl)) {
                paint.setColor(getResources().getColor(
                        R.color.empty_image_bg));
                canvas.drawRect(tempLeft, tempTop, tempRight, tempBottom, paint);
            } else {
                // draw image
                ImageAction.Image photo = status.mImageList[i];

                Bitmap bmp = com.velmelio.mimo.common.Utils.decodeFile(
                        photo.mUrl, mCardImageWidth, mCardImageHeight);

                // Maps the decoded bitmap onto the photo's stored width in page units, then into
                // canvas pixels, so the result does not depend on the size decodeFile chose.
                float photoScale = scale * photo.mWidth / bmp.getWidth();
                matrix.reset();
                matrix.postScale(photoScale, photoScale);
                // Photo offsets are relative to the box, because the canvas origin is moved to the
                // box corner before drawing.
                matrix.postTranslate(photo.mX * scale, photo.mY * scale);
                if (photo.mAngle != 0) {
                    // Rotation pivots on the centre of the scaled, translated photo. It comes
                    // after the scale and translate so the pivot is in the same coordinates.
                    int px = (int) (photo.mX * scale + bmp.getWidth()
                            * photoScale / 2);
                    int py = (int) (photo.mY * scale + bmp.getHeight()
                            * photoScale / 2);
                    matrix.postRotate(photo.mAngle, px, py);
                }
                canvas.save();
                canvas.translate(tempLeft, tempTop); //把矩形的左上角作为画布的(0, 0)
                // Clipping to the box keeps any part of a panned, zoomed or rotated photo from
                // spilling onto neighbouring boxes.
                canvas.clipRect(0, 0, tempRight - tempLeft, tempBottom
                        - tempTop); //只显示位移后画布上从(0, 0)到矩形右下角的区域
                canvas.drawBitmap(bmp, matrix, paint);
                canvas.restore();

                // Recycled only after drawBitmap has drawn it onto the canvas. The same order
                // holds for canvasImage after saveBmp.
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

            float tempLeft = (float) (mCurPage.mTextBox.mX) * scale;

            float tempTop = (float) (mCurPage.mTextBox.mY) * scale;
            float tempWidth = (float) (mCurPage.mTextBox.mWidth) * scale;

            // Paint alignment anchors x at the text's left, right or centre, so the start point
            // moves to the box's right edge or middle to match. Any other value keeps the default
            // alignment and the left edge.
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

            StaticLayout layout = new StaticLayout(status.mInput.mText,
                    textPaint, (int) tempWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0F, 0.0F, true);
            canvas.translate(tempLeft, tempTop); //从所需要的起始点开始  
            layout.draw(canvas);
            canvas.restore();
        }
        // 1-unit border lines: right, left, top, bottom
        canvas.save();
        // Four strips, each one page unit thick and scaled like everything else. At scale 2 each
        // border is 2 px wide.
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



        String imgPath = mImgPath1;
        // Without a path, a new file in the tmp directory is named from the current time in
        // milliseconds.
        if (imgPath == null || imgPath.equals("")) {
            final File dir = Constants.getDirByName(PhotoBooksActivity.this,
                    Constants.tmp);
            String fileName = "mimo_" + System.currentTimeMillis();
            final File imgFile = new File(dir, fileName);
            imgPath = imgFile.getAbsolutePath();
        }
        com.velmelio.mimo.common.Utils.saveBmp(PhotoBooksActivity.this, canvasImage, imgPath);

        canvasImage.recycle();

        return imgPath;
    }


    private void init() {
        book_info_iv = (LinearLayout) findViewById(R.id.book_info);
        book_info_iv.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        right_tv_price = (TextView) findViewById(R.id.right_tv_price);
        right_tv_price.setOnClickListener(this);
        mRight_LL = (LinearLayout) findViewById(R.id.right_ll);
        mRight_LL.setOnClickListener(this);

        mPreview_iv = (TextView) findViewById(R.id.preview_btn);
        mPreview_iv.setOnClickListener(this);

        photobookmain = (LinearLayout) findViewById(R.id.photobookmain);

        addpage_iv = (TextView) findViewById(R.id.addpage_iv);
        addpage_iv.setOnClickListener(this);

    }

}
