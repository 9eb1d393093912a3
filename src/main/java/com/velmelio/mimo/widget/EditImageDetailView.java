/*
 * Shows one picture inside a page-shaped frame, lets the user drag, pinch-zoom, turn it by quarter
 * turns, fit it or fill it, and reports the result in page units. setImage supplies the picture
 * record and the page size. The first onLayout then derives mScale and the centered clip
 * rectangle, and initMatrix builds mImageMatrix from the record's page-unit position. While
 * editing, the operations move mImageMatrix and the record's x and y in step: x and y are
 * clip-local pixels, while width and height stay in page units. onDraw draws the bitmap through
 * mImageMatrix and dims the area outside the clip, and getImage turns the matrix back into a
 * page-unit position and size.
 */
package com.velmelio.mimo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velmelio.mimo.commom.bean.Image;
import com.velmelio.mimo.common.Utils;

import java.io.File;

/**
 * setImage has to run before the first layout, because onLayout divides by the page size and
 * initMatrix reads mImage and mImageBitmap.
 */
public class EditImageDetailView extends ImageView {
	/**
	 * True once the record's x and y hold clip-pixel editing coordinates. While it is false, the
	 * next finger down restores x and y from the copies that getImage saved. turnRight, adapt,
	 * fill and any finger down set it to true.
	 */
	public boolean isClick = false;
	/**
	 * Captured on the first layout only. Zero means not yet laid out, and that is what lets
	 * onLayout run its setup once.
	 */
	int mWidth, mHeight;
	/**
	 * Set to mImage on the first drag move. Until then, lifting the finger skips all the edge
	 * clamping in ACTION_UP.
	 */
	Image image;
	/**
	 * During editing, x and y are the top-left of the on-screen (possibly turned) box in
	 * clip-local pixels, while width and height are the unturned size in page units.
	 */
	Image mImage;
	Bitmap mImageBitmap;
	float mPageWidth, mPageHeight;
	/**
	 * A 50dp border in pixels, taken off both view dimensions before the page is scaled to fit.
	 */
	int mMargin;
	/**
	 * View pixels per page unit, so page value times mScale gives pixels.
	 */
	float mScale;
	float mPreScale;
	/**
	 * The clip fields give the page rectangle in view pixels, centered in the view; mImageMatrix
	 * works relative to (mClipX, mClipY).
	 */
	int mClipX;
	int mClipY;
	int mClipW;
	int mClipH;
	Rect mClipRect;
	Context mContext;
	Paint mPaint;
	/**
	 * Maps bitmap pixels to clip-local pixels, and it is the only matrix onDraw draws with.
	 */
	Matrix mImageMatrix;
	/**
	 * Scratch array that each getValues call overwrites.
	 */
	float[] mValues = new float[9];
	/**
	 * Last pointer position. Drag deltas are measured from it, and it advances on every drag move
	 * even when nothing is translated.
	 */
	float mPreX = 0, mPreY = 0;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private PointF mid = new PointF();
	/**
	 * Finger spacing at the last applied zoom step, so each step scales relative to the one
	 * before.
	 */
	private float oldDist = 1f;
	/**
	 * matrix, matrix1 and savedMatrix are kept apart from mImageMatrix, which onDraw reads.
	 */
	private Matrix matrix = new Matrix();
	private Matrix matrix1 = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * NONE until a finger goes down, DRAG with one finger, ZOOM only when a second finger lands
	 * during DRAG.
	 */
	private int mode = NONE;  
	private float newDist;
	boolean matrixCheck = false;
	/**
	 * Static, so all instances share it; addImage sets it to true.
	 */
	public static boolean imageischange = true;
	
	public EditImageDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		mMargin = Utils.dip2px(context, 50);
		
		mImageMatrix = new Matrix();
		// Keeps the XOR clip in onDraw on the software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void setImage(Image image, float pageWidth, float pageHeight, float preScale) {
		mImage = image;
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;
		mPreScale = preScale;
		
