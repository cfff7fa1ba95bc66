/*
 * Bean for one notification, filled through setters and read back through getters. Every field is
 * a string, so dates and read status are kept in whatever text form they were set, and any field
 * not set reads as null.
 */
package com.symeVex.android.lspPrep.model;

/**
 * A notification: title, message, id, type, link, date, shown date and read status.
 */
public class Product {
    private String title;
    private String message;
    private String notificationId;
    private String type;
    private String link;
    /**
     * date and displayDate are separate fields: setting one never changes the other, so a caller
     * that needs both must set both.
     */
    private String date;
    private String displayDate;
    /**
     * readStatus is text, not a boolean, so callers must compare the string itself.
     */
    private String readStatus;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }
}
