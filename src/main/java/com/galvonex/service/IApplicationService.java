/*
 * Service contract, registered under the name in NAME, that reports whether the app is currently
 * in the foreground.
 */
package com.galvonex.service;

import com.galvonex.android.service.base.IYzjService;

/**
 * 用于提供 与App相关的信息。
 */
public interface IApplicationService extends IYzjService {

    String NAME = "Application";

    /**
     *  App是否位于前台
     */
    boolean isForeground();

}
