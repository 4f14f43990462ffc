/*
 * A dialog whose layout holds an ImageView backed by a frame animation, which starts as soon as
 * the dialog is created; show also writes a log line each time the dialog appears.
 */
package com.galvonex.euterpelib.loadingdlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.galvonex.euterpelib.util.Logger;
import com.galvonex.euterpelib.R;

public class TranslateLoadingDlg extends Dialog {
	private ImageView animImageView = null;
	private AnimationDrawable translateAnimation = null;
	private Context mContext = null;
	/**
	 * Only the themed constructor stores the context, so mContext stays null when this one is
	 * used.
	 */
	public TranslateLoadingDlg(Context context) {
		super(context);
	}
	
	public TranslateLoadingDlg(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	public void hide(){
		super.hide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_transalte);
		animImageView = ((ImageView)findViewById(R.id.iv_translate_anim));
		// Setting the animation as background lets getBackground return it for the cast below,
		// which works only while that resource is a frame animation.
		animImageView.setBackgroundResource(R.anim.anim_translating);
		translateAnimation = (AnimationDrawable)animImageView.getBackground();
		translateAnimation.start();
	}

	@Override
	public void show() {
		super.show();
		Logger.log("dlg show");
	}
	
	
}
