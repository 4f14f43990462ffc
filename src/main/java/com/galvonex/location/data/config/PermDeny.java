/*
 * Records which location sources were denied, as one flag each for cell, GPS and Wi-Fi. The static
 * helpers accept null, create a fresh all-false instance in that case, and return the object they
 * changed. Callers must therefore keep the returned reference, as in deny =
 * PermDeny.setGpsDeny(deny, true).
 */
package com.galvonex.location.data.config;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class PermDeny implements IProguardKeeper, Serializable {
    private boolean cellDeny;//基站
    private boolean gpsDeny;//gps
    private boolean wifiDeny;//wifi


    public PermDeny() {
    }

    /**
     * Arguments come in the order GPS, Wi-Fi, cell, which differs from the field order.
     */
    public PermDeny(boolean gpsDeny, boolean wifiDeny, boolean cellDeny) {
        this.gpsDeny = gpsDeny;
        this.wifiDeny = wifiDeny;
        this.cellDeny = cellDeny;
    }

    /**
     * True only when all three sources are denied; null or any one allowed source gives false.
     */
    public static boolean isPermIssueFailed(PermDeny permDeny) {
        return (permDeny != null && permDeny.isCellDeny() && permDeny.isGpsDeny() && permDeny.isWifiDeny());
    }

    /**
     * Clears all three flags on the given object in place, or returns a new all-false one for
     * null.
     */
    public static PermDeny reset(PermDeny permDeny) {
        if (permDeny == null) {
            permDeny = new PermDeny();
        } else {
            permDeny.setCellDeny(false);
            permDeny.setGpsDeny(false);
            permDeny.setWifiDeny(false);
        }
        return permDeny;
    }

    public static PermDeny setCellDeny(PermDeny permDeny, boolean deny) {
        if (permDeny == null) {
            permDeny = new PermDeny();
        }
        permDeny.setCellDeny(deny);
        return permDeny;
    }

    public static PermDeny setGpsDeny(PermDeny permDeny, boolean deny) {
        if (permDeny == null) {
            permDeny = new PermDeny();
        }
        permDeny.setGpsDeny(deny);
        return permDeny;
    }

    public static PermDeny setWifiDeny(PermDeny permDeny, boolean deny) {
        if (permDeny == null) {
            permDeny = new PermDeny();
        }
        permDeny.setWifiDeny(deny);
        return permDeny;
    }

    public boolean isCellDeny() {
        return cellDeny;
    }

    public boolean isGpsDeny() {
        return gpsDeny;
    }

    public boolean isWifiDeny() {
        return wifiDeny;
    }

    public void setCellDeny(boolean cellDeny) {
        this.cellDeny = cellDeny;
    }

    public void setGpsDeny(boolean gpsDeny) {
        this.gpsDeny = gpsDeny;
    }

    public void setWifiDeny(boolean wifiDeny) {
        this.wifiDeny = wifiDeny;
    }
}
