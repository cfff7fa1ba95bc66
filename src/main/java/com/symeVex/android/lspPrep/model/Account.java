/*
 * Plain holder for a sub-course's name and id, both kept as the strings given with no checks; the
 * getters return null until the setters run.
 */
package com.symeVex.android.lspPrep.model;

/** A sub-course: its name and id. */
public class Account {
    private String subCourseName, subCourseId;

    public String getSubCourseName() { return subCourseName; }
    public void setSubCourseName(String subCourseName) { this.subCourseName = subCourseName; }
    public String getSubCourseId() { return subCourseId; }
    public void setSubCourseId(String subCourseId) { this.subCourseId = subCourseId; }
}
