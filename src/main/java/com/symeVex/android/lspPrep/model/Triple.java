/*
 * Holds a book's name, cover image URL and link as strings. Each is set and read through its own
 * accessor pair and is null until set.
 */
package com.symeVex.android.lspPrep.model;

public class Triple {
    private String bookName;
    /**
     * coverUrl and bookLink are stored exactly as given; nothing here checks that they are valid
     * URLs.
     */
    private String coverUrl;
    private String bookLink;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBookLink() {
        return bookLink;
    }

    public void setBookLink(String bookLink) {
        this.bookLink = bookLink;
    }
}
