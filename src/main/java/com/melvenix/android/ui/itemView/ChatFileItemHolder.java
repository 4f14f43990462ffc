/*
 * Row holder for a chat's shared-file list, bound from ShareFileListItem entries. bindData picks
 * the icon (folder, image thumbnail or extension-based icon), then fills size, date, title, more
 * button, check box and owner. It also shows a read or unread label only where the read state
 * differs from the row above, so the list reads as grouped by read state. Clicks on the row, check
 * box and more button all go to one ItemListener with the last bound position.
 */
package com.melvenix.android.ui.itemView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.ui.filelist.ShareFileListItem;
import com.melvenix.android.util.FileInfoConverter;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

public class ChatFileItemHolder  extends BaseRecyclerItemHolder implements View.OnClickListener {

    private Activity mActivity;
    private CommonListItem listItem;
    private ContactInfoHolder itemHolder;

    private TextView statusText;

    /**
     * May be null; clicks are then dropped.
     */
    private BaseRecyclerItemHolder.ItemListener listener;
    
    private int mPos;

    public ChatFileItemHolder(Activity activity,ViewGroup parent, ItemListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fag_chatfile_item, parent, false));
        this.listener = listener;
        this.mActivity = activity;
    }

    private void bindListeners() {
        listItem.setOnClickListener(this);
    	itemHolder.setCheckClickListener(this);
        itemHolder.setMoreClickListener(this);
    }
    
    /**
     * A case-sensitive match against png, gif, jpg, jpeg and bmp. "PNG", or a null or empty
     * extension, returns false and falls back to the extension icon.
     */
    private boolean isImageExt(String fileExt){
        if (TextUtils.isEmpty(fileExt))
            return false;
        else {
            if (fileExt.equals("png") || fileExt.equals("gif") || fileExt.equals("jpg"))
                return true;
            else if (fileExt.equals("jpeg"))
                return true;
            else if (fileExt.equals("bmp"))
                return true;
            return false;
        }
    }
    
    @Override
    public void bindViews(View view) {
        statusText = (TextView) view.findViewById(R.id.status_tv);
        listItem = (CommonListItem) view.findViewById(R.id.common_list_item);
        itemHolder = listItem.getContactInfoHolder();
    }

    @Override
    public void bindData(List<ListItem> list, int pos) {
    	// Stored before the type check, so a skipped entry still updates the position a click
    	// reports.
    	mPos = pos;

        ListItem item = list.get(pos);
        // Entries that are not a ShareFileListItem are skipped, leaving whatever the recycled row
        // last showed.
        if (!(item instanceof ShareFileListItem)) {
            return;
        }

        ShareFileListItem shareFileItem = (ShareFileListItem) item;
        KdFileInfo shareFileInfo = shareFileItem.getFileInfo();
        

        // icon
        if(shareFileInfo.isFolder()){
        	// Folders are checked first, so a folder gets the folder icon even if its extension
        	// looks like an image.
        	itemHolder.setIconRes(R.drawable.folder_icon_share_file);
        }else if(isImageExt(shareFileInfo.getFileExt())){
        	// Image files get a thumbnail URL from the group id and server image id at the chat
        	// file thumb size, with a generic image icon as the placeholder resource.
        	ImageInfo imageInfo = FileInfoConverter.toImageInfo(shareFileInfo, false);
        	String url = ImageUtils.buildImageUrl(imageInfo.fromServer,
                    imageInfo.isGifType,
                    shareFileInfo.getGroupId(),
                    imageInfo.idOnServer,
                    ImageController.chatFileThumbSize.x,
                    ImageController.chatFileThumbSize.y);
        	itemHolder.loadIconUrl(url, R.drawable.v10_file_icon_image);
        }
        else 
        	itemHolder.setIconRes(ImageUitls.computeModeFlags(shareFileInfo.getFileExt(),shareFileInfo.isFolder(),shareFileInfo.isEncrypted(),shareFileInfo.isSmartDoc()));

        // size
        itemHolder.setSizeVisibility(View.VISIBLE);
        if (shareFileInfo.isFolder()) {
            // Folders show the all_word string, the file length cast to int, then the files
            // string; files show a formatted size.
            itemHolder.setSizeText(ResourceUtils.getString(R.string.all_word) + (int) shareFileInfo.getFileLength() + ResourceUtils.getString(R.string.files));
        } else {
            itemHolder.setSizeText(StringUtils2.formatFileSize(String.valueOf(shareFileInfo.getFileLength())));
        }
        //date
            try {
                // A null, empty or non-numeric upload date throws NumberFormatException; the date
                // and time texts are then cleared, but the time view's visibility is left as set
                // above.
                itemHolder.setDateText(DateUtil.formatDateSlash(Long.parseLong(shareFileInfo.getUploadDate())));
                itemHolder.setTimeVisibility(View.VISIBLE);
                itemHolder.setTimeText(DateUtil.formatTimeShort(Long.parseLong(shareFileInfo.getUploadDate())));
            } catch (NumberFormatException e) {
                itemHolder.setDateText("");
                itemHolder.setTimeText("");
            }
        //title
        itemHolder.setTitle(shareFileInfo.getFileName());
        // file status
        
        itemHolder.setTitleColor(mActivity.getResources().getColorStateList(R.color.selector_flie_text_fc52fc2));

        statusText.setVisibility(View.GONE);
        // Used by the read-status label below. It stays null on the first row, or when the
        // previous entry is not a share file.
        KdFileInfo preFileInfo = null;
        if (pos > 0) {
            ListItem preItem = list.get(pos - 1);
            if (preItem instanceof ShareFileListItem) {
                preFileInfo = ((ShareFileListItem) preItem).getFileInfo();

            }
        }
        

        // icon more handle
        itemHolder.setMoreIcon(R.drawable.bg_list_btn_more);

        // With more enabled, the button shows for any non-folder. For a folder, it shows only when
        // the current user's id equals the owner id or the item is marked admin.
        if (shareFileItem.isMoreEnabled() ) {
        	boolean isVisible = false;
        	//如果是文件夹且是分享人或是群管理员和自己
        	if(!shareFileInfo.isFolder() || shareFileInfo.getOwnerId().equals(Me.get().getUserId()) || shareFileItem.isAdmin() || shareFileInfo.getOwnerId().equals(Me.get().getUserId()) || shareFileItem.isAdmin()){
        		isVisible = true;
            }
        	
        	if(isVisible)
        		itemHolder.setMoreVisibility(View.VISIBLE);
        	else 
        		itemHolder.setMoreVisibility(View.GONE);
        } else {
            itemHolder.setMoreVisibility(View.GONE);
        }

        // Selection mode hides the more button again, even if the block above showed it, so only
        // the check box is visible. Folders get a dimmed check icon; files get the item's own
        // check icon.
        if (shareFileItem.getSelectable()) {

            if(itemHolder.getMoreVisibility() == View.VISIBLE)
                 itemHolder.setMoreVisibility(View.GONE);
            itemHolder.setCheckVisibility(View.VISIBLE);
            if(shareFileInfo.isFolder())
                itemHolder.setCheckIcon(R.drawable.common_dimmed);
            else
                itemHolder.setCheckIcon(shareFileItem.getCheckIcon(mActivity));
        } else {
            itemHolder.setCheckVisibility(View.GONE);
        }

        //owner
        if (shareFileItem.isShowOwner()) {
            if (!StringUtils2.isEmpty(shareFileInfo.getOwnerName())) {
                itemHolder.setOwnerText(shareFileInfo.getOwnerName());
                itemHolder.setOwnerVisibility(View.VISIBLE);
            }else{
            	itemHolder.setOwnerText("");
            	itemHolder.setOwnerVisibility(View.GONE);
            }
        } else {

            itemHolder.setOwnerVisibility(View.GONE);
        }

        // Works as a section header. Rows read, read, unread show the label on rows 0 and 2 only:
        // row 0 has no predecessor, and row 2 flips state. Because visibility was reset to GONE
        // above, a row that matches its predecessor stays hidden.
        if (shareFileItem.isShowReadStatus()) {
            String fileRead = ResourceUtils.getString(shareFileInfo.isRead() ? R.string.act_fileshare_person_tv_readed_text : R.string.act_fileshare_person_tv_unread_text);
            if (preFileInfo != null) {
                if (preFileInfo.isRead() != shareFileInfo.isRead()) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(fileRead);
                }
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(fileRead);
            }
        }

        // Attaches the row, check and more click handlers; all of them report through onClick.
        bindListeners();
    }


    @Override
    public void onClick(View v) {
        // Passes the clicked view, so the listener can tell the row, the check box and the more
        // button apart.
        if (listener != null) {
            listener.onItemClick(v, mPos);
        }
    }
}
