/*
 * A wrap-size popup menu that builds one button per XtMenu, in list order, and tags each button
 * with its XtMenu so one shared click listener can tell them apart. Its height is 44.5dp per
 * entry. The constructor sets the window flags and background and then calls init, which relies on
 * menus and the listener already being assigned.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.model.XtMenu;

import java.util.List;

public class MenuPopup extends PopupWindow {
	private View view = null;
	private Activity activity = null;
	private LayoutInflater mLayoutInflater = null;
	private List<XtMenu> menus  = null;
	private View.OnClickListener clickListener = null;
	
	public MenuPopup(Activity cntx, View.OnClickListener clickListener, List<XtMenu> menus) {
		super(cntx);
		this.activity = cntx;
		this.menus = menus;
		this.clickListener = clickListener;
		
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.popuStyle);
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(false);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.transparent_background));
	
		init();
	}
	
	/**
	 * Measures the content with unspecified specs (0, 0), so a width is available before showing;
	 * returns 0 until init has built the view.
	 */
	public int getMeasuredWidth() {
		if(null != this.view) {
			this.view.measure(0, 0);
			return this.view.getMeasuredWidth();
		} else {
			return 0;
		}
	}
	
	public void init() {
		mLayoutInflater = LayoutInflater.from(this.activity);
		this.view = mLayoutInflater.inflate(R.layout.xt_popu_menu_layout, null);
		LinearLayout root = (LinearLayout)view.findViewById(R.id.rootLayout);
		// Zero height with weight 1 makes the rows share the root's height equally.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
		for(int i = 0; i < this.menus.size(); i++) {
			XtMenu mItem = this.menus.get(i);
			View v = mLayoutInflater.inflate(R.layout.xt_menu_item_v, null);
			Button item = (Button)v.findViewById(R.id.menuBtn);
			ImageView divider = (ImageView) v.findViewById(R.id.divider);
			item.setTag(mItem);
			item.setText(mItem.getName());
			if(null != clickListener) {
				item.setOnClickListener(clickListener);
			}
			// Every item except the last shows its divider.
			if (i != menus.size() - 1) {
				divider.setVisibility(View.VISIBLE);
			}else {
				divider.setVisibility(View.GONE);
			}
			v.setLayoutParams(p);
			root.addView(v);
		}

		if (null != menus) {
			// Three entries give a height of three times dip2px(activity, 44.5f).
			this.setHeight(this.menus.size()* ImageCaptureUtil.dip2px(activity, 44.5f));
		}
		setContentView(this.view);
	}
}
