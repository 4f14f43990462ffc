/*
 * Fetches a comma-separated list of signature serial ids from the server, then loads each
 * signature's details in turn and composites it onto one temporary PNG in the app's files
 * directory. It returns that finished image as a Bitmap. Request parameters travel through static
 * RevisionState fields, which are set before each sendRequest call. errorMsg on the shared
 * instance reports the last failure. Signatures that have text but no image are drawn as text
 * stamps, using the size, color and alignment that setFieldTextInfo stores.
 */
package com.almetix.iapprevision_iwebrevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.text.TextUtils;
import android.util.Log;

import com.almetix.iapprevision.iAppRevisionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子签批插件--流程管理电子签批 处理
 */
public class iAppRevisionExCommon {
	/**
	 * Created lazily by the first getInstance call, so every caller shares one errorMsg and one
	 * set of stamp settings.
	 */
	private static iAppRevisionExCommon instance = null;
	/**
	 * Cleared at the start of loadRevision. It is set when the list request throws or returns
	 * nothing usable, or when a detail request answers "error".
	 */
	private String errorMsg;// 错误信息

	// 电子签名图章参数
	private int width = 300;
	/**
	 * Stamp defaults, used only when a signature has no image data but does have text.
	 */
	private int height = 30;
	private int color = Color.BLACK;
	private int textSize = 20;
	private Align align = Align.LEFT;

	private iAppRevisionExCommon() {

	}

