/*
 * Shows a context menu for a long press on a web view, built from the hit-test result under the
 * finger: a copy action for links, save and copy actions for images. For images it also starts QR
 * scans of a screenshot of the view and of the image file Glide downloads. The first scan result
 * adds a QR entry and rebuilds the dialog. Menu entries are string resource ids in menuItems,
 * which the dialog's click handler and the scan callback both read. Glide requests carry the page
 * cookie as a header when one exists. A long press can come through onLongClick or through a
 * gesture detector fed from onTouch.
 */
package com.galvonex.web.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.Base642;
import com.melvenix.android.util.ImageSaveUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.ViewCaptureHelper;
import com.galvonex.common.util.BitmapSaver;
import com.galvonex.qrcode.QRCodeResult;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.qr.QrCodeGenerator;
import com.galvonex.utils.RxThreads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 长按listener
 */

public class WebViewLongClickListener implements View.OnLongClickListener, View.OnTouchListener {

    /**
     * String resource ids of the current menu, in display order. The dialog reports a row
     * position, and showMenu maps it back through this list, so the list and the items array must
     * stay in the same order.
     */
    private List<Integer> menuItems      = new ArrayList<>();
    private View          view;
    /**
     * Extra value from the last hit test, which is the link or image URL that the copy and save
     * actions use.
     */
    private String imgUrl;
    /**
     * The last dialog shown. It is kept so that showMenu can dismiss it before showing a rebuilt
     * one.
     */
    private AlertDialog             contextMenuDialog;
    private WebHitTestResult.HitTestResultAware hitTestSource;
    /**
     * Set only by scanCallback, from the first QR result of the current press, and read by
     * scanQrCode.
     */
    private String qrCodeText;
    private Activity mActivity;
    /**
     * Created lazily on the first touch event.
     */
    private GestureDetector    gestureDetector;
    /**
     * Supplies the cookie for the image URL, which wrapHeaders attaches to Glide requests.
     */
    private WebSettingsWrapper cookieSource;

    public WebViewLongClickListener(Activity activity, View webView, WebHitTestResult.HitTestResultAware hitTestSource, WebSettingsWrapper cookieSource) {
        this.mActivity = activity;
        this.view = webView;
        this.hitTestSource = hitTestSource;
        this.cookieSource = cookieSource;
    }


