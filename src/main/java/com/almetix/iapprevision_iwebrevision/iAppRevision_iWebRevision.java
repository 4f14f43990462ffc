/*
 * Turns a handwritten signature bitmap into a text payload of key=value lines, encodes it and
 * uploads it through RevisionServer commands, with an optional history save. The public
 * saveRevision overloads choose between two payloads: a fresh one for a single user, or one merged
 * into the field entity's existing Properties. Request data is passed through static RevisionState
 * fields, which each path fills before it calls the server. The arguments of the last save are
 * cached in instance fields so repeatSaveRevision can send them again. Results are server strings,
 * and failures set ERROR_CODE to 1 for a null bitmap, 2 for a user not allowed on the area and 3
 * for a connection failure.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.almetix.iapprevision.iAppRevisionUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * iWebRevision转换类
 */
public class iAppRevision_iWebRevision extends iAppRevision{

	/**
	 * 记录标识
	 */
	private String userName;
	/**
	 * 文档标识
	 */
	private String recordId;
	/**
	 * 签名区域
	 */
	private String signatureArea;
	/**
	 * 用户
	 */
	private String fileName;
	/**
	 * 修订数据
	 */
	private String areaName;
	/**
	 * 是否保存历史
	 */
	private boolean saveHistoryFlag;
	/**
	 * 二进制
	 */
	private byte[] imageBytes;
	/**
	 * 字段实体
	 */
	private FieldEntity fieldEntity;

	/**
	 * 保存签名
	 * @return
	 * @throws Exception
	 */
	private String saveSignature() throws Exception{
		// The call receives only the server and a command name, and every caller fills
		// RevisionState (area, payload, image bytes) first, so those assignments must come before
		// this call.
		RevisionServer server = new RevisionServer();
		return server.call(server, "SAVESIGNATURE");
	}

	/**
	 * 保存位图制定区域
	 * @param bitmap 位图
	 * @param signatureArea 签名区域
	 * @param fileName 用户
	 * @param isSaveHistory 是否保存历史
	 * @return resultCode 
	 */
	private String saveBitmapRevision(Bitmap bitmap,String signatureArea,String fileName,boolean isSaveHistory) {
		String resultCode = "";
		if(bitmap != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int picState = 100;
			// PNG is lossless, so Android ignores the quality value 100 here. The same bytes are
			// embedded in the payload and also passed on as the image.
			bitmap.compress(Bitmap.CompressFormat.PNG, picState, baos);
			byte[] bytes = baos.toByteArray();
			
			String imageByteName = webRevisionInnerUtil.bitmapName(bitmap);
			// Builds a payload that holds only this user, with UserCount=1, instead of merging
			// into existing field properties.
			String fileData = buildNewRevisionPayload(fileName,bytes,imageByteName);
			
			// saveRevisionByView receives the payload in its areaName parameter and the user in
			// its fileName parameter.
			resultCode = saveRevisionByView(fileData,bytes,signatureArea, fileName , isSaveHistory);

			// Caches the arguments for repeatSaveRevision whether or not the upload succeeded. The
			// entity is null, so a repeat takes this same plain path.
			setRevisionState(fileName, fileData, bytes, signatureArea, isSaveHistory, null, RevisionState.recordId,RevisionState.documentId);
			
		}else{
			ERROR_CODE = 1;
			resultCode = "error:bitmap is null!";
		}
		
		// saveRevisionByView returns a bare exception string on failure. Text such as
		// "java.net.ConnectException: ..." is therefore rewritten here to "error:ConnectException"
		// with code 3.
		if (resultCode.contains("ConnectException")) {
			ERROR_CODE = 3;
			resultCode = "error:ConnectException";
		}
		
		return resultCode;
	};

