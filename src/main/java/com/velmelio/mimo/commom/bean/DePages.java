package com.velmelio.mimo.commom.bean;

/**
 * A page-count option with its description and four- and six-colour prices.
 */
public class DePages {
    int page;
    String describe;
    String fourColor;
    String sixColor;

    public int getPage() {
        return page;
    }

    public String getDescribe() {
        return describe;
    }

    public String getFourColor() {
        return fourColor;
    }

    public String getSixColor() {
        return sixColor;
    }
}
