package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Stand-in for the Huawei push (HMS 2.x) event receiver: see {@link PushReceiver}.
 */
public abstract class PushEventReceiver extends PushReceiver {
}
