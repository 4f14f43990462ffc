/*
 * A StorageSource backed by the content provider URI fileStorageDownloadUri, through
 * AbstractDataHelper. It maps YzjStorageData to and from the FileDownload columns. Reads and
 * writes hold MelvenixDbBuilder.DBLock, so they never interleave with other work on that lock. The
 * interface methods delegate to private query helpers. isFileDownloaded and findAvailableName both
 * look up rows with the same fileName and treat a row as the same file when its source URL carries
 * the same fileId or urlmd5 query parameter.
 */
package com.galvonex.filestore.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.dao.XTMelvenixProvider;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.filemanager.api.core.storage.StorageSource;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件仓库本地持久操作类
 */
public class FileDownloadPersistOperator extends AbstractDataHelper implements StorageSource {

    public FileDownloadPersistOperator(Context context) {
        super(context);
    }

    /**
     * The keys match the column names in FileDownloadStoreItem. Numeric fields such as fileSize go
     * into VARCHAR columns, which SQLite stores as text. cursorToData parses them back.
     */
    private ContentValues toContentValues(YzjStorageData data) {
        ContentValues values = new ContentValues();
        values.put("fileKey", data.fileKey);
        values.put("fileName", data.fileName);
        values.put("displayName", data.displayName);
        values.put("fileExt", data.fileExt);
        values.put("fileSize", data.fileSize);
        values.put("source", data.source);
        values.put("downloadTime", data.downloadTime);
        values.put("sourceName", data.sourceName);
        return values;
    }

    public int removeItem(YzjStorageData data) {
        return 0;
    }

    public void insertItem(YzjStorageData data) {
        // All database access in this class holds MelvenixDbBuilder.DBLock.
        synchronized (MelvenixDbBuilder.DBLock) {
            ContentValues values = toContentValues(data);
            Object result = null;
            // The insert runs only when countMatching reports zero. Otherwise result stays null,
            // and null is what gets logged.
            if (countMatching(data) == 0) {
                result = insert(values);
            }
            Logger.d("FileDownloadDB", "insert result：" + result);
        }
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.fileStorageDownloadUri;
    }

    @Override
    public CursorLoader getCursorLoader() {
        CursorLoader loader = new CursorLoader(getContext(),
                getContentUri(),
                null,
                null,
                null,
                null);
        return loader;
    }

    public int countMatching(YzjStorageData data) {
        return 0;
    }

    public YzjStorageData queryOne(String tagName) {
        return null;
    }

    @Override
    public int update(Object data) {
        // The argument is cast to YzjStorageData, so any other type throws ClassCastException.
        return countMatching((YzjStorageData) data);
    }

