/*
 * Binds one square grid cell of a chat file picker, showing a thumbnail or file icon with an
 * optional check mark. The cell edge is a third of the screen width, computed once in the
 * constructor and applied again on every bind. bindData reads a ShareFileListItem and chooses
 * between a remote thumbnail for images and an icon resource for other files. It then sets the
 * check view from the item's selectable and checked flags. Clicks on the image or the check view
 * go to the listener with the position stored at the last bind.
 */
package com.melvenix.android.ui.itemView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.ui.filelist.ShareFileListItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.List;

/**
 * 聊天时选择图片或文件
 */
public class ChatImgItemHolder extends BaseRecyclerItemHolder implements View.OnClickListener {

    private ItemListener listener;
    private Activity mActivity;

    public ImageView imageView;
    private ImageView checkView;

    private int mPos;
    private int mImgWidth;
    private ImageView.ScaleType mDefaultScaleType;

    public ChatImgItemHolder(Activity activity, ViewGroup parent, ItemListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_img_choose_item, parent, false));
        this.listener = listener;
        this.mActivity = activity;
        int mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer division: a 1080-pixel-wide screen gives 360, and a 1081-pixel-wide screen also
        // gives 360.
        this.mImgWidth = mScreenWidth / 3;
    }

    private void setClickListeners() {
        imageView.setOnClickListener(this);
        checkView.setOnClickListener(this);
    }

    @Override
    public void bindViews(View itemView) {
        imageView = (ImageView) itemView.findViewById(R.id.item_image);
        // Saves the layout's scale type before any bind changes it, so the icon branch can restore
        // it on a recycled view that last showed a CENTER_CROP thumbnail.
        mDefaultScaleType = imageView.getScaleType();
        checkView = (ImageView) itemView.findViewById(R.id.item_check);
    }

    @Override
    public void bindData(List<ListItem> data, int position) {
        // The size is set again on each bind, before the type check, so even rows that return
        // early keep the square cell size.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(mImgWidth, mImgWidth));
        // Stored before the type check, so listeners attached in an earlier bind of this recycled
        // view report the current row.
        mPos = position;
        ListItem item = data.get(position);
        // Other item types return with the image and check view left as the previous bind drew
        // them.
        if (!(item instanceof ShareFileListItem)) {
            return;
        }
        ShareFileListItem fileItem = (ShareFileListItem) item;
        KdFileInfo kdFileInfo = fileItem.getFileInfo();

        int modeResId = ImageUitls.computeModeFlags(kdFileInfo.getFileExt(), false, kdFileInfo.isEncrypted(),
                kdFileInfo.isSmartDoc());
        // Only image files load a remote thumbnail. Other files show the icon resource. The
        // CENTER_CROP scale type set here is restored to the layout's scale type in the icon branch.
        if (modeResId == R.drawable.v10_file_icon_image) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = YzjRemoteUrlAssembler.getDownloadUrl(kdFileInfo.getFileId(), YzjRemoteUrlAssembler.DownloadType.W280, "xuntong");
            ImageLoaderUtils.displayImageOptional(mActivity, url, imageView, R.color.img_load_bg, false);
        } else {
            imageView.setScaleType(mDefaultScaleType);
            imageView.setImageResource(modeResId);
        }
        // Only selectable items show the check view; its drawable switches between checked and
        // unchecked from isChecked.
        if (fileItem.getSelectable()) {
            checkView.setVisibility(View.VISIBLE);
            if (fileItem.isChecked()) {
                checkView.setImageResource(R.drawable.img_select_check);
            } else {
                checkView.setImageResource(R.drawable.gallery_image_select_uncheck);
            }
        } else {
            checkView.setVisibility(View.GONE);
        }
        // Listeners are attached on each bind of a ShareFileListItem; onClick reads mPos, not a
        // captured position.
        setClickListeners();
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks are ignored.
        if (listener != null) {
            listener.onItemClick(v, mPos);
        }
    }
}