    /**
     * Turns each id into its display string, so the row at position which corresponds to
     * menuItems.get(which).
     */
    private void showMenu() {
        String[] items = new String[menuItems.size()];
        for (int i = 0; i < menuItems.size(); i++) {
            items[i] = ResourceUtils.getString2(menuItems.get(i));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (menuItems.get(which)) {
                    // Both copy entries copy imgUrl, because for a link hit the extra is the link
                    // URL itself.
                    case R.string.webview_copy_link:
                    case R.string.webview_copy_image_url:
                        ActivityUtils.copyToClipboard(mActivity, imgUrl);
                        break;
                    case R.string.webview_save_image:
                        saveImage();
                        break;
                    case R.string.btn_dialog_qrcode:
                        scanQrCode();
                        break;
                }

            }
        });
        // A rebuild after a QR result replaces the open dialog instead of stacking a second one on
        // top of it.
        if (contextMenuDialog != null && contextMenuDialog.isShowing()) {
            contextMenuDialog.dismiss();
        }

        contextMenuDialog = builder.show();
    }

    /**
     * Passes the decoded text to QrCodeGenerator.createFromString and shows a toast when the
     * callback reports a result. Finish and error reports are ignored, and empty or null text does
     * nothing.
     */
    private void scanQrCode() {
        if (StringUtils2.isEmpty(qrCodeText)) {
            return;
        }
        QrCodeGenerator.createFromString(mActivity, qrCodeText)
                .setCallback(new QrCodeCallback() {
                    @Override
                    public void onResult(int type, Object result) {
                        ToastUtils2.showToast(mActivity, R.string.toast_70);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
    }

    private void buildMenu() {
        WebHitTestResult result = hitTestSource.getWebHitTestResult();
        int type = result.getType();

        // Cleared on every press so that entries from an earlier press, including a QR entry added
        // by a scan, do not carry over.
        menuItems.clear();

        // imgUrl is updated before the type check, so it is replaced even when no menu is shown.
        imgUrl = result.getExtra();
        switch (type) {
            case 1: // anchor
            case 7: // source anchor
                menuItems.add(R.string.webview_copy_link);
                break;
            case 5: // image
                menuItems.add(R.string.webview_save_image);
                // Scans are started before the first showMenu call. Their results come back
                // through scanCallback, which may add an entry and call showMenu again.
                scanDownloadedImage();
                break;
            case 6: // image anchor
            case 8: // source image anchor
                menuItems.add(R.string.webview_save_image);
                menuItems.add(R.string.webview_copy_image_url);
                scanDownloadedImage();
                break;
            // Any other hit type shows no menu and leaves menuItems empty.
            default:
                return;
        }

        showMenu();
    }

    private void scanDownloadedImage() {
        scanPageScreenshot();

        // The image is fetched with the same cookie header that saveImage uses. The downloaded
        // file is handed to a path-based scanner that reports through scanCallback.
        Glide.with(mActivity).load(wrapHeaders(imgUrl)).downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                QrCodeGenerator.createFromPath(resource.getAbsolutePath())
                        .setCallback(scanCallback);
            }
        });
    }

    /**
     * Captures the web view as it is drawn now and scans that bitmap, so a QR code that is visible
     * on the page can be found.
     */
    private void scanPageScreenshot() {
        QrCodeGenerator
                .createFromBitmap(ViewCaptureHelper.captureView(view), scanCallback)
                .execute();
    }

    private QrCodeCallback scanCallback = new QrCodeCallback() {
        @Override
        public void onResult(int typeFlag, Object result) {
            // The contains check lets only the first non-null result add the entry. If both the
            // screenshot scan and the file scan succeed, the second result is ignored until the
            // next press clears menuItems.
            if (result != null && !menuItems.contains(R.string.btn_dialog_qrcode)) {
                menuItems.add(R.string.btn_dialog_qrcode);
                qrCodeText = ((QRCodeResult) result).getText();
                showMenu();
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(String message) {
        }
    };

    private void saveImage() {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        // The split must produce a second piece. For "data:image/png;base64,<payload>" it yields
        // the prefix and the payload, and the payload is decoded. A URL that ends right after
        // "base64," splits into one piece, because Java drops trailing empty strings, so that URL
        // takes the Glide branch.
        if (imgUrl.startsWith("data:") && imgUrl.split("base64,").length > 1) {
            //base64格式转码，保存到相册
            RxThreads.subscribeAsync(new io.reactivex.ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(io.reactivex.ObservableEmitter<Bitmap> emitter) throws Exception {
                    // Decoding runs in the subscribe body passed to RxThreads. onNext fires only
                    // when a bitmap was produced, so the consumer never sees null.
                    Bitmap bitmap = BitmapSaver.decodeBitmap(Base642.decode(imgUrl.split("base64,")[1]));
                    if (bitmap != null) {
                        emitter.onNext(bitmap);
                    }
                    emitter.onComplete();
                }
            }, new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object data) throws Exception {
                    saveBitmap((Bitmap) data);
                }

                public void saveBitmap(Bitmap bitmap) throws Exception {
                    // Decoded data URLs are named by the current time with a .png extension.
                    ImageSaveUtils.saveBitmapToGallery(mActivity, bitmap, System.currentTimeMillis() + ".png");
                }
            });
        } else {
            Glide.with(mActivity).load(wrapHeaders(imgUrl)).asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null && resource.getByteCount() > 0) {
                                // make sure the saved file gets an image extension
                                String fileName = URLUtil.guessFileName(imgUrl, null, "image/jpeg");
                                if (fileName.endsWith(".bin"))
                                    fileName = fileName.replaceAll("\\.bin", ".jpg");
                                if (fileName.equals("downloadfile.bin"))
                                    fileName = UUID.randomUUID() + ".jpg";
                                if (!fileName.contains(".")) {
                                    fileName += ".jpg";
                                }
                                ImageSaveUtils.saveBitmapToGallery(mActivity, resource, fileName);
                            } else {
                                // A null or zero-byte bitmap counts as a failure and shows the
                                // same toast as a failed load.
                                ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.save_failed);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.save_failed);
                        }
                    });
        }
    }

    /**
     * Returns Object because Glide's load accepts either type. With cookie "sid=1" it returns a
     * GlideUrl that sends "Cookie: sid=1". With no cookie it returns the plain URL string.
     */
    private Object wrapHeaders(String url) {
        String cookie = cookieSource.getCookie(url);
        Object targetUrl;
        if (!TextUtils.isEmpty(cookie)) {
            com.bumptech.glide.load.model.LazyHeaders.Builder headersBuilder = new com.bumptech.glide.load.model.LazyHeaders.Builder();
            headersBuilder.addHeader("Cookie", cookie);
            com.bumptech.glide.load.model.LazyHeaders headers = headersBuilder.build();
            targetUrl = new GlideUrl(url, headers);
        } else {
            targetUrl = url;
        }
        return targetUrl;
    }

    @Override
    public boolean onLongClick(View v) {
        buildMenu();
        // Returning false leaves the long click unconsumed, so the view's own handling still runs.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            // The detector only observes events. Its long-press callback reaches the same
            // buildMenu path as onLongClick.
            gestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    buildMenu();
                }
            });
        }

        gestureDetector.onTouchEvent(event);
        // Returning false lets every touch event continue to the view.
        return false;
    }
}
