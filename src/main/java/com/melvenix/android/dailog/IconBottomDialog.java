/*
 * Shows a full-width dialog at the bottom of the screen with a list of integer pairs and a cancel
 * button. The constructor inflates the content view and sizes the window; setData copies pairs
 * into the items list and hands them to an adapter it creates on first use. A row tap calls the
 * listener with the row position and that pair's first value, then dismisses the dialog.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.adapter.IconBottomDialogAdapter;
import com.melvenix.android.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的带图标列表对话框
 */
public class IconBottomDialog extends Dialog implements View.OnClickListener {
	private Context mContext;

	private View mContentView;
	private ListView mListView;
	private TextView cancelView;
	private IconBottomDialogAdapter adapter;
	private IconSelectListener itemSelectListener;
	/**
	 * The dialog's own list: setData copies into it instead of keeping the caller's list, and the
	 * click handler indexes it by row position.
	 */
	private List<Pair<Integer, Integer>> items = new ArrayList<Pair<Integer, Integer>>();


	public IconBottomDialog(Context context) {
		super(context);
		mContext = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// Inflated in the constructor so onCreate can find child views through mContentView.
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_icon_list, null);
		setContentView(mContentView);

		final Window window = this.getWindow();
		window.setWindowAnimations(R.style.dialog_bottom);
		window.setGravity(Gravity.BOTTOM);

		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window spans the full screen width given by ScreenUtils.
		lp.width = ScreenUtils.getScreenWidth(mContext);
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void setItemSelectListener(IconSelectListener selectListener) {
		itemSelectListener = selectListener;
	}

	@Override
	public void onClick(View v) {
		// Only the cancel view is registered with this listener.
		if (v.getId() == R.id.tv_cancel) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) mContentView.findViewById(R.id.dialog_lv);
		cancelView = (TextView) mContentView.findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		// The adapter is attached here, or in setData when it is first called after the dialog
		// was shown.
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemSelectListener != null) {
					// The listener runs before dismiss, the reverse of DialogBottom's order.
					itemSelectListener.onIconSelected(position, items.get(position).first);
				}
				dismiss();
			}
		});
	}

	public void setData(List<Pair<Integer, Integer>> data) {
		// A null list leaves the current rows untouched, while an empty list clears them.
		if (data == null) return;
		items.clear();
		items.addAll(data);
		// Created lazily, so until the first setData the adapter is null and onCreate attaches
		// null.
		if (adapter == null) {
			adapter = new IconBottomDialogAdapter(mContext);
			if (mListView != null) {
				mListView.setAdapter(adapter);
			}
		}
		adapter.setData(items);
		adapter.notifyDataSetChanged();
	}

	public interface IconSelectListener {

		void onIconSelected(int index, int iconResId);
	}

	/**
	 * Told the chosen row's position and its item's first value.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position, int id);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		// A null listener throws NullPointerException here, since the method reference evaluates
		// its target at once.
		setItemSelectListener(listener::onItemClick);
	}
}
