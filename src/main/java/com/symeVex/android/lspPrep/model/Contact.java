package com.symeVex.android.lspPrep.model;

/** A note file of a topic: name = file_link, email = file_name, phone = id. */
public class Contact {
    private String name, email, phone;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public void setPhone(String phone) { this.phone = phone; }
}
