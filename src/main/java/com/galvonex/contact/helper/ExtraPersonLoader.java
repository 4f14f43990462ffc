/*
 * Downloads a line-by-line JSON file of extra contacts to the cache directory, parses each line
 * into database values and bulk-inserts them in batches. loadExtraPersons drives the flow: it
 * checks whether the local table is empty, fetches the file through downloadContactFile, streams
 * it, tracks the newest metadata update time with parseTime, and flushes rows through
 * insertContacts. The saved update time is what the next download request sends, so each load only
 * asks for what changed since the last complete run. The instance is a lazily created singleton.
 */
package com.galvonex.contact.helper;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.contact.domain.ContactExtPersons;
import com.galvonex.contact.domain.ContactExtPersonsTypeAdapter;
import com.galvonex.contact.request.DownloadContactExtPersonInfoRequest;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.TimeFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.ui.utils.GlobalState;
import com.melvenix.android.dao.DatabaseManager;

/**
 * @introduction 获取额外联系人
 */
public class ExtraPersonLoader {

    private static ExtraPersonLoader instance;
    /**
     * Each full batch holds 3501 records, because the flush fires only once the counter is greater
     * than this value.
     */
    private static int batchSize = 3500;
    /**
     * Target name under CommonConstants.CACHE_DIR; the same path is rebuilt on every exit path to
     * delete the downloaded file.
     */
    private String fileName = "xtContactExtP.ry";

    private ExtraPersonLoader(){}

    public static ExtraPersonLoader getInstance(){
        if(instance==null){
            instance = new ExtraPersonLoader();
        }
        return instance;
    }

    /**
     * Blocks on NetworkManager.performRequest and asks for changes since the stored update time,
     * not the argument passed to loadExtraPersons. Returns the saved file on success, or null
     * after logging the server error code and message.
     */
    private File downloadContactFile() {
        Logger.i("dalvikvm-ExtraPersonFromContact", "开始下载手机联系人");
        DownloadContactExtPersonInfoRequest downloadOrgsRequest = new DownloadContactExtPersonInfoRequest();
        downloadOrgsRequest.setParams(UserPrefs.getContactExtFriendUpdateTime());
        downloadOrgsRequest.setTargetFilePath(CommonConstants.CACHE_DIR + fileName);
        Response<File> result = (Response) NetworkManager.getInstance().performRequest(downloadOrgsRequest);
        if (result.isSuccess()) {
            return result.getResult();
        }
        Logger.e("dalvikvm-ExtraPersonFromContact", "下载通讯录文件失败:(" + result.getError().getErrorCode() + ")" + result.getError().getErrorMessage());
        return null;
    }

    /**
     * A null or unparsable string yields 0, which never beats the running maximum in
     * loadExtraPersons, so such a time is ignored.
     */
    private long parseTime(String time) {
        long rtn = 0L;
        try {
            rtn = TimeFormatter.getDateTimeSecondFormat().parse(time).getTime();
        } catch (Exception e) {
        }
        return rtn;
    }

    /**
     * quoteTrigger is false only for a first full load, meaning an empty update time and an empty
     * local table.
     */
    private void insertContacts(List<ContentValues> contacts, boolean quoteTrigger) {
        DatabaseManager.getInstance().bulkInsert(contacts, quoteTrigger);
    }

