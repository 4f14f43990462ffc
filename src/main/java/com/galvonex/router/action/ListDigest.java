/*
 * Produces an MD5 string of all list items joined in case-insensitive order, so the same items in
 * any order give one digest; the caller's list is sorted in place.
 */
package com.galvonex.router.action;

import com.galvonex.common.util.Md5Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListDigest {

    public static String md5Sorted(List<String> strList) {
        //按照字母表排序，不区分大小写
        Collections.sort(strList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                return o1.compareToIgnoreCase(o2);
            }
        });
        // The capacity is only a size hint, and a null item appends as the four letters null.
        StringBuilder sb = new StringBuilder(strList.size() * 28);
        for (String item : strList) {
            sb.append(item);
        }
        return Md5Utils.encryptMD5ToString(sb.toString());
    }
}
