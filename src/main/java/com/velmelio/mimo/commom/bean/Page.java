/*
 * Groups a card page's front and back sides with a copy count; the setters store values unchanged,
 * so count can be zero or negative and either side can be null.
 */
package com.velmelio.mimo.commom.bean;

import java.io.Serializable;

/**
 * A card page: how many copies, its front and its back.
 */
public class Page implements Serializable {
    int count;
    Front front;
    Back back;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Front getFront() {
        return front;
    }

    public void setFront(Front front) {
        this.front = front;
    }

    public Back getBack() {
        return back;
    }

    public void setBack(Back back) {
        this.back = back;
    }
}
