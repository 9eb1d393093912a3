/*
 * Resolves the app's storage root and builds named subdirectories under it. The root is a mimo
 * folder on external storage when that storage is mounted, and the app's internal files directory
 * otherwise. The two lookup methods append a name, create the directory if it is absent, and
 * return it as a path string or as a File.
 */
package com.velmelio.mimo.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Constants {
    public static String dir = "mimo";
    public static String tmp = "tmp";

    public static String getStoreDir(Context context) {
        String saveFilePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            saveFilePath = Environment.getExternalStorageDirectory().toString()
                    + "/" + dir;
        } else {
            saveFilePath = context.getFilesDir().getAbsolutePath();
        }
        return saveFilePath;
    }

    public static void createDirIfNotExists(File path) {
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    public static String getPathByName(Context context, String name) {
        // Example: with external storage mounted and the name tmp, this gives the external root,
        // then /mimo/tmp.
        String path = getStoreDir(context) + "/" + name;
        File file = new File(path);
        createDirIfNotExists(file);
        return path;
    }

    public static File getDirByName(Context context, String name) {
        String path = getStoreDir(context) + "/" + name;
        File file = new File(path);
        createDirIfNotExists(file);
        return file;
    }
}
