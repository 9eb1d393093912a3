/*
 * Holds one image frame on a page side: the Image it shows, a name and stacking index, its place,
 * size and rotation, a lock flag, a border width and colour, and a numeric box id. The frame's
 * geometry is double while its rotation and border width are int. The photo's own offset and size
 * are kept in the nested Image, apart from the frame's.
 */
package com.velmelio.mimo.commom.bean;

import java.io.Serializable;

public class Imagebox implements Serializable {
    /**
     * Null until setImage is called; getImage returns the stored object itself, so edits made
     * through it change this box.
     */
    Image image;
    String name;
    int index;
    double x;
    double y;
    double width;
    double height;
    int rotation;
    boolean is_lock;
    int border_width;
    String border_color;
    /**
     * An int, unlike the String ids of Image and Decoration.
     */
    int box_id;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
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

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    public int getBorder_width() {
        return border_width;
    }

    public void setBorder_width(int border_width) {
        this.border_width = border_width;
    }

    public String getBorder_color() {
        return border_color;
    }

    public void setBorder_color(String border_color) {
        this.border_color = border_color;
    }

    public int getBox_id() {
        return box_id;
    }

    public void setBox_id(int box_id) {
        this.box_id = box_id;
    }
}
