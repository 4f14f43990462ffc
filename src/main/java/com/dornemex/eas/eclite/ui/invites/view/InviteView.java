/*
 * Display calls a presenter makes on an invite screen: title, QR code bitmap, invite text and
 * code, progress, status with a friend limit, error codes and messages.
 */
package com.dornemex.eas.eclite.ui.invites.view;

import android.graphics.Bitmap;

/**
 * 邀请中的view
 */
public interface InviteView {
    void showTitle(String title);

    void showQrCode(Bitmap bitmap);

    void showInviteInfo(String title, String des, String inviteCode);

    void showProgress(int show);

    void showStatus(String status, int maxAddFrdCnt);

    void showErrorCode(int code);

    void showMessage(String msg, int status);
}
