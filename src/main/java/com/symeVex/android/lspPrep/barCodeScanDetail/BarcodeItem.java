package com.symeVex.android.lspPrep.barCodeScanDetail;

/**
 * Plain holder for one barcode item. The note and hint setters discard their value.
 */
public class BarcodeItem {

String name,code,message,status,link;
int type, count;

    public String getLink() {
        return link;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * success is a boxed Boolean, so getSuccess returns null until this is called.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMessage() {
        return message;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNote(String note) {
    }

    Boolean success;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHint(String hint) {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getSuccess() {
        return success;
    }

    public int getCount() {
        return count;
    }
}
