package com.melvenix.android.data.entity;

/**
 * An emoticon package in assets/default_emoji/epkgs.json: its folder name, its icon, its config
 * file, and its place in the panel (lower first).
 */
public class EmoticonPkg implements Comparable<EmoticonPkg> {
    public String name;
    public String icon;
    public String config;
    public int order;

    @Override
    public int compareTo(EmoticonPkg other) {
        return Integer.compare(order, other.order);
    }
}
