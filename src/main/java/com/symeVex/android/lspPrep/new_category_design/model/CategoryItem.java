/*
 * Generic banner holder whose fields carry the values listed in the class comment rather than what
 * their names suggest. That mapping must be followed when reading or writing it: for example, the
 * price is stored in description and the pack name in status.
 */
package com.symeVex.android.lspPrep.new_category_design.model;

/**
 * A category banner. position = banner_type (1 pack, 2 link), title = image, subtitle = group_id,
 * imageUrl = months, description = price, category = product_id, color = pack_date, status = name,
 * placeholder = desc, label = link, tag = title.
 */
public class CategoryItem {
    /**
     * position holds banner_type, so 1 marks a pack banner and 2 a link banner. An unset value
     * reads 0, which matches neither.
     */
    private int position;
    /**
     * All other values, including price and months, are strings. A caller filling a numeric field,
     * such as PackItem's int price, must parse description itself.
     */
    private String title, subtitle, imageUrl, description, category, color, status, placeholder, label, tag;

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setPlaceholder(String placeholder) { this.placeholder = placeholder; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
}
