/*
 * Turns a bridge request into a full-screen image gallery. Pictures come either from an "images"
 * array of objects, whose "url" and "orignialUrl" are resolved against the current app id, or from
 * a plain "urls" string array whose entries serve as both thumbnail and original. The "current"
 * value picks the starting index, and the assembled Bundle is handed to MultiImagesFrameActivity.
 * Each error path sets failure with error code 1 and sends the result at once.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.FileChecker;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.web.core.LocalResourceHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.truba.touchgallery.bean.Picture;

public class PreviewImageOperation extends BaseAppOperation {
	PreviewImageOperation(Activity activity, Object... runtimeArgs) {
		super(activity,runtimeArgs);
	}

	@Override
	public void handle(BridgeRequest request, JsResponse response) throws Exception {
		super.handle(request, response);
		response.setPending(true);
		JSONObject params = request.getParams();
		if (params != null) {

			ArrayList<Picture> pictures = new ArrayList<Picture>();
			String currentUrl = "";
			Bundle b = new Bundle();
			String appId = getAppId();
			JSONArray imagesArr = params.optJSONArray("images");
			// "images" wins over "urls" when both are present and it is non-empty; an empty or
			// non-array "images" value falls through to the "urls" check.
			if (params.has("images") && imagesArr != null && imagesArr.length() > 0) {
				// The original-image button flag is set only for the "images" source.
				b.putBoolean("extra_ori_btn", true);
				
				for (int i = 0; i < imagesArr.length(); i++) {
					JSONObject obj = imagesArr.optJSONObject(i);
					if (obj == null)
						continue;
					Picture p = new Picture();
					
					p.thumbnail_pic = LocalResourceHandler.getInstance().resolveImageUrl(obj.optString("url"),appId);
					p.original_pic = LocalResourceHandler.getInstance().resolveImageUrl(obj.optString("orignialUrl"),appId);
					p.size_pic = obj.optInt("size");

					// The extension comes from the original URL when that is non-empty, otherwise
					// from the thumbnail.
					String ex = FileChecker.getFileExtension(TextUtils.isEmpty(p.original_pic) ? p.thumbnail_pic
							: p.original_pic);
					// Both jpg and png are tagged "image/jpg"; any other extension leaves an empty
					// content type.
					if ("jpg".equals(ex) || "png".equals(ex)) {
						p.contentType = "image/jpg";
					} else if ("gif".equals(ex)) {
						p.contentType = "image/gif";
					} else {
						p.contentType = "";
					}
					pictures.add(p);
				}
				currentUrl = LocalResourceHandler.getInstance().resolveImageUrl(params.optString("current"),appId);
				if (currentUrl == null) {
					response.setSuccess(false);
					response.setError(ResourceUtils.getString2(R.string.analyse_error));
					response.setErrorCode(1);
					response.sendResult();
					return;
				}
			} else if (params.has("urls")) {
				JSONArray jsonArray = params.optJSONArray("urls");

				// A missing, non-array or empty "urls" value is rejected before any picture is
				// built.
				if (jsonArray == null || ((jsonArray != null) && jsonArray.length() == 0)) {
					response.setSuccess(false);
					response.setError(ResourceUtils.getString2(R.string.analyse_error_urls_format_error));
					response.setErrorCode(1);
					response.sendResult();
					return;
				}
				
				currentUrl = params.optString("current", "");
				if (currentUrl == null) {
					response.setSuccess(false);
					response.setError(ResourceUtils.getString2(R.string.analyse_error));
					response.setErrorCode(1);
					response.sendResult();
					return;
				}
				// Empty entries are skipped, so list positions can differ from array indexes: urls
				// ["a.png", "", "b.gif"] give two pictures, with b.gif at position 1.
				for (int i = 0; i < jsonArray.length(); i++) {
					if (TextUtils.isEmpty(jsonArray.optString(i))) {
						continue;
					}
					String path = jsonArray.optString(i);
					Picture p = new Picture();
					p.original_pic = path;
					p.thumbnail_pic = path;

					String ex = FileChecker.getFileExtension(path);
					if (ex.equals("jpg") || ex.equals("png")) {
						p.contentType = "image/jpg";
					} else if (ex.equals("gif")) {
						p.contentType = "image/gif";
					} else {
						p.contentType = "";
					}
					pictures.add(p);
				}
			} else {
				response.setSuccess(false);
				response.setError(ResourceUtils.getString2(R.string.analyse_error_without_urls));
				response.setErrorCode(1);
				response.sendResult();
				return;
			}

			// The start index is the first picture whose thumbnail equals currentUrl, and it stays
			// 0 when nothing matches, as for a "urls" request without "current".
			int currentPostion = 0;
			for(int i = 0; i < pictures.size(); i ++) {
				if(currentUrl.equals(pictures.get(i).thumbnail_pic)) {
					currentPostion = i;
					break;
				}
			}
			
			// The index display defaults to on and read-only mode to off when the page omits these
			// flags.
			boolean shouldShowIndex = params.optBoolean("showIndex",true); 
			b.putInt("click_positon",currentPostion);
			b.putSerializable("pictures", pictures);
			b.putBoolean("extra_buttons", true);
			b.putBoolean("extra_index", shouldShowIndex);
			b.putBoolean("extra_from_js_bridge", true);
			b.putBoolean("extra_read_only", params.optBoolean("isReadOnly",false));
			// On this path the handler itself sends no result; the response marked pending above
			// is not resolved here.
			ActivityIntentTools.openActivityWithBundle(mActivity, MultiImagesFrameActivity.class,b);
		}else {
			response.setSuccess(false);
			response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
			response.setErrorCode(1);
			response.sendResult();
		}
	}
	
}
