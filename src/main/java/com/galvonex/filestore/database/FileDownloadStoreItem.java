/*
 * Describes the local "FileDownload" table: its name and its CREATE TABLE statement, with an
 * autoincrement _id and eight text columns for one downloaded file.
 */
package com.galvonex.filestore.database;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 文件下载本地存储的数据库表
 */
public class FileDownloadStoreItem extends Store {
    public static final FileDownloadStoreItem DUMY = new FileDownloadStoreItem();

    @Override
    public String getStoreName() {
        return "FileDownload";
    }

    @Override
    public String getCreateSQL() {
        // The table name comes from getStoreName, so the two stay in step. Every data column is
        // VARCHAR, so sizes and times are stored as text and parsed back into numbers when read.
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        sql.append(getStoreName());
        sql.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("fileKey VARCHAR ,");
        sql.append("fileName VARCHAR ,");
        sql.append("displayName VARCHAR ,");
        sql.append("fileExt VARCHAR ,");
        sql.append("fileSize VARCHAR ,");//使用字节数
        sql.append("source VARCHAR ,");//下载源地址
        sql.append("downloadTime VARCHAR ,");//下载时间
        sql.append("sourceName VARCHAR ");//来源名称
        sql.append(")");
        return sql.toString();
    }
}
