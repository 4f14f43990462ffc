package com.galvonex.search.entity;

import java.io.Serializable;

/**
 * Plain serializable holder for one knowledge document search hit; all fields are public and may
 * be null.
 */
public class KnowledgeDocBean implements Serializable {
    //文档ID
    public String id;
    //doc的标号，类似话题
    public String code;
    //文档描述
    public String summary;
    //文档标题
    public String title;
    //文档html内容
    public String content;
    //文档更新时间
    public String updateDate;
    //文档创建者名字
    public String creatorName;
    //文档创建者ID
    public String creatorPersonId;
    //文档的类型
    public int type;
}
