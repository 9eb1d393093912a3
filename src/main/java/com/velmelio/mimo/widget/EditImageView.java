/*
 * Custom view that draws one page of a photo book and lets the user select, move, scale and rotate
 * its photo frames, text boxes and decoration bitmaps by touch. It takes content from one of two
 * sources: a Page model set through setPage, whose elements are drawn layer by layer by their
 * index field, or an ImagePage layout with an ImageAction state of up to six photo slots, input
 * text and resource pendants, set through setImagePage and setImageAction. The model keeps
 * geometry in page units, and the static mScale (view width divided by page width) turns it into
 * view pixels; onLayout recomputes mScale and then rebuilds every Matrix from the model. Bitmap
 * and Matrix lists run parallel to the page's image box and decoration lists, so any insert or
 * removal has to touch all of them at the same index. Page edits first push a deep copy of the
 * page to the EditPhotoBookActivity host through savePage, while ImageAction edits replace
 * mImageStatus with a new copy handed to the host's addStatus.
 */
package com.velmelio.mimo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.EditImageActivity;
import com.velmelio.mimo.activity.EditPhotoActivity;
import com.velmelio.mimo.activity.EditPhotoBookActivity;
import com.velmelio.mimo.bean.PhotoBookBean.Decoration;
import com.velmelio.mimo.bean.PhotoBookBean.Imagebox;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.Shading;
import com.velmelio.mimo.bean.PhotoBookBean.Textbox;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.commom.base.SignalHandler;
import com.velmelio.mimo.commom.bean.Image;
import com.velmelio.mimo.common.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 制作照片书时使用的VIew
 *
 */
public class EditImageView extends View {

    /**
     * Message code posted with a 1000 ms delay by startLongClickJudge and removed again by
     * endLongClickJudge; if it is still queued when the delay expires, UIHandler decides whether
     * the press counts as a long click on a pendant.
     */
    private static final int MSG_LONG_CLICK = 0;

    private UIHandler mHandler;
    private Page mPage;
    public static Page p;
    /**
     * 缩放程度
     */
    public static float mScale = 1.0f;


    /**
     * Runs messages against the view passed to the SignalHandler base. Only MSG_LONG_CLICK has a
     * case; any other code is logged and ignored.
     */
    private static class UIHandler extends SignalHandler<EditImageView> {
        public UIHandler(EditImageView reference) {
            super(reference);
        }

        @SuppressWarnings("incomplete-switch")
        @Override
        protected void handleMessage(EditImageView reference, Message msg) {
            Log.e(TAG, "dispatchMessage msg.what = " + msg.what);
            switch (msg.what) {
                case MSG_LONG_CLICK:
                    // The long click fires only if four things still hold: the judge flag set on
                    // ACTION_DOWN was not cleared by a finger lift, the gesture is still a pendant
                    // drag, and the finger has stayed within mLongClickDistance (3 dp) of the
                    // press point on both axes. A drag updates mPreX/mPreY, so a move of 10 px
                    // cancels the delete icon even though the message still arrives.
                    if (reference.mLongClick && reference.mMode == reference.MODE_DRAG
                            && Math.abs(reference.mPreX - reference.mLongClickX) < reference.mLongClickDistance
                            && Math.abs(reference.mPreY - reference.mLongClickY) < reference.mLongClickDistance) {
                        Log.e(TAG, "showDeleteIcon");
                        reference.showDeleteIcon();
                    }
                    break;
            }
        }
    }

    /**
     * Layout that updateImageStatus treats as the previous one when refitting slot photos;
     * setImagePage assigns it the same object as mImagePage.
     */
    private ImagePage mLastImagePage;
    ImagePage mImagePage;

    /**
     * Current undo state of the ImageAction path. Each edit builds a new ImageAction from it,
     * stores that copy here and passes it to the host's addStatus, so the host's history holds one
     * object per edit.
     */
    ImageAction mImageStatus;

    Context mContext;
    private static final String TAG = "EditImageView";
    /**
     * Only declared here; no method in this class reads or writes it.
     */
    private int sum = 0;


    /**
     * Shared paint for bitmaps, the empty image box fill and the selection icon; setImagePage and
     * onLayout also change its text alignment.
     */
    Paint mPaint;
    /**
     * Paint for text box content, the dashed placeholder outlines, the page border bands and the
     * selection bars. Each draw step sets its own colour, style and size, because the previous
     * step leaves its settings on this one paint.
     */
    private TextPaint textPaint;
    String mAddImageText;
    Paint mAddImageTextPaint;
    /**
     * Height and width of the "add photo" prompt in pixels, measured once in the constructor from
     * the 25 px white paint.
     */
    float mAddImageTextHeight;
    float mAddImageTextWidth;
    Bitmap mAddImageIconBmp;
    /**
     * Side length in pixels of the square "+" icon for empty photo frames, read from a dimension
     * resource before initAddImageIcon scales the icon to it.
     */
    int mAddImageIconLen;


    // 控制点图标
    Matrix mIconMatrix;
    Bitmap mSelectIcon;
    /**
     * Side length in pixels of the selection handle, used both to scale the handle and as the size
     * of its touch square.
     */
    int mSelectIconLen;

    /**
     * Gesture modes chosen on ACTION_DOWN from what was hit. ACTION_MOVE dispatches on them: DRAG
     * moves a pendant, ICON resizes the selection around its anchor, PHOTO moves a frame, TEXT
     * moves a text box. MODE_ZOOM is never assigned in this class.
     */
    final int MODE_NONE = -1;
    final int MODE_DRAG = 0;
    final int MODE_ZOOM = 1;
    final int MODE_ICON = 2;
    final int MODE_PHOTO = 3;
    final int MODE_TEXT = 4;
    int mMode = MODE_NONE;

    /**
     * View size in pixels, stored by onLayout; setImagePage treats a zero width as "not laid out
     * yet" and leaves mScale alone.
     */
    int mWidth;
    int mHeight;

    /**
     * Last touch point in view pixels. Move handlers turn each event into a delta from it and then
     * overwrite it, so every step applies only the movement since the previous event.
     */
    int mPreX;
    int mPreY;
    /**
     * Slope and distance from the selected element's anchor to the finger, taken when the handle
     * is grabbed. The distance is the reference for the next scale step, e.g. 100 px then 120 px
     * gives a factor of 1.2.
     */
    float mPreK;
    float mPreDistance;

    /**
     * Selection state. mSelectPhotoIndex and mSelectTextIndex index the page's image box and text
     * box lists; mNeedBring indexes the decoration list and parallel pendant lists, with -1
     * meaning none. isPhoto and isSelectText pick which kind is selected, and a selection with
     * both false means a pendant.
     */
    public int mSelectPhotoIndex;
    public int mSelectTextIndex;
    public Bitmap mselectImageBitmap;
    public Matrix mselectImageMatrix;
    public boolean mHasSelect = false;
    public boolean isPhoto = false;
    public boolean isSelectText = false;
    public int mNeedBring = -1;

    /**
     * Pendant picked by the latest hit test, used by showDeleteIcon to place the delete icon; -1
     * until a pendant is hit.
     */
    int mSelectPendants = -1;
    /**
     * Long-press bookkeeping: set with the press point by startLongClickJudge and cleared by
     * endLongClickJudge, so a message that arrives late sees false and does nothing.
     */
    boolean mLongClick = false;
    int mLongClickX;
    int mLongClickY;
    private int mLongClickDistance;
    /**
     * When true, onTouchEvent returns false straight away and the view ignores all touches.
     */
    boolean mIsBack = false;


    /**
     * Six photo slots of the ImageAction path. mImageUrls remembers which file each decoded bitmap
     * came from, so initBitmap can skip decoding when the slot URL has not changed; mImageMatrixs
     * are allocated once and only reset afterwards.
     */
    String[] mImageUrls = new String[6];


    Bitmap[] mImageBitmaps = new Bitmap[6];
    Matrix[] mImageMatrixs = new Matrix[6];
    /**
     * Decoded shading bitmap, kept between draws so the file is read only on the first draw;
     * AddShading sets it to null so the next draw reads the new shading's file.
     */
    Bitmap shadingBm;
    final Handler shandler = new Handler();
    /**
     * Message 0 forces a new layout and redraw, so matrices are rebuilt from the model.
     * initPendantBmpAndMatrix sends its init argument here: AddDecoration passes 0 and gets a
     * layout pass, while loadPendent passes 1, which no case handles.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    requestLayout();
                    invalidate();
                    break;
            }
        }
    };


    //字符串元素
    String mAddTextboxText;
    Paint mAddTextBoxPaint;
    float mAddTextBoxWidth;
    float mAddTextBoxHeigth;


    /**
     * Scratch buffer for Matrix.getValues, shared by many methods. Each use fills it right before
     * reading, and any nested call that fills it again overwrites the values.
     */
    float[] mValues = new float[9];

    /**
     * Parallel to mPage.getImagebox_list(): entry i of the bitmap, photo matrix and frame matrix
     * lists belongs to image box i. setPage, addImageBox and DelImageBox keep the lists in step,
     * and onDraw looks them up by the box's list position.
     */
    ArrayList<String> mPhotoUrls;
    public ArrayList<Bitmap> mPhotoBitmapList;
    ArrayList<Matrix> mPhotoMatrixList;
    ArrayList<Matrix> mImageBoxMatrixList;
    /**
     * Allocated in the constructor; no method in this class adds to it or reads it.
     */
    private ArrayList<Matrix> mTextBoxMatrixList;


    /**
     * Parallel to mPage.getDecoration_list(): decoration i is drawn with bitmap i and matrix i.
     * Loading and removal keep both lists the same length and in list order.
     */
    ArrayList<Bitmap> mPendantBitmapList;
    ArrayList<Matrix> mPendantMatrixList;


    /**
     * Sets up the paints and measures the two placeholder strings once, so drawing does not
     * measure them again. It converts the long-press slop to pixels, scales the "+" and handle
     * icons, and allocates empty slot matrices and parallel lists, so later calls only reset or
     * append.
     */
    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHandler = new UIHandler(this);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mAddImageText = "点击添加照片";
        mAddImageTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAddImageTextPaint.setTextSize(25);
        mAddImageTextPaint.setColor(Color.WHITE);

        mAddImageTextWidth = mAddImageTextPaint.measureText(mAddImageText);
        Paint.FontMetrics fm = mAddImageTextPaint.getFontMetrics();
        // The ascent is negative, so descent minus ascent is the full line height; rounding up
        // keeps the computed block from clipping glyphs.
        mAddImageTextHeight = (float) Math.ceil(fm.descent - fm.ascent);

        // 3 dp expressed in pixels for this screen, the farthest the finger may move on either
        // axis and still count as a long press.
        mLongClickDistance = Utils.dip2px(context, 3);

