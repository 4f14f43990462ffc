/*
 * Binds one square cell of an image grid used when choosing files to forward, with a CheckBox for
 * selection. The cell edge is a third of the screen width. Images load a remote thumbnail, other
 * files show an icon resource, and folders are left blank. Clicks on the image or the checkbox go
 * to the listener with the bound position. The checkbox is then reset from the item, so it shows
 * the state the listener left rather than the toggle the CheckBox made on its own.
 */
package com.melvenix.android.ui.itemView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.filelist.FileItem;
import com.melvenix.android.ui.filelist.ListItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.List;

/**
 * 转发选择图片
 */
public class ShareImgItemHolder extends BaseRecyclerItemHolder implements View.OnClickListener {

    private ItemListener listener;
    private Activity mActivity;

    public ImageView imageView;
    public CheckBox mCheckBox;

    private int mPos;
    private int mImgWidth;
    private FileItem fileItem;

    public ShareImgItemHolder(Activity activity, ViewGroup parent, ItemListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.atto_multi_image_grid_layout, parent, false));
        this.listener = listener;
        this.mActivity = activity;
        int mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer division: a 1080-pixel-wide screen gives cells 360 pixels wide and high.
        this.mImgWidth = mScreenWidth / 3;

    }

    @Override
    public void bindViews(View itemView) {
        imageView = (ImageView) itemView.findViewById(R.id.item_image);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.item_check);
    }

    @Override
    public void bindData(List<ListItem> data, int position) {
        // The size is set again on every bind, before the type check, so a recycled cell keeps its
        // square size even for rows that return early.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(mImgWidth, mImgWidth));
        mPos = position;
        ListItem item = data.get(position);
        // Other item types return with the image, the checkbox and their listeners left from the
        // previous bind.
        if (!(item instanceof FileItem)) {
            return;
        }

        fileItem = (FileItem) item;
        KdFileInfo file = fileItem.getFileInfo();

        // Folder rows clear the image and hide the checkbox, and get no click listeners in
        // this bind.
        if (!file.isFolder()) {
            // Only the image icon resource leads to a remote thumbnail. Encrypted and smart-doc
            // flags are passed in, so they can lead to a different icon for the same extension.
            int modeResId = ImageUitls.computeModeFlags(file.getFileExt(), false, file.isEncrypted(),
                    file.isSmartDoc());
            if (modeResId == R.drawable.v10_file_icon_image) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = YzjRemoteUrlAssembler.getDownloadUrl(file.getFileId(), YzjRemoteUrlAssembler.DownloadType.W280, "xuntong");
                ImageLoaderUtils.displayImageOptional(mActivity, url, imageView, R.color.img_load_bg, false);
            } else {
                imageView.setImageResource(modeResId);
            }

            if (fileItem.getSelectable()) {
                mCheckBox.setVisibility(View.VISIBLE);
                // The checkbox state comes from the item, not from the view, which matters because
                // recycled cells keep their old checked state.
                mCheckBox.setChecked(fileItem.isChecked());
            } else {
                mCheckBox.setVisibility(View.GONE);
            }
            imageView.setOnClickListener(this);
            mCheckBox.setOnClickListener(this);
        } else {
            // Folder cells attach no new listeners in this bind, so listeners from an earlier file
            // bind of the same view stay in place.
            imageView.setImageDrawable(null);
            mCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, the click only resyncs the checkbox.
        if (listener != null) {
            listener.onItemClick(v, mPos);
        }

        // Setting the checkbox from the item after the listener has run undoes the CheckBox's own
        // toggle whenever the listener did not change isChecked.
        if (mCheckBox.getVisibility() == View.VISIBLE) {
            mCheckBox.setChecked(fileItem.isChecked());
        }
    }
}
