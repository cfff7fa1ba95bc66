/*
 * Plain holder for one plan card, filled through setters and read back through getters with no
 * checks; the descriptions array is stored and returned as the same reference, so a change made by
 * any holder of it shows everywhere.
 */
package com.symeVex.android.lspPrep.new_category_design.model;

/** A plan card: name, its description lines and its price text. */
public class CategoryOptions {
    private String name, pricing;
    /**
     * Starts as null until setDescriptions runs, so a reader must handle a card with no lines.
     */
    private String[] descriptions;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPricing() { return pricing; }
    public void setPricing(String pricing) { this.pricing = pricing; }
    public String[] getDescriptions() { return descriptions; }
    public void setDescriptions(String[] descriptions) { this.descriptions = descriptions; }
}
