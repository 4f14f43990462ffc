/*
 * Drives an invite screen that shows one of three QR codes: an enterprise invite link, a personal
 * partner link or a group invite. initView picks the code from the launching Intent. Each load
 * path gets or builds a URL, stores it in qrCodeUrl, renders it to a bitmap with QrCodeGenerator
 * and passes that bitmap and its captions to the bound InviteView. The item handlers then reuse
 * qrCodeUrl and a snapshot of the shown item view to forward the image inside the app, save it to
 * the camera folder, or share it to WeChat as an image or as a web link. bindView and setIntent
 * must run before start, because initView reads both fields. Network and background callbacks
 * write shared fields such as qrCodeUrl, group and sharedUtil.
 */
package com.dornemex.eas.eclite.ui.invites.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.attosoft.imagechoose.compat.DefaultImageChooserCompat;
import com.attosoft.imagechoose.compat.ImageChooserCompat;
import com.bumptech.glide.Glide;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.ShareData;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.BackgroundTask.NetworkTaskCallback;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.BitmapUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupQrcodeRequest;
import com.dornemex.eas.eclite.message.QrcodeShareInfoRequest;
import com.dornemex.eas.eclite.message.ShareInfoResponse;
import com.dornemex.eas.eclite.message.UpdateQRCodeRequest;
import com.dornemex.eas.eclite.message.openserver.EnterpriseInfoRequest;
import com.dornemex.eas.eclite.message.openserver.EnterpriseInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.invites.view.InviteView;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.common.util.DateUtils;
import com.galvonex.contact2.GroupQrcodeInfo;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.language.LanguageSettings;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.WXDoShareRequest;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.qr.QrCodeGenerator;
import com.galvonex.utils.MediaFileUtils;

import java.io.File;

/**
 * Per-screen state is filled by initView and by network callbacks. qrCodeUrl stays null until a
 * load path succeeds, and most item handlers return early before that.
 */
public class QRCodePresenter implements InvitesPresenter {
	private InviteView view;
	
	/**
	 * Built when the presenter is constructed, from the current user's id, ext id and network id.
	 * It is the content of the personal QR code shown when intent_is_from_person_qrcode is set.
	 */
	private String partnerUrl = AppConfig.host + "/invite/views/partner/partner.html?inviterId="+Me.get().getUserId()+"&networkId="+ UserPrefs.getNetworkId() +"&yzjfuntion=profile&id="+Me.get().getExtId();
	Context context;
	/**
	 * Content encoded into the displayed QR code. It is set by requestGroupQrcode,
	 * loadPersonQrcode and showQrcodeImage, and it is also the input for the saved image file
	 * names.
	 */
	private String qrCodeUrl;
	/**
	 * Starts as "1" and is replaced in initView by the current user's invite-approve value. It is
	 * sent as the first argument of sendInviteRequest.
	 */
	private String channel = "1";
	private Intent intent;
	private Group group;
	private String groupId;
	private boolean fromInviteQrcode;
	private boolean fromPersonQrcode = false;
	private SharedUtil sharedUtil;
	/**
	 * Derives the base file name of saved snapshots from qrCodeUrl.
	 */
	ImageChooserCompat fileNameProvider = new DefaultImageChooserCompat();
	/**
	 * Holds the task id returned by BackgroundTask.execute for the latest save started by
	 * onItemChildClick.
	 */
	private int requestId = -1;
	
	public QRCodePresenter(Context context){
		this.context = context;
	}
	
	@Override
	public void bindView(InviteView view) {
		this.view = view;
	}

	@Override
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	
	@Override
	public void start() {
		// All loading happens in initView, so the intent has to be set before this call.
		initView();
	}

