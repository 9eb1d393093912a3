package com.velmelio.mimo.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Creates the download folder "myfile" on external storage when missing and returns its path,
     * without a trailing "/". The editors look for cached decorations and shadings there.
     */
    public static String setMkdir(Context context) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "myfile");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }
}
