/*
 * Models one album spread as nine photo slots, a list of pendants and a text layer, and works out
 * where each photo sits inside its template box. The constructors give each slot a starting size
 * from the decoded bitmap dimensions. That size either fits inside a fixed 151 by 111 box or
 * covers a given box. initImageLayout later refits the slots against an ImagePage's boxes.
 * initThumbs draws slot 0 at that geometry onto a white canvas with the template's proportions,
 * saves it in the temporary directory and returns the path. The copy constructor and the copyList
 * helpers duplicate slots and pendants one element at a time, while the Input object is shared.
 */
package com.velmelio.mimo.commom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.velmelio.mimo.common.Constants;
import com.velmelio.mimo.common.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page spread of an album: nine photo slots, the pendants laid over them, a text layer and, in
 * mPageFront, the index of the page's template in its block of GetApp.mCurImagePages. It is
 * Serializable, so every field type it holds must be Serializable as well.
 */
public class ImageAction implements Serializable {

    private DBManager mDbManager;
    /**
     * 装载9张图
     */
    public Image[] mImageList;
    /**
     * 装饰品
     */
    public ArrayList<Pendant> mPendantList;
    /**
     * 文字层
     */
    public Input mInput;
    /**
     * 左页页码
     */
    public int mPageFront;
    /**
     * 右页页码
     */
    public int mPageBack;
    /**
     * 影集序号
     */
    public int mIndex;

    public ImageAction() {
    }

    /**
     * All nine slots are filled. Entries of imgArr that are null or empty, and slots past the end
     * of imgArr, get an Image with an empty url, which keeps the 151 by 111 default size. Entries
     * past index 8 are ignored. mPage is stored as the same object, whereas setImagePage stores
     * new ImagePage(page).
     */
    public ImageAction(int index, String[] imgArr, int RealPageFront, int RealPageBack, ImagePage mPage) {
        mImageList = new Image[9];
        for (int i = 0; i < mImageList.length; i++) {
            if (i < imgArr.length) {
                if (imgArr[i] == null || imgArr[i].equals("")) {
                    mImageList[i] = new Image("");
                } else {
                    mImageList[i] = new Image(imgArr[i]);
                }
            } else {
                mImageList[i] = new Image("");
            }
        }
        mPendantList = new ArrayList<>();
        mInput = new Input("");
        mPageFront = RealPageFront;
        mPageBack = RealPageBack;
        mIndex = index;
        mCurPage = mPage;
    }

    /**
     * Slots and pendants are copied one by one, but mInput still refers to the same Input, so text
     * edits show in both spreads. mCurPage is not carried over and stays null here.
     */
    public ImageAction(ImageAction ia) {
        mImageList = Image.copyList(ia.mImageList);
        mPendantList = Pendant.copyList(ia.mPendantList);
        mInput = ia.mInput;
        mPageFront = ia.mPageFront;
        mPageBack = ia.mPageBack;
        mIndex = ia.mIndex;
    }

    /**
     * Template of this spread. It is null after the no-argument and copy constructors until
     * setImagePage is called.
     */
    private ImagePage mCurPage;

    public void setImagePage(ImagePage page) {
        mCurPage = new ImagePage(page);
    }

    /**
     * Returns the stored object itself, so changes made through it change this spread's template.
     */
    public ImagePage getImagePage() {
        return mCurPage;
    }

