/*
 * Holds one study-material row with a name, start and end dates, a link, a type, a status and two
 * int markers. Values go in through setters, and the name, dates, link and type come back out
 * through getters. The class has no logic of its own.
 */
package com.symeVex.android.lspPrep.model;

public class ProfileData {
    private String materialName;
    /**
     * endDate and startDate are plain strings, so nothing here checks their format or that the
     * start comes before the end.
     */
    private String endDate;
    private String startDate;
    private String link;
    private String type;
    private String status;
    /**
     * isHeader and handle default to 0 when never set.
     */
    private int isHeader;
    private int handle;

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }
}
