package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link TaskUtil}.
 */
public class TaskUtils extends TaskUtil {
    private TaskUtils() {
    }
}
