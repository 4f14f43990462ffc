/*
 * Binds one row of a file list used when choosing files to forward, drawing it through the contact
 * info holder of a CommonListItem. bindData fills in the name, the upload date and time, and the
 * owner. Files then get size, type icon and an optional left check, while folders get a folder
 * icon and a right arrow. The divider under the row is indented further when the check is shown
 * and is hidden on the last row. Clicks on the row or the owner label go to the listener, and the
 * check icon is then redrawn from the item.
 */
package com.melvenix.android.ui.itemView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.filelist.FileItem;
import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

/**
 * 
 *         转发时选择文件
 * 
 */
public class ShareFileItemHolder extends BaseRecyclerItemHolder implements View.OnClickListener {

    private ItemListener listener;
    private Activity mActivity;

    /**
     * 分割线
     */
    private View divider;
    private CommonListItem listItem;
    private ContactInfoHolder infoHolder;
    public View itemView;

    private int mPos;

    /**
     * Kept from the last bind so onClick can redraw the check icon from the item's current state.
     */
    private FileItem fileItem;

    public ShareFileItemHolder(Activity activity, ViewGroup parent, ItemListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fag_xtshare_file_item, parent, false));
        this.listener = listener;
        this.mActivity = activity;
    }

    private void setClickListeners() {
        itemView.setOnClickListener(this);
        infoHolder.setFileOwnerClickListener(this);
    }

    @Override
    public void bindViews(View itemView) {
        // Keeps the row view so setClickListeners can make the whole row clickable.
        this.itemView = itemView;
        listItem = (CommonListItem) itemView.findViewById(R.id.common_list_item);
        infoHolder = listItem.getContactInfoHolder();
        divider = itemView.findViewById(R.id.line_divider);
    }

    @Override
    public void bindData(List<ListItem> data, int position) {
        mPos = position;
        // Reset before the type check, so a recycled folder row's arrow does not stay visible on
        // an item that returns early.
        infoHolder.setRightArrowVisibility(View.GONE);
        ListItem item = data.get(position);
        // Other item types return with the remaining row content left from the previous bind.
        if (!(item instanceof FileItem)) {
            return;
        }
        fileItem = (FileItem) item;
        KdFileInfo file = fileItem.getFileInfo();
        infoHolder.setFirstLineTextOrEmpty(file.getFileName());
        // The upload date must be a decimal millisecond string: Long.parseLong throws
        // NumberFormatException on null or non-numeric text. The same value feeds both the date
        // line and the short time.
        infoHolder.setSecondLineTextOrEmpty(DateUtil.formatDateSlash(Long.parseLong(file.getUploadDate())));
        infoHolder.setCreateTimeMinVisibility(View.VISIBLE);
        infoHolder.setCreateTimeMinText(DateUtil.formatTimeShort(Long.parseLong(file.getUploadDate())));
        if (!StringUtils2.isEmpty(file.getOwnerName())) {
            infoHolder.setFileOwnerText(file.getOwnerName());
            infoHolder.setFileOwnerVisibility(View.VISIBLE);
        } else {
            infoHolder.setFileOwnerVisibility(View.GONE);
        }
        // Only non-folder files can show a check or a size. Folders always hide the check and show
        // the right arrow instead.
        if (!file.isFolder()) {
            if (fileItem.getSelectable()) {
                infoHolder.setLeftCheckImageRes(fileItem.getCheckIcon(mActivity));
                infoHolder.setLeftCheckVisibility(View.VISIBLE);
                updateDivider(true, true);
            } else {
                infoHolder.setLeftCheckVisibility(View.GONE);
                updateDivider(true, false);
            }

            infoHolder.setAvatarImageRes(ImageUitls.computeMode(file.getFileExt(), false));
            infoHolder.setRightArrowVisibility(View.GONE);
            infoHolder.setFileSizeVisibility(View.VISIBLE);
            infoHolder.setFileSizeText(StringUtils2.formatFileSize(String.valueOf(file.getFileLength())));
        } else {
            infoHolder.setAvatarImageRes(fileItem.getFileIcon());
            infoHolder.setRightArrowVisibility(View.VISIBLE);
            infoHolder.setFileSizeVisibility(View.GONE);
            infoHolder.setLeftCheckVisibility(View.GONE);
            updateDivider(true, false);
        }

        // The last row hides the divider. This call runs after the branch above, so it overrides
        // the divider that branch made visible.
        if (position == data.size() - 1) {
            updateDivider(false, false);
        }

        setClickListeners();
    }

    // 有checkbox时，实际margin=68 + 38 + 2 = 108
    // 无checkbox时，实际margin=68
    public void updateDivider(boolean isVisible, boolean checkVisible) {
        // A layout without the divider view makes this a no-op.
        if (divider == null) {
            return;
        }
        divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            return;
        }
        int margin = DensityUtils.dip2px(mActivity, checkVisible ? 38 + 2 + 68 : 68);
        // The divider's parent must be a FrameLayout, or this cast throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) divider.getLayoutParams();
        layoutParams.setMargins(margin, 0, 0, 0);
        // The height is set again from the line dimension on each visible update, together with
        // the left margin.
        layoutParams.height = divider.getContext().getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line);
        divider.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, mPos);
        }

        // Runs after the listener, so the check icon shows whatever the listener changed in the
        // item's checked state. When the check is hidden, nothing is redrawn.
        if (infoHolder.getLeftCheckVisibility() == View.VISIBLE) {
            infoHolder.setLeftCheckImageRes(fileItem.getCheckIcon(mActivity));
        }
    }
}
