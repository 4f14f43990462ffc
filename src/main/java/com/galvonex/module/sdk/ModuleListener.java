package com.galvonex.module.sdk;

/**
 * 定义一组模块内存在交互的接口，调用者和调用者，都必须实现对应的接口，以便进行方法的调用
 * 例如在获取到当前组织信息之后的回调等
 */
public interface ModuleListener {
}
