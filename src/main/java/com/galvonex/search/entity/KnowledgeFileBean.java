package com.galvonex.search.entity;

import java.io.Serializable;

/**
 * Serializable holder for one knowledge file hit; docId ties the file to its owning document.
 */
public class KnowledgeFileBean implements Serializable {
    //文件ID
    public String fileId;
    //文件名
    public String fileName;
    //文件的更新时间
    public String updateDate;
    //文件上传者名字
    public String creatorName;
    //文件上传者ID
    public String creatorPersonId;
    //文件的扩展名
    public String fileExt;
    //文件的标题
    public String title;
    //文件类型名称
    public String mimeType;
    //文件所属文档
    public String docId;
}
