/*
 * Base for the app's dialogs. Each subclass supplies a layout id and an initViews that binds
 * titleView and contentView. In onCreate the base inflates that layout, sizes the window to the
 * screen, and applies the shared style, fade animation and transparent background. Because
 * onCreate runs on the first show, the title, content and icon setters do nothing until a show has
 * happened, so the subclasses' show methods call show before filling views.
 */
package com.galvonex.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvonex.app.context.AppResources;

public abstract class MyDialogBase extends Dialog {

	public abstract int getLayoutId();

	public abstract void initViews();

	protected TextView titleView;
	protected TextView contentView;
	protected Context mContext;

	public MyDialogBase(Context context) {
		super(context, AppResources.StyleRes.MyDialogStyle);
		mContext = context;
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setContent(String str) {
		if (contentView != null) {
			contentView.setText(str);
		}
	}

	/**
	 * Same setup as onCreate, but the window width is left as the style gives it.
	 */
	protected void initWindow(Bundle savedInstanceState, boolean keyboard) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		Window window = getWindow();
		window.setWindowAnimations(AppResources.StyleRes.dialog_alpha);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		initViews();
	}

	public TextView getContent() {
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

		Window window = getWindow();
		WindowManager m = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes();

		// Example: a 1080x1920 portrait screen gives 1080*0.84 = 907 px, and a 1920x1080 landscape
		// one gives 1920*0.47 = 902 px, so the dialog stays near the same width in both
		// orientations.
		int w = m.getDefaultDisplay().getWidth();
		int h = m.getDefaultDisplay().getHeight();
		int screenWidth = m.getDefaultDisplay().getWidth();
		// landscape screens get a narrower dialog
		if(w > h) {
			p.width = (int) (screenWidth * 0.47);
		} else {
			p.width = (int) (screenWidth * 0.84);
		}
        window.setAttributes(p);

		window.setWindowAnimations(AppResources.StyleRes.dialog_alpha);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		initViews();
	}

	public void setTitleVisibility(int visibility) {
		if (titleView != null) {
			titleView.setVisibility(visibility);
		}
	}

	public void setContentVisibility(int visibility) {
		if (contentView != null) {
			contentView.setVisibility(visibility);
		}
	}

	public void setContentIcon(int resourceId) {
		if (contentView != null) {
			// setCompoundDrawables needs bounds, so they are set to the drawable's minimum size;
			// the icon is placed in the top slot, above the text.
			Drawable drawable = mContext.getResources().getDrawable(resourceId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			contentView.setCompoundDrawables(null,
                    drawable, null, null);
		}
	}

	public interface ButtonClickListener {
		void onBtnClick(View view);
	}
}
