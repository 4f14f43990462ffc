/*
 * Renders the rows of a popup menu from a list of PopMenuItem entries, each with a title, an
 * optional icon and an optional red-dot flag. A row whose item is null or titled "header" shows
 * the signed-in user's avatar and screen name instead of menu data. Views are inflated once and
 * reused through a tagged holder.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.baseview.impl.PopMenuItem;

import java.util.ArrayList;

public class PopupGroupFileAdapter extends BaseAdapter {

	private Context mContext;
	
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so the caller's later changes show after notifyDataSetChanged.
	 */
	private ArrayList<PopMenuItem> mActionItems;



	public PopupGroupFileAdapter(Context context,
			ArrayList<PopMenuItem> itemList) {
		this.mContext = context;
		this.mActionItems = itemList;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mActionItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mActionItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopupItemViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.pop_groupfile_item, null);
			holder = new PopupItemViewHolder();
			holder.username = (TextView) convertView.findViewById(R.id.popup_username);
			holder.portrait = (ImageView) convertView.findViewById(R.id.popup_portrait);
			holder.redCircle = convertView.findViewById(R.id.red_circle);
			
			convertView.setTag(holder);
		} else {
			holder = (PopupItemViewHolder) convertView.getTag();
		}
		
		PopMenuItem mPopMenuItem = mActionItems.get(position);
		// A null item also falls through to the header branch, since the test needs a non-null
		// item with a title other than "header".
		if(mPopMenuItem!= null&&!mPopMenuItem.mTitle.toString().equals("header")){ 
			holder.username.setText(mPopMenuItem.mTitle);
			holder.username.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			// Without an icon the portrait is hidden and the title is centred. With an icon the
			// title stays left-aligned next to it.
			if(mPopMenuItem.mDrawable == null){
				holder.portrait.setVisibility(View.GONE);
				holder.username.setGravity(Gravity.CENTER);
			}else{
				holder.portrait.setVisibility(View.VISIBLE);
				holder.portrait.setImageDrawable(mPopMenuItem.mDrawable);
			}
		} else {
			String url  = "";
			User userInfo = UserPrefs.getCurrentUser();
			// "_roundcorner" is appended to the base profile image URL, and the default people
			// image shows if loading fails.
			url = ImageUtils.getBaseImageUrl(userInfo.profileImageUrl);
			url += "_roundcorner";
			holder.username.setText(userInfo.screenName);			
			holder.portrait.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayImageWithDefault(mContext, url, holder.portrait, R.drawable.common_img_people);
		}
		
		// Set on every bind, in both directions, so a recycled row cannot keep a dot from an
		// earlier item.
		if(mPopMenuItem != null && mPopMenuItem.showRedCircle){
			holder.redCircle.setVisibility(View.VISIBLE);
		}else{
			holder.redCircle.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public static class PopupItemViewHolder {
		public TextView username;
		public ImageView portrait;
		public View redCircle;
	}

}