	@Override
	public void onInviteTypeChanged(String type, final int progress) {
		// Null or empty qrCodeUrl means no code has loaded yet, so there is nothing to update.
		if(TextUtils.isEmpty(qrCodeUrl)) return;
		if(StringUtils2.isEmpty(qrCodeUrl)){
			view.showProgress(progress);
			return;
		}
		
		// Takes the value of the qrcode query parameter. For "h/x?qrcode=abc&t=1" the split gives
		// "h/x?" and "abc&t=1", and the part before the first '&' is "abc". With no "qrcode=" the
		// array has one entry and an empty code is sent.
		String[] urls = qrCodeUrl.split("qrcode=",2);
		String qrcode = urls.length >= 2 ? qrCodeUrl.split("qrcode=")[1].split("&",2)[0] : "";
		UpdateQRCodeRequest request = new UpdateQRCodeRequest(type,qrcode,progress,new Response.ResponseCallback<String>() {
			@Override
			protected void onSuccess(String future) {
				view.showProgress(progress);
			}
			
			@Override
			protected void onFail(NetworkException error) {
				// On failure the view gets progress+1 rather than progress, and the server message
				// is shown as a toast.
				view.showProgress(progress+1);
				Toast.makeText(context, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		NetworkManager.getInstance().enqueue(request);
	}

	@Override
	public void onItemClick(final View itemView,int pos) {
		if (itemView == null) {
			return;
		}
		BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {

			@Override
			public void onSuccess(Object o) {
				if(imageFile != null){
					Intent intent = new Intent(context,ForwardingSelectActivity.class);
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
					// Only a group that is not external adds the group-QR flag and turns off
					// external friends. The enterprise and personal paths have no group and go to
					// the else branch.
					if(group != null && !group.isExtGroup()){
						intent.putExtra("forward_group_qrcode",true);
						intent.putExtra("intent_extra_extfriend",false);
					}else{
						intent.putExtra("intent_extra_extfriend",true);
					}
					intent.putExtra("is_show_multi_forwarding", false);
					intent.setType("intent_type_form_share_qrcode");
						context.startActivity(intent);
				} else {
					Logger.d("QrCodeShare",ResourceUtils.getString2(R.string.share_qr_code_error));
					ToastUtils2.showToast(context,ResourceUtils.getString2(R.string.contact_share_qrcode_fail));
				}
				// Progress resets to 0 on both the forwarded and the failed branch.
				view.showProgress(0);
			}

			Bitmap bitmap;
			boolean alreadyExists;
			String imagePath;
			File imageFile;
			{
				// The instance initializer runs when the callback is constructed, so the view is
				// drawn into the bitmap on the calling thread before execute hands the work on.
				bitmap = ImageUtils.getViewBitmap(itemView);
			}

			@Override
			public void run(Object o) throws AbsException {
				MediaFileUtils.runWithStoragePermission(context,new Runnable() {
					@Override
					public void run() {
						String fileName = fileNameProvider.getCacheFileName(qrCodeUrl);
	                    final String DIR = Environment.getExternalStorageDirectory() + File.separator + "DCIM" +File.separator+"Camera"+ File.separator;
	                    // The existence check uses the position in the name. For file name "q1"
	                    // and pos 2 it looks for ".../DCIM/Camera/q12.jpg", and an existing file
	                    // is forwarded as it is, without being rewritten.
	                    imagePath = DIR + fileName + pos + ".jpg";
	                    imageFile = new File(imagePath);
	                    if (imageFile.exists()) {
	                    	alreadyExists = true;
	                    	return;
	                    }
	                    if (bitmap == null) {
	                    	// A null imageFile makes onSuccess show the share-failed toast instead
	                    	// of forwarding.
	                    	imageFile = null;
	                    	return;
	                    }
	                    String filePath = ImageUtils.saveBitmapToCamera(fileName,90,bitmap);
	                    // imageFile is replaced by the path that saveBitmapToCamera returns. The
	                    // saved name is built from fileName without pos.
	                    imageFile = new File(filePath);
	                    // The bitmap is recycled only after it has been written, and nothing reads
	                    // it later.
	                    bitmap.recycle();
					}
				});
			}

			@Override
			public void onFail(Object o, AbsException e) {
				Logger.d("QrCodeShare",ResourceUtils.getString2(R.string.contact_share_qrcode_fail)+ " +" + e.getMessage());
				ToastUtils2.showToast(context,ResourceUtils.getString2(R.string.contact_share_qrcode_fail));
				view.showProgress(0);
			}
		});
	}

	@Override
	public void onItemLongClick(final View itemView,final int index) {
		// Both share kinds need a loaded code. Without one the progress is reset and nothing is
		// shared.
		if(qrCodeUrl == null){
			view.showProgress(0);
			return;
		}
		// Created lazily and kept in the field. shareWithThumb also uses it, so it must exist
		// before any web-link share.
		if (sharedUtil == null) {
			sharedUtil = new SharedUtil(context);
		}
		// Index 0 shares the rendered image to WeChat. Any other index fetches share info for
		// groupId and shares a web link.
		if(index == 0){
			BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {
				private Bitmap bitmap;
				
				@Override
				public void run(Object o) throws AbsException {
					// Unlike the other handlers, this one captures the bitmap inside run.
					bitmap = ImageUtils.getViewBitmap(itemView);
				}
				
				@Override
				public void onSuccess(Object o) {
					// A recycled bitmap can no longer be drawn, so it counts as a capture failure
					// just like null.
					if(bitmap != null && !bitmap.isRecycled()){
						sharedUtil.shareBitmapToWeChat(context, false, bitmap);
					} else {
						Logger.e("GroupQRCodeActivity  shareQrImageToWX() 获取bitmap失败");
						ToastUtils2.showToast(context,ResourceUtils.getString2(R.string.share_failed_im));
					}
					view.showProgress(0);
				}
				
				@Override
				public void onFail(Object o, AbsException e) {
					ToastUtils2.showToast(context,ResourceUtils.getString2(R.string.share_failed_im));
				}
			});
		}else{
			BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {
				ShareInfoResponse shareInfo = new ShareInfoResponse();
				@Override
				public void run(Object o) throws AbsException {
					// Without a group id no request is sent, and onSuccess then sees the untouched
					// response object.
					if(StringUtils2.isEmpty(groupId)) return;
					QrcodeShareInfoRequest request = new QrcodeShareInfoRequest();
					request.groupId = groupId;
					request.extId = Me.get().getExtId();
					NetRequestSender.send(request,shareInfo);
				}
				
				@Override
				public void onSuccess(Object o) {
					if(shareInfo != null && shareInfo.isSuccess()){
						// This path reads group.headerUrl when loadGroupQrcode found the group;
						// otherwise the link is shared with the app icon as thumbnail.
						if(group != null){
							loadThumbAndShare(shareInfo,group.headerUrl);
						}else{
							shareWithThumb(shareInfo, null);
						}
						// The shared URL is reported to the server right after the share is
						// started. This happens even while the thumbnail download in
						// loadThumbAndShare is still pending.
						doWxShare(shareInfo.url);
					}
				}
				
				@Override
				public void onFail(Object o, AbsException e) {
					ToastUtils2.showToast(context,ResourceUtils.getString2(R.string.share_failed_im));
				}
			});
		}
	}
	/**
	 * 保存图片
	 **/
	@Override
	public void onItemChildClick(final View itemView, final int type) {
		// Saves the snapshot to DCIM/Camera/<fileName>.jpg behind a loading dialog, and reports
		// the result from the saved and alreadyExists flags.
		if (itemView == null || StringUtils2.isEmpty(qrCodeUrl)) return;
		LoadingDialogHelper.getInstance().showLoadingMessage(context, ResourceUtils.getString2(R.string.contact_saving_picture_please_wait));
		requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {
			Bitmap bitmap;
			boolean alreadyExists = false;
			boolean saved = false;
			{
				bitmap = ImageUtils.getViewBitmap(itemView);
			}

			@Override
			public void onSuccess(Object o) {
				LoadingDialogHelper.getInstance().dismissLoading();
				view.showProgress(0);
				// The toast is chosen from two flags. saved and alreadyExists both true gives
				// "picture exists". saved alone gives "save success". saved false gives "save
				// fail", whatever alreadyExists holds.
				ToastUtils2.showToast(context,ResourceUtils.getString2(saved?alreadyExists?R.string.contact_picture_exist:R.string.contact_picture_save_success:R.string.contact_picture_save_fail));
			}

			@Override
			public void onFail(Object o, AbsException e) {
				LoadingDialogHelper.getInstance().dismissLoading();
				ToastUtils2.showToast(context,ResourceUtils.getString2(R.string.contact_picture_save_fail));
				view.showProgress(0);
			}

			@Override
			public void run(Object o) throws AbsException {
				MediaFileUtils.runWithStoragePermission(context,new Runnable() {
					@Override
					public void run() {
						String fileName = fileNameProvider.getCacheFileName(qrCodeUrl);
						final String DIR = Environment.getExternalStorageDirectory() + File.separator + "DCIM" +File.separator+"Camera"+ File.separator;
						File imageFile = new File(DIR + fileName + ".jpg");
						// An existing file is reused only when type is 1. For any other type the
						// bitmap is written again through saveBitmapToCamera.
						if (imageFile.exists() && type == 1){
							// The scanner broadcast and scanMediaFile both register the existing
							// file, so it shows up in the gallery without being rewritten.
							Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							scanIntent.setData(Uri.fromFile(imageFile));
							context.sendBroadcast(scanIntent);

							alreadyExists = true;
							saved = true;
							MediaFileUtils.scanMediaFile(imageFile.getAbsolutePath());
							return;
						}
						if (bitmap == null){
							saved = false;
							return;
						}
						String filePath = ImageUtils.saveBitmapToCamera(fileName,90,bitmap);
						// An empty returned path counts as a failed save. A real path is saved and
						// gets an EXIF date stamped on it.
						if(StringUtils2.isEmpty(filePath)){
							saved = false;
						} else {
						 saved = true;
						 MediaFileUtils.stampExifDate(filePath);
						}
						bitmap.recycle();
					}
				});
			}
		});
	}

