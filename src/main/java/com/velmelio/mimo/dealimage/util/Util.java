package com.velmelio.mimo.dealimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads thumbnails of image files off the main thread.
 */
public class Util {

	private Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * Decodes a thumbnail of the file at path (about 100dp a side, null when unreadable) on a
	 * worker thread, then hands it with imageView to callBack on the main thread.
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		final int size = (int) (100 * context.getResources().getDisplayMetrics().density);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapCompressor.decodeSampledBitmapFromFile(path, size, size);
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.resultImgCall(imageView, bitmap);
					}
				});
			}
		}.start();
	}
}
