/*
 * Plain holder for a category tab's name and id, both strings stored as given; the getters return
 * null while unset.
 */
package com.symeVex.android.lspPrep.model;

/** A remedial category tab: its name and id. */
public class CodeTitle {
    private String categoryName, categoryId;

    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
}