	@Override
	public String[] splitInviteCodes(String qrCodeSelectMessage) {
		if(StringUtils2.isEmpty(qrCodeSelectMessage)) return null;
		String[] inviteCodes = new String[2];
		try{
			if(LanguageSettings.isChinese()){
				// The ASCII brackets are read first here. The full-width pair below overrides
				// them, and the ASCII pass after both branches overrides again.
				int beginBradcketIndex_E = qrCodeSelectMessage.indexOf("(");
				int endBradcketIndex_E = qrCodeSelectMessage.indexOf(")");
				int offset1 = 3;
				int beginIndex = qrCodeSelectMessage.indexOf(ResourceUtils.getString2(R.string.contact_qrcode_url));
				int endIndex = qrCodeSelectMessage.indexOf(ResourceUtils.getString2(R.string.contact_day));
				if(beginIndex != -1 && endIndex != -1){
					// The date runs from three characters after the contact_qrcode_url text up to
					// and including the contact_day text.
					String codeDate = qrCodeSelectMessage.substring(beginIndex+offset1, endIndex+1);
					if(!StringUtils2.isEmpty(codeDate)){
						inviteCodes[0] = codeDate;
					}
				}
				if(endBradcketIndex_E != -1 && beginBradcketIndex_E != -1){
					// In this branch the name between ASCII brackets drops the character just
					// before ")".
					String codeName = qrCodeSelectMessage.substring(beginBradcketIndex_E+1, endBradcketIndex_E-1);
					if(!StringUtils2.isEmpty(codeName)){
						inviteCodes[1] = codeName;
					}
				}
				int beginBradcketIndex = qrCodeSelectMessage.indexOf("（");
				int endBradcketIndex = qrCodeSelectMessage.indexOf("）");
				if(endBradcketIndex != -1 && beginBradcketIndex != -1){
					String codeName = qrCodeSelectMessage.substring(beginBradcketIndex+1, endBradcketIndex);
					if(!StringUtils2.isEmpty(codeName)){
						inviteCodes[1] = codeName;
					}
				}
			}else{
				// English form. For "Valid for 7 days (Sales)", "for" is at 6 and "(" at 17, so
				// the date is substring(9,17), " 7 days " with its spaces, and the name is
				// "Sales".
				int offset = 3;
				int beginIndex = qrCodeSelectMessage.indexOf("for");
				int endIndex = qrCodeSelectMessage.indexOf("(");
				if(beginIndex != -1 && endIndex != -1){
					String codeDate = qrCodeSelectMessage.substring(beginIndex+offset, endIndex);
					if(!StringUtils2.isEmpty(codeDate)){
						inviteCodes[0] = codeDate;
					}
				}
				int offset1 = 1;
				int beginBradcketIndex = qrCodeSelectMessage.indexOf("(");
				int endBradcketIndex = qrCodeSelectMessage.indexOf(")");
				if(endBradcketIndex != -1 && beginBradcketIndex != -1){
					String codeName = qrCodeSelectMessage.substring(beginBradcketIndex+offset1, endBradcketIndex);
					if(!StringUtils2.isEmpty(codeName)){
						inviteCodes[1] = codeName;
					}
				}
			}
			
			// The final pass gives ASCII brackets precedence in both languages. A non-empty
			// "(...)" replaces any name found earlier, in full.
			int beginBradcketIndex_E = qrCodeSelectMessage.indexOf("(");
			int endBradcketIndex_E = qrCodeSelectMessage.indexOf(")");
			if(endBradcketIndex_E != -1 && beginBradcketIndex_E != -1){
				String codeName = qrCodeSelectMessage.substring(beginBradcketIndex_E+1, endBradcketIndex_E);
				if(!StringUtils2.isEmpty(codeName)){
					inviteCodes[1] = codeName;
				}
			}
		}catch(Exception e){
			// An out-of-range substring, for example when ")" comes before "(", ends parsing and
			// returns whatever entries were already filled.
			return inviteCodes;
		}
		return inviteCodes;
	}
	