	/**
	 * 为实体字段保存位图签名
	 * @param user 用户
	 * @param bitmap 位图
	 * @param signatureArea 签名区域
	 * @param entity 实体
	 * @param isSaveHistory 是否保存历史
	 * @return
	 */
	private String saveBitmapRevisionForEntity(String user, Bitmap bitmap, String signatureArea, FieldEntity entity , boolean isSaveHistory) {
		String resultCode = "";
		// Only entities reporting isNewUser() get past this check, so buildRevisionData always
		// passes false for isExitUser from this path.
		if(entity.isNewUser()) {//验证当前用户能否编辑签名选中区域
			if(bitmap != null){//位图不为空
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int picState = 100;
				bitmap.compress(Bitmap.CompressFormat.PNG, picState, baos);
				byte[] bytes = baos.toByteArray();
                String imageByteName = webRevisionInnerUtil.bitmapName(bitmap);

                String fileData = buildRevisionData(user, entity, bytes, imageByteName);
                // buildUserRevisionPayload returns "" when it throws, for example on a missing
                // UserCount. Both that case and an "error:" text stop the upload here.
                if (TextUtils.isEmpty(fileData) || fileData.startsWith("error:")) {
                    resultCode = TextUtils.isEmpty(fileData) ? "error:revision data is empty" : fileData;
                } else {

                // The payload above embeds only the new signature, while the image sent with it is
                // the field's existing bitmap spliced with the new one.
                byte[] spliceByte = spliceEntityBitmap(entity, bitmap);
                resultCode = updateRevisionByView(user, fileData,spliceByte,signatureArea,entity,isSaveHistory);
                // On this path the state is cached only after a payload was built, so a failed
                // build keeps the previously cached values.
                setRevisionState(user, fileData, spliceByte, signatureArea, isSaveHistory, entity, RevisionState.recordId,RevisionState.documentId);
                }
            }else{
				ERROR_CODE = 1;
				resultCode = "error:bitmap is null!";
			}
		}else {
			ERROR_CODE = 2;
			resultCode = "error:current user can not " + signatureArea;
		}

		// The result text is kept unchanged, and only ERROR_CODE records the connection failure.
		if (resultCode.contains("ConnectException")) {
			ERROR_CODE = 3;
		}
		return resultCode;
	};

	/**
	 * 创建修订数据
	 * @param user 用户
	 * @param entity 实体
	 * @param fileEntity 图片二进制
	 * @param bitmapName 位图名
	 * @return
	 */
	private String buildRevisionData(String user, FieldEntity entity, byte[] fileEntity, String bitmapName) {
        Properties prop = entity.getProperties();
        if (prop == null) {
            // The error text is returned in place of payload data; the caller reports it and
            // uploads nothing.
            return "error:Properties is null";
        }

		// isNewUser() is negated, so an entity that is not new takes the branch that rewrites an
		// existing user's entries.
		return buildUserRevisionPayload(user, prop, fileEntity, bitmapName, !entity.isNewUser());
    }

	/**
	 * 更新用户修订
	 * @param user 用户id
	 * @param fileData 修订数据
	 * @param byte2Base64StringFromURL 图片二进制
	 * @param signatureArea 签名区域
	 * @param entity 字段实体
	 * @param isSaveHistory 是否保存历史
	 * @return
	 */
	private String updateRevisionByView(String user, String fileData, byte[] byte2Base64StringFromURL, String signatureArea, FieldEntity entity , boolean isSaveHistory) {
        String resultCode;
		// This check runs again because repeatSaveRevision calls this method directly with the
		// cached entity.
		if(entity.isNewUser()) {//验证当前用户能否编辑签名选中区域
			RevisionState.signatureArea = signatureArea;
			// This path leaves RevisionState.userName unset, so it keeps whatever value an earlier
			// call stored.
			RevisionState.fileName = fileData;
			RevisionState.imageBytes = byte2Base64StringFromURL;

			try {
				resultCode = saveSignature();
				// History is saved only after a successful signature save. Its reply is appended
				// to the signature reply, and the caller checks the combined string.
				if (isSuccessAndSetErrorCode(resultCode) && isSaveHistory) {
					RevisionState.signatureType = "手写签名";
                    resultCode += saveHistory();
				}
			} catch (Exception e) {
				resultCode = "error:" + e.toString();
				Log.e("iAppRevision", "updateRevisionByView:" + e.toString());
			}
		}else {
			ERROR_CODE = 2;
			updateMessageMap(2, signatureArea + "区域，" + getMessageByCode(2));
			resultCode = "error:current user can not " + signatureArea;
		}
		if (resultCode.contains("ConnectException")) {
			ERROR_CODE = 3;
		}
		return resultCode;
	}

