package com.symeVex.android.lspPrep.model;

/** A note file of a topic: its link, name and id. */
public class Contact {
    private String fileLink, fileName, id;

    public String getFileLink() { return fileLink; }
    public void setFileLink(String fileLink) { this.fileLink = fileLink; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setId(String id) { this.id = id; }
}
