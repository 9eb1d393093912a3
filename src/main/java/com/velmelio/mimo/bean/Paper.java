/*
 * Describes one paper choice for a printed product: paper and product names and ids, a unit price,
 * a minimum quantity and a picture url. Implementing Serializable lets it be passed whole through
 * Java serialization, for example in Android Intent extras or a Bundle.
 */
package com.velmelio.mimo.bean;

import java.io.Serializable;

public class Paper implements Serializable {
    private String paperName;
    /**
     * A double, unlike the text prices elsewhere, so it can be used in calculations directly.
     */
    private double price;
    private String productName;
    private int PaperId;
    /**
     * An int that defaults to 0 when not set, so an unset minimum cannot be told apart from a real
     * zero.
     */
    private int Minimum;
    private String PictureUrl;
    private int ProductId;

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        PictureUrl = pictureUrl;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPaperId() {
        return PaperId;
    }

    public void setPaperId(int paperId) {
        PaperId = paperId;
    }

    public int getMinimum() {
        return Minimum;
    }

    public void setMinimum(int minimum) {
        Minimum = minimum;
    }

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }
}
