/*
 * Fills the cells of one emotion grid page and picks one of three cell layouts from each wrapper's
 * view type. onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills it.
 * Type 0 shows a local icon. Type 1 loads a static picture from a remote download URL, sending the
 * account's open token as a header. Type 2 loads the base URL plus the picture name and shows a
 * caption. A type 1 or 2 item with no static picture falls back to its icon resource. dataList
 * must be set before the RecyclerView asks for the count.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.Strategy;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.entity.EmotionGifWrapper;
import com.melvenix.android.ui.viewholder.AssetsEmotionItemViewHolder;
import com.melvenix.android.ui.viewholder.CharEmotionItemViewHolder;
import com.melvenix.android.ui.viewholder.CustomEmotionItemViewHolder;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionGridAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<EmotionGifWrapper> dataList;
	private Context mContext;
	
	/**
	 * The token is read once, in the constructor, so every image request from this adapter sends
	 * the value current when the adapter was built.
	 */
	private Map<String, String> requestHeaders = new HashMap<>();

	public EmotionGridAdapter(Context context) {
		mContext = context;
		requestHeaders.put("openToken", EmpAccountManager.getInstance().getOpenToken());
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Wrappers carry their set's type, so all cells on one page share the same layout.
		return dataList.get(position).getViewType();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		EmotionGifWrapper item = dataList.get(position);

		// Switching on the holder's view type keeps each cast in step with the holder class that
		// onCreateViewHolder built for that same type.
		switch (holder.getItemViewType()) {
		case 0:
			CharEmotionItemViewHolder hd = (CharEmotionItemViewHolder) holder;
			hd.getImageView().setImageResource(item.getEmotionDataItem().getIconResource());

			break;
		case 1:
			CustomEmotionItemViewHolder hd2 = (CustomEmotionItemViewHolder) holder;
			hd2.getImageView().setBackgroundResource(
					R.drawable.bg_custom_emotion_item_image);
			if (!TextUtils.isEmpty(item.getEmotionDataItem().getStaticPicture())) {
				// Static pictures are requested at NONE download type, whereas EmotionAdapter asks
				// for GIFs at ORIGINAL. The placeholder shows until loading completes.
				ImageLoaderUtils.loadImage(mContext, YzjRemoteUrlAssembler.getDownloadUrl(
						item.getEmotionDataItem().getStaticPicture(),
						YzjRemoteUrlAssembler.DownloadType.NONE, "common"), null,
						hd2.getImageView(), R.drawable.common_img_place_pic, requestHeaders, null);
			} else {
				hd2.getImageView().setImageResource(
						item.getEmotionDataItem().getIconResource());
			}
			break;
		case 2:
			AssetsEmotionItemViewHolder hd3 = (AssetsEmotionItemViewHolder) holder;
			hd3.getImageView().setBackgroundResource(
					R.drawable.bg_gifexpression_item_image);
			hd3.getTextView().setText(item.getEmotionDataItem().getInfo());

			if(!TextUtils.isEmpty(item.getEmotionDataItem().getStaticPicture())){
				// Asset-type pictures are built by plain base URL concatenation and loaded without
				// the token headers.
				ImageLoaderUtils.createRequestManager(mContext)
					.loadUrl(
							item.getBaseUrl() + item.getEmotionDataItem().getStaticPicture())
					.strategy(Strategy.SOURCE)
					.placeholder(R.drawable.common_img_place_pic)
					.into(hd3.getImageView());
			} else {
				hd3.getImageView().setImageResource(
						item.getEmotionDataItem().getIconResource());
			}
			break;
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Each case pairs a layout with the holder class that onBindViewHolder casts to for the
		// same type.
		switch (viewType) {
		case 0:
			View layoutChar = View.inflate(parent.getContext(),
					R.layout.emotion_char_grid_item_layout, null);
			holder = new CharEmotionItemViewHolder(layoutChar);
			break;
		case 1:
			View layout = View.inflate(parent.getContext(),
					R.layout.gridview_custom_emotion,
					null);
			holder = new CustomEmotionItemViewHolder(layout);
			break;
		case 2:
			View layout2 = View.inflate(parent.getContext(),
					R.layout.gridview_gif_expression,
					null);
			holder = new AssetsEmotionItemViewHolder(layout2);
			break;
		}
		return holder;

	}

	public void setDataList(List<EmotionGifWrapper> dataList) {
		this.dataList = dataList;
	}

}