        //添加文字
        mAddTextboxText = "这里添加文字";
        mAddTextBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAddTextBoxPaint.setTextSize(23);
        mAddTextBoxPaint.setColor(getResources().getColor(R.color.black));
        mAddTextBoxWidth = mAddTextBoxPaint.measureText(mAddTextboxText);
        Paint.FontMetrics tfm = mAddTextBoxPaint.getFontMetrics();
        mAddTextBoxHeigth = (float) Math.ceil(tfm.descent - tfm.ascent);
        mAddImageIconLen = getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_add_image_icon_len);
        initAddImageIcon();


        // Slot matrices are created up front so initMatrix and getCurMargin can call reset and
        // getValues without null checks.
        for (int index = 0; index < mImageMatrixs.length; index++) {
            mImageMatrixs[index] = new Matrix();
        }

        mPhotoUrls = new ArrayList<String>();
        mPhotoBitmapList = new ArrayList<Bitmap>();
        mPhotoMatrixList = new ArrayList<Matrix>();
        mImageBoxMatrixList = new ArrayList<Matrix>();
        mTextBoxMatrixList = new ArrayList<Matrix>();

        mPendantBitmapList = new ArrayList<Bitmap>();
        mPendantMatrixList = new ArrayList<Matrix>();

        mSelectIconLen = getResources().getDimensionPixelOffset(R.dimen.select_image_select_icon_len);
        initSelectIcon();
    }


    /**
     * 照片选中框右下角的图标
     */
    public void initSelectIcon() {
        // Scales the handle bitmap so its width becomes mSelectIconLen (height keeps the same
        // ratio), then shifts it by half that length so its centre sits at the origin.
        // updateSelectIcon later moves it by the difference from mSelectX/mSelectY, which start at
        // (0,0). For example, with a 40 px handle moved to (300,200), the drawn square spans 280
        // to 320 by 180 to 220.
        mSelectIcon = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_control);
        mIconMatrix = new Matrix();
        int len = mSelectIcon.getWidth();
        mIconMatrix.postScale(mSelectIconLen / (float) (len), mSelectIconLen / (float) (len));
        mIconMatrix.postTranslate(-mSelectIconLen / 2, -mSelectIconLen / 2);
    }

    public void initAddImageIcon() {
        // 空照片框的"+"号
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.click_icon5);
        // The "+" icon is resized to an exact square of mAddImageIconLen without filtering; the
        // full-size decode is not kept in a field.
        mAddImageIconBmp = Bitmap.createScaledBitmap(bmp, mAddImageIconLen, mAddImageIconLen, false);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    /**
     * Stores the layout for the ImageAction path. Its text alignment code maps 0 to left, 1 to
     * right and 2 to centre on mPaint, and any other code leaves the paint as it was. mScale is
     * recomputed here only if the view already has a width; otherwise onLayout sets it later from
     * the same page width.
     */
    public void setImagePage(ImagePage page) {
        mImagePage = page;
        mLastImagePage = mImagePage;

        if (mImagePage.mTextBox != null) {
            switch (mImagePage.mTextBox.mAlign) {
                case 0:
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    break;

                case 1:
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    break;

                case 2:
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    break;
            }
        }
        if (mWidth != 0) {
            mScale = mWidth / (float) mImagePage.mWidth;
        }
    }

    public void setImageAction(ImageAction action) {
        mImageStatus = action;
        // Each slot is loaded or refreshed. loadPendent loads the decorations of mPage, which the
        // ImageAction hosts (EditPhotoActivity, EditImageActivity) do not set.
        for (int index = 0; index < mImageStatus.mImageList.length; index++) {
            initBitmap(index);
        }
        loadPendent();
        // A new state drops any selection so the handle is not drawn for an element that may have
        // changed.
        mHasSelect = false;
    }

    /**
     * Switches the view to the Page model. It empties the parallel bitmap and matrix lists and
     * rebuilds one frame matrix, one photo matrix and one bitmap per image box in list order, so
     * positions line up; then it reloads every decoration. The new matrices stay identity until
     * onLayout calls initPageMatrix, so a layout pass is needed before the photos sit in their
     * frames.
     */
    public void setPage(Page mPage) {
        this.mPage = mPage;
        mPhotoMatrixList.clear();
        mImageBoxMatrixList.clear();
        mPhotoBitmapList.clear();
        mPendantBitmapList.clear();
        mPendantMatrixList.clear();
        for (int index = 0; index < mPage.getImagebox_list().size(); index++) {
            mPhotoMatrixList.add(new Matrix());
            mImageBoxMatrixList.add(new Matrix());
            initPageBitmap(index);
        }

        loadPendent();
        mHasSelect = false;
    }

    /**
     * Decodes the photo of image box index and appends it to mPhotoBitmapList. Every branch
     * appends exactly one bitmap entry, possibly null, so the list stays aligned with the box list
     * as long as setPage calls this in index order.
     */
    public void initPageBitmap(int index) {
        ArrayList<Imagebox> imagebox_list = mPage.getImagebox_list();

        if (imagebox_list.get(index).getImage() == null) {
            mPhotoUrls.add("");
            mPhotoBitmapList.add(null);
        } else {

            // An image with no file name but an id gets the path "myfile/<id>_edit.jpg" under
            // external storage; onDraw applies the same rule, so both look for the same file.
            if ((imagebox_list.get(index).getImage().getFileName() == null || "".equals(imagebox_list.get(index).getImage().getFileName())) && imagebox_list.get(index).getImage().getId() != null && !"".equals(imagebox_list.get(index).getImage().getId())) {
                imagebox_list.get(index).getImage().setFileName(Environment.getExternalStorageDirectory() + File.separator + "myfile/" + imagebox_list.get(index).getImage().getId() + "_edit" + ".jpg");
            }
            mPhotoUrls.add(imagebox_list.get(index).getImage().getFileName());
            // Decoded through Utils.decodeFile with 800 and 800 as size arguments; initPageMatrix
            // scales by the resulting bitmap width, so the decoded size does not change the
            // on-screen size.
            Bitmap bitmap = Utils.decodeFile(imagebox_list.get(index).getImage().getFileName(), 800, 800);
            if (bitmap == null) {
                // When decoding fails, the file name is cleared. onDraw then skips this frame's
                // photo and border bands, and the slot holds a null bitmap.
                imagebox_list.get(index).getImage().setFileName("");
                mPhotoUrls.add("");
                mPhotoBitmapList.add(null);
            } else {
                mPhotoBitmapList.add(bitmap);
            }
        }
    }


    /**
     * 初始化照片矩阵
     *
     * @param index
     */
    public void initPageMatrix(int index) {

        // Rebuilds two matrices for image box index from the model. The frame matrix scales by
        // mScale, moves to the box origin and rotates about the box centre; for example x=100,
        // y=50, w=200, h=100 at mScale 2 gives translation (200,100) and pivot (400,200). The
        // photo matrix positions the bitmap relative to the frame, because onDraw moves the canvas
        // to the frame origin before drawing it.
        mImageBoxMatrixList.get(index).reset();
        Imagebox imagebox = mPage.getImagebox_list().get(index);
        if (imagebox != null) {
            mImageBoxMatrixList.get(index).postScale(mScale, mScale);
            mImageBoxMatrixList.get(index).postTranslate((float) imagebox.getX() * mScale, (float) imagebox.getY() * mScale);
            if (imagebox.getRotation() != 0) {
                int midX = (int) (imagebox.getX() * mScale + (mScale * imagebox.getWidth() / 2d));
                int midY = (int) (imagebox.getY() * mScale + (mScale * imagebox.getHeight() / 2d));
                mImageBoxMatrixList.get(index).postRotate((float) imagebox.getRotation(), midX, midY);
            }
        }


        // With no bitmaps loaded only the frame matrix is built; the photo matrix is left
        // untouched.
        if (mPhotoBitmapList.size() == 0) {
            return;
        }
        Image image;
        float matrixScale;
        mPhotoMatrixList.get(index).reset();

        image = mPage.getImagebox_list().get(index).getImage();
        // A box without an image, or whose photo failed to decode, keeps an identity photo matrix
        // after the reset; onDraw skips both cases.
        if (image == null||mPhotoBitmapList.get(index)==null) {
            return;
        }
        // Scale that makes the bitmap width equal the image width in pixels. For example, an image
        // width of 300 units at mScale 2 with an 800 px bitmap gives 0.75.
        matrixScale = (float) (image.getWidth()*mScale / mPhotoBitmapList.get(index).getWidth());
        mPhotoMatrixList.get(index).postScale(matrixScale, matrixScale);
        mPhotoMatrixList.get(index).postTranslate(image.getX()*mScale, image.getY()*mScale);
        //变换点
        if (image.getRotation() != 0) {

            // The rotation pivot is the centre of the scaled bitmap, truncated to whole pixels by
            // the int cast.
            int midX = (int) (image.getX() * mScale + (mPhotoBitmapList.get(index).getWidth() * matrixScale / 2.0f));
            int midY = (int) (image.getY() * mScale + (mPhotoBitmapList.get(index).getHeight() * matrixScale / 2.0f));
            mPhotoMatrixList.get(index).postRotate((float) image.getRotation(), midX, midY);
        }
    }

    /**
     * Loads the bitmap for one decoration from "myfile/decoration<id>.jpg" under external storage.
     * It builds a matrix that scales the bitmap width to the decoration width in pixels, moves it
     * to the decoration position and rotates it about its centre, then appends both to the pendant
     * lists. Calls must follow decoration list order for the indices to match. init is passed on
     * to handler: 0 requests a layout and redraw, 1 has no effect there.
     */
    public void initPendantBmpAndMatrix(Decoration dn, int init) {
        Log.e("xxxx", "initPendantBmpAndMatrix");
        String url = Environment.getExternalStorageDirectory() + File.separator + "myfile/decoration" + dn.getDecoration_id() + ".jpg";
        Bitmap pendantBmp;
        Matrix matrix;
        int midX;
        int midY;
        pendantBmp = Utils.decodeFile(url, 800, 800);
        matrix = new Matrix();
        matrix.reset();
        float matrixScale = (float) (dn.getWidth()*mScale / pendantBmp.getWidth());
        matrix.postScale(matrixScale, matrixScale);
        matrix.postTranslate(((float) dn.getX())*mScale, ((float) dn.getY())*mScale);
        //变换点
        if (dn.getRotation() != 0) {
            midX = (int) (dn.getX()*mScale + (pendantBmp.getWidth() * matrixScale / 2.0f));
            midY = (int) (dn.getY()*mScale + (pendantBmp.getHeight() * matrixScale / 2.0f));
            matrix.postRotate((float) dn.getRotation(), midX, midY);
        }
        mPendantBitmapList.add(pendantBmp);
        mPendantMatrixList.add(matrix);
        handler.sendEmptyMessage(init);
    }

    /**
     * Recomputes decoration index's matrix from the model in place, so the same Matrix object
     * stays in mPendantMatrixList. Indices with no loaded bitmap are skipped.
     */
    public void initPendantMatrix(int index) {
        if (mPendantBitmapList.size() - 1 >= index) {
            Bitmap bmp = mPendantBitmapList.get(index);
            Decoration dn = mPage.getDecoration_list().get(index);
            Matrix matrix = mPendantMatrixList.get(index);
            matrix.reset();
            float matrixScale = (float) (dn.getWidth()*mScale / bmp.getWidth());
            matrix.postScale(matrixScale, matrixScale);
            matrix.postTranslate(((float) dn.getX())*mScale, ((float) dn.getY())*mScale);
            if (dn.getRotation() != 0) {
                int midX = (int) (dn.getX()*mScale + (bmp.getWidth() * matrixScale / 2.0f));
                int midY = (int) (dn.getY()*mScale + (bmp.getHeight() * matrixScale / 2.0f));
                matrix.postRotate((float) dn.getRotation(), midX, midY);
            }
        }
    }

    /**
     * Slot version of the photo matrix. It scales the slot bitmap so its width matches
     * image.mWidth in pixels, moves it to (mX, mY)*mScale and rotates by mAngle about the scaled
     * bitmap's centre. Slots with no decoded bitmap are left alone.
     */
    public void initMatrix(int index) {
        if (mImageBitmaps[index] == null) {
            return;
        }
        mImageMatrixs[index].reset();

        ImageAction.Image image = mImageStatus.mImageList[index];
        float scale = image.mWidth*mScale / mImageBitmaps[index].getWidth();
        mImageMatrixs[index].postScale(scale, scale);
        mImageMatrixs[index].postTranslate(image.mX*mScale, image.mY*mScale);
        if (image.mAngle != 0) {
            int midX = (int) (image.mX*mScale + (mImageBitmaps[index].getWidth() * scale / 2.0f));
            int midY = (int) (image.mY*mScale + (mImageBitmaps[index].getHeight() * scale / 2.0f));
            mImageMatrixs[index].postRotate(image.mAngle, midX, midY);
        }
    }

    /**
     * Recycles every loaded pendant bitmap, then reloads one per decoration of mPage in list
     * order. Without a page, or with no decorations, the pendant lists are left empty.
     */
    public void loadPendent() {
        this.clearPendantBitmap();
        Decoration dn;
        if (mPage != null && mPage.getDecoration_list().size() > 0) {
            for (int i = 0; i < mPage.getDecoration_list().size(); i++) {
                dn = mPage.getDecoration_list().get(i);
                initPendantBmpAndMatrix(dn, 1);
            }
        }
    }


    /**
     * Loads slot index from the current state. An empty URL does nothing, and a URL equal to the
     * cached one only rebuilds the matrix. A new URL recycles the old bitmap, then decodes the new
     * file and rebuilds the matrix. For example, changing a slot from a.jpg to b.jpg recycles
     * a.jpg's bitmap before b.jpg is decoded.
     */
    public void initBitmap(int index) {
        if (TextUtils.isEmpty(mImageStatus.mImageList[index].mUrl)) {
            return;
        }
        if (!TextUtils.isEmpty(mImageUrls[index])) {
            if (mImageStatus.mImageList[index].mUrl.equals(mImageUrls[index])) {
                initMatrix(index);
                return;
            } else if (mImageBitmaps[index] != null) {
                throwBitmap(mImageBitmaps[index]);
                mImageBitmaps[index] = null;
            }
        }
        mImageUrls[index] = mImageStatus.mImageList[index].mUrl;
        mImageBitmaps[index] = Utils.decodeFile(mImageStatus.mImageList[index].mUrl,800,800);
        initMatrix(index);

    }

    /**
     * Maps one corner of slot index's bitmap through its matrix, choosing the corner from the slot
     * angle: 0 uses (0,0), 90 uses (0,h), 180 uses (w,h) and 270 uses (w,0). The result is in view
     * pixels; any other angle returns (0,0).
     */
    public float[] getCurMargin(int index) {
        float[] margin = new float[2];
        mImageMatrixs[index].getValues(mValues);

        switch (mImageStatus.mImageList[index].mAngle) {
            case 0:
                // The terms multiplied by zero keep the full mapping x' = MSCALE_X*x + MSKEW_X*y +
                // MTRANS_X visible, here for the point (0,0).
                margin[0] = mValues[Matrix.MSCALE_X] * 0 + mValues[Matrix.MSKEW_X] * 0 + mValues[Matrix.MTRANS_X];
                margin[1] = mValues[Matrix.MSKEW_Y] * 0 + mValues[Matrix.MSCALE_Y] * 0 + mValues[Matrix.MTRANS_Y];
                break;

            case 90:
                margin[0] = mValues[Matrix.MSCALE_X] * 0 + mValues[Matrix.MSKEW_X] * mImageBitmaps[index].getHeight() + mValues[Matrix.MTRANS_X];
                margin[1] = mValues[Matrix.MSKEW_Y] * 0 + mValues[Matrix.MSCALE_Y] * mImageBitmaps[index].getHeight() + mValues[Matrix.MTRANS_Y];
                break;

            case 180:
                margin[0] = mValues[Matrix.MSCALE_X] * mImageBitmaps[index].getWidth() + mValues[Matrix.MSKEW_X] * mImageBitmaps[index].getHeight() + mValues[Matrix.MTRANS_X];
                margin[1] = mValues[Matrix.MSKEW_Y] * mImageBitmaps[index].getWidth() + mValues[Matrix.MSCALE_Y] * mImageBitmaps[index].getHeight() + mValues[Matrix.MTRANS_Y];
                break;

            case 270:
                margin[0] = mValues[Matrix.MSCALE_X] * mImageBitmaps[index].getWidth() + mValues[Matrix.MSKEW_X] * 0 + mValues[Matrix.MTRANS_X];
                margin[1] = mValues[Matrix.MSKEW_Y] * mImageBitmaps[index].getWidth() + mValues[Matrix.MSCALE_Y] * 0 + mValues[Matrix.MTRANS_Y];
                break;
        }
        return margin;
    }

    /**
     * Converts a point size to millimetres with Utils.pt2mm, multiplies by scale and rounds. For
     * example, 4.2 mm at scale 2.5 is 10.5, which Math.round turns into 11.
     */
    public int getRealFontSize(int pt, float scale) {
        float fontSizeMM = Utils.pt2mm(pt);
        return Math.round(fontSizeMM * scale);
    }


    /** The host editor, EditPhotoActivity or EditImageActivity, keeps the undo history. */
    private void addStatus(ImageAction status) {
        // Any host that is not an EditImageActivity is cast to EditPhotoActivity, so another kind
        // of host makes this cast throw ClassCastException.
        if (mContext instanceof EditImageActivity) {
            ((EditImageActivity) mContext).addStatus(status);
        } else {
            ((EditPhotoActivity) mContext).addStatus(status);
        }
    }

    /**
     * 添加贴纸
     *
     * @param id
     */
    public void addPendant(int id) {
        // Ids of zero or below are ignored. The new pendant goes to the end of the list, so onDraw
        // draws it last, on top.
        mHasSelect = false;
        if (id > 0) {
            ImageAction.Pendant pd = new ImageAction.Pendant(id);
            // The change goes into a new ImageAction built from the current one, which becomes
            // mImageStatus and is passed to addStatus.
            ImageAction newStatus = new ImageAction(mImageStatus);
            newStatus.mPendantList.add(pd);
            mImageStatus = newStatus;
            addStatus(newStatus);
        }
    }

    /**
     * 删除贴纸
     */
    public void deletePendant() {
        // Removes the last, topmost pendant from the view's lists and from a new state, both at
        // the index taken from the bitmap list, so both lists must hold the same number of
        // pendants. With no pendants the index is -1 and ArrayList.remove throws.
        int index = mPendantBitmapList.size() - 1;
        mHasSelect = false;

        removePendant(index);

        ImageAction newStatus = new ImageAction(mImageStatus);
        newStatus.mPendantList.remove(index);


        mImageStatus = newStatus;
        addStatus(newStatus);
    }

    /**
     * 获取当前布局的文本
     *
     * @return
     */
    public Textbox getText() {
        // Returns the first text box of the page, or null when the page has no text box list; an
        // empty list makes get(0) throw.
        return mPage.getTextbox_list() != null ? mPage.getTextbox_list().get(0) : null;
    }

    /**
     * Replaces the input text through a new state, so the edit becomes a step in the host's
     * history.
     */
    public void setText(ImageAction.Input text) {
        ImageAction status = new ImageAction(mImageStatus);
        status.mInput = text;
        mImageStatus = status;

        addStatus(mImageStatus);
    }


    /**
     * Refits slot photos after a layout change. A slot whose image still matches the previous
     * box's width or height is scaled by the larger of the two box ratios, so it covers the new
     * box, and is then centred. For example, a 400x200 box with a 200x200 image gives ratios 2 and
     * 1, so the image becomes 400x400 at x=0, y=(200-400)/2=-100.
     */
    public void updateImageStatus() {
        Log.e(TAG, "updateImageStatus");
        if (mLastImagePage != null) {
            for (int index = 0; index < mLastImagePage.mImageBoxs.size(); index++) {
                ImagePage.ImageBox lastImageBox = mLastImagePage.mImageBoxs.get(index);

                // Boxes that exist only in the previous layout are skipped, so a layout with fewer
                // boxes leaves the extra slot images unchanged.
                if (index < mImagePage.mImageBoxs.size()) {
                    ImagePage.ImageBox imageBox = mImagePage.mImageBoxs.get(index);
                    ImageAction.Image image = mImageStatus.mImageList[index];
                    if (image != null && (image.mWidth == lastImageBox.mWidth || image.mHeight == lastImageBox.mHeight)) {
                        float widthScale = imageBox.mWidth / image.mWidth;
                        float heightScale = imageBox.mHeight / image.mHeight;
                        float scale;
                        if (widthScale > heightScale) {
                            scale = widthScale;
                        } else {
                            scale = heightScale;
                        }
                        image.mWidth = (int) (image.mWidth * scale);
                        image.mHeight = (int) (image.mHeight * scale);
                        image.mX = (int) (imageBox.mWidth - image.mWidth) / 2;
                        image.mY = (int) (imageBox.mHeight - image.mHeight) / 2;
                    }
                }
            }
        }

        // After refitting, the matrices of decoded slots are rebuilt so drawing uses the new
        // sizes.
        if (mImageStatus != null && mImagePage != null) {
            for (int index = 0; index < mImagePage.mImageBoxs.size(); index++) {
                if (mImageBitmaps[index] != null) {
                    initMatrix(index);
                }
            }
        }
    }

    /**
     * Host switch that turns off all touch handling, checked at the start of onTouchEvent.
     */
    public void setIsBack(boolean isBack) {
        mIsBack = isBack;
    }

    public void throwBitmap(Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }

    public void clearImageBitmap() {
        for (int i = 0; i < mImageBitmaps.length; i++) {
            if (mImageBitmaps[i] != null) {
                mImageBitmaps[i].recycle();
                mImageBitmaps[i] = null;
            }
        }
    }

    /**
     * Walks backwards so each removal leaves the lower indices still valid.
     */
    public void clearPendantBitmap() {
        for (int i = mPendantBitmapList.size() - 1; i >= 0; i--) {
            removePendant(i);
        }
    }

    /**
     * Removes a matrix and its bitmap at the same index to keep the pendant lists aligned, and
     * recycles the bitmap. The decoration model is not touched.
     */
    public void removePendant(int index) {
        mPendantMatrixList.remove(index);
        Bitmap bmp = mPendantBitmapList.remove(index);
        if (bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * Recycles the "+" and handle icons. onDraw draws the handle while something is selected, and
     * drawing a recycled bitmap throws, so this belongs to teardown only.
     */
    public void clearOtherBitmap() {
        mAddImageIconBmp.recycle();
        mSelectIcon.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("xxxx", "onLayout");
        // Stores the view size and, when a layout is set, recomputes mScale as view width over
        // page width. For example, 1080 px over 540 units gives 2.0. Every matrix is then rebuilt
        // from the model, which is why edits that change model fields call requestLayout.
        int w = right - left;
        int h = bottom - top;
        mWidth = w;
        mHeight = h;
        //缩放程度要计算
        if (mImagePage != null) {
            mScale = (float) (mWidth) / (float) mImagePage.mWidth;
            // Alignment of mPaint; text content itself is drawn with textPaint and StaticLayout.
            mPaint.setTextAlign(Paint.Align.RIGHT);
            if (mImagePage.mTextBox != null) {


                // Default text size from the layout's text box; a text box that has its own pt
                // value overrides it while drawing.
                textPaint.setTextSize(getRealFontSize(mImagePage.mTextBox.mFontSize, mScale));
            }

            // Page mode rebuilds the frame, photo and decoration matrices; the ImageAction path
            // rebuilds the slot matrices instead.
            if (mPage != null) {

                int i;
                for (i = 0; i < mPage.getImagebox_list().size(); i++) {
                    initPageMatrix(i);
                }
                for (i = 0; i < mPage.getDecoration_list().size(); i++) {
                    initPendantMatrix(i);
                }
            } else if (mImageStatus != null) {
                // Without a page model the slots' matrices follow mScale the same way.
                for (int i = 0; i < mImageBitmaps.length; i++) {
                    initMatrix(i);
                }
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("EditImageView", "onDraw111");
        // Static values read from the host activities; they only decide how wide the border bands
        // are and which page edges get them.
        int topPosition = EditPhotoBookActivity.topPosition;
        Log.e(TAG, "topPosition======" + topPosition);
        int bookID = EditPhotoActivity.mBookId;
        Log.e(TAG, "书本ID======" + bookID);
        /**
         * 背景图色
         */
        if (mPage == null || mPage.getBackground_color() == null) {
            canvas.drawColor(Color.WHITE);
        } else if (mPage.getBackground_color().equals("#fff")) {
            canvas.drawColor(Color.WHITE);
        } else {
            canvas.drawColor(Color.parseColor(mPage.getBackground_color()));
        }

        if (mPage != null) {

            float left;
            float right;
            float top;
            float bottom;
            float centerX;
            float centerY;
            int i, j;
            // Per-layer buckets, cleared at the end of each layer. The two index lists store each
            // element's position in the full model lists, which is how the parallel bitmap and
            // matrix lists are reached.
            ArrayList<Imagebox> imagebox_list = new ArrayList<>();
            ArrayList<Textbox> textbox_list = new ArrayList<>();
            ArrayList<Decoration> decoration_list = new ArrayList<>();
            ArrayList<Integer> imagebox_list_index = new ArrayList<>();
            ArrayList<Integer> decoration_list_index = new ArrayList<>();
            ArrayList<Shading> shadings = new ArrayList<>();
            // Number of layers to draw, read from the photo book host.
            int index = EditPhotoBookActivity.getAddIndex();


            for (i = 0; i < index; i++) {
                for (j = 0; j < mPage.getImagebox_list().size(); j++) {
                    Imagebox imagebox = mPage.getImagebox_list().get(j);
                    if (imagebox.getIndex() == i) {
                        imagebox_list.add(imagebox);
                        imagebox_list_index.add(j);
                    }
                }
                for (j = 0; j < mPage.getTextbox_list().size(); j++) {
                    Textbox textbox = mPage.getTextbox_list().get(j);
                    if (textbox.getIndex() == i) {
                        textbox_list.add(textbox);
                    }
                }
                for (j = 0; j < mPage.getDecoration_list().size(); j++) {
                    Decoration decoration = mPage.getDecoration_list().get(j);
                    if (decoration.getIndex() == i) {
                        decoration_list.add(decoration);
                        decoration_list_index.add(j);
                    }
                }
                for (j = 0; j < mPage.getShadingbox_list().size(); j++) {
                    Shading shading = mPage.getShadingbox_list().get(j);
                    if (shading.getIndex() == i) {
                        shadings.add(shading);
                    }
                }

                // The shading bitmap is decoded only when none is cached and is then reused. Its
                // matrix is rebuilt on every draw: it scales the bitmap width to the shading's
                // image width in pixels, moves it to the shading position and rotates it about its
                // centre.
                for (j = 0; j < shadings.size(); j++) {
                    int midX;
                    int midY;
                    Shading shading = mPage.getShadingbox_list().get(j);
                    canvas.save();
                    String url = Environment.getExternalStorageDirectory() + java.io.File.separator + "myfile/shading" + shading.getId() + ".jpg";
                    if (shadingBm == null) {
                        shadingBm = Utils.decodeFile(url, 800, 800);
                    }
                    Matrix matrix = new Matrix();
                    float matrixScale = shading.getImgWidth()*mScale / shadingBm.getWidth();
                    matrix.postScale(matrixScale, matrixScale);
                    matrix.postTranslate(((float) shading.getX())*mScale, ((float) shading.getY())*mScale);
                    //变换点
                    if (shading.getRotation() != 0) {
                        midX = (int) (shading.getX()*mScale + (shadingBm.getWidth() * matrixScale / 2.0f));
                        midY = (int) (shading.getY()*mScale + (shadingBm.getHeight() * matrixScale / 2.0f));
                        matrix.postRotate((float) shading.getRotation(), midX, midY);
                    }
                    canvas.drawBitmap(shadingBm, matrix, mPaint);
                    canvas.restore();
                }
                if (imagebox_list.size() > 0) {
                    Imagebox imagebox;
                    for (j = 0; j < imagebox_list.size(); j++) {
                        imagebox = imagebox_list.get(j);
		    /* left, top, right, bottom 分别是控件左、上、右、下的坐标 */
                        left = ((float) (imagebox.getX())) * mScale;
                        right = ((float) (imagebox.getX() + imagebox.getWidth())) * mScale;
                        top = ((float) (imagebox.getY())) * mScale;
                        bottom = ((float) (imagebox.getY() + imagebox.getHeight())) * mScale;


                        if (imagebox.getImage() != null) {

                            // Same file-name rule as initPageBitmap, applied again in case the
                            // image was set after the bitmaps were loaded.
                            if ((imagebox.getImage().getFileName() == null || "".equals(imagebox.getImage().getFileName())) && imagebox.getImage().getId() != null && !"".equals(imagebox.getImage().getId())) {
                                imagebox.getImage().setFileName(Environment.getExternalStorageDirectory() + File.separator + "myfile/" + imagebox.getImage().getId() + "_edit" + ".jpg");
                            }
                            if (!TextUtils.isEmpty(imagebox.getImage().getFileName())) {
                                // The canvas is moved to the frame origin and clipped to the frame
                                // size, so the photo matrix places the bitmap relative to the
                                // frame and any overflow is hidden.
                                canvas.save();
                                canvas.translate(left, top);
                                canvas.clipRect(0, 0, right - left, bottom - top);
                                if (mPhotoBitmapList.get(imagebox_list_index.get(j)) != null) {
                                    canvas.drawBitmap(mPhotoBitmapList.get(imagebox_list_index.get(j)), mPhotoMatrixList.get(imagebox_list_index.get(j)), mPaint);
                                }
                                canvas.restore();


                                // Border bands in the bloodline colour are drawn over the page
                                // edges. When topPosition is 0 they cover the right, top and
                                // bottom edges: 15 page units wide for the listed book ids and 3
                                // units otherwise. Any other topPosition gets 3-unit bands on all
                                // four sides. For example, a 500-unit page at mScale 2 with a
                                // 15-unit band covers x from 970 to 1000. The sizes come from
                                // mImagePage, so it must be set in page mode too.
                                if (topPosition == 0) {
                                    if (bookID == 3202 || bookID == 3200 || bookID == 3201 || bookID==1009) {

                                        canvas.save();
                                        float rInitLeft = (mImagePage.mWidth - 15)*mScale;
                                        float rInitTop = (float) (0);
                                        float rInitRight = mImagePage.mWidth*mScale;
                                        float rInitBottom = mImagePage.mHeight*mScale;
                                        textPaint.setColor(getResources().getColor(R.color.bloodline));
                                        textPaint.setStyle(Paint.Style.FILL);
                                        canvas.drawRect(rInitLeft, rInitTop, rInitRight, rInitBottom, textPaint);
                                        canvas.restore();

                                        canvas.save();
                                        float tInitLeft = 0f;
                                        float tInitTop = 0f;
                                        float tInitRight = mImagePage.mWidth*mScale;
                                        float tInitBottom = 15*mScale;
                                        textPaint.setColor(getResources().getColor(R.color.bloodline));
                                        textPaint.setStyle(Paint.Style.FILL);
                                        canvas.drawRect(tInitLeft, tInitTop, tInitRight, tInitBottom, textPaint);
                                        canvas.restore();


                                        canvas.save();
                                        float bInitLeft = 0f;
                                        float bInitTop = (mImagePage.mHeight - 15)*mScale;
                                        float bInitRight = mImagePage.mWidth*mScale;
                                        float bInitBottom = mImagePage.mHeight*mScale;
                                        textPaint.setColor(getResources().getColor(R.color.bloodline));
                                        textPaint.setStyle(Paint.Style.FILL);
                                        canvas.drawRect(bInitLeft, bInitTop, bInitRight, bInitBottom, textPaint);
                                        canvas.restore();
                                    } else {

                                        canvas.save();
                                        float rInitLeft = (mImagePage.mWidth - 3)*mScale;
                                        float rInitTop = (float) (0);
                                        float rInitRight = mImagePage.mWidth*mScale;
                                        float rInitBottom = mImagePage.mHeight*mScale;
                                        textPaint.setColor(getResources().getColor(R.color.bloodline));
                                        textPaint.setStyle(Paint.Style.FILL);
                                        canvas.drawRect(rInitLeft, rInitTop, rInitRight, rInitBottom, textPaint);
                                        canvas.restore();

                                        canvas.save();
                                        float tInitLeft = 0f;
                                        float tInitTop = 0f;
                                        float tInitRight = mImagePage.mWidth*mScale;
                                        float tInitBottom = 3*mScale;
                                        textPaint.setColor(getResources().getColor(R.color.bloodline));
                                        textPaint.setStyle(Paint.Style.FILL);
                                        canvas.drawRect(tInitLeft, tInitTop, tInitRight, tInitBottom, textPaint);
                                        canvas.restore();


                                        canvas.save();
                                        float bInitLeft = 0f;
                                        float bInitTop = (mImagePage.mHeight - 3)*mScale;
                                        float bInitRight = mImagePage.mWidth*mScale;
                                        float bInitBottom = mImagePage.mHeight*mScale;
                                        textPaint.setColor(getResources().getColor(R.color.bloodline));
                                        textPaint.setStyle(Paint.Style.FILL);
                                        canvas.drawRect(bInitLeft, bInitTop, bInitRight, bInitBottom, textPaint);
                                        canvas.restore();
                                    }
                                } else {

                                    canvas.save();
                                    float rInitLeft = (mImagePage.mWidth - 3)*mScale;
                                    float rInitTop = (float) (0);
                                    float rInitRight = mImagePage.mWidth*mScale;
                                    float rInitBottom = mImagePage.mHeight*mScale;
                                    textPaint.setColor(getResources().getColor(R.color.bloodline));
                                    textPaint.setStyle(Paint.Style.FILL);
                                    canvas.drawRect(rInitLeft, rInitTop, rInitRight, rInitBottom, textPaint);
                                    canvas.restore();

                                    canvas.save();
                                    float lInitLeft = 0f;
                                    float lInitTop = 0f;
                                    float lInitRight = 3*mScale;
                                    float lInitBottom = mImagePage.mHeight*mScale;
                                    textPaint.setColor(getResources().getColor(R.color.bloodline));
                                    textPaint.setStyle(Paint.Style.FILL);
                                    canvas.drawRect(lInitLeft, lInitTop, lInitRight, lInitBottom, textPaint);
                                    canvas.restore();

                                    canvas.save();
                                    float tInitLeft = 0f;
                                    float tInitTop = 0f;
                                    float tInitRight = mImagePage.mWidth*mScale;
                                    float tInitBottom = 3*mScale;
                                    textPaint.setColor(getResources().getColor(R.color.bloodline));
                                    textPaint.setStyle(Paint.Style.FILL);
                                    canvas.drawRect(tInitLeft, tInitTop, tInitRight, tInitBottom, textPaint);
                                    canvas.restore();


                                    canvas.save();
                                    float bInitLeft = 0f;
                                    float bInitTop = (mImagePage.mHeight - 3)*mScale;
                                    float bInitRight = mImagePage.mWidth*mScale;
                                    float bInitBottom = mImagePage.mHeight*mScale;
                                    textPaint.setColor(getResources().getColor(R.color.bloodline));
                                    textPaint.setStyle(Paint.Style.FILL);
                                    canvas.drawRect(bInitLeft, bInitTop, bInitRight, bInitBottom, textPaint);
                                    canvas.restore();
                                }

                            }
                        } else {

                            // A frame without an image is filled with the empty_image_bg colour
                            // over its whole rectangle.
                            centerX = left + (right - left) / 2;
                            centerY = top + (bottom - top) / 2;

                            float margin = 10;
                            float contentHeight = mAddImageIconLen + margin + mAddImageTextHeight;
                            mPaint.setColor(getResources().getColor(R.color.empty_image_bg));
                            canvas.drawRect(left, top, right, bottom, mPaint);
                        }


                    }
                    //照片被选中

                    if (isPhoto && mPage.getImagebox_list().size() > 0) {

                        canvas.save();
                        Imagebox imagebox1 = mPage.getImagebox_list().get(mSelectPhotoIndex);


                        float RightLeft0 = (float) (((imagebox1.getWidth() - 1.0)*mScale) + imagebox1.getX()*mScale);
                        float RightTop1 = (float) (imagebox1.getY()*mScale);
                        float RightRight2 = (float) ((imagebox1.getWidth()*mScale) + imagebox1.getX()*mScale);
                        float RightBottom3 = (float) ((imagebox1.getHeight()*mScale) + imagebox1.getY()*mScale);
                        textPaint.setColor(getResources().getColor(R.color.sandybrown));
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.rotate((float) imagebox1.getRotation());
                        canvas.drawRect(RightLeft0, RightTop1, RightRight2, RightBottom3, textPaint);
                        canvas.restore();

                        canvas.save();
                        float LeftLeft0 = (float) (imagebox1.getX()*mScale);
                        float LeftTop1 = (float) (imagebox1.getY()*mScale);
                        float LeftRight2 = (float) ((1.0f*mScale) + imagebox1.getX()*mScale);
                        float LeftBottom3 = (float) ((imagebox1.getHeight()*mScale) + imagebox1.getY()*mScale);
                        textPaint.setColor(getResources().getColor(R.color.sandybrown));
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.rotate((float) imagebox1.getRotation());
                        canvas.drawRect(LeftLeft0, LeftTop1, LeftRight2, LeftBottom3, textPaint);
                        canvas.restore();

                        canvas.save();
                        float TopLeft0 = (float) (imagebox1.getX()*mScale);
                        float TopTop1 = (float) (imagebox1.getY()*mScale);
                        float TopRight2 = (float) ((imagebox1.getWidth()*mScale) + imagebox1.getX()*mScale);
                        float TopBottom3 = (float) ((1.0f*mScale) + imagebox1.getY()*mScale);
                        textPaint.setColor(getResources().getColor(R.color.sandybrown));
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.rotate((float) imagebox1.getRotation());
                        canvas.drawRect(TopLeft0, TopTop1, TopRight2, TopBottom3, textPaint);
                        canvas.restore();

                        canvas.save();
                        float BottomLeft0 = (float) (imagebox1.getX()*mScale);
                        float BottomTop1 = (float) (((imagebox1.getHeight() - 1.0)*mScale) + imagebox1.getY()*mScale);
                        float BottomRight2 = (float) ((imagebox1.getWidth()*mScale) + imagebox1.getX()*mScale);
                        float BottomBottom3 = (float) ((imagebox1.getHeight()*mScale) + imagebox1.getY()*mScale);
                        textPaint.setColor(getResources().getColor(R.color.sandybrown));
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.rotate((float) imagebox1.getRotation());
                        canvas.drawRect(BottomLeft0, BottomTop1, BottomRight2, BottomBottom3, textPaint);
                        canvas.restore();


                    }

                }
                // A text box with no content is drawn as an orange outline with the "这里添加文字"
                // placeholder centred in it, and only when mImagePage has a text box. A box 25 px
                // tall or less gets its outline drawn 13 px taller.
                if (textbox_list.size() > 0) {
                    Textbox textbox;
                    float x;
                    float y;
                    float w;
                    for (j = 0; j < textbox_list.size(); j++) {
                        textbox = textbox_list.get(j);
                        if (textbox == null || TextUtils.isEmpty(textbox.getContent())) {
                            if (mImagePage.mTextBox == null) {
                                continue;
                            }
                            left = (float) (textbox.getX()*mScale);
                            right = (float) (textbox.getX() + textbox.getWidth())*mScale;
                            top = (float) (textbox.getY()*mScale);
                            bottom = (float) (textbox.getY() + textbox.getHeight())*mScale;
                            centerX = left + (right - left) / 2;
                            centerY = top + (bottom - top) / 2;

                            canvas.save();
                            textPaint.setColor(getResources().getColor(R.color.orange));
                            textPaint.setStyle(Paint.Style.STROKE);
                            PathEffect effects = new DashPathEffect(new float[]{7, 8, 7, 8}, 1);
                            if (bottom - top <= 25) {
                                canvas.drawRect(left, top, right, bottom + 13, textPaint);
                            } else {
                                canvas.drawRect(left, top, right, bottom, textPaint);
                            }
                            // The dash effect stays on textPaint until the content path below sets
                            // it back to null before filling text.
                            textPaint.setPathEffect(effects);
                            canvas.drawText(mAddTextboxText, centerX - mAddTextBoxWidth / 2, centerY - mAddTextBoxHeigth / 2 + mAddTextBoxHeigth, mAddTextBoxPaint);
                            canvas.restore();
                            continue;
                        }


                        // Top-left corner and width of the box in pixels. For centre and right
                        // alignment, the anchor x moves to the box middle or right edge to match
                        // the paint alignment; an unknown align string keeps whatever alignment
                        // the paint had before.
                        x = (float) (textbox.getX()*mScale);
                        y = (float) (textbox.getY()*mScale);
                        w = (float) (textbox.getWidth()*mScale);
                        switch (textbox.getAlign()) {
                            case ("left"):
                                textPaint.setTextAlign(Paint.Align.LEFT);
                                break;
                            case ("center"):
                                textPaint.setTextAlign(Paint.Align.CENTER);
                                x += w / 2;
                                break;
                            case ("right"):
                                textPaint.setTextAlign(Paint.Align.RIGHT);
                                x += w;
                                break;
                        }


                        canvas.save();
                        // The selected text box (matched by its position in the full list) gets an
                        // orange outline, using the same 25 px / 13 px rule as the placeholder.
                        if (isSelectText && mPage.getTextbox_list().indexOf(textbox) == mSelectTextIndex) {


                            left = (float) (textbox.getX()*mScale);
                            right = (float) (textbox.getX() + textbox.getWidth())*mScale;
                            top = (float) (textbox.getY()*mScale);
                            bottom = (float) (textbox.getY() + textbox.getHeight())*mScale;
                            centerX = left + (right - left) / 2;
                            centerY = top + (bottom - top) / 2;

                            canvas.save();
                            textPaint.setColor(getResources().getColor(R.color.orange));
                            textPaint.setStyle(Paint.Style.STROKE);
                            PathEffect effects = new DashPathEffect(new float[]{1, 1, 1, 1}, 1);
                            if (bottom - top <= 25) {
                                canvas.drawRect(left, top, right, bottom + 13, textPaint);
                            } else {
                                canvas.drawRect(left, top, right, bottom, textPaint);
                            }
                            textPaint.setPathEffect(effects);
                        }

                        // Colours in "rgb(r,g,b)" form are split at the parenthesis and the
                        // commas; for example "rgb(12,34,56)" gives 12, 34 and 56. Each part must
                        // be a plain integer with no spaces, or Integer.parseInt throws; all other
                        // strings go to Color.parseColor.
                        if (textbox.getColor().indexOf("rgb(") != -1) {
                            String color = textbox_list.get(j).getColor();
                            int indexStartl = color.indexOf("(");
                            int indexEndl = color.indexOf(",");
                            String r = color.substring(indexStartl + 1, indexEndl);
                            int indexEndl2 = color.indexOf(",", indexEndl + 1);
                            String g = color.substring(indexEndl + 1, indexEndl2);
                            int indexEndl3 = color.indexOf(")", indexEndl2);
                            String b = color.substring(indexEndl2 + 1, indexEndl3);
                            int rgb = Color.rgb(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));

                            textPaint.setColor(rgb);
                        } else {
                            textPaint.setColor(Color.parseColor(textbox_list.get(j).getColor()));
                        }
                        // A box without a pt value keeps the text size left on textPaint by
                        // onLayout or by the previous box.
                        if (textbox_list.get(j).getPt()!= null) {

                            textPaint.setTextSize(getRealFontSize(textbox_list.get(j).getPt(), mScale));
                        }
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.setPathEffect(null);
                        // The text wraps at the box width with normal line spacing. The canvas
                        // moves to the anchor and then rotates, so rotation turns about that
                        // anchor point.
                        StaticLayout layout = new StaticLayout(textbox_list.get(j).getContent(), textPaint, (int) (w), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                        canvas.translate(x, y);
                        canvas.rotate((float) textbox.getRotation());
                        layout.draw(canvas);
                        canvas.restore();
                    }
                }

                // Decorations are drawn with the bitmap and matrix at their position in the full
                // decoration list, not their position within the layer.
                if (decoration_list.size() > 0) {
                    for (j = 0; j < decoration_list.size(); j++) {
                        canvas.drawBitmap(mPendantBitmapList.get(decoration_list_index.get(j)), mPendantMatrixList.get(decoration_list_index.get(j)), mPaint);
                    }
                }


                // The handle is drawn last within the layer, so it sits above that layer's
                // content.
                if (mHasSelect) {
                    canvas.drawBitmap(mSelectIcon, mIconMatrix, mPaint);
                }


                imagebox_list.clear();
                imagebox_list_index.clear();
                textbox_list.clear();
                decoration_list.clear();
                decoration_list_index.clear();
                shadings.clear();
            }

        } else if (mImageStatus != null && mImagePage != null) {
            // The ImageAction hosts (EditPhotoActivity, EditImageActivity) set no page model: the
            // slots' photos clipped to their boxes, the input text in the text box, then the pendants.
            for (int i = 0; i < mImagePage.mImageBoxs.size() && i < mImageBitmaps.length; i++) {
                ImagePage.ImageBox box = mImagePage.mImageBoxs.get(i);
                if (mImageBitmaps[i] != null) {
                    canvas.save();
                    canvas.translate(box.mX * mScale, box.mY * mScale);
                    canvas.clipRect(0, 0, box.mWidth * mScale, box.mHeight * mScale);
                    canvas.drawBitmap(mImageBitmaps[i], mImageMatrixs[i], mPaint);
                    canvas.restore();
                }
            }
            ImageAction.Input input = mImageStatus.mInput;
            if (mImagePage.mTextBox != null && !TextUtils.isEmpty(input.mText)) {
                // The page renders of the hosts share textPaint, so its size and alignment are set again.
                textPaint.setTextSize(getRealFontSize(mImagePage.mTextBox.mFontSize, mScale));
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(Color.parseColor(input.mColor));
                // Input alignment code 0 maps to normal, 1 to opposite, and anything else to
                // centre, wrapping at the layout's text box width.
                StaticLayout layout = new StaticLayout(input.mText, textPaint, (int) (mImagePage.mTextBox.mWidth * mScale),
                        input.mAlign == 0 ? Layout.Alignment.ALIGN_NORMAL : input.mAlign == 1
                                ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                canvas.save();
                canvas.translate(mImagePage.mTextBox.mX * mScale, mImagePage.mTextBox.mY * mScale);
                layout.draw(canvas);
                canvas.restore();
            }
            // Pendants of the ImageAction path are decoded from their resource id on every draw,
            // scaled so the bitmap width equals pd.mWidth in pixels, and rotated about their
            // centre.
            for (ImageAction.Pendant pd : mImageStatus.mPendantList) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), pd.mId);
                Matrix matrix = new Matrix();
                float scale = pd.mWidth * mScale / bmp.getWidth();
                matrix.postScale(scale, scale);
                matrix.postTranslate(pd.mX * mScale, pd.mY * mScale);
                matrix.postRotate(pd.mAngle, pd.mX * mScale + bmp.getWidth() * scale / 2, pd.mY * mScale + bmp.getHeight() * scale / 2);
                canvas.drawBitmap(bmp, matrix, mPaint);
            }
        }


    }

    /**
     * Fits slot index's bitmap inside its box and centres it. For 90 and 270 degrees the width and
     * height are swapped when choosing the smaller (contain) ratio. The centred bitmap is then
     * rotated about its own centre, which stays on the box centre. For example, a 300x200 px box
     * with a 600x800 bitmap at 90 degrees compares 300/800 and 200/600 and uses 1/3.
     */
    private void adapt(int index) {
        if (mImageBitmaps[index] == null) {
            return;
        }

        ImagePage.ImageBox imageBox = mImagePage.mImageBoxs.get(index);
        ImageAction.Image image = mImageStatus.mImageList[index];

        float left = imageBox.mX*mScale;
        float right = (imageBox.mX + imageBox.mWidth)*mScale;
        float top = imageBox.mY*mScale;
        float bottom = (imageBox.mY + imageBox.mHeight)*mScale;
        float clipW = right - left;
        float clipH = bottom - top;
        int bitmapWidth = mImageBitmaps[index].getWidth();
        int bitmapHeight = mImageBitmaps[index].getHeight();
        int width;
        int height;
        // Angles that are multiples of 180 keep the bitmap's own orientation; any other angle
        // treats it as turned a quarter.
        if (image.mAngle % 180 == 0) {
            width = bitmapWidth;
            height = bitmapHeight;
        } else {
            width = bitmapHeight;
            height = bitmapWidth;
        }

        Matrix matrix = mImageMatrixs[index];
        matrix.reset();

        float scaleW = clipW / width;
        float scaleH = clipH / height;
        float scale;
        if (scaleW < scaleH) {
            scale = scaleW;
        } else {
            scale = scaleH;
        }

        matrix.postScale(scale, scale);

        float curWidth = bitmapWidth * scale;
        float curHeight = bitmapHeight * scale;
        // The margins come from the unrotated scaled size, so the bitmap's centre lands on
        // (clipW/2, clipH/2); a quarter turn about that centre keeps it inside the clip.
        float marginW = (clipW - curWidth) / 2;
        float marginH = (clipH - curHeight) / 2;

        matrix.postTranslate(marginW, marginH);
        matrix.getValues(mValues);

        // The bitmap centre mapped through the matrix built so far, used as the rotation pivot.
        float x = mValues[Matrix.MSCALE_X] * bitmapWidth / 2 + mValues[Matrix.MSKEW_X] * bitmapHeight / 2 + mValues[Matrix.MTRANS_X];
        float y = mValues[Matrix.MSKEW_Y] * bitmapWidth / 2 + mValues[Matrix.MSCALE_Y] * bitmapHeight / 2 + mValues[Matrix.MTRANS_Y];
        matrix.postRotate(image.mAngle, x, y);
    }


    /**
     * Stores the new slot image in a new state and then reloads the slot; initBitmap decodes only
     * if the URL changed and otherwise just rebuilds the matrix.
     */
    public void updateImage(int index, ImageAction.Image image) {
        if (mImageStatus == null) {
            return;
        }
        ImageAction newStatus = new ImageAction(mImageStatus);
        newStatus.mImageList[index] = image;
        mImageStatus = newStatus;
        addStatus(newStatus);

        initBitmap(index);
    }


    /**
     * Puts the URL into the first slot that has none. If every slot has a URL, no state is
     * recorded.
     */
    public void addImage(String url) {
        if (mImageStatus == null) {
            return;
        }
        for (int i = 0; i < mImageStatus.mImageList.length; i++) {

            if (TextUtils.isEmpty(mImageStatus.mImageList[i].mUrl)) {
                ImageAction newStatus = new ImageAction(mImageStatus);
                newStatus.mImageList[i].mUrl = url;
                mImageStatus = newStatus;
                addStatus(newStatus);
                initBitmap(i);
                break;
            }
        }


    }


    /**
     * Moves the handle so its centre sits on the bottom-right corner of the selection. For photo
     * frames and text boxes that corner is (x+w, y+h)*mScale from the model; for pendants it is
     * the bitmap's (w,h) corner mapped through its matrix. The handle matrix only moves by the
     * difference from mSelectX/mSelectY, so those fields must always hold where the handle
     * currently is. For example, from (0,0) a box at x=100, y=50, w=200, h=100 at mScale 2 moves
     * it by (600,300).
     */
    public void updateSelectIcon() {

        if (isPhoto) {

            Matrix matrix = mImageBoxMatrixList.get(mSelectPhotoIndex);
            matrix.getValues(mValues);

            double w = mPage.getImagebox_list().get(mSelectPhotoIndex).getWidth();
            double h = mPage.getImagebox_list().get(mSelectPhotoIndex).getHeight();
            double x = mPage.getImagebox_list().get(mSelectPhotoIndex).getX();
            double y = mPage.getImagebox_list().get(mSelectPhotoIndex).getY();
            float newX = (float) ((float)(mScale*x)+ mScale*w);
            float newY = (float) ((float)(mScale*y)+ mScale*h);
            mIconMatrix.postTranslate(newX - mSelectX, newY - mSelectY);
            mSelectX = newX;
            mSelectY = newY;
            Log.e("xxxx", "Photo");


        } else if (isSelectText) {
            double w = mPage.getTextbox_list().get(mSelectTextIndex).getWidth();
            double h = mPage.getTextbox_list().get(mSelectTextIndex).getHeight();
            double x = mPage.getTextbox_list().get(mSelectTextIndex).getX();
            double y = mPage.getTextbox_list().get(mSelectTextIndex).getY();
            float newX = (float) ((float)(mScale*x)+ mScale*w);
            float newY = (float) ((float)(mScale*y)+ mScale*h);
            mIconMatrix.postTranslate(newX - mSelectX, newY - mSelectY);
            mSelectX = newX;
            mSelectY = newY;
            Log.e("xxxx", "Text");
        } else {

            // The pendant branch reads mNeedBring, so a pendant must have been hit first; with -1
            // the list lookup throws.
            int i = mPendantBitmapList.size() - 1;
            Matrix matrix = mPendantMatrixList.get(mNeedBring);
            Bitmap bmp = mPendantBitmapList.get(mNeedBring);
            matrix.getValues(mValues);
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            float newX = mValues[Matrix.MSCALE_X] * w + mValues[Matrix.MSKEW_X] * h + mValues[Matrix.MTRANS_X];
            float newY = mValues[Matrix.MSKEW_Y] * w + mValues[Matrix.MSCALE_Y] * h + mValues[Matrix.MTRANS_Y];
            mIconMatrix.postTranslate(newX - mSelectX, newY - mSelectY);
            mSelectX = newX;
            mSelectY = newY;
            Log.e("xxxx", "Pendant");
        }
    }

    /**
     * Point the handle's centre is on now; it starts at (0,0) to match initSelectIcon, which
     * centres the handle on the origin.
     */
    float mSelectX = 0f;
    float mSelectY = 0f;

    /**
     * Rotates the selected frame or pendant by degree about its matrix translation, the mapped
     * top-left corner, and adds degree to the model rotation. A photo frame stores the sum
     * truncated to an int and copies the frame position into its image.
     */
    public void rotateOnStartPoint(float degree) {
        if (mHasSelect) {

            if (isPhoto) {

                Matrix matrix = mImageBoxMatrixList.get(mSelectPhotoIndex);

                matrix.getValues(mValues);
                float px = mValues[Matrix.MTRANS_X];
                float py = mValues[Matrix.MTRANS_Y];
                matrix.postRotate(degree, px, py);


                Matrix matrix1 = mPhotoMatrixList.get(mSelectPhotoIndex);

                matrix1.getValues(mValues);
                float px1 = mValues[Matrix.MTRANS_X];
                float py1 = mValues[Matrix.MTRANS_Y];
                matrix1.postRotate(degree, px1, py1);


                Imagebox imagebox = mPage.getImagebox_list().get(mSelectPhotoIndex);
                imagebox.setRotation((int) (imagebox.getRotation() + degree));
                Image image = imagebox.getImage();
                if (image != null) {
                    image.setX(imagebox.getX());
                    image.setY(imagebox.getY());
                }

                updateSelectIcon();
            } else {
                Matrix matrix = mPendantMatrixList.get(mNeedBring);
                matrix.getValues(mValues);
                float px = mValues[Matrix.MTRANS_X];
                float py = mValues[Matrix.MTRANS_Y];
                matrix.postRotate(degree, px, py);

                Decoration imagebox = mPage.getDecoration_list().get(mNeedBring);
                imagebox.setRotation((imagebox.getRotation() + degree));

                updateSelectIcon();
            }
        }

    }

    /**
     * Grows the selection by the factor 1+s anchored at its top-left. A frame scales its matrix
     * and model size, then scales its image and re-centres it: a 200x100 frame with a 300x150
     * image at s=0.1 becomes 220x110 with a 330x165 image at (-55,-27.5). A text box only scales
     * its model size; a pendant scales its matrix and model size.
     */
    public void doScaleOnStartPoint(float s) {
        if (mHasSelect) {
            if (isPhoto) {
                Matrix matrix = mImageBoxMatrixList.get(mSelectPhotoIndex);


                matrix.getValues(mValues);
                float px = mValues[Matrix.MTRANS_X];
                float py = mValues[Matrix.MTRANS_Y];
                matrix.postScale(1 + s, 1 + s, px, py);
                mselectImageMatrix = matrix;

                Imagebox imagebox = mPage.getImagebox_list().get(mSelectPhotoIndex);
                imagebox.setWidth(imagebox.getWidth() * (1 + s));
                imagebox.setHeight(imagebox.getHeight() * (1 + s));

                Image image = imagebox.getImage();
                if (image != null) {
                    image.setWidth(image.getWidth() * (1 + s));
                    image.setHeight(image.getHeight() * (1 + s));
                    image.setX((imagebox.getWidth() - image.getWidth()) / 2d);
                    image.setY((imagebox.getHeight() - image.getHeight()) / 2d);

                    Matrix mPhotomatrix = mPhotoMatrixList.get(mSelectPhotoIndex);


                    mPhotomatrix.getValues(mValues);
                    float px1 = mValues[Matrix.MTRANS_X];
                    float py2 = mValues[Matrix.MTRANS_Y];
                    mPhotomatrix.postScale(1 + s, 1 + s, image.getX(), image.getY());
                }
                updateSelectIcon();
            } else if (isSelectText) {
                Textbox textbox = mPage.getTextbox_list().get(mSelectTextIndex);
                textbox.setWidth(textbox.getWidth() * (1 + s));
                textbox.setHeight(textbox.getHeight() * (1 + s));
                updateSelectIcon();
                Log.e("xxxx","isSelectText"+s);
            } else {
                Matrix matrix = mPendantMatrixList.get(mNeedBring);
                matrix.getValues(mValues);
                float px = mValues[Matrix.MTRANS_X];
                float py = mValues[Matrix.MTRANS_Y];
                matrix.postScale(1 + s, 1 + s, px, py);
                Decoration imagebox = mPage.getDecoration_list().get(mNeedBring);
                imagebox.setWidth(imagebox.getWidth() * (1 + s));
                imagebox.setHeight(imagebox.getHeight() * (1 + s));

                updateSelectIcon();
            }
        }
    }

    /**
     * Rotates by degree about the bitmap's mapped centre, changing the matrix only. A photo frame
     * uses its photo matrix; otherwise the last, topmost pendant is rotated.
     */
    public void rotate(float degree) {
        if (mHasSelect) {
            if (isPhoto) {
                Matrix matrix = mPhotoMatrixList.get(mSelectPhotoIndex);
                Bitmap bmp = mPhotoBitmapList.get(mSelectPhotoIndex);
                matrix.getValues(mValues);
                float px = mValues[Matrix.MSCALE_X] * bmp.getWidth() / 2 + mValues[Matrix.MSKEW_X] * bmp.getHeight() / 2 + mValues[Matrix.MTRANS_X];
                float py = mValues[Matrix.MSKEW_Y] * bmp.getWidth() / 2 + mValues[Matrix.MSCALE_Y] * bmp.getHeight() / 2 + mValues[Matrix.MTRANS_Y];
                matrix.postRotate(degree, px, py);
                updateSelectIcon();
            } else {
                int index = mPendantBitmapList.size() - 1;
                Matrix matrix = mPendantMatrixList.get(index);
                Bitmap bmp = mPendantBitmapList.get(index);
                matrix.getValues(mValues);
                float px = mValues[Matrix.MSCALE_X] * bmp.getWidth() / 2 + mValues[Matrix.MSKEW_X] * bmp.getHeight() / 2 + mValues[Matrix.MTRANS_X];
                float py = mValues[Matrix.MSKEW_Y] * bmp.getWidth() / 2 + mValues[Matrix.MSCALE_Y] * bmp.getHeight() / 2 + mValues[Matrix.MTRANS_Y];
                matrix.postRotate(degree, px, py);
                updateSelectIcon();
            }
        }
    }

    /**
     * Moves the selected pendant by a pixel delta in its matrix and by delta/mScale in the model,
     * so the next layout rebuilds the same position. For example, 30 px at mScale 2 adds 15 units.
     */
    public void translate(int x, int y) {
        if (mHasSelect) {
            Matrix matrix = mPendantMatrixList.get(mNeedBring);
            matrix.postTranslate(x, y);
            Decoration decoration = mPage.getDecoration_list().get(mNeedBring);
            decoration.setX((decoration.getX() + x / mScale));
            decoration.setY((decoration.getY() + y / mScale));

            updateSelectIcon();
        }
    }


    /**
     * Moves the selected frame's matrix and model box. The photo matrix is not changed, because
     * photos are placed relative to their frame origin.
     */
    public void phtoTranslate(int x, int y) {
        if (mHasSelect) {
            Matrix matrix = mImageBoxMatrixList.get(mSelectPhotoIndex);
            matrix.postTranslate(x, y);

            Log.e("xxxx", "x===" + x);
            Log.e("xxxx", "y===" + y);

            Imagebox imagebox = mPage.getImagebox_list().get(mSelectPhotoIndex);

            imagebox.setX((imagebox.getX() + x / mScale));
            imagebox.setY((imagebox.getY() + y / mScale));

            updateSelectIcon();
        }
    }


    /**
     * Moves the selected text box in the model only, since text is drawn straight from the model.
     * It runs without checking mHasSelect, so mSelectTextIndex must be a valid index.
     */
    public void TextTranslate(int x, int y) {
        Textbox textbox = mPage.getTextbox_list().get(mSelectTextIndex);

        textbox.setX((textbox.getX() + x / mScale));
        textbox.setY((textbox.getY() + y / mScale));

        updateSelectIcon();
    }


    /**
     * Scales the photo frame's photo, or the topmost pendant, by 1+s about the bitmap's mapped
     * centre, changing only the matrix.
     */
    public void doScale(float s) {
        if (mHasSelect) {
            if (isPhoto) {
                Matrix matrix = mPhotoMatrixList.get(mSelectPhotoIndex);
                Bitmap bmp = mPhotoBitmapList.get(mSelectPhotoIndex);
                matrix.getValues(mValues);
                float px = mValues[Matrix.MSCALE_X] * bmp.getWidth() / 2 + mValues[Matrix.MSKEW_X] * bmp.getHeight() / 2 + mValues[Matrix.MTRANS_X];
                float py = mValues[Matrix.MSKEW_Y] * bmp.getWidth() / 2 + mValues[Matrix.MSCALE_Y] * bmp.getHeight() / 2 + mValues[Matrix.MTRANS_Y];
                matrix.postScale(1 + s, 1 + s, px, py);
                updateSelectIcon();
            } else {
                int index = mPendantBitmapList.size() - 1;
                Matrix matrix = mPendantMatrixList.get(index);
                Bitmap bmp = mPendantBitmapList.get(index);
                matrix.getValues(mValues);
                float px = mValues[Matrix.MSCALE_X] * bmp.getWidth() / 2 + mValues[Matrix.MSKEW_X] * bmp.getHeight() / 2 + mValues[Matrix.MTRANS_X];
                float py = mValues[Matrix.MSKEW_Y] * bmp.getWidth() / 2 + mValues[Matrix.MSCALE_Y] * bmp.getHeight() / 2 + mValues[Matrix.MTRANS_Y];
                matrix.postScale(1 + s, 1 + s, px, py);
                updateSelectIcon();
            }
        }
    }


    /**
     * Hit test for pendants, from the last (topmost) decoration down. The bitmap's corners (0,0),
     * (0,h), (w,h) and (w,0) are mapped through its matrix, so rotated and scaled pendants are
     * tested as their real quadrilateral. The touch point comes from mPreX/mPreY, not from the
     * parameters. A hit selects the pendant, clears the other selection flags and moves the
     * handle.
     */
    private boolean isSelectPendants(int x, int y) {
        Point p = new Point(mPreX, mPreY);
        Point p1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        Point p4 = new Point();

		/* 这里确认是选中了哪个贴纸，从最上层开始查找 */
        for (int i = mPage.getDecoration_list().size() - 1; i >= 0; i--) {
            Bitmap bmp = mPendantBitmapList.get(i);
            int w = bmp.getWidth();
            int h = bmp.getHeight();

            Matrix m = mPendantMatrixList.get(i);
            m.getValues(mValues);
            p1.x = (int) (mValues[Matrix.MSCALE_X] * 0 + mValues[Matrix.MSKEW_X] * 0 + mValues[Matrix.MTRANS_X]);
            p1.y = (int) (mValues[Matrix.MSKEW_Y] * 0 + mValues[Matrix.MSCALE_Y] * 0 + mValues[Matrix.MTRANS_Y]);
            p2.x = (int) (mValues[Matrix.MSCALE_X] * 0 + mValues[Matrix.MSKEW_X] * h + mValues[Matrix.MTRANS_X]);
            p2.y = (int) (mValues[Matrix.MSKEW_Y] * 0 + mValues[Matrix.MSCALE_Y] * h + mValues[Matrix.MTRANS_Y]);
            p3.x = (int) (mValues[Matrix.MSCALE_X] * w + mValues[Matrix.MSKEW_X] * h + mValues[Matrix.MTRANS_X]);
            p3.y = (int) (mValues[Matrix.MSKEW_Y] * w + mValues[Matrix.MSCALE_Y] * h + mValues[Matrix.MTRANS_Y]);
            p4.x = (int) (mValues[Matrix.MSCALE_X] * w + mValues[Matrix.MSKEW_X] * 0 + mValues[Matrix.MTRANS_X]);
            p4.y = (int) (mValues[Matrix.MSKEW_Y] * w + mValues[Matrix.MSCALE_Y] * 0 + mValues[Matrix.MTRANS_Y]);
            if (isContain(p1, p2, p3, p4, p)) {
                Log.e(TAG, "i = " + i + " is contain");
                // Both branches store the hit index i in mNeedBring and mSelectPendants.
                if (i != (mPendantBitmapList.size() - 1)) {
                    mNeedBring = i;
                    mSelectPendants = i;
                } else {
                    mNeedBring = mPendantBitmapList.size() - 1;
                    mSelectPendants = mPendantBitmapList.size() - 1;
                }

                mHasSelect = true;
                isPhoto = false;
                isSelectText = false;

                updateSelectIcon();
                invalidate();

                return true;
            }
        }
        return false;
    }

    /**
     * Hit test for photo frames against their unrotated model rectangles at mScale, from the last
     * box down. A hit records the index, shares the frame matrix through mselectImageMatrix and
     * moves the handle.
     */
    public boolean isSelectPhoto(int x, int y) {
        Point p = new Point(mPreX, mPreY);
        Point p1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        Point p4 = new Point();

        for (int i = mPage.getImagebox_list().size() - 1; i >= 0; i--) {
            Imagebox imagebox = mPage.getImagebox_list().get(i);
            p1.x = (int) (imagebox.getX()*mScale);
            p1.y = (int) (imagebox.getY()*mScale);
            p2.x = (int) (imagebox.getX()*mScale);
            p2.y = (int) ((imagebox.getY() + imagebox.getHeight())*mScale);
            p3.x = (int) ((imagebox.getX() + imagebox.getWidth())*mScale);
            p3.y = (int) ((imagebox.getY() + imagebox.getHeight())*mScale);
            p4.x = (int) ((imagebox.getX() + imagebox.getWidth())*mScale);
            p4.y = (int) (imagebox.getY()*mScale);

            if (isContain(p1, p2, p3, p4, p)) {
                Log.e(TAG, "i = " + i);
                mselectImageMatrix = mImageBoxMatrixList.get(i);
                mSelectPhotoIndex = i;
                isPhoto = true;
                mHasSelect = true;
                isSelectText = false;
                updateSelectIcon();
                invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Hit test for text boxes with strict bounds on the unrotated rectangle, from the last box
     * down, so a touch exactly on an edge misses.
     */
    public boolean isSelectText(int x, int y) {
        Point p = new Point(mPreX, mPreY);
        Point p1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        Point p4 = new Point();

        for (int i = mPage.getTextbox_list().size() - 1; i >= 0; i--) {
            Textbox textbox = mPage.getTextbox_list().get(i);
            p1.x = (int) (textbox.getX()*mScale);
            p1.y = (int) (textbox.getY()*mScale);
            p2.x = (int) (textbox.getX()*mScale);
            p2.y = (int) ((textbox.getY() + textbox.getHeight())*mScale);
            p3.x = (int) ((textbox.getX() + textbox.getWidth())*mScale);
            p3.y = (int) ((textbox.getY() + textbox.getHeight())*mScale);
            p4.x = (int) ((textbox.getX() + textbox.getWidth())*mScale);
            p4.y = (int) (textbox.getY()*mScale);

            if (p.x > p1.x && p.x < p3.x && p.y > p1.y && p.y < p3.y) {
                Log.e(TAG, "选中 " + i);
                mSelectTextIndex = i;
                mHasSelect = true;
                isPhoto = false;
                isSelectText = true;
                updateSelectIcon();
                invalidate();
                return true;
            }
        }
        return false;
    }


    /**
     * Asks the photo book host to show its edit icon 20 px above the midpoint of the picked
     * pendant's top edge, that is the point (w/2, 0) mapped through its matrix.
     */
    public void showDeleteIcon() {
        int index = mSelectPendants;
        Bitmap bmp = mPendantBitmapList.get(index);
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix m = mPendantMatrixList.get(index);
        m.getValues(mValues);
        int x = (int) (mValues[Matrix.MSCALE_X] * w / 2 + mValues[Matrix.MSKEW_X] * 0 + mValues[Matrix.MTRANS_X]);
        int y = (int) (mValues[Matrix.MSKEW_Y] * w / 2 + mValues[Matrix.MSCALE_Y] * 0 + mValues[Matrix.MTRANS_Y]);
        ((EditPhotoBookActivity) mContext).showEditIcon(x, y - 20);
    }

    public void goneDeleteIcon() {
    }

    /* 判断按下的点是否落在控制点图标上 */
    public boolean isTouchIcon() {
        float[] values = new float[9];
        mIconMatrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        return (mPreX >= x && mPreY >= y && mPreX <= (x + mSelectIconLen) && mPreY <= (y + mSelectIconLen));
    }

    /**
     * Arms the long-press check at the press point; UIHandler tests it one second later.
     */
    public void startLongClickJudge(int x, int y) {
        Log.e(TAG, "startLongClickJudge x = " + x + "; y = " + y);
        mLongClick = true;
        mLongClickX = x;
        mLongClickY = y;

        mHandler.sendEmptyMessageDelayed(MSG_LONG_CLICK, 1000);
    }

    /**
     * Clears the flag and removes any queued long-press message, so a lift before one second never
     * shows the delete icon.
     */
    public void endLongClickJudge() {
        Log.e(TAG, "startLongClickJudge");
        mLongClick = false;
        mHandler.removeMessages(MSG_LONG_CLICK);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    /*
	     * MotionEvent.ACTION_POINTER_DOWN和MotionEvent.ACTION_POINTER_UP用于多指操作。 
	     * 第一个手指按下为ACTION_DOWN，MotionEvent.ACTION_POINTER_DOWN在其他手指按下的时候触发，
	     * MotionEvent.ACTION_POINTER_DOWN和MotionEvent.ACTION_POINTER_UP都带有一个
	     * MotionEvent.ACTION_POINTER_INDEX_SHIFT标识他们是哪个手指的事件。
	     *&0xff可以把这个标识去掉
	     */
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (mIsBack) {
            return false;
        }

	    switch (action) {
	        case MotionEvent.ACTION_DOWN:
	            mMode = MODE_NONE;

	            mPreX = (int) event.getX();
	            mPreY = (int) event.getY();
	            // Hit priority on ACTION_DOWN: the handle of the current selection first, then
	            // text boxes, pendants and photo frames; a touch on none of them clears the
	            // selection. Grabbing the handle records the slope and distance from the element's
	            // anchor to the finger; vertical lines use Float.MAX_VALUE as the slope.
	            if (mHasSelect && isTouchIcon()) {

	                if (isPhoto) {
	                    mMode = MODE_ICON;

	                    float[] values = new float[9];
	    		        mImageBoxMatrixList.get(mSelectPhotoIndex).getValues(values);
	    		        float x1 = values[Matrix.MTRANS_X];
	    		        float y1 = values[Matrix.MTRANS_Y];

	                    if (x1 != mPreX) {
	                        mPreK = (y1 - mPreY) / (x1 - mPreX);
	                    } else {
	                        mPreK = Float.MAX_VALUE;
	                    }
	                    mPreDistance = Utils.getDistance(mPreX, mPreY, x1, y1);
	                } else if (isSelectText) {
	                    mMode = MODE_ICON;
	                    Textbox textbox = mPage.getTextbox_list().get(mSelectTextIndex);
	                    float x1 = (float) (textbox.getX()*mScale);
	                    float y1 = (float) (textbox.getY()*mScale);

	                    if (x1 != mPreX) {
	                        mPreK = (y1 - mPreY) / (x1 - mPreX);
	                    } else {
	                        mPreK = Float.MAX_VALUE;
	                    }
	                    mPreDistance = Utils.getDistance(mPreX, mPreY, x1, y1);
	                } else {
	                    mMode = MODE_ICON;

	                    float[] values = new float[9];
	                    mPendantMatrixList.get(mNeedBring).getValues(values);
	                    float x1 = values[Matrix.MTRANS_X];
	                    float y1 = values[Matrix.MTRANS_Y];

	                    if (x1 != mPreX) {
	                        mPreK = (y1 - mPreY) / (x1 - mPreX);
	                    } else {
	                        mPreK = Float.MAX_VALUE;
	                    }
	                    mPreDistance = Utils.getDistance(mPreX, mPreY, x1, y1);
	                }

	                return true;
	            } else if (isSelectText(mPreX, mPreY)) {
	                ((EditPhotoBookActivity) mContext).showEditIcon(mPreX, mPreY);
	                // Touching a text box starts a text move; the host shows its edit icon at the
	                // touch point.
	                mMode = MODE_TEXT;
	                return true;
	            } else if (isSelectPendants(mPreX, mPreY)) {
	                ((EditPhotoBookActivity) mContext).showEditIcon(mPreX, mPreY);
	                ((EditPhotoBookActivity) mContext).goneEditIcon();
	                // Touching a pendant starts a drag and arms the long press that can show the
	                // delete icon.
	                mMode = MODE_DRAG;
	                startLongClickJudge(mPreX, mPreY);
	                return true;
	            } else if (isSelectPhoto(mPreX, mPreY)) {
	                ((EditPhotoBookActivity) mContext).showEditIcon(mPreX, mPreY);
	                mMode = MODE_PHOTO;
	                return true;
	            } else {
	                ((EditPhotoBookActivity) mContext).goneEditIcon();
	                // A touch outside every element drops the selection and hides the host's edit
	                // icon.
	                mHasSelect = false;
	                isPhoto = false;
	                isSelectText = false;
	                invalidate();
	                return true;
	            }
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE: {
	            // Ends the gesture and cancels the long press. With a photo frame selected, the
	            // page goes to the host through changePage. In the ImageAction path, the selected
	            // pendant moves to the end of the new state's list, and its position, size and
	            // angle are then read back from the pendant matrix in page units.
	            mMode = MODE_NONE;
	            Log.i(TAG, " ===== endLongClickJudge" + action);
	            endLongClickJudge();

	            if (!mHasSelect) {
	                return true;
	            }
	            ((EditPhotoBookActivity) mContext).showEditIcon(mPreX, mPreY);
	            if (isPhoto) {
	                EditPhotoBookActivity.changePage(mPage);
	                return true;
	            }
	            if (mImageStatus != null) {
	                ImageAction newStatus = new ImageAction(mImageStatus);
	                if (mNeedBring != -1) {
	                    newStatus.mPendantList.add(newStatus.mPendantList.remove(mNeedBring));
	                }
	                int index = newStatus.mPendantList.size() - 1;

	                ImageAction.Pendant curPendant = newStatus.mPendantList.get(index);

	                Bitmap bmp = mPendantBitmapList.get(index);
	                Matrix matrix = mPendantMatrixList.get(index);
	                float[] values = new float[9];
	                matrix.getValues(values);

	                // Maps the bitmap diagonal from (0,0) to (w,h) through the matrix. The ratio
	                // of the mapped length to the original length is the scale, and the change in
	                // the diagonal's slope is the angle, from tan θ = |k2−k1| / (1+k1·k2). A
	                // vertical mapped diagonal is taken as 45 degrees.
	                float x0 = 0;
	                float y0 = 0;
	                float x1 = bmp.getWidth();
	                float y1 = bmp.getHeight();
	                float x0_ = (int) (values[Matrix.MSCALE_X] * x0 + values[Matrix.MSKEW_X] * y0 + values[Matrix.MTRANS_X]);
	                float y0_ = (int) (values[Matrix.MSKEW_Y] * x0 + values[Matrix.MSCALE_Y] * y0 + values[Matrix.MTRANS_Y]);
	                float x1_ = (int) (values[Matrix.MSCALE_X] * x1 + values[Matrix.MSKEW_X] * y1 + values[Matrix.MTRANS_X]);
	                float y1_ = (int) (values[Matrix.MSKEW_Y] * x1 + values[Matrix.MSCALE_Y] * y1 + values[Matrix.MTRANS_Y]);

	                float d1 = Utils.getDistance(x0, y0, x1, y1);
	                float d2 = Utils.getDistance(x0_, y0_, x1_, y1_);

	                float degree;

	                if (x1_ == x0_) {
	                    degree = 45;
	                } else {
	                    float k1 = (y1 - y0) / (x1 - x0);
	                    float k2 = (y1_ - y0_) / (x1_ - x0_);

	                    float absK = Math.abs(k2 - k1);
	                    degree = (float) Math.toDegrees(Math.atan(absK / (1 + k1 * k2)));
	                    if (k1 > k2) {
	                        degree *= -1;
	                    }
	                }

	                // For example, a 200 px wide bitmap with multiple 0.5 at mScale 2 is stored as
	                // 200*0.5/2 = 50 units wide.
	                float multiple = d2 / d1;
	                float[] margin = getCurRealPendantMargin(bmp, matrix, multiple);

	                curPendant.mX = (int) margin[0];
	                curPendant.mY = (int) margin[1];
	                curPendant.mWidth = (int) ((float) bmp.getWidth() * multiple / mScale);
	                curPendant.mHeight = (int) ((float) bmp.getHeight() * multiple / mScale);
	                curPendant.mAngle = (int) degree;

	                mImageStatus = newStatus;
	                ((EditPhotoActivity) mContext).addStatus(newStatus);
	            }
	            return true;
	        }

	        case MotionEvent.ACTION_MOVE: {
	        	Log.e("xxxx", "ACTION_MOVE" +mMode);
	        	// Each MOVE event pushes a deep copy of the page to the host, so one drag adds one
	        	// snapshot per event.
	        	savePage();
	            // Pendant drag: translate applies the delta since the last event to the matrix and
	            // the model.
	            if (mMode == MODE_DRAG)//移动
	            {
	                goneDeleteIcon();
	                int x = (int) event.getX();
	                int y = (int) event.getY();
	                translate(x - mPreX, y - mPreY);
	                invalidate();
	                mPreX = x;
	                mPreY = y;
	                ((EditPhotoBookActivity) mContext).goneEditIcon();

	            } else if (mMode == MODE_ICON)//缩放
	            {
	                // Handle drag on a photo frame, anchored at the frame matrix's translation.
	                // When the finger is more than 5 px from the anchor, the ratio of the new
	                // distance to the previous one becomes the scale step. For example, 100 px
	                // then 120 px calls doScaleOnStartPoint(0.2).
	                if (isPhoto) {
	                    goneDeleteIcon();
	                    int x = (int) event.getX();
	                    int y = (int) event.getY();
	                    float[] values = new float[9];
	                    mImageBoxMatrixList.get(mSelectPhotoIndex).getValues(values);
	                    float x1 = values[Matrix.MTRANS_X];
	                    float y1 = values[Matrix.MTRANS_Y];


	                    boolean needInvalidate = false;
	                    if (x != x1) {
	                        float k = (y - y1) / (x - x1);

	                        float absK = Math.abs(mPreK - k);
	                        float degree = (float) Math.toDegrees(Math.atan(absK / (1 + mPreK * k)));
	                        Log.e(TAG, "degree = " + degree);
	                        // A direction change of more than 1 degree only marks a redraw and
	                        // records the new slope.
	                        if (degree > 1) {
	                            needInvalidate = true;
	                            if (k > mPreK) {
	                            }
	                            mPreK = k;
	                        }
	                    }

	                    float distance = Utils.getDistance(x, y, x1, y1);
	                    if (distance > 5) {
	                        needInvalidate = true;
	                        float scale = distance / mPreDistance;
	                        Log.e(TAG, "mPreDistance = " + mPreDistance);
	                        Log.e(TAG, "distance = " + distance);
	                        Log.e(TAG, "scale = " + scale);
	                        doScaleOnStartPoint(scale - 1);
	                        mPreDistance = distance;
	                    }
	                    if (needInvalidate) {
	                        invalidate();
	                    }
	                    mPreX = x;
	                    mPreY = y;

	                } else if (isSelectText) {
	                    goneDeleteIcon();
	                    int x = (int) event.getX();
	                    int y = (int) event.getY();

	                    boolean needInvalidate = false;
	                    Textbox textbox = mPage.getTextbox_list().get(mSelectTextIndex);
	                    float x1 = (float) (textbox.getX()*mScale);
	                    float y1 = (float) (textbox.getY()*mScale);
	                    float distance = Utils.getDistance(x, y, x1, y1);
	                    if (distance > 5) {
	                        needInvalidate = true;
	                        float scale = distance / mPreDistance;
	                        Log.e(TAG, "mPreDistance = " + mPreDistance);
	                        Log.e(TAG, "distance = " + distance);
	                        Log.e(TAG, "scale = " + scale);
	                        doScaleOnStartPoint(scale - 1);
	                        mPreDistance = distance;
	                    }
	                    if (needInvalidate) {
	                        invalidate();
	                    }
	                    mPreX = x;
	                    mPreY = y;
	                } else {
	                    goneDeleteIcon();
	                    int x = (int) event.getX();
	                    int y = (int) event.getY();
	                    float[] values = new float[9];
	                    mPendantMatrixList.get(mNeedBring).getValues(values);
	                    float x1 = values[Matrix.MTRANS_X];
	                    float y1 = values[Matrix.MTRANS_Y];


	                    boolean needInvalidate = false;
	                    if (x != x1) {
	                        float k = (y - y1) / (x - x1);

	                        float absK = Math.abs(mPreK - k);
	                        float degree = (float) Math.toDegrees(Math.atan(absK / (1 + mPreK * k)));
	                        Log.e(TAG, "degree = " + degree);
	                        if (degree > 1) {
	                            needInvalidate = true;
	                            if (k > mPreK) {
	                            }
	                            mPreK = k;
	                        }
	                    }

	                    float distance = Utils.getDistance(x, y, x1, y1);
	                    if (distance > 5) {
	                        needInvalidate = true;
	                        float scale = distance / mPreDistance;
	                        Log.e(TAG, "mPreDistance = " + mPreDistance);
	                        Log.e(TAG, "distance = " + distance);
	                        Log.e(TAG, "scale = " + scale);
	                        doScaleOnStartPoint(scale - 1);
	                        mPreDistance = distance;
	                    }
	                    if (needInvalidate) {
	                        invalidate();
	                    }
	                    mPreX = x;
	                    mPreY = y;
	                }


	            } else if (mMode == MODE_PHOTO)//移动照片
	            {
	                goneDeleteIcon();
	                int x = (int) event.getX();
	                int y = (int) event.getY();
	                phtoTranslate(x - mPreX, y - mPreY);
	                invalidate();
	                mPreX = x;
	                mPreY = y;
	                ((EditPhotoBookActivity) mContext).goneEditIcon();
	            } else if (mMode == MODE_TEXT) {
	                goneDeleteIcon();
	                int x = (int) event.getX();
	                int y = (int) event.getY();
	                TextTranslate(x - mPreX, y - mPreY);
	                requestLayout();
	                invalidate();
	                mPreX = x;
	                mPreY = y;
	                ((EditPhotoBookActivity) mContext).goneEditIcon();
	            }
	            return true;
	        }
	        // Extra fingers are accepted but do nothing; lifting one ends the current gesture
	        // mode.
	        case MotionEvent.ACTION_POINTER_DOWN:
	            return true;
	        case MotionEvent.ACTION_POINTER_UP:
	            mMode = MODE_NONE;
	            return true;
	    }

        return true;
    }

    /**
     * Returns the top-left, in page units, of an unrotated box of size bitmap*multiple centred on
     * the bitmap's mapped centre. For example, centre (300,200), a 100x80 bitmap, multiple 2 and
     * mScale 2 give ((300-100)/2, (200-80)/2) = (100, 60).
     */
    public float[] getCurRealPendantMargin(Bitmap bmp, Matrix matrix, float multiple) {
        float[] margin = new float[2];

        float[] values = new float[9];
        matrix.getValues(values);

        int midX = (int) (values[Matrix.MSCALE_X] * bmp.getWidth() / 2 + values[Matrix.MSKEW_X] * bmp.getHeight() / 2 + values[Matrix.MTRANS_X]);
        int midY = (int) (values[Matrix.MSKEW_Y] * bmp.getWidth() / 2 + values[Matrix.MSCALE_Y] * bmp.getHeight() / 2 + values[Matrix.MTRANS_Y]);

        margin[0] = midX - bmp.getWidth() * multiple / 2;
        margin[1] = midY - bmp.getHeight() * multiple / 2;

        margin[0] /= mScale;
        margin[1] /= mScale;

        return margin;
    }

    /**
     * 判断一个点是否在一个矩形内部
     * @param p1
     * @param p2
     * @param p3
     * @param p4
     * @param mp
     * @return
     */
    public boolean isContain(Point p1, Point p2, Point p3, Point p4, Point mp) {
        // The point lies inside when it is between the opposite edge lines p1p2 and p4p3 and also
        // between p4p1 and p3p2; each product of two cross products is then zero or negative, so
        // the boundary counts. This holds for any parallelogram whose corners are passed in order
        // around it, including rotated rectangles.
        if ((Multiply(mp, p1, p2) * Multiply(mp, p4, p3) <= 0) && (Multiply(mp, p4, p1) * Multiply(mp, p3, p2) <= 0))
            return true;
        return false;
    }

    /**
     * Cross product of (p1−p0) and (p2−p0), worked out in int. Its sign tells which side of the
     * line through p0 and p2 the point p1 is on, and zero means p1 is on that line.
     */
    private double Multiply(Point p1, Point p2, Point p0) {
        return ((p1.x - p0.x) * (p2.y - p0.y) - (p2.x - p0.x) * (p1.y - p0.y));
    }

    /**
     * Recycles slot bitmaps, the two icons and all pendant bitmaps; after this the view can no
     * longer draw them.
     */
    public void clearBitmap() {
        clearImageBitmap();
        clearOtherBitmap();
        clearPendantBitmap();
    }

    /**
     * 修改背景颜色
     * @param color
     */
    public void changeBackground(String color) {
        // Snapshots the page before the colour changes. The view is not invalidated here, so the
        // caller triggers the redraw.
        this.savePage();
        mPage.setBackground_color(color);
    }

    /**
     * 删除选中的照片框，层级在其之上的照片、贴纸、文字层级减1
     */
    public void DelImageBox() {
        // Deletes the selected frame. Every image box, text box and decoration stacked above it
        // moves down one layer (shadings keep their index): removing a frame at index 2 moves a
        // decoration at 4 to 3. The frame is then removed from the model and from the three
        // parallel lists at the same position.
        Imagebox ib = mPage.getImagebox_list().get(mSelectPhotoIndex);
        // The snapshot is taken before the indices shift and before the box and its parallel
        // entries are removed.
        this.savePage();
        for (int i = 0; i < this.mPage.getDecoration_list().size(); i++) {
            Decoration dc = this.mPage.getDecoration_list().get(i);
            if (dc.getIndex() > ib.getIndex()) {
                dc.setIndex(dc.getIndex() - 1);
            }
        }
        for (int i = 0; i < this.mPage.getImagebox_list().size(); i++) {
            Imagebox imagebox1 = this.mPage.getImagebox_list().get(i);
            if (imagebox1.getIndex() > ib.getIndex()) {
                imagebox1.setIndex(imagebox1.getIndex() - 1);
            }
        }
        for (int i = 0; i < this.mPage.getTextbox_list().size(); i++) {
            Textbox tb = this.mPage.getTextbox_list().get(i);
            if (tb.getIndex() > ib.getIndex()) {
                tb.setIndex(tb.getIndex() - 1);
            }
        }
        this.mPage.getImagebox_list().remove(mSelectPhotoIndex);
        this.mPhotoMatrixList.remove(mSelectPhotoIndex);
        this.mImageBoxMatrixList.remove(mSelectPhotoIndex);
        this.mPhotoBitmapList.remove(mSelectPhotoIndex);
        isPhoto = false;
        mHasSelect = false;
        invalidate();
    }

    /**
     * 图片旋转
     * 选中的照片框按90度的倍数旋转
     */
    public void RotateImageBox() {
        // Steps the selected frame's rotation to the next quarter turn by range: under 90 goes to
        // 90, under 180 to 180, under 270 to 270, and under 360 wraps to 0. Negative values, and
        // values of 360 or more, are set to 0. The image gets the same value, and requestLayout
        // makes the next layout rebuild the photo matrix from the image rotation.
        Imagebox imagebox = this.mPage.getImagebox_list().get(mSelectPhotoIndex);
        Image image = imagebox.getImage();
        Matrix mPhotomatrix = this.mPhotoMatrixList.get(mSelectPhotoIndex);
        mPhotomatrix.getValues(mValues);
        float px = mValues[Matrix.MTRANS_X];
        float py = mValues[Matrix.MTRANS_Y];
        if (imagebox.getRotation() < 90 && imagebox.getRotation() >= 0) {
            imagebox.setRotation(90);
            if (image != null) {
                image.setRotation(90);
            }
            mPhotomatrix.postRotate(90);
        } else if (imagebox.getRotation() < 180 && imagebox.getRotation() >= 90) {
            imagebox.setRotation(180);
            if (image != null) {
                image.setRotation(180);
            }
            mPhotomatrix.postRotate(180);
        } else if (imagebox.getRotation() < 270 && imagebox.getRotation() >= 180) {
            imagebox.setRotation(270);
            if (image != null) {
                image.setRotation(270);
            }
            mPhotomatrix.postRotate(270);
        } else if (imagebox.getRotation() < 360 && imagebox.getRotation() >= 270) {
            imagebox.setRotation(0);
            if (image != null) {
                image.setRotation(0);
            }
            this.rotateOnStartPoint(0);
            mPhotomatrix.postRotate(0);
        } else {
            imagebox.setRotation(0);
            if (image != null) {
                image.setRotation(0);
            }
        }
        requestLayout();
        invalidate();
    }


    /**
     * Same quarter-turn stepping for the selected text box; text is drawn from the model, so the
     * new rotation shows after the redraw.
     */
    public void RotateTextBox() {
        Textbox imagebox = this.mPage.getTextbox_list().get(mSelectTextIndex);
        if (imagebox.getRotation() < 90 && imagebox.getRotation() >= 0) {
            imagebox.setRotation(90);
        } else if (imagebox.getRotation() < 180 && imagebox.getRotation() >= 90) {
            imagebox.setRotation(180);
        } else if (imagebox.getRotation() < 270 && imagebox.getRotation() >= 180) {
            imagebox.setRotation(270);
        } else if (imagebox.getRotation() < 360 && imagebox.getRotation() >= 270) {
            imagebox.setRotation(0);
        } else {
            imagebox.setRotation(0);
        }

        requestLayout();
        invalidate();
    }

    /**
     * 添加图片元素，和添加文本元素相似，因为实际上所有的操作都是Page的对象进行的，
     * 所以添加图片时不仅需要对Page对象进行操作，还需要同步好两个对象集合
     * @param imagebox
     */
    public void addImageBox(Imagebox imagebox) {
        // Appends the frame to the model together with a fresh matrix pair and its decoded photo,
        // keeping the parallel lists aligned. The frame must carry an image. The matrices stay
        // identity until the requested layout pass runs.
        this.savePage();
        this.mPage.getImagebox_list().add(imagebox);
        this.mPhotoMatrixList.add(new Matrix());
        this.mImageBoxMatrixList.add(new Matrix());
        this.mPhotoBitmapList.add(Utils.decodeFile(imagebox.getImage().getFileName(), 800, 800));
        requestLayout();
        invalidate();
    }

    /**
     * 用传入的文本框替换最后一个文本框
     * @param textbox
     */
    public void addTextBox(Textbox textbox) {
        // Replaces the last text box of the page; with an empty list, set(-1) throws.
        this.savePage();
        this.mPage.getTextbox_list().set(this.mPage.getTextbox_list().size() - 1, textbox);
        requestLayout();
        invalidate();
    }
    /**
     * 用传入的文本框替换当前选中的文本框
     * @param textbox
     */
    public void setTextBox(Textbox textbox) {
        // Replaces the selected text box after taking a snapshot.
        this.savePage();
        this.mPage.getTextbox_list().set(mSelectTextIndex, textbox);
        invalidate();
    }

    public void DelTextBox() {
        // Deletes the selected text box after taking a snapshot, moving everything stacked above
        // it down one layer, the same way DelImageBox does.
        Textbox textbox = this.mPage.getTextbox_list().get(mSelectTextIndex);
        this.savePage();
        for (int i = 0; i < this.mPage.getDecoration_list().size(); i++) {
            Decoration dc = this.mPage.getDecoration_list().get(i);
            if (dc.getIndex() > textbox.getIndex()) {
                dc.setIndex(dc.getIndex() - 1);
            }
        }
        for (int i = 0; i < this.mPage.getImagebox_list().size(); i++) {
            Imagebox imagebox1 = this.mPage.getImagebox_list().get(i);
            if (imagebox1.getIndex() > textbox.getIndex()) {
                imagebox1.setIndex(imagebox1.getIndex() - 1);
            }
        }
        for (int i = 0; i < this.mPage.getTextbox_list().size(); i++) {
            Textbox tb = this.mPage.getTextbox_list().get(i);
            if (tb.getIndex() > textbox.getIndex()) {
                tb.setIndex(tb.getIndex() - 1);
            }
        }
        this.mPage.getTextbox_list().remove(mSelectTextIndex);
        isSelectText = false;
        mHasSelect = false;
        invalidate();
    }

    public void DelPendant() {
        // Deletes the selected decoration and its bitmap and matrix at mNeedBring after moving the
        // elements above it down one layer. The isPhoto flag and the selection are cleared.
        Decoration decoration = this.mPage.getDecoration_list().get(mNeedBring);
        this.savePage();
        for (int i = 0; i < this.mPage.getDecoration_list().size(); i++) {
            Decoration dc = this.mPage.getDecoration_list().get(i);
            if (dc.getIndex() > decoration.getIndex()) {
                dc.setIndex(dc.getIndex() - 1);
            }
        }
        for (int i = 0; i < this.mPage.getImagebox_list().size(); i++) {
            Imagebox imagebox1 = this.mPage.getImagebox_list().get(i);
            if (imagebox1.getIndex() > decoration.getIndex()) {
                imagebox1.setIndex(imagebox1.getIndex() - 1);
            }
        }
        for (int i = 0; i < this.mPage.getTextbox_list().size(); i++) {
            Textbox tb = this.mPage.getTextbox_list().get(i);
            if (tb.getIndex() > decoration.getIndex()) {
                tb.setIndex(tb.getIndex() - 1);
            }
        }
        this.mPage.getDecoration_list().remove(mNeedBring);
        this.mPendantBitmapList.remove(mNeedBring);
        this.mPendantMatrixList.remove(mNeedBring);
        isPhoto = false;
        mHasSelect = false;
        invalidate();
    }

    /**
     * 展示贴纸，将贴纸加入到Page对象之后就开始进行绘制
     * @param decoration
     */
    public void AddDecoration(Decoration decoration) {
        // Appends the decoration to the model, then loads its bitmap and matrix at the matching
        // position. Passing 0 makes handler request a layout and redraw.
        this.savePage();
        this.mPage.getDecoration_list().add(decoration);
        initPendantBmpAndMatrix(decoration, 0);
        invalidate();
    }


    /**
     * 设置底纹，替换原有底纹，并把其他元素的层级加1
     * @param shading
     */
    public void AddShading(Shading shading) {
        // Replaces every shading with the given one and moves all image boxes, text boxes and
        // decorations up one layer. The cached bitmap is dropped so the next draw decodes the new
        // shading's file.
        this.shadingBm = null;
        this.savePage();
        if (this.mPage.getShadingbox_list().size() > 0) {
            this.mPage.getShadingbox_list().clear();
        }
        this.mPage.getShadingbox_list().add(shading);
        for (int i = 0; i < this.mPage.getImagebox_list().size(); i++) {
            Imagebox imagebox = this.mPage.getImagebox_list().get(i);
            imagebox.setIndex(imagebox.getIndex() + 1);
        }
        for (int i = 0; i < this.mPage.getTextbox_list().size(); i++) {
            Textbox textbox = this.mPage.getTextbox_list().get(i);
            textbox.setIndex(textbox.getIndex() + 1);
        }
        for (int i = 0; i < this.mPage.getDecoration_list().size(); i++) {
            Decoration decoration = this.mPage.getDecoration_list().get(i);
            decoration.setIndex(decoration.getIndex() + 1);
        }
        invalidate();
    }

    /**
     * Pushes a deep copy of the page onto the host's cachePage and lets the host refresh its
     * button. Any exception, for example a host that is not an EditPhotoBookActivity, is printed
     * and swallowed, so the edit goes on without a snapshot.
     */
    public void savePage() {

        try {
            Page page = (Page) mPage.deepCopy();
            ((EditPhotoBookActivity) mContext).cachePage.add(page);
            ((EditPhotoBookActivity) mContext).updatebtnbg();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Page GetcurPage() {
        return this.mPage;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Recycles the bitmaps when the view is garbage collected, in case no owner called
        // clearBitmap first.
        clearBitmap();
    }


}
