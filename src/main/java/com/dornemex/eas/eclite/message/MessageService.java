/*
 * Synchronises the local contact cache from a downloaded file holding one JSON record per line.
 * update refuses disabled or overlapping runs and then calls doUpdate. doUpdate downloads the file
 * through downloadFile, parses each line with Gson and writes person records to SearchCache in
 * batches, tracking the newest server updateTime it sees. That time is written back on every exit
 * from doUpdate. Records for the current user also refresh Me through updateOwnInfo. The updating
 * flag is the state shared between calls.
 */
package com.dornemex.eas.eclite.message;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.domain.SynPerson;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.b.ActivePersonFilter;
import com.dornemex.eas.eclite.b.SearchCache;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.json.SynPersonDeserializer;
import com.dornemex.eas.eclite.ui.utils.GlobalState;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.event.AvatarChangeEvent;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.DownloadPersonInfoRequest;
import com.galvonex.utils.TimeFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

public final class MessageService {

    private static final String TAG = "bf";
    /**
     * Set while a sync runs, so a second caller gets 6002 instead of starting another pass.
     */
    private static AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Copies profile fields into Me only when the record's id is non-null and equals the current
     * user's id. After Me.put it sends the admin-changed broadcast, whether or not isAdmin
     * actually changed.
     */
    public static void updateOwnInfo(SynPerson p) {
        Me me = Me.get();
        String personId = p.id;
        if (personId != null && personId.equals(me.id)) {
            Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.update_own_info) + personId);
            me.jobTitle = p.jobTitle;
            me.department = p.department;
            me.isAdmin = p.isAdmin;
            me.photoUrl = p.photoUrl;
            me.name = p.name;
            me.gender = p.gender;

