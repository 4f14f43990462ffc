package com.galvonex.room.search

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 搜索历史记录
 */
@Entity(tableName = "search_history")
data class SearchHistory(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Int? = null,

    // 关键词
    @ColumnInfo(name = "keyWord")
    var keyWord: String?,

    // 搜索时间
    @ColumnInfo(name = "updateTime")
    var updateTime: Long?,

    // 历史记录类型
    @ColumnInfo(name = "searchType")
    var searchType: Int?,

    // 每种历史记录的id
    @ColumnInfo(name = "searchInfoId")
    var searchInfoId: String?,

    // 每种历史记录的内容，多种类型复用一个字段，需要解析之后才能知道是哪种类型
    @ColumnInfo(name = "searchInfo")
    var searchInfo: Serializable?

) : Serializable
