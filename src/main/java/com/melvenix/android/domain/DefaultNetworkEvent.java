package com.melvenix.android.domain;

/**
 * Posted when the default company changes; says whether the company screen offers the relation
 * button.
 */
public class DefaultNetworkEvent {
    public boolean isShowRelationBtn;
}
