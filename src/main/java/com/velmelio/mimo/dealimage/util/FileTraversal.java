/*
 * Carries one picture folder between screens as a Parcelable; writeToParcel and CREATOR must use
 * the same order, the name and then the path list.
 */
package com.velmelio.mimo.dealimage.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture folder: its name and the absolute paths of its pictures.
 */
public class FileTraversal implements Parcelable {

    public String filename;
    /**
     * Starts as an empty list, so createFromParcel can fill it in place with readStringList.
     */
    public List<String> filecontent = new ArrayList<String>();

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeStringList(filecontent);
    }

    public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {
        @Override
        public FileTraversal createFromParcel(Parcel source) {
            FileTraversal ft = new FileTraversal();
            ft.filename = source.readString();
            source.readStringList(ft.filecontent);
            return ft;
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
