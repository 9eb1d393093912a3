/*
 * Holds one saved work for the works list: its names, cover, page label, paper type, local and
 * server ids, last-update time and kind. The fields are package-private and are set through the
 * constructors or the setters. The empty constructor leaves every field at its default.
 */
package com.velmelio.mimo.bean;

/**
 * A work of the "my works" list: a photo book (type 0) or a photo print (type 1). id is the local
 * row id, workId the server's id, paperCount the page label shown (e.g. "24P").
 */
public class MyWork {
    String bookCover;
    String bookName;
    String bookType;
    String paperCount;
    int paperType;
    int id;
    int workId;
    long updatetime;
    int type;
    /**
     * Set only by setProductName; neither constructor sets it, so it stays null until that call.
     */
    String productName;

    public MyWork() {
    }

    public MyWork(String bookCover, String bookName, String bookType, String paperCount, int paperType, int id,
                  int workId, long updatetime) {
        // The eight-argument form fixes type at 0, a photo book. A print needs the nine-argument
        // form or a later setType(1).
        this(bookCover, bookName, bookType, paperCount, paperType, id, workId, updatetime, 0);
    }

    public MyWork(String bookCover, String bookName, String bookType, String paperCount, int paperType, int id,
                  int workId, long updatetime, int type) {
        this.bookCover = bookCover;
        this.bookName = bookName;
        this.bookType = bookType;
        this.paperCount = paperCount;
        this.paperType = paperType;
        this.id = id;
        this.workId = workId;
        this.updatetime = updatetime;
        this.type = type;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getPaperCount() {
        return paperCount;
    }

    public void setPaperCount(String paperCount) {
        this.paperCount = paperCount;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