    /**
     * Static, so it can read any cursor positioned on a FileDownload row. It looks each column up
     * by name. An empty fileSize or downloadTime becomes 0, and "2048" becomes 2048. A non-numeric
     * value throws NumberFormatException, which is caught and logged. The partly filled object is
     * still returned, so source and sourceName, which are read after the numbers, stay at their
     * defaults.
     */
    public static YzjStorageData cursorToData(Cursor cursor) {
        YzjStorageData data = new YzjStorageData();
        try {
            int columnIndex;
            columnIndex = cursor.getColumnIndex("fileKey");
            data.fileKey = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("fileName");
            data.fileName = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("displayName");
            data.displayName = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("fileExt");
            data.fileExt = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndex("fileSize");
            String key = cursor.getString(columnIndex);
            data.fileSize = TextUtils.isEmpty(key)?0:Long.parseLong(key);

            columnIndex = cursor.getColumnIndex("downloadTime");
            key = cursor.getString(columnIndex);
            data.downloadTime = TextUtils.isEmpty(key)?0:Long.parseLong(key);

            columnIndex = cursor.getColumnIndex("source");
            data.source = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("sourceName");
            data.sourceName = cursor.getString(columnIndex);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return data;
    }

    @Override
    public Object query(String tagName) {
        return queryOne(tagName);
    }

    /**
     * Returns every row, or an empty list (never null) when there are none or the query fails.
     */
    public List<YzjStorageData> queryAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            List<YzjStorageData> fileItems = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = query(null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        fileItems.add(cursorToData(cursor));
                    }
                    // The cursor is closed here on the normal path. The finally block closes it
                    // when an exception skips this line, and the isClosed check stops it being
                    // closed twice.
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return fileItems;
        }
    }

    /**
     * Exact match on the fileName column. It may return several rows, or an empty list.
     */
    private List<YzjStorageData> queryByFileName(String fileName) {
        synchronized (MelvenixDbBuilder.DBLock) {
            List<YzjStorageData> fileItems = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = query(null, "fileName=?", new String[]{fileName}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        fileItems.add(cursorToData(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return fileItems;
        }
    }

    /**
     * Reads only the first row whose displayName matches. It returns null when nothing matches or
     * the query throws.
     */
    private YzjStorageData queryByDisplayName(String displayName) {
        synchronized (MelvenixDbBuilder.DBLock) {
            YzjStorageData fileItem = null;
            Cursor cursor = null;
            try {
                cursor = query(null, "displayName=?", new String[]{displayName}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if(cursor.moveToFirst()){
                        fileItem = cursorToData(cursor);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return fileItem;
        }
    }

    @Override
    public void clearAllCache() {
        deleteAll();
    }

    @Override
    public void saveData(YzjStorageData fileItem) {
        insertItem(fileItem);
    }

    @Override
    public List<YzjStorageData> getCachedStorages() {
        return queryAll();
    }

    /**
     * Items that are null are skipped; an item of any other type throws ClassCastException. For
     * example, [a, null, b] writes two rows, all in one call to the ContentValues[] overload.
     */
    @Override
    public void bulkInsert(List itemList) {
        synchronized (MelvenixDbBuilder.DBLock) {
            //批量写入数据
            ArrayList<ContentValues> values = new ArrayList<>();
            for (Object item : itemList) {
                YzjStorageData data = (YzjStorageData) item;
                if (data == null) {
                    continue;
                }

                values.add(toContentValues(data));
            }
            bulkInsert(values.toArray(new ContentValues[values.size()]));
            Logger.d("FileDownloadDB", "批量写入文件数据到database.");
        }
    }

    /**
     * Rows are skipped if the new source or the stored source is empty. Otherwise both are parsed
     * as URIs. fileId is compared first, and urlmd5 only when fileId does not match. A non-empty
     * value equal on both sides counts as a match. For example, a new source with fileId=7 matches
     * a stored source with fileId=7&urlmd5=x. If source is empty, every row is skipped and the
     * result is false.
     */
    @Override
    public boolean isFileDownloaded(String fileName, String source) {
        List<YzjStorageData> infos = queryByFileName(fileName);
        if (ResourceUtils.isEmpty(infos)) {
            return false;
        }
        for (YzjStorageData info : infos) {
            if (TextUtils.isEmpty(source) || TextUtils.isEmpty(info.source)) {
                continue;
            }

            Uri newUri = Uri.parse(source);
            Uri oldUri = Uri.parse(info.source);
            String newFid = newUri.getQueryParameter("fileId");
            String newUrl = newUri.getQueryParameter("urlmd5");
            String oldFid = oldUri.getQueryParameter("fileId");
            String oldUrl = oldUri.getQueryParameter("urlmd5");
            if (!TextUtils.isEmpty(newFid) && TextUtils.equals(newFid, oldFid)) {
                //如果fileid相同
                return true;
            } else if (!TextUtils.isEmpty(newUrl) && TextUtils.equals(newUrl, oldUrl)) {
                //如果urlmd5相同
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same fileId-then-urlmd5 test as isFileDownloaded. The first matching row's stored
     * displayName is returned, so a repeat download reuses its earlier name. With no match,
     * fileName is returned unchanged.
     */
    @Override
    public String findAvailableName(String fileName, String source) {
        List<YzjStorageData> infos = queryByFileName(fileName);
        if (ResourceUtils.isEmpty(infos)) {
            return fileName;
        }
        for (YzjStorageData info : infos) {
            if (TextUtils.isEmpty(source) || TextUtils.isEmpty(info.source)) {
                continue;
            }

            Uri newUri = Uri.parse(source);
            Uri oldUri = Uri.parse(info.source);
            String newFid = newUri.getQueryParameter("fileId");
            String newUrl = newUri.getQueryParameter("urlmd5");
            String oldFid = oldUri.getQueryParameter("fileId");
            String oldUrl = oldUri.getQueryParameter("urlmd5");
            if (!TextUtils.isEmpty(newFid) && TextUtils.equals(newFid, oldFid)) {
                //如果fileid相同
                return info.displayName;
            } else if (!TextUtils.isEmpty(newUrl) && TextUtils.equals(newUrl, oldUrl)) {
                //如果urlmd5相同
                return info.displayName;
            }
        }
        return fileName;
    }

    /**
     * Removes every row with this fileKey and returns the count reported by the helper's delete.
     */
    public int delete(String fileKey) {
        synchronized (MelvenixDbBuilder.DBLock) {
            int result = delete("fileKey=?", new String[]{fileKey});
            Logger.d("FileDownloadDB", "删除指定文件 key =" + fileKey +",result="+result);
            return result;
        }
    }

    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            // A null selection and null arguments put no filter on the delete.
            int result = delete(null, null);
            Logger.d("FileDownloadDB", "删除全部文件数据，返回状态:"+result);
            return result;
        }
    }

    @Override
    public int delelteItem(Object data) {
        // The argument is cast to YzjStorageData before delegating, so any other type throws
        // ClassCastException.
        return removeItem((YzjStorageData)data);
    }

    @Override
    public void removeByKey(String fileKey) {
        // The deleted-row count is dropped.
        delete(fileKey);
    }

    @Override
    public List<YzjStorageData> queryByUser(String fileName) {
        // Despite the method name, this matches on the fileName column.
        return queryByFileName(fileName);
    }

    @Override
    public YzjStorageData queryByName(String name) {
        // Matches on displayName and returns only the first matching row, or null.
        return queryByDisplayName(name);
    }

    @Override
    public int deleteMore(int needDeleteCount) {
        return 0;
    }
}
