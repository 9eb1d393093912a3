package com.velmelio.mimo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velmelio.mimo.commom.bean.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The book model the editors work on. Gson maps it to JSON by field name, so the field names are
 * the JSON keys (the same keys util.PagesJson writes for commom.bean.*).
 */
public class PhotoBookBean {

    /**
     * A book as the server and table cardstate (_statuslist) keep it; Gson reads and writes it
     * under the keys PagesJson.getBookPagesJSON writes.
     */
    public static class PhotoBook implements Serializable {
        String name;
        /**
         * Stored on its own: setPage_count does not touch page_list, and nothing in this class
         * keeps the count equal to the list's size.
         */
        int page_count;
        /**
         * The de_ fields, the recycler list, front_flap and spine have no accessors, so they
         * change only through serialization or code in this package.
         */
        int de_font_pt;
        String de_font_color;
        String de_background_color;
        Page front_cover;
        Page title_page;
        ArrayList<Page> page_list;
        ArrayList<Page> page_list_recycler;
        Page front_flap;
        Page spine;
        Page copyright;
        /**
         * Unlike the other single pages, this is a String rather than a Page, so its JSON value is
         * read as a string and not as a page object.
         */
        String back_flap;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPage_count() {
            return page_count;
        }

        public void setPage_count(int page_count) {
            this.page_count = page_count;
        }

        public Page getFront_cover() {
            return front_cover;
        }

        public void setFront_cover(Page front_cover) {
            this.front_cover = front_cover;
        }

        public Page getTitle_page() {
            return title_page;
        }

        public void setTitle_page(Page title_page) {
            this.title_page = title_page;
        }

        /**
         * Returns the live list, not a copy, so changes made to it change the book. It is null
         * when the JSON lacks page_list, because there is no setter and no initializer.
         */
        public ArrayList<Page> getPage_list() {
            return page_list;
        }

        public Page getCopyright() {
            return copyright;
        }

        public void setCopyright(Page copyright) {
            this.copyright = copyright;
        }
    }

    /**
     * One page; its boxes are drawn in the order of their index values.
     */
    public static class Page implements Serializable {
        String num;
        /**
         * An int, while num is a String, so the JSON value for num must be a string or a number
         * Gson can read as one.
         */
        int type;
        int width;
        int height;
        String background_color;
        String template_name;
        /**
         * Each box list is null when its key is absent from the JSON, so callers must null-check
         * before iterating or adding.
         */
        ArrayList<Textbox> textbox_list;
        ArrayList<Imagebox> imagebox_list;
        ArrayList<Decoration> decoration_list;
        ArrayList<Shading> shadingbox_list;
        /**
         * Has a setter but no getter. Color declares no fields, so every entry serializes as an
         * empty object.
         */
        ArrayList<Color> colorbox_list;

