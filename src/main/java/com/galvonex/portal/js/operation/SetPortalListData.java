/*
 * Carries the portal list the page sends through setPortalList: items, the selected and default
 * portal ids, a data-format type (TYPE_NEW unless the JSON says otherwise) and a cache key, all
 * filled by Gson from the request parameters. getItems lazily supplies an empty list so callers
 * never receive null, and getSelectedTitle chooses which entry's display title to show.
 */
package com.galvonex.portal.js.operation;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.portal.js.PortalBean;

import io.agora.rtc.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 设置门户列表所需的数据
 */
public class SetPortalListData implements IProguard {

    /**
     * 旧版数据类型
     */
    public static final int TYPE_OLD = 0;

    /**
     * 新版数据类型
     */
    public static final int TYPE_NEW = 1;

    /**
     * 工作台列表项目
     */
    private List<PortalBean> items;

    /**
     * 当前被选中的工作台id
     */
    private String selected;

    /**
     * 默认的工作台id
     */
    private String defaultPortalId;

    /**
     * 当前客户端展示的工作台类型
     */
    private int portalType = TYPE_NEW;

    /**
     * 工作台缓存的key
     */
    private String portalCacheKey;

    /**
     * @return 返回缺省的工作台
     */
    public String getDefaultPortalId() {
        return defaultPortalId;
    }

    /**
     * @return 返回工作台列表项目
     */
    public List<PortalBean> getItems() {
        // The empty list is stored in the field, so later calls return the same object and
        // anything added through it persists.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public String getPortalCacheKey() {
        return portalCacheKey;
    }

    /**
     * @return 返回当前展示的工作台的类型
     */
    public int getPortalType() {
        return portalType;
    }

    /**
     * @return 返回当前被选中的工作台的id
     */
    public String getSelected() {
        return selected;
    }

    /**
     * @return 根据数据返回当前对应的Title
     */
    public String getSelectedTitle() {
        // Reads the field directly rather than through getItems, so a null or empty list falls
        // back to the app-name string instead of creating a list.
        if (CollectionUtils.isEmpty(items)) {
            return ResourceUtils.getString(R.string.app_name);
        }

        // With no selection, the first entry's title is used.
        if (TextUtils.isEmpty(selected)) {
            return items.get(0).getShowTitle();
        }

        // For example, items with ids "a" and "b" and selected "b" give b's title, while selected
        // "z" matches nothing and falls through to the first entry's title.
        for (PortalBean item : items) {
            if (TextUtils.equals(item.getId(), selected)) {
                return item.getShowTitle();
            }
        }
        return items.get(0).getShowTitle();
    }


    public void setItems(List<PortalBean> items) {
        // The list is kept as given, not copied.
        this.items = items;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "SetPortalListData{" +
                "items=" + items +
                ", selected='" + selected + '\'' +
                ", defaultPortalId='" + defaultPortalId + '\'' +
                ", portalType=" + portalType +
                ", portalCacheKey='" + portalCacheKey + '\'' +
                '}';
    }
}
