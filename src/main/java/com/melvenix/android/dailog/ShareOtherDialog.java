/*
 * Share sheet that lists the share targets that are neither hidden nor turned off by
 * ShareConstants, and passes the chosen one to SharedUtil. onCreate builds the views, the item
 * list and an adapter over that same list. show(ShareData) creates the dialog through show()
 * before it rebuilds the list from the hide flags, so the flags must be set before that call.
 * Choosing an item, or the list holding just one item, sets a numeric target on the shared
 * ShareData, tells the listener and shares.
 */
package com.melvenix.android.dailog;

import android.content.Context;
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
import com.melvenix.android.util.SharedUtil;
import com.dornemex.eas.eclite.model.ShareConstants;

import java.util.ArrayList;
import java.util.List;

public class ShareOtherDialog extends KdBaseDialog {

    public ShareOtherDialog(Context context) {
        super(context);
    }

    protected TextView titleView;
    protected GridView gridView;
    protected View cancelView;

    /**
     * Created in onCreate and held by the adapter as the same list. Clearing and adding here
     * changes what the grid shows once notifyDataSetChanged runs.
     */
    protected List<ShareItem> itemList = null;

    protected ShareAdapter adapter;
    protected SharedUtil shareUtil = null;
    /**
     * Set by show(ShareData). Grid taps share nothing while it is null.
     */
    private ShareData shareInfo = null;

    private boolean hideSms = false;
    private boolean hideQq = false;
    private boolean hideWeibo = false;
    private boolean hideWechat = false;
    private boolean hideMoments = false;
    private boolean hideBuluo = false;
    /**
     * Only the in-app message target starts hidden, and applyShareFilter always hides it.
     */
    private boolean hideMsg = true;

    private ShareDialogListener shareListener;

    public void setShareListener(ShareDialogListener shareListener) {
        this.shareListener = shareListener;
    }

    public interface ShareDialogListener {
        void onShareTargetChosen(String targetName);
    }