	/**
	 * Asks the server for a group's QR link, shows its validity text, then renders the link into a
	 * 176dp square bitmap for the view.
	 */
	public void requestGroupQrcode(String gId){
		if(StringUtils2.isEmpty(gId)) return;
		GroupQrcodeRequest request = new GroupQrcodeRequest(gId,Me.get().getExtId(),new Response.ResponseCallback<GroupQrcodeInfo>() {
			@Override
			protected void onSuccess(GroupQrcodeInfo sharelink) {
				// Assigned before the empty check, so an empty server URL clears any earlier code
				// and the item handlers return early.
				qrCodeUrl = sharelink.getUrl();
				String tips;
				int validDays = sharelink.getValidDays();
				// Zero or negative validDays means the server description is shown with status -1.
				// Otherwise the text is formatted from the day count and from the month and day.
				// Those are parsed from characters 5–7 and 8–10 of the formatted expire time,
				// which is month and day for a yyyy-MM-dd prefix.
				if(validDays <= 0){
					tips = sharelink.getDesc();
					view.showStatus(tips,-1);
				}else{
					//限时有效
					tips = ResourceUtils.getFormattedString(R.string.enterprise_qrcode_description3, new Object[]{sharelink.getValidDays(),
							Integer.parseInt(DateUtils.formatDateTime(sharelink.getExpireTime()).substring(5, 7)),
							Integer.parseInt(DateUtils.formatDateTime(sharelink.getExpireTime()).substring(8, 10))});
					view.showStatus(tips,1);
				}
				if(StringUtils2.isEmpty(qrCodeUrl)) return;
				// Only onResult changes the view. onFinish and onError are empty, so a failed
				// render leaves the previous image in place.
				QrCodeGenerator.createQrCode(context, ImageCaptureUtil.dip2px(context, 176f), ImageCaptureUtil.dip2px(context, 176f),qrCodeUrl, null)
				.setCallback(new QrCodeCallback() {
					@Override
					public void onFinish() {
						
					}
					
					@Override
					public void onError(String event) {
						
					}
					
					@Override
					public void onResult(int event, Object obj){
						Bitmap qrcodeBitmap = (Bitmap)obj;
						view.showQrCode(qrcodeBitmap);
					}
				});
			}
			
			@Override
			protected void onFail(NetworkException error) {
				ToastUtils2.showToast(context, error.getErrorMessage());
			}
		});
		NetworkManager.getInstance().enqueue(request);
	}
	
	
	
	
	/**
	 * Uses the locally cached image when there is one. Otherwise Glide downloads it in the
	 * background, where Integer.MIN_VALUE asks for the original size.
	 */
	private void loadThumbAndShare(final ShareInfoResponse shareInfo,String url) {
		if (sharedUtil == null) {
			sharedUtil = new SharedUtil(context);
		}
				final File file = ImageLoaderUtils.getCachedFile(url);
				if (file == null) {
					BackgroundTask.execute(null, new NetworkTaskCallback() {
						File file = null;

						@Override
						public void run(Object o) throws AbsException {
							try {
								file = Glide.with(context).load(url)
							             .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
							} catch (Exception e) {
								// A failed download leaves file null, so shareWithThumb falls back
								// to the app icon.
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(Object o) {
							// Sharing happens only after the download task ends. The task's onFail
							// is empty, so a failed task shares nothing.
							shareWithThumb(shareInfo, file);

						}

						@Override
						public void onFail(Object o, AbsException e) {
						}
					});
				} else {
					shareWithThumb(shareInfo, file);
				}
	}

	/**
	 * Builds a web-page ShareData for shareTarget 2 with the server's URL, title and description,
	 * plus a PNG thumbnail.
	 */
	private void shareWithThumb(final ShareInfoResponse sharinfo, File file) {
		ShareData shareData = new ShareData();
		shareData.shareTarget = 2;
		shareData.isShareToFriendCircle = false;
		shareData.shareType = ShareData.SHARE_TYPE_WEBPAGE;
		shareData.shareUrl = sharinfo.url;
		shareData.shareTitle = sharinfo.weixinTitle;
		shareData.shareContent = sharinfo.weixinDesc;
		// The thumbnail comes from the downloaded file or, without one, from the app icon. If
		// decoding yields null, thumbData stays unset and the share still goes out.
		if(file != null){
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				byte[] images = BitmapUtil.toPngBytes(bitmap, true);
				shareData.thumbData = images;
			}
		}else{
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.app_icon);
			if(bitmap != null){
				byte[] images = BitmapUtil.toPngBytes(bitmap, true);
				shareData.thumbData = images;
			}
			
		}
		sharedUtil.share(shareData);
	}
	
