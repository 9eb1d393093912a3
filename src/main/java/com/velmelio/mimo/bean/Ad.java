package com.velmelio.mimo.bean;

/**
 * An advertisement picture of the home page slider.
 */
public class Ad {
    String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }
}
