/*
 * Binds one non-folder file row of the chat file list: its name (with search highlight), icon,
 * size, upload day and time, owner, check box and menu. The root and menu views carry the
 * KdFileInfo as their tag, and the listeners read it back from there. In select mode a tap adds
 * the file to the callback's shared selection map or removes it, up to 10 files. Otherwise a tap
 * goes to the callback as an open, owner or menu action, and the last row can show a load-more
 * footer.
 */
package com.galvonex.chatfile.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.chatfile.callback.ChatFileListView;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.data.event.GFEvent;
import com.galvonex.chatfile.helper.ChatFileCheck;
import com.galvonex.chatfile.helper.TimeFormatter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.icon.FileIconUtils;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.utils.ViewSizer;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class FileItemAdapter extends BaseFileAdapter  {

    /**
     * Width in pixels left for the file name, passed to ChatFileCheck.buildHighlightText. It is
     * the screen width less 90dp, so a 1080px screen at density 3 gives 1080 - 270 = 810.
     */
    private int contentWidth;

    public FileItemAdapter(Activity act,  ChatFileListView callback) {
        super(act, callback);
        contentWidth = ViewSizer.getScreenWidth(act) - DensityUtils.dip2px(act, 90f);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindItem(holder, (KdFileInfo) item, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_common_file_item;
    }

    /**
     * Claims every non-null item that is not a folder, and FolderItemAdapter claims the folders.
     */
    public boolean matchesItem(KdFileInfo item, int position) {
        return item != null && !item.isFolder() ;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return matchesItem((KdFileInfo) item, position);
    }

    public void bindItem(ViewHolder holder, final KdFileInfo item, int position){
        if(item == null){
            return;
        }
        bindFileName(holder, item);

        String fileSize = FileOpener.formatSizeShort(item.getFileLength());
        holder.setImageResource(R.id.ivIcon,FileIconUtils.getFileIconRes(item.getFileExt(), false, item.isEncrypted(), item.isSmartDoc(),false));
        holder.setText(R.id.tvFileSize, fileSize);

        // The upload date is parsed to milliseconds once and used by both the day and time labels.
        // The day label is hidden when formatDate returns an empty string.
        long time = ResourceUtils.parseToMillis(item.getUploadDate());
        String day = TimeFormatter.formatDate(time);
        holder.setVisible(R.id.tvModifyDay,!TextUtils.isEmpty(day));
        holder.setText(R.id.tvModifyDay, day);
        holder.setText(R.id.tvModifyMin, TimeFormatter.formatTime(time));

        holder.setVisible(R.id.divider,position != 0);
        // The check box follows isSelectMode. The menu shows only when neither isSelectMode nor
        // isSearching holds, so the two are never visible together.
        holder.setVisible(R.id.ivCheck,isSelectMode());
        holder.setVisible(R.id.menuView,!isSelectMode() && !isSearching());

        holder.setImageResource(R.id.ivCheck, isSelected(item) ? R.drawable.common_select_check
                : R.drawable.common_select_uncheck);

        // The root and menu click listeners read the item back from these view tags.
        holder.setTag(R.id.item_gf_root, item);
        holder.setTag(R.id.menuView, item);
        bindSourceFrom(holder, item, position);
        bindMenuClick(holder,position);
        bindRootClick(holder, position);

        bindFooter(holder, position);
    }

    private void bindSourceFrom(ViewHolder holder, final KdFileInfo item, final int position){
        final View view = (View) holder.getView(R.id.item_gf_root);
        if(view == null) return;

        TextView tvSource = view.findViewById(R.id.tvSourceFrom);
        // The owner name uses the theme color only when neither isSearching nor isBrowsing holds,
        // and the plain color otherwise.
        tvSource.setTextColor(ResourcesCompat.getColor(view.getResources(), !isSearching() && !isBrowsing() ? R.color.theme_fc18 : R.color.fc2,null));
        tvSource.setText(item.getOwnerName());
        tvSource.setTag(item);

        tvSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any of the three modes a tap on the owner name acts like a tap on the row.
                // Otherwise the callback's onItemMoved receives the item taken from the label's
                // tag.
                if (isSelectMode() || isBrowsing() || isSearching()) {
                    toggleSelect(view, item, position);
                } else {
                    KdFileInfo f = (KdFileInfo) v.getTag();
                    if (f != null) {
                        callback.onItemMoved(f, position);
                    }
                }
            }
        });
    }

    private void bindRootClick(ViewHolder holder, final int position){
        holder.setOnClickListener(R.id.item_gf_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap goes through toggleSelect, which either opens the item or changes the
                // selection, depending on isSelectMode.
                KdFileInfo tag = (KdFileInfo) v.getTag();
                if (tag != null) {
                    toggleSelect(v, tag, position);
                }
            }
        });
    }
    private void bindFileName(ViewHolder holder, final KdFileInfo item){
        TextView tv = (TextView) holder.getView(R.id.tvFileName);
        if(tv == null) return;
        CharSequence f = item.getFileName();
        // Highlighting is built only while isSearching holds and the item has a non-empty
        // highlight span. In every other case the plain file name is shown.
        if(isSearching() && !ResourceUtils.isEmpty(item.getHighLightSpan())){
            f = ChatFileCheck.buildHighlightText(item.getHighLightSpan(), item.getFileName(),tv, contentWidth);
        }
        tv.setText(f);
    }

    private void bindFooter(ViewHolder holder, int position) {
        // When the callback reports no more pages, the footer is left untouched.
        if(hasFooter()) {
            LinearLayout rootFooter = (LinearLayout) holder.getView(R.id.llRoot);
            if(rootFooter != null) {
                final PageParams page = (PageParams) getFooter();
                // Only the row at position getItemCount() - 1 shows the footer, and only when the
                // callback has a PageParams. With a count of 20, that is position 19.
                setupFooterMore(page != null && position == getItemCount() - 1, page, rootFooter, rootFooter.getContext());
            }
        }
    }

    /**
     * When present, the footer is the last child of rootFooter. Showing reuses that child if it
     * has the footer id, and otherwise inflates a footer and appends it. Hiding sets only an
     * existing footer to GONE, so a recycled row never gains a second one.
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
                        // A tap shows the loading text and passes the stored PageParams to
                        // callback.onItemSelected.
                        PageParams tag = (PageParams) v.getTag();
                        if (tag != null) {
                            ((TextView) v.findViewById(R.id.common_item_footer_more_tips)).setText(R.string.common_loading);
                            callback.onItemSelected(tag);
                        }
                    }
                };
                ((TextView) moreView.findViewById(R.id.common_item_footer_more_tips)).setText(R.string.search_common_tips_footer);
                moreView.setVisibility(View.VISIBLE);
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

    private void bindMenuClick(ViewHolder holder, final int position){
        holder.setOnClickListener(R.id.menuView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KdFileInfo tag = (KdFileInfo) v.getTag();
                if (tag != null) {
                    onMenuClick(v,tag,position);
                }
            }
        });
    }

    private void onMenuClick(View v, KdFileInfo item, int position) {
        // Menu taps are reported under the "doc" category together with the row position.
        callback.onItemUpdated("doc", position, item);
    }

    // Outside select mode the item is opened; inside it the selection (at most 10 files) is toggled.
    private void toggleSelect(View view, KdFileInfo item, int position) {
        if(!isSelectMode()){
            callback.onItemToggled("doc", false, position, item);
            return;
        }
        // The message id is the selection key, so an item without one cannot be selected and the
        // tap does nothing.
        if(TextUtils.isEmpty(item.getMsgId())){
            return;
        }
        String key = item.getMsgId();
        HashMap<String, KdFileInfo> map = getSelectedMap();
        KdFileInfo f = map.get(key) ;
        if(f != null) {
            map.remove(key);
            ((ImageView)view.findViewById(R.id.ivCheck)).setImageResource(R.drawable.common_select_uncheck);
        } else {
            // Adding is refused with a toast once 10 items are held. Removal is checked first, so
            // a full selection can still shrink.
            if(map.size() >= 10){
                ToastUtils2.showToast(view.getContext(), R.string.gf_choose_at_most_10);
                return;
            }
            map.put(key, item);
            ((ImageView)view.findViewById(R.id.ivCheck)).setImageResource(R.drawable.common_select_check);
        }
        // This is posted after every add or remove so that subscribers of
        // NOTIFY_REFRESH_BATCH_BOTTOM can update. It is not posted when a tap was refused or
        // ignored.
        EventBus.getDefault().post(new GFEvent(GFEvent.NOTIFY_REFRESH_BATCH_BOTTOM));
    }

    private boolean isSelected(KdFileInfo item) {
        HashMap<String, KdFileInfo> map = getSelectedMap();
        String key = item.getMsgId();
        return !TextUtils.isEmpty(key) && map.get(key) != null;
    }
}
