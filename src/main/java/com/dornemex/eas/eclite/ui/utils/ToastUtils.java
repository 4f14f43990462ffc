/*
 * Static wrappers that forward straight to ToastUtils2, short or long as the method name says;
 * showToast with text, showToastText and showMessage all produce the same short text toast.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;

import com.melvenix.android.util.ToastUtils2;

public class ToastUtils {
	public static void showToast(Context mContext, int resId) {
		ToastUtils2.showShort(mContext, resId);
	}

	public static void showToast(Context context, CharSequence msg) {
		ToastUtils2.showShortText(context, msg);
	}

	public static void showLongToast(Context mContext, int resId) {
		ToastUtils2.showLong(mContext, resId);
	}

	public static void showToastText(Context context, CharSequence msg) {
		ToastUtils2.showShortText(context, msg);
	}

	public static void showMessage(Context context, CharSequence msg) {
		ToastUtils2.showShortText(context, msg);
	}

	public static void showLongToastText(Context context, CharSequence msg) {
		ToastUtils2.showLongText(context, msg);
	}
}
