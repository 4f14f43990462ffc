/*
 * Single-method hook that CacheCleaner.clearAdvancedCache obtains from the file storage service
 * and runs when both are present.
 */
package com.galvonex.filemanager.api.core.advanced;

/**
 * desc:高级功能的接口
 */

public interface AdvancedInvoker {

    void runAdvancedBusiness();
}
