/*
 * Shows one cached check-in record as a list row: its time, a label built from the record's
 * clock-in type, an upload-state icon and an optional photo thumbnail with a count badge. The
 * adapter calls bind for each position; bind fills every view from the record and stores the
 * record on the content view. A long press on the content view hands that stored record to the
 * listener passed in the latest bind call. The photo helpers take the holder as a parameter, and
 * bind always passes itself.
 */
package com.galvonex.checkin.homepage.view;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.homepage.DAttendRescueAdapter;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display Name：位置打卡缓存数据Item
 */
public class DAttendRescueViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    private TextView timeText;
    private TextView addressText;
    private ImageView statusIcon;
    private View progressView;
    private View contentView;
    private View picContainer;
    private ImageView picView;
    /**
     * Replaced on every bind, so a recycled row reports long presses to the listener of its latest
     * bind.
     */
    private DAttendRescueAdapter.RescueActionListener listener;

    public DAttendRescueViewHolder(View itemView) {
        super(itemView);
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        addressText = (TextView) itemView.findViewById(R.id.tv_address);
        statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
        progressView = itemView.findViewById(R.id.progress);

        contentView = itemView.findViewById(R.id.rl_content);
        picContainer = itemView.findViewById(R.id.ll_pic_sign);
        picView = (ImageView) itemView.findViewById(R.id.iv_pic);
        // Only the content area reacts to long presses; the other child views have no long-click
        // handler here.
        contentView.setOnLongClickListener(this);
    }

    /**
     * One BadgeView is created per container and kept in the container's tag, so rebinding a
     * recycled row reuses it rather than stacking a new badge. A count of 0 or 1 hides any badge
     * left over from earlier data; for example, 3 photos shows "3".
     */
    private void updatePhotoBadge(final Context context, DAttendRescueViewHolder holder, int photosize) {
        if (photosize > 1) {
            BadgeView badgeView = (BadgeView) holder.picContainer.getTag();
            if (badgeView == null) {
                badgeView = new BadgeView(context, holder.picContainer);
                holder.picContainer.setTag(badgeView);
            }

            badgeView.setBadgePosition(4);
            badgeView.setText(String.valueOf(photosize));
            badgeView.showResourceBadge(2, R.drawable.bg_signrecord_picnum);
        } else {
            BadgeView badgeView = (BadgeView) holder.picContainer.getTag();
            if (badgeView != null) {
                badgeView.hide();
            }
        }
    }

    /**
     * Loads only the first photo's thumbnail, sending the account's open token as a request
     * header, but keeps the whole list on the image view's tag. A tap opens the media picker with
     * that full list, and the click handler casts the context to Activity.
     */
    private void showPhotos(final Context context, final DAttendRescueViewHolder holder, final ArrayList<StatusAttachment> photos) {
        if (!ResourceUtils.isEmpty(photos)) {
            Map<String, String> header = new HashMap<>();
            header.put("openToken", EmpAccountManager.getInstance().getOpenToken());
            String photource = photos.get(0).getThumbUrl();
            ImageLoaderUtils.loadImageWithHeaders(context, photource, photource, holder.picView, R.drawable.dm_img_forpic_normal, header, null);

            holder.picView.setTag(photos);
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        List<StatusAttachment> imgs = ResourceUtils.cast(v.getTag());
                        CheckinHelper.openMediaPicker((Activity) context, imgs);
                    }
                }
            });
            // Runs after the click handler is set, so the badge count always matches the list
            // stored in the tag.
            updatePhotoBadge(context, holder, photos.size());
        } else {
            updatePhotoBadge(context, holder, 0);
        }
    }

    /**
     * Photos come from one of two sources: the record's attachment list, used whenever it is
     * non-empty, or else the comma-separated photoIds string. The row hides the container only
     * when both are empty.
     */
    private void bindPhotos(DAttendRescueViewHolder holder, DASignOfflineData data) {
        Context context = holder.itemView.getContext();

        // The attachments are copied into PhotoAttachment objects holding only the original and
        // thumbnail URLs, and those objects are turned back into StatusAttachment objects below.
        List<DASignFinalData.PhotoAttachment> mAttachmentList = new ArrayList<>();
        if (!ResourceUtils.isEmpty(data.attachment)) {
            for (StatusAttachment temp : data.attachment) {
                DASignFinalData.PhotoAttachment rec = new DASignFinalData.PhotoAttachment();
                rec.setOriginalUrl(temp.getOriginalUrl());
                rec.setThumbUrl(temp.getThumbUrl());
                mAttachmentList.add(rec);
            }
        }

        if (TextUtils.isEmpty(data.photoIds) && mAttachmentList.size() <= 0) {
            holder.picContainer.setVisibility(View.GONE);
        } else {
            holder.picContainer.setVisibility(View.VISIBLE);
            ArrayList<StatusAttachment> photoList = new ArrayList<>();

            if (!ResourceUtils.isEmpty(mAttachmentList)) {
                for (DASignFinalData.PhotoAttachment temp : mAttachmentList) {
                    StatusAttachment attachment = new StatusAttachment();
                    String originalUrl = temp.getOriginalUrl();
                    String thumbUrl = temp.getThumbUrl();

                    //缩略图为空或本地文件不存在时使用原图
                    if (TextUtils.isEmpty(thumbUrl)) {
                        thumbUrl = originalUrl;
                    } else {
                        File file = new File(thumbUrl);
                        if (!file.exists()) {
                            thumbUrl = originalUrl;
                        }
                    }
                    attachment.setType(StatusAttachment.AttachmentType.IMAGE);
                    attachment.setmBmiddleUrl(originalUrl);
                    attachment.setOriginalUrl(originalUrl);
                    attachment.setThumbUrl(thumbUrl);

                    photoList.add(attachment);

                }
            } else {

                // String.split drops trailing empty pieces, so "a,b," gives two ids, but "a,,b"
                // keeps an empty middle id that still becomes an attachment.
                String[] temp = data.photoIds.split(",");

                for (String id : temp) {

                    StatusAttachment attachment = new StatusAttachment();
                    attachment.setType(StatusAttachment.AttachmentType.IMAGE);

                    attachment.setServiceID(id);

                    //本地路径直接使用，否则按id拼接下载地址
                    if (id.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        attachment.setmBmiddleUrl(id);
                        attachment.setOriginalUrl(id);
                        attachment.setThumbUrl(id);
                    } else {
                        // Any other id is turned into three download URLs under the "attendance"
                        // scope: BIG for the middle image, W280 for the thumbnail and ORIGINAL for
                        // the full image.
                        String bImageUrl = YzjRemoteUrlAssembler.getDownloadUrl(id, YzjRemoteUrlAssembler.DownloadType.BIG, "attendance");
                        String tImageUrl = YzjRemoteUrlAssembler.getDownloadUrl(id, YzjRemoteUrlAssembler.DownloadType.W280, "attendance");
                        String originalImageUrl = YzjRemoteUrlAssembler.getDownloadUrl(id, YzjRemoteUrlAssembler.DownloadType.ORIGINAL, "attendance");
                        attachment.setmBmiddleUrl(bImageUrl);
                        attachment.setOriginalUrl(originalImageUrl);
                        attachment.setThumbUrl(tImageUrl);
                    }
                    photoList.add(attachment);
                }
            }
            showPhotos(context, holder, photoList);
        }
    }

    /**
     * State 1 shows the progress view, 0 shows the failure icon, and any other value, negative
     * ones included, shows the success icon. Each branch sets both views' visibility, because a
     * recycled row may still carry the previous record's state.
     */
    private void updateUploadState(DASignOfflineData data) {
        if (data.uploadState == 1) {  //正在上传
            statusIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else if (data.uploadState == 0) { //上传失败
            statusIcon.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_attend_failure);
        } else { //上传成功
            statusIcon.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_attend_success);
        }
    }

    /**
     * Types 1 and 3 show the raw feature text; 2 and 4 use the outer label below; 5 and 6 fill the
     * photo tag template with the inner or outer type string and the feature; 7 fills the
     * intelligent tag template. Any other type falls back to the raw feature.
     */
    private String getFeatureLabel(DASignOfflineData data) {
        switch (data.clockInType) {
            case 1:
            case 3:
                return data.feature;
            case 2:
            case 4:
                return getOuterFeatureLabel(data);
            case 5:
                return String.format(ResourceUtils.getString2(R.string.checkin_homepage_photo_item_tag),
                        ResourceUtils.getString2(R.string.checkin_type_inner), data.feature);
            case 6:
                return String.format(ResourceUtils.getString2(R.string.checkin_homepage_photo_item_tag),
                        ResourceUtils.getString2(R.string.checkin_type_outer), data.feature);
            case 7:
                return String.format(ResourceUtils.getString2(R.string.checkin_homepage_intelligent_item_tag),
                        data.feature);
        }
        return data.feature;
    }

    /**
     * An empty or null detail selects the one-argument template with the feature alone; otherwise
     * both feature and detail fill the two-argument template.
     */
    private String getOuterFeatureLabel(DASignOfflineData data) {
        String featureString;
        String feature = data.feature;
        String featureDetail = data.featureDetail;
        if (TextUtils.isEmpty(featureDetail)) {
            featureString = String.format(ResourceUtils.getString2(R.string.checkin_homepage_outer_item_tag_1),
                    feature);
        } else {
            featureString = String.format(ResourceUtils.getString2(R.string.checkin_homepage_outer_item_tag),
                    feature, featureDetail);
        }
        return featureString;
    }

    /**
     * Reads data.time as epoch milliseconds. The pattern shows month, day, hour and minute with no
     * year, so two records one year apart can show the same text.
     */
    public void bind(DASignOfflineData data, DAttendRescueAdapter.RescueActionListener listener) {
        this.listener = listener;
        String time = DateUtil.formatDate(new Date(data.time), "MM月dd日 HH:mm");
        timeText.setText(time);
        addressText.setText(getFeatureLabel(data));
        updateUploadState(data);
        bindPhotos(this, data);
        // The record is stored last, and onLongClick reads it back from this tag.
        contentView.setTag(data);
    }

    @Override
    public boolean onLongClick(View v) {
        // All three checks must pass: the view is the content area, a listener has been given, and
        // a record has been bound.
        if (v == contentView && listener != null && v.getTag() != null) {
            DASignOfflineData data = (DASignOfflineData) v.getTag();
            listener.onRescueAction(data);
        }
        // Returning false leaves the long press unconsumed, so other handling of the event can
        // still run.
        return false;
    }
}
