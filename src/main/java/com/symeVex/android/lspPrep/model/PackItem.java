package com.symeVex.android.lspPrep.model;

/** A pack picked from a category banner, kept as JSON in the selectedPacks setting. */
public class PackItem {
    private String name, packDate, productId, groupId, months;
    private int price;

    public void setName(String name) { this.name = name; }
    public void setPackDate(String packDate) { this.packDate = packDate; }
    public void setPrice(int price) { this.price = price; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public void setMonths(String months) { this.months = months; }
}
