/*
 * Holds one page's image URL, id and double-page flag, and can be passed between components either
 * by Java serialization or as a Parcelable. Parceling depends on writeToParcel and the Parcel
 * constructor handling the fields in the same order: url, id, then the flag as a byte. CREATOR is
 * the entry point Android uses to rebuild instances from a Parcel. It calls that constructor for
 * single objects and allocates empty arrays for lists.
 */
package com.velmelio.mimo.handbook;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PhotoBookBean implements Serializable,Parcelable {
    private String url;
    private int id;
    private boolean isDoublePage;

    /**
     * Must read in exactly the order writeToParcel writes; changing either side alone would
     * misassign fields.
     */
    protected PhotoBookBean(Parcel in) {
        url = in.readString();
        id = in.readInt();
        // The flag travels as one byte, and any nonzero value reads back as true.
        isDoublePage = in.readByte() != 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDoublePage() {
        return isDoublePage;
    }

    public void setDoublePage(boolean doublePage) {
        isDoublePage = doublePage;
    }

    public PhotoBookBean(String url, int id, boolean isDoublePage) {
        this.url = url;
        this.id = id;
        this.isDoublePage = isDoublePage;
    }
    /**
     * Leaves url null, id 0 and isDoublePage false until the setters are called.
     */
    public PhotoBookBean() {
    }

    @Override
    public String toString() {
        return "PhotoBookBean{" +
                "url='" + url + '\'' +
                ", id=" + id +
                ", isDoublePage=" + isDoublePage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(id);
        // Writes 1 for true and 0 for false, matching the nonzero test on read.
        dest.writeByte((byte) (isDoublePage ? 1 : 0));
    }

    /**
     * Parcelable requires this public static field named CREATOR to recreate objects and arrays
     * from a Parcel.
     */
    public static final Creator<PhotoBookBean> CREATOR = new Creator<PhotoBookBean>() {
        @Override
        public PhotoBookBean createFromParcel(Parcel in) {
            return new PhotoBookBean(in);
        }

        @Override
        public PhotoBookBean[] newArray(int size) {
            return new PhotoBookBean[size];
        }
    };
}