    /**
     * Does nothing unless slot 0 has a url. Box i of mPage is paired with slot i, so the template
     * must have at most nine boxes. Each photo keeps its aspect ratio and fills its box along one
     * side: landscape photos by height, the rest by width. The other side may spill past the box.
     */
    public void initImageLayout(ImagePage mPage) {
        if (!TextUtils.isEmpty(mImageList[0].mUrl)) {
            for (int i = 0; i < mPage.mImageBoxs.size(); i++) {
                ImagePage.ImageBox imageBox = mPage.mImageBoxs.get(i);
                if (!TextUtils.isEmpty(mImageList[i].mUrl)) {
                    int wh[] = Utils.getBitmapWH(mImageList[i].mUrl);
                    // A slot whose bitmap size reads as zero keeps its previous geometry.
                    if (wh[0] == 0 || wh[1] == 0) {
                        continue;
                    }
                    // Example: a 4000 by 3000 photo in a box 300 wide and 150 high gives 3000 /
                    // 150 = 20. The width becomes 4000 / 20 = 200 and the height becomes 150.
                    if (wh[0] > wh[1]) {
                        mImageList[i].mWidth = (int) (wh[0] / (wh[1] / imageBox.mHeight));
                        mImageList[i].mHeight = (int) imageBox.mHeight;
                    } else {
                        mImageList[i].mWidth = (int) imageBox.mWidth;
                        mImageList[i].mHeight = (int) (wh[1] / (wh[0] / imageBox.mWidth));
                    }
                    // Only a side smaller than the box is centred; for example, width 200 in a 300
                    // wide box gives mX = 50. A side larger than the box keeps whatever offset it
                    // already had.
                    if (mImageList[i].mHeight != imageBox.mHeight) {
                        if (!(mImageList[i].mHeight > imageBox.mHeight)) {
                            mImageList[i].mY = (int) ((imageBox.mHeight - mImageList[i].mHeight) / 2.0);
                        }
                    }

                    if (mImageList[i].mWidth != imageBox.mWidth) {
                        if (!(mImageList[i].mWidth > imageBox.mWidth)) {
                            mImageList[i].mX = (int) ((imageBox.mWidth - mImageList[i].mWidth) / 2.0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 生成头页拼成二联图片的缩略图地址
     *
     * @param page
     * @param pageWidth
     * @return
     */
    public String initThumbs(Context ctx, int page, int pageWidth, int pageHeight) {
        GetApp app = (GetApp) Utils.app;
        // page must be a valid index into the shared GetApp.mCurImagePages list. That template
        // supplies only the proportions used for scaling.
        ImagePage mPage = GetApp.mCurImagePages.get(page);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        boolean isExist = false;
        // When every slot is empty, returns an empty string without creating a file.
        for (int i = 0; i < mImageList.length; i++) {
            if (!TextUtils.isEmpty(mImageList[i].mUrl)) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            return "";
        }
        int w = pageWidth;
        int h = pageHeight;

        // scale converts template units to canvas pixels so that the template spans twice the
        // canvas in each direction. The smaller factor wins and the other canvas side shrinks to
        // keep the template's ratio. Example: pageWidth 300, pageHeight 200 and a 1200 by 600
        // template give scaleW 0.5 and scaleH about 0.667. scale becomes 0.5 and h becomes 200 *
        // 0.75 = 150, so the canvas is 300 by 150.
        float scaleW = (w * 2f) / mPage.mWidth;
        float scaleH = (h * 2f) / mPage.mHeight;
        float scale;
        if (scaleW < scaleH) {
            scale = scaleW;
            h = (int) (h * (scaleW / scaleH));
        } else {
            scale = scaleH;
            w = (int) (w * (scaleH / scaleW));
        }

        // Starts from opaque white, so areas without a photo come out white in the saved file.
        Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpTemp);
        canvas.drawColor(0xFFFFFFFF);

        // Only slot 0 is drawn, so when only other slots have urls the saved image is plain white.
        if (!TextUtils.isEmpty(mImageList[0].mUrl)) {
            Image image = mImageList[0];
            Utils.getBitmapWH(image.mUrl);

            Bitmap bmpPath = Utils.decodeFile(image.mUrl, pageWidth, pageHeight);

            // s is taken from the decoded bitmap's actual width, so the drawn width is the slot's
            // layout width times scale, whatever size decodeFile returns. Using the same factor on
            // both axes keeps the photo's proportions.
            float s = (image.mWidth * scale) / bmpPath.getWidth();
            matrix.reset();
            matrix.postScale(s, s); //放大缩小
            matrix.postTranslate(image.mX * scale, image.mY * scale);

            canvas.drawBitmap(bmpPath, matrix, paint);
            // The decoded bitmap is recycled straight after drawing, since its pixels now live in
            // bmpTemp.
            bmpPath.recycle();
        }

        File thumbDir = Constants.getDirByName(ctx, Constants.tmp);
        // The name comes from the current time in milliseconds, so calls made in different
        // milliseconds write separate files.
        String name = "mimo_" + System.currentTimeMillis();
        File dest = new File(thumbDir, name);
        String saveResult = dest.getAbsolutePath();

        Utils.saveBmp(ctx, bmpTemp, saveResult);

        // bmpTemp is recycled only after saveBmp returns, and it must not be drawn or saved again
        // afterwards.
        bmpTemp.recycle();

        return saveResult;
    }


    /*################################################################################
   ####################################public method###################################
   ##################################################################################*/
    public Image[] getmImageList() {
        return mImageList;
    }

    public void setmImageList(Image[] mImageList) {
        // Stores the given array itself. initImageLayout indexes it by template box and initThumbs
        // reads slot 0, so it needs at least as many entries as the template has boxes.
        this.mImageList = mImageList;
    }

    public ArrayList<Pendant> getmPendantList() {
        return mPendantList;
    }

    public void setmPendantList(ArrayList<Pendant> mPendantList) {
        this.mPendantList = mPendantList;
    }

    public Input getmInput() {
        return mInput;
    }

    public void setmInput(Input mInput) {
        // Replaces the Input object itself; a copy made earlier by the copy constructor keeps the
        // old one.
        this.mInput = mInput;
    }

    public int getmPageFront() {
        return mPageFront;
    }

    public void setmPageFront(int mPageFront) {
        this.mPageFront = mPageFront;
    }

    public int getmPageBack() {
        return mPageBack;
    }

    public void setmPageBack(int mPageBack) {
        this.mPageBack = mPageBack;
    }

    /*################################################################################
    ####################inside class:Image(single image item)########################
    ##################################################################################*/
    public static class Image implements Serializable {
        /**
         * 图片地址
         */
        public String mUrl;
        /**
         * X轴位置
         */
        public int mX;
        /**
         * Y轴位置
         */
        public int mY;
        /**
         * 宽度
         */
        public int mWidth;
        /**
         * 高度
         */
        public int mHeight;
        /**
         * 角度
         */
        public int mAngle;

        public Image() {
        }

        /**
         * Builds a slot for a box w wide and h high; note that h comes before w. With a url and a
         * non-zero box, a rotation value of zero from Utils.getBitmapDegree takes the cover fit
         * below, and any other value takes the ratio rules further down. An empty url keeps size w
         * by h at offset 0, 0.
         */
        public Image(String url, double h, double w) {
            Log.e("xxxx", "h=====" + h + "===w====" + w);
            mUrl = url;
            mX = 0;
            mY = 0;
            mWidth = (int) w;
            mHeight = (int) h;

            mAngle = 0;
            if (!TextUtils.isEmpty(url)) {
                int degree = Utils.getBitmapDegree(url);
                if (degree == 0) {
                    Log.e("xxxx", "bitmapDegree=====" + degree);
                    if (h != 0 || w != 0) {
                        int wh[] = Utils.getBitmapWH(url);
                        if (wh[0] == 0 || wh[1] == 0) {
                            return;
                        }
                        float scaleW = mWidth / (float) wh[0];
                        float scaleH = mHeight / (float) wh[1];

                        // The larger factor wins, so the photo covers the whole box and the
                        // overflow is centred with a negative offset. Example: a box 200 by 100
                        // with a 400 by 400 photo gives scaleW 0.5 and scaleH 0.25. The size
                        // becomes 200 by 200 and mY = (100 - 200) / 2 = -50.
                        if (scaleW > scaleH) {
                            mWidth = (int) w;
                            mHeight = (int) (wh[1] * scaleW);
                            mY = (int) ((h - mHeight) / 2);
                        } else {
                            mWidth = (int) (wh[0] * scaleH);
                            mHeight = (int) h;
                            mX = (int) ((w - mWidth) / 2);
                        }
                        // Recentres a side only when it came out smaller than the box, for example
                        // through int truncation. A larger side keeps the offset set above.
                        if (mHeight != h) {
                            if (!(mHeight > h)) {
                                mY = (int) ((h - mHeight) / 2);
                            }
                        }

                        if (mWidth != w) {
                            if (!(mWidth > w)) {
                                mX = (int) ((w - mWidth) / 2);
                            }
                        }
                    }
                } else {
                    Log.e("xxxx", "图片被旋转");
                    Log.e("xxxx", "bitmapDegree=====" + degree);
                    if (h != 0 || w != 0) {
                        int wh[] = Utils.getBitmapWH(url);
                        if (wh[0] == 0 || wh[1] == 0) {
                            return;
                        }

                        Log.e("xxxx", "wh[0]/mWidth===" + wh[0] / mWidth + "===========wh[1]/mHeight====" + wh[1] / mHeight);

                        // Both quotients are integer divisions of bitmap size by box size, so
                        // fractions are dropped and mWidth and mHeight must be at least 1.
                        // Example: a box 200 by 100 with a 3000 by 1000 bitmap gives 15 - 10 = 5,
                        // which takes this branch. With scaleH = 10 the size becomes 302 by 102,
                        // mX = 0 - 50 + 1 = -49 and mY = 0.
                        if (wh[0] / mWidth - wh[1] / mHeight >= 1) {

                            Log.e("xxxx", "宽大于高比例大于1");

                            float scaleW = wh[0] / (float) mWidth;
                            float scaleH = wh[1] / (float) mHeight;

                            mWidth = (int) (wh[0] / scaleH) + 2;
                            mHeight = (int) (wh[1] / scaleH) + 2;
                            Log.e("xxxx", "mWidth=======" + mWidth + "=====mHeight" + mHeight);

                            mX = mX - (int) (w / 4) + 1;
                            mY = 0;

                            Log.e("xxxx", "mX====" + mX + "===mY====" + mY);

                        } else {

                            // A smaller gap between the quotients leaves size w by h at offset 0,
                            // 0. Here the width stays at the box width, the height follows the
                            // photo's ratio, and the photo shifts up by a quarter of its new
                            // height. Example: a box 200 by 100 with a 1000 by 5000 bitmap gives
                            // 50 - 5 = 45. With scaleW = 5 the size becomes 200 by 1000 and mY =
                            // -250.
                            if (wh[1] / mHeight - wh[0] / mWidth >= 2) {
                                Log.e("xxxx", "高大于宽比例大于1");

                                float scaleW = wh[0] / (float) mWidth;
                                float scaleH = wh[1] / (float) mHeight;
                                mWidth = (int) (wh[0] / scaleW);
                                mHeight = (int) (wh[1] / scaleW);
                                Log.e("xxxx", "mWidth=======" + mWidth + "=====mHeight" + mHeight);
                                mX = 0;
                                mY = mY - mHeight / 4;
                                Log.e("xxxx", "mX====" + mX + "===mY====" + mY);
                            }

                        }
                    }
                }
            }
        }

        /**
         * Fits the photo inside a fixed 151 by 111 box, using the smaller factor to keep its
         * ratio. The offsets stay 0, so the photo is not centred. Example: a 4000 by 3000 photo
         * gives scaleW about 0.0378 and scaleH 0.037, so the height becomes 111 and the width
         * about 148. A null or empty url, or an unreadable size, keeps 151 by 111.
         */
        public Image(String url) {
            mUrl = url;
            mX = 0;
            mY = 0;
            mWidth = 151;
            mHeight = 111;

            mAngle = 0;
            if (!TextUtils.isEmpty(url)) {
                int wh[] = Utils.getBitmapWH(url);
                if (wh[0] == 0 || wh[1] == 0) {
                    return;
                }
                int w = 151;
                int h = 111;
                float scaleW = w / (float) wh[0];
                float scaleH = h / (float) wh[1];

                if (scaleW < scaleH) {
                    mWidth = w;
                    mHeight = (int) (wh[1] * scaleW);
                } else {
                    mWidth = (int) (wh[0] * scaleH);
                    mHeight = h;
                }

            }
        }

        /**
         * Copies every field. mUrl is an immutable String, so the copies cannot affect each other
         * through it.
         */
        public Image(Image img) {
            mUrl = img.mUrl;
            mX = img.mX;
            mY = img.mY;
            mAngle = img.mAngle;
            mWidth = img.mWidth;
            mHeight = img.mHeight;
        }

        /**
         * The angle stays in 0 to 359 when it starts there and the step is at least -360. For
         * example, 270 + 180 = 450 becomes 90, and 90 - 180 = -90 becomes 270.
         */
        public void changeAngle(int angle) {
            mAngle += angle;
            if (mAngle < 0) {
                mAngle += 360;
            } else if (mAngle >= 360) {
                mAngle %= 360;
            }
        }

        /**
         * arr and each of its elements must be non-null. Each element is copied through the copy
         * constructor, so the result can be edited without touching arr.
         */
        public static Image[] copyList(Image[] arr) {
            Image[] myList = new Image[arr.length];
            for (int i = 0; i < myList.length; i++) {
                myList[i] = new Image(arr[i]);
            }
            return myList;
        }

        /*################################################################################
       ####################################public method###################################
       ##################################################################################*/
        public String getmUrl() {
            return mUrl;
        }

        public void setmUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public int getmX() {
            return mX;
        }

        public void setmX(int mX) {
            this.mX = mX;
        }

        public int getmY() {
            return mY;
        }

        public void setmY(int mY) {
            this.mY = mY;
        }

        public int getmWidth() {
            return mWidth;
        }

        public void setmWidth(int mWidth) {
            this.mWidth = mWidth;
        }

        public int getmHeight() {
            return mHeight;
        }

        public void setmHeight(int mHeight) {
            this.mHeight = mHeight;
        }

        public int getmAngle() {
            return mAngle;
        }

        public void setmAngle(int mAngle) {
            this.mAngle = mAngle;
        }

        @Override
        public String toString() {
            return "Image{" +
                    "mUrl='" + mUrl + '\'' +
                    ", mX=" + mX +
                    ", mY=" + mY +
                    ", mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mAngle=" + mAngle +
                    '}';
        }
    }


    /*################################################################################
       ##################inside class:Pendant(装饰品)######################
       ##################################################################################*/
    public static class Pendant implements Serializable {
        /**
         * 图片资源ID
         */
        public int mId;
        /**
         * X轴位置
         */
        public int mX;
        /**
         * Y轴位置
         */
        public int mY;
        /**
         * 宽度
         */
        public int mWidth;
        /**
         * 高度
         */
        public int mHeight;
        /**
         * 旋转角度
         */
        public int mAngle;

        public Pendant() {
        }

        /**
         * Reads the size of resource resId through Utils.res and fits it inside a 50 by 37 box,
         * using the smaller factor. Example: a 200 by 100 resource gives scaleW 0.25 and scaleH
         * 0.37, so the pendant is 50 by 25. A resId of zero or less, or an unreadable size, keeps
         * the 151 by 111 default.
         */
        public Pendant(int resId) {
            mId = resId;
            mX = 0;
            mY = 0;
            mWidth = 151;
            mHeight = 111;
            mAngle = 0;
            if (resId > 0) {
                int wh[] = Utils.getBitmapWH(Utils.res, resId);
                if (wh[0] == 0 || wh[1] == 0) {
                    return;
                }
                int w = 50;
                int h = 37;
                float scaleW = w / (float) wh[0];
                float scaleH = h / (float) wh[1];
                if (scaleW < scaleH) {
                    mWidth = w;
                    mHeight = (int) (wh[1] * scaleW);
                } else {
                    mWidth = (int) (wh[0] * scaleH);
                    mHeight = h;
                }

            }
        }

        public Pendant(Pendant img) {
            mId = img.mId;
            mX = img.mX;
            mY = img.mY;
            mAngle = img.mAngle;
            mWidth = img.mWidth;
            mHeight = img.mHeight;
        }

        /**
         * mList must be non-null with no null elements. The returned list is new and holds copies,
         * so later edits to either list stay separate.
         */
        public static ArrayList<Pendant> copyList(ArrayList<Pendant> mList) {
            ArrayList<Pendant> mMyList = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                mMyList.add(new Pendant(mList.get(i)));
            }
            return mMyList;
        }

        /*################################################################################
        ####################################public method###################################
        ##################################################################################*/
        public int getmId() {
            return mId;
        }

        public void setmId(int mId) {
            this.mId = mId;
        }

        public int getmX() {
            return mX;
        }

        public void setmX(int mX) {
            this.mX = mX;
        }

        public int getmY() {
            return mY;
        }

        public void setmY(int mY) {
            this.mY = mY;
        }

        public int getmWidth() {
            return mWidth;
        }

        public void setmWidth(int mWidth) {
            this.mWidth = mWidth;
        }

        public int getmHeight() {
            return mHeight;
        }

        public void setmHeight(int mHeight) {
            this.mHeight = mHeight;
        }

        public int getmAngle() {
            return mAngle;
        }

        public void setmAngle(int mAngle) {
            this.mAngle = mAngle;
        }
    }

    /*################################################################################
       ####################inside class:Input(字符输入)#######################
      ##################################################################################*/
    public static class Input implements Serializable {
        /**
         * 文字
         */
        public String mText;
        /**
         * 颜色
         */
        public String mColor;
        /**
         * 对齐
         */
        public int mAlign; //0：左对齐，1：右对齐，其他：居中对齐
        /**
         * 宽度
         */
        public double mWidth;
        /**
         * 高度
         */
        public double mHeight;
        public String mTypeFace;


        /**
         * Leaves every field unset: the text, colour and typeface are null and mAlign is 0, which
         * getAlign reports as left.
         */
        public Input() {
        }

        /**
         * Sets black text, left alignment and the default font path. mWidth and mHeight stay 0
         * until set.
         */
        public Input(String text) {
            mText = text;
            mColor = "#000000";
            mTypeFace = "font/XinSong.ttf";
            mAlign = 0;
        }

        public String getmTypeFace() {
            return mTypeFace;
        }

        public void setmTypeFace(String mTypeFace) {
            this.mTypeFace = mTypeFace;
        }

        public double getmHeight() {
            return mHeight;
        }

        public void setmHeight(double mHeight) {
            this.mHeight = mHeight;
        }

        public String getmText() {
            return mText;
        }

        public void setmText(String mText) {
            this.mText = mText;
        }

        public String getmColor() {
            return mColor;
        }

        public void setmColor(String mColor) {
            this.mColor = mColor;
        }

        public int getmAlign() {
            return mAlign;
        }

        public void setmAlign(int mAlign) {
            this.mAlign = mAlign;
        }

        public String getAlign() {
            return mAlign == 0 ? "left" : mAlign == 1 ? "right" : "center";
        }
    }
}
