package com.symeVex.android.lspPrep.model;

/** One sub-category of an exam level: its name and id. */
public class Sample {
    private String name;
    private int id;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
}
