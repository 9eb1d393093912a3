/*
 * A plain mutable pair of a book name and an int photo value. The constructor sets both, and the
 * setters can replace either one afterwards.
 */
package com.velmelio.mimo.commom.bean;

public class BindPages {
    private String bookName;
    private int btnPhoto;

    public BindPages(String bookName, int btnPhoto) {
        this.bookName = bookName;
        this.btnPhoto = btnPhoto;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBtnPhoto() {
        return btnPhoto;
    }

    public void setBtnPhoto(int btnPhoto) {
        this.btnPhoto = btnPhoto;
    }
}
