/*
 * Fills a list with company contacts, one row per CompanyContact, each showing an avatar loaded
 * through ImageLoaderUtils, the contact's network name and a relation button. Whether the contact
 * is already bound decides the button's label and background and the name colour. The adapter has
 * no click logic of its own. Every button gets the listener passed to the constructor and carries
 * its row position as a tag, so that listener can look up the contact. setContacts only swaps the
 * backing list, so rows do not redraw until notifyDataSetChanged is called.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.image.ImageLoaderUtils;

import java.util.List;

/**
 * 可关联的公司适配器
 * 
 */
public class AssociatedCompanyAdapter extends BaseAdapter {
	/**
	 * Read directly by getCount and getView, so it must be non-null while the adapter is attached
	 * to a list.
	 */
	private List<CompanyContact> contacts;
	private Context mContext;
	private View.OnClickListener clickListener;

	public AssociatedCompanyAdapter(List<CompanyContact> contacts,
			Context ct, View.OnClickListener clickListener) {
		super();
		this.contacts = contacts;
		mContext = ct;
		this.clickListener = clickListener;
	}

	public void setContacts(List<CompanyContact> contacts) {
		this.contacts = contacts;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list contents change.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssociatedCompanyHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the view's tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_my_company_associated_item, parent, false);
			holder = new AssociatedCompanyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AssociatedCompanyHolder) convertView.getTag();
		}
		
		CompanyContact info = contacts.get(position);
		ImageLoaderUtils.displayImageDefault(mContext, info.networkPhotoUrl, holder.avatarView, R.drawable.changeteam_tip_placeholder);
		// Both branches set text, colours and background, because a recycled row may still carry
		// the other state's styling.
		if (info.hasBind) {
			holder.relationButton.setText(R.string.remove_associated);
			holder.relationButton.setTextColor(mContext.getResources()
					.getColor(R.color.fc6));
			holder.relationButton
					.setBackgroundDrawable(ContextCompat.getDrawable(mContext,
							R.drawable.selector_btn_relation));
			holder.resultText.setTextColor(mContext.getResources().getColor(
					R.color.fc5));
			// Concatenating with an empty string turns a null name into the text "null" instead of
			// passing null to setText.
			holder.resultText.setText(info.networkName + "");
		} else {
			holder.relationButton.setText(R.string.associated);
			holder.relationButton.setTextColor(mContext.getResources()
					.getColor(R.color.fc6));
			holder.relationButton
					.setBackgroundDrawable(ContextCompat.getDrawable(mContext,
							R.drawable.selector_btn_common_login));
			holder.resultText.setTextColor(mContext.getResources().getColor(
					R.color.fc1));
			holder.resultText.setText(info.networkName + "");
		}
		// The position is stored again on every bind because a recycled button may have belonged
		// to another row; the shared listener reads it back with getTag.
		holder.relationButton.setTag(position);
		holder.relationButton.setOnClickListener(clickListener);
		boolean isLast;
		// Only the last row hides its divider. For example, with 3 contacts the row at position 2
		// hides it and rows 0 and 1 show it.
		if (position == getCount() - 1)
			isLast = true;
		else
			isLast = false;

		holder.divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
		return convertView;

	}

	/**
	 * Caches the row's child views once per inflated row, so binding skips repeated findViewById
	 * calls.
	 */
	public class AssociatedCompanyHolder {
		public ImageView avatarView;
		public TextView resultText;
		public View divider;
		public Button relationButton;

		public AssociatedCompanyHolder(View v) {
			this.avatarView = (ImageView) v.findViewById(R.id.company_avatar);
			this.resultText = (TextView) v
					.findViewById(R.id.my_company_item_tv_result);
			this.relationButton = (Button) v.findViewById(R.id.relation);
			this.divider = v.findViewById(R.id.line);
		}
	}
}
