package com.symeVex.android.lspPrep.model;

/** One exam level: name, id (code), tests attempted (total) and tests in it (count). */
public class Tally {
    private String name;
    private String code;
    private int total;
    private int count;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
