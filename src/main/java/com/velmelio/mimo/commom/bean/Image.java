package com.velmelio.mimo.commom.bean;

import java.io.Serializable;

/**
 * A photo inside a box: its file, its MD5 id, and its place and size in page units. copyX and
 * copyY keep the offset from before an edit. The offset is kept as float, the precision the
 * editor's drag code works in.
 */
public class Image implements Serializable {
    String id;
    String fileName;
    float x;
    float y;
    double width;
    double height;
    double rotation;
    double copyX;
    double copyY;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public float getX() {
        return x;
    }

    public void setX(double x) {
        this.x = (float) x;
    }

    public float getY() {
        return y;
    }

    public void setY(double y) {
        this.y = (float) y;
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

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public double getCopyX() {
        return copyX;
    }

    public void setCopyX(double copyX) {
        this.copyX = copyX;
    }

    public double getCopyY() {
        return copyY;
    }

    public void setCopyY(double copyY) {
        this.copyY = copyY;
    }
}
