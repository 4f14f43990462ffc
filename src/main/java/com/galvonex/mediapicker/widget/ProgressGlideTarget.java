/*
 * Turns Glide download progress into a fraction for a LoadingListener. onProgress reports
 * bytesRead divided by totalBytes and onDelivered reports 1.0, while connecting and
 * download-complete events do nothing. A null listener is skipped.
 */
package com.galvonex.mediapicker.widget;

import com.bumptech.glide.request.target.Target;
import com.melvenix.android.integration.ProgressTarget;

/**
 * 获取Glide加载过程中的进度
 * 继承ProgressTarget并实现抽象的onProgress方法
 */

public class ProgressGlideTarget<Z> extends ProgressTarget<String, Z> {

  public interface LoadingListener{
    void onLoading(float percent);
  }

  private LoadingListener listener;

  public ProgressGlideTarget(Target<Z> target, LoadingListener listener) {
    super(target);
    this.listener = listener;
  }

  @Override
  public float getProgressStep() {
    return 0.1f;
  }

  @Override
  protected void onConnecting() {

  }

  @Override
  protected void onDownloaded() {

  }

  @Override
  protected void onDelivered() {
    if (listener != null) {
      listener.onLoading(1.0f);

    }
  }

  @Override
  protected void onProgress(long bytesRead, long totalBytes) {
    if (listener != null) {
      // For example, 300 of 1200 bytes reports 0.25.
      listener.onLoading(bytesRead*1.0f/totalBytes);
    }
  }
}
