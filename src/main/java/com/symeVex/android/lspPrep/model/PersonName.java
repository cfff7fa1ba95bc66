/*
 * Plain holder for one leave record, filled field by field through setters and read back through
 * getters. It has no logic, so each value is exactly what the caller last set, and any field never
 * set stays null for the strings or 0 for statusValue.
 */
package com.symeVex.android.lspPrep.model;

/**
 * One leave record: batch name, from and to dates, status, reason, status value (0 pending,
 * 1 approved, 2 rejected) and month.
 */
public class PersonName {
    private String batchName;
    private String fromDate;
    private String toDate;
    private String status;
    private String reason;
    /**
     * statusValue is 0 by default, so a record whose status value was never set reads as pending
     * under the mapping above.
     */
    private int statusValue;
    private String month;

    public String getBatchName() { return batchName; }
    public void setBatchName(String batchName) { this.batchName = batchName; }
    public String getFromDate() { return fromDate; }
    public void setFromDate(String fromDate) { this.fromDate = fromDate; }
    public String getToDate() { return toDate; }
    public void setToDate(String toDate) { this.toDate = toDate; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setReason(String reason) { this.reason = reason; }
    public int getStatusValue() { return statusValue; }
    public void setStatusValue(int statusValue) { this.statusValue = statusValue; }
    public String getMonth() { return month; }
    public void setMonth(String month) { this.month = month; }
}
