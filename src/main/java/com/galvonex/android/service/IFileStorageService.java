/*
 * Declares a service contract with two accessors, each returning an untyped Object.
 */
package com.galvonex.android.service;

import com.galvonex.android.service.base.IYzjService;

public interface IFileStorageService extends IYzjService {
    Object getUserTeamAssociatedDownloadLocalSource();

    Object getAdvancedBusinessInvoker();
}
