package com.symeVex.android.lspPrep.new_category_design.model;

/** An exam level: count = exam_level_id, value = its sub_cat JSON, key = its free_tests JSON. */
public class SectionInfo {
    private int count;
    private String name, nameHindi, value, key;

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setNameHindi(String nameHindi) { this.nameHindi = nameHindi; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
}
