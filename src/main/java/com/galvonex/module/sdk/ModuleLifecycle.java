package com.galvonex.module.sdk;

/**
 * 生命周期接口,由模块实现，实现模块生命周期的监听
 */
public interface ModuleLifecycle {
}
