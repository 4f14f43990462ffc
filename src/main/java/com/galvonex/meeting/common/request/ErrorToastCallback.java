/*
 * A response callback that toasts a failure's message unless silenced, and routes both success and
 * failure to a single onFinish hook for subclasses.
 */
package com.galvonex.meeting.common.request;

import android.text.TextUtils;

import com.melvenix.android.util.ToastUtils2;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;

public class ErrorToastCallback<T> extends Response.ResponseCallback<T> {

  private boolean silent = false;

  public ErrorToastCallback() {
  }

  public ErrorToastCallback(boolean silent) {
    this.silent = silent;
  }

  @Override
  protected void onFail(NetworkException e) {
    // No toast when silent or when the error has no message; onFinish runs in either case.
    if (!isSilent(e) && !TextUtils.isEmpty(e.getErrorMessage())) {
      ToastUtils2.showToast(AppContextHolder.getApplication(), e.getErrorMessage());
    }
    onFinish();
  }

  @Override
  protected void onSuccess(T result) {
    onFinish();
  }

  public void onFinish() {

  }

  /**
   * Receives the exception so a subclass can decide per error; the default just returns the
   * constructor flag.
   */
  public boolean isSilent(NetworkException e) {
    return silent;
  }

}
