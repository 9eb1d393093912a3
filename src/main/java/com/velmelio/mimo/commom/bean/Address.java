/*
 * Holds one delivery address as plain fields behind getters and setters, with no checks: each
 * setter stores its argument as given, so the strings stay null until set and commonAddress starts
 * false. Because it is Serializable, a whole Address can be passed between screens, for example as
 * an Intent extra.
 */
package com.velmelio.mimo.commom.bean;

import java.io.Serializable;

/**
 * A delivery address; commonAddress marks the default one.
 */
public class Address implements Serializable {
    /**
     * Nothing here keeps the id unique or non-null.
     */
    String addressID;
    String name;
    String address;
    String zipCode;
    String phoneNum;
    /**
     * Kept apart from phoneNum; this class never compares or merges the two numbers.
     */
    String telphone;
    boolean commonAddress;

    public String getAddressID() {
        return addressID;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public boolean isCommonAddress() {
        return commonAddress;
    }

    public void setCommonAddress(boolean commonAddress) {
        this.commonAddress = commonAddress;
    }
}
