/*
 * Serializable holder pairing an Integer page value with a list of Page objects; the getter
 * returns the stored list itself.
 */
package com.velmelio.mimo.commom.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Pages implements Serializable{
    Integer page;
    ArrayList<Page> page_list;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public ArrayList<Page> getPage_list() {
        return page_list;
    }

    public void setPage_list(ArrayList<Page> page_list) {
        this.page_list = page_list;
    }
}
