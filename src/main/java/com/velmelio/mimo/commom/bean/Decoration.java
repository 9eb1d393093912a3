/*
 * Holds one decoration placed on a page side (Front keeps a list of them): its id, image source,
 * name, stacking index, position, size, rotation and a lock flag. Each setter stores its value
 * unchanged, so nothing here keeps width or height positive or rotation within a range.
 */
package com.velmelio.mimo.commom.bean;

import java.io.Serializable;

public class Decoration implements Serializable {
    String decoration_id;
    String src;
    String name;
    int index;
    /**
     * Position and size are ints, unlike the double geometry of Imagebox and Textbox, so a caller
     * holding fractional values must round them before calling these setters.
     */
    int x;
    int y;
    int width;
    int height;
    int rotation;
    /**
     * A new instance starts unlocked, and the setters here change fields whether or not the
     * decoration is locked.
     */
    boolean locked;

    public String getDecoration_id() {
        return decoration_id;
    }

    public void setDecoration_id(String decoration_id) {
        this.decoration_id = decoration_id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
