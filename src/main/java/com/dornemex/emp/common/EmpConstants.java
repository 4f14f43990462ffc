/*
 * Holds the app's data directory, which is FileDirUtil's root directory plus "/kd_emp".
 */
package com.dornemex.emp.common;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.FileDirUtil;

public final class EmpConstants {
    public static final String EMP_DIR = FileDirUtil.getRootDir(ResourceUtils.getContext()) + "/kd_emp";
}
