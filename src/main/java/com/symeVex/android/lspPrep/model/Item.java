/*
 * Holds one product's name and id with two int counters; nothing ties the counters together, so
 * attempted can exceed total if set that way, and both start at 0.
 */
package com.symeVex.android.lspPrep.model;

/** One exam-level product: name, id, tests attempted and tests in it. */
public class Item {
    private String name;
    private String id;
    private int totalAttempted;
    private int totalTests;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setTotalAttempted(int totalAttempted) { this.totalAttempted = totalAttempted; }
    public int getTotalTests() { return totalTests; }
    public void setTotalTests(int totalTests) { this.totalTests = totalTests; }
}
