package com.galvonex.search.entity;

import java.io.Serializable;

/**
 * Serializable holder for one robot search hit; robotId becomes the item id in
 * SearchInfo.getSearchInfoId.
 */
public class RobotSearchBean implements Serializable {
    //认领机器人的组织ID
    public String eid;
    //认领机器人的群ID
    public String groupId;
    //机器人预览地址
    public String previewUrl;
    //机器人介绍
    public String robotDesc;
    //机器人ID
    public String robotId;
    //机器人头像
    public String robotImg;
    //机器人名字
    public String robotName;
    //创建时间
    public long createTime;
    //机器人类型
    public int type;
}