	/**
	 * 创建用户修订数据
	 * @param user 用户id
	 * @param prop 属性
	 * @param fileEntity 图片二进制
	 * @param imageByteName 位置信息
	 * @param isExitUser 域ID是否内含此人
	 * @return
	 */
	private String buildUserRevisionPayload(String user, Properties prop, byte[] fileEntity, String imageByteName, boolean isExitUser) {
		// Any exception, such as a missing UserList or a non-numeric UserCount, is caught, and the
		// method then returns "".
		String resultEquation = "";
		RevisionServer server = new RevisionServer();
		String fileData = "";
		try {
			// Property strings are treated as ISO8859-1 characters holding GBK bytes, and
			// reversing that recovers the GBK text. Each copied key and value below goes through
			// the same round trip.
			String originUserList = new String(prop.getProperty("UserList").getBytes("ISO8859-1"), "GBK");
			String oldAllPosition = prop.getProperty("AllPosition");
			String newAllPosition = webRevisionInnerUtil.mergePosition(oldAllPosition, imageByteName);
			// The image uses the standard Base64 alphabet, while the finished text is later
			// encoded with server.key in that same argument.
			String encodeBASE64 = Base64Codec.encode(fileEntity, "ISO8859-1", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
			if (isExitUser) {
				// The user name is converted to ISO8859-1 form so it matches the undecoded keys
				// when looking up the user's "Position" entry.
				String fName = new String(user.getBytes("gbk"), "ISO8859-1");
				String originUserPosition = prop.getProperty(fName + "Position");
				String newUserPosition = webRevisionInnerUtil.mergePosition(originUserPosition, imageByteName);

				// Written back into prop so the copy loop below emits the merged AllPosition.
				prop.setProperty("AllPosition", newAllPosition);
				resultEquation += user + "Position=" + newUserPosition + "\r\n";
				resultEquation += user + "Modified=-1" + "\r\n";
				resultEquation += user + "HasCASign=0" + "\r\n";
				resultEquation += user + "=" + encodeBASE64 + "\r\n";
				resultEquation += user + "Phone=1" + "\r\n";

				// Properties iterates in hash order, so the copied lines appear in no fixed order.
				for (Map.Entry<Object, Object> entry : prop.entrySet()) {
					Object keyObj = entry.getKey();
					Object valueObj = entry.getValue();//获取属性值

					String key = new String(((String)keyObj).getBytes("ISO8859-1"), "gbk");
					String value = new String(((String)valueObj).getBytes("ISO8859-1"), "gbk");

					// Keys for this user are skipped because fresh lines for the user were written
					// above. The test is a substring match, so for user "Li" both "LiPosition" and
					// "LinPosition" are skipped.
					if (key.contains(user)) {
						continue;
					}
					resultEquation = resultEquation + key + "=" + value + "\r\n";//构建属性
				}
				String streamResult = resultEquation;
				fileData = Base64Codec.encode(streamResult.getBytes("gbk"), "gbk", server.key);
			} else {
                // Increments the count, e.g. "2" becomes "3". A missing or non-numeric value
                // throws, and the method returns "".
                int prorpetyCnt = Integer.parseInt(prop.getProperty("UserCount")) + 1;
                prop.setProperty("UserCount", String.valueOf(prorpetyCnt));
                prop.setProperty("AllPosition", newAllPosition);

                for (Map.Entry<Object, Object> entry : prop.entrySet()) {
                    Object keyObj = entry.getKey();
                    Object valueObj = entry.getValue();
                    // UserList is left out of the copy and written again below with the user
                    // appended, e.g. "A," plus user "B" gives "A,B,".
                    if (((String)keyObj).equalsIgnoreCase("UserList")) {
                        continue;
                    }
                    String key1 = new String(((String)keyObj).getBytes("ISO8859-1"), "gbk");
                    String value1 = new String(((String)valueObj).getBytes("ISO8859-1"), "gbk");

                    resultEquation = resultEquation + key1 + "=" + value1 + "\r\n";
                }
                originUserList += user + ",";
                resultEquation += "UserList=" + originUserList + "\r\n";
                // A user new to the field gets the new position alone, while AllPosition holds the
                // merged list.
                resultEquation += user + "Position=" + imageByteName + "\r\n";
                resultEquation += user + "Modified=-1" + "\r\n";
                resultEquation += user + "HasCASign=0" + "\r\n";
                resultEquation += user + "Phone=1\r\n";
                resultEquation += user + "=" + encodeBASE64 + "\r\n";
                String streamResult = resultEquation;
                fileData = Base64Codec.encode(streamResult.getBytes("gbk"), "gbk", server.key);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return fileData;
	}

	/**
	 * 构建新的修订
	 * @param user 用户
	 * @param bytes byte数组
	 * @param imageByteName 位置信息
	 * @return
	 */
	private String buildNewRevisionPayload(String user, byte[] bytes, String imageByteName) {
        RevisionServer server = new RevisionServer();
        String fileData = "";
		String text = Base64Codec.encode(bytes, "ISO8859-1", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
		String equation = "";
		// The first four lines describe the whole field and the next five describe the single
		// user, whose own entry holds the Base64 PNG.
		equation += "UserCount=1\r\n";
		equation += "AllPosition=" + imageByteName + "\r\n";
		equation += "UserList=" + user + ",\r\n";
		equation += "Version=6.0.0.96\r\n";
		equation += user + "Position=" + imageByteName + "\r\n";
		equation += user + "Modified=-1" + "\r\n";
		equation += user + "HasCASign=0\r\n";
		equation += user + "Phone=1\r\n";
		equation += user + "=" + text + "\r\n";
		try {
			String fileStream = equation;
			fileData = Base64Codec.encode(fileStream.getBytes("gbk"), "gbk", server.key);
		} catch (UnsupportedEncodingException e) {
			// On an unsupported charset the error is logged and "" is returned.
			Log.e("iAppRevision", "saveRevision(...):" + e.toString());
		}
		return fileData;
    }

	/**
	 * 设置修订状态
	 * @param bytes 图片二进制数组
	 * @param isSaveHistory 是否保存历史
	 * @param entity 字段实体
	 */
	private void setRevisionState(String fileData, String imageByteName, byte[] bytes, String user, boolean isSaveHistory, FieldEntity entity, String userName, String recordId) {
		// Callers pass the user first, the payload second and the area fourth, and
		// repeatSaveRevision reads these fields with that meaning. The last two arguments are
		// RevisionState.recordId and RevisionState.documentId.
		this.fileName = fileData;
		this.areaName = imageByteName;
		this.imageBytes = bytes;
		this.signatureArea = user;
		this.saveHistoryFlag = isSaveHistory;
		this.fieldEntity = entity;
        this.userName = userName;
        this.recordId = recordId;
    }

	/**
	 * 保存签名图片
	 * @param areaName
	 * @param imageByteName
	 * @param signatureArea
	 * @param fileName
	 * @param isSaveHistory
	 * @return
	 */
	private String saveRevisionByView(String areaName,byte[] imageByteName,String signatureArea,String fileName,boolean isSaveHistory) {
		String returnStr = "";
		// Unlike updateRevisionByView, this path also sets RevisionState.userName to the user.
		RevisionState.signatureArea = signatureArea;
		RevisionState.fileName = areaName;
		RevisionState.userName = fileName;
		RevisionState.imageBytes = imageByteName;
		try {
			returnStr = saveSignature();
			if (isSuccessAndSetErrorCode(returnStr) && isSaveHistory) {
				RevisionState.signatureType = "手写签名";
				returnStr += saveHistory();
			}
		} catch (Exception e) {
			// The exception text has no "error:" prefix; saveBitmapRevision rewrites connection
			// failures afterwards.
			returnStr = e.toString();
			Log.e("iAppRevision", "saveRevisionByView error:" + e.toString());
		}
		return returnStr;
	}

	/**
	 * 拼接实体位图
	 * @param entity
	 * @param bitmap
	 * @return
	 */
	private byte[] spliceEntityBitmap(FieldEntity entity, Bitmap bitmap) {
        // The field's current bitmap and the new signature are joined by
        // iAppRevisionUtil.spliceBitmap, and the result is encoded again as PNG.
        Bitmap newBitmap = iAppRevisionUtil.spliceBitmap(entity.getFieldBitmap(), bitmap, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int picState = 100;
        newBitmap.compress(Bitmap.CompressFormat.PNG, picState, baos);// 可以选择jpeg
        return baos.toByteArray();
    }

    ///////////////////////////////////对外//////////////////////////////////////////

	/**
	 * 获取手写签名列表
	 * @return
	 */
	public String[] getSignatureList() {
		try {
			RevisionServer server = new RevisionServer();
			String result = server.call(server, "SIGNATRUELIST");
			if (isSuccessAndSetErrorCode(result)) {
                // On success the reply is split into one entry per CRLF-separated line. A failure
                // or an exception returns null.
                return result.split("\r\n");
            }
		} catch (Exception e) {
			Log.e("iAppRevision", "getSignatureList():" + e.toString());
		}

		return null;
	};

	/**
	 * 获取签名路径
	 * @return
	 */
	public String getSignaturePath() {
		return RevisionState.signaturePath;
	};

	/**
	 * 导入修订
	 * @param interfaceUrl 接口地址
	 * @param documentId 文档id
	 * @param userId 用户id
	 * @return
	 */
	public Map<String, FieldEntity> loadRevision(String interfaceUrl , String documentId, String userId){
		// Delegates to the shared iAppRevisionStandardCommon instance.
		return iAppRevisionStandardCommon.getInstance().loadRevision(interfaceUrl, documentId, userId);
	}

	/**
	 * 获取签名图片
	 * @return
	 */
    public String loadSignatureImage(String userId, String documentId, String isKing, String recordId, String signatureArea) {
        // The request parameters go into static RevisionState fields and stay set for later calls;
        // isKing is stored as signatureType.
        RevisionState.areaName = signatureArea;
        RevisionState.documentId = documentId;
        RevisionState.signatureType = isKing;
        RevisionState.userName = userId;
        RevisionState.signatureId = recordId;
        String text = "";
        RevisionServer server = new RevisionServer();

        try {
            text = server.call(server, "SIGNATRUEIMAGE");
        } catch (Exception e) {
            Log.e("iAppRevision", "loadSignatureImage():" + e.toString());
            // Failures are returned as "error:" text instead of being thrown.
            text = "error:" + e.toString();
        }
        return text;
    }

	/**
	 * 解析位图生成iWebRevision数据
	 * @param bitmap 位图
	 * @param user 用户
	 * @return
	 */
	public String parseBitmapToiWebRevision(String user, Bitmap bitmap) {
		if(bitmap != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int picState = 100;
			bitmap.compress(Bitmap.CompressFormat.PNG, picState, baos);
			byte[] bytes = baos.toByteArray();
			
			// The position spans the whole bitmap, e.g. a 300×120 bitmap gives "0,300,0,120,".
			String imageByteName = "0," + bitmap.getWidth() + ",0," + bitmap.getHeight() + ",";
			
			// Only builds the payload and uploads nothing. It returns "" if encoding fails and
			// null for a null bitmap.
			String fileData = buildNewRevisionPayload(user,bytes,imageByteName);
			
			return fileData;
		}
		return null;
	}

	/**
	 * 重复上一次的签名
	 * @return 重复签名是否成功
	 */
	public boolean repeatSaveRevision() {
		// Either saveRevision overload sets isSaved even when its save failed. A repeat then
		// resends the values from the last call that reached setRevisionState.
		if (isSaved) {
			// Uses the same dispatch rule as saveRevision, applied to the cached entity. A cache
			// from the plain path holds a null entity, so it goes back to saveRevisionByView.
			if (isSuccessAndSetErrorCode(fieldEntity == null || fieldEntity.hasFieldBitmap() ? saveRevisionByView(areaName,imageBytes,signatureArea,fileName,saveHistoryFlag) : updateRevisionByView(fileName,areaName,imageBytes,signatureArea,fieldEntity,saveHistoryFlag))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存文档签名历史
	 * @return
	 */
	public String saveHistory() {
		final String currentRecordId = RevisionState.recordId;
		Log.v("iAppRevision", "save document history recordID is: " + currentRecordId);
		//记录标识为空时用当前时间生成
		if (TextUtils.isEmpty(currentRecordId)) {
			// The generated id stays in RevisionState.recordId, so later history saves reuse it
			// until a caller sets another id.
			RevisionState.recordId = new Long((new Date().getTime())).toString();
		}
		String returnStr = "";
		RevisionServer server = new RevisionServer();
		try {
			returnStr = server.call(server, "SAVEHISTORY");
		} catch (Exception e) {
			Log.e("iAppRevision", "saveHistory:" + e);
			// The prefix is "saveHistory error:" rather than "error:". Since this text is appended
			// to a successful signature reply, the combined string starts with that reply.
			returnStr = "saveHistory error:" + e;
		}
		return returnStr;
	}

	/**
	 * 保存签名
	 * @param docInfoID 文档id
	 * @param bitmap 需要签名的位图
	 * @param areaName 签名区域
	 * @param user 	当前用户
	 * @param entity 字段实体
	 * @param isSaveHistory 是否保存历史
	 * @return true代表成功，false代表失败
	 */
	public boolean saveRevision(String docInfoID, Bitmap bitmap, String areaName, String user, FieldEntity entity, boolean isSaveHistory) {
		RevisionState.documentId = docInfoID;
		String returnStr = "";
		// isSaved is set before the save and stays true even if the save fails.
		isSaved = true;
		// A null entity, or one that already has a field bitmap, takes the fresh single-user path.
		// Any other entity has the signature merged into its properties.
		returnStr = entity == null || entity.hasFieldBitmap() ? saveBitmapRevision(bitmap,areaName,user,isSaveHistory) : saveBitmapRevisionForEntity(user,bitmap,areaName,entity,isSaveHistory);
		if (isSuccessAndSetErrorCode(returnStr)) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 保存签名
	 * @param recordId 记录标识
	 * @param docInfoID 文档id
	 * @param bitmap 需要签名的位图
	 * @param areaName 签名区域
	 * @param user 当前用户
	 * @param entity 字段实体
	 * @param isSaveHistory 是否保存历史
	 * @return true代表成功，false代表失败
	 */
	public boolean saveRevision(String recordId, String docInfoID, Bitmap bitmap, String areaName, String user, FieldEntity entity, boolean isSaveHistory){
		RevisionState.documentId = docInfoID;
		// This overload also sets the record id that saveHistory reads, and it sets isSaved only
		// after the save.
		RevisionState.recordId = recordId;
		String returnStr = "";
		returnStr = entity == null || entity.hasFieldBitmap() ? saveBitmapRevision(bitmap,areaName,user,isSaveHistory) : saveBitmapRevisionForEntity(user,bitmap,areaName,entity,isSaveHistory);
		isSaved = true;
		if (isSuccessAndSetErrorCode(returnStr)) {
			return true;
		}else {
			return false;
		}
	}
}
