/*
 * Describes one side of a page: its number, type, size, background colour and template name, plus
 * five lists of the boxes laid on it (text boxes, image boxes, decorations, shading boxes and
 * colour boxes). Page holds a Front as its front side. The getters hand out the stored lists
 * themselves, so a change a caller makes to a returned list changes this side. Each list is null
 * until it is set, so readers must check before iterating.
 */
package com.velmelio.mimo.commom.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page side of a book or card, as PagesJson reads and writes it.
 */
public class Front implements Serializable {
    String num;
    int type;
    /**
     * The side's size is int, while the boxes on it use double geometry (Imagebox, Textbox) or int
     * geometry (Decoration).
     */
    int width;
    int height;
    String background_color;
    String template_name;
    ArrayList<Textbox> textbox_list;
    ArrayList<Imagebox> imagebox_list;
    ArrayList<Decoration> decoration_list;
    ArrayList<ShadingBoxList> shadingBoxList;
    ArrayList<ColorBox> colorbox_list;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public ArrayList<Textbox> getTextbox_list() {
        return textbox_list;
    }

    /**
     * Stores the caller's list itself rather than a copy, so the caller and this side share it
     * from then on.
     */
    public void setTextbox_list(ArrayList<Textbox> textbox_list) {
        this.textbox_list = textbox_list;
    }

    public ArrayList<Imagebox> getImagebox_list() {
        return imagebox_list;
    }

    public void setImagebox_list(ArrayList<Imagebox> imagebox_list) {
        this.imagebox_list = imagebox_list;
    }

    public ArrayList<Decoration> getDecoration_list() {
        return decoration_list;
    }

    public void setDecoration_list(ArrayList<Decoration> decoration_list) {
        this.decoration_list = decoration_list;
    }

    public ArrayList<ShadingBoxList> getShadingBoxList() {
        return shadingBoxList;
    }

    public void setShadingBoxList(ArrayList<ShadingBoxList> shadingBoxList) {
        this.shadingBoxList = shadingBoxList;
    }

    public ArrayList<ColorBox> getColorbox_list() {
        return colorbox_list;
    }

    public void setColorbox_list(ArrayList<ColorBox> colorbox_list) {
        this.colorbox_list = colorbox_list;
    }
}
