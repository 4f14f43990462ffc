/*
 * A PagerAdapter that inflates one layout per item, sizes its image to an optional height, and
 * hands item binding, page clicks and close clicks to abstract hooks. getItemPosition always
 * returns POSITION_NONE, so each notifyDataSetChanged, such as the one in remove, makes the pager
 * rebuild its pages. The rebuilt pages capture fresh positions in their click listeners. State
 * saving does nothing.
 */
package com.galvonex.appcenter.view;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.appcenter.R;
import com.galvonex.app.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class MyAutoPagerAdapter<T> extends PagerAdapter {

	/**
	 * Held by reference: setData swaps in the caller's list without copying it.
	 */
	private List<T> items = new ArrayList<>();
	private int layoutId;
	private int imageHeight;

	public MyAutoPagerAdapter(int layoutId) {
		this.layoutId = layoutId;
	}

	public abstract void bindItemView(T item, ImageView ivImage, View ivClose);

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public void finishUpdate(View arg0) {}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Forcing every page to be re-instantiated keeps the positions captured by the click
		// listeners in step with the list after a removal.
		return POSITION_NONE;
	}

	public abstract void onItemClose(T entity, int position);

	public abstract void onItemClick(T entity, int position);

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated with the application context and no parent; addView below attaches it.
		View layout = LayoutInflater.from(AppContextHolder.getApplication()).inflate(layoutId, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.iv_pager_item);
		View ivClose = layout.findViewById(R.id.iv_ad_close);
		// The close button starts hidden; bindItemView receives it and decides its visibility.
		ivClose.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		// A height of 0 or less keeps the layout's own image size.
		if (imageHeight > 0){
			ResourceUtils.setViewSize(imageView,0,imageHeight);
		}

		bindItemView(items.get(position), imageView, ivClose);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(items.get(position), position);
			}
		});
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClose(items.get(position), position);
			}
		});
		container.addView(layout);
		return layout;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public void setImageHeight(int height) {
		this.imageHeight = height;
	}

	public void remove(int position) {
		// Positions at or past the count are ignored.
		if (position < getCount()) {
			items.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {}

	@Override
	public Parcelable saveState() {
		return null;
	}

	public void setData(List<T> data) {
		items = data;
	}

}
