/*
 * Handles a web-page bridge request that sets up the right side of the title bar, either as one or
 * two buttons from "optionMenu" or as a pop-up menu built from custom "items" plus preset entries
 * named in "menuList". handle copies the request parameters into fields, finds the
 * TitleBarController among the constructor arguments and, on the UI thread, picks setupTopButtons
 * or setupPopMenu. Later taps on buttons or menu entries reply through response with a JSON object
 * holding "callBackId". Preset entries also forward, reload, share or open the browser. They read
 * the share fields that handle stored, so handle has to run before any tap.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.ui.baseview.impl.PopMenuItem;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.BackHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.language.LanguageSettings;
import com.galvonex.utils.BitmapUtils;
import com.galvonex.web.ui.WebTitleController;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePopOperation extends BaseJsOperation {

	/**
	 * Set in handle from the controller's title bar and read later by the menu listener for
	 * dismissing the pop-up and for the fallback share title.
	 */
	private TitleBar titleBar;
	private TitleBarController titleBarHost;
	private String popTitle;
	private String popTitleCallBackId;
	private JSONArray items;
	private JSONArray menuList;
	private JSONArray optionMenu;
	private String shareTitle;
	private String shareDescription;
	private String shareLogo;
	private String shareAppName;
	private String shareUrl;
	/**
	 * Defaults to true and is only replaced when the request carries "shareData". It is passed to
	 * forwardMessage as its third argument.
	 */
	private boolean showExtShare=true;

	/**
	 * When this is non-null, share and forward go through the received-message paths
	 * (shareRecMessage, or the else branch of shareToChat) instead of the web-page ones.
	 */
	private RecMessageItem recMsg = null;
	private int recMsgAttachIndex = 0;
	private Group group = null;

	public CreatePopOperation(Activity activity, Object... args) {
		super(activity, args);
	}

	/**
	 * Custom entries (type 0) reply with the callBackId kept in subtitle. Preset entries (type 1)
	 * store only a localized title, so they are told apart by comparing that title with the same
	 * string resources that setupPopMenu used.
	 */
	private PopMenuDialog.PopMenuItemListener popMenuListener = new PopMenuDialog.PopMenuItemListener() {
		@Override
		public void onMenuItemClick(PopMenuItem item, int position) {
			try {
				titleBar.getPopUpWindow().dismiss();
				JSONObject json = new JSONObject();
				String callbackId = null;
				if (item.type == 0) {
					// 自定义
					json.put("callBackId", item.subtitle);
				} else {
					// 预置
					if (mActivity.getResources().getString(R.string.webview_foward)
							.equals(item.mTitle)) {
						callbackId = "forward";
						shareToChat(titleBarHost,getView().getUrl(),
								recMsg,
								recMsgAttachIndex, group);
					} else if (mActivity.getResources().getString(R.string.webview_refresh)
							.equals(item.mTitle)) {
						callbackId = "reload";
						getView().reload();
					} else if (mActivity.getResources().getString(R.string.webview_share)
							.equals(item.mTitle)) {
						callbackId = "share";
						// With no received message, a blank share title falls back to the title
						// bar text and a blank share URL falls back to the page's current URL.
						if(recMsg==null){
							String title = shareTitle;

							if (StringUtils2.isBlank(title)) {
								title = titleBar.getTopTitle();
							}
							String url = shareUrl;
							if (StringUtils2.isBlank(url)) {
								url = getView().getUrl();
							}
							shareWebPage(mActivity, title, shareDescription, shareLogo, shareAppName, url);
						}else{
							shareRecMessage(mActivity,
									shareTitle,
									shareDescription,
									shareLogo,
									shareAppName,
									shareUrl,
									recMsg,
									recMsgAttachIndex, group);
						}
					} else if (mActivity.getResources().getString(R.string.webview_open_browser)
							.equals(item.mTitle)) {
						callbackId = "openWithBrowser";
						openInBrowser(mActivity,getView().getUrl());
					}
					// A preset title that matches none of the four strings leaves callbackId null,
					// so the tap sends no reply at all.
					if (TextUtils.isEmpty(callbackId)) {
						return;
					}
					json.put("callBackId", callbackId);
				}
				response.respond(json);
			} catch (JSONException e) {
				response.fail(e.getMessage());
				response.sendResult();
			}
		}
	};

	/**
	 * Shares the page as a web-media item through the share dialog, with SMS hidden.
	 */
	private static void shareWebPage(Activity activity, String title, String desc,
									 String thumb, String appName, String url) {
		ShareOtherDialog dialog = new ShareOtherDialog(activity);
		dialog.setHideSms(true);
		dialog.setShareListener(null);
		ShareData shareData = ShareData.genMediaMsgFromWeb(url, title, desc,
				thumb, appName);
		dialog.setHideBuluo(false);

		dialog.show(shareData);
	}

	/**
	 * Starts from the data of the received message and overrides each field only when the caller's
	 * value is not blank. Any blank value keeps what the message supplied.
	 */
	public static void shareRecMessage(Activity activity, String shareTitle,
									   String shareDesc, String sharePic, String shareAppId,String shareUrl, RecMessageItem message,
									   int index, Group group) {
		ShareOtherDialog dialog = new ShareOtherDialog(activity);
		dialog.setHideSms(true);
		dialog.setShareListener(null);
		ShareData shareData = ShareData.getMediaMsgFromRecMsg(message, index, group);
		if(!StringUtils2.isBlank(shareTitle)){
			shareData.shareTitle=shareTitle;
		}

		if(!StringUtils2.isBlank(shareDesc)){
			shareData.shareContent=shareDesc;
		}

		// sharePic is base64 image data. It becomes the JPEG thumbnail, and the icon URL is
		// cleared so the supplied picture is the one shown.
		if(!StringUtils2.isBlank(sharePic)){
			shareData.thumbData= BitmapUtils.scaleBase64ToJpeg(sharePic);
			shareData.thumbDataBase64= sharePic;
			shareData.shareIconUrl=null;
		}

		if(!StringUtils2.isBlank(shareAppId)){
			shareData.shareAppName=shareAppId;
		}

		if(!StringUtils2.isBlank(shareUrl)){
			shareData.shareUrl=shareUrl;
		}

		// Message type 2 hides QQ and type 6 shows it. Any other type leaves the dialog's default.
		if(message.msgType == 2) {
			dialog.setHideQq(true);
		} else if(message.msgType == 6) {
			dialog.setHideQq(false);
		}

		dialog.setHideBuluo(false);
		dialog.show(shareData);
	}

	/**
	 * Returns early when the pop-up button is not a TextView, because the text-title branch below
	 * casts it to one.
	 */
	private void setupPopMenu(final TitleBar aTitleBar) {
		if (!(aTitleBar.getPopUpBtn() instanceof TextView)) {
			return;
		}
		aTitleBar.getPopUpWindow().setMenuBackground(R.drawable.message_bg_list);
		int marginTop = mActivity.getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_top);
		int marginRight = mActivity.getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_right);
		aTitleBar.getPopUpWindow().setMargins(marginTop, marginRight, 0);

		aTitleBar.setPopUpBtnStatus(View.GONE);

		List<PopMenuItem> list = buildMenuItems(items);

		// Maps each preset key to its localized title. "forward" is offered only to a logged-in
		// account, so it is skipped silently otherwise.
		Map<String, String> mapMenuItems = new HashMap<String, String>();
		if (AccountCheck.isLoggedIn()) {
			mapMenuItems.put("forward", mActivity.getResources().getString(R.string.webview_foward));
		}
		mapMenuItems.put("refresh", mActivity.getResources().getString(R.string.webview_refresh));
		mapMenuItems.put("share", mActivity.getResources().getString(R.string.webview_share));
		mapMenuItems.put("openWithBrowser", mActivity.getResources().getString(R.string.webview_open_browser));

		// Each key is removed once it is used, so a repeated key adds one entry. For example,
		// ["share","share","refresh"] yields share, then refresh. Unknown keys are skipped.
		// Presets come after the custom items.
		if (menuList != null && menuList.length() > 0) {
			for (int i = 0; i < menuList.length(); i++) {
				if (menuList.optString(i) == null) {
					continue;
				}
				String title = mapMenuItems.get(menuList.optString(i));
				if (StringUtils2.isBlank(title)) {
					continue;
				}
				mapMenuItems.remove(menuList.optString(i));
				PopMenuItem item = new PopMenuItem();
				item.mTitle = title;
				item.type = 1;
				list.add(item);
			}
		}

		if (!list.isEmpty()) {
			// 最大条目
			int max = 30;
			// With 35 entries only the first 30 stay, so presets at the end are the first to be
			// dropped.
			if (list.size() > max) {
				list = list.subList(0, max);
			}
		}

		// An empty popTitle (optString gives "" for a missing key) shows the "more" icon. The
		// primary and secondary title-bar styles use the dark icon and every other style uses the
		// white one.
		if (TextUtils.isEmpty(popTitle)) {
			int imgResId = 0;
			if(titleBarHost.getTitleBarStyle() == WebTitleController.bgColorPrimary||titleBarHost.getTitleBarStyle() == WebTitleController.bgColorSecondary){
				imgResId = R.drawable.selector_nav_btn_more;
			}else{
				imgResId = R.drawable.selector_nav_white_btn_more;
			}
			aTitleBar.setPopUpBtnIcon(imgResId);
		} else {
			String text;
			// In a Chinese UI, a title that contains Chinese is cut at 15 characters instead of
			// 30. For example, a 20-character Chinese title shows its first 15 characters plus
			// "...".
			int maxLen = 30;
			if (LanguageSettings.isChinese()) {
				maxLen = StringUtils2.containsChinese(popTitle) ? 15 : 30;
			}
			if (popTitle.length() <= maxLen) {
				text = popTitle;
			} else {
				text = popTitle.substring(0, maxLen) + "...";
			}
			((TextView) aTitleBar.getPopUpBtn()).setCompoundDrawables(null, null, null, null);
			((TextView) aTitleBar.getPopUpBtn()).setBackgroundResource(0);
			((TextView) aTitleBar.getPopUpBtn()).setText(text);
		}
		aTitleBar.setPopUpBtnStatus(View.VISIBLE);
		aTitleBar.setRightBtnStatus(View.INVISIBLE);
		// A tap always replies with popTitleCallBackId. It opens the pop-up only when the menu
		// adapter has entries, so a text-only title works as a plain button.
		aTitleBar.setTopPopClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject json = new JSONObject();
					json.put("callBackId", popTitleCallBackId);

					if (aTitleBar.getPopUpWindow().getListView().getAdapter().getCount() > 0) {
						aTitleBar.getPopUpWindow().show(aTitleBar.getPopUpBtn());
					}
					response.respond(json);
				} catch (JSONException e) {
					e.printStackTrace();
					response.failSilently(e.getMessage());
				}

			}
		});

		// The list is never null here. An empty one clears any entries left from an earlier
		// request and closes the window.
		if (!list.isEmpty()) {
			aTitleBar.setPopUpBtnStatus(View.VISIBLE);
			aTitleBar.getPopUpWindow().setItems(mActivity, list, popMenuListener);
		} else {
			aTitleBar.getPopUpWindow().clearItems();
			aTitleBar.getPopUpWindow().dismiss();
		}
	}

	/**
	 * Turns each JSON object in the array into a custom entry whose subtitle carries its
	 * callBackId. Entries that are not objects are skipped, and a null array gives an empty list.
	 */
	private static List<PopMenuItem> buildMenuItems(JSONArray array) {
		List<PopMenuItem> list = new ArrayList<PopMenuItem>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsON = array.optJSONObject(i);
			if (jsON == null) {
				continue;
			}
			String image = jsON.optString("image");
			String callBackId = jsON.optString("callBackId");
			String title = StringUtils2.isEmpty(jsON.optString("text")) ? "" : jsON.optString("text");
			PopMenuItem item = new PopMenuItem();
			item.subtitle = callBackId;
			// A 40-character text becomes its first 30 characters plus "...".
			if (title.length() > 30) {
				title = title.substring(0, 30) + "...";
			}
			item.mTitle = title;
		  	if (!StringUtils2.isBlank(image)) {
				try {
					item.mDrawable = new BitmapDrawable(ResourceUtils.BitmapDecoder.decodeBitmap(Base64.decode(image, Base64.DEFAULT)));
				} catch (java.lang.IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			item.type = 0;
			list.add(item);
		}
		return list;
	}

	/**
	 * Called from handle only with a non-empty array. One entry binds the top-right button, and
	 * two or more put entry 0 on the second icon and entry 1 on the top-right button. Entries past
	 * the second are ignored.
	 */
	private void setupTopButtons(final TitleBar aTitleBar, final JSONArray array) {
		if (aTitleBar == null) {
			return;
		}
		if (aTitleBar.getPopUpBtn() != null) {
			aTitleBar.getPopUpBtn().setVisibility(View.GONE);
		}
		if (array.length() == 1) {
			if (aTitleBar.getTopRightBtn() != null) {
				aTitleBar.getTopRightBtn().setVisibility(View.VISIBLE);
				JSONObject json;
				try {
					json = array.getJSONObject(0);
					if (json != null && aTitleBar.getTopRightBtn() instanceof TextView) {
						bindTopButton(json, aTitleBar.getTopRightBtn());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (aTitleBar.getRightBtnIconTwo() != null) {
				aTitleBar.getRightBtnIconTwo().setVisibility(View.INVISIBLE);
			}
		} else if (array.length() >= 2) {
			if (aTitleBar.getRightBtnIconTwo() != null) {
				aTitleBar.getRightBtnIconTwo().setVisibility(View.VISIBLE);
				JSONObject json;
				try {
					json = array.getJSONObject(0);
					if (json != null && aTitleBar.getRightBtnIconTwo() instanceof TextView) {
						bindTopButton(json, aTitleBar.getRightBtnIconTwo());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (aTitleBar.getTopRightBtn() != null) {
				aTitleBar.getTopRightBtn().setVisibility(View.VISIBLE);
				JSONObject json;
				try {
					json = array.getJSONObject(1);
					if (json != null && aTitleBar.getTopRightBtn() instanceof TextView) {
						bindTopButton(json, aTitleBar.getTopRightBtn());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (aTitleBar.getTopRightBtn() != null) {
				aTitleBar.getTopRightBtn().setVisibility(View.INVISIBLE);
			}
			if (aTitleBar.getRightBtnIconTwo() != null) {
				aTitleBar.getRightBtnIconTwo().setVisibility(View.VISIBLE);
			}
			if (aTitleBar.getPopUpBtn() != null) {
				aTitleBar.getPopUpBtn().setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A tap replies with the entry's callBackId. A JSON failure still sends an object without it.
	 */
	private void bindTopButton(final JSONObject json, final TextView btn) {
		final String text = json.optString("text");
		final String callbackId = json.optString("callBackId");
		final String icon = json.optString("icon");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("callBackId", callbackId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				response.respond(json);
			}
		});
		// Without an icon, the text is shown and any earlier drawable is removed.
		if (TextUtils.isEmpty(icon)) {
			btn.setText(text);
			btn.setCompoundDrawables(null, null, null, null);
		} else {
			// decode the base64 icon off the main thread, then show it on the button
			io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bitmap>() {
				@Override
				public void subscribe(io.reactivex.ObservableEmitter<Bitmap> e) throws Exception {
					// A data URI is cut to the part after "base64,". For example,
					// "data:image/png;base64,AAA" decodes "AAA", while a bare string is decoded
					// whole.
					String codeStr = icon.startsWith("data:") && icon.split("base64,").length > 1 ? icon.split("base64,")[1] : icon;
					byte[] codeByte = Base64.decode(codeStr, 0);
					Bitmap bitmap = ResourceUtils.BitmapDecoder.decodeBitmap(codeByte);
					// Decoding runs on the io scheduler and the result is scaled to a 24dp square.
					e.onNext(Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(mActivity, 24.0F), DensityUtils.dip2px(mActivity, 24.0F), true));
					e.onComplete();
				}
			}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
				@Override
				public void accept(Bitmap value) throws Exception {
					// Runs on the main thread because of observeOn, so the button can be changed
					// here.
					applyIcon(value);
				}

				private void applyIcon(final Bitmap bitmap) throws Exception {
					btn.setText("");
					btn.setCompoundDrawablePadding(0);
					Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					btn.setCompoundDrawables(drawable, null, null, null);
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					// On a failed decode the error is only printed, and the button keeps its
					// earlier look.
					throwable.printStackTrace();
				}
			});
		}
	}

	@Override
	public void handle(BridgeRequest request, JsResponse resp) throws Exception {
		//判断是否可以处理返回事件
		BackHandler backHandler=((BackHandler) findArg(BackHandler.class));
		// While the back handler can take the back event, the request is ignored and no reply is
		// sent.
		if(backHandler!=null&&backHandler.canHandleBack()){
			return;
		}
		JSONObject json = request.getParams();
		// Only the missing-parameter case sends a result here. Otherwise the replies come later
		// from the tap handlers.
		resp.setPending(true);
		if (json == null) {
			resp.setSuccess(false);
			resp.setError(ResourceUtils.getString2(R.string.js_bridge_2));
			resp.sendResult();
			return;
		}
		popTitle = json.optString("popTitle");
		popTitleCallBackId = json.optString("popTitleCallBackId");

		JSONObject jsonShare = json.optJSONObject("shareData");
		if (jsonShare != null) {
			shareTitle = jsonShare.optString("title");
			shareDescription = jsonShare.optString("description");
			shareLogo = jsonShare.optString("appLogo");
			shareAppName = jsonShare.optString("appName");
			shareUrl = jsonShare.optString("url");
			// "isShowExt" defaults to true when it is absent.
			showExtShare = jsonShare.optBoolean("isShowExt",true);
		}

		items = json.optJSONArray("items");
		menuList = json.optJSONArray("menuList");
		optionMenu = json.optJSONArray("optionMenu");

		//用来获取WebActivity和titlebar 和一些字段
		TitleBarController outerTitle = (TitleBarController) findArg(TitleBarController.class);
		// The field is assigned before the null check. A missing controller ends the call with the
		// bridge's IllegalArgumentException.
		titleBarHost = outerTitle;
		if (outerTitle == null) {
			throw new IllegalArgumentException(ResourceUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
		}
		// If the host has no title bar, nothing is set up and no reply is sent.
		if (titleBarHost.getTitleBar() != null) {
			titleBar = titleBarHost.getTitleBar();

			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A non-empty optionMenu takes precedence, and then items and menuList are not
					// used.
					if (optionMenu != null && optionMenu.length() > 0) {
						setupTopButtons(titleBar, optionMenu);
					} else {
						setupPopMenu(titleBar);
					}
				}
			});
		}
	}

	/**
	 * Opens the URL, without its ticket, with ACTION_VIEW. Any exception, such as there being no
	 * app to open it, shows a toast instead.
	 */
	public static void openInBrowser(Activity activity, String url) {
		try {
			Intent mediaIntent = new Intent();
			mediaIntent.setAction(Intent.ACTION_VIEW);
			mediaIntent.setData(Uri.parse(stripTicket(url)));
			activity.startActivity(mediaIntent);
		} catch (Exception e) {
			ToastUtils2.show(activity, activity.getString(R.string.toast_85));
		}
	}

	private static String stripTicket(String url) {
		if (url == null) {
			return "";
		}
		int i = url.lastIndexOf("ticket=");
		if (i > 0) {
			url = url.substring(0, i - 1);
		}
		return url;
	}

	public void shareToChat(final TitleBarController outerTitle,String jsurl, RecMessageItem message,
							int index, Group group) {
		// The field itself is replaced by its thumbnail. A later call thumbnails the already
		// reduced data again, and shareWebPage also receives the reduced logo.
		if(!TextUtils.isEmpty(this.shareLogo)) {
			this.shareLogo = BitmapUtils.thumbnailBase64(this.shareLogo);
		}
		if (message == null) {
			String title = shareTitle;
			String desc = shareDescription;
			String pic = shareLogo;
			String appName = shareAppName;
			String url = shareUrl;
			boolean showExtShare = this.showExtShare;

			// A blank share URL falls back to jsurl, and a blank title falls back to the title bar
			// text when the controller and its bar exist.
			if (StringUtils2.isBlank(url)) {
				url=jsurl;
			}

			if (StringUtils2.isBlank(title)&&outerTitle!=null&&outerTitle.getTitleBar()!=null) {
				title = outerTitle.getTitleBar().getTopTitle();
			}

			SendMessageItem sendmessage = SendMessageItem.fromWebForShare(url, title,  desc, pic, appName);

			ActivityIntentTools.forwardMessage(mActivity, sendmessage, showExtShare, false);

		} else {
			String groupName = group != null ? group.groupName : "";
			// Type 6 messages are forwarded as news, together with the group name ("" without a
			// group). All other types are forwarded as received messages.
			SendMessageItem sendmessage = message.msgType==6 ?
					SendMessageItem.fromNewsForShare(groupName, message, index, group) :
					SendMessageItem.fromRecMsgForShare(message, index);

			if (!StringUtils2.isBlank(shareTitle)) {
				message.content = shareTitle;
			}

			// Overrides the fields in the message's JSON parameters only for share values that are
			// not blank. A supplied logo also clears thumbUrl so the thumbnail data is used. Parse
			// errors are printed, and the original parameters are kept.
			try{
				JSONObject jsonObject = new JSONObject(sendmessage.param);
				if(!StringUtils2.isBlank(shareTitle)){
					jsonObject.put("title",shareTitle);
				}

				if(!StringUtils2.isBlank(shareDescription)){
					jsonObject.put("content",shareDescription);
				}

				if(!StringUtils2.isBlank(shareLogo)){
					jsonObject.put("thumbData",shareLogo);
					jsonObject.put("thumbUrl","");
				}

				if(!StringUtils2.isBlank(shareAppName)){
					jsonObject.put("appName",shareAppName);
				}

				if(!StringUtils2.isBlank(shareUrl)){
					jsonObject.put("webpageUrl",shareUrl);
				}
				sendmessage.param = jsonObject.toString();
			}catch (Exception e){
				e.printStackTrace();
			}

			// The message is marked as type 7, and System.nanoTime gives each forward a fresh id.
			sendmessage.msgType = 7;
			sendmessage.msgId = "" + System.nanoTime();

			ActivityIntentTools.forwardMessage(mActivity, sendmessage, showExtShare, false);
		}
	}
}
