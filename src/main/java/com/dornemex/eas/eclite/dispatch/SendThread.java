/*
 * Handles what-6 messages on the send thread, picking a send path from the item's msgType. Voice
 * (type 3) and traceless type 14 upload through SendFileRequest2 and other messages go through
 * SendMessageRequest; each is sent synchronously, and its SendAck is reported to type-6 listeners.
 * Type 4 and video type 8 instead upload through an RxJava request, then send one message per
 * resulting item with reportItem, or report the failure with reportUploadFailure. No scheduler is
 * set here, so those callbacks run wherever rxRequest emits.
 */
package com.dornemex.eas.eclite.dispatch;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.SendAck;
import com.dornemex.eas.eclite.message.SendFileRequest2;
import com.dornemex.eas.eclite.message.SendMessageRequest;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.melvenix.android.config.AppConfig;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.KdFileUtils;
import com.galvonex.utils.PathUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class SendThread extends MessageThread {
	@Override
	void handleMessage(Message2 msg) {
		switch (msg.what) {
		case 6:
			handleSendMessage(msg);
			break;
		}
	}

	/**
	 * 发送消息
	 */
	public void handleSendMessage(Message2 msg) {
		SendMessageItem data = (SendMessageItem) msg.get("SendMsg");
		// A message without the "SendMsg" entry is dropped and nothing is reported.
		if (data == null) {
			return;
		}

		NetRequest req = null;
		SendAck resp = new SendAck();
		if (data.msgType == 3) {
//				语音
			req = new SendFileRequest2(data, data.getBundle().getString("Voice"));
			NetRequestSender.send(req, resp);
		}else if (data.msgType == 4){
			// The single local path becomes filePath so shareFiles uploads it; listeners hear from
			// the subscription, hence the early return.
			List<String > photoPath =new ArrayList<>();
			photoPath.add(data.localPath);
			data.filePath = photoPath;
			shareFiles( data.filePath,
					data.publicId, data.groupId,
					data.toUserId, false,  data);
			return;
		} else if (data.msgType == 14 && data.isTracelessImage()) {
			req = new SendFileRequest2(data, data.localPath);
			NetRequestSender.send(req, resp);
		} else if (data.msgType == 8&&data.isVideo){
			shareFiles( data.filePath,
					data.publicId, data.groupId,
					data.toUserId, data.isVideo, data);
			return;
		} else {
			// With all three recipient ids empty, only a toast is shown, yet the empty SendAck is
			// still reported below with the item attached.
			if (StringUtils2.isEmpty(data.groupId)
					&& StringUtils2.isEmpty(data.toUserId)
					&& StringUtils2.isEmpty(data.publicId)) {
				
				ToastUtils.showMessage(EContactApplication.getInstance().getApplicationContext(), ResourceUtils.getResString(R.string.ext_272));
			}else{
				
				req = new SendMessageRequest();
				((SendMessageRequest) req).prepareSend(data);
				NetRequestSender.send(req, resp);
			}
		}

		resp.setMessage(data);
		notifyListeners(6, resp);
	}

	//上传文件并发送
	public void shareFiles(List<String> filePath,
						   final String publicId, final String groupId,
						   final String receiverId, final boolean isVideo, final SendMessageItem item) {
		// The upload host and the bizType set below both use the "xuntong" key.
		String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "xuntong");
		SendShareLocalFileRequest mr = new SendShareLocalFileRequest(null, host);
		mr.setFilePaths(filePath);
		mr.setBizType("xuntong");


		if (isVideo){
			uploadSharedFiles(mr, publicId, groupId, receiverId,item).subscribe(new Consumer<List<SendMessageItem>>() {
				@Override
				public void accept(List<SendMessageItem> sendMessageItems) throws Exception {
					// Since && binds tighter than ||, a non-empty list is required only alongside
					// groupId; on an empty list the loop runs zero times.
					if ((sendMessageItems!=null)&&(sendMessageItems.size()>0)&&(!StringUtils2.isEmpty(item.groupId)
							|| !StringUtils2.isEmpty(item.toUserId) || !StringUtils2.isEmpty(item.publicId))){
						for (int i = 0; i <sendMessageItems.size() ; i++) {
							reportItem(sendMessageItems.get(i));
						}
					}
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					// uploadSharedFiles already reports a non-success response and emits an empty
					// list, so this path covers errors raised by the request itself.
					reportUploadFailure(item, publicId, groupId, receiverId);
				}
			});
		}
		else {
			// uploadShareItem emits one item per uploaded file, so accept runs once per file.
			uploadShareItem(mr, publicId, groupId, receiverId,item).subscribe(new Consumer<SendMessageItem>() {
				@Override
				public void accept(SendMessageItem sendMessageItem) throws Exception {
					if (sendMessageItem == null)
						return;

					if (!StringUtils2.isEmpty(sendMessageItem.groupId)
							|| !StringUtils2.isEmpty(sendMessageItem.toUserId) || !StringUtils2.isEmpty(sendMessageItem.publicId))
						reportItem(sendMessageItem);
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					reportUploadFailure(item, publicId, groupId, receiverId);
				}
			});
		}

	}

	/**
	 * Expects at least two file infos: entry 1 is renamed and becomes the message, and entry 0
	 * supplies only its fileId. With one entry or none, an empty list is emitted and nothing is
	 * reported.
	 */
	public Observable<List<SendMessageItem>> uploadSharedFiles(SendShareLocalFileRequest mr,
													   final String publicId, final String groupId, final String receiverId,final SendMessageItem item) {
		
		return NetworkManager
				.getInstance()
				.rxRequest(mr)
				.flatMap(new Function<Response, ObservableSource<List<SendMessageItem>>>() {
					@Override
					public ObservableSource<List<SendMessageItem>> apply(Response response) throws Exception {
						List<SendMessageItem> items = new ArrayList<>();
						if (response == null || !response.isSuccess()) {
							reportUploadFailure(item, publicId, groupId, receiverId);
							
						}else{
							List<KdFileInfo> infos = (List<KdFileInfo>) response.getResult();
							if(infos.size()>1){
								KdFileInfo infoTh=infos.get(1);
								String destDir = PathUtils.getSaveDir();
								final String fileName= infoTh.getFileName();
								// Moves the uploaded file from the temp directory to the path
								// built from the save directory and the file info.
								String sourcePath=PathUtils.getTempDir()+fileName;
								String newPath = PathUtils.buildFilePath(AppConfig.isMixed(), destDir,infoTh);
								KdFileUtils.renameFile(sourcePath, newPath);
								SendMessageItem sendMessageItem = SendMessageItem.fromVideoForShare(
										infos.get(1),
										infos.get(0).getFileId(), 3,item);
								sendMessageItem.publicId = publicId;
								sendMessageItem.groupId = groupId;
								sendMessageItem.toUserId = receiverId;
								items.add(sendMessageItem);
							}
						}
						return Observable.just(items);
					}
				});
	}

	public Observable<SendMessageItem> uploadShareItem(SendShareLocalFileRequest mr,
											  final String publicId, final String groupId, final String receiverId,final SendMessageItem item) {
		
		return NetworkManager
				.getInstance()
				.rxRequest(mr)
				.flatMap(new Function<Response, ObservableSource<SendMessageItem>>() {
					@Override
					public ObservableSource<SendMessageItem> apply(Response response) throws Exception {
						List<SendMessageItem> items = new ArrayList<>();
						if (response == null || !response.isSuccess()) {
							// Sends the same notification as reportUploadFailure, then emits
							// nothing.
							final SendAck resp = new SendAck();
							item.publicId = publicId;
							item.groupId = groupId;
							item.toUserId = receiverId;
							resp.setMessage(item);
							resp.setGroupId(groupId);
							resp.setMessage(item);
							notifyListeners(6, resp);
							
						}else{
							List<KdFileInfo> infos = (List<KdFileInfo>) response.getResult();
								items = buildShareItems(infos,publicId,groupId,receiverId,item);
								// buildShareItems returns null only for a null result list, which
								// is reported as a failure.
								if (items == null) {
									reportUploadFailure(item, publicId, groupId, receiverId);
									items = new ArrayList<>();
								}
						}
						return Observable.fromIterable(items);
					}
				});
	}

	/**
	 * Sends synchronously on the calling thread, then reports the SendAck with the item attached.
	 */
	private void reportItem(SendMessageItem sendMessageItem) {
		final SendMessageRequest req = new SendMessageRequest();
		req.prepareSend(sendMessageItem);
		final SendAck resp = new SendAck();
		NetRequestSender.send(req, resp);
		resp.setMessage(sendMessageItem);
		notifyListeners(6, resp);
	}

	/**
	 * Writes the recipients into the caller's item and reports a SendAck without sending any
	 * request.
	 */
	private void reportUploadFailure(SendMessageItem item, String publicId, String groupId, String receiverId) {
		final SendAck resp = new SendAck();
		item.publicId = publicId;
		item.groupId = groupId;
		item.toUserId = receiverId;
		resp.setMessage(item);
		resp.setGroupId(groupId);
		notifyListeners(6, resp);
	}

	private List<SendMessageItem> buildShareItems(List<KdFileInfo> infos,
			final String publicId, final String groupId, final String receiverId,SendMessageItem item) {
		if (infos == null) {
			return null;
		}
		
		final List<SendMessageItem> items = new ArrayList<>();
		for (int i = 0; i < infos.size(); i++) {
			KdFileInfo info = infos.get(i);
			// Builds one outgoing item per uploaded file, each given the same recipients.
			SendMessageItem sendMessageItem = SendMessageItem
					.fromFileForShare(
							info,item);
			sendMessageItem.publicId = publicId;
			sendMessageItem.groupId = groupId;
			sendMessageItem.toUserId = receiverId;
			items.add(sendMessageItem);
		}
		
		return items;
	}
}