    /**
     * show the dialog
     */
    public void show(ShareData paramShareData) {
        // show() comes first so that onCreate has already created itemList and adapter before they
        // are used.
        show();
        this.shareInfo = paramShareData;

        // The list is rebuilt on every call, so hide flags changed between calls take effect.
        itemList.clear();

        ShareItem item = null;

        // Items are added in a fixed order: message, SMS, WeChat, Moments, QQ, Weibo. WeChat and
        // Moments also require the WX share config.
        if (!hideMsg) {
            item = new ShareItem();
            item.iconRes = R.drawable.me_icon_msg;
            item.labelRes = R.string.sign_share_msg;
            itemList.add(item);
        }
        if (!hideSms) {
            item = new ShareItem();
            item.iconRes = R.drawable.me_icon_message;
            item.labelRes = R.string.invite_link_share_msg;
            itemList.add(item);
        }
        if (!hideWechat && ShareConstants.isWXShareConfig()) {
            item = new ShareItem();
            item.iconRes = R.drawable.me_icon_wechat;
            item.labelRes = R.string.invite_link_share_wx;
            itemList.add(item);
        }
        if (!hideMoments && ShareConstants.isWXShareConfig()) {
            item = new ShareItem();
            item.iconRes = R.drawable.me_icon_friend;
            item.labelRes = R.string.invite_link_share_wxcircle;
            itemList.add(item);
        }
        if (!hideQq && ShareConstants.isQQShareConfig()) {
            item = new ShareItem();
            item.iconRes = R.drawable.me_icon_qq;
            item.labelRes = R.string.invite_link_share_qq;
            itemList.add(item);
        }
        if (!hideWeibo && ShareConstants.isWeiboShareConfig()) {
            item = new ShareItem();
            item.iconRes = R.drawable.me_icon_weibo;
            item.labelRes = R.string.invite_link_share_wb;
            itemList.add(item);
        }
        // With exactly one item, item still points to it, because it was the only one created, so
        // it is shared at once and the sheet closes. With none or several, the grid is refreshed.
        if (itemList.size() == 1) {
            handleShareItem(item);
            dismiss();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the item's label to a numeric shareTarget on shareInfo, tells the listener the target
     * name, then shares. Needs shareInfo to be non-null. A label with no case keeps the previous
     * target but still shares.
     */
    private void handleShareItem(ShareItem item) {

        switch (item.labelRes) {
            case R.string.invite_link_share_colleague:
                shareInfo.shareTarget = 5;
                break;
            case R.string.invite_link_share_wx:
                shareInfo.shareTarget = 2;
                shareInfo.isShareToFriendCircle = false;

                if (shareListener != null) {
                    shareListener.onShareTargetChosen("wechat");
                }
                break;
            case R.string.invite_link_share_wxcircle:
                shareInfo.shareTarget = 7;
                shareInfo.isShareToFriendCircle = true;

                if (shareListener != null) {
                    shareListener.onShareTargetChosen("moments");
                }
                break;
            case R.string.invite_link_share_qq:
                shareInfo.shareTarget = 1;

                if (shareListener != null) {
                    shareListener.onShareTargetChosen("qq");
                }
                break;
            case R.string.invite_link_share_wb:
                shareInfo.shareTarget = 3;

                if (shareListener != null) {
                    shareListener.onShareTargetChosen("weibo");
                }
                break;
            case R.string.sign_share_msg:
                shareInfo.shareTarget = 6;

                if (shareListener != null) {
                    shareListener.onShareTargetChosen("msg");
                }
                break;
            case R.string.invite_link_share_msg:
                shareInfo.shareTarget = 4;

                if (shareListener != null) {
                    shareListener.onShareTargetChosen("sms");
                }
                break;
        }

        shareUtil.share(shareInfo);
    }

    public void setHideSms(boolean hideSms) {
        this.hideSms = hideSms;
    }

    public void setHideQq(boolean hideQq) {
        this.hideQq = hideQq;
    }

    public void setHideWeibo(boolean hideWeibo) {
        this.hideWeibo = hideWeibo;
    }

    public void setHideWechat(boolean hideWechat) {
        this.hideWechat = hideWechat;
    }

    public void setHideBuluo(boolean hideBuluo) {
        this.hideBuluo = hideBuluo;
    }

    public void setHideMsg(boolean hideMsg) {
        this.hideMsg = hideMsg;
    }

    public void setHideMoments(boolean hideMoments) {
        this.hideMoments = hideMoments;
    }

    /**
     * Plain text cannot go to QQ (SharedUtil.shareViaQQ drops type-1 shares), so a text-only share
     * leaves QQ out.
     */
    public void setTextOnly(boolean textOnly) {
        setHideQq(textOnly);
    }

    /**
     * Targets are matched as substrings, e.g. "qq,wechat" keeps QQ and WeChat and hides SMS, Weibo
     * and Moments. A null string leaves those flags unchanged. The message target is hidden in
     * every case.
     */
    public void applyShareFilter(String shareTargets) {
        setHideMsg(true);

        if (shareTargets != null) {
            setHideQq(!shareTargets.contains("qq"));
            setHideWechat(!shareTargets.contains("wechat"));
            setHideSms(!shareTargets.contains("sms"));
            setHideWeibo(!shareTargets.contains("weibo"));
            setHideMoments(!shareTargets.contains("moments"));
            setHideBuluo(!shareTargets.contains("buluo"));
        }
    }

    /**
     * Calling show() first makes sure the title view is bound before it is set. It also displays
     * the sheet.
     */
    public void setTitleText(String title) {
        show();
        titleView.setText(title);
    }

    public void setTitleRes(int title) {
        show();
        titleView.setText(title);
    }

    public static class ShareItem {
        public int iconRes;
        public int labelRes;
        public View.OnClickListener clickListener;
    }

    /**
     * Reads the icon and label for each position from the dialog's own itemList, and recycles rows
     * by keeping a holder in each view's tag.
     */
    protected class ShareAdapter extends BaseAdapter {
        private List<ShareItem> items = null;

        public ShareAdapter(List<ShareItem> items) {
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
            ShareItemHolder holder;
            // Inflates a row only when there is none to reuse. Otherwise the holder stored in the
            // tag spares the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_word, null);
                holder = new ShareItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ShareItemHolder) convertView.getTag();
            }
            holder.icon.setImageResource(items.get(position).iconRes);
            holder.nameView.setText(items.get(position).labelRes);
            return convertView;
        }

    }

    private class ShareItemHolder {
        private ImageView icon;
        private TextView nameView;

        public ShareItemHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_img);
            nameView = (TextView) view.findViewById(R.id.tv_mid_1st_name);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_other);
        shareUtil = new SharedUtil(mContext);

        titleView = (TextView) findViewById(R.id.share_other_title);
        gridView = (GridView) findViewById(R.id.share_other_grid);
        cancelView = findViewById(R.id.share_other_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // itemList and adapter must exist before show(ShareData) fills them, which holds because
        // that method calls show() first.
        itemList = new ArrayList<ShareItem>();


        adapter = new ShareAdapter(itemList);
        gridView.setAdapter(adapter);

        // Dismisses on every tap. An item's own clickListener, when set, replaces the share
        // handling. Without shareInfo nothing is shared.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dismiss();

                ShareItem item = itemList.get(position);

                if (item.clickListener != null) {
                    item.clickListener.onClick(view);
                    return;
                }

                if (shareInfo == null) {
                    return;
                }

                handleShareItem(item);
            }
        });

    }

}
