package com.galvonex.im.recentemoji;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * the org-unit based recent emotion
 * <p>
 * 常用表情
 */
@Entity(tableName = "recent_emojis")
public class RecentEmoji {

    /**
     * the record id
     * //自增的key
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * the current organization id
     * //机构人Id
     */
    @ColumnInfo(name = "personId")
    private String personId;
    /**
     * the emotion type
     * //表情类型
     */
    @ColumnInfo(name = "type")
    private int type;
    /**
     * the emotion id
     * //表情文案
     */
    @ColumnInfo(name = "emojiId")
    private String emojiId;

    /**
     * the use ts
     * //最后使用的时间戳
     */
    @ColumnInfo(name = "lastUseTs")
    private long lastUseTs;

    /**
     * the use count
     * //使用了几次
     */
    @ColumnInfo(name = "count")
    private int count;

    /**
     * 最后时间
     */
    public long getLastUseTs() {
        return lastUseTs;
    }

    /**
     * recordUse sets this from System.currentTimeMillis; observeByPerson sorts on it, newest
     * first.
     */
    public void setLastUseTs(long lastUseTs) {
        this.lastUseTs = lastUseTs;
    }

    /**
     * 使用次数
     */
    public int getCount() {
        return count;
    }

    /**
     * 表情data
     */
    public String getEmojiId() {
        return emojiId;
    }

    /**
     * id
     */
    public int getId() {
        return id;
    }

    /**
     * person id
     */
    public String getPersonId() {
        return personId;
    }

    /**
     * 类型
     */
    public int getType() {
        return type;
    }

    /**
     * 次数
     */
    public void setCount(int count) {
        // recordUse sets this to 1 on the first use and adds one on each later use.
        this.count = count;
    }

    /**
     * id
     */
    public void setId(int id) {
        // An id of 0 means the row is unsaved: insert binds 0 as NULL, so SQLite generates the
        // key.
        this.id = id;
    }

    /**
     * personId
     */
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    /**
     * type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * emojiId
     */
    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }
}
