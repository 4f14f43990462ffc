/*
 * Uploads local files and downloads remote ones, and turns the network outcomes into typed updates
 * for listeners. Each outcome calls notifyUpdate with an UpdateType and an argument array.
 * dispatchUpdate casts those entries back to the types that listener method expects, so the array
 * layout for each type must change in step on both sides. An upload runs as a blocking request
 * inside BackgroundTask. A download is queued on NetworkManager and reports progress, success and
 * failure through a callback.
 */
package com.melvenix.android.bizservice.service;

import android.os.Message;
import android.text.TextUtils;

import com.melvenix.android.bizservice.BaseObservableService;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.galvonex.filemanager.api.core.FileDownType;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AbsDownloadFileRequest;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.request.lightapp.YzjLightAppDownloadRequest;
import com.galvonex.utils.PathUtils;
import com.melvenix.android.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadAndDownloadService
  extends BaseObservableService<BaseObservableService.Listener, UploadAndDownloadService.UpdateType>
{
  /**
   * Uploads with the open-file flag set on the request.
   */
  public void uploadAndOpenFiles(List<String> filePaths)
  {
    uploadLocalFiles(filePaths, true);
  }
  
  /**
   * Sends one update to one listener by its type; a listener that does not implement the matching
   * sub-interface is skipped. Argument layouts: upload success is name, id and md5; download
   * success is id and path; download failure is id; progress is id and an Integer.
   */
  @Override
  protected void dispatchUpdate(BaseObservableService.Listener listener, UpdateType request, Object... objects)
  {
    switch (request) {
    case UPLOAD_FILE_TO_SERVER_SUCCESS: 
      if ((listener instanceof UploadListener)) {
        ((UploadListener)listener).onUploadSuccess((String)objects[0], (String)objects[1], (String)objects[2]);
      }
      
      break;
    // Upload failure updates carry no arguments, so the listener gets an empty message.
    case UPLOAD_FILE_TO_SERVER_FAIL: 
      if ((listener instanceof UploadListener)) {
        ((UploadListener)listener).onUploadFailed("");
      }
      
      break;
    case DOWNLOAD_FILE_SUCCESS: 
      if ((listener instanceof DownloadListener)) {
        ((DownloadListener)listener).onDownloadSuccess((String)objects[0], (String)objects[1]);
      }
      break;
    case DOWNLOAD_FILE_FILE: 
      if ((listener instanceof DownloadListener)) {
        ((DownloadListener)listener).onDownloadFailed((String)objects[0]);
      }
      break;
    case DOWNLOAD_FILE_PROCESS: 
      if ((listener instanceof DownloadListener)) {
        ((DownloadListener)listener).onDownloadProgress((String)objects[0], ((Integer)objects[1]).intValue());
      }
      break;
    }
  }
  
  /**
   * Queues the download and returns at once. Every callback reports against the fileId given here,
   * which is how listeners tell parallel downloads apart.
   */
  public void downloadFile(final String fileId, final FileDownType fileDownType, final String localPath)
  {
    // Only the id is set on this object, and onSuccess reuses the same instance to build the audio
    // and video result paths.
    KdFileInfo fileInfo = new KdFileInfo();
    fileInfo.setFileId(fileId);
    YzjLightAppDownloadRequest request = new YzjLightAppDownloadRequest(fileInfo, localPath, fileDownType, new AbsDownloadFileRequest.DownloadCallback() {
      @Override
      public void onSuccess(String path) {
        // A result path is built for audio and video. For other types the path given to this
        // callback is reported.
        String resultPath = path;
        if (fileDownType == FileDownType.audio) {
          String dirPath = PathUtils.getAudioDirPath(localPath);
          resultPath = PathUtils.buildFilePath(AppConfig.isMixed(), dirPath, fileInfo);
        } else if (fileDownType == FileDownType.video) {
          String dirPath = PathUtils.getVideoDirPath(localPath);
          resultPath = PathUtils.buildFilePath(AppConfig.isMixed(), dirPath, fileInfo);
        }
        // Failure is reported when no path is available, so listeners always see a result.
        if (!TextUtils.isEmpty(resultPath)) {
          UploadAndDownloadService.this.notifyUpdate(UploadAndDownloadService.UpdateType.DOWNLOAD_FILE_SUCCESS, new Object[] { fileId, resultPath });
        } else {
          UploadAndDownloadService.this.notifyUpdate(UploadAndDownloadService.UpdateType.DOWNLOAD_FILE_FILE, new Object[] { fileId });
        }
      }
      
      @Override
      public void onFailure() {
        UploadAndDownloadService.this.notifyUpdate(UploadAndDownloadService.UpdateType.DOWNLOAD_FILE_FILE, new Object[] { fileId });
      }
      
      @Override
      public void onProgress(int fileProgress) {
        // Boxed as Integer because dispatchUpdate casts objects[1] to Integer before unboxing it.
        UploadAndDownloadService.this.notifyUpdate(UploadAndDownloadService.UpdateType.DOWNLOAD_FILE_PROCESS, new Object[] { fileId, Integer.valueOf(fileProgress) });
      }
    });
    NetworkManager.getInstance().enqueue(request);
  }
  
  /**
   * Filters the paths, then sends them all in one request on a background task; listeners hear
   * only the first returned file's name, id and md5. Example: for "", an existing "/a.txt" and a
   * missing "/b.txt", only "/a.txt" is sent.
   */
  public void uploadLocalFiles(List<String> filePaths, final boolean openFile)
  {
    List<File> filesToUpload = new ArrayList();
    List<String> validPaths = new ArrayList<String>();
    for (String filePath : filePaths) {
      if (!TextUtils.isEmpty(filePath)) {
        File file = new File(filePath);
        if (file.exists()) {
          filesToUpload.add(file);
          validPaths.add(filePath);
        }
      }
    }
    final SendShareLocalFileRequest request = new SendShareLocalFileRequest(null);
    // The request receives only the paths that are non-empty and exist.
    request.setFilePaths(validPaths);
    // When openFile is false the setter is not called, so the request keeps its own default.
    if (openFile) {
      request.setOpenFile(true);
    }
    
    BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback()
    {
      // Filled by run and read later by onSuccess, which carries the result between the two
      // callbacks.
      Response<List<KdFileInfo>> response;
      
      @Override
      public void run(Object param)
        throws AbsException
      {
        this.response = NetworkManager.getInstance().performRequest(request);
      }
      
      @Override
      public void onFail(Object param, AbsException exception)
      {
        // An exception thrown from run in performRequest ends up here as a failure with no
        // arguments.
        UploadAndDownloadService.this.notifyUpdate(UploadAndDownloadService.UpdateType.UPLOAD_FILE_TO_SERVER_FAIL, new Object[0]);
      }
      
      @Override
      public void onSuccess(Object param)
      {
        // The result is read before the success flag is checked, but it is used only on the
        // success path.
        List<KdFileInfo> list = (List)this.response.getResult();
        if (this.response.isSuccess()) {
          // A successful response with a null or empty list is still reported as an upload
          // failure.
          if ((list != null) && (list.size() > 0)) {
            UploadAndDownloadService.this.notifyUpdate(UploadAndDownloadService.UpdateType.UPLOAD_FILE_TO_SERVER_SUCCESS, new Object[] { list.get(0).getFileName(), list.get(0).getFileId(), list.get(0).getMd5() });

          }
          else
          {
            UploadAndDownloadService.this.notifyUpdate(UploadAndDownloadService.UpdateType.UPLOAD_FILE_TO_SERVER_FAIL, new Object[0]);
          }
        } else {
          UploadAndDownloadService.this.notifyUpdate(UploadAndDownloadService.UpdateType.UPLOAD_FILE_TO_SERVER_FAIL, new Object[0]);
        }
        
      }
      
    });
  }
  
  /**
   * In this service onUploadFailed only ever receives an empty string.
   */
  public static abstract interface UploadListener
    extends BaseObservableService.Listener
  {
    public abstract void onUploadSuccess(String fileName, String fileId, String md5);
    
    public abstract void onUploadFailed(String message);
  }
  
  public static abstract interface DownloadListener
    extends BaseObservableService.Listener
  {
    public abstract void onDownloadSuccess(String fileId, String filePath);
    
    public abstract void onDownloadFailed(String fileId);
    
    public abstract void onDownloadProgress(String fileId, int progress);
  }
  
  /**
   * Each constant picks one branch in dispatchUpdate; DOWNLOAD_FILE_FILE is the download failure
   * update and DOWNLOAD_FILE_PROCESS the progress update.
   */
  public static enum UpdateType
  {
    UPLOAD_FILE_TO_SERVER_SUCCESS, 
    
    
    UPLOAD_FILE_TO_SERVER_FAIL, 
    
    
    DOWNLOAD_FILE_SUCCESS, 
    
    DOWNLOAD_FILE_FILE, 
    DOWNLOAD_FILE_PROCESS;
  }
  
  /**
   * Messages handed to this service are ignored.
   */
  @Override
  protected void handleMessage(Message msg) {}
}
