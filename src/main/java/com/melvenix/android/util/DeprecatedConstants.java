/*
 * Plain string values used across the app: a file-more label read from string resources when the
 * class first loads, several field keys, and a run of six commas.
 */
package com.melvenix.android.util;

import com.jgxxjs.yzj.R;

@Deprecated
public class DeprecatedConstants {
    public static String fileMoreText = ResourceUtils.getString2(R.string.webview_bottom_file_file_more_text);
    public static String userIdKey = "userid";
    public static String userName = "userName";
    public static String groupName = "groupName";
    public static String emptyFieldSeparator = ",,,,,,";
}