            Me.put(me);
            MelvenixApplication.getContext().sendBroadcast(new Intent("com.melvenix.action.me.admin_changed"));
        }
    }

    /**
     * Downloads the contact file to a fixed path under the app root, passing the cached last
     * update time as the request parameter. On failure it logs the error code and message and
     * returns null.
     */
    private static File downloadFile() {
        DownloadPersonInfoRequest mDownloadPersonInfoRequest = new DownloadPersonInfoRequest();
        mDownloadPersonInfoRequest.setParams(Cache.getLastUpdatePersonInfoUpdateTime());
        mDownloadPersonInfoRequest.setTargetFilePath(CommonConstants.appRootDir + "xt.ry");
        Response downloadPersonResponse = NetworkManager.getInstance().performRequest(mDownloadPersonInfoRequest);
        if (downloadPersonResponse.isSuccess()) {
            File file = (File) downloadPersonResponse.getResult();
            return file;
        } else {
            Logger.e("dalvikvm-T9", "下载通讯录文件失败:(" + downloadPersonResponse.getError().getErrorCode() + ")"
                    + downloadPersonResponse.getError().getErrorMessage());
            return null;
        }
    }

    /**
     * Returns 6001 when sync is disabled and 6002 when another sync holds the flag; otherwise it
     * returns doUpdate's code. compareAndSet checks and claims the flag in one atomic step, and
     * the finally clears it even if doUpdate throws.
     */
    public static int update() {
        if (!GlobalState.lastSelectedEnabled) {
            Logger.i("dalvikvm-T9", "DfineAction.insertEnable == false");
            return 6001;
        }
        if (!updating.compareAndSet(false, true)) {
            Logger.i("dalvikvm-T9", "updating T9 ,on progress");
            return 6002;
        }

        try {
            updating.set(true);
            Logger.i("dalvikvm-T9", "UpdatePersonInfoUtil begin...");
            Logger.i("dalvikvm-T9", "UpdatePersonInfoUtil begin really...");
            return doUpdate();
        } finally {
            updating.set(false);
        }

    }

    /**
     * The result is 6010 when the file has no non-blank line, 6003 when the download fails and
     * 6004 when sync is disabled mid-read. It is 0 once any non-blank line is read, even if later
     * parsing or writing fails.
     */
    private static int doUpdate() {
        long currentTimeMillis = System.currentTimeMillis();
        int resultCode = 6010;
        String timeStamp = Cache.getLastUpdatePersonInfoUpdateTime();
        // Stays true unless both the stored timestamp and the local contact table are empty; the
        // value is passed to every saveSearchData call.
        boolean initialized = true;

        File file = null;
        BufferedReader bufferedReader = null;
        try {
            int localCount = PersonCacheHelper.getInstance().countAll(false);
            //本地没有时间戳且没有联系人数据时，视为未初始化
            if (TextUtils.isEmpty(timeStamp) && localCount == 0) {
                initialized = false;
                Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.local_has_no_data_and_download));
            }

            Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.begin_download_file));
            file = downloadFile();
            if (file == null) {
                Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.download_file_failed));
                resultCode = 6003;
                return resultCode;
            }
            Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.download_success) + FileUtils2.formatFileSize(file.length()));
            Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.start_analyse_file));

            int count = 0;
            long maxUpdateTime = 0;
            String jsonString = null;

            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            boolean isInsertSuccess = false;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(SynPerson.class, new SynPersonDeserializer());
            List<ContentValues> synPersons = new ArrayList<ContentValues>(3500);
            Gson gson = gsonBuilder.create();
            while ((jsonString = bufferedReader.readLine()) != null) {
                // Checked on each line, so a disable during a long read stops the loop. timeStamp
                // is reset to the cached value, so the finally block writes back nothing new.
                if (!GlobalState.lastSelectedEnabled) {
                    timeStamp = Cache.getLastUpdatePersonInfoUpdateTime();
                    return 6004;
                }

                if (StringUtils2.isBlank(jsonString)) {
                    continue;
                }
                //读到非空行后结果码置为成功
                resultCode = 0;
                SynPerson p = null;

                try {
                    p = gson.fromJson(jsonString, SynPerson.class);
                    //根据返回的消息id不同，执行不同的操作
                    if (!TextUtils.isEmpty(p.id)) {

                        // A record for the current user also refreshes Me and posts an avatar
                        // event on the main thread, then is batched like any other person.
                        if (Me.get().id.equals(p.id)) {
                            updateOwnInfo(p);
                            BusProvider.postOnMain(new AvatarChangeEvent());
                        }

                        synPersons.add(p.toCotentValues(true));
                        count++;
                    } else if (!TextUtils.isEmpty(p.updateTime)) {
                        // An unparsable time yields 0, which never beats the starting
                        // maxUpdateTime of 0, so such a line cannot change timeStamp.
                        long updateTime = parseUpdateTime(p.updateTime);
                        if (maxUpdateTime < updateTime) {
                            maxUpdateTime = updateTime;
                            timeStamp = p.updateTime;
                        }
                        Logger.i("dalvikvm-T9", "Load From Server    updateTime:" + timeStamp);
                        // Records the local wall-clock time of this sync, separately from the
                        // server timestamp saved in the finally block.
                        Cache.saveLastUpdatePersonInfoTime(new Date().getTime());
                    } else if (!TextUtils.isEmpty(String.valueOf(p.count))) {
                        Logger.i("dalvikvm-T9", "Load From Server    count:" + p.count);
                    }
                } catch (Exception e) {
                    Logger.i("dalvikvm-T9", "parse json Error:" + jsonString);
                    continue;
                }
                //每满一批写入一次数据库
                if (count > 3500) {
                    Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.start_insert_db) + count);
                    SearchCache.getInstance().saveSearchData(synPersons, initialized);
                    count = 0;
                    synPersons = new ArrayList<ContentValues>(3500);
                    isInsertSuccess = true;
                    Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.insert_db_suceess));
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
            }
            // Flushes the last partial batch. Only this path enables the ActivePersonFilter
            // switch, so a run whose records all went out in full batches leaves the switch
            // untouched.
            if (count > 0) {
                Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.parse_js) + (System.currentTimeMillis() - currentTimeMillis));
                Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.start_insert_db) + count);
                SearchCache.getInstance().saveSearchData(synPersons, initialized);
                Logger.i("dalvikvm-T9", ResourceUtils.getString2(R.string.insert_db_success) + count);
                isInsertSuccess = true;
                ActivePersonFilter.getInstance().setSwitchEnabled(true);
            }
            // A run that wrote no records still calls saveSearchData once, with null instead of a
            // list.
            if (!isInsertSuccess) {
                SearchCache.getInstance().saveSearchData(null, initialized);
            }
            PersonDetail personDetail = Cache.getPersonDetail(Me.get().id);
            if (personDetail != null) {//自己的名片以企业ExtID保存
                personDetail.id = Me.get().getExtId();
                PersonCacheHelper.getInstance().save(personDetail);
            }
        } catch (IOException e) {
            Logger.e("dalvikvm-T9", "read file Error!", e);
            // On failure the timestamp reverts to the cached value, so the next download starts
            // from the same point.
            timeStamp = Cache.getLastUpdatePersonInfoUpdateTime();
        } catch (Exception e) {
            Logger.e("dalvikvm-T9", "_update in Exception!", e);
            timeStamp = Cache.getLastUpdatePersonInfoUpdateTime();
        } finally {

            //重置更新时间
            try {
                Logger.i("dalvikvm-T9", "cacheLastUpdatePersonInfoUpdateTime:" + timeStamp);
                // Runs on every exit from the try, early returns included, so timeStamp is written
                // back and the downloaded file is removed; any error raised here is swallowed.
                Cache.saveLastUpdatePersonInfoUpdateTime(timeStamp);
                IOUtils.closeQuietly(bufferedReader);
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
        Logger.i("dalvikvm-T9", "Load From Server use:" + (System.currentTimeMillis() - currentTimeMillis) + "  result:"
                + resultCode);
        return resultCode;
    }

    /**
     * Parses with the shared second-precision date-time format and returns 0 for any parse failure
     * instead of throwing.
     */
    private static long parseUpdateTime(String timeString) {
        try {
            SimpleDateFormat sdf = TimeFormatter.getDateTimeSecondFormat();
            Date date = sdf.parse(timeString);
            return date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
