/*
 * Holds one eVocket list entry, either a section header or a word row with a title, group id and
 * position, and lets whole lists of them travel in an Intent as Parcelable.
 */
package com.symeVex.android.lspPrep.vocket;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No equals is defined, so lists compare items by identity; an item rebuilt from a Parcel never
 * equals the one that was written.
 */
public class VocketItem implements Parcelable {
    private String title;
    private int groupId;
    private boolean header;
    private int position;

    VocketItem() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the values.
     */
    private VocketItem(Parcel in) {
        title = in.readString();
        header = in.readByte() != 0;
        groupId = in.readInt();
        position = in.readInt();
    }

    public static final Creator<VocketItem> CREATOR = new Creator<VocketItem>() {
        @Override
        public VocketItem createFromParcel(Parcel in) {
            return new VocketItem(in);
        }

        @Override
        public VocketItem[] newArray(int size) {
            return new VocketItem[size];
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHeader() {
        return header;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeByte((byte) (header ? 1 : 0));
        dest.writeInt(groupId);
        dest.writeInt(position);
    }
}
