package com.velmelio.mimo.bean;

/**
 * A sticker of the catalogue (an entry of AllDecoration's TempMaterial), read by Gson.
 */
public class Decoration {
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