        public void setNum(String num) {
            this.num = num;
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

        public ArrayList<Shading> getShadingbox_list() {
            return shadingbox_list;
        }

        public void setShadingbox_list(ArrayList<Shading> shadingbox_list) {
            this.shadingbox_list = shadingbox_list;
        }

        public void setColorbox_list(ArrayList<Color> colorbox_list) {
            this.colorbox_list = colorbox_list;
        }

        /**
         * A copy sharing nothing with this page, made by serializing it.
         */
        public Object deepCopy() throws IOException, ClassNotFoundException {
            // The page is written to an in-memory buffer and read straight back, so no file or
            // network is involved.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // writeObject follows every reachable field, including each box and its Image. Any
            // object that is not Serializable makes this throw NotSerializableException, which is
            // an IOException.
            out.writeObject(this);
            // close flushes ObjectOutputStream's internal block buffer. Without it, toByteArray
            // could return incomplete data and readObject would fail.
            out.close();
            // readObject creates fresh instances of the page, its lists and boxes, so edits to the
            // copy never reach this page. The result is typed Object, and callers cast it to Page.
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
    }

    /**
     * A photo box; image is null while the box is empty.
     */
    public static class Imagebox implements Serializable {
        Image image;
        String name;
        int index;
        /**
         * Position and size are doubles here, while PhotoPrintImageBox keeps them as ints.
         */
        double x;
        double y;
        double width;
        double height;
        int rotation;
        /**
         * is_lock and box_id have no accessors, so they travel only through serialization or
         * package code.
         */
        boolean is_lock;
        int border_width;
        String border_color;
        int box_id;

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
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
    }

    /**
     * A text box; pt is the font size in points, align "left", "center" or "right".
     */
    public static class Textbox implements Serializable {
        String content;
        /**
         * An Integer rather than an int, so it stays null when the JSON omits pt. Unboxing getPt()
         * into an int then throws NullPointerException.
         */
        Integer pt;
        String color;
        String font_id;
        /**
         * max_line, max_length, space, leading and opacity have no getters. Only the last three
         * have setters.
         */
        int max_line;
        int max_length;
        String align;
        int space;
        int leading;
        int opacity;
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

        public Integer getPt() {
            return pt;
        }

        public void setPt(Integer pt) {
            this.pt = pt;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setFont_id(String font_id) {
            this.font_id = font_id;
        }

        public String getAlign() {
            return align;
        }

        public void setAlign(String align) {
            this.align = align;
        }

        public void setSpace(int space) {
            this.space = space;
        }

        public void setLeading(int leading) {
            this.leading = leading;
        }

        public void setOpacity(int opacity) {
            this.opacity = opacity;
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
    }

    /**
     * A sticker placed on a page; decoration_id is the catalogue id (bean.Decoration).
     */
    public static class Decoration implements Serializable {
        String decoration_id;
        String src;
        String name;
        int index;
        double x;
        double y;
        double width;
        double height;
        /**
         * A double, while Imagebox and Textbox keep rotation as an int.
         */
        double rotation;
        /**
         * Named locked rather than is_lock, so its JSON key differs from the lock key of the photo
         * and text boxes.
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

        public double getRotation() {
            return rotation;
        }

        public void setRotation(double rotation) {
            this.rotation = rotation;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }
    }

    /**
     * A background shading placed on a page; id is the catalogue id (Shadings).
     */
    public static class Shading implements Serializable {
        String id;
        String editUrl;
        String name;
        int index;
        double x;
        double y;
        /**
         * Width and height are ints here, while x and y are doubles. imgWidth is a separate field
         * with its own getter; width and height have only setters.
         */
        int width;
        int height;
        int imgWidth;
        double rotation;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEditUrl() {
            return editUrl;
        }

        public void setEditUrl(String editUrl) {
            this.editUrl = editUrl;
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

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getImgWidth() {
            return imgWidth;
        }

        public void setImgWidth(int imgWidth) {
            this.imgWidth = imgWidth;
        }

        public double getRotation() {
            return rotation;
        }

        public void setRotation(double rotation) {
            this.rotation = rotation;
        }
    }

    /**
     * A shading of the catalogue, as the server lists it under ActivatePendant.
     */
    public static class Shadings implements Serializable {
        /**
         * Capitalized so that Gson's default field naming matches the server's keys Id, Url, Width
         * and Height exactly. Renaming a field breaks that mapping.
         */
        int Id;
        String Url;
        int Width;
        int Height;

        public int getId() {
            return Id;
        }

        public String getUrl() {
            return Url;
        }

        public int getWidth() {
            return Width;
        }

        public int getHeight() {
            return Height;
        }
    }

    /**
     * A shading category of the catalogue; its shadings come under TempMaterial, as a sticker
     * category's stickers do (bean.AllDecoration).
     */
    public static class shadingList implements Serializable {
        /**
         * Gson fills this from the TempMaterial key. getShadings returns the live list, which is
         * null when the key is absent.
         */
        List<Shadings> TempMaterial;

        public List<Shadings> getShadings() {
            return TempMaterial;
        }
    }

    /**
     * No fields: an instance writes as an empty JSON object, and any keys in incoming JSON are
     * dropped on read.
     */
    public static class Color implements Serializable {
    }

    /**
     * A photo-print template with its one photo box. It travels as a Parcelable extra and is kept
     * as Gson JSON in table photoprinttemplatelist.
     */
    public static class PhotoPrintTemplate implements Parcelable {
        String num;
        String template_name;
        int product_id;
        int width;
        int height;
        /**
         * The single photo box. It has a setter but no getter, so outside this package it is read
         * back only after parceling or serialization.
         */
        PhotoPrintImageBox imageBox;

        public void setNum(String num) {
            this.num = num;
        }

        public String getTemplate_name() {
            return template_name;
        }

        public void setTemplate_name(String template_name) {
            this.template_name = template_name;
        }

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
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

        public void setImageBox(PhotoPrintImageBox imageBox) {
            this.imageBox = imageBox;
        }

        /**
         * CREATOR builds every unparceled instance through this constructor and then fills the
         * fields directly.
         */
        public PhotoPrintTemplate() {
        }

        @Override
        public int describeContents() {
            // Zero because the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A Parcel has no keys, so these writes must stay in exactly the order
            // createFromParcel reads them. Adding a field means adding it at the same place in
            // both methods.
            dest.writeString(num);
            dest.writeString(template_name);
            dest.writeInt(product_id);
            dest.writeInt(width);
            dest.writeInt(height);
            // The box goes through Java serialization inside the parcel, so PhotoPrintImageBox
            // must stay Serializable.
            dest.writeSerializable(imageBox);
        }

        /**
         * Android looks up a public static final field named CREATOR to rebuild the object from a
         * Parcel, for example when it is read back as an Intent extra.
         */
        public static final Creator<PhotoPrintTemplate> CREATOR = new Creator<PhotoPrintTemplate>() {
            @Override
            public PhotoPrintTemplate createFromParcel(Parcel in) {
                PhotoPrintTemplate t = new PhotoPrintTemplate();
                // The reads mirror writeToParcel: two strings, three ints, then the serialized
                // box.
                t.num = in.readString();
                t.template_name = in.readString();
                t.product_id = in.readInt();
                t.width = in.readInt();
                t.height = in.readInt();
                // readSerializable returns a Serializable, which is cast back to the box type
                // written at the same position.
                t.imageBox = (PhotoPrintImageBox) in.readSerializable();
                return t;
            }

            @Override
            public PhotoPrintTemplate[] newArray(int size) {
                // Used by Parcel when it unparcels arrays of templates.
                return new PhotoPrintTemplate[size];
            }
        };
    }

    /**
     * Has only setters, so its values leave the object only through serialization. Its coordinates
     * are ints, unlike Imagebox's doubles.
     */
    public static class PhotoPrintImageBox implements Serializable {
        String name;
        int index;
        int x;
        int y;
        int width;
        int height;
        int rotation;

        public void setName(String name) {
            this.name = name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }
    }
}
