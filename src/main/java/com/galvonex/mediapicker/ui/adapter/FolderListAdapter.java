/*
 * Shows media folders in a RecyclerView, one row each with a cover image, the folder name, an item
 * count and a mark on the selected row. onCreateViewHolder and onBindViewHolder forward to public
 * create and bind methods that callers can also use directly. Binding looks up the folder by
 * position and compares the position with selectedPosition, which only callers change. A click
 * listener set before binding receives the tapped folder and its current adapter position.
 */
package com.galvonex.mediapicker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.mediapicker.MediaPickerResources;
import com.galvonex.mediapicker.bean.MediaFolder;
import com.galvonex.utils.FileUriUtils;

import java.io.File;
import java.util.List;

/**
 * 相册文件夹列表Adapter
 */

public class FolderListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<MediaFolder> folders;
    /**
     * -1 means no row is marked. The adapter never changes this value itself, so callers set it
     * through setSelectedPosition and then redraw.
     */
    private int selectedPosition = -1;

    public FolderListAdapter(Context ctx, List<MediaFolder> folders) {
        this.mContext = ctx;
        this.folders = folders;
    }

    /**
     * Returns null for a null or empty list, or for a position at or past the end, so
     * bindViewHolder skips filling that row instead of throwing.
     */
    private MediaFolder getFolder(int position) {
        if (ResourceUtils.isEmpty(folders) || position >= folders.size()) {
            return null;
        }
        return folders.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    public ViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(MediaPickerResources.layout.item_folder_view, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {
        final ViewHolder vHolder = holder;

        final MediaFolder folder = getFolder(position);

        if (folder != null) {
            // 4098：封面为本地文件路径
            if (folder.getCoverType() == 4098) {
                ImageLoaderUtils.displayUriImageSized(mContext, FileUriUtils.fromFile(new File(folder.getFolderCover())), vHolder.coverView, MediaPickerResources.drawable.image_default_pic, MediaPickerResources.drawable.dm_img_forpic_default_mp);
            } else {
                ImageLoaderUtils.displayImageSized(mContext, folder.getFolderCover(), vHolder.coverView, MediaPickerResources.drawable.image_default_pic, MediaPickerResources.drawable.dm_img_forpic_default_mp);
            }

            vHolder.nameView.setText(folder.getFolderName());
            // A null or empty media list shows 0. For example, 12 files puts "12" into the
            // formatted count string.
            int mediaCount = ResourceUtils.isEmpty(folder.getMediaFileList()) ? 0 : folder.getMediaFileList().size();
            vHolder.countView.setText(ResourceUtils.getFormattedString(MediaPickerResources.string.mp_total_page_count, String.valueOf(mediaCount)));

            // Both branches are needed because holders are recycled: a reused row that was marked
            // would stay VISIBLE unless it is reset to GONE.
            if (position == selectedPosition) {
                vHolder.selectView.setVisibility(View.VISIBLE);
            } else {
                vHolder.selectView.setVisibility(View.GONE);
            }
        }

        // The listener is read at bind time, so one set after rows are bound only takes effect
        // once they rebind.
        if (itemClickListener != null) {
            vHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the row may have moved since it
                    // was bound, while folder is the one captured at bind time.
                    // notifyDataSetChanged only schedules the redraw and binding runs on a later
                    // layout pass, so a setSelectedPosition call inside the listener still shows
                    // up.
                    int pos = vHolder.getAdapterPosition();
                    FolderListAdapter.this.notifyDataSetChanged();
                    itemClickListener.onItemClick(v, folder, pos);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MediaFolder folder, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return ResourceUtils.isEmpty(folders) ? 0 : folders.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Only the reference is swapped, so callers must call a notify method themselves before the
     * rows change.
     */
    public void setFolders(List<MediaFolder> folders) {
        this.folders = folders;
    }

    /**
     * Looks up the four child views once per inflated row, so binding never repeats findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        ImageView selectView;
        TextView nameView;
        TextView countView;

        public ViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(MediaPickerResources.id.ivFolder);
            selectView = (ImageView) itemView.findViewById(MediaPickerResources.id.ivSelect);
            nameView = (TextView) itemView.findViewById(MediaPickerResources.id.tvTitle);
            countView = (TextView) itemView.findViewById(MediaPickerResources.id.tvCount);
        }
    }
}
