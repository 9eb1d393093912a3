package com.velmelio.mimo.commom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page template of a book format. A format (table bookformat, column format) holds four
 * lists of templates, each template with its photo boxes and at most one text box:
 * <pre>
 * {"cover":[T..], "copyright":[T..], "left":[T..], "right":[T..]}
 * T = {"name":"default", "type":1, "width":210, "height":210, "thumbImageUrl":"..",
 *      "imagebox_list":[{"name":"img1", "index":1, "x":0, "y":0, "width":100, "height":75}],
 *      "textbox_list":[{"name":"txt1", "x":0, "y":180, "width":210, "height":20, "pt":12,
 *                       "color":"#000000", "align":"left|center|right"}]}
 * </pre>
 * type 2 marks a template spread over two pages. A book's list of all templates is the four lists
 * one after the other; coverSize, copyrightSize, leftSize and rightSize are the lengths of those
 * blocks, as set by the last createBookList.
 */
public class ImagePage implements Serializable {

    public static int coverSize;
    public static int copyrightSize;
    public static int leftSize;
    public static int rightSize;

    public String mName;
    public int mType;
    public int mWidth;
    public int mHeight;
    public String thumbImageUrl;
    public ArrayList<ImageBox> mImageBoxs = new ArrayList<ImageBox>();
    /** null when the template has no text. */
    public TextBox mTextBox;

    public ImagePage(ImagePage page) {
        mName = page.mName;
        mType = page.mType;
        mWidth = page.mWidth;
        mHeight = page.mHeight;
        thumbImageUrl = page.thumbImageUrl;
        mImageBoxs = new ArrayList<ImageBox>(page.mImageBoxs);
        mTextBox = page.mTextBox;
    }

    private ImagePage(JSONObject json) throws JSONException {
        mName = json.getString("name");
        mType = json.optInt("type", 1);
        mWidth = json.getInt("width");
        mHeight = json.getInt("height");
        thumbImageUrl = json.optString("thumbImageUrl", null);
        JSONArray boxes = json.optJSONArray("imagebox_list");
        for (int i = 0; boxes != null && i < boxes.length(); i++) {
            mImageBoxs.add(new ImageBox(boxes.getJSONObject(i)));
        }
        JSONArray texts = json.optJSONArray("textbox_list");
        if (texts != null && texts.length() > 0) {
            mTextBox = new TextBox(texts.getJSONObject(0));
        }
    }

    private static ArrayList<ImagePage> list(JSONObject format, String key) throws JSONException {
        ArrayList<ImagePage> pages = new ArrayList<ImagePage>();
        JSONArray array = format.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            pages.add(new ImagePage(array.getJSONObject(i)));
        }
        return pages;
    }

    /**
     * All templates of the format: cover, copyright, left, right; sets the block sizes.
     */
    public static ArrayList<ImagePage> createBookList(JSONObject format) throws JSONException {
        ArrayList<ImagePage> all = list(format, "cover");
        coverSize = all.size();
        ArrayList<ImagePage> block = list(format, "copyright");
        copyrightSize = block.size();
        all.addAll(block);
        block = list(format, "left");
        leftSize = block.size();
        all.addAll(block);
        block = list(format, "right");
        rightSize = block.size();
        all.addAll(block);
        return all;
    }

    /**
     * The templates that fit the book page at position: 0 is the cover, worksPage the copyright
     * page, odd positions right pages, the other even ones left pages.
     */
    public static ArrayList<ImagePage> getPages(JSONObject format, int position, int worksPage) throws JSONException {
        if (position == 0) {
            return list(format, "cover");
        } else if (position == worksPage) {
            return list(format, "copyright");
        } else if (position % 2 == 1) {
            return list(format, "right");
        }
        return list(format, "left");
    }

    /**
     * Index in createBookList's list of template templateIndex for the book page at pagePosition,
     * in a book of pageCount pages (the last one is the copyright page). Every product lays its
     * blocks out alike, so bookType does not change the result.
     */
    public static int getRealPagePosition(int bookType, int pagePosition, int templateIndex, int pageCount) {
        if (pagePosition == 0) {
            return templateIndex;
        } else if (pagePosition == pageCount - 1) {
            return coverSize + templateIndex;
        } else if (pagePosition % 2 == 1) {
            return coverSize + copyrightSize + leftSize + templateIndex;
        }
        return coverSize + copyrightSize + templateIndex;
    }

    public static class ImageBox implements Serializable {
        public String mName;
        public int mIndex;
        public float mX;
        public float mY;
        public float mWidth;
        public float mHeight;

        ImageBox(JSONObject json) throws JSONException {
            mName = json.getString("name");
            mIndex = json.getInt("index");
            mX = (float) json.getDouble("x");
            mY = (float) json.getDouble("y");
            mWidth = (float) json.getDouble("width");
            mHeight = (float) json.getDouble("height");
        }
    }

    public static class TextBox implements Serializable {
        private static final String[] ALIGNS = {"left", "right", "center"};

        public String mName;
        public float mX;
        public float mY;
        public float mWidth;
        public float mHeight;
        public int mFontSize;
        public String mColor;
        /** 0 left, 1 right, 2 center. */
        public int mAlign;

        TextBox(JSONObject json) throws JSONException {
            mName = json.getString("name");
            mX = (float) json.getDouble("x");
            mY = (float) json.getDouble("y");
            mWidth = (float) json.getDouble("width");
            mHeight = (float) json.getDouble("height");
            mFontSize = json.getInt("pt");
            mColor = json.getString("color");
            mAlign = Math.max(0, java.util.Arrays.asList(ALIGNS).indexOf(json.optString("align")));
        }

        public String getAlign() {
            return ALIGNS[mAlign];
        }
    }
}
