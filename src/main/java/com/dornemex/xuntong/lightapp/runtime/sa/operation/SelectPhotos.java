/*
 * Serves the JS bridge request for choosing photos and returns their uploaded URLs. handle opens
 * the gallery picker on the UI thread with a maximum count. onActivityResult collects the picked
 * file paths, shows a loading dialog and either uploads them unchanged or, through uploadImages,
 * first maps each path with ImageUtils.getDefaultImageUrl on a background task and then uploads
 * the mapped list. The instance's FileUploadModel reports back through onUploadSuccess or
 * onUploadFail, each of which dismisses the dialog and sends the reply. Failures use error code
 * 14402, cancellation 14401 and missing params 1.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.model.FileUploadModel;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.jsparams.SelectPhotosParams;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 官方api——选择图片
 */
public class SelectPhotos extends BaseAppOperation implements FileUploadModel.FileUploadListener, ActivityResultListener {

	/**
	 * One upload model per operation. The constructor registers this object as its listener, so
	 * upload results arrive in onUploadSuccess and onUploadFail.
	 */
	private FileUploadModel uploadModel = new FileUploadModel();

	/**
	 * 官方api——选择图片
	 *
	 */
	SelectPhotos(Activity activity, Object... params) {
		super(activity, params);
		uploadModel.register(this);
	}

	/**
	 * 压缩图片后上传到服务器
	 * @param paths 图片物理路径
	 */
	private void uploadImages(final List<String> paths) {
		// run fills imageUrls with one mapped path per input path, and onSuccess then uploads that
		// list. onFail dismisses the dialog and answers the page with code 14402.
		BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

			List<String> imageUrls = new ArrayList<>();

			@Override
			public void onFail(Object result, AbsException exception) {
				if (LoadingDialogHelper.getInstance().isShowing()) {
					LoadingDialogHelper.getInstance().dismiss();
				}
				response.setSuccess(false);
				response.setError(ResourceUtils.getString(R.string.impress_pic_error));
				response.setErrorCode(14402);
				response.sendResult();
			}

			@Override
			public void onSuccess(Object result) {
				// The mapped paths, not the originals, are uploaded, and the outcome comes back to
				// this operation's listener methods.
				uploadModel.uploadFile(imageUrls, false, getAppId(), "imagebridge");
			}

			@Override
			public void run(Object result) throws AbsException {
				for(String path : paths){
					String url = ImageUtils.getDefaultImageUrl(path);
					imageUrls.add(url);
				}
			}
		});
	}

	@Override
	public void handle(BridgeRequest request, final JsResponse response) throws Exception {
		// super.handle runs before anything else. Pending is then set on this.response, the field
		// that the later callbacks also use.
		super.handle(request, response);
		final JSONObject params = request.getParams();
		this.response.setPending(true);
		if (params == null) {
			response.setSuccess(false);
			response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            response.setErrorCode(1);
			response.sendResult();
			return;
		}

		// maxSelectCount defaults to 9 when the page gives none.
		final int maxCount = params.optInt("maxSelectCount", 9);
		// The gallery is started from the UI thread, and its pick comes back to onActivityResult
		// under SELECT_PHOTOS.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GalleryBuilder.create(mActivity).setMaxCount(maxCount).startForResult(RequestCodes.SELECT_PHOTOS);
			}
		});
	}


	@Override
	public void onUploadSuccess(List<String> sourcePaths, List<String> uploadKeys) {
		if (LoadingDialogHelper.getInstance().isShowing()) {
			LoadingDialogHelper.getInstance().dismiss();
		}
		SelectPhotosParams.ResponseParams responseParams = new SelectPhotosParams.ResponseParams();
		List<String> urls = new ArrayList<>();
		// Each upload key becomes a download URL built with the same "imagebridge" value used for
		// the upload, keeping the key order.
		for (String key : uploadKeys) {
			String url = YzjRemoteUrlAssembler.getFileDownloadUrl(key,
					null, "imagebridge");
			urls.add(url);
		}
		responseParams.setUrls(urls);
		JSONObject jsonObject = null;
		try {
			// If the Gson output cannot be parsed, the error is logged and success is still
			// reported with null data.
			jsonObject = new JSONObject(GsonHolder.getNullSerializingGson().toJson(responseParams));
		} catch (JSONException e) {
			Logger.e("json 格式有错");
		}
		response.setSuccess(true);
		response.setData(jsonObject);
		response.sendResult();
	}

	@Override
	public void onUploadFail(String message) {
		if (LoadingDialogHelper.getInstance().isShowing()) {
			LoadingDialogHelper.getInstance().dismiss();
		}
		response.setSuccess(false);
		response.setError(message);
        response.setErrorCode(14402);
		response.sendResult();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Anything other than an OK result for SELECT_PHOTOS takes the cancel branch with code
		// 14401.
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.SELECT_PHOTOS) {
			List<String> paths = new ArrayList<>();
			boolean isOrigin = data.getBooleanExtra("EXTRA_OPEN_ORIGIN", false);// true:原图上传,false:压缩上传
				List<BMediaFile> selectBMediaFile = (List<BMediaFile>) ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
				for (BMediaFile bMediaFile : selectBMediaFile) {
					paths.add(bMediaFile.getPath());
				}

			// With at least one path, the reply is left to the upload callbacks, and the method
			// returns before the sendResult below.
			if (paths.size() > 0) {
				if (!LoadingDialogHelper.getInstance().isShowing()) {
					LoadingDialogHelper.getInstance().show(mActivity, "", true, true);
				}

					if (isOrigin) {
						// 是否压缩上传图片
						//原图
						uploadModel.uploadFile(paths, false, getAppId(), "imagebridge");
					} else {
						//压缩
						uploadImages(paths);
					}
				return false;
			}
			// An empty pick is reported as a file error with code 14402.
			response.setSuccess(false);
			response.setError(ResourceUtils.getString(R.string.get_file_error));
			response.setErrorCode(14402);

		} else {
			response.setSuccess(false);
			response.setError(ResourceUtils.getString(R.string.user_cancel));
            response.setErrorCode(14401);

		}
		// Both failure branches reach this one sendResult.
		response.sendResult();
		return false;
	}
}
