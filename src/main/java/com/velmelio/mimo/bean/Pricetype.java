/*
 * Holds one price row as five text values: type, paper, page, a colours option and the price.
 */
package com.velmelio.mimo.bean;

public class Pricetype {
    private String Type;
    private String Paper;
    private String Page;
    private String Foursixcolors;
    private String Price;

    /**
     * Leaves every field null, so setters must fill the row before use.
     */
    public Pricetype() {
    }

    /**
     * Arguments go in the order type, paper, page, foursixcolors, price; all are strings, so
     * mixing up two compiles without error.
     */
    public Pricetype(String type, String paper, String page, String foursixcolors, String price) {
        Type = type;
        Paper = paper;
        Page = page;
        Foursixcolors = foursixcolors;
        Price = price;
    }

    /**
     * The price is returned as text, and callers parse it before any arithmetic.
     */
    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPaper() {
        return Paper;
    }

    public void setPaper(String paper) {
        Paper = paper;
    }

    public String getPage() {
        return Page;
    }

    public void setPage(String page) {
        Page = page;
    }

    public String getFoursixcolors() {
        return Foursixcolors;
    }

    public void setFoursixcolors(String Foursixcolors) {
        this.Foursixcolors = Foursixcolors;
    }

    /**
     * Prints all five fields quoted, in declaration order.
     */
    @Override
    public String toString() {
        return "Pricetype{" +
                "Type='" + Type + '\'' +
                ", Paper='" + Paper + '\'' +
                ", Page='" + Page + '\'' +
                ", Foursixcolors='" + Foursixcolors + '\'' +
                ", Price='" + Price + '\'' +
                '}';
    }
}
