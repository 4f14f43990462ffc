/*
 * Shows a bottom list dialog whose rows come either from strings or from string resource ids, and
 * reports the tapped row to one listener. Each show method calls show() first, which runs onCreate
 * on first use to build the lists and adapter, then clears and refills items and calls
 * notifyDataSetChanged. A tap dismisses the dialog and passes the row index to the string
 * listener, or the id at that row to the id listener.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvenix.android.ui.adapter.BottomListAdapter;
import com.galvonex.app.res.AppResources;

import java.util.ArrayList;
import java.util.List;

public class DialogBottom extends KdBaseDialog {

	private BottomListAdapter adapter;
	private ListView listView;
	private StringSelectListener stringSelectListener = null;
	private List<String> items;
	private List<Integer> resIds;
	private LinearLayout titleContainer;

	public DialogBottom(Context context) {
		super(context);
	}

	/**
	 * show() must come first because items is only created in onCreate, which the first show()
	 * triggers.
	 */
	public void showStrings(List<String> items, StringSelectListener stringSelectListener) {
		this.show();
		this.stringSelectListener = stringSelectListener;
		this.items.clear();
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
		adapter.notifyDataSetChanged();
	}

	public void showResIds(List<Integer> resIds, ResIdSelectListener resIdSelectListener) {
		this.show();
		this.resIdSelectListener = resIdSelectListener;
		// Cleared because the click handler checks the string listener first, so the id listener
		// is reached only when this one is null.
		this.stringSelectListener = null;
		this.items.clear();
		this.resIds.clear();
		if (resIds != null && resIds.size() > 0) {
			this.resIds.addAll(resIds);
		}
		// Each id becomes its text, so row n maps to resIds.get(n); for example ids [a, b] give
		// two rows, and tapping row 1 reports b.
		for (Integer resId : this.resIds) {
			items.add(mContext.getString(resId));
		}
		adapter.notifyDataSetChanged();
	}

	private ResIdSelectListener resIdSelectListener = null;

	/**
	 * Receives the resource id stored at the tapped row.
	 */
	public interface ResIdSelectListener {
		public void onResIdSelected(int resId);
	}

	public interface StringSelectListener {
		public void onStringSelected(int index);
	}

	/**
	 * Told the chosen item: its string id after showItems(ids), its index after show(strings).
	 */
	public interface OnItemClickListener {
		void onItemClick(int value);
	}

	public interface OnSelectListener {
		void onSelect(int index);
	}

	/**
	 * A null listener throws NullPointerException here, since a method reference evaluates its
	 * target at once.
	 */
	public void showItems(List<Integer> resIds, OnItemClickListener listener) {
		showResIds(resIds, listener::onItemClick);
	}

	public void showItems(List<String> items, OnSelectListener listener) {
		showStrings(items, listener::onSelect);
	}

	public void show(List<String> items, OnItemClickListener listener) {
		showStrings(items, listener::onItemClick);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(AppResources.LayoutIds.dialog_bottom_list);
		listView = (ListView) this.findViewById(AppResources.ViewIds.dialog_lv);
		titleContainer = (LinearLayout) this.findViewById(AppResources.ViewIds.dialog_title_container);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before either listener is told.
				dismiss();
				if (stringSelectListener != null) {
					stringSelectListener.onStringSelected(position);
				} else if (resIdSelectListener != null) {
					resIdSelectListener.onResIdSelected(resIds.get(position));
				}
			}
		});
		// Created once per creation of the dialog; the adapter gets this same list, which the show
		// methods later clear and refill.
		items = new ArrayList<String>();
		resIds = new ArrayList<Integer>();
		adapter = new BottomListAdapter(mContext, items);
		listView.setAdapter(adapter);
	}
}
