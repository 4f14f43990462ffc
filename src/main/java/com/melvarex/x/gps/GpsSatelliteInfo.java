/*
 * Holds a copy of one satellite's values read from a GpsSatellite, so the lists GpsCollector
 * builds keep the readings of the event that produced them. The prn is fixed at construction, and
 * updateFrom fills the remaining fields, which stay 0 or false until it is called. describe
 * formats every field for logging.
 */
package com.melvarex.x.gps;

import android.location.GpsSatellite;

public final class GpsSatelliteInfo {
    float snr;
    boolean hasEphemeris;
    boolean hasAlmanac;
    boolean usedInFix;
    int prn;
    float elevation;
    float azimuth;

    public GpsSatelliteInfo(int prn) {
        this.prn = prn;
    }

    public float getSnr() {
        return this.snr;
    }

    public int getPrn() {
        return this.prn;
    }

    public String describe() {
        return "GpsSatellite{mSnr=" + this.snr + ", mHasEphemeris=" + this.hasEphemeris + ", mHasAlmanac=" + this.hasAlmanac + ", mUsedInFix=" + this.usedInFix + ", mPrn=" + this.prn + ", mElevation=" + this.elevation + ", mAzimuth=" + this.azimuth + "}";
    }

    /**
     * Package-private, so it can be called from this package only; it leaves prn unchanged.
     */
    void updateFrom(GpsSatellite satellite) {
        this.hasEphemeris = satellite.hasEphemeris();
        this.hasAlmanac = satellite.hasAlmanac();
        this.usedInFix = satellite.usedInFix();
        this.snr = satellite.getSnr();
        this.elevation = satellite.getElevation();
        this.azimuth = satellite.getAzimuth();
    }

    public boolean hasEphemeris() {
        return this.hasEphemeris;
    }

    public float getElevation() {
        return this.elevation;
    }

    public boolean hasAlmanac() {
        return this.hasAlmanac;
    }

    public float getAzimuth() {
        return this.azimuth;
    }

    public boolean isUsedInFix() {
        return this.usedInFix;
    }
}
