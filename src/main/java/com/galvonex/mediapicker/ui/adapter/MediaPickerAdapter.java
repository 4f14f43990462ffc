/*
 * Shows a grid of pickable media files, optionally preceded by a capture cell at position 0.
 * getMediaFile maps every adapter position to a list index and subtracts one while the capture
 * cell is shown. getItemViewType uses that mapping to choose a capture, video or image holder, and
 * getItemCount adds the cell back. Selection is not stored here: each bind asks the presenter's
 * selected list for the file's index and turns it into a check state or a 1-based order number.
 */
package com.galvonex.mediapicker.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.common.util.ScreenUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.mediapicker.MediaPickerResources;
import com.galvonex.mediapicker.util.MediaFileUtils;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.mediapicker.listener.OnMediaItemClickListener;
import com.galvonex.mediapicker.manage.GalleryMConfig;
import com.galvonex.mediapicker.presenter2.MediaPickPresenter;
import com.galvonex.mediapicker.ui.viewholder.BaseMpVHolder;
import com.galvonex.mediapicker.ui.viewholder.MPCaptureVHolder;
import com.galvonex.mediapicker.ui.viewholder.MPImageVHolder;
import com.galvonex.mediapicker.ui.viewholder.MPVideoVHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 媒体文件(+拍摄按钮)列表Adapter
 */

public class MediaPickerAdapter extends RecyclerView.Adapter {

    private List<BMediaFile> mediaFiles;

    private OnMediaItemClickListener itemListener;

    public MediaPickerAdapter(MediaPickPresenter presenter, List<BMediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;

        this.tagMap = new HashMap<>();
        this.presenter = presenter;
        this.config = presenter.getConfig();

        // Cells are square: a 15dp gap is taken from the screen width and the rest is split over
        // four columns. For example, a 1080px screen at 3x density gives a 45px gap and
        // (1080-45)/4 = 258, because integer division drops the .75. The itemSize initializer
        // below runs before this constructor body, so the array already exists here.
        int gap = DensityUtils.dip2px(AppContextHolder.getApplication(), 15);
        int size = (ScreenUtils.getScreenWidth() - gap) / 4;
        itemSize[1] = itemSize[0] = size;
    }

    private int[] itemSize = new int[2];//下标0=Width, 下标1=Height;

    /**
     * Created empty in the constructor and passed to every bound holder through setExtras; nothing
     * in this class adds entries.
     */
    private HashMap<String, String> tagMap;
    private MediaPickPresenter presenter;
    private GalleryMConfig config;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }

    public BaseMpVHolder<BMediaFile> createMediaViewHolder(ViewGroup parent, int viewType) {
        BaseMpVHolder<BMediaFile> vHolder;
        if (viewType == 100) {// 拍摄按钮
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    MediaPickerResources.layout.item_gallery_capture, parent, false);
            vHolder = new MPCaptureVHolder(itemView, this.itemListener);
        } else if (viewType == 101) {// 视频
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    MediaPickerResources.layout.item_gallery_video, parent, false);
            vHolder = new MPVideoVHolder(itemView, this.itemListener);
        } else {// 图片
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    MediaPickerResources.layout.item_gallery_image, parent, false);
            vHolder = new MPImageVHolder(itemView, this.itemListener);
        }
        // Size is applied only when a holder is created, which works because itemSize is fixed
        // once the constructor finishes.
        vHolder.applyItemSize(itemSize);
        return vHolder;
    }

    /**
     * Holders take the listener when they are created, so ones built before this call keep the
     * earlier value, which may be null.
     */
    public void setItemListener(OnMediaItemClickListener l) {
        this.itemListener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseMpVHolder<BMediaFile>) holder, position);
    }

    public void bindViewHolder(BaseMpVHolder<BMediaFile> holder, int position) {
        BMediaFile mediaFile = getMediaFile(position);
        if (mediaFile != null) {
            // Stores the file on the row view under a tag key, so code that only has the view can
            // tell which file it shows.
            holder.itemView.setTag(MediaPickerResources.id.tag_media_item_data, mediaFile);
            holder.setExtras(tagMap);
            holder.bind(mediaFile);

            // Index -1 means the file is not selected. Outside single-type mode the number is
            // index + 1, so the third selected file shows 3. An unselected file gets max(1, 0) = 1
            // together with selected=false.
            int selectPosition = MediaFileUtils.indexOfFile(mediaFile, presenter.getMediaFiles());
            boolean selected = selectPosition != -1;

            if (config.singleType) {
                holder.updateCheckState(true, selected, 0);
            } else {
                holder.updateCheckState(false, selected, Math.max(1, selectPosition + 1));
            }
        }
    }

    public void refreshItems(List<BMediaFile> files, int startPosition, boolean refreshAll) {
        this.mediaFiles = files;
        // An empty list, a start below 200 or a forced refresh redraws everything. Otherwise only
        // the appended tail is announced, so items before startPosition must be unchanged. For
        // example, start 200 with 260 files inserts 60 items at 200. startPosition is an adapter
        // position (the caller passes getItemCount()), so it already counts the capture cell.
        if (ResourceUtils.isEmpty(files) || startPosition < 200 || refreshAll) {
            notifyDataSetChanged();
        } else {
            //item相同插入的刷新方法
            notifyItemRangeInserted(startPosition, getItemCount() - startPosition);
        }
    }

    /**
     * 是否显示拍摄按钮
     */
    public boolean isCaptureEnabled() {
        // getItemCount, getItemViewType and getMediaFile all call this. Changing enableCapture or
        // showMode therefore shifts the position mapping in all three at once.
        return config != null && config.enableCapture
                //水平滑动展示模式下，不添加拍摄按钮
                && config.showMode != 2;
    }

    @Override
    public int getItemCount() {
        // With capture on, an empty or null list still gives one row. For example, 0 files gives 1
        // row and 30 files give 31.
        int itemCount = isCaptureEnabled() ? 1 : 0;
        if (ResourceUtils.isEmpty(mediaFiles)) {
            return itemCount;
        }
        return mediaFiles.size() + itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Video files get 101 and every other file 102. A null file falls back to RecyclerView's
        // default type 0, which createMediaViewHolder sends down the image branch.
        if (isCaptureEnabled() && position == 0) {
            viewType = 100;
        } else {
            BMediaFile file = getMediaFile(position);
            if (file != null) {
                viewType = (file instanceof VideoFile) ? 101 : 102;
            } else {
                viewType = super.getItemViewType(position);
            }
        }
        return viewType;
    }

    /**
     * Converts an adapter position to a list index. With the capture cell on, position 0 gives
     * null and position 5 reads index 4; with it off, the index equals the position. List.get
     * throws for an index past the end.
     */
    public BMediaFile getMediaFile(int postion) {
        if (ResourceUtils.isEmpty(mediaFiles)) {
            return null;
        }
        if (isCaptureEnabled()) {
            if (postion == 0) {
                return null;
            }
            postion -= 1;
        }
        return mediaFiles.get(postion);
    }

    /**
     * Clears the list object it was given, so any other holder of that list sees it emptied.
     * Afterwards getItemCount reports only the capture cell, if any.
     */
    public void onRelease() {
        if (tagMap != null) {
            tagMap.clear();
            tagMap = null;
        }
        if (mediaFiles != null) {
            mediaFiles.clear();
            mediaFiles = null;
        }
    }
}
