/*
 * Binds one grid cell for an image or video in the chat file list: a thumbnail, a duration badge
 * for videos and a check box. Every cell gets the fixed height passed in at construction. Select
 * mode is read once per bind. The check box toggles the item in the callback's shared selection
 * map, up to 10 items, and a cell tap is reported together with the captured mode.
 */
package com.galvonex.chatfile.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.chatfile.callback.ChatFileListView;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.data.event.GFEvent;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.common.util.DateUtils;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class MediaItemAdapter extends BaseFileAdapter {

    /**
     * Only index 0 is read, as the cell height in pixels, so the array needs at least one element.
     */
    private int[] itemHeights ;

    public MediaItemAdapter(Activity act,  ChatFileListView<KdFileInfo, PageParams> callback, int[] params) {
        super(act, callback);
        itemHeights = params;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindItem(holder, (KdFileInfo) item, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_media_item;
    }

    /**
     * Claims every non-null item, folders included.
     */
    public boolean matchesItem(KdFileInfo item, int position) {
        return item != null ;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return matchesItem((KdFileInfo) item, position);
    }

    /**
     * Runs before the null check in bindItem, so even a cell with no item gets the fixed height.
     * The item view must already have layout params.
     */
    private void applyHeight(ViewHolder holder){
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.height = itemHeights[0];
        holder.itemView.setLayoutParams(params);
    }
    public void bindItem(ViewHolder holder, final KdFileInfo item, final int position){
        applyHeight(holder);
        if(item == null){
            return;
        }
        final boolean enableSelected = isSelectMode();
        holder.setVisible(R.id.gfMediaCheck, enableSelected);
        holder.setImageResource(R.id.gfMediaCheck, isSelected(item) ? R.drawable.common_select_check
                : R.drawable.common_select_uncheck);
        // Videos load the W280 download of their video preview id, and all other items load the
        // W280 download of their file id.
        boolean isGfVideo = FileOpener.isVideoPath(item.getFileExt());
        holder.setVisible(R.id.gfBgDuration, isGfVideo);
        holder.setVisible(R.id.gfTvDuration, isGfVideo);
        ImageView mediaIcon = (ImageView) holder.getView(R.id.gfMediaIcon);
        if(isGfVideo){
            String url = YzjRemoteUrlAssembler.getDownloadUrl(item.getVideoPreviewId(), YzjRemoteUrlAssembler.DownloadType.W280, "xuntong");
            ImageLoaderUtils.displayImageOptional(holder.itemView.getContext(), url, mediaIcon, R.drawable.files_movie_placeholder, false);
            final long durationSeconds = item.getVideoDuration();
            // Durations of an hour or more use h:mm:ss, so 3725 s gives 1:02:05. Shorter ones
            // format the milliseconds with mm:ss, so 125 s gives 02:05.
            String videoDuration = durationSeconds >= 3600
                    ? String.format(Locale.CHINA, "%d:%02d:%02d", durationSeconds / 3600, durationSeconds / 60 % 60, durationSeconds % 60)
                    : DateUtils.formatDate(item.getVideoDuration() * 1000L, new SimpleDateFormat("mm:ss", Locale.CHINA));
            holder.setText(R.id.gfTvDuration, videoDuration);
        }else {
            String url = YzjRemoteUrlAssembler.getDownloadUrl(item.getFileId(), YzjRemoteUrlAssembler.DownloadType.W280, "xuntong");
            ImageLoaderUtils.displayImageOptional(holder.itemView.getContext(), url, mediaIcon, R.drawable.files_picture_placeholder, false);
        }
        holder.setTag(R.id.item_gf_root, item);
        holder.setTag(R.id.gfMediaCheck, item);
        // The check box toggles selection only when select mode was on at bind time.
        holder.setOnClickListener(R.id.gfMediaCheck, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KdFileInfo f = (KdFileInfo) v.getTag();
                if(f != null ){
                    toggleSelect(enableSelected, v, f);
                }
            }
        });
        // A cell tap goes to the callback under "imageAndVideo" and passes the captured select
        // mode as the selected flag.
        holder.setOnClickListener(R.id.item_gf_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KdFileInfo f = (KdFileInfo) v.getTag();
                if(f != null ){
                    onOpen(enableSelected, f,position);
                }
            }
        });
    }

    // Toggles the selection of the item; at most 10 files can be selected.
    private void toggleSelect(boolean selected, View view, KdFileInfo item) {
        // The message id is the selection key. Without select mode or a message id, the tap does
        // nothing and no event is posted.
        if(selected && !TextUtils.isEmpty(item.getMsgId())) {
            String key = item.getMsgId();
            HashMap<String, KdFileInfo> map = getSelectedMap();
            KdFileInfo f = map.get(key) ;
            // The clicked view is the check box itself, so its icon is set directly without a
            // lookup.
            if(f != null) {
                map.remove(key);
                ((ImageView)view).setImageResource(R.drawable.common_select_uncheck);
            } else {
                // Adding is refused with a toast at 10 held items. Removal is checked first, so a
                // full selection can still shrink.
                if(map.size() >= 10){
                    ToastUtils2.showToast(view.getContext(), R.string.gf_choose_at_most_10);
                    return;
                }
                map.put(key, item);
                ((ImageView)view).setImageResource(R.drawable.common_select_check);
            }
            EventBus.getDefault().post(new GFEvent(GFEvent.NOTIFY_REFRESH_BATCH_BOTTOM));
        }
    }

    private void onOpen(boolean selected, KdFileInfo item, int position) {
        callback.onItemToggled("imageAndVideo", selected, position, item);
    }

    /**
     * An item counts as selected when it has a non-empty message id that is a key in the selection
     * map.
     */
    private boolean isSelected(KdFileInfo item) {
        HashMap<String, KdFileInfo> map = getSelectedMap();
        String key = item.getMsgId();
        return !TextUtils.isEmpty(key) && map.get(key) != null;
    }
}