	/**
	 * Both requests are started together, and nothing orders their results against each other.
	 */
	private void loadEnterpriseQrcode(){
		loadEnterpriseInfo();
		loadPersonQrcode();
	}

	private void loadEnterpriseInfo() {
		EnterpriseInfoRequest request = new EnterpriseInfoRequest();
		request.eid = Me.get().open_eid;
        EnterpriseInfoResponse response = new EnterpriseInfoResponse();
        // The context is cast to Activity, so this path needs the presenter to be built with an
        // Activity.
        NetClient.executeWithDialog((Activity) context, request, response, new NetCallback() {
			@Override
			public void onResult(Object result) {
				handleResponse((NetResponse) result);
			}

			public void handleResponse(NetResponse netResponse) {
				if (netResponse.isSuccess()) {
					EnterpriseInfoResponse response = (EnterpriseInfoResponse) netResponse;
					CompanyContact company = response.company;
					if (company != null) {
						String logoPhotoUrl = company.networkPhotoUrl;
						String description = context.getResources().getString(R.string.enterprise_qrcode_type);
						// Only a successful response that has a company fills the header.
						// Otherwise the view is left as it is.
						view.showInviteInfo(logoPhotoUrl, response.company.networkName,description);
					}
				}
			}
		});
		
	}
	
