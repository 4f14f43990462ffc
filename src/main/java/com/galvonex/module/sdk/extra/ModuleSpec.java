package com.galvonex.module.sdk.extra;

/**
 * 模块描述
 */
public interface ModuleSpec {

}
