/*
 * Holds one Wi-Fi scan result: the access point's BSSID, its signal strength as an int rssi, and
 * the network SSID, all plain mutable values.
 */
package com.melvarex.x.collect.entities;

/**
 * One Wi-Fi scan result.
 */
public class WifiItem2 {
    private String bssid;
    private int rssi;
    private String ssid;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
