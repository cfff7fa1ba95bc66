package com.symeVex.android.lspPrep.model;

/**
 * A GK list row: a category header holds a Session; a post row holds its category title (country), post id (street), title (postalCode), date (town) and image (county).
 */
public class Address {
    private Session session;
    private String country;
    private String street;
    private String postalCode;
    private String town;
    private String county;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