	private void loadPersonQrcode(){
		// The loading dialog is dismissed in onSuccess and onFailMessage.
		LoadingDialogHelper.getInstance().showLoadingCancelable(context, context.getString(R.string.contact_please_wait),true,false);
		AccountCheck.getInstance().sendInviteRequest(channel,"4",new AccountCheck.InviteCallback(){
			 @Override
			 public void onError(String error, String errorMessage){
			  
			  }
			  @Override
			  public void onSuccess(ShareLinkInfo shareLinkInfo){
				   LoadingDialogHelper.getInstance().dismissLoading();
				  
				   qrCodeUrl = shareLinkInfo.getUrl();
				   // When the server gives no description, one is built from the expire time.
				   String description = StringUtils2.isEmpty(shareLinkInfo.getDesc()) ? buildEnterpriseDescription(DateUtils.formatDateTime(shareLinkInfo.getExpireTime())): shareLinkInfo.getDesc();
				   view.showTitle(description);
					if(StringUtils2.isEmpty(qrCodeUrl)) return;
					QrCodeGenerator.createQrCode(context, ImageCaptureUtil.dip2px(context, 176f), ImageCaptureUtil.dip2px(context, 176f),qrCodeUrl, null)
					.setCallback(new QrCodeCallback() {
						@Override
						public void onFinish() {
							
						}
						
						@Override
						public void onError(String event) {
							
						}
						
						@Override
						public void onResult(int event, Object obj){
							Bitmap qrcodeBitmap = (Bitmap)obj;
							view.showQrCode(qrcodeBitmap);
						}
					});
			  
			  }
			  @Override
			  public void onFailMessage(String failMessage){
				  LoadingDialogHelper.getInstance().dismissLoading();
				  ToastUtils2.showToast(context,failMessage);
			  }
		});
	}
	
