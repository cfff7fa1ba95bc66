/*
 * A plain holder of eight String fields describing a writing test. Each field can be set through
 * its own setter, which stores the value as given, null included. No getters are present.
 */
package com.symeVex.android.lspPrep.barCodeScanDetail;

/**
 * The writing-sheet test a book code unlocks (BarcodeDetails' writing card).
 */
public class WritingTest {
    /**
     * All values are kept as Strings, including the schedule day and month, and are not parsed or
     * checked here.
     */
    private String testId, testName, productId, ttakenId, testCode, testStatus, scheduleDay, scheduleMonth;

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTtakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public void setTestCode(String testCode) {
        this.testCode = testCode;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    public void setScheduleDay(String scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    public void setScheduleMonth(String scheduleMonth) {
        this.scheduleMonth = scheduleMonth;
    }
}
