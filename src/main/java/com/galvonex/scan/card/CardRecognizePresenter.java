/*
 * Turns a photo of a business card into contact data. takePicture grabs a camera frame, crops it
 * to the viewfinder rectangle and saves it as a JPEG, and recognizeImage then runs
 * BcrCardRecognizer on that file while it also shows the crop as a preview with a scan animation.
 * Recognition stores mContactInfo and cutImagePath, which finishWithResult later reads. The scan
 * animation's end and the recognition result each call finishWithResult, and isPrepared lets only
 * the second call act. That call either opens a matched person's profile or finishes the activity
 * in the way fromType selects.
 */
package com.galvonex.scan.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.camera.CameraManager;
import com.pelrofen.sdk.ContactInfo;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.CardViewfinderView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.extfriends.AddExtFriendByCardActivity;
import com.galvonex.utils.BcrCardRecognizer;
import com.galvonex.utils.ContactPhoneMatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CardRecognizePresenter {

    /**
     * Stays false until the first finishWithResult call, so the later of the animation end and the
     * recognition result does the real finishing.
     */
    private boolean isPrepared;
    private CameraManager cameraManager;
    private Context mContext;
    private CardScanView.Callback view;
    /**
     * Once takePicture sets this, any later takePicture call returns right after onBeforeCapture,
     * before it reaches the camera.
     */
    private boolean capturing = false;
    private ContactInfo mContactInfo;
    private String cutImagePath;
    /**
     * Picks the outcome in finishWithResult: 300 and 302 set an activity result, and 301 and 303
     * open the add-friend screen. 302 also skips contact matching in recognizeImage.
     */
    private int fromType;
    private CardViewfinderView viewfinder;

    public CardRecognizePresenter(CameraManager cameraManager, Context context, CardScanView.Callback callback, CardViewfinderView viewfinder, int fromType) {
        this.cameraManager = cameraManager;
        this.mContext = context;
        this.view = callback;
        this.viewfinder = viewfinder;
        this.fromType = fromType;
        // Autofocus is re-triggered about once a second while the preview runs.
        cameraManager.setAutoFocusInterval(1000L);
    }

    /**
     * 展示选择的图片的结果
     */
    private void showResultBitmap(final Bitmap resultBitmap) {
        // The callback is registered before the bitmap is set, and the animation's end counts as
        // one of the two calls finishWithResult waits for.
        viewfinder.startScanAnimation(new CardViewfinderView.ScanAnimationCallback() {
            @Override
            public void onScanFinished() {
                finishWithResult();
            }
        });
        viewfinder.setResultBitmap(resultBitmap);
    }

    /**
     * The matcher's callback may run off the UI thread, so all handling is posted to the UI
     * thread. A person that parses to a PersonDetail opens the profile and ends this screen;
     * otherwise control falls back to finishWithResult.
     */
    private void queryPersonDetail(ContactInfo contactInfo) {
        new ContactPhoneMatcher(mContext, new ContactPhoneMatcher.ResultCallback2() {

            @Override
            public void onResult(final PersonInfo person) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PersonDetail personDetail = null;
                        if (person != null) {
                            personDetail = person.parserToPerson(null);
                        }

                        if (personDetail != null) {
                            if (LoadingDialogHelper.getInstance().isShowing()) {
                                LoadingDialogHelper.getInstance().dismissLoading();
                            }
                            ActivityIntentTools.openPersonInfoActivity((Activity) mContext, personDetail);
                            ((Activity) mContext).finish();
                        } else {
                            finishWithResult();
                        }
                    }
                });
            }
        }).matchContactInfo(contactInfo);
    }

    /**
     * Called twice per scan, once from the animation and once from recognition. The first call
     * only sets isPrepared and shows a loading message, and the second reads mContactInfo and
     * cutImagePath, which recognition must already have filled.
     */
    private void finishWithResult() {
        if (isPrepared) {
            if (LoadingDialogHelper.getInstance().isShowing()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogHelper.getInstance().dismissLoading();
                    }
                });
            }
            Intent intent;

            // For a fromType outside 300 to 303, nothing is launched or returned, and the activity
            // just finishes.
            switch (fromType) {
                case 301:
                    AddExtFriendByCardActivity.launch(mContext, mContactInfo, cutImagePath, "type_jump_personal_info");
                    break;
                case 300:
                    intent = new Intent();
                    // Type 300 returns the recognized items as a JSON string rather than the
                    // ContactInfo object that type 302 returns.
                    intent.putExtra("INFO_CARD_JSON_DATA", LoginContact.getJson(mContactInfo.getItems()));
                    intent.putExtra("INFO_CARD_CUT_IMG_PATH", cutImagePath);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    break;
                case 302:
                    intent = new Intent();
                    intent.putExtra("tag_contact_info", mContactInfo);
                    intent.putExtra("tag_img_path", cutImagePath);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    break;
                case 303:
                    AddExtFriendByCardActivity.launch(mContext, mContactInfo, cutImagePath, "type_jump_crm");
                    break;
            }
            ((Activity) mContext).finish();
        } else {
            // First arrival: the other event has not happened yet, so the presenter shows loading
            // and waits.
            isPrepared = true;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogHelper.getInstance().showLoadingMessage(mContext, "");
                }
            });
        }
    }

    /**
     * Returns null when the Pictures/BusinessCard folder can't be created. The name has only
     * second resolution, so two saves in the same second give the same path.
     */
    private File createImageFile() {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BusinessCard");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("BusinessCard", "Failed to create directory");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Passes deleteAfter as true, so the saved capture is removed once recognition succeeds or
     * fails.
     */
    private void recognizeFile(String filePath) {
        recognizeImage(filePath, true);
    }

    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Starts two asynchronous paths: the recognizer callback, and a preview whose animation ends
     * in finishWithResult. On failure the recognizer shows a toast and finishes the activity.
     */
    public void recognizeImage(final String path, final boolean deleteAfter) {
        view.showLoading();
        BcrCardRecognizer recognizer = new BcrCardRecognizer(new BcrCardRecognizer.RecognitionCallback() {
            @Override
            public void onRecognized(ContactInfo contactInfo, String croppedFilePath) {
                if (deleteAfter) {
                    deleteFile(path);
                }
                mContactInfo = contactInfo;
                cutImagePath = croppedFilePath;
                // Type 302 only needs the raw ContactInfo returned, so it skips the contact
                // lookup.
                if (fromType != 302) {
                    queryPersonDetail(contactInfo);
                } else {
                    finishWithResult();
                }
            }

            @Override
            public void onFailed() {
                ToastUtils2.showIfCompanyLocked(mContext, R.string.recognize_error);
                if (deleteAfter) {
                    deleteFile(path);
                }
                ((Activity) mContext).finish();
            }
        });

        // Recognition is started before the preview is decoded, so the early returns below only
        // affect the preview, not recognition.
        recognizer.start(path);

        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                ToastUtils2.showIfCompanyLocked(mContext, R.string.recognize_error);
                return;
            }
            // A landscape image is turned to portrait, so for example 1600x900 becomes 900x1600
            // before scaling.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90f);
                bitmap = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
            // The float width and height of the crop rectangle are cast to int, which drops the
            // fraction, e.g. 300.8 becomes 300.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) viewfinder.getCropRect().width(), (int) viewfinder.getCropRect().height(), true);
            showResultBitmap(bitmap);
        } else {
            ToastUtils2.showIfCompanyLocked(mContext, R.string.recognize_error);
        }
    }

    public void hideLoading() {
        view.hideLoading();
    }

    public void showLoading() {
        view.showLoading();
    }

    public void takePicture() {
        // onBeforeCapture runs even when a capture is already under way.
        view.onBeforeCapture();
        if (capturing) {
            return;
        }

        capturing = true;
        cameraManager.takePicture(mContext, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The preview stops at once so the frame shown matches the picture that is being
                // processed.
                cameraManager.stopPreview();

                Bitmap originalImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The frame gets a quarter turn when cameraManager.isPortrait() is true.
                if (cameraManager.isPortrait()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90f);
                    originalImage = Bitmap.createBitmap(
                            originalImage, 0, 0, originalImage.getWidth(),
                            originalImage.getHeight(), matrix, true);
                }

                // The whole frame is scaled to the view's crop size so that the viewfinder's
                // rectangle, which is in view coordinates, lines up with bitmap pixels.
                int[] cropSize = view.getCropSize();
                originalImage = Bitmap.createScaledBitmap(originalImage, cropSize[0], cropSize[1], true);

                RectF focusCropRect = viewfinder.getCropRect();
                Rect cropRect = new Rect();
                // round() rounds each edge on its own, e.g. (10.4, 20.6, 300.5, 200.2) becomes
                // (10, 21, 301, 200), giving a 291x179 crop.
                focusCropRect.round(cropRect);
                Bitmap croppedImage = Bitmap.createBitmap(
                        originalImage, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());

                // Without a file to write to, recognition can't start, so the user sees an error
                // and the screen closes.
                File outputFile = createImageFile();
                if (outputFile == null) {
                    ToastUtils2.showIfCompanyLocked(mContext, R.string.recognize_error);
                    ((Activity) mContext).finish();
                    return;
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(outputFile);
                    // Quality 100 keeps as much detail as JPEG allows for the recognizer.
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (Exception e) {
                    Log.d("RecognizeBusinessCard ", "Error accessing file: " + e.getMessage());
                    deleteFile(outputFile.getPath());
                    ToastUtils2.showIfCompanyLocked(mContext, R.string.recognize_error);
                    ((Activity) mContext).finish();
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // Runs only after the stream is closed in finally, so the recognizer reads a fully
                // written file.
                recognizeFile(outputFile.getPath());

            }
        });
    }

}
