/*
 * Receives a loaded bitmap together with the image view it belongs to.
 */
package com.velmelio.mimo.dealimage.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imgFile,Bitmap bitmap);
}
