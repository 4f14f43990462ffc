/*
 * Holds one category of store apps: its tag id, brand id, key and name, plus the apps in that
 * category. Lombok generates the getters and setters.
 */
package com.galvonex.appcenter.entity;

import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AppCategoryEntity {
    private int tagId;
    /* 服务端云app品牌id */
    private String brandId;

    /* 获取应用商店应用列表时，区别分类的key，根据key 获取商店应用列表 */
    private String key;

    /* 服务端云app品牌 分类名称 */
    private String tagName;
    /**
     * The list starts empty rather than null, so callers can add apps without creating it first.
     */
    private List<AppEntity> appList = new ArrayList<AppEntity>();

    @Override
    public String toString() {
        return "AppCategoryEntity(tagName=" + this.getTagName() + ", tagId=" + this.getTagId() + ", brandId=" + this.getBrandId() + ", key=" + this.getKey() + ", appList=" + this.getAppList() + ")";
    }
}
