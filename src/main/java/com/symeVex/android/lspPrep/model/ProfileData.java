package com.symeVex.android.lspPrep.model;

public class ProfileData {
    private String firstName;
    private String legacyRef;
    private String dob;
    private String lastName;
    private String country;
    private String gender;
    private int legacyId2;
    private int legacyId1;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLegacyRef() {
        return legacyRef;
    }

    public void setLegacyRef(String legacyRef) {
        this.legacyRef = legacyRef;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLegacyId2(int legacyId2) {
        this.legacyId2 = legacyId2;
    }

    public void setLegacyId1(int legacyId1) {
        this.legacyId1 = legacyId1;
    }
}
