/*
 * Plain holder for one sub-category chip; the chip's topics travel inside it as raw topic_list
 * JSON text that a screen parses when the chip is chosen.
 */
package com.symeVex.android.lspPrep.new_category_design.model;

/** A sub-category chip with its embedded topic_list JSON. */
public class TopicItem {
    /**
     * subId is an int while subCatId is text, so the two ids are kept separately and neither is
     * derived from the other.
     */
    private int subId, referId;
    private String subCatName, subCatId, displayType, topicList;

    public int getSubId() { return subId; }
    public void setSubId(int subId) { this.subId = subId; }
    public void setReferId(int referId) { this.referId = referId; }
    public String getSubCatName() { return subCatName; }
    public void setSubCatName(String subCatName) { this.subCatName = subCatName; }
    public String getSubCatId() { return subCatId; }
    public void setSubCatId(String subCatId) { this.subCatId = subCatId; }
    public String getDisplayType() { return displayType; }
    public void setDisplayType(String displayType) { this.displayType = displayType; }
    /**
     * Raw JSON text, unparsed here; null when the setter never ran, which a parser must be guarded
     * against.
     */
    public String getTopicList() { return topicList; }
    public void setTopicList(String topicList) { this.topicList = topicList; }
}
