/*
 * Contract for a cached sign configuration tagged with its version.
 */
package com.galvonex.checkin.data;

public interface ISignConfigCacheBean {
    String getCfgVersion();

    DASignConfigDataBean getSignConfig();
}
