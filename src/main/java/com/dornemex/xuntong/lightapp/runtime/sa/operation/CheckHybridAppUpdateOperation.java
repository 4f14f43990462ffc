/*
 * Answers a page's bridge call by asking the server for the hybrid app's enabled package and
 * comparing it with the versions downloaded for the current environment. handle needs both an
 * AppIdProvider and a RefreshHost among the constructor arguments, or it throws. An empty app id
 * fails silently. On a server reply, the version, channel and title colors are saved first, then
 * findMatchingVersion picks the local version to compare. A match at most refreshes the host view;
 * a mismatch shows a dialog whose OK button runs downloadHybridApp, which refreshes the host on
 * the UI thread once the file arrives.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.RefreshHost;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridSpStore;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridEnvManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridAppEntry;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSpItem;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.HybridAppFiles;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetEnableHybridAppReq;
import com.galvonex.web.download.FileDownloadHelper;

import java.util.List;

/**
 * 检查混合应用更新
 *
 */
public class CheckHybridAppUpdateOperation extends BaseJsOperation {
  public CheckHybridAppUpdateOperation(Activity activity, Object... args) {
    super(activity, args);
  }

  private void downloadHybridApp(String appId, final GetEnableHybridAppReq.ResponseData responseData, final RefreshHost host) {
    String httpUrl = responseData.getFileUrl();
    // The key is built from the environment name, app id, version, channel and MD5 of this server
    // response.
    String cacheKey = FileDownloadHelper.buildCacheKey(HybridEnvManager.getInstance().getCurrentEnv().name(), appId, responseData.getVer(), responseData.getChannel(), responseData.getMD5());

    FileDownloadHelper fileDownloadHelper = new FileDownloadHelper();
    // The expected size and MD5 from the server response are handed to the downloader together
    // with the URL.
    fileDownloadHelper.downloadFile(httpUrl, cacheKey, responseData.getSize(), responseData.getMD5(), new FileDownloadHelper.DownloadCallback() {
      @Override
      public void onDownloadStart() {

      }

      @Override
      public void onDownloadComplete(String filePath) {
        // The refresh is posted to the UI thread because it touches the host's view; a null host
        // skips it.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (host != null) {
              host.refreshView();
            }
          }
        });
      }

      @Override
      public void onDownloadFailed(String reason) {
        ToastUtils2.show(mActivity, "更新失败");
      }
    });
  }

  /**
   * Returns the (version, channel) of a downloaded copy: the entry equal to the requested pair if
   * one exists, otherwise the first entry of the list; a requested version of -1 takes the first
   * entry directly. E.g. entries (5,1),(4,1) with request (6,1) give (5,1), request (4,1) gives
   * (4,1), and no entries give (-1,-1).
   */
  private Pair<Integer, Integer> findMatchingVersion(String appId, int version, int channel) {
    List<HybridAppEntry> appEntries = HybridAppFiles.listDownloadedVersions(appId, HybridEnvManager.getInstance().getCurrentEnv().name());
    HybridAppEntry appEntry = null;
    if (appEntries.size() > 0) {
      if (version != -1) {
        for (int i = 0; i < appEntries.size(); i++) {
          if (appEntries.get(i).getVersion() == version &&
              appEntries.get(i).getChannel() == channel) {
            appEntry = appEntries.get(i);
            break;
          }
        }
        if (appEntry == null) {
          appEntry = appEntries.get(0);
        }
      } else {
        appEntry = appEntries.get(0);
      }
    }
    if (appEntry != null) {
      return new Pair<>(appEntry.getVersion(), appEntry.getChannel());
    }
    return new Pair<>(-1, -1);
  }

  @Override
  public void handle(BridgeRequest request, final JsResponse resp) throws Exception {
    // The answer is sent later from the network callback, so the response is marked pending.
    resp.setPending(true);

    AppIdProvider appIdProvider = (AppIdProvider) findArg(AppIdProvider.class);
    if (appIdProvider == null) {
      throw new IllegalArgumentException(ResourceUtils.formatString(R.string.not_support_use, "IActivityOperation"));
    }
    final RefreshHost refreshHost = (RefreshHost) findArg(RefreshHost.class);
    if (refreshHost == null) {
      throw new IllegalArgumentException(ResourceUtils.formatString(R.string.not_support_use, "IUpdateWebApp"));
    }

    final String appId = appIdProvider.getAppId();
    if (TextUtils.isEmpty(appId)) {
      resp.failSilently("");//appId为空,获取不到版本
      return;
    }

    //请求网络，检查到更新时，弹框提示
    GetEnableHybridAppReq req = new GetEnableHybridAppReq(new Response.ResponseCallback<GetEnableHybridAppReq.ResponseData>() {
      @Override
      protected void onSuccess(final GetEnableHybridAppReq.ResponseData responseData) {
        final int version = responseData.getVer();
        final int channel = responseData.getChannel();

        // The server's metadata is stored before any comparison, so it is saved whether or not the
        // user later downloads.
        HybridSpItem hybridSpItem = HybridSpStore.getItem(appId);
        hybridSpItem.version = responseData.getVer();
        hybridSpItem.channel = responseData.getChannel();
        hybridSpItem.titlePbColor = responseData.getTitlePbColor();
        hybridSpItem.titleBgColor = responseData.getTitleBgColor();
        HybridSpStore.saveItem(appId, hybridSpItem);

        Pair<Integer, Integer> pair = findMatchingVersion(appId, version, channel);

        // With no local copy, pair.first is -1, and the message shows -1 as the current version.
        String message = String.format("当前应用版本:%d，线上最新版本:%d", pair.first, version);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        dialogBuilder.setTitle("升级到最新版本")
            .setMessage(message)
            .setCancelable(false);

        // Both version and channel must match: local (5,1) against server (5,2) still shows the
        // dialog.
        if (version == pair.first && channel == pair.second) {
          //版本相同，刷新页面
          if (refreshHost.getRefreshState() != version) {
            refreshHost.refreshView();
          }
        } else {
          //版本不同，提示是否更新
          dialogBuilder.setPositiveButton(R.string.btn_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              downloadHybridApp(appId, responseData, refreshHost);
            }
          });

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              dialogBuilder.create().show();
            }
          });
        }
        // The bridge call is answered right away in both branches; the download outcome shows only
        // through the host refresh or a toast.
        resp.respond(null);
      }

      @Override
      protected void onFail(NetworkException exception) {
        resp.failSilently(exception.getErrorMessage());
      }
    });

    req.setEId(Me.get().open_eid);
    req.setAppId(appId);

    NetworkManager.getInstance().enqueue(req);
  }
}
