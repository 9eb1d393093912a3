/*
 * Record of a date string and a sample image string. Both fields are public and also have getters
 * and setters, and either way of access changes the same fields.
 */
package com.velmelio.mimo.commom.bean;

public class TimeLine {


    public String date;
    public String sample_image;

    public TimeLine(String date, String sample_image) {
        this.date = date;
        this.sample_image = sample_image;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSample_image() {
        return sample_image;
    }

    public void setSample_image(String sample_image) {
        this.sample_image = sample_image;
    }
}
