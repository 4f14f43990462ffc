/*
 * Mutable set of file-search parameters: keyword, time range, file type and sender, plus paging
 * and match flags; other code reads and writes the fields directly.
 */
package com.galvonex.search.file;

public class FileItem {
    public String timeType = "";
    public String fileType = "";
    public String keyWord = "";
    public String from;
    public String sender = "";
    public String senderId = "";
    public String timeLimit = "";
    public String timeLimitType = "";
    public long gt = 0;
    public long lt = 0;
    public int esPageIndex;
    public boolean exactMatch = false;

    public FileItem() {
    }

    public FileItem(String keyword) {
        this.keyWord = keyword;
    }

    public FileItem(String keyword, String timeType, String sender, boolean exactMatch) {
        this.keyWord = keyword;
        this.timeType = timeType;
        this.sender = sender;
        this.exactMatch = exactMatch;
    }

    /**
     * Clears the keyword and every search condition back to empty or zero; from, esPageIndex and
     * exactMatch keep their values.
     */
    public void reset() {
        keyWord = "";
        timeType = "";
        sender = "";
        senderId = "";
        fileType = "";
        timeLimit = "";
        timeLimitType = "";
        gt = 0;
        lt = 0;
    }
}
