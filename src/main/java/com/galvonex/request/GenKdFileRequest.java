/*
 * Asks the document service to create files from third-party file descriptions and returns them as
 * KdFileInfo objects. addFileInfo or addFileInfos must run first. They store the files as a
 * Gson-serialized file parameter and keep the KdFileInfo list. With needFileDetail set, the
 * reply's first detail becomes a new KdFileInfo. Otherwise the reply's fileIds are written back
 * into the kept objects by matching tpFileId.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.FileInfo;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenKdFileRequest extends Request<List<KdFileInfo>> {
	public static final String InterfaceUrl = "/docrest/tp/file/create?lappName=document";
	/**
	 * Gson serializes this wrapper so that the file list sits under a file key inside the
	 * parameter value.
	 */
	protected class FileInfoWrapper {
		@com.google.gson.annotations.SerializedName("file")
		List<FileInfo> fileInfos;
	}

	/**
	 * One reply item: the created fileId and the tpFileId it was made from, used to find the
	 * matching request entry.
	 */
	protected class JsonFileInfo implements IProguardKeeper{
		@com.google.gson.annotations.SerializedName("fileId")
		String fileId;

		@com.google.gson.annotations.SerializedName("tpFileId")
		String tpFileId;
	}
	private HashMap<String, String> mParamMap = new HashMap<>();
	private List<KdFileInfo> mKdFileInfos;
	private boolean mNeedFileDetail;
	public GenKdFileRequest(Response.ResponseCallback<List<KdFileInfo>> listener) {
		super(1, UrlUtils.buildUrl(InterfaceUrl), listener);
		// needDetail is sent as the string false or true. The boolean is also kept to choose the
		// parse path.
		this.mParamMap.put("needDetail", String.valueOf(false));
		this.mNeedFileDetail=false;
	}
	public GenKdFileRequest(Response.ResponseCallback<List<KdFileInfo>> listener, boolean needFileDetail) {
		super(1, UrlUtils.buildUrl(InterfaceUrl), listener);
		this.mParamMap.put("needDetail", String.valueOf(needFileDetail));
		this.mNeedFileDetail=needFileDetail;
	}
	/**
	 * Replaces any earlier "file" parameter with this single file, and sets mKdFileInfos to it
	 * so the non-detail parse path has a list to match.
	 */
	public void addFileInfo(KdFileInfo info){
		if(info==null){
			return;
		}
		FileInfoWrapper wrapper=new FileInfoWrapper();
		wrapper.fileInfos=new ArrayList<>();
		wrapper.fileInfos.add(info.getFileInfo());
		this.mParamMap.put("file",new Gson().toJson(wrapper));
		this.mKdFileInfos=new ArrayList<>();
		this.mKdFileInfos.add(info);

	}
	/**
	 * Keeps the caller's list itself, so fileIds set during parse land in the caller's objects.
	 * Null or empty input leaves earlier parameters unchanged.
	 */
	public void addFileInfos(List<KdFileInfo> infos) {
		if(infos==null||infos.isEmpty()){
			return;
		}
		this.mKdFileInfos=infos;
		List<FileInfo> fileInfos=new ArrayList<>();
		for(KdFileInfo info:infos){
			fileInfos.add(info.getFileInfo());
		}
		FileInfoWrapper wrapper=new FileInfoWrapper();
		wrapper.fileInfos=fileInfos;
		this.mParamMap.put("file",new Gson().toJson(wrapper));

	}

	@Override
	public Map<String, String> getParams() {
		return this.mParamMap;
	}

	@Override
	protected boolean handleRawResultData() {
		return true;
	}

	@Override
	protected List<KdFileInfo> parse(String response) throws ParseException {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A missing errCode reads as 0 and passes; any other value fails the whole parse.
			int errorCode = jsonObject.optInt("errCode");
			if (errorCode != 0) {
				ParseException parseException = new ParseException(new Exception("server error"));
				throw parseException;
			}
			JSONArray result = jsonObject.optJSONArray("data");
			if (result == null) {
				return null;
			}
			// Only the first detail in data is used, however many files were sent.
			if(this.mNeedFileDetail){
				List<FileDetail> fileDetails = new Gson().fromJson(result.toString(), new TypeToken<List<FileDetail>>() {
				}.getType());
				List<KdFileInfo> kdFileInfos=new ArrayList<>();
				KdFileInfo info=new KdFileInfo();
				info.updateFileDetail(fileDetails.get(0));
				kdFileInfos.add(info);
				return kdFileInfos;
			}
			List<JsonFileInfo> fileInfos = new Gson().fromJson(result.toString(), new TypeToken<List<JsonFileInfo>>() {
			}.getType());
            // Each reply item is matched to the first request entry with the same tpFileId,
            // ignoring case. Entries without a match keep their earlier fileId. For example, a
            // reply tpFileId ABC sets the fileId of a request entry whose tpFileId is abc.
            for(JsonFileInfo info:fileInfos){
				for(KdFileInfo info1:this.mKdFileInfos){
					if(info.tpFileId.equalsIgnoreCase(info1.getTpFileId())){
						info1.setFileId(info.fileId);
						break;
					}
				}
			}
			return this.mKdFileInfos;
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

}
