/*
 * A RelativeLayout row that inflates the contact list item layout into itself, wraps it in a
 * ContactInfoHolder and passes its XML attributes to that holder. The mode is always CONTACT, so
 * the contact branch of initView always runs and getContactInfoHolder returns that holder.
 */
package com.galvonex.search.file;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvonex.module.search.R;
import com.galvonex.ui.common.BaseHolder;
import com.galvonex.ui.common.ContactInfoHolder;

public class SearchFileListItem extends RelativeLayout {
	public static enum MODE {
		CONTACT, GROUP, SINGLE, APP_CENTER,TITLE
	}

	private MODE mode = MODE.CONTACT;
	private Context mContext;
	private AttributeSet attributeSet;
	private BaseHolder holder;

	public SearchFileListItem(Context context) {
		this(context, null);
	}

	public SearchFileListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		readAttributes(attrs);
		initView();
	}

	private void readAttributes(AttributeSet attrs) {
		// Rows built in code have no attributes, so attributeSet stays null and bindAttributes
		// receives null.
		if (attrs == null) {
			return;
		}

		TypedArray ta = mContext.obtainStyledAttributes(attrs,
				R.styleable.CommonListItem);
		if (ta == null) {
			return;
		}
		ta.getInt(R.styleable.CommonListItem_mode, 0);
		// only the contact layout is supported, whatever the attribute says
		mode = MODE.CONTACT;
		ta.recycle();

		// The attributes are kept so initView can pass them to the holder once it exists.
		attributeSet = attrs;
	}

	private void initView() {
		if (mode == MODE.CONTACT) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.v8_contact_list_item, this);
			holder = new ContactInfoHolder(mContext, v);
		} 

		holder.bindAttributes(attributeSet);
	}

	/**
	 * Returns null when the holder is some other BaseHolder type.
	 */
	public ContactInfoHolder getContactInfoHolder() {
		if (holder instanceof ContactInfoHolder) {
			return (ContactInfoHolder) holder;
		}

		return null;
	}

	public BaseHolder getHolder() {
		return holder;
	}
}
