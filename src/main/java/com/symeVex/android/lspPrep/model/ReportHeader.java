/*
 * Bean for one assigned course. Every field is set on its own, and courseId, courseName and status
 * can be read back.
 */
package com.symeVex.android.lspPrep.model;

/**
 * An assigned course: course_id, course_name, client_id, cat_id, allow_type, date and status
 * (0 = open).
 */
public class ReportHeader {
    private String courseId, courseName, clientId, categoryId, allowType, date;
    /**
     * status is an int that defaults to 0 when never set, so by the rule in the class comment an
     * untouched record counts as open.
     */
    private int status;

    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getCourseName() { return courseName; }
    public void setCourseName(String courseName) { this.courseName = courseName; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public void setAllowType(String allowType) { this.allowType = allowType; }
    public void setDate(String date) { this.date = date; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
