/*
 * Lists gallery folders for a folder picker, each row showing a cover thumbnail, the folder name,
 * its item count and a mark on the selected row. Callers supply folders through setData and move
 * the mark with setSelection. Both calls only update state, which rows pick up the next time
 * getView runs. getItem hands out the folder's bucket id rather than the folder itself.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.gallery.FolderInfo;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.viewholder.FolderViewHolder;
import com.galvonex.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFolderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts at 0, so the first folder is marked until setSelection is called.
	 */
	private int selectedPosition = 0;
	private List<FolderInfo> folders = new ArrayList<FolderInfo>();

	public GalleryFolderAdapter(Context aContext) {
		context = aContext;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		if (folders != null) {
			return folders.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the bucket id as a Long, not the FolderInfo.
		return getFolderId(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View aConvertView, ViewGroup parent) {

		View convertView = null;
		FolderViewHolder viewHolder = null;

		// Child views are looked up only when a row is first inflated. Recycled rows reuse the
		// holder stored in the view's tag.
		if (aConvertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.multi_image_list_item, parent,
					false);

			viewHolder = new FolderViewHolder();

			viewHolder.folderImageView = (ImageView) convertView
					.findViewById(R.id.item_folder_image);
			viewHolder.selectedView = (ImageView) convertView
					.findViewById(R.id.item_selected);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.item_text);
			viewHolder.countView = (TextView) convertView
					.findViewById(R.id.item_count);

			convertView.setTag(viewHolder);

		} else {
			convertView = aConvertView;
			viewHolder = (FolderViewHolder) convertView.getTag();
		}

        // Video folders (media type 3) load their cover through a file URI, with a null path
        // replaced by an empty one. Other folders pass the path string straight to the loader.
        if(folders.get(position).mediaType==3){
            ImageLoader.loadImage(context, UriUtils.fromFile(new File(folders.get(position).data==null?"":folders.get(position).data)), viewHolder.folderImageView,
                    R.drawable.image_default_pic,
                    R.drawable.dm_img_forpic_default);
        }else {
            ImageLoader.loadImage(context, folders.get(position).data, viewHolder.folderImageView,
                    R.drawable.image_default_pic,
                    R.drawable.dm_img_forpic_default);
        }
		viewHolder.nameView.setText(folders.get(position).bucketDisplayName);
		// The count is followed directly by the localized unit string, with no space between them.
		viewHolder.countView.setText(folders.get(position).count+context.getString(R.string.piece));
		
		if(selectedPosition == position){
			viewHolder.selectedView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.selectedView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public Long getFolderId(int position) {
		return folders.get(position).bucketId;
	}

	public void setData(List<FolderInfo> aData) {
		// A null list is ignored and keeps the current folders. Otherwise the contents replace the
		// old ones.
		if (aData != null) {
			folders.clear();
			folders.addAll(aData);
		}
	}

    public void setSelection(int position) {
        selectedPosition = position;
    }
}
