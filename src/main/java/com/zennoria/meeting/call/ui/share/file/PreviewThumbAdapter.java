/*
 * Binds the horizontal strip of page thumbnails. Each row shows a page image and its 1-based
 * number, and the selected row gets the theme colour as its background. A selection change, from a
 * tap or from selectAt, rebinds only the two affected rows through the PAYLOAD_SELECTED partial
 * bind. It also reports the move to the SelectionListener, with a flag that says whether the user
 * caused it. Every selection also posts PAYLOAD_RELOAD for the chosen row, which reloads that
 * image only if its last load failed. A listener has to be set before the first change, because
 * selectPosition calls it directly.
 */
package com.zennoria.meeting.call.ui.share.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.flyco.roundview.RoundRelativeLayout;
import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.call.MeetingResources;

import java.util.List;

class PreviewThumbAdapter extends CommonPayloadsAdapter<String> {

    private static final String TAG = "e";

    /** 用于更新选中背景 */
    private static final String PAYLOAD_SELECTED = "PAYLOAD_SELECTED";
    /** 用于更新图片显示 */
    private static final String PAYLOAD_RELOAD = "PAYLOAD_RELOAD";
    /**
     * Index of the highlighted thumbnail. It starts from the constructor's index argument.
     */
    private int selectedPosition = 0;
    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged(int previousPosition, int currentPosition, boolean userChanged);
    }

    PreviewThumbAdapter(Context context, List<String> items, int index) {
        super(context, MeetingResources.LayoutRes.meeting_item_file, items);
        selectedPosition = index;
        setOnItemClickListener(new MultiItemTypeAdapter.SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // A tap counts as a user change, which the page's listener uses to move the pager.
                super.onItemClick(view, holder, position);
                selectPosition(position, true);
            }
        });
    }

    /** 选择指定位置的预览图 */
    private void selectPosition(int position, boolean userChanged) {
        // Selecting the row that is already selected skips the highlight updates and the listener.
        // It still reaches the reload below, so tapping a failed thumbnail retries it.
        if (position != selectedPosition) {
            int previous = selectedPosition;
            selectedPosition = position;
            // Both the old and the new rows are rebound with this payload, so one loses the
            // highlight and the other gains it. For example, moving from 2 to 5 rebinds only rows
            // 2 and 5.
            notifyItemChanged(previous, PAYLOAD_SELECTED);
            notifyItemChanged(selectedPosition, PAYLOAD_SELECTED);
            selectionListener.onSelectionChanged(previous, selectedPosition, userChanged);
        }
        // Runs for every selection, changed or not. The payload branch in convert turns it into a
        // reload only when the row's image is marked as failed.
        notifyItemChanged(position, PAYLOAD_RELOAD);
    }

    private void loadImage(ViewHolder viewHolder, String item) {
        Log.d(TAG, "loadImage: " + item);
        ImageLoadListener loadListener = new ImageLoadListener.Adapter() {
            @Override
            public void onLoadingFailed(String s, View view) {
                super.onLoadingFailed(s, view);
                // The failure mark is stored on the preview image view, where the reload branch of
                // convert reads it.
                viewHolder.setTag(MeetingResources.IdRes.meeting_item_file_iv_preview, "onLoadingFailed");
            }
        };
        ImageLoaderUtils.displayImageWithLoadListener(mContext, item, (ImageView) viewHolder.getView(MeetingResources.IdRes.meeting_item_file_iv_preview), MeetingResources.ResDrawable.meeting_file_downloading,
                MeetingResources.ResDrawable.meeting_file_fail, loadListener);
    }

    private void updateSelectedBackground(ViewHolder holder, String item, int position) {
        RoundRelativeLayout container = (RoundRelativeLayout) holder.getView(MeetingResources.IdRes.meeting_item_file_container);
        // Only the row whose position equals selectedPosition is coloured; every other row gets a
        // transparent background.
        container.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, selectedPosition == position ? MeetingResources.ColorRes.meeting_theme : android.R.color.transparent));
    }

    @Override
    protected void convert(ViewHolder holder, String item, int position) {
        updateSelectedBackground(holder, item, position);
        loadImage(holder, item);
        // Numbers are 1-based, so position 0 shows "1".
        holder.setText(MeetingResources.IdRes.meeting_item_file_tv_index, String.valueOf(position + 1));
    }

    @Override
    protected void convert(ViewHolder holder, String item, int position, List<Object> payloads) {
        // With payloads, only the named parts are refreshed. A reload payload leaves alone any
        // image that loaded or is still loading.
        for (Object payload : payloads) {
            if (TextUtils.equals(PAYLOAD_SELECTED, (String) payload)) {
                updateSelectedBackground(holder, item, position);
            } else if (TextUtils.equals(PAYLOAD_RELOAD, (String) payload)) {
                if (TextUtils.equals("onLoadingFailed", (String) holder.getView(MeetingResources.IdRes.meeting_item_file_iv_preview).getTag())) {
                    loadImage(holder, item);
                }
            }
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void selectAt(int index) {
        // A programmatic selection passes userChanged as false, so the page's listener does not
        // move the pager a second time.
        selectPosition(index, false);
    }
}
