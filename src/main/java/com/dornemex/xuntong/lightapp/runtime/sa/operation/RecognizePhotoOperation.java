/*
 * Takes a photo with the system camera and sends it for recognition. handle creates a timestamped
 * file under DCIM/Camera, stores it in photoFile and launches the camera with
 * takePhotoRequestCode. onActivityResult, on a matching OK result, shows a loading dialog and
 * starts a worker thread that turns the file path into a web-view image URL and posts a
 * QRAPIRequest. The recognized text is shown as a toast, and the dialog is dismissed on success
 * and on failure.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.QRAPIRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecognizePhotoOperation extends BaseAppOperation implements ActivityResultListener{
	/**
	 * Written in handle and read later by the worker thread, linking one camera launch to its
	 * result.
	 */
	private File photoFile = null;
	public RecognizePhotoOperation(Activity activity, Object... runtimeArgs) {
		super(activity,runtimeArgs);
	}
	
	private File createPhotoFile() {
		File pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM"
				+ File.separator + "Camera" + File.separator);
		pictureDirectory.mkdirs();
		// The directory is created if needed; the file itself is only named here and left for the
		// camera to write.
		return new File(pictureDirectory, this.createPhotoFileName());
	}

	@SuppressLint("SimpleDateFormat")
	private String createPhotoFileName() {
		// The quoted IMG stays literal, giving names of the form IMG_yyyyMMdd_HHmmss.jpg; two
		// photos taken in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

		Date date = new Date(System.currentTimeMillis());
		String photoName = dateFormat.format(date);
		return photoName + ".jpg";
	}

	private Intent buildCameraIntent(Context context, File file) {
		// When external storage is not mounted, a long toast is shown and null is returned instead
		// of an intent.
		if (ImageCaptureUtil.isExternalStorageMounted()) {
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    // EXTRA_OUTPUT tells the camera app to write the full-size image to the given file.
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));   
		    intent.putExtra("return-data", false);
		    return intent;
		}else{
			Toast.makeText(context, "没有sd卡", Toast.LENGTH_LONG).show();
			return null;
		}
	}

	@Override
	public void handle(BridgeRequest request, JsResponse response) throws Exception {
		super.handle(request, response);
		this.response.setPending(true);
		photoFile = createPhotoFile();
		Intent cameraIntent = buildCameraIntent(mActivity, photoFile);
		try {
			mActivity.startActivityForResult(cameraIntent, RequestCodes.takePhotoRequestCode);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and non-OK results return false without doing anything.
		if (requestCode != RequestCodes.takePhotoRequestCode || resultCode != Activity.RESULT_OK)
			return false;
		LoadingDialogHelper.getInstance().showLoadingMessage(mActivity, "");
		Thread recognizeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(photoFile == null)
					return;
				// The absolute file path is converted together with the app id before it is
				// attached to the request.
				String photoPath = ImageUtils.getWebViewImageUrl(photoFile.getAbsolutePath(),getAppId());
				QRAPIRequest request = new QRAPIRequest(new Response.ResponseCallback() {

					@Override
					protected void onFailure(NetworkException exception) {
						LoadingDialogHelper.getInstance().dismissLoading();
					}

					// The success payload is cast to String and shown as a toast before the
					// loading dialog is dismissed.
					protected void showResult(final String result) {
						ToastUtils2.showMessage(mActivity, result);
						LoadingDialogHelper.getInstance().dismissLoading();
					}

					@Override
					protected void onSuccess(Object r) {
						showResult((String) r);
					}
				});
				request.setPhotoPath(photoPath);
				NetworkManager.getInstance().sendRequest(request);
			}
		});
		recognizeThread.start();
		// Returns false on the handled path as well, once the worker thread has been started.
		return false;
	}
	
}
