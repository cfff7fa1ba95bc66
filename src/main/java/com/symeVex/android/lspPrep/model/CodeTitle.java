package com.symeVex.android.lspPrep.model;

/** A remedial category tab: code = category name, title = category id. */
public class CodeTitle {
    private String code, title;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
