/*
 * Binds one folder row of the chat file list: the name, the later of its upload and update times,
 * a check box and a menu button. The mode flags are read once per bind and captured by the click
 * listeners, so a mode change only shows after the row is bound again. Outside select mode, a row
 * tap opens the folder and a menu tap reports a menu action to the callback. In select mode both
 * taps are ignored, and the last row can carry the same load-more footer as file rows.
 */
package com.galvonex.chatfile.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.chatfile.callback.ChatFileListView;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.helper.ChatFileCheck;
import com.galvonex.chatfile.helper.TimeFormatter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

public class FolderItemAdapter extends BaseFileAdapter {

    public FolderItemAdapter(Activity act, ChatFileListView callback) {
        super(act, callback);
    }


    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindItem(holder, (KdFileInfo) item, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_common_folder_item;
    }

    /**
     * Claims only folders, which among non-null items is the complement of FileItemAdapter.
     */
    public boolean matchesItem(KdFileInfo item, int position) {
        return item != null && item.isFolder();
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return matchesItem((KdFileInfo) item, position);
    }

    public void bindItem(ViewHolder holder, final KdFileInfo item, final int position){
        if(item == null){
            return;
        }
        final boolean selectMode = isSelectMode();
        final boolean browsing = isBrowsing();
        final boolean admin = isGroupAdmin();
        holder.setText(R.id.tvFolderName, item.getFileName());

        long uploadTime = ResourceUtils.parseToMillis(item.getUploadDate());
        long updateTime = ResourceUtils.parseToMillis(item.getUpdateTime());

        // The update time, with its label, is shown only when it is later than the upload time.
        // For an upload at 1000 ms and an update at 2000 ms, the row shows 2000 and tvTimeUpdate
        // becomes visible. When the two times are equal, the upload time stays.
        boolean showUpdateTime = updateTime > uploadTime ;
        uploadTime = showUpdateTime ? updateTime : uploadTime;

        holder.setVisible(R.id.tvTimeUpdate, showUpdateTime);

        String day = TimeFormatter.formatDate(uploadTime);
        holder.setVisible(R.id.tvModifyDay, !TextUtils.isEmpty(day));
        holder.setText(R.id.tvModifyDay,day);
        holder.setText(R.id.tvModifyMin, TimeFormatter.formatTime(uploadTime));

        holder.setVisible(R.id.divider,position != 0);
        holder.setVisible(R.id.ivCheck,selectMode);
        // In select mode the check box shows the dimmed icon and folder taps do nothing, so
        // folders never enter the selection map here.
        holder.setImageResource(R.id.ivCheck, selectMode ? R.drawable.common_dimmed : R.drawable.common_uncheck);
        boolean isFolderMode = !selectMode && !isSearching();
        // The menu appears only outside select mode and search. Even then it shows only for a
        // group admin or when ChatFileCheck.canOperate allows this folder in the group.
        holder.setVisible(R.id.menuView,  isFolderMode && (admin || ChatFileCheck.canOperate(item, getGroupId())));

        holder.setTag(R.id.item_gf_root, item);
        holder.setTag(R.id.menuView, item);
        // While browsing, the menu icon becomes a right arrow instead of the more button.
        holder.setImageResource(R.id.menuIcon, browsing ? R.drawable.arrow_right : R.drawable.gf_btn_more);
        bindMenuClick(holder, position, selectMode);
        bindOpenClick(holder, position, selectMode);
        bindFooter(holder, position);
    }

    private void bindFooter(ViewHolder holder, int position) {
        if(hasFooter()) {
            LinearLayout rootFooter = (LinearLayout) holder.getView(R.id.llRoot);
            if(rootFooter != null) {
                final PageParams page = (PageParams) getFooter();
                // Same rule as in FileItemAdapter: only position getItemCount() - 1 gets the
                // footer, and only when the callback has a PageParams.
                setupFooterMore(page != null && position == getItemCount() - 1, page, rootFooter, rootFooter.getContext());
            }
        }
    }

    /**
     * Reuses the last child of rootFooter when it is the footer view, and otherwise inflates one
     * and appends it. Hiding sets only an existing footer to GONE.
     */
    private void setupFooterMore(boolean show, Object footerTag, LinearLayout rootFooter, Context context) {
        View moreView;
        if (show) {
            moreView = rootFooter.getChildAt(rootFooter.getChildCount() - 1);
            View.OnClickListener listener = null;
            if (moreView.getId() == R.id.common_item_footer_more) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap shows the loading text and hands the stored PageParams to
                        // callback.onItemSelected.
                        PageParams tag = (PageParams) v.getTag();
                        if (tag != null) {
                            ((TextView) v.findViewById(R.id.common_item_footer_more_tips)).setText(R.string.common_loading);
                            callback.onItemSelected(tag);
                        }
                    }
                };
                moreView.setVisibility(View.VISIBLE);
                ((TextView) moreView.findViewById(R.id.common_item_footer_more_tips)).setText(R.string.search_common_tips_footer);
                moreView.setTag(footerTag);
            } else {
                moreView = LayoutInflater.from(context).inflate(R.layout.fag_common_item_footer_more, null);
                rootFooter.addView(moreView);
                moreView.setTag(footerTag);

                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageParams tag = (PageParams) v.getTag();
                        if (tag != null) {
                            ((TextView) v.findViewById(R.id.common_item_footer_more_tips)).setText(R.string.common_loading);
                            callback.onItemSelected(tag);
                        }
                    }
                };
            }
            moreView.setOnClickListener(listener);
        } else {
            moreView = rootFooter.getChildAt(rootFooter.getChildCount() - 1);
            if (moreView.getId() == R.id.common_item_footer_more) {
                moreView.setVisibility(View.GONE);
            }
        }
    }

    private void bindMenuClick(ViewHolder holder, final int position, final boolean selectMode){
        holder.setOnClickListener(R.id.menuView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KdFileInfo item = (KdFileInfo) v.getTag();
                // The select mode captured at bind time decides, and in select mode the tap is
                // ignored.
                if (item != null && !selectMode) {
                    onMenuClick(item,position);
                }
            }
        });
    }

    private void bindOpenClick(ViewHolder holder, final int position, final boolean selectMode) {
        holder.setOnClickListener(R.id.item_gf_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KdFileInfo f = (KdFileInfo) v.getTag();
                if (f != null && !selectMode) {
                    onOpenFolder(f, position);
                }
            }
        });
    }

    private void onMenuClick(KdFileInfo item, int position) {
        // Menu and open actions are both reported under the "doc" category, and opening uses
        // onItemToggled with false.
        callback.onItemUpdated("doc", position, item);
    }
    private void onOpenFolder(KdFileInfo item, int position) {
        callback.onItemToggled("doc", false, position, item);
    }
}