		// The bitmap is decoded only for a non-empty file name, and mContext must be an Activity
		// because of the cast below.
		if (!TextUtils.isEmpty(image.getFileName())) {
			((Activity)mContext).getWindowManager().getDefaultDisplay(); 
			
			mImageBitmap = Utils.decodeFile(image.getFileName(), 1000, 1000);
		}
	}
	
	/**
	 * Returns null when the picture was deleted (empty file name); otherwise mImageBitmap must be
	 * non-null. For example, bitmap width 1000, on-screen scale 0.6 and mScale 2 give a width of
	 * 1000 * 0.3 = 300 page units.
	 */
	public Image getImage(){
		if(TextUtils.isEmpty(mImage.getFileName())){
		    return null;
		} else {
            float[] value = getCurRealMargin();
            float scale = getCurRealMultiple();
    		
            // The current clip-pixel x and y are saved before being overwritten with page units,
            // so a later touch can put the editing coordinates back.
            mImage.setCopyY(mImage.getY());
            mImage.setCopyX(mImage.getX());
            mImage.setX(value[0]);
            mImage.setY(value[1]);
            mImage.setWidth(mImageBitmap.getWidth() * scale);
            mImage.setHeight(mImageBitmap.getHeight() * scale);
            return mImage;
		}
	}
	
	public void deleteImage(){
		//如果没有fileName，不能生成id
		if (mImage != null){
			// An empty name makes getImage return null.
			mImage.setFileName("");
		}
		// After this, onDraw shows only the page overlay, and the null checks in the edit methods
		// skip their work.
		if (mImageBitmap != null) {
			mImageBitmap.recycle();
			mImageBitmap = null;
		}
		
	}
	
	/**
	 * Needs mImage set and layout done, because adapt reads the clip size.
	 */
	public void addImage(String url){
		//有新的fileName，可以生成id了
		File changeimagefile = new File(url);
		mImage.setId(com.velmelio.mimo.util.Utils.getMd5ByFile(changeimagefile));
		mImage.setFileName(url);
		if (mImageBitmap != null) {
			mImageBitmap.recycle();
			mImageBitmap = null;
		}
		mImageBitmap = Utils.decodeFile(mImage.getFileName());
		// Resets the placement to fit the clip at the current rotation. adapt does not invalidate,
		// so the caller must redraw.
		adapt();
		imageischange = true;
	}
	
	/**
	 * Converts the record's page-unit box into mImageMatrix, where x and y are the top-left of the
	 * unturned box, the same form getCurRealMargin produces.
	 */
	public void initMatrix(){
		if (mImageBitmap != null) {
			mImageMatrix.reset();
			// For example, record width 300, mScale 2 and bitmap width 1000 give 0.6 screen pixels
			// per bitmap pixel.
			float scale = (float)mImage.getWidth() * mScale / mImageBitmap.getWidth();
			mImageMatrix.postScale(scale, scale);
			mImageMatrix.postTranslate(mImage.getX() * mScale, mImage.getY() * mScale);
			// Turns about the center of the unturned box, so the center stays where scale and
			// translate put it; rotation 0 skips this step.
			if(mImage.getRotation() > 0) {
				//以图片的正中心点为旋转中心
				int centerX = (int)((mImage.getX() * mScale) + (mImageBitmap.getWidth() * scale / 2));
				int centerY = (int)((mImage.getY() * mScale) + (mImageBitmap.getHeight() * scale / 2));
				mImageMatrix.postRotate((float)mImage.getRotation(), centerX, centerY);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		int w = right - left;
		int h = bottom - top;
		
		if (mWidth == 0) {
			mWidth = w; mHeight = h;
			
			// For example, a 1000x1400 view, mMargin 100 and a 600x800 page give wscale 1.5 and
			// hscale 1.625. The smaller value, 1.5, makes a 900x1200 clip at (50, 100).
			float wscale = (float)(mWidth - mMargin)/mPageWidth;
			float hscale = (float)(mHeight - mMargin)/mPageHeight;
		
			if (wscale < hscale) mScale = wscale;
			else mScale = hscale;
			
			mClipW = (int)(mPageWidth * mScale);
			mClipH = (int)(mPageHeight * mScale);
			mClipX = (mWidth - mClipW)/2;
			mClipY = (mHeight - mClipH)/2;
			
			mClipRect = new Rect(mClipX, mClipY, mClipX+mClipW, mClipY+mClipH);
			
			// Runs after mScale and the clip are known, since both feed the matrix.
			initMatrix();
		}
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(Color.WHITE);
		
		// The canvas is shifted to the clip origin because mImageMatrix is clip-local.
		if (mImageBitmap != null) {
			canvas.save();
			canvas.translate(mClipX, mClipY);
			canvas.drawBitmap(mImageBitmap, mImageMatrix, mPaint);
			canvas.restore();
		}
		canvas.save();
		// XOR with the full-view clip leaves only the area outside the page, and the translucent
		// black then dims the picture where it spills over.
		canvas.clipRect(mClipRect, Region.Op.XOR);
		canvas.drawARGB(80, 0, 0, 0);
		canvas.restore();
    }	
	
	/**
	 * Scales about the picture's current on-screen center; mImageBitmap must be non-null.
	 */
	public void setMultiple(float multiple) {
		float matrix[] = new float[9];
		mImageMatrix.getValues(matrix);
		// Maps the bitmap center (width/2, height/2) through the matrix to get its clip-local
		// position.
		int centerX = (int) (matrix[0] * mImageBitmap.getWidth() / 2 + matrix[1] * mImageBitmap.getHeight() / 2 + matrix[2]);
		int centerY = (int) (matrix[3] * mImageBitmap.getWidth() / 2 + matrix[4] * mImageBitmap.getHeight() / 2 + matrix[5]);
		
		
		// At 90 or 270 degrees the on-screen width is the record's height, so w and h swap.
		if(mImage.getRotation() % 360 == 0 ||mImage.getRotation() % 360 == 180 ){
			double w=mImage.getWidth();
			double h=mImage.getHeight();
			// Shifts x by half the change in pixel width so the center stays put. For example, w
			// 100, mScale 2 and multiple 1.5 give (200 - 300) / 2 = -50 pixels.
			mImage.setX(mImage.getX()+((w*mScale)-(w*multiple*mScale))/2);
			mImage.setY(mImage.getY()+((h*mScale)-(h*multiple*mScale))/2);  		
			mImage.setHeight(mImage.getHeight()*multiple);
			mImage.setWidth(mImage.getWidth()*multiple);
		}else{
			double h=mImage.getWidth();
			double w=mImage.getHeight();
				mImage.setX(mImage.getX()+((w*mScale)-(w*multiple*mScale))/2);
				mImage.setY(mImage.getY()+((h*mScale)-(h*multiple*mScale))/2);
				mImage.setHeight(mImage.getHeight()*multiple);
				mImage.setWidth(mImage.getWidth()*multiple);
		}
		 
		
		// Scaling about the same center keeps the matrix in step with the shifted x and y.
		mImageMatrix.postScale(multiple, multiple, centerX, centerY);
	}


	/**
	 * Rotation is kept in [0,360): 0 becomes -90, which becomes 270. x and y are set to the top-left
	 * corner of the turned image, as fill and adapt set them. This method does not invalidate, so the
	 * caller must redraw.
	 */
	public void turnLeft() {
		if (mImageBitmap != null) {
			mImageMatrix.getValues(mValues);
			// Maps the bitmap center through the current matrix, and the turn happens about that
			// point.
			float centerX = mValues[Matrix.MSCALE_X] * mImageBitmap.getWidth() / 2 + mValues[Matrix.MSKEW_X] * mImageBitmap.getHeight() / 2 + mValues[Matrix.MTRANS_X];
			float centerY = mValues[Matrix.MSKEW_Y] * mImageBitmap.getWidth() / 2 + mValues[Matrix.MSCALE_Y] * mImageBitmap.getHeight() / 2 + mValues[Matrix.MTRANS_Y];
			mImageMatrix.postRotate(-90, centerX, centerY);
			double rotation=mImage.getRotation()+(double)-90;
			if(rotation<0){
				mImage.setRotation(rotation+(double)360);
			}else{
				if(rotation>=360){
					mImage.setRotation(rotation%360);
				}else{
					mImage.setRotation(rotation);
				}
				
			}
			boolean swapped = mImage.getRotation() % 180 != 0;
			// For example, center (300, 200), width 100, height 50, mScale 2 and a result of 270
			// degrees give x = 300 - 50 = 250 and y = 200 - 100 = 100.
			mImage.setX(centerX - (swapped ? mImage.getHeight() : mImage.getWidth()) * mScale / 2);
			mImage.setY(centerY - (swapped ? mImage.getWidth() : mImage.getHeight()) * mScale / 2);
		}
	}
	
	public void turnRight() {
		isClick = true;
		if (mImageBitmap != null) {
			mImageMatrix.getValues(mValues);
			float centerX=mValues[Matrix.MSCALE_X] * mImageBitmap.getWidth() / 2 + mValues[Matrix.MSKEW_X] * mImageBitmap.getHeight() / 2 + mValues[Matrix.MTRANS_X];
			float centerY=mValues[Matrix.MSKEW_Y] * mImageBitmap.getWidth() / 2 + mValues[Matrix.MSCALE_Y] * mImageBitmap.getHeight() / 2 + mValues[Matrix.MTRANS_Y];
			// fill later rebuilds the whole matrix from the new rotation, so the final placement
			// comes from fill.
			mImageMatrix.postRotate(90, centerX, centerY);
			// Wraps into [0, 360), so 270 + 90 = 360 becomes 0.
			double rotation=mImage.getRotation()+90.0;
			if(rotation<0){
				mImage.setRotation(rotation+(double)360);
			}else{
				if(rotation>=360){
					mImage.setRotation(rotation%360);
				}else{
					mImage.setRotation(rotation);
				}
				
			}
			fill();
		}
	}
	
	/**
	 * Scales the picture as large as it can be while still fitting entirely inside the clip,
	 * centered, at its current rotation. It does not invalidate.
	 */
	public void adapt() {
		isClick = true;
		if (mImageBitmap != null) {
			int sw, sh;
			// A quarter-turned bitmap takes up height by width on screen, so the sizes to fit
			// swap.
			if(mImage.getRotation() % 180 == 0){
				sw=mImageBitmap.getWidth();
				sh=mImageBitmap.getHeight();
			}else{
				sw=mImageBitmap.getHeight();
				sh=mImageBitmap.getWidth();
			}
			
			mImageMatrix.reset();
			float w = (float)mClipW;
			float h = (float)mClipH;
			float wscale = w/sw;
			float hscale = h/sh;
			float scale;
			// For example, a 1000x500 bitmap and a 400x300 clip give 0.4 at rotation 0. At 90
			// degrees (sw 500, sh 1000) they give min(0.8, 0.3) = 0.3.
			if (wscale < hscale) scale = wscale;
			else scale = hscale;
			mImageMatrix.postScale(scale, scale);
			float bw = mImageBitmap.getWidth() * scale;
			float bh = mImageBitmap.getHeight() * scale;
			float dx = (mClipW - bw)/2f;
			float dy = (mClipH - bh)/2f;
			// Centers the unturned bitmap; turning about its center afterwards keeps it centered.
			mImageMatrix.postTranslate(dx, dy);
				
			mImageMatrix.getValues(mValues);
			float centerX = mValues[Matrix.MSCALE_X] * mImageBitmap.getWidth() / 2 + mValues[Matrix.MSKEW_X] * mImageBitmap.getHeight() / 2 + mValues[Matrix.MTRANS_X];
			float centerY = mValues[Matrix.MSKEW_Y] * mImageBitmap.getWidth() / 2 + mValues[Matrix.MSCALE_Y] * mImageBitmap.getHeight() / 2 + mValues[Matrix.MTRANS_Y];
			mImageMatrix.postRotate((float)mImage.getRotation(), centerX, centerY);
			
			// Stores the unturned size in page units.
			mImage.setWidth(bw/mScale);
			mImage.setHeight(bh/mScale);
			double rt = mImage.getRotation()%360;
			// Only 0, 90, 180 and 270 match a case; other angles leave x and y as they were.
			switch ((int)rt) {
			case 0:
				mImage.setX((mClipW-mImage.getWidth()*mScale)/2);
				mImage.setY((mClipH-mImage.getHeight()*mScale)/2);
				break;
			// Continuing the 90-degree example, the box shows as 150x300, so x = (400 - 150) / 2 =
			// 125 and y = (300 - 300) / 2 = 0.
			case 90:
				mImage.setY((mClipH-mImage.getWidth()*mScale)/2);
				mImage.setX((mClipW-mImage.getHeight()*mScale)/2);
				break;
			case 180:
				mImage.setX((mClipW-mImage.getWidth()*mScale)/2);
                mImage.setY((mClipH-mImage.getHeight()*mScale)/2);
				break;
			case 270:
				mImage.setY((mClipH-mImage.getWidth()*mScale)/2);
				mImage.setX((mClipW-mImage.getHeight()*mScale)/2);
				break;
			}
		}
	}
	
	/**
	 * Like adapt, but takes the larger scale, so the picture covers the whole clip and may spill
	 * past it; it also invalidates.
	 */
	public void fill() {
		isClick = true;
		if (mImageBitmap != null) {
			int sw, sh;
			if(mImage.getRotation() % 360 == 0 ||mImage.getRotation() % 360 == 180 ){
				sw=mImageBitmap.getWidth();
				sh=mImageBitmap.getHeight();
			}else{
				sw=mImageBitmap.getHeight();
				sh=mImageBitmap.getWidth();
			}
			
			mImageMatrix.reset();
			
			float w = (float)mClipW;
			float h = (float)mClipH;
			float wscale = w/sw;
			float hscale = h/sh;
			float scale;
			// For example, a 1000x500 bitmap and a 400x300 clip give max(0.4, 0.6) = 0.6, so the
			// bitmap shows at 600x300.
			if (wscale > hscale) scale = wscale;
			else scale = hscale;
			mImageMatrix.postScale(scale, scale);
			float bw = mImageBitmap.getWidth() * scale;
			float bh = mImageBitmap.getHeight() * scale;
			float dx = (mClipW - bw)/2f;
			float dy = (mClipH - bh)/2f;
			mImageMatrix.postTranslate(dx, dy);
			
			mImageMatrix.getValues(mValues);
			float centerX = mValues[Matrix.MSCALE_X] * mImageBitmap.getWidth() / 2 + mValues[Matrix.MSKEW_X] * mImageBitmap.getHeight() / 2 + mValues[Matrix.MTRANS_X];
			float centerY = mValues[Matrix.MSKEW_Y] * mImageBitmap.getWidth() / 2 + mValues[Matrix.MSCALE_Y] * mImageBitmap.getHeight() / 2 + mValues[Matrix.MTRANS_Y];
			mImageMatrix.postRotate((float)mImage.getRotation(), centerX, centerY);
			invalidate();
			mImage.setWidth(bw/mScale);
			mImage.setHeight(bh/mScale);

			double rt=mImage.getRotation()%360;
			switch ((int)rt) {
			case 0:
				// The negative offset centers the overflow: (600 - 400) / 2 gives x = -100, and y
				// = 0.
				mImage.setX(-((mImage.getWidth()*mScale)-mClipW)/2);
				mImage.setY(-((mImage.getHeight()*mScale)-mClipH)/2);
				break;
			case 90:
				mImage.setY(-((mImage.getWidth()*mScale)-mClipH)/2);
				mImage.setX(-((mImage.getHeight()*mScale)-mClipW)/2);
				break;
			case 180:
				mImage.setX(-((mImage.getWidth()*mScale)-mClipW)/2);
                mImage.setY(-((mImage.getHeight()*mScale)-mClipH)/2);
				break;
			case 270:
				mImage.setY(-((mImage.getWidth()*mScale)-mClipH)/2);
				mImage.setX(-((mImage.getHeight()*mScale)-mClipW)/2);
				break;
			}
		}
	}

	/**
	 * Reads the on-screen pixels per bitmap pixel from the matrix. At 90 degrees MSKEW_Y is
	 * s·sin90 = s, at 180 MSCALE_X is -s, and at 270 MSKEW_Y is -s, hence the negations.
	 */
	public float getCurMultiple() {
		mImageMatrix.getValues(mValues);
		float scale = 1;
		// The cast happens before the modulo, and any angle that is not a right angle returns 1.
		switch((int)mImage.getRotation() % 360) {
		case 0:
			scale = mValues[Matrix.MSCALE_X];
			break;
		case 90:
			scale = mValues[Matrix.MSKEW_Y];
			break;
		case 180:
			scale = -mValues[Matrix.MSCALE_X];
			break;
		case 270:
			scale = -mValues[Matrix.MSKEW_Y];
			break;
		}
		return scale;
	}
	
	/**
	 * Gives the top-left of the unturned box in page units, the form initMatrix expects for x and
	 * y.
	 */
	public float[] getCurRealMargin() { //获得当前图片真实边距数组 
		float[] margin = new float[2];
		float matrix[] = new float[9];
		mImageMatrix.getValues(matrix);
		int centerX =(int)(matrix[0] * mImageBitmap.getWidth() / 2 + matrix[1] * mImageBitmap.getHeight() / 2 + matrix[2]);
		int centerY = (int) (matrix[3] * mImageBitmap.getWidth() / 2 + matrix[4] * mImageBitmap.getHeight() / 2 + matrix[5]);
		float multiple = getCurMultiple();
		// Takes half the unturned scaled size away from the truncated center.
		margin[0] = centerX - multiple * mImageBitmap.getWidth() / 2;
		margin[1] = centerY - multiple * mImageBitmap.getHeight() / 2;
		margin[0] = margin[0] / mScale;
		margin[1] = margin[1] / mScale;
		return margin;
	}
	
	/**
	 * Dividing by mScale turns pixels per bitmap pixel into page units per bitmap pixel. For
	 * example, 0.6 / 2 = 0.3.
	 */
	public float getCurRealMultiple() { //获得当前图片真实缩放倍数
		return getCurMultiple()/mScale;
	}
	
	// 触碰两点间距离  
    private float spacing(MotionEvent event) {  
       float x = event.getX(1) - event.getX(0);  
       float y = event.getY(1) - event.getY(0);  
       return (float)Math.sqrt(x * x + y * y);  
    }  
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) { 
	        // 主点按下  
	        case MotionEvent.ACTION_DOWN:  
	        	// Puts back the clip-pixel x and y that getImage replaced with page units.
	        	if (!isClick) {
					mImage.setY(mImage.getCopyY());
					mImage.setX(mImage.getCopyX());
					isClick = true;
				}
	        	mode = DRAG;  
	        	mPreX=event.getX();
				mPreY=event.getY();
				mid.set(mPreX, mPreY);
	            // Taken at each first-finger down.
	            savedMatrix.set(matrix);  
				break;
	        // Clamps the picture on release. On an axis where it is larger than the clip, its
	        // edges must cover the clip; where it is smaller, it must stay inside. Each correction
	        // moves the matrix and the record by the same amount.
	        case MotionEvent.ACTION_UP:
	            	mode = NONE;
	            	float[] value = new float[9];
					mImageMatrix.getValues(value);
					if (null != image) {
						if(image.getRotation() % 360 == 0 ||image.getRotation() % 360 == 180 ){
							double h=image.getHeight();
							double w=image.getWidth();
							// For example, a pixel width of 600 in a 400 clip allows x only in
							// [-200, 0], so x = 30 is moved by -30 to 0.
							if(mScale*w>=mClipW){
								if(image.getX()>0){
									mImageMatrix.postTranslate(0-image.getX(), 0);
									image.setX(0);
									invalidate();
								}else{
									if(image.getX()<-((w*mScale)-mClipW)){
										mImageMatrix.postTranslate((float)(-((w*mScale)-mClipW)-image.getX()), 0);
										image.setX(-((w*mScale)-mClipW));
										invalidate();
									}
								}
							}
							if(mScale*h>=mClipH){//图片高大于显示框
								if(image.getY()>0){
									mImageMatrix.postTranslate(0, 0-image.getY());
									image.setY(0);
									invalidate();
								}else{
									if(image.getY()+mScale*h<mClipH){
										mImageMatrix.postTranslate(0, (float)((-((h*mScale)-mClipH)-image.getY())));
										image.setY(-((h*mScale)-mClipH));
										invalidate();
									}
								}
							}
							if(mScale*h<mClipH){
								if(image.getY()<0){
									mImageMatrix.postTranslate(0, 0-image.getY());
									image.setY(0);
									invalidate();
								}else{
									if(image.getY()+mScale*h>mClipH){
										mImageMatrix.postTranslate(0, (float)(mClipH - (image.getY()+mScale*h)));
										image.setY(mClipH - mScale*h);
										invalidate();
									}
								}
							}
							if(mScale*w<mClipW){
								if(image.getX()<0){
									mImageMatrix.postTranslate(0-image.getX(), 0);
									image.setX(0);
									invalidate();
								}else{
									if(image.getX()+mScale*w>mClipW){
										mImageMatrix.postTranslate((float)(mClipW - (image.getX()+mScale*w)), 0);
										image.setX(mClipW - mScale*w);
										invalidate();
									}
								}
							}
							
						}else{
							// At 90 or 270 degrees the on-screen extents are the record's height
							// across and width down.
							double h=image.getWidth();
							double w=image.getHeight();
							if(mScale*h>=mClipH){//图片高大于显示框
								if(image.getY()>0){
									mImageMatrix.postTranslate(0, 0-image.getY());
									image.setY(0);
									invalidate();
								}else{
									if(image.getY()+mScale*h<mClipH){
										mImageMatrix.postTranslate(0, (float)((-((mScale*h)-mClipH)-image.getY())));
										image.setY(-((mScale*h)-mClipH));
										invalidate();
									}
								}
							}
							if(mScale*w>=mClipW){
								if(image.getX()>0){
									mImageMatrix.postTranslate(0-image.getX(), 0);
									image.setX(0);
									invalidate();
								}else{
									if(image.getX()<-((mScale*w)-mClipW)){
										mImageMatrix.postTranslate((float)(-((mScale*w)-mClipW)-image.getX()), 0);
										image.setX(-((mScale*w)-mClipW));
										invalidate();
									}
								}
							}
							if(mScale*h<mClipH){
								if(image.getY()<0){
									mImageMatrix.postTranslate(0, 0-image.getY());
									image.setY(0);
									invalidate();
								}else{
									if(image.getY()+mScale*h>mClipH){
										mImageMatrix.postTranslate(0, (float)(mClipH - (image.getY()+mScale*h)));
										image.setY(mClipH - mScale*h);
										invalidate();
									}
								}
							}       
							if(mScale*w<mClipW){ 
								if(image.getX()<0){
									mImageMatrix.postTranslate(0-image.getX(), 0);
									image.setX(0);
									invalidate();
								}else{
									if(image.getX()+mScale*w>mClipW){
										mImageMatrix.postTranslate((float)(mClipW - (image.getX()+mScale*w)), 0);
										image.setX(mClipW - mScale*w);
										invalidate();
									}
								}
							}
						}
					}
	            break;
	        // 副点按下  
	        case MotionEvent.ACTION_POINTER_DOWN:  
	        	if (!isClick) {
	        		mImage.setY(mImage.getCopyY());
	        		mImage.setX(mImage.getCopyX());
					isClick = true;
				}
	            // A second finger counts only while dragging, so ZOOM always follows a DRAG.
	            if (mode == NONE) {  
	                break;
	            }  
	            mode = ZOOM;
	            oldDist = spacing(event);  
	            break;
	        case MotionEvent.ACTION_POINTER_UP:  
	            // Dropping to NONE stops the remaining finger from dragging until a new down
	            // event.
	            oldDist = newDist;
	            mode = NONE;  
	            // If the picture covers the clip on one axis but not the other, fill restores full
	            // cover. If it is smaller on both axes or larger on both, it is left as it is.
	            if(mImage.getRotation() % 360 == 0 ||mImage.getRotation() % 360 == 180 ){
	            	double h=mImage.getHeight();
                    double w=mImage.getWidth();
					if(mScale*h<mClipH&&mScale*w>mClipW){
						fill();
					}else if(mScale*h>mClipH&&mScale*w<mClipW){
						fill();
					}
				}else{
					double h=mImage.getHeight();
                    double w=mImage.getWidth();
					// The quarter-turned case compares the record's width with the clip height and
					// its height with the clip width.
					if(mScale*w<mClipH&&mScale*h>mClipW){
						fill();
					}else if(mScale*w>mClipH&&mScale*h<mClipW){
						fill();
					}
				}
	            break; 
	        case MotionEvent.ACTION_MOVE: 
	        	if (mode == DRAG) {
					matrix1.set(savedMatrix);
					int curX = (int)event.getX(), curY = (int)event.getY();
					// The delta is taken from the last move, not from the down point, so each move
					// adds a step.
					float tranX = curX - mPreX, tranY = curY - mPreY;
					float newX;
					float newY;
					image = mImage;
					// For quarter turns the on-screen width is height times mScale and the
					// on-screen height is width times mScale.
					if(image.getRotation() % 360 != 0 && image.getRotation() % 360 != 180 ){
						if (image.getHeight() * mScale >= mClipW) {
							// Movement must exceed 1 pixel in a direction. Bounds are checked
							// before moving, so one step may overshoot, and ACTION_UP corrects it.
							if(curX-mPreX>1){
					    		if(image.getX() <=0 ){
					    			mImageMatrix.postTranslate(tranX, 0);
									newX =image.getX() + tranX;
									image.setX(newX);
									invalidate();
								}
				    		}else if(mPreX-curX>1){
				    			if(image.getX()>=-((image.getHeight()*mScale)-mClipW)) {
									mImageMatrix.postTranslate(tranX, 0);
									newX =image.getX() + tranX;
									image.setX(newX);
									invalidate();
								} 
								
				    		}
		                }  
						if (image.getWidth() * mScale >= mClipH) {
							if(curY-mPreY>1){
					    		if(image.getY() < 0 ){
					    			mImageMatrix.postTranslate(0, tranY);
									newY =image.getY() + tranY;
									image.setY(newY);
									invalidate();
								}
				    		}else if(mPreY-curY>1){
				    			
				    			if(image.getY() + image.getWidth() * mScale > mClipH) {
				    				mImageMatrix.postTranslate(0, tranY);
									newY =image.getY() + tranY;
									image.setY(newY);
									invalidate();
								} 
								
				    		}
		                }
						if (image.getHeight() * mScale < mClipW) {
							if(curX-mPreX>1){
								if(image.getX() + image.getHeight() * mScale< mClipW ){
									mImageMatrix.postTranslate(tranX, 0);
									newX =image.getX() + tranX;
									image.setX(newX);
									invalidate();
								}
				    		}else if(mPreX-curX>1){
				    			if(image.getX() > 0) {
									mImageMatrix.postTranslate(tranX, 0);
									newX =image.getX() + tranX;
									image.setX(newX);
									invalidate();
								} 
								
				    		}
						}
						if (image.getWidth() * mScale < mClipH) {
							if(curY-mPreY>1){
								if(image.getY() + image.getWidth() * mScale <mClipH){
									mImageMatrix.postTranslate(0, tranY);
									newY =image.getY() + tranY;
									image.setY(newY);
									invalidate();
								}
				    		}else if(mPreY-curY>1){
				    			if(image.getY() > 0) {
									mImageMatrix.postTranslate(0, tranY);
									newY =image.getY() + tranY;
									image.setY(newY);
									invalidate();
								} 
								
				    		}
						}
					}else{
						
						// Larger than the clip: panning is allowed only while the opposite edge
						// still reaches past the clip.
						if (image.getHeight() * mScale > mClipH) {
							
					    		if(mPreY-curY>1){
						    		if(image.getY() +image.getHeight() * mScale >= mClipH){
						    			mImageMatrix.postTranslate(0, tranY);
										newY =image.getY() + tranY;
										image.setY(newY);
										invalidate();
									}
					    		}else if(curY-mPreY>1){
					    			if(image.getY() < 0) {
										mImageMatrix.postTranslate(0, tranY);
										newY =image.getY() + tranY;
										image.setY(newY);
										invalidate();
									} 
					    		}
						}
						 
		                if (image.getWidth() * mScale > mClipW) {
			    			if(curX-mPreX>1){
								if(image.getX() < 0){
					    			mImageMatrix.postTranslate(tranX, 0);
									newX =image.getX() + tranX;
									image.setX(newX);
									invalidate();
								}
				    		}else if(mPreX-curX>1){
				    			if(image.getX() > -(image.getWidth() * mScale - mClipW)) { // right to left
									mImageMatrix.postTranslate(tranX, 0);
									newX =image.getX() + tranX;
									image.setX(newX);
									invalidate();
								} 
				    			
				    		}
		                }   
						// Smaller than the clip: movement is allowed only while the picture is
						// inside on the side it is heading to.
						if (image.getWidth() * mScale < mClipW) {
							if(curX-mPreX>1){
								if(image.getX() + image.getWidth() * mScale <mClipW){
									mImageMatrix.postTranslate(tranX, 0);
									newX =image.getX() + tranX;
									image.setX(newX);
									invalidate();
								}
				    		}else if(mPreX-curX>1){
				    			if(image.getX() > 0) {
									mImageMatrix.postTranslate(tranX, 0);
									newX =image.getX() + tranX;
									image.setX(newX);
									invalidate();
								} 
				    		}
						}
						if (image.getHeight() * mScale < mClipH) {
							if(mPreY-curY>1){
								if(image.getY() > 0){
									mImageMatrix.postTranslate(0, tranY);
									newY =image.getY() + tranY;
									image.setY(newY);
									invalidate();
								}
				    		}else if(curY-mPreY>1){
				    			if(image.getY() + image.getHeight() * mScale < mClipH) {
									mImageMatrix.postTranslate(0, tranY);
									newY =image.getY() + tranY;
									image.setY(newY);
									invalidate();
								} 
				    		}
						}
					}
					
					mPreX = curX;
					mPreY = curY;
	        	}
	            // 是一个多点触控  
	            if (mode == ZOOM) 
	            {  
	                matrix1.set(savedMatrix); 
	                newDist = spacing(event);    
	                // A step applies only after the spacing changes by more than 10 pixels. For
	                // example, 200 to 215 scales by 1.075, and then 215 becomes the new base.
	                if (newDist > oldDist + 10f) {  // zoom in
	                    float scale = (newDist / oldDist);
	                    this.setMultiple(scale); 
	                    invalidate();
	                    oldDist = newDist;
	                }
	                else if (newDist < oldDist - 10f) { //zoom out
	                    float scale = newDist / oldDist; 
	                    this.setMultiple(scale); 
	                    invalidate();
	                    oldDist = newDist;
	                }
	                
	                // Checks matrix1 and copies it into matrix only when matrixCheck reports no
	                // limit.
	                matrixCheck = matrixCheck(); 
	                if (matrixCheck == false) { 
	                    matrix.set(matrix1);   
	                    invalidate();
	                } 
	            }
	            break; 
		}
		// Every event is consumed, so this view receives the whole gesture.
		return true;
	}
	/**
	 * Maps the four bitmap corners through matrix1. It reports a limit when the top edge length is
	 * below a third of the view width or above three times it, or when all four corners sit beyond
	 * a one-third line on the same side.
	 */
	private boolean matrixCheck() { 
	    float[] f = new float[9];  
	    matrix1.getValues(f);  
	    // 图片4个顶点的坐标  
	    float x0 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];  
	    float y0 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];  
	    float x1 = f[Matrix.MSCALE_X] * mImageBitmap.getWidth() + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];  
	    float y1 = f[Matrix.MSKEW_Y] * mImageBitmap.getWidth() + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];  
	    float x2 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * mImageBitmap.getHeight() + f[Matrix.MTRANS_X];  
	    float y2 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * mImageBitmap.getHeight() + f[Matrix.MTRANS_Y];  
	    float x3 = f[Matrix.MSCALE_X] * mImageBitmap.getWidth() + f[Matrix.MSKEW_X] * mImageBitmap.getHeight() + f[Matrix.MTRANS_X];  
	    float y3 = f[Matrix.MSKEW_Y] * mImageBitmap.getWidth() + f[Matrix.MSCALE_Y] * mImageBitmap.getHeight() + f[Matrix.MTRANS_Y];  
	    // 图片现宽度  
	    double width = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1)); 
	    boolean limit = false;  
	    // 缩放比率判断  
	    if (width < mWidth / 3 || width > mWidth * 3)  
	    {   
	        limit = true;  
	    }  
	    // 出界判断  
	    if ((x0 < mWidth / 3 && x1 < mWidth / 3 && x2 < mWidth / 3  
	            && x3 < mWidth / 3)  
	            || (x0 > mWidth * 2 / 3 && x1 > mWidth * 2 / 3  
	                    && x2 > mWidth * 2 / 3 && x3 > mWidth * 2 / 3)  
	            || (y0 < mHeight / 3 && y1 < mHeight / 3  
	                    && y2 < mHeight / 3 && y3 < mHeight / 3)  
	            || (y0 > mHeight * 2 / 3 && y1 > mHeight * 2 / 3  
	                    && y2 > mHeight * 2 / 3 && y3 > mHeight * 2 / 3))  
	    {   
	        limit = true;  
	    }  
	    return limit;  
	}  
}
