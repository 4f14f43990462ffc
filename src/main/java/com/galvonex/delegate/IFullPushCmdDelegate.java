/*
 * Contract for parsing a full push command given as two strings.
 */
package com.galvonex.delegate;

import com.galvonex.android.service.base.IProguard;

public interface IFullPushCmdDelegate extends IProguard {

    boolean parseFullPushCmd(String cmd, String data);
}
