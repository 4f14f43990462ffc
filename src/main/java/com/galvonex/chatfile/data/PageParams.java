/*
 * Holds paging state for two kinds of list request, sharing limit. One kind is offset based, with
 * separate file and folder offsets, and the other is page based, with a current page and a hasMore
 * flag. Each constructor fills only its own set and leaves the other fields at 0 or false.
 */
package com.galvonex.chatfile.data;

import com.galvonex.chatfile.data.response.GFSearchResult;
import com.galvonex.chatfile.data.response.ListFileResult;

public class PageParams {
    public int limit;
    public int folderOffset;
    public int fileOffset;
    public boolean hasMore;
    public int curPage;


    public PageParams(int fileOff, int folderOff, int limit) {
        this.limit = limit;
        this.fileOffset = fileOff;
        this.folderOffset = folderOff;
    }

    public PageParams(boolean hasMore, int curPage, int limit) {
        this.hasMore = hasMore;
        this.curPage = curPage;
        this.limit = limit;
    }

    public static PageParams fromSearchResult(GFSearchResult result, int limit) {
        return new PageParams(result.hasMore, result.curPage, limit);
    }

    public static PageParams fromListFileResult(ListFileResult result, int limit) {
        return new PageParams(result.getFileOffset(), result.getFolderOffset(), limit);
    }

    /**
     * Starts from the offset constructor and then sets curPage and hasMore by hand, so all five
     * fields carry over and the copy equals this object.
     */
    public PageParams copy() {
        PageParams copy = new PageParams(fileOffset, folderOffset, limit);
        copy.curPage = curPage;
        copy.hasMore = hasMore;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PageParams that = (PageParams) o;

        if (limit != that.limit) return false;
        if (fileOffset != that.fileOffset) return false;
        if (folderOffset != that.folderOffset) return false;
        if (hasMore != that.hasMore) return false;
        return curPage == that.curPage;

    }

    @Override
    public int hashCode() {
        // Mixes the same five fields that equals compares with the usual multiplier 31, so equal
        // objects always get equal hash codes.
        int result = limit;
        result = 31 * result + fileOffset;
        result = 31 * result + folderOffset;
        result = 31 * result + (hasMore ? 1 : 0);
        result = 31 * result + curPage;
        return result;
    }
}
