/*
 * Dialog that lists share targets in a grid and, when one is picked, shares a screenshot of the
 * host activity's content view as an image. The item list and adapter are created in onCreate, so
 * showOptions() calls show() first and then rebuilds the list from the three hide flags. Those
 * flags must be set beforehand through applyHideFlags or the setters. When exactly one target
 * remains it is used straight away and the dialog closes. Otherwise the grid is refreshed, and a
 * click dismisses the dialog before sharing.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.WeiboShareHelper;
import com.melvenix.android.util.SharedToWx;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.log.Logger;
import com.galvonex.web.ui.ContentViewProvider;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends KdBaseDialog {
    protected TextView titleView;
    protected GridView gridView;
    protected View cancelView;

    /**
     * Null until onCreate runs. The adapter keeps this same list, so the grid changes by clearing
     * and adding to it and then notifying.
     */
    protected List<ShareItem> itemList = null;

    protected ShareItemAdapter adapter;
    protected SharedUtil shareUtil = null;
    private boolean hideWeibo = false;
    private boolean hideWechat = false;
    private boolean hideMoments = false;
    private Activity hostActivity;

    public ShareDialog(Activity activity) {
        super(activity);
        hostActivity = activity;
    }

    /**
     * 调起分享界面
     *
     * @param item 选中的分享项
     */
    private void shareItem(ShareItem item) {
        // Only hosts implementing ContentViewProvider can share. For other hosts, and when there
        // is no content view, the call does nothing.
        try {
            if (hostActivity instanceof ContentViewProvider) {
                View rootView = ((ContentViewProvider) hostActivity).getContentView();

                // 分享视图截图
                if (rootView == null) return;

                Bitmap bitmap = ImageUtils.getViewBitmap(rootView);

                // A failed or recycled snapshot shows a failure toast instead of sharing.
                if (bitmap == null || bitmap.isRecycled()) {
                    Logger.e("GroupQRCodeActivity  shareQrImageToWX() 获取bitmap失败");
                    ToastUtils2.showToast(hostActivity, hostActivity.getString(R.string.share_failed_im));
                    return;
                }

                ShareData shareData = new ShareData();
                shareData.shareType = ShareData.SHARE_TYPE_IMAGE;
                shareData.bitmap = bitmap;
                // The target is chosen by the item's label resource. Both SharedToWx targets
                // differ only in isShareToFriendCircle, and any other label shares nothing.
                switch (item.labelRes) {
                    case R.string.invite_link_share_wx:
                        shareData.isShareToFriendCircle = false;
                        new SharedToWx(hostActivity).share(shareData);
                        break;
                    case R.string.invite_link_share_wxcircle:
                        shareData.isShareToFriendCircle = true;
                        new SharedToWx(hostActivity).share(shareData);
                        break;
                    case R.string.invite_link_share_wb:
                        new WeiboShareHelper(hostActivity, shareData);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception from snapshotting or sharing is printed and not rethrown.
            e.printStackTrace();
        }

    }

    public void showOptions() {
        // show() comes first because it runs onCreate on first display, which creates the itemList
        // and adapter used below.
        show();
        itemList.clear();

        // Tracks the last target added, which is the only target when the list ends up with a
        // single item.
        ShareItem lastItem = null;

        if (!hideWechat) {
            lastItem = new ShareItem();
            lastItem.iconRes = R.drawable.me_icon_wechat;
            lastItem.labelRes = R.string.invite_link_share_wx;
            itemList.add(lastItem);
        }

        if (!hideMoments) {
            lastItem = new ShareItem();
            lastItem.iconRes = R.drawable.me_icon_friend;
            lastItem.labelRes = R.string.invite_link_share_wxcircle;
            itemList.add(lastItem);
        }

        if (!hideWeibo) {
            lastItem = new ShareItem();
            lastItem.iconRes = R.drawable.me_icon_weibo;
            lastItem.labelRes = R.string.invite_link_share_wb;
            itemList.add(lastItem);
        }


        // A single visible target skips the grid: it is shared at once and the dialog is closed.
        // With all three hidden, the list stays empty and an empty grid is shown.
        if (itemList.size() == 1) {
            shareItem(lastItem);
            dismiss();
            return;
        }

        adapter.notifyDataSetChanged();
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setHideWeibo(boolean hideWeibo) {
        this.hideWeibo = hideWeibo;
    }

    public void setHideWechat(boolean hideWechat) {
        this.hideWechat = hideWechat;
    }

    public void setHideMoments(boolean hideMoments) {
        this.hideMoments = hideMoments;
    }

    /**
     * Shows only the targets whose keyword appears in the string; for example, "wechat,weibo"
     * hides moments. A null string leaves the flags unchanged, and the check is a plain substring
     * match.
     */
    public void applyHideFlags(String shareExHideStr) {
        if (shareExHideStr != null) {
            setHideWechat(!shareExHideStr.contains("wechat"));
            setHideWeibo(!shareExHideStr.contains("weibo"));
            setHideMoments(!shareExHideStr.contains("moments"));
        }
    }

    public void showWithTitle(String title) {
        show();
        titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_other);

        titleView = findViewById(R.id.share_other_title);
        gridView = findViewById(R.id.share_other_grid);
        cancelView = findViewById(R.id.share_other_cancel);

        itemList = new ArrayList<>();
        adapter = new ShareItemAdapter(itemList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the share starts, whether or not the share succeeds.
                dismiss();
                ShareItem item = itemList.get(position);
                shareItem(item);
            }
        });

        // Back presses and outside touches do not close the dialog. It closes only through a
        // picked target, the single-target path or code in a caller's cancel listener.
        setCancelable(false);
    }

    /**
     * Holds the dialog's list by reference, so notifyDataSetChanged after editing the list is
     * enough to redraw.
     */
    protected class ShareItemAdapter extends BaseAdapter {
        private List<ShareItem> items = null;


        public ShareItemAdapter(List<ShareItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareItemViewHolder holder;

            // Standard view recycling: a new row stores its holder as the view tag, and a reused
            // row gets the holder back from it.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_word, null);
                holder = new ShareItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ShareItemViewHolder) convertView.getTag();
            }

            holder.icon.setImageResource(this.items.get(position).iconRes);
            holder.titleText.setText(this.items.get(position).labelRes);

            return convertView;
        }

    }

    private class ShareItemViewHolder {
        private ImageView icon;
        private TextView titleText;

        public ShareItemViewHolder(View view) {
            icon = view.findViewById(R.id.iv_img);
            titleText = view.findViewById(R.id.tv_mid_1st_name);
        }
    }


    /**
     * iconRes is a drawable id and labelRes a string id; labelRes also selects the share target in
     * shareItem.
     */
    public static class ShareItem {
        public int iconRes;
        public int labelRes;
    }
}
