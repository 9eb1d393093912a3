package com.velmelio.mimo.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.velmelio.mimo.util.NetWorkUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap, unit and network helpers for the editors. app and res are set when the application
 * starts (GetApp.onCreate).
 */
public class Utils {

    public static Application app;
    public static Resources res;

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file scaled down by a power of two, as far as it stays at least reqW x reqH.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int reqW, int reqH) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * {width, height} of the image file, {0, 0} when it cannot be read.
     */
    public static int[] getBitmapWH(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return size(opts);
    }

    /**
     * {width, height} of a drawable resource as stored, {0, 0} when it is not a bitmap.
     */
    public static int[] getBitmapWH(Resources resources, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inScaled = false;
        BitmapFactory.decodeResource(resources, resId, opts);
        return size(opts);
    }

    private static int[] size(BitmapFactory.Options opts) {
        return new int[]{Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0)};
    }

    /**
     * The rotation (0, 90, 180 or 270) that the file's EXIF orientation asks for.
     */
    public static int getBitmapDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Writes the bitmap to path as a JPEG; errors are printed.
     */
    public static void saveBmp(Context context, Bitmap bmp, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Points to millimetres (1 pt = 1/72 inch).
     */
    public static float pt2mm(int pt) {
        return pt * 25.4f / 72f;
    }

    /**
     * Decodes a raw drawable resource as stored, without density scaling.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static float getDistance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    public static boolean isNetConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return NetWorkUtil.checkNetWork(context);
    }

    public static void showLongThoast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The file decoded as in decodeFile(path, maxWidth, maxHeight); null when it cannot be read.
     */
    public static Drawable createDrawable(String path, int maxWidth, int maxHeight) {
        Bitmap bmp = decodeFile(path, maxWidth, maxHeight);
        return bmp == null ? null : new BitmapDrawable(res, bmp);
    }
}
