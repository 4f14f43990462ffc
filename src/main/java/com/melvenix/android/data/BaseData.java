package com.melvenix.android.data;

import java.io.Serializable;

/**
 * Base of the server data beans (org units, part-time jobs): serializable, and writes itself as
 * JSON like {@link BaseEntity}.
 */
public class BaseData extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
