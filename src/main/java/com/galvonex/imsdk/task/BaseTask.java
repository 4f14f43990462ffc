/*
 * Base for work items handed to the remote IM service. Each task carries a Bundle of properties,
 * returned by getProperties, and an int priority; compareTo orders tasks by that priority, smaller
 * values first, and throws ClassCastException for anything that is not a BaseTask.
 */
package com.galvonex.imsdk.task;

import android.os.Bundle;
import android.os.RemoteException;

import com.galvonex.imsdk.IRemoteTask;

public abstract class BaseTask extends IRemoteTask.RemoteTaskStub implements Comparable {
    public Bundle properties = new Bundle();
    public static int PRIORITY_HIGH = 1;
    public static int PRIORITY_LOW = 100;
    public static int PRIORITY_NORMAL = 50;
    public static int ERROR_UNKNOWN = 233;
    public int priority = 0;

    /**
     * Does nothing by default; subclasses that expect a reply override it.
     */
    @Override
    public void onDataReceived(byte[] b) throws RemoteException {

    }

    @Override
    public int compareTo(Object o) {
        BaseTask another = (BaseTask) o;
        if (priority > another.priority) {
            return 1;
        } else if (priority < another.priority) {
            return -1;
        } else {
            return 0;
        }
    }

    public void setType(int type, int subType) {
        properties.putInt("type", type);
        properties.putInt("sub_type", subType);
    }

    @Override
    public Bundle getProperties() {
        return properties;
    }
}
