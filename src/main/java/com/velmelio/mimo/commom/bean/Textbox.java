/*
 * Holds one text box on a page side. It keeps the text and how it is set: size, colour, font id,
 * line and length limits, alignment, spacing, leading and opacity. It also keeps the frame the
 * text sits in: name, stacking index, double position and size, int rotation, and border width and
 * colour, plus a lock flag. Each setter stores its argument unchanged.
 */
package com.velmelio.mimo.commom.bean;

import java.io.Serializable;

public class Textbox implements Serializable {
    String content;
    /**
     * The size is an int; when it goes through Utils.pt2mm, 12 becomes 12 × 25.4 / 72 ≈ 4.23 mm.
     */
    int pt;
    String color;
    String font_id;
    /**
     * Both limits default to 0 in a new instance, and nothing in this class checks content against
     * them.
     */
    int max_line;
    int max_length;
    String align;
    int space;
    int leading;
    /**
     * An int with no range kept here, so its scale is whatever the code that writes it uses.
     */
    int opacity;
    /**
     * Starts false; it has the same name as in Imagebox but not as in Decoration, which calls it
     * locked.
     */
    boolean is_lock;
    String name;
    int index;
    double x;
    double y;
    double width;
    double height;
    int rotation;
    int border_width;
    String border_color;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPt() {
        return pt;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont_id() {
        return font_id;
    }

    public void setFont_id(String font_id) {
        this.font_id = font_id;
    }

    public int getMax_line() {
        return max_line;
    }

    public void setMax_line(int max_line) {
        this.max_line = max_line;
    }

    public int getMax_length() {
        return max_length;
    }

    public void setMax_length(int max_length) {
        this.max_length = max_length;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public int getLeading() {
        return leading;
    }

    public void setLeading(int leading) {
        this.leading = leading;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public boolean getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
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
}
