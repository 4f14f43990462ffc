/*
 * Synchronizes external contacts from the server into the local person cache. updatePersonInfo
 * starts a sync only when the given update time is later than the one saved in UserPrefs, and an
 * AtomicBoolean lets just one sync run at a time. loadFromServer gets a line-delimited JSON file
 * through downloadFile and parses each line with Gson. It writes contact rows to the database in
 * batches and saves the newest update time found. The downloaded file is deleted afterwards, and a
 * broadcast marks the end of each sync attempt.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.SynPerson;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.model.json.SynPersonDeserializer;
import com.dornemex.eas.eclite.ui.utils.GlobalState;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.utils.TimeFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class PersonInfoUpdater {
   private Context context;
   /**
    * This is the download target under CommonConstants.appRootDir; downloadFile writes it and
    * loadFromServer deletes it when done.
    */
   private String cacheFileName = "xtExtra.ry";
   private AtomicBoolean isUpdating = new AtomicBoolean(false);
   /**
    * Shared by all downloadFile calls, it counts retries after a connection reset and goes back to
    * 0 whenever a download succeeds or gives up.
    */
   private static int retryCount = 0;
   private static PersonInfoUpdater instance;
   /**
    * Rows are collected before each database write; because the check is count > insertBatchSize,
    * every full batch holds 3501 rows.
    */
   private static int insertBatchSize = 3500;

   private void saveToDb(List<ContentValues> datas) {
      PersonCacheHelper.getInstance().bulkUpdate(datas);
   }

   /**
    * Only the context passed on the first call is kept; later callers get the same instance with
    * that first context.
    */
   public static PersonInfoUpdater getInstance(Context context) {
      synchronized(PersonInfoUpdater.class) {
         if(instance == null) {
            synchronized(PersonInfoUpdater.class) {
               instance = new PersonInfoUpdater();
               instance.context = context;
            }
         }

         return instance;
      }
   }

   /**
    * Negative counts are stored as 0, so -2 becomes 0. The preference write and the change
    * broadcast happen only when the value differs from the stored one.
    */
   public static void saveApplyCount(int applyNumber) {
      int oldApplyNumber = UserPrefs.getExtFriendApplyNumber();
      if(applyNumber < 0) {
         applyNumber = 0;
      }

      if(oldApplyNumber != applyNumber) {
         UserPrefs.saveExtFriendApplyNumber(applyNumber);
         ResourceUtils.getContext().sendBroadcast(new Intent("dfine_extcontact_apply_no_change"));
      }

   }

   /**
    * Runs on the caller's thread and blocks through the download, parsing and database writes. The
    * argument is the download's since-time, and it is also the value saved if the file holds no
    * newer time.
    */
   private void loadFromServer(String cacheLastUpdatePersonInfoUpdateTime) {
      FileInputStream fileInputStream = null;
      boolean needReload = false;
      BufferedReader br = null;
      String updateTime = cacheLastUpdatePersonInfoUpdateTime;
      long start = System.currentTimeMillis();

      try {
         Logger.i("dalvikvm-ExtraFriends", "开始下载服务器端文件...");
         File dataFile = this.downloadFile(cacheLastUpdatePersonInfoUpdateTime);
         if(dataFile == null) {
            Logger.i("dalvikvm-ExtraFriends", "下载服务器端文件失败...");
            return;
         }

         Logger.i("dalvikvm-ExtraFriends", "下载服务器端文件成功...");
         fileInputStream = new FileInputStream(dataFile);
         InputStreamReader reader = new InputStreamReader(fileInputStream);
         Logger.i("dalvikvm-ExtraFriends", "开始解析文件...");
         br = new BufferedReader(reader);
         // The builder registers SynPersonDeserializer, and gb.create() builds a fresh Gson from
         // it for every line.
         GsonBuilder gb = new GsonBuilder();
         gb.registerTypeAdapter(SynPerson.class, new SynPersonDeserializer());
         long updateTimeTemp = 0L;
         List<ContentValues> cvs = new LinkedList<>();
         int count = 0;
         String line;

         while((line = br.readLine()) != null) {
            if(!GlobalState.lastSelectedEnabled) {
               // Leaves without the summary log; the cache file is still cleaned up
               return;
            }

            if(StringUtils2.isBlank(line)) {
               continue;
            }

            needReload = true;
            try {
               SynPerson person = gb.create().fromJson(line, SynPerson.class);
               // Lines with an id are contact rows; lines without one are metadata carrying either
               // the server's update time or a count.
               if(!TextUtils.isEmpty(person.id)) {
                  cvs.add(person.toCotentValues(false));
               } else {
                  if(!TextUtils.isEmpty(person.updateTime)) {
                     long updateTimeTemp1 = this.parseTimeToMillis(person.updateTime);
                     // Keeps the latest time across all metadata lines: times A, then a later B,
                     // then an earlier C leave B. An unparsable time counts as 0 and never wins.
                     if(updateTimeTemp < updateTimeTemp1) {
                        updateTimeTemp = updateTimeTemp1;
                        updateTime = person.updateTime;
                     }

                     Logger.i("dalvikvm-ExtraFriends", "Load From Server    updateTime:" + updateTime);
                  } else if(!TextUtils.isEmpty(String.valueOf(person.count))) {
                     Logger.i("dalvikvm-ExtraFriends", "Load From Server    count:" + person.count);
                  }

                  continue;
               }
            } catch (Exception parseException) {
               // A line that fails to parse is logged and skipped without stopping the sync.
               parseException.printStackTrace();
               Logger.i("dalvikvm-ExtraFriends", "parse  json Error:" + line);
               continue;
            }

            ++count;
            // With 8000 rows, the writes are 3501, then 3501, then the remaining 998 after the
            // loop; the 50 ms sleep spaces out consecutive batch writes.
            if(count > insertBatchSize) {
               Logger.i("dalvikvm-ExtraFriends", ResourceUtils.getString2(R.string.start_insert_db) + count);
               this.saveToDb(cvs);
               cvs = new LinkedList<>();
               Logger.i("dalvikvm-ExtraFriends", ResourceUtils.getString2(R.string.insert_db_suceess));

               try {
                  Thread.sleep(50L);
               } catch (Exception ignored) {
               }

               count = 0;
            }
         }

         if(count > 0) {
            Logger.i("dalvikvm-ExtraFriends", ResourceUtils.getString2(R.string.parse_js) + (System.currentTimeMillis() - start));
            Logger.i("dalvikvm-ExtraFriends", ResourceUtils.getString2(R.string.start_insert_db) + count);
            this.saveToDb(cvs);
            Logger.i("dalvikvm-ExtraFriends", ResourceUtils.getString2(R.string.insert_db_success) + count);
         }

         // This is reached only when the loop ends normally, so an abort or exception keeps the
         // old saved time and the next sync starts from it again.
         UserPrefs.saveExtFriendUpdateTime(updateTime);
      } catch (IOException ioException) {
         Logger.e("dalvikvm-ExtraFriends", ResourceUtils.getString2(R.string.read_file_success), ioException);
      } catch (Exception exception) {
         Logger.e("dalvikvm-ExtraFriends", ResourceUtils.getString2(R.string.update_exception), exception);
      } finally {
         try {
            Logger.i("dalvikvm-ExtraFriends", "cacheLastUpdatePersonInfoUpdateTime:" + updateTime);
            IOUtils.closeQuietly(fileInputStream);
            IOUtils.closeQuietly(br);
            // The file is deleted on every exit path, including the early return inside the loop.
            File cacheFile = new File(CommonConstants.appRootDir + this.cacheFileName);
            if(cacheFile.exists()) {
               cacheFile.delete();
            }
         } catch (Exception ignored) {
         }
      }

      Logger.i("dalvikvm-ExtraFriends", "Load From Server use:" + (System.currentTimeMillis() - start) + "  rtn:" + needReload);
   }

   /**
    * Returns the cache file, or null when the server yields no stream or the request fails. A
    * "Connection reset by peer" error is retried by recursion at most twice, so there are up to
    * three attempts.
    */
   private File downloadFile(String updateTime) {
      Logger.i("dalvikvm-ExtraFriends", ResourceUtils.getString2(R.string.start_download_ext_friend_data));
      long start = System.currentTimeMillis();
      File cacheFile = new File(CommonConstants.appRootDir + this.cacheFileName);

      try {
         String url = UrlUtils.buildUrl("/openaccess/extcontact/getextpersonsbyupdatetime");
         Logger.i("dalvikvm-ExtraFriends", ResourceUtils.getString2(R.string.request_address) + url.toString());
         DownloadOutsideFriendRequest request = new DownloadOutsideFriendRequest(url);
         request.setUpdateTime(updateTime);
         InputStream inputStream = NetworkManager.getInstance().performRequest(request).getResult();
         if(inputStream == null) {
            Logger.i("dalvikvm-ExtraFriends", "下载通讯录文件，inputStream 为空");
            return null;
         }

         Logger.i("dalvikvm-ExtraFriends", "Load From Server begin");
         FileUtils.copyInputStreamToFile(inputStream, cacheFile);
         Logger.i("dalvikvm-ExtraFriends", "Load From Server    lastUpdateTime:" + updateTime + "cost:" + (System.currentTimeMillis() - start));
      } catch (Throwable throwable) {
         if(isConnectionReset(throwable) && retryCount < 2) {
            ++retryCount;
            return this.downloadFile(updateTime);
         }

         throwable.printStackTrace();
         Logger.i("dalvikvm-ExtraFriends", "Download file fail");
         retryCount = 0;
         return null;
      }

      Logger.i("dalvikvm-ExtraFriends", "Download file ok");
      retryCount = 0;
      return cacheFile;
   }

   /**
    * Parses with TimeFormatter's date-time-second format and returns 0 for input that fails to
    * parse, which the comparisons treat as the oldest time.
    */
   private long parseTimeToMillis(String timeStr) {
      long timeLong = 0L;

      try {
         Date date = TimeFormatter.getDateTimeSecondFormat().parse(timeStr);
         timeLong = date.getTime();
      } catch (Exception ignored) {
      }

      return timeLong;
   }

   private static boolean isConnectionReset(Throwable e) {
      if(e != null && e.getMessage() != null && e.getMessage().contains("Connection reset by peer")) {
         Logger.i("请求消息(/openaccess/contacts/getextpersonsbyupdatetime)：失败，符合重试条件,正在重试...");
         return true;
      } else {
         return false;
      }
   }

   public void updatePersonInfo(String cacheLastUpdatePersonInfoUpdateTime) {
      String updateTime = UserPrefs.getExtFriendUpdateTime();
      long timeLong = 0L;
      if(!TextUtils.isEmpty(updateTime)) {
         timeLong = this.parseTimeToMillis(updateTime);
      }

      long timeLong2 = this.parseTimeToMillis(cacheLastUpdatePersonInfoUpdateTime);
      // A given time that is not strictly later than the saved one ends here; an unparsable given
      // time parses to 0 and always ends here.
      if(timeLong2 <= timeLong) {
         return;
      }

      if(!GlobalState.lastSelectedEnabled) {
         Logger.i("dalvikvm-ExtraFriends", "DfineAction.insertEnable == false");
      } else {
         // compareAndSet lets only one caller run the sync; a concurrent caller falls through to
         // the in-progress log.
         if(this.isUpdating.compareAndSet(false, true)) {
            Logger.i("dalvikvm-ExtraFriends", "UpdatePersonInfoUtil begin...");

            try {
               this.isUpdating.set(true);
               this.loadFromServer(cacheLastUpdatePersonInfoUpdateTime);
            } finally {
               // The flag is cleared and the broadcast sent even if loadFromServer throws or
               // downloads nothing.
               this.isUpdating.set(false);
               ResourceUtils.getContext().sendBroadcast(new Intent("define_extcontact_add_friend"));
            }

            return;
         }

         Logger.i("dalvikvm-ExtraFriends", "updating ExtraFriends ,on progress");
      }

   }
}
