/*
 * Loads the signatures stored for each area of a document. A SIGNATUREINFO request lists the
 * areas, one per line, and a LOADSIGNATURE request is then made for each area. Each LOADSIGNATURE
 * response is decoded into a Properties set, which buildFieldEntity turns into a FieldEntity
 * holding (user, bitmap) RevisionEntity pairs. The same builder also parses a response the caller
 * already holds, without a server call. Request parameters are passed through static RevisionState
 * fields set just before each sendRequest. errorMsg keeps the last top-level failure.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.almetix.iapprevision.RevisionEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 电子签批插件--业务中嵌入电子签批 处理
 *
 */
public class iAppRevisionStandardCommon {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static iAppRevisionStandardCommon instance = null;
    /**
     * Set only by loadRevision, either to the exception text or to the rejected raw response.
     */
    private String errorMsg;// 错误信息

    private iAppRevisionStandardCommon() {

    }

    public static iAppRevisionStandardCommon getInstance() {
        if (instance == null) {
            instance = new iAppRevisionStandardCommon();
        }
        return instance;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 获取该记录信息
     */
    public RecordEntity getRecordEntity(String recordID) {
        // Delegates to the shared repository, which holds the record data.
        return SignatureRepository.getInstance().getRecordEntity(recordID);
    }

    /**
     * 通过iwebrevision保存的签批信息 取得签批图片列表
     */
    public List<RevisionEntity> loadBitmapFromiWebRevision(String fieldId, String result,
                                                           String defaultName) {
        // Makes no server call. The list is null when the decoded properties have no UserList
        // entry.
        FieldEntity filedEntity = buildFieldEntity(fieldId, result, defaultName);
        return filedEntity.getRevisionList();
    }


	/**
     * 获取文档的各个区域的签批信息
     */
    public Map<String, FieldEntity> loadRevision(String recordId, String docId, String defaultName) {
        // Stays null on any top-level failure, so callers must check for null before using the
        // map.
        Map<String, FieldEntity> map = null;// 区域ID-区域签批自定义对象
        RevisionState.docId = docId;
        RevisionState.recordId = recordId;
        String data = "";
        // A failed request records the exception text in errorMsg and returns null.
        try {
            RevisionServer server = new RevisionServer();
            data = server.sendRequest(server, "SIGNATUREINFO");
        } catch (Exception e) {
            Log.e("iAppRevision", "getSignListByRecordId():" + e.toString());
            errorMsg = e.toString();
            return map;
        }
        if (iAppRevision.isDebug)
            Log.d("iAppRevision", "SIGNATUREINFO 返回的数据：" + data);

        // 判断是否能正常获取服务器数据
        if (SignatureRepository.getInstance().isValidResponse(data)) {
            // Only a response accepted by isValidResponse is parsed into areas.
            map = loadSignatureMap(docId, defaultName, data);
        } else {
            // The raw server reply itself becomes the error message.
            errorMsg = data;
        }

        return map;
    }

    /**
     * 获取文档列表
     */
    public List<String> loadDocList(String recordId) {
        return SignatureRepository.getInstance().loadDocList(recordId);
    }

    /**
     * 返回的字符串 解析转换成签批自定义对象(区域id-签批自定义对象)
     */
    private Map<String, FieldEntity> loadSignatureMap(String docId, String defaultName, String data) {

        Map<String, FieldEntity> map = new java.util.HashMap<String, FieldEntity>();
        // Each line is expected to look like "fieldId,attribute". For example, "F1,A" gives
        // fieldId "F1" and attribute "A", and any missing part becomes "".
        List<String> areaInfoList = TextUtil.getInstance().splitLines(data, 2, "\r\n");

        String fieldId;
        String attribute;
        for (int i = 0; i < areaInfoList.size(); i++) {
            String[] areaAttributes = areaInfoList.get(i).split(",");
            fieldId = (areaAttributes.length > 0) ? areaAttributes[0] : "";   //区域ID
            attribute = (areaAttributes.length > 1) ? areaAttributes[1] : "";
            /** 获取签批信息， 返回一个配置文件 **/
            String xml = "";

            // Set again on every pass because each area's LOADSIGNATURE request reads these static
            // fields.
            RevisionState.docId = docId;
            RevisionState.fieldId = fieldId;
            RevisionState.attribute = attribute;
            // A failed request for one area is only logged. xml stays "", and the isValidResponse
            // check below decides whether the area is skipped.
            try {
                RevisionServer server = new RevisionServer();
                xml = server.sendRequest(server, "LOADSIGNATURE");
            } catch (Exception e) {
                Log.e("iAppRevision", "loadSignature():" + e.toString());
            }

            if (iAppRevision.isDebug)
                Log.d("iAppRevision", "LOADSIGNATURE 获取到的数据 = " + xml);

            if (SignatureRepository.getInstance().isValidResponse(xml)) {
                FieldEntity filedEntity = buildFieldEntity(fieldId, xml, defaultName);
                // If two lines share a fieldId, the later one replaces the earlier entry.
                map.put(fieldId, filedEntity);
            } else {
                if (iAppRevision.isDebug)
                    Log.e("iAppRevision", iAppRevision.ERROR_CODE + ",区域" + fieldId
                            + "数据未能正常获取");
            }
        }
        return map;
    }

    /**
     * 构建自定义的签批 区域
     */
    private FieldEntity buildFieldEntity(String fieldId, String xml, String defaultName) {

        // Decodes the text with the given alphabet and the GBK charset into bytes in
        // properties-file format.
        byte[] x_byte = Base64Codec.decodeWithAlphabet(xml, "GBK",
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");

        Properties signProperties = null;
        ByteArrayInputStream stream = new ByteArrayInputStream(x_byte);
        try {
            signProperties = new Properties();
            // If loading fails, the empty Properties object is kept, so the area comes back with
            // no users and a null list.
            signProperties.load(stream);
        } catch (IOException e) {
            Log.e("iAppRevision", "Properties load error:" + e.toString());
        }

        boolean isNull = true;
        String fieldName = "";
        List<RevisionEntity> oldSignList = null;
        if (null != signProperties) {
            // UserList holds comma-separated keys. Each key also names the property that holds
            // that user's Base64 image.
            fieldName = signProperties.getProperty("UserList");
            if (!TextUtils.isEmpty(fieldName)) {// 判断该区域是否有签批信息
                oldSignList = new ArrayList<RevisionEntity>();
                String[] oldUserCollection = fieldName.split(",");
                for (int j = 0; j < oldUserCollection.length; j++) {
                    // Skips blank entries, such as the middle one in "a,,b".
                    if (!oldUserCollection[j].equals("")) {
                        String user = "";
                        try {
                            // Properties.load reads bytes as ISO 8859-1, so re-encoding the key
                            // that way and decoding it as GBK recovers the user's name.
                            user = new String(oldUserCollection[j].getBytes("ISO8859-1"), "gbk");
                            Log.i("iAppRevision", defaultName + ":User:" + user);

                            // isNull turns false when any listed user matches defaultName, so it
                            // records whether that user has already signed this area.
                            if (user.equals(defaultName)) {
                                isNull = false;
                            }
                        } catch (UnsupportedEncodingException e) {
                            Log.e("iAppRevision", "" + e.toString());
                        }

                        // The lookup uses the raw key, not the converted name.
                        String info = signProperties.getProperty(oldUserCollection[j]);

                        // base64转换
                        RevisionServer server = new RevisionServer();
                        byte[] code = server.decodeBase64(info);
                        ByteArrayInputStream isBm = new ByteArrayInputStream(code);
                        // An undecodable image gives a null Bitmap, and that entry is still added
                        // to the list.
                        Bitmap mBitmap = BitmapFactory.decodeStream(isBm);

                        Log.d("tbz", "decode_bitmap = " + mBitmap);
                        oldSignList.add(new RevisionEntity(user, mBitmap));
                    }
                }
            }
        }

        // fieldName carries the raw UserList string, which is null when the property is absent.
        FieldEntity filedEntity = new FieldEntity(fieldId, fieldName, isNull, oldSignList,
                signProperties);
        return filedEntity;
    }
}
