/*
 * Declares the title accessor that breadcrumb adapters render as row text.
 */
package com.galvonex.ui.crumb;

/**
 * 导航面包屑
 */
public interface CrumbItem {

    String getTitle();

}