	public static iAppRevisionExCommon getInstance() {
		if (instance == null) {
			instance = new iAppRevisionExCommon();
		}
		return instance;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * 加载电子签批信息
	 * 
	 * @param recordId 记录Id
	 * @param docId 文档Id
	 * @param title 标题
	 * @param fieldId 区域Id
	 * @return 签批图片
	 */
	public Bitmap loadRevision(Context context, String recordId, String docId,
			String title, String fieldId) {
		Bitmap mBitmap = null;
		if (errorMsg != null) {
			errorMsg = null;
		}
		if (iAppRevision.isDebug)
			Log.i("iAppRevision", "开始获取签批");
		// The same file path is reused on every call, and each overlapByID step reads from it and
		// writes to it.
		File temp = new File(context.getFilesDir() + File.separator
				+ "revision_temp.png");
		// These static fields are the parameters of the next server request, so they must be
		// assigned before sendRequest.
		RevisionState.recordId = recordId;
		RevisionState.docId = docId;
		RevisionState.tag = title;
		RevisionState.fieldId = fieldId;
		String data = "";
		RevisionServer server = new RevisionServer();
		try {
			// 调用后台接口 获取签批流水号
			if (iAppRevision.isDebug)
				Log.i("iAppRevision", "开始获取签批列表");
			// The reply is expected to be serial ids joined by commas, for example "3,5,9".
			data = server.sendRequest(server, "GETSIGNATURELIST");
			if (iAppRevision.isDebug)
				Log.i("iAppRevision", "结束获取签批列表");
		} catch (Exception e) {
			Log.i("iAppRevision", "loadRevision():" + e.toString());
			errorMsg = e.toString();
			return null;
		}
		if (!TextUtils.isEmpty(data)) {
			String[] imgIds = data.split(",");

			// Removing the file left by an earlier call keeps that call's image out of this
			// composite.
			if (temp.exists()) {
				temp.delete();
			}
			// A reply made only of commas, such as ",", splits into an empty array and lands in
			// the "list empty" branch.
			if (imgIds != null && imgIds.length > 0) {
				if (iAppRevision.isDebug)
					Log.i("iAppRevision", "签批列表个数："
							+ imgIds.length + ",开始拼接图片");
				boolean ok = false;
				// 签批按照顺序叠加，按照签批流水号 ，从小到大
				if (iAppRevision_iWebRevisionEx.isSignatureOrderASC) {
					for (int i = 0; i < imgIds.length; i++) {
						// The file is read again before each step because overlapByID writes its
						// result there. On the first step no file exists yet, so null is passed as
						// bmNor.
						if (temp.exists()) {
							mBitmap = iAppRevisionUtil.getBitmapFromFile(temp);
						}
						ok = overlapByID(imgIds[i], server, mBitmap,
								temp.getAbsolutePath());
						// One failed id aborts the whole composite, and the method returns null.
						if (!ok) {
							return null;
						}
					}
				} else {
					// 签批按照顺序叠加，按照签批流水号 ，从大到小
					for (int i = imgIds.length; i > 0; i--) {
						if (temp.exists()) {
							mBitmap = iAppRevisionUtil.getBitmapFromFile(temp);
						}
						ok = overlapByID(imgIds[i - 1], server, mBitmap,
								temp.getAbsolutePath());
						if (!ok) {
							return null;
						}
					}
				}
				if (iAppRevision.isDebug)
					Log.i("iAppRevision", "结束拼接图片");

				// Reads back the finished composite. If no step wrote a file, the method returns
				// null with errorMsg unset.
				if (temp.exists()) {
					mBitmap = iAppRevisionUtil.getBitmapFromFile(temp);
				}
			} else {
				errorMsg = "列表为空";
			}
		} else {
			errorMsg = "后台GETSIGNATURELIST数据获取为空";
		}

		return mBitmap;
	}

	/**
	 * 通过签批流水号获取签批，并叠加到图片文件
	 *
	 * @return 是否成功
	 */
	protected boolean overlapByID(String id, RevisionServer server,
			Bitmap bmNor, String picPath) {
		// The id is passed to the server through RevisionState, not as an argument.
		RevisionState.signatureId = id;

		String data = "";
		try {
			// 调用后台接口 获取签批详细信息
			data = server.sendRequest(server, "LOADSIGNATUREBYID");
			if (iAppRevision.isDebug)
				Log.i("iAppRevision", "data = " + data);
			// The strings "error" and "exception" are failure markers. Only "error" copies the
			// server's message into errorMsg.
			if (data.equals("error")) {
				errorMsg = server.getErrorMessage();
				return false;
			} else if (data.equals("exception")) {
				return false;
			}
			String fieldValue = "";
			String fieldText = "";
			String time = "";
			String userName = "";
			// Expects {"LOADSIGNATUREBYID":[{...}]} and uses only the first element. A missing key
			// or an empty array throws, which is caught below and returns false.
			JSONObject jo = new JSONObject(data);
			JSONArray jsonArray = jo.getJSONArray("LOADSIGNATUREBYID");
			JSONObject jso = jsonArray.getJSONObject(0);
			fieldValue = jso.getString("FIELDVALUE"); // 图片信息
			jso.getString("SCALE");
			fieldText = jso.getString("FIELDTEXT");
			time = jso.getString("DATETIME");
			userName = jso.getString("USERNAME");
			if (iAppRevision.isDebug)
				Log.i("iAppRevision", "fieldValue = " + fieldValue);

			// 判断是否为空；先判断图片信息是否为空，若为空，则判断文字信息是否为空
			if (!TextUtils.isEmpty(fieldValue)) {
				// base64转换
				if (iAppRevision.isDebug)
					Log.i("iAppRevision", "开始解码图片数据");
				// Image data takes precedence over text. If the decoded bytes are not a valid
				// image, decodeStream yields null, nothing is drawn, and the step still succeeds.
				byte[] code = Base64Codec.decode(fieldValue);
				ByteArrayInputStream isBm = new ByteArrayInputStream(code);
				Bitmap mBitmap = BitmapFactory.decodeStream(isBm);
				if (iAppRevision.isDebug)
					Log.i("iAppRevision", "结束解码图片数据");
				if (mBitmap != null) {
					iAppRevisionUtil.overlapBitmapToFile(picPath, mBitmap);
				}

			} else if (!TextUtils.isEmpty(fieldText)) {

				if (iAppRevision.isDebug)
					Log.v("iAppRevision", "fieldText:" + fieldText);
				// The stamp's second text argument is the user name and time joined by CRLF, so
				// they come out as two lines.
				Bitmap bitmap = TextUtil
						.getInstance()
						.createTextBitmap(fieldText, width, height, color, textSize, align,
								userName + "\r\n" + time, true);

				// 判断电子签批和图章是否有签批
				if (bmNor != null) {
					// bmNor is non-null only if the temp file existed before this step. With no
					// base image yet, the stamp is saved as a new PNG instead of being overlaid.
					iAppRevisionUtil.overlapBitmapToFile(picPath, bitmap);
				} else {
					iAppRevisionUtil.saveBitmap2File(picPath, bitmap,
							Bitmap.CompressFormat.PNG, true);
				}
			}

			// Also reached when both the image and the text are empty, in which case the file is
			// left unchanged.
			return true;
		} catch (Exception e1) {
			Log.e("iAppRevision",
					"overlapByID():" + e1.toString());
			return false;
		}
	}

	/**
	 * 设置文字图章信息
	 * 
	 * @param width
	 *            图章宽度
	 * @param height
	 *            图章高度
	 * @param color
	 *            字体颜色
	 * @param textSize
	 *            字体大小
	 * @param align
	 *            对齐方式( Align.CENTER,Align.LEFT,Align.RIGHT)
	 */
	public void setFieldTextInfo(int width, int height, int color, int textSize,
			Align align) {
		// These values are stored on the shared instance and apply to every later overlapByID text
		// stamp.
		this.width = width;
		this.height = height;
		this.color = color;
		this.textSize = textSize;
		this.align = align;
	}

	public int getField_width() {
		return width;
	}

	public int getField_height() {
		return height;
	}

	public int getField_color() {
		return color;
	}

	public int getField_textSize() {
		return textSize;
	}

	public Align getField_align() {
		return align;
	}
}
