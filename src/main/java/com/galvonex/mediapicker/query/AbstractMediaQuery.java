/*
 * Template for paged media store queries. Subclasses supply the URI, projection, selection, sort
 * order, limit clause and row mapping. queryPage runs one query through the application's content
 * resolver and maps each row in cursor order.
 */
package com.galvonex.mediapicker.query;

import android.database.Cursor;
import android.net.Uri;

import com.galvonex.app.context.AppContextHolder;

import java.util.ArrayList;

public abstract class AbstractMediaQuery<T> {
    /**
     * The constructor is package-private, so only subclasses in this package can exist.
     */
    AbstractMediaQuery() {
    }
    protected abstract Uri getContentUri();

    protected abstract String[] getProjection();

    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    protected abstract String getSortOrder();

    /**
     * 分页查询的 limit / offset 子句
     */
    protected abstract String getLimitClause(int pageSize,int pageNumber);

    /**
     * 映射成封装数据
     */
    protected abstract T mapCursor(Cursor cursor);

    public ArrayList<T> queryPage(int pageSize,int pageNumber){
        ArrayList<T> resultList=new ArrayList<T>();
        // The limit clause is appended to the sort order string because this query call has no
        // separate limit argument. A null cursor yields an empty list, and rows mapped to null are
        // skipped.
        Cursor cursor = AppContextHolder.getApplication().getContentResolver().query(
                    getContentUri(),
                    getProjection(),
                    getSelection(),
                    getSelectionArgs(),
                    getSortOrder()+getLimitClause(pageSize,pageNumber));
        if(cursor!=null){
            while (cursor.moveToNext()){
               T data= mapCursor(cursor);
                if(data!=null){
                    resultList.add(data);
                }
            }
            cursor.close();
        }
        return resultList;
    }



}
