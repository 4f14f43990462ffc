/*
 * Carries one extension update time string, set in the constructor and read through the getter,
 * with no way to change it afterward.
 */
package com.galvonex.im.chat.update;

/**
 * 扩展附加信息更新的类
 */
public class ExtendUpdate {
    private String extendUpdateTime;

    public ExtendUpdate(String extendUpdateTime) {
        this.extendUpdateTime = extendUpdateTime;
    }

    public String getExtendUpdateTime() {
        return extendUpdateTime;
    }
}
