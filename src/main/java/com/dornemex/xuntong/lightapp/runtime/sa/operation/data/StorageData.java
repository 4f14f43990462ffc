package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of storage.getItem / setItem / removeItem / clear. shared puts the item in the
 * store all apps share.
 */
public class StorageData implements IProguard {
    public String key;
    public String value;
    public boolean shared;
}
