/*
 * Abstract base for regions with an id and name, both null until set; toString joins them, e.g.
 * areaId=1,areaName=A.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.entity;

/**
 * 行政区域基本实体，具有id和name
 *
 */
public abstract class Area {

    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    @Override
    public String toString() {
        return "areaId=" + areaId + ",areaName=" + areaName;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

}
