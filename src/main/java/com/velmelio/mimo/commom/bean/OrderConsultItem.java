/*
 * Public-field record of one order summary: id, total amount, order code, and payment, delivery
 * and shipping status codes with display names.
 */
package com.velmelio.mimo.commom.bean;

public class OrderConsultItem {
    public String id;
    public String totalMoney;
    public Integer payStatus;
    public String PayStatusName;
    public Integer DiliveryType;
    public String DiliveryTypeName;
    public Integer sendStatus;
    public String sendStatusName;
    public String orderCode;

}
