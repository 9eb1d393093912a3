/*
 * Holds one thumbnail image URL string, given at construction and replaceable through its setter;
 * no other state is kept.
 */
package com.velmelio.mimo.commom.bean;

public class CoverInfo {
    private String thumbImageUrl;



    public CoverInfo(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }
}
