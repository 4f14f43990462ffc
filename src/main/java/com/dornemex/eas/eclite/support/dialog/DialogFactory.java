/*
 * Builds dialogs for an Activity; each path first returns null, or shows nothing, when
 * ActivityUtils.isActivityInvalid reports the Activity unusable. The plain Dialog builders inflate
 * a layout, drop the title bar, set cancel behaviour and a transparent or tinted window
 * background. They then either show the dialog themselves or return it for the caller to show. The
 * other methods configure a purpose-built dialog class and leave the display work to that class's
 * own fill or show method. Several layouts dismiss on any tap of their root view.
 */
package com.dornemex.eas.eclite.support.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.ExtFriendApplyDialog;
import com.melvenix.android.dailog.MyDialogLucky;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.ExclusiveRedPacketPerson;
import com.melvenix.android.domain.RedPacket;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.dialog.MyDialogBtnEdit;

import java.util.List;

public class DialogFactory {

	/**
	 * Shows itself immediately and returns nothing. Touching outside does not cancel it, but the
	 * left button and the back key both close it and record that the tips should not be shown
	 * again.
	 */
	public static void showExtContactTipsDialog(Activity context) {
		if (ActivityUtils.isActivityInvalid(context)) {
			return;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.ext_contact_tips, null);
		view.findViewById(R.id.mydialog_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// dismiss() does not fire the OnCancelListener below, so the preference has to be
				// cleared here as well as in onCancel.
				AppPrefs.setShowExtContactTips(false);
			}
		});
		// 将一个视图添加到对话框
		dialog.setContentView(view);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AppPrefs.setShowExtContactTips(false);
			}
		});
		Window w = dialog.getWindow();
		Display d = ((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The window takes 77.5% of the screen width, truncated to whole pixels: a display 1080 px
		// wide gives 837 px.
		lp.width = (int) (d.getWidth() * 0.775);
		w.setAttributes(lp);
		// A transparent window background leaves only the inflated layout's own drawing visible.
		w.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}

	/**
	 * Returned without being shown, so the caller must call show(). A tap on the content's root
	 * view or outside the window dismisses it.
	 */
	public static Dialog createDeptGroupDialog(Activity act) {
		if (ActivityUtils.isActivityInvalid(act)) {
			return null;
		}
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_dept_group, null);
		dialog.setContentView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window w = dialog.getWindow();
		// Anchors the window at the top of the screen, centred horizontally, instead of the
		// default centre.
		w.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		w.setBackgroundDrawableResource(R.color.transparent);

		return dialog;
	}

	/**
	 * Built the same way as createDeptGroupDialog but with the colleague_role_tigs layout: unshown
	 * on return, and dismissed by any tap on its root view or outside.
	 */
	public static Dialog createColleagueRoleDialog(Activity act) {
		if (ActivityUtils.isActivityInvalid(act)) {
			return null;
		}
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(act).inflate(R.layout.colleague_role_tigs, null);
		dialog.setContentView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window w = dialog.getWindow();
		w.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		w.setBackgroundDrawableResource(R.color.transparent);

		return dialog;
	}

	/**
	 * Returned already shown (showDialog shows it); a caller's show() on the result changes nothing.
	 */
	public static Dialog createExtFriendApplyDialog(Activity act, String title, String imgUrl2,
			int personStatus, String dlgBtnLeft, MyDialogBase.ButtonClickListener btnLeftClick,
			String dlgBtnRight, MyDialogBase.ButtonClickListener btnRightClick,
			boolean cancelable, boolean canceledOnTouchOutside) {

		if (ActivityUtils.isActivityInvalid(act)) {
			return null;
		}

		ExtFriendApplyDialog dialog = new ExtFriendApplyDialog(act);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.showDialog(title, imgUrl2, personStatus, dlgBtnLeft, btnLeftClick, dlgBtnRight, btnRightClick);
		return dialog;
	}

	/**
	 * Returns an unshown dialog holding the QR bitmap and a portrait loaded from portraitUrl. A
	 * tap elsewhere on the root view dismisses it, while taps inside ll_qrcode_main are swallowed.
	 */
	public static Dialog createQrCodeDialog(Activity act, String portraitUrl, String signature, Bitmap qrCodeBitmap) {

		if (ActivityUtils.isActivityInvalid(act)) {
			return null;
		}
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_qrcode, null);

		final ImageView imQrCode = (ImageView) view.findViewById(R.id.im_qrcode_preview);
		final ImageView imPortrait = (ImageView) view.findViewById(R.id.myqr_portrait_iv);
		final LinearLayout llMain = (LinearLayout) view.findViewById(R.id.ll_qrcode_main);
		// With no bitmap, the placeholder drawable is set as the view's background, not as its
		// image source.
		if (qrCodeBitmap != null) {
			imQrCode.setImageBitmap(qrCodeBitmap);
		} else {
			imQrCode.setBackgroundResource(R.drawable.common_img_place_pic);
		}
		// ImageLoaderUtils fills the portrait from portraitUrl, with common_img_people as the
		// placeholder drawable.
		ImageLoaderUtils.displayImageForActivity(act, portraitUrl, imPortrait, R.drawable.common_img_people);

		// 拦截点击，避免点击二维码区域关闭对话框
		llMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		Window w = dialog.getWindow();
		// Opens and closes with the qrcode_dialog_zoom animation style. The window background is
		// popup_bg_v9 rather than transparent.
		w.setWindowAnimations(R.style.qrcode_dialog_zoom);

		WindowManager manager = (WindowManager) act.getSystemService(Activity.WINDOW_SERVICE);
		w.setBackgroundDrawableResource(R.color.popup_bg_v9);

		return dialog;
	}

	/**
	 * Same as createExtFriendApplyDialog with personStatus fixed at 0, so the result is likewise
	 * already shown.
	 */
	public static Dialog createExtFriendApplyDialogDefaultType(Activity act, String title, String imgUrl2,
			String dlgBtnLeft, MyDialogBase.ButtonClickListener btnLeftClick,
			String dlgBtnRight, MyDialogBase.ButtonClickListener btnRightClick,
			boolean cancelable, boolean canceledOnTouchOutside) {
		return createExtFriendApplyDialog(act, title, imgUrl2, 0,
				dlgBtnLeft, btnLeftClick, dlgBtnRight, btnRightClick, cancelable, canceledOnTouchOutside);
	}

	/**
	 * 生成 好运气 红包的弹出窗口
	 * @param act
	 * @param creatorId
	 * @param creatorPerson
	 * @param rp
	 * @param rm
	 * @param sendPersonList
	 * @param selfOpengId
	 * @param bodyType
	 * @param sg 
	 */
	public static MyDialogLucky createLuckyDialog(Activity act, String creatorId,
			PersonDetail creatorPerson, RedPacket rp, RecMessageItem rm,
			List<ExclusiveRedPacketPerson> sendPersonList, String selfOpengId, int bodyType, String sg) {

		if (ActivityUtils.isActivityInvalid(act)) {
			return null;
		}

		// selfOpengId goes to both the constructor and showRedPacket. Both the back key and an
		// outside touch may cancel the dialog.
		MyDialogLucky dialog = new MyDialogLucky(act, selfOpengId, bodyType, sg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.showRedPacket(creatorId, creatorPerson, rp, rm, sendPersonList, selfOpengId);
		return dialog;
	}

	/**
	 * Opens the red packet dialog that createLuckyDialog builds; nothing shows on a finished screen.
	 */
	public static MyDialogLucky showRedPacketDialog(Activity act, String creatorId,
			PersonDetail creatorPerson, RedPacket rp, RecMessageItem rm,
			List<ExclusiveRedPacketPerson> sendPersonList, String selfOpengId, int bodyType, String sg) {
		MyDialogLucky dialog = createLuckyDialog(act, creatorId, creatorPerson, rp, rm, sendPersonList, selfOpengId, bodyType, sg);
		// show() runs only after createLuckyDialog has called showRedPacket on the same dialog. A
		// null from an invalid Activity is passed straight back.
		if (dialog != null) {
			dialog.show();
		}
		return dialog;
	}

	public static MyDialogBtnEdit createEditDialog(Activity act,
												   String title, String content, String content_hotwords,
												   String dlgBtnLeft, MyDialogBase.ButtonClickListener btnLeftClick,
												   String dlgBtnRight, MyDialogBase.ButtonClickListener btnRightClick, boolean needEmpty) {
		if (ActivityUtils.isActivityInvalid(act)) {
			return null;
		}

		// Returned after showInputWithImageArea has been given the title, content, hot words and
		// both buttons. The back key can still cancel it.
		MyDialogBtnEdit dialog = new MyDialogBtnEdit(act);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);// 外部点击不取消

		dialog.showInputWithImageArea(title, content, content_hotwords, dlgBtnLeft, btnLeftClick, dlgBtnRight, btnRightClick, needEmpty, true);

		return dialog;
	}

    /**
     * Reuses the dialog_dept_group layout but rewrites its text: rows one to three get fixed
     * strings, and rows four and five are removed. With a null or empty orgName, the group name
     * and title keep whatever the layout defines. Like createDeptGroupDialog, it returns unshown,
     * sits at the top of the screen and is dismissed on any tap.
     */
    public static Dialog createTitledDeptGroupDialog(Activity context, final String orgName) {
        if (ActivityUtils.isActivityInvalid(context)) {
            return null;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dept_group, null);
        if (!TextUtils.isEmpty(orgName)) {
            TextView tvGroupName = (TextView) view.findViewById(R.id.center_placeHolder);
            tvGroupName.setText(orgName);
            // The title id must match the one used in dialog_dept_group.
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            // ext_478 serves as a String.format pattern, with orgName as its single argument.
            tvTitle.setText(String.format(context.getString(R.string.ext_478), orgName));
        }
        TextView rowOneText = (TextView) view.findViewById(R.id.row_one_text);
        rowOneText.setText(R.string.ext_479);
        TextView rowTwoText = (TextView) view.findViewById(R.id.row_two_text);
        rowTwoText.setText(R.string.ext_480);
        TextView rowThreeText = (TextView) view.findViewById(R.id.row_three_text);
        rowThreeText.setText(R.string.ext_481);
        View rowFour = view.findViewById(R.id.row_four);
        // GONE rather than INVISIBLE, so the hidden rows take no space in the layout.
        rowFour.setVisibility(View.GONE);
        View rowFive = view.findViewById(R.id.row_five);
        rowFive.setVisibility(View.GONE);
        dialog.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window w = dialog.getWindow();
        w.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        w.setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }

}