	private String buildEnterpriseDescription(String timeline){
		// Returns "" for an empty timeline or when formatting throws, so the title is blank rather
		// than the screen failing.
		if(StringUtils2.isEmpty(timeline)) return "";
		try{
			return context.getResources().getString(R.string.enterprise_qrcode_description,DateUtil.formatDateWithYear(timeline));
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * Reports a completed WeChat share to the server. The outcome is only logged and never reaches
	 * the view.
	 */
	private void doWxShare(final String shareUrl) {
		if (StringUtils2.isEmpty(shareUrl)) {
			return;
		}
		WXDoShareRequest wxDoShareRequest = new WXDoShareRequest(
				new Response.ResponseCallback<Void>() {
					@Override
					protected void onSuccess(Void result) {
						Logger.d("getactiveAccount", "success");
					}

					@Override
					protected void onFail(NetworkException error) {
						Logger.d("getactiveAccount",
								"false==" + error.getErrorMessage());
					}
				});
		wxDoShareRequest.setUrl(shareUrl);
		NetworkManager.getInstance().enqueue(wxDoShareRequest);
	}
	
	private void loadGroupQrcode(String groupId){
		if(StringUtils2.isEmpty(groupId)) return;
		// The cached group fills the header and is later read by onItemClick and onItemLongClick.
		// A cache miss leaves group null.
		group = Cache.loadGroup(groupId);
		if(group != null){
			int size = 1;
			// The member count adds one to the participants. Four participants show as "Name (5)".
			String headerUrl = ImageLoaderUtils.appendSpecParam(group.headerUrl, 180);
			if(group.paticipant != null){
				size += group.paticipant.size();
			}
			view.showInviteInfo(headerUrl,group.groupName+" ("+size+")",null);
		}
			// Groups whose id ends with AppConfig.extSuffix get the WeChat-share message and error
			// code 2. Other groups get the save message and code 1.
			if(groupId.endsWith(AppConfig.extSuffix)){
				view.showMessage(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
				view.showErrorCode(2);
			}
			else{
				view.showMessage(context.getResources().getString(R.string.qrcode_save), 3);
				view.showErrorCode(1);
			}
		// The server request runs whether or not the group was cached.
		requestGroupQrcode(groupId);
	}
	
	/**
	 * Renders a known URL locally with no network call, and stores it in qrCodeUrl for the item
	 * handlers.
	 */
	private void showQrcodeImage(String uri){
		if(StringUtils2.isEmpty(uri)) return;
		qrCodeUrl = uri;
		QrCodeGenerator.createQrCode(context, ImageCaptureUtil.dip2px(context, 176f), ImageCaptureUtil.dip2px(context, 176f),qrCodeUrl, null)
		.setCallback(new QrCodeCallback() {
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onError(String event) {
				
			}
			
			@Override
			public void onResult(int event, Object obj){
				Bitmap qrcodeBitmap = (Bitmap)obj;
				view.showQrCode(qrcodeBitmap);
			}
		});
	}
	
	/**
	 * Order matters. The enterprise flag wins over the person flag, and only when neither is set
	 * does the group path run. Without an intent nothing is loaded.
	 */
	private void initView() {
		channel = CurrentUser.getInstance().getInviteApprove();
				if(intent != null){
					groupId = intent.getStringExtra("intent_groupId");
					fromInviteQrcode = intent.getBooleanExtra("intent_is_from_invite_qrcode", false);
					fromPersonQrcode = intent.getBooleanExtra("intent_is_from_person_qrcode", false);
					channel = CurrentUser.getInstance().getInviteApprove();
					if(fromInviteQrcode){
						loadEnterpriseQrcode();
						view.showMessage(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
						view.showErrorCode(4);
						return;
					}
					if(fromPersonQrcode){
						showQrcodeImage(partnerUrl);
						view.showMessage(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
						view.showTitle(context.getResources().getString(R.string.qrcode_myperson_qrcode));
						view.showInviteInfo(Me.get().photoUrl, Me.get().name, "");
						view.showErrorCode(3);
						return;
					}
					// An empty groupId makes loadGroupQrcode return at once, and the screen gets
					// no code.
					loadGroupQrcode(groupId);
				}
	}

}
