/*
 * Pages a ViewPager through a list of EmotionPageWrapper entries, inflating one grid page per
 * position and binding a RecyclerView grid to it. For each page, bindPage picks the column count
 * and preview mode from the set's type. bindEmotionGrid then wraps every item with the set's base
 * URI and type, hands the wrappers to an EmotionGridAdapter, and builds a matching list of GIF
 * URLs for the grid. Grid clicks and preview changes are passed on to the listeners set on this
 * adapter. setDataList must be called before the pager asks for getCount.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.entity.EmotionGifWrapper;
import com.melvenix.android.ui.view.emotion.EmotionItemSelectListener;
import com.melvenix.android.ui.view.emotion.EmotionPageWrapper;
import com.melvenix.android.ui.view.emotion.EmotionPreviewListener;
import com.melvenix.android.ui.view.emotion.EmotionRecyclerView;
import com.melvenix.android.ui.viewholder.EmotionGridViewHolder;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.ArrayList;
import java.util.List;

public class EmotionAdapter extends PagerAdapter {

	private Context mContext;
	private List<EmotionPageWrapper> dataList;
	private EmotionItemSelectListener itemClickListener;
	private EmotionPreviewListener previewListener;

	public void setItemClickListener(EmotionItemSelectListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setPreviewListener(EmotionPreviewListener previewListener) {
		this.previewListener = previewListener;
	}

	public EmotionAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object being destroyed is the inflated page view returned by instantiateItem, which
		// is why isViewFromObject can compare by identity.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(mContext,
				R.layout.emotion_item_layout, null);
		EmotionGridViewHolder holder = new EmotionGridViewHolder(view);
		// The page is bound before it is attached, so the grid already has its layout manager and
		// adapter when the container first lays it out.
		bindPage(position, holder);
		container.addView(view);
		return view;
	}

	private void bindPage(int position, EmotionGridViewHolder holder) {
		// Type 0 gives 7 columns with no preview, and types 1 and 2 give 4 columns with preview.
		// Type 3 and unknown types leave both the column count and the preview mode untouched.
		int columns = 0;
		EmotionPageWrapper pageItem = dataList.get(position);

		switch (pageItem.getEmotionDataSet().getType()) {
		case 0:
			columns = 7;
			holder.getGridView().setShowPreView(false);
			break;
		case 1:
		case 2:
			holder.getGridView().setShowPreView(true);
			columns = 4;
			break;
		case 3:
			break;
		}
		bindEmotionGrid(columns, holder.getGridView(), pageItem);
	}

	private void bindEmotionGrid(int columns, EmotionRecyclerView gridView,
			EmotionPageWrapper pageItem) {
		gridView.setLayoutManager(new GridLayoutManager(mContext, columns));
		gridView.setHasFixedSize(true);

		// The list is final so the click listener below can look up the same wrappers by grid
		// position.
		final List<EmotionGifWrapper> wrapList = new ArrayList<>();
		for (int i = 0; i < pageItem.getEmotionDataItems().size(); i++) {
			EmotionGifWrapper g = new EmotionGifWrapper();
			g.setEmotionDataItem(pageItem.getEmotionDataItems().get(i));
			g.setBaseUrl(pageItem.getEmotionDataSet().getBaseUri());
			g.setViewType(pageItem.getEmotionDataSet().getType());
			wrapList.add(g);
		}
		EmotionGridAdapter emotionGridAdapter = new EmotionGridAdapter(mContext);
		emotionGridAdapter.setDataList(wrapList);
		gridView.setAdapter(emotionGridAdapter);

		// gifUrls stays index-aligned with wrapList because an item with no GIF adds null instead
		// of being skipped. Type 1 builds the URL with YzjRemoteUrlAssembler at ORIGINAL size.
		// Other types concatenate the set's base URI and the GIF name, so base "x/" and name
		// "y.gif" give "x/y.gif".
		List<String> gifUrls = new ArrayList<>();
		for (int i = 0; i < pageItem.getEmotionDataItems().size(); i++) {
			String gifUrl = TextUtils.isEmpty(pageItem.getEmotionDataItems()
					.get(i).getGifPicture()) ? null : pageItem
					.getEmotionDataSet().getType() == 1 ? YzjRemoteUrlAssembler
					.getDownloadUrl(pageItem.getEmotionDataItems().get(i)
							.getGifPicture(), YzjRemoteUrlAssembler.DownloadType.ORIGINAL,
							"common")
					: pageItem.getEmotionDataSet().getBaseUri()
							+ pageItem.getEmotionDataItems().get(i).getGifPicture();
			gifUrls.add(gifUrl);
		}
		gridView.setGifUrls(gifUrls);

		// previewListener is read when the event fires, not when the grid is bound, so a listener
		// set later still receives events; the null check makes it optional.
		gridView.setPreViewListener(new EmotionPreviewListener() {
			@Override
			public void onPreviewStateChanged(boolean isShowing) {
				if (previewListener != null) {
					previewListener.onPreviewStateChanged(isShowing);
				}
			}

		});

		gridView.setOnItemClickListener(new EmotionRecyclerView.OnItemActionListener() {
			@Override
			public void onItemClick(View v, int position) {
				// itemClickListener must be set before any cell is clicked. The grid position
				// indexes wrapList to supply the set type and the raw item.
				itemClickListener.onEmotionItemSelected(v, wrapList.get(position)
					.getViewType(), position, wrapList.get(position)
					.getEmotionDataItem());
			}

			// Long clicks are accepted but do nothing.
			@Override
			public void onItemLongClick(View v, int position) {

			}
		});
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public void setDataList(List<EmotionPageWrapper> dataList) {
		this.dataList = dataList;
	}

}
