package com.galvonex.module.sdk.observer;

/**
 * 观察者回调
 * <p>
 * 当对应Module相关属性发生变化的时候，需要通知其他Module进行数据联动,那么对应于此的通知，采用{@link ObserverCallback}实现
 * 接受其他模块传递过来的值的通知
 * 否则采用ModuleListener进行模块之间的接口调用
 */
public interface ObserverCallback<T> {
    /**
     * 属性监听回调
     * @param moduleName  模块名称
     * @param t 属性值
     */
    void onChanged(String moduleName, T t);
}
