/*
 * Reports a preview or download of a file in a message thread to the document service, sending the
 * fields set by addParameter as a JSON body.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FileOperateRequest extends PureJSONRequest<Void> {
	public static final String InterfaceUrl = "docrest/doc/user/markdocmessgae";

	/**
	 * Values for the operateType argument of addParameter: 0 for preview, 1 for download.
	 */
	public static final int O_TYPE_PREVIEW = 0;
	public static final int O_TYPE_DOWNLOAD = 1;
	private JSONObject mJsonObject = new JSONObject();

	public FileOperateRequest() {
		// No callback is registered and parse discards the reply, so the call reports nothing back
		// to its caller.
		super(UrlUtils.buildUrl(InterfaceUrl), null);
	}

	public void addParameter(String networkId, String userId, String threadId,
			String messageId, String fileId, int operateType) {
		try {
			mJsonObject.put("networkId", networkId);
			mJsonObject.put("threadId", threadId);
			mJsonObject.put("messageId", messageId);
			mJsonObject.put("fileId", fileId);
			mJsonObject.put("userId", userId);
			mJsonObject.put("operateType", operateType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPureJSON() throws JSONException {
		return mJsonObject.toString();
	}

	@Override
	protected Void parse(String string) throws ParseException {
		return null;
	}

}
