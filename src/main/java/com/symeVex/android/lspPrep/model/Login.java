package com.symeVex.android.lspPrep.model;

/** One batch of TutorApplyLeave: its id and name. */
public class Login {
    private String batchId;
    private String batchName;

    public String getBatchId() { return batchId; }
    public void setBatchId(String batchId) { this.batchId = batchId; }
    public String getBatchName() { return batchName; }
    public void setBatchName(String batchName) { this.batchName = batchName; }
}
