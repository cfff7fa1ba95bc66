/*
 * Holder for one exam level as it arrives, with its nested lists kept as unparsed JSON text; a
 * screen reads getSubCategoriesJson or getFreeTestsJson and parses them itself when it needs the
 * sub-categories or free tests.
 */
package com.symeVex.android.lspPrep.new_category_design.model;

/** An exam level: its id, names, and its sub_cat and free_tests JSON. */
public class SectionInfo {
    private int examLevelId;
    /**
     * Both JSON fields hold raw text; null means the setter never ran, and a parser given it will
     * fail, so readers check first.
     */
    private String name, nameHindi, subCategoriesJson, freeTestsJson;

    public int getExamLevelId() { return examLevelId; }
    public void setExamLevelId(int examLevelId) { this.examLevelId = examLevelId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setNameHindi(String nameHindi) { this.nameHindi = nameHindi; }
    public String getSubCategoriesJson() { return subCategoriesJson; }
    public void setSubCategoriesJson(String subCategoriesJson) { this.subCategoriesJson = subCategoriesJson; }
    public String getFreeTestsJson() { return freeTestsJson; }
    public void setFreeTestsJson(String freeTestsJson) { this.freeTestsJson = freeTestsJson; }
}
