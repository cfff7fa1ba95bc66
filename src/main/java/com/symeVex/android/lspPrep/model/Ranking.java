package com.symeVex.android.lspPrep.model;

/** One time-analysis row: rank = question number, description = topic, name = time, weight = saved. */
public class Ranking {
    private int rank, weight;
    private String description, name;

    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
