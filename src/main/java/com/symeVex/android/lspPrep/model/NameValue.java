/*
 * Plain string key and value with no equals or hashCode of its own, so two pairs with equal
 * contents are still distinct objects.
 */
package com.symeVex.android.lspPrep.model;

public class NameValue {
    private String key, value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
