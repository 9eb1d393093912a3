/*
 * Loads drawable resources by id and caches them in an LruCache whose capacity is a quarter of the
 * VM's maximum heap, counted in kilobytes. On a miss, readDrawableLRU decodes the raw resource. It
 * builds a NinePatchDrawable when the bitmap carries a nine-patch chunk and a BitmapDrawable
 * otherwise. The setters apply the result as a view background or an image source. The cache is
 * static and is created by the constructor, so an instance must exist before the static methods
 * are called, and every later instance replaces the shared cache.
 */
package com.velmelio.mimo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class Utility {
    private static Utility instance = null;
    private static LruCache<Integer, Drawable> mDrawableCache;

    public static Utility getInstance() {
        if (instance == null) {
            instance = new Utility();
        }
        return instance;
    }

    public Utility() {
        // Example: a 256 MB heap limit is 262144 KB, so the cache may hold 65536 KB of drawables.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        int cacheSize = maxMemory / 4;

        mDrawableCache = new LruCache<Integer, Drawable>(cacheSize) {

            // Sizes are whole kilobytes to match the capacity unit. A 100 by 100 ARGB_8888 bitmap
            // is 400 row bytes times 100, which is 40000 bytes or 39 units, and any other drawable
            // type counts as 0.
            @Override
            protected int sizeOf(Integer key, Drawable drawable) {
                int byteCount = 0;
                int units = 0;
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    byteCount = bitmap.getRowBytes() * bitmap.getHeight();
                    units = byteCount / 1024;
                } else if (drawable instanceof NinePatchDrawable) {
                    int width = ((NinePatchDrawable) drawable)
                            .getIntrinsicWidth();
                    int height = ((NinePatchDrawable) drawable)
                            .getIntrinsicHeight();
                    // A nine-patch is estimated at four bytes per pixel of its intrinsic size, so
                    // 100 by 50 gives 20000 bytes, or 19 units.
                    byteCount = width * height * 4;
                    units = byteCount / 1024;
                }
                return units;
            }

        };
    }

    // set background in low memory by cache.
    @SuppressLint("NewApi")
    public void setBackground(Context context, View view, int id) {

        Drawable drawable = null;
        drawable = readDrawableLRU(context, id, -1);

        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    @SuppressLint("NewApi")
    public void setOriginBackground(Context context, View view, int id) {

        Drawable drawable = null;
        drawable = readDrawableLRU(context, id, 1);

        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setImageSource(Context context, ImageView imageView,
                                      int id) {

        Drawable drawable = null;
        drawable = readDrawableLRU(context, id, 1);
        imageView.setImageDrawable(drawable);
    }

    public static Drawable readDrawableLRU(Context context, int id,
                                           int orientation) {
        // The cache is keyed only by resource id, so once an id is cached, later calls get that
        // drawable whatever orientation they pass.
        Drawable drawable = mDrawableCache.get(id);
        if (drawable == null) {
            /*
             * 读取出来的图片RGB_565只有ARGB_8888的50%
             * 使用ALPHA_8更省内存，由于手机背景图为不透明图片所以用565
             */
            try {
                BitmapFactory.Options bopt = new BitmapFactory.Options();
                bopt.inPreferredConfig = Bitmap.Config.RGB_565;
                // Any positive orientation switches decoding to ARGB_8888, which keeps alpha.
                // setBackground passes -1 and keeps RGB_565, while setOriginBackground and
                // setImageSource pass 1.
                if (orientation > 0) {
                    bopt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }
                bopt.inPurgeable = true;
                bopt.inInputShareable = true;

                InputStream is = context.getResources().openRawResource(id);
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(is, null, bopt);
                } finally {
                    // Closing in finally releases the resource stream even when decoding throws.
                    is.close();
                }
                byte[] chunk = bmp.getNinePatchChunk();
                // A compiled nine-patch resource keeps its chunk in the bitmap, which is how
                // stretchable images are told apart from plain ones. NinePatchChunk supplies the
                // padding for the drawable from that chunk.
                boolean result = NinePatch.isNinePatchChunk(chunk);
                if (result) {
                    drawable = new NinePatchDrawable(context.getResources(),
                            bmp, chunk,
                            NinePatchChunk.deserialize(chunk).mPaddings, null);
                } else {
                    drawable = new BitmapDrawable(context.getResources(), bmp);
                }
                mDrawableCache.put(id, drawable);
            } catch (OutOfMemoryError error) {
                // Running out of memory, or an IOException below, returns null without caching
                // anything, so the next call for this id tries decoding again.
                drawable = null;
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
                drawable = null;
            }
        }
        return drawable;
    }

}
