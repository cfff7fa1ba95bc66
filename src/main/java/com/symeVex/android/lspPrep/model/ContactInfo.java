package com.symeVex.android.lspPrep.model;

/**
 * One comment on a test: uid (legacyFax), image (name), uname (address), postedon (email), comment (phone).
 */
public class ContactInfo {
    private String legacyFax;
    private String name;
    private String address;
    private String email;
    private String phone;

    public void setLegacyFax(String legacyFax) { this.legacyFax = legacyFax; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
