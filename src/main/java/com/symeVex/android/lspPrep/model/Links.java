/*
 * Holds a set's id and name alongside ebooksJson, a string stored exactly as given; nothing here
 * parses or checks it, and each getter returns null until its setter runs.
 */
package com.symeVex.android.lspPrep.model;

public class Links {
    private String setId;
    private String setName;
    private String ebooksJson;

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getSetName() {
        return setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public String getEbooksJson() {
        return ebooksJson;
    }

    public void setEbooksJson(String ebooksJson) {
        this.ebooksJson = ebooksJson;
    }
}
