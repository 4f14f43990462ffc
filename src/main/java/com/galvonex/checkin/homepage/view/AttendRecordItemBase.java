/*
 * Binds one daily check-in record row in a RecyclerView and drives the left-slide bar that holds
 * the share and delete buttons. Subclass delegates call the package-private bind methods in turn.
 * Each bind reads the record and sets text, colours, photo thumbnails, badges and click listeners
 * on the ViewHolder's child views. Clicks go to the adapter's ItemCallback; share and delete first
 * run a close animation and act only when it ends. The delegate instance, not the row, keeps the
 * last selected row's views, position and record, so opening one row can slide the previously
 * opened one shut.
 */
package com.galvonex.checkin.homepage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.homepage.DailyAttendRecordAdapter;
import com.galvonex.checkin.homepage.control.DailyAttendRecordCtrl;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 日常签到记录的Item view基类
 */
public abstract class AttendRecordItemBase<T extends DASignFinalData> implements RecyclerItemDelegate<T> {

    /**
     * Host activity, used for image loading, the media picker, the confirm dialog and sharing.
     */
    protected Activity mAct;
    /**
     * Adapter callback for row actions; it may be null, and every click handler checks it before
     * calling.
     */
    private DailyAttendRecordAdapter.ItemCallback listener;

    private View sliderView;    // 分享/删除按钮所在的滑动栏
    private View contentView;   // 左滑的内容View


    private int turnedPosition = -1;    // 当前左滑的View的Position
    /**
     * Record of the last selected row, kept with turnedPosition, contentView and sliderView;
     * selectItem clears its turn-left flag and closes its views when a different row is tapped.
     */
    private DASignFinalData turnedItem;

    AttendRecordItemBase(Activity activity,DailyAttendRecordAdapter.ItemCallback listener) {
        this.mAct = activity;
        this.listener = listener;
    }

    /**
     * Shows a count badge on the photo area only for two or more photos, so 3 photos shows "3"
     * while 1 or 0 hides any badge left from an earlier bind. The BadgeView is created once per
     * photo-area view and kept in that view's tag, so rebinding a recycled holder reuses it
     * instead of stacking new badges.
     */
    private void updatePicBadge(Context context, ViewHolder holder, int picCount) {
        if (picCount > 1) {
            // 处理右下角标
            BadgeView badge_pic = (BadgeView) holder.getView(R.id.ll_pic_sign).getTag();
            if (badge_pic == null) {
                badge_pic = new BadgeView(context, (View) holder.getView(R.id.ll_pic_sign));
                holder.getView(R.id.ll_pic_sign).setTag(badge_pic);
            }
            badge_pic.setBadgePosition(4);
            badge_pic.setText(String.valueOf(picCount));
            badge_pic.showResourceBadge(2, R.drawable.bg_signrecord_picnum);

        } else {
            // 如果变为单图 则隐藏badge
            BadgeView badge_pic = (BadgeView) holder.getView(R.id.ll_pic_sign).getTag();
            // The badge exists only if an earlier bind created it; otherwise there is nothing to
            // hide.
            if (badge_pic != null) {
                badge_pic.hide();
            }
        }
    }


