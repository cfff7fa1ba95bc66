package com.symeVex.android.lspPrep.model;

/** A stored test offered for removal: its name and id. */
public class Credentials {
    private String testName;
    private String testId;

    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public String getTestId() { return testId; }
    public void setTestId(String testId) { this.testId = testId; }
}