    /**
     * Returns true after reading to end of file, inserting the remainder and saving the update
     * time, and false when the download fails. On a stop or an exception it returns result, which
     * is true once any non-blank line was handled, even one that failed to parse.
     */
    public boolean loadExtraPersons(String updateTime) {
        long start = System.currentTimeMillis();
        String mUpdateTime = updateTime;
        boolean result = false;
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        boolean quoteTrigger = true;
        try {
            Logger.i("dalvikvm-ExtraPersonFromContact", "updateTime:" + updateTime + "   开始下载服务器端文件...");
            int xtUserLocalSize = DatabaseManager.getInstance().queryCount();
            if (TextUtils.isEmpty(updateTime) && xtUserLocalSize == 0) {
                Logger.i("dalvikvm-ExtraPersonFromContact", "本地没有数据，将直接插入");
                quoteTrigger = false;
            }
            File xtUserFile = downloadContactFile();
            if (xtUserFile == null) {
                Logger.i("dalvikvm-ExtraPersonFromContact", "下载服务器端文件失败...");
                // The streams are still null here, so this only removes any partial file; the
                // finally block repeats the cleanup.
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(reader);
                File file = new File(CommonConstants.CACHE_DIR + this.fileName);
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                }
                return false;
            }
            Logger.i("dalvikvm-ExtraPersonFromContact", "下载服务器端文件成功...文件大小：" + FileUtils2.formatFileSize(xtUserFile.length()));
            inputStream = new FileInputStream(xtUserFile);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(ContactExtPersons.class, new ContactExtPersonsTypeAdapter());
            List<ContentValues> listContentValues = new LinkedList();
            long latestUpdateTime = 0L;
            result = false;
            int batchCount = 0;
            // 中途停止时不入库剩余数据，也不保存更新时间
            boolean stopped = false;
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Clearing GlobalState.lastSelectedEnabled aborts the load. Batches already
                // inserted stay, but the pending rows and the new update time are dropped, so the
                // next run asks again from the old time.
                if (!GlobalState.lastSelectedEnabled) {
                    stopped = true;
                    break;
                }
                if (!StringUtils2.isBlank(line)) {
                    try {
                        ContactExtPersons extPersons = builder.create().fromJson(line, ContactExtPersons.class);
                        // A line without a default phone is metadata. An updateTime line replaces
                        // mUpdateTime only if it is newer, so times of 10:00 then 09:00 leave
                        // 10:00. Otherwise a count is only logged.
                        if (TextUtils.isEmpty(extPersons.defaultPhone)) {
                            if (!TextUtils.isEmpty(extPersons.updateTime)) {
                                String lastUpdateTime = extPersons.updateTime;
                                long lastUpdateTimeLong = parseTime(lastUpdateTime);
                                if (latestUpdateTime < lastUpdateTimeLong) {
                                    mUpdateTime = lastUpdateTime;
                                    latestUpdateTime = lastUpdateTimeLong;
                                }
                                Logger.i("dalvikvm-ExtraPersonFromContact", "服务端文件更新时间   updateTime:" + mUpdateTime);
                            } else if (!TextUtils.isEmpty(String.valueOf(extPersons.count))) {
                                Logger.i("dalvikvm-ExtraPersonFromContact", "服务端文件数量   count:" + extPersons.count);
                            }
                            result = true;
                            continue;
                        }
                        listContentValues.add(extPersons.toCotentValues(false));
                    } catch (Exception e) {
                        result = true;
                        e.printStackTrace();
                        continue;
                    }
                    batchCount++;
                    // The 3501st record triggers the flush. A fresh list replaces the inserted
                    // one, and a 50 ms pause separates large writes.
                    if (batchCount > batchSize) {
                        Logger.i("dalvikvm-ExtraPersonFromContact", "数量大于3500，开始入库" + batchCount);
                        insertContacts(listContentValues, quoteTrigger);
                        listContentValues = new LinkedList();
                        Logger.i("dalvikvm-ExtraPersonFromContact", "数量大于3500，入库结束");
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                        batchCount = 0;
                    }
                    result = true;
                }
            }
            // If no newer metadata time was found, mUpdateTime still holds the argument, and that
            // value is saved.
            if (!stopped) {
                if (batchCount > 0) {
                    Logger.i("dalvikvm-ExtraPersonFromContact", "数量少于3500，开始入库 " + batchCount);
                    insertContacts(listContentValues, quoteTrigger);
                    Logger.i("dalvikvm-ExtraPersonFromContact", "数量少于3500，入库结束 " + batchCount);
                }
                UserPrefs.saveContactExtFriendUpdateTime(mUpdateTime);
                try {
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(reader);
                    File file = new File(CommonConstants.CACHE_DIR + fileName);
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
                return true;
            }
        } catch (IOException e) {
            // Failures are logged and fall through to return result without saving the update
            // time, so rows inserted before the failure may be fetched again.
            Logger.e("dalvikvm-ExtraPersonFromContact", ResourceUtils.getString(R.string.read_file_success), e);
        } catch (Exception e) {
            Logger.e("dalvikvm-ExtraPersonFromContact", ResourceUtils.getString(R.string.update_exception), e);
        } finally {
            // Runs on every exit, including the early returns, so the stream is closed and the
            // cache file removed; closeQuietly tolerates an already closed stream.
            try {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(reader);
                File file = new File(CommonConstants.CACHE_DIR + fileName);
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        Logger.i("dalvikvm-ExtraPersonFromContact", "本次服务端加载总共花费" + (System.currentTimeMillis() - start) + "  rtn:" + result);
        return result;
    }
}
