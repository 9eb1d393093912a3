package com.velmelio.mimo.commom;

/**
 * One row of the process list: an image resource, a name and a type label.
 */
public class ProcessType {
    private int itemImgId;
    private String processName;
    private String processtype;

    public int getItemImgId() {
        return itemImgId;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcesstype() {
        return processtype;
    }
}
