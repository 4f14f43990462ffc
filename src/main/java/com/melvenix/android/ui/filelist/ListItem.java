/*
 * Base for list row models, each reporting its own row type.
 */
package com.melvenix.android.ui.filelist;

public abstract class ListItem {
    public abstract int getItemType();
}
