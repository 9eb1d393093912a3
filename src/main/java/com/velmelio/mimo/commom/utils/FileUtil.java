package com.velmelio.mimo.commom.utils;

public class FileUtil {

    /**
     * The part of the path after its last "/", or the whole path when it has none.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
