package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A device the user trusts for signing in (the list on the trusted-device screen).
 */
public class TrustedDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    public String deviceId;
    public String deviceName;
    public String deviceBrand;
    /** The device's own description (model / system) as the server shows it. */
    public String deviceIdentifier;
}