    /**
     * 滑近删除和分享按钮
     *
     */
    private void slideOpen(View view, View slider) {
        final View v = view;

        float originX = v.getTranslationX();
        // Opens only from a translation of zero or more; a row already shifted left is left as is,
        // so a repeated open does not restart the animation.
        if (originX >= 0) {
            // Hardware layers are used only while the animation runs and are reset to none when it
            // ends.
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            slider.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            float sliderX = slider.getTranslationX();
            // The content slides left by SMALL_HEIGHT_DP while the slider moves from its current
            // offset to 0.
            float movedDistance = -DailyAttendRecordCtrl.SMALL_HEIGHT_DP;

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(v, "translationX", originX, movedDistance),
                    ObjectAnimator.ofFloat(slider, "translationX", sliderX, 0));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    v.setLayerType(View.LAYER_TYPE_NONE, null);
                    slider.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
            animatorSet.start();
        }
    }


    /**
     * 记录当前选择的项，并关闭之前左滑打开的项
     * @param recordItem 已选择项的内容View
     * @param slideBar   滑出View
     * @param position  当前ViewHolder的Position (Index)
     */
    private void selectItem(View recordItem, View slideBar, int position, DASignFinalData item) {
        // Tapping the row that is already selected keeps the stored state; the caller then toggles
        // it.
        if (turnedPosition != position) {
            // Only a different row that is still open gets closed; its flag is cleared first so
            // the record matches the close animation, which runs without a callback.
            if (turnedPosition >= 0 && turnedItem != null && turnedItem.isTurnLeft()) {
                turnedItem.setTurnLeft(false);
                if (sliderView != null && contentView != null) {
                    slideClose(contentView, sliderView, null);
                }
            }

            // The tapped row is remembered even when it is about to close, so the next tap on
            // another row compares against it.
            contentView = recordItem;
            sliderView = slideBar;
            turnedPosition = position;
            turnedItem = item;
        }
    }


    /**
     * 滑出删除和分享按钮
     * @param view       Slide View中的内容View
     * @param slider     Slide View
     * @param onDone     关闭之后的Callback
     */
    private void slideClose(View view, View slider, Runnable onDone) {
        final View v = view;

        float originX = v.getTranslationX();
        // Only a content view shifted left is animated back; when it sits at 0 or to the right
        // nothing runs, and onDone is not called either.
        if (originX < 0) {
            float movedDistance = 0;
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            slider.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            float sliderX = slider.getTranslationX();
            // The closed slider offset is its own measured width, the same kind of value
            // bindSliderActions sets as a constant.
            float deltaWidth = (slider.getWidth());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(v, "translationX", originX, movedDistance),
                    ObjectAnimator.ofFloat(slider, "translationX", sliderX, deltaWidth));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    // onDone runs before the layers are reset, so share and delete start only once
                    // the row has closed.
                    if (onDone != null) {
                        onDone.run();
                    }

                    v.setLayerType(View.LAYER_TYPE_NONE, null);
                    slider.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Loads the first photo's thumbnail into iv_pic and opens the media picker with the whole list
     * on tap; an empty list only clears the badge.
     */
    private void bindPhotos(final ViewHolder viewHolder, final int index, ArrayList<StatusAttachment> photos) {
        ImageView ivPicture = (ImageView) viewHolder.getView(R.id.iv_pic);

        if (!ResourceUtils.isEmpty(photos)) {
            String imgUrl = photos.get(0).getThumbUrl();

            Map<String, String> headers = new HashMap<String, String>();
            // The account's open token is sent as a request header when loading the image.
            headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
            ImageLoaderUtils.displayImageWithHeadersAndSize(mAct, imgUrl, imgUrl, ivPicture,
                    R.drawable.dm_img_forpic_normal, headers, null);

            // The list is stored in the image view's tag, and the click handler reads it back from
            // there.
            ivPicture.setTag(photos);
            ivPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        List<StatusAttachment> photos = ResourceUtils.cast(v.getTag());
                        CheckinHelper.openMediaPicker(mAct, photos);
                    }
                }
            });

            // The badge counts the whole list, though only the first photo is shown.
            updatePicBadge(mAct, viewHolder, photos.size());
        } else {
            updatePicBadge(mAct, viewHolder, 0);
        }

    }


    /**
     * 调整SliderBar的布局 (处理左右滑出)
     */
    private void bindSliderActions(ViewHolder holder, final DASignFinalData item) {
        // Share is always shown. tv_delete appears only for composite records when photos are
        // required, and the slider's starting offset is LARGE_HEIGHT_DP in that case and
        // MEDIUM_HEIGHT_DP otherwise.
        holder.setVisible(R.id.tv_share, true);
        // Resetting the translation drops any slide left open on a recycled holder, so every bind
        // starts closed.
        holder.getView(R.id.rl_sign_content).setTranslationX(0);

        if (item.isComposite() && CheckinDataUtils.isPhotoRequired()) {
            holder.setVisible(R.id.tv_delete, true);
            holder.setBackgroundRes(R.id.tv_share, R.color.check_in_share_gray_bg);
            holder.getView(R.id.ll_slider_bar).setTranslationX(DailyAttendRecordCtrl.LARGE_HEIGHT_DP);
        } else {
            holder.setBackgroundRes(R.id.tv_share, R.drawable.bg_sign_record_share_btn);
            holder.setVisible(R.id.tv_delete, false);
            holder.getView(R.id.ll_slider_bar).setTranslationX(DailyAttendRecordCtrl.MEDIUM_HEIGHT_DP);
        }
    }


    /**
     * 绑定 '可展开' 状态图标事件
     */
    void bindExpand(ViewHolder viewHolder, final int position, DASignFinalData record) {
        final DASignFinalData data = record;

        // INVISIBLE keeps the expand area's space in the layout; the click listener is attached
        // only when the record can expand and reports onSignClick with the bound position.
        boolean isExpand = record.isCanExpand();
        viewHolder.getView(R.id.fl_expand).setVisibility(isExpand ? View.VISIBLE : View.INVISIBLE);
        if (isExpand) {
            viewHolder.setOnClickListener(R.id.fl_expand, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSignClick(v, data, position);
                    }
                }
            });
        }
    }


    /**
     * Fills the time line, the second line supplied by the subclass and the trimmed point title,
     * and picks the blur background from the highlight flag.
     */
    void bindContent(final ViewHolder htmlViewHolder, DASignFinalData signRecord, String line2) {
        DASignFinalData data = signRecord;

        String line1 = data.getTime();
        String name = data.getName();
        boolean isHighLight = data.isHighLight();
        int blurResId = isHighLight ? R.drawable.bg_record_blue_blur : R.drawable.bg_record_white_blur;
        htmlViewHolder.setBackgroundRes(R.id.blur, blurResId);

        // If either line has text, the content and slider bar are shown and the slider layout is
        // reset; only when both are empty are both hidden. The title is set in either case.
        if (!TextUtils.isEmpty(line1) || !TextUtils.isEmpty(line2)) {
            htmlViewHolder.setVisible(R.id.rl_sign_content, true);
            htmlViewHolder.setVisible(R.id.ll_slider_bar, true);

            bindSliderActions(htmlViewHolder, data);

            htmlViewHolder.setText(R.id.tv_line_1, line1);
            htmlViewHolder.setText(R.id.tv_line_2, line2);
        } else if(TextUtils.isEmpty(line1) && TextUtils.isEmpty(line2)) {
            htmlViewHolder.setVisible(R.id.rl_sign_content, false);
            htmlViewHolder.setVisible(R.id.ll_slider_bar, false);
        }
        htmlViewHolder.setText(R.id.tv_point_title, CheckinDataUtils.trimTimeSuffix(name));
    }


    /**
     * 隐藏状态标识
     */
    void hideStatus(ViewHolder viewHolder) {
        viewHolder.setVisible(R.id.fl_status, false);
    }


    /**
     * Shows the update link only when the record supports it, using GONE so it takes no space
     * otherwise; a tap reports onPointClick.
     */
    void bindUpdate(final ViewHolder viewHolder, final int position, DASignFinalData record) {
        final DASignFinalData data = record;

        boolean isSupportUpdate = record.isSupportUpdate();
        viewHolder.getView(R.id.tv_update_record).setVisibility(isSupportUpdate ? View.VISIBLE : View.GONE);
        if (isSupportUpdate) {
            viewHolder.setOnClickListener(R.id.tv_update_record, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPointClick(position, data);
                    }
                }
            });
        }
    }


    /**
     * Share and delete both close the row first and act in the close callback, so a tap while the
     * content is not slid left does nothing.
     */
    void bindButtons(final ViewHolder viewHolder, final int position, DASignFinalData record) {
        final DASignFinalData data = record;
        viewHolder.setOnClickListener(R.id.tv_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View slideView = viewHolder.getView(R.id.ll_slider_bar);
                final View contentView = viewHolder.getView(R.id.rl_sign_content);

                if (slideView != null && contentView != null) {
                    slideClose(contentView, slideView, new Runnable() {
                        @Override
                        public void run() {
                            // The share link is built from the record id only after the close
                            // animation ends.
                            String url = CheckinDataUtils.getAttendShareUrl(data.getRecordId());
                            CheckinDataUtils.shareSignRecord(mAct, data, url);
                        }
                    });
                }
            }
        });

        viewHolder.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View slideView = viewHolder.getView(R.id.ll_slider_bar);
                final View contentView = viewHolder.getView(R.id.rl_sign_content);

                if (slideView != null && contentView != null) {
                    slideClose(contentView, slideView, new Runnable() {
                        @Override
                        public void run() {
                            // Delete asks for confirmation. The cancel button has no listener; the
                            // delete button reports onDeleteRequested with the bound position.
                            DialogUtils.showDialog(mAct,
                                    ResourceUtils.getString2(R.string.kind_tip),
                                    ResourceUtils.getString2(R.string.tip_del_composite_record),
                                    ResourceUtils.getString2(R.string.cancel), null,
                                    ResourceUtils.getString2(R.string.delete), new MyDialogBase.ButtonClickListener() {

                                        @Override
                                        public void onBtnClick(View button) {
                                            if (listener != null) {
                                                listener.onDeleteRequested(position, data);
                                            }
                                        }
                                    },
                                    true, true);
                        }
                    });
                }
            }
        });
    }


    /**
     * Sets text colours, row and title backgrounds from the record's flags, then title and
     * yesterday-tag visibility. bindDotRed reads the title visibility set here, so it must run
     * after this method.
     */
    void bindColors(final ViewHolder viewHolder, final int position, DASignFinalData sign) {
        DASignFinalData data = sign;

        int textColor;
        if (data.isHighLight()) {
            viewHolder.setTextColor(R.id.tv_line_1, ResourceUtils.getColor(R.color.fc6));
            viewHolder.setTextColor(R.id.tv_line_2, ResourceUtils.getColor(R.color.fc6));
            viewHolder.setBackgroundRes(R.id.rl_sign_root, R.drawable.checkin_item_focus_bg);

            viewHolder.setBackgroundRes(R.id.tv_point_title, R.drawable.checkin_point_title_white_border);
            textColor = ResourceUtils.getColor(R.color.fc6);
        } else {
            viewHolder.setTextColor(R.id.tv_line_1, ResourceUtils.getColor(R.color.fc2));
            viewHolder.setTextColor(R.id.tv_line_2, ResourceUtils.getColor(R.color.fc3));
            viewHolder.setBackgroundRes(R.id.rl_sign_root, R.drawable.checkin_item_normal_bg);

            if (data.isPointTitle()) {

                // Point titles alternate in pairs of rows. Positions 2 and 3 give group 1, which
                // is odd, so a composite record there gets the dark blue title; positions 0, 1, 4
                // and 5 give even groups and the solid blue one. Non-composite records always get
                // solid blue.
                int groupIndex = position / 2;
                if (data.isComposite() && groupIndex % 2 != 0) {
                    viewHolder.setBackgroundRes(R.id.tv_point_title, R.drawable.checkin_point_title_blue_dark);
                } else {
                    viewHolder.setBackgroundRes(R.id.tv_point_title, R.drawable.checkin_point_title_blue_solid);
                }
                textColor = ResourceUtils.getColor(R.color.fc6);
            } else if(TextUtils.isEmpty(data.getTime()) || TextUtils.isEmpty(data.getFeature())){
                viewHolder.setBackgroundRes(R.id.tv_point_title, R.drawable.checkin_point_title_gray_solid);
                textColor = ResourceUtils.getColor(R.color.fc6);
            } else {
                viewHolder.setBackgroundRes(R.id.tv_point_title, R.drawable.checkin_point_title_gray_border);
                textColor = ResourceUtils.getColor(R.color.fc17);
            }
        }

        viewHolder.setTextColor(R.id.tv_point_title, textColor);
        // No-work records hide the title, which also keeps the red dot off in bindDotRed.
        if (data.isNoWork()) {
            viewHolder.setVisible(R.id.tv_point_title, false);
        } else {
            viewHolder.setVisible(R.id.tv_point_title, true);
        }
        if (data.isYesterdaySign()) {
            viewHolder.setVisible(R.id.tv_yesterday, true);
        } else {
            viewHolder.setVisible(R.id.tv_yesterday, false);
        }
    }


    /**
     * 1)展示打卡的图片缩略图
     * 2)点击查看大图
     */
    void bindPhotoIds(final ViewHolder viewHolder, final int position, DASignFinalData data) {
        // Photos come either from attachment objects or from a comma-separated id string. Rows
        // with neither hide the photo area, set the expand area from isCanExpand and hide any
        // leftover badge.
        if (TextUtils.isEmpty(data.getPhotoIds()) && data.getPhotoAttachments().size() <= 0) {
            viewHolder.setVisible(R.id.ll_pic_sign, false);
            viewHolder.setVisible(R.id.fl_expand, data.isCanExpand());

            BadgeView badge_pic = (BadgeView) viewHolder.getView(R.id.ll_pic_sign).getTag();
            if(badge_pic != null) badge_pic.hide();
        } else {
            viewHolder.setVisible(R.id.ll_pic_sign, true);

            String[] ids;
            ArrayList<StatusAttachment> photos = new ArrayList<StatusAttachment>();
            // Attachment objects take priority; the id string is used only when the attachment
            // list is empty.
            if (!ResourceUtils.isEmpty(data.getPhotoAttachments())) {
                for (DASignFinalData.PhotoAttachment ph : data.getPhotoAttachments()) {
                    StatusAttachment photo = new StatusAttachment();

                    String originalUrl = ph.getOriginalUrl();
                    String thumbnailUrl = ph.getThumbUrl();

                    // A thumbnail is kept only when it names an existing file on the device. An
                    // empty value, or any value that is not a local file (a remote address
                    // included), falls back to the original URL.
                    if (TextUtils.isEmpty(thumbnailUrl) || !new File(thumbnailUrl).exists()) {
                        thumbnailUrl = originalUrl;
                    }

                    photo.setType(StatusAttachment.AttachmentType.IMAGE);
                    photo.setmBmiddleUrl(originalUrl);
                    photo.setOriginalUrl(originalUrl);
                    photo.setThumbUrl(thumbnailUrl);
                    photos.add(photo);
                }
            } else {
                // Each comma-separated id becomes one attachment, so "a,b" gives two photos; the
                // id is also stored as the service id.
                ids = data.getPhotoIds().split(",");
                for (String id : ids) {
                    StatusAttachment photo = new StatusAttachment();
                    photo.setType(StatusAttachment.AttachmentType.IMAGE);
                    photo.setServiceID(id);

                    // An id containing the external storage path is a local file and serves as all
                    // three URLs.
                    if (id.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        photo.setmBmiddleUrl(id);
                        photo.setOriginalUrl(id);
                        photo.setThumbUrl(id);
                    } else {
                        // Remote ids get download URLs under the attendance category. The BIG type
                        // feeds the original URL, W280 feeds the thumbnail and ORIGINAL feeds the
                        // middle URL.
                        String originalUrl = YzjRemoteUrlAssembler.getDownloadUrl(id, YzjRemoteUrlAssembler.DownloadType.BIG, "attendance");
                        String thumbnailUrl = YzjRemoteUrlAssembler.getDownloadUrl(id, YzjRemoteUrlAssembler.DownloadType.W280, "attendance");
                        String mediumUrl = YzjRemoteUrlAssembler.getDownloadUrl(id, YzjRemoteUrlAssembler.DownloadType.ORIGINAL, "attendance");
                        photo.setmBmiddleUrl(mediumUrl);
                        photo.setOriginalUrl(originalUrl);
                        photo.setThumbUrl(thumbnailUrl);
                    }
                    photos.add(photo);
                }
            }

            bindPhotos(viewHolder, position, photos);
        }
    }


    /**
     * Shows the red dot only on the row at position 0, only while its title is visible, and only
     * until the user has tapped that title once, as stored in user preferences.
     */
    void bindDotRed(final ViewHolder holder, final int position, final DASignFinalData data) {
        // 控制是否显示红色小点
        boolean isClickedRedPoint = UserPrefs.isClickCheckInRedPoint();
        // Reads the title visibility that bindColors has already set during this bind.
        boolean isVisibleTitle = holder.getView(R.id.tv_point_title).getVisibility() == View.VISIBLE;
        holder.setVisible(R.id.dot_red, !isClickedRedPoint && position == 0 && isVisibleTitle);

        // 点击时间点小标题
        holder.setOnClickListener(R.id.tv_point_title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.setVisible(R.id.dot_red, false);
                // Only a tap at position 0 records the preference; on other rows the tap just
                // hides the dot.
                if (position == 0) {
                    UserPrefs.setClickCheckInRedPoint(true);
                }
                if (listener != null) {
                    listener.onCopyRequested(position, holder.getView(R.id.tv_point_title), data);
                }
            }
        });
    }


    /**
     * 点击左滑打开分享/删除按钮
     */
    void bindSlideClick(final ViewHolder holder, final int position, final DASignFinalData record) {
        // Tapping the content toggles this row's slide bar; the open or closed state lives in the
        // record's turn-left flag.
        holder.setOnClickListener(R.id.rl_sign_content, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View slideView = holder.getView(R.id.ll_slider_bar);
                if (slideView != null) {
                    // selectItem first closes any other open row and remembers this one.
                    selectItem(v, slideView, position, record);

                    if (record.isTurnLeft()) {
                        // 如果是开的状态则顺势关闭
                        record.setTurnLeft(false);
                        slideClose(v, slideView, null);
                    } else {
                        record.setTurnLeft(true);
                        slideOpen(v, slideView);
                    }
                }
            }
        });
    }
}
