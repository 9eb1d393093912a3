/*
 * Parses a reply body once, in the constructor, into a Header (code and desc) and a list of the
 * items of its "data" array; callers read both through the getters afterwards. The header is never
 * null, so callers can test getCode without a null check.
 */
package com.velmelio.mimo.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the form {"header":{"code":0,"desc":"..."},"data":[...]}. A reply that does not
 * parse gives code -1 with the parser's message, and no data.
 */
public class DoutResponse {

    private final Header header;
    private final List<Object> data = new ArrayList<Object>();

    /**
     * The only throwing steps are the parse, getJSONObject and getInt, all before the loop, so a
     * failed parse leaves data empty rather than half filled. A missing or non-array "data" gives
     * an empty list with the parsed header.
     */
    public DoutResponse(String json) {
        Header h;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject jh = root.getJSONObject("header");
            h = new Header(jh.getInt("code"), jh.optString("desc"));
            JSONArray items = root.optJSONArray("data");
            // Items are kept as org.json returns them: JSONObject, JSONArray, String, Number,
            // Boolean or JSONObject.NULL.
            for (int i = 0; items != null && i < items.length(); i++) {
                data.add(items.get(i));
            }
        } catch (Exception e) {
            // The message comes from the exception and may be null.
            h = new Header(-1, e.getMessage());
        }
        header = h;
    }

    public Header getHeader() {
        return header;
    }

    /**
     * The list itself is returned, so changes a caller makes to it show in later calls.
     */
    public List<Object> getData() {
        return data;
    }

    public static class Header {
        private final int code;
        private final String desc;

        Header(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
