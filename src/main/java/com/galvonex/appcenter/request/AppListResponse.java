/*
 * Result of the brand and domain app-list requests: count, developers string and parsed apps.
 */
package com.galvonex.appcenter.request;

import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻应用列表返回实体
 */
public class AppListResponse {
    public int total;
    public String developers;
    public List<AppEntity> apps = new ArrayList<>();
}
