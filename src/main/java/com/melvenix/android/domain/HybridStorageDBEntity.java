package com.melvenix.android.domain;

/**
 * One key/value row of a light app's local storage, with the value's length.
 */
public class HybridStorageDBEntity {
    public String mAppId;
    public String mKey;
    public String mValue;
    public int mValueLength;
}
