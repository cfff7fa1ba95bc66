package com.symeVex.android.lspPrep.model;

/** One exam-level product: name (code), id (description), tests attempted (legacyFlag) and tests in it (quantity). */
public class Item {
    private String code;
    private String description;
    private int legacyFlag;
    private int quantity;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setLegacyFlag(int legacyFlag) { this.legacyFlag = legacyFlag; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
}
