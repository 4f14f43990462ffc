/*
 * Holds one page of notices keyed by string in insertion order, plus a more flag.
 */
package com.galvonex.todonoticenew.data;

import java.util.LinkedHashMap;

public class TodoNoticeListResult {
    public boolean more;
    public LinkedHashMap<String, TodoNoticeItem> notices;
}
