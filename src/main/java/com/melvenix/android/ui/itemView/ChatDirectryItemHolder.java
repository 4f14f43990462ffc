/*
 * Row holder for a chat's file directory list. It inflates fag_chatfile_item, and bindViews finds
 * the CommonListItem and its ContactInfoHolder. bindData then fills icon, check box, size, date,
 * owner and title from the FileListItem at the given position. Clicks on the row and on its check
 * box go to the ItemListener with the last bound position. Entries that are not a FileListItem
 * leave the row as it was last bound.
 */
package com.melvenix.android.ui.itemView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.filelist.FileListItem;
import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.util.FileInfoConverter;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

public class ChatDirectryItemHolder  extends BaseRecyclerItemHolder implements View.OnClickListener {

    private CommonListItem listItem;
    private ContactInfoHolder itemHolder;

    private TextView statusText;

    /**
     * Supplied by the caller; when null, clicks are ignored.
     */
    private ItemListener listener;

    /**
     * The position from the last bindData, reported on click; a recycled row reports its new
     * position.
     */
    private int mPos;

    private Activity mActivity;

    public ChatDirectryItemHolder(Activity act,ViewGroup parent, ItemListener listener) {
        // The inflated view goes to super, which calls bindViews before listener and mActivity are
        // assigned here.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fag_chatfile_item, parent, false));
		this.listener = listener;
		this.mActivity = act;
    }

    /**
     * Runs at the end of each successful bind; View.setOnClickListener replaces any earlier
     * listener on the row.
     */
    private void bindListeners() {
        listItem.setOnClickListener(this);
        itemHolder.setCheckClickListener(this);
    }

    @Override
    public void bindViews(View view) {
        statusText = (TextView) view.findViewById(R.id.status_tv);
        listItem = (CommonListItem) view.findViewById(R.id.common_list_item);
        // Every setter below acts on this ContactInfoHolder inside the list item.
        itemHolder = listItem.getContactInfoHolder();
    }

    @Override
    public void bindData(List<ListItem> list, int pos) {
    	// Stored before the type check, so a skipped entry still updates the position a click
    	// reports.
    	mPos = pos;

        ListItem item = list.get(pos);
        if (!(item instanceof FileListItem)) {
            return;
        }

        FileListItem shareFileItem = (FileListItem) item;
        KdFileInfo shareFileInfo = shareFileItem.getFileInfo();

        // icon
        if (StringUtils2.isEmpty(shareFileInfo.getGroupId())) {
            // Without a group id, the icon is chosen from the file extension together with the
            // encrypted and smart-doc flags.
            itemHolder.setIconRes(ImageUitls.computeModeFlags(shareFileInfo.getFileExt(),
                    false,
                    shareFileInfo.isEncrypted(),
                    shareFileInfo.isSmartDoc()));
        } else {

            // With a group id, a thumbnail URL is built from the group id and the server image id
            // at the chat directory thumb size, with a generic image icon as the placeholder.
            ImageInfo imageInfo = FileInfoConverter.toImageInfo(shareFileInfo, false);

            String url = ImageUtils.buildImageUrl(imageInfo.fromServer,
                    imageInfo.isGifType,
                    shareFileInfo.getGroupId(),
                    imageInfo.idOnServer,
                    ImageController.chatDirectoryThumbSize.x,
                    ImageController.chatDirectoryThumbSize.y);
            itemHolder.loadIconUrl(url, R.drawable.v10_file_icon_image);
        }

        // In selectable mode, the check box replaces the more button and shows whether the item is
        // checked.
        if (shareFileItem.getSelectable()) {

            itemHolder.setCheckVisibility(View.VISIBLE);
            itemHolder.setMoreVisibility(View.GONE);
            if (shareFileItem.isChecked()) {
                itemHolder.setCheckIcon(R.drawable.common_single_select);
            } else {
                itemHolder.setCheckIcon(R.drawable.common_uncheck);
            }
        } else {
            itemHolder.setCheckVisibility(View.GONE);
        }

        itemHolder.setIconRes(R.drawable.folder_icon_share_file);
        // size
        itemHolder.setSizeVisibility(View.VISIBLE);
        if (shareFileInfo.isFolder()) {
            // Folders show a count: the file length is cast to int and placed between the all and
            // files strings. For example, a length of 12 gives all, then 12, then files. Files
            // show a formatted size instead.
            itemHolder.setSizeText(ResourceUtils.getString(R.string.all) + (int) shareFileInfo.getFileLength() + ResourceUtils.getString(R.string.files));
        } else {
            itemHolder.setSizeText(StringUtils2.formatFileSize(String.valueOf(shareFileInfo.getFileLength())));
        }
        //date
        try {
            // getUploadDate must be a numeric string. A null, empty or non-numeric value throws
            // NumberFormatException; the row then shows an empty date and hides the time.
            itemHolder.setDateText(DateUtil.formatDateSlash(Long.parseLong(shareFileInfo.getUploadDate())));
            itemHolder.setTimeVisibility(View.VISIBLE);
            itemHolder.setTimeText(DateUtil.formatTimeShort(Long.parseLong(shareFileInfo.getUploadDate())));
        } catch (NumberFormatException e) {
            itemHolder.setDateText("");
            itemHolder.setTimeVisibility(View.GONE);
        }
        // owner
        itemHolder.setOwnerVisibility(View.VISIBLE);
        // The owner line is shown only when the owner name is non-empty.
        if (!StringUtils2.isEmpty(shareFileInfo.getOwnerName())) {
            itemHolder.setOwnerText(shareFileInfo.getOwnerName());
        } else {
            itemHolder.setOwnerVisibility(View.GONE);
        }
        //title
        itemHolder.setTitle(shareFileInfo.getFileName());
        // file status

        itemHolder.setTitleColor(mActivity.getResources().getColorStateList(R.color.selector_flie_text_fc52fc2));

        // The status text is hidden on every bind, so a recycled row never keeps it shown.
        statusText.setVisibility(View.GONE);
        if (pos > 0) {
            ListItem preItem = list.get(pos - 1);
            if (preItem instanceof FileListItem) {
                KdFileInfo preFileInfo = ((FileListItem) preItem).getFileInfo();

            }
        }

        // Listeners are attached only after a FileListItem is bound, because the early return
        // above skips this line.
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view, so the listener can tell the row from its check box.
        if(listener != null)
        {
            listener.onItemClick(v, mPos);
        }
    }
}
