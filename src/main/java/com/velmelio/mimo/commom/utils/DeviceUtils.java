/*
 * Gathers the app's version name and code, plus every declared static field of Build and
 * Build.VERSION, into a Properties map. The map is filled through reflection. It also reads the
 * device's ANDROID_ID secure setting. The String overload creates a fresh map, fills it through
 * the Properties overload and returns its toString form.
 */
package com.velmelio.mimo.commom.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.Properties;

public class DeviceUtils {

    /**
     * 获取设备信息
     */
    public static String collectDeviceInfo(Context ctx) {
        Properties mDeviceCrashInfo = new Properties();
        collectDeviceInfo(mDeviceCrashInfo, ctx);
        return mDeviceCrashInfo.toString();
    }

    public static void collectDeviceInfo(Properties deviceCrashInfo, Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // If the app's own package lookup fails, the method logs and returns before any Build
            // field is read.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                deviceCrashInfo.put("versionName", pi.versionName == null ? "not set"
                        : pi.versionName);
                deviceCrashInfo.put("versionCode", pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            CLog.error("", "Error while collect package info", e);
            return;
        }

        // The fields are static, so get(null) reads them. The first exception stops this loop and
        // skips the rest of the fields, and a null field value that Properties refuses counts as
        // such an exception.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceCrashInfo.put(field.getName(), field.get(null));
            } catch (Exception e) {
                CLog.error("", "Error while collect crash info", e);
                break;
            }
        }

        Field[] fields1 = Build.VERSION.class.getDeclaredFields();
        // Unlike the Build loop, a failing VERSION field is skipped quietly and the walk goes on.
        for (Field field : fields1) {
            try {
                field.setAccessible(true);
                deviceCrashInfo.put(field.getName(), field.get(null));
            } catch (Exception e) {
            }
        }
    }


    public static String getDeviceId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
