package com.velmelio.mimo.dealimage.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class ImageTools {

	/** A new bitmap of bitmap scaled to width x height; bitmap itself is left as it is. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
