/*
 * Guesses whether the app runs inside a cloning or virtual container by reading the path of its
 * own files directory. Path segments that look like package names are counted, and any segment
 * equal to a name in a fixed list marks a known container. The real app expects exactly one such
 * segment, its own package. packageName is read once, when the class loads, so the application
 * context must already be available by then.
 */
package com.galvonex.checkin.utils.anticheat;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VirtualEnvDetector {
    // 应用包名
    private static final String packageName = MelvenixApplication.getContext().getPackageName();

    // 虚拟app列表
    private static List<String> getVirtualAppPackages() {
        // The list is rebuilt on each call, and entries must equal a whole path segment to count.
        List<String> packs = new ArrayList<String>();
        packs.add("com.bly.dkplat");
        packs.add("com.lbe.parallel");
        packs.add("com.excelliance.dualaid");
        packs.add("com.lody.virtual");
        packs.add("com.qihoo.magic");
        packs.add("com.zhou.mimi");
        packs.add("com.location.jiaotu");
        packs.add("com.location.assistant");

        return packs;
    }

    /**
     * 是否在虚拟环境中运行
     */
    static boolean isInVirtualEnvironment(Context context) {
        // 获取app本地目录路径
        String filesDirPath = context.getFilesDir().getAbsolutePath();

        List<String> virtualAppsPacks = getVirtualAppPackages();

        // phCount counts segments shaped like package names, selfPh records whether one of them is
        // this app's package, and flag1 records a segment from the container list.
        int phCount = 0;
        boolean selfPh = false;
        boolean flag1 = false;
        // An empty path leaves phCount at 0, so the method then reports a virtual environment.
        if (!TextUtils.isEmpty(filesDirPath)) {
            // File.separator is "/" on Android. The leading slash produces an empty first segment,
            // which matches nothing.
            String[] sections = filesDirPath.split(File.separator);

            if (sections.length > 0) {
                for (String segment : sections) {
                    // A segment counts when it starts with letters, a dot and more letters. For a
                    // path like /data/user/0/<app package>/files, only the package segment
                    // matches, so phCount is 1 and selfPh is true, and the result is false.
                    if (segment.matches("^([a-zA-Z]+[.][a-zA-Z]+)[.]*.*")) {
                        phCount++;// 包名总个数
                        if (TextUtils.equals(packageName, segment)) {
                            selfPh = true; // 包含当前包名
                        }
                    }

                    if (virtualAppsPacks.contains(segment)) {
                        flag1 = true;// 虚拟app地址
                    }
                }
            }
        }

        // 路径中出现虚拟app包名，或包名不是仅有一个本应用包名
        return flag1 || phCount != 1 || !selfPh;
    }
}
