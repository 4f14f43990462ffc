/*
 * Contract for handling a PushMessage, with separate boolean-returning parse and action methods.
 */
package com.galvonex.delegate;

import com.melvenix.android.domain.PushMessage;
import com.galvonex.android.service.base.IProguard;

public interface IPushDelegate extends IProguard {

    boolean parsePush(PushMessage pushMessage);

    boolean actionPush(PushMessage push);

}
