/*
 * Renders the profile header item of a RecyclerView from a PersonCardInfo: the avatar and its
 * badge, name, gender and follow icons, job title and work status. onCreateViewHolder inflates the
 * header layout, hands the root view to the HeaderListener and caches its child views in a
 * HeaderViewHolder. onBindViewHolder then passes the card to bindUserInfo, which fills those views
 * and wires two clicks. A follow-icon click goes back through the listener, and a portrait click
 * opens a full-screen image viewer. setListener and setContext must both be called first, because
 * the listener is called on creation and the context is cast to Activity.
 */
package com.galvonex.contact.xtuserinfo.userinfoprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.attosoft.imagechoose.compat.ImageDownloader;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.contact.xtuserinfo.model.PersonCardInfo;
import com.galvonex.utils.ContactUtils;
import com.galvonex.utils.ExprUtils;

import java.util.ArrayList;

import ru.truba.touchgallery.bean.Picture;

import yzj.multitype.ItemViewProvider;

public class UserInfoHeaderAdapter extends ItemViewProvider {

    /**
     * Created lazily on the first bind that has a PersonDetail, anchored to that bind's portrait
     * view, and only updated on later binds.
     */
    public BadgeView badgeView;
    /**
     * Must be set before the first holder is created, because inflateHeader calls it without a
     * null check.
     */
    private HeaderListener listener;
    /**
     * Used for the badge and the viewer intent, and cast to Activity to start the viewer, so it
     * must be an Activity.
     */
    private Context context;

    /**
     * Maps the card's gender code to the icon: 0 hides it, 1 shows the male drawable and 2 the
     * female one. Any other code leaves the icon as an earlier bind left it.
     */
    private void setGenderTip(int tipId, HeaderViewHolder viewHolder) {
        switch (tipId) {
            case 0:
                viewHolder.genderIcon
                        .setVisibility(View.GONE);
                viewHolder.genderIcon
                        .setBackgroundResource(R.drawable.profile_tip_male);
                break;
            case 1:
                viewHolder.genderIcon
                        .setVisibility(View.VISIBLE);
                viewHolder.genderIcon
                        .setBackgroundResource(R.drawable.profile_tip_male);
                break;
            case 2:
                viewHolder.genderIcon.setVisibility(View.VISIBLE);
                viewHolder.genderIcon
                        .setBackgroundResource(R.drawable.profile_tip_female);
                break;
        }
    }

    /**
     * Loads the same thumbnail URL into both the portrait and the background portrait, with the
     * people drawable as placeholder. The badge is updated only when a PersonDetail is present.
     * Any exception is printed and swallowed, so bindUserInfo goes on to the name and other
     * fields.
     */
    private void bindAvatar(PersonDetail personDetail, String photoUrl, String workStatus, HeaderViewHolder viewHolder) {
        try {
            if (personDetail != null) {
                if (badgeView == null) {
                    badgeView = new BadgeView(context, viewHolder.portraitIcon);
                }

                ContactUtils.updateBadge(badgeView, personDetail);
            }
            photoUrl = ImageUtils.toThumbUrl(photoUrl);
            ImageLoaderUtils.displayAppCenterImage(MelvenixApplication.getContext(), photoUrl, viewHolder.portraitIcon, R.drawable.common_img_people,
                    false, workStatus, 12, 20, 35);

            ImageLoaderUtils.displayAppCenterImage(MelvenixApplication.getContext(), photoUrl, viewHolder.portraitBgIcon,
                    R.drawable.common_img_people, false, workStatus, 12, 20, 35);
            viewHolder.portraitBgIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the follow icon from the card's sort index: 0 hides it, 1 shows the normal drawable
     * and 2 the pressed one. For example, index 2 gives a visible icon with the pressed drawable.
     * Other values leave the icon visible with its previous drawable, as bindUserInfo set it.
     */
    private void setFriendshipIcon(HeaderViewHolder viewHolder, int resId) {
        switch (resId) {
            case 0:
                viewHolder.friendshipIcon
                        .setVisibility(View.GONE);

                break;
            case 1:
                viewHolder.friendshipIcon
                        .setVisibility(View.VISIBLE);
                viewHolder.friendshipIcon
                        .setBackgroundResource(R.drawable.profile_tip_follow_normal);
                break;
            case 2:
                viewHolder.friendshipIcon
                        .setVisibility(View.VISIBLE);
                viewHolder.friendshipIcon
                        .setBackgroundResource(R.drawable.profile_tip_follow_press);
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the URL in a one-picture list and opens the viewer at position 0, which is that only
     * picture, with extra buttons and index turned off.
     */
    private void openPhotoPreview(String picUrl) {
        Picture picture = new Picture();
        picture.original_pic = picUrl;
        picture.contentType = "image/jpg";
        ArrayList<Picture> pics = new ArrayList<>(1);
        pics.add(picture);
        int location = 0;

        final Intent intent = new Intent(context, MultiImagesFrameActivity.class);
        intent.putExtra("click_positon", location);
        intent.putExtra("pictures", pics);
        intent.putExtra("extra_buttons", false);
        intent.putExtra("extra_index", false);
        intent.putExtra("intent_is_from_userinfo", true);

        ((Activity) context).startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.head_in, -1);
    }


    /**
     * Inflates without attaching to the parent, as RecyclerView requires, and lets the listener
     * see the root before the holder caches its children.
     */
    protected HeaderViewHolder inflateHeader(LayoutInflater inflater, ViewGroup parent) {
        View header = inflater.inflate(R.layout.xt_user_info_header, parent, false);
        listener.onHeaderCreated(header);
        return new HeaderViewHolder(header);
    }

    /**
     * The casts throw unless data is a PersonCardInfo and the holder was made by inflateHeader.
     */
    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        HeaderViewHolder h = (HeaderViewHolder) holder;
        PersonCardInfo personCard = (PersonCardInfo) data;
        bindUserInfo(h, personCard);
    }

    protected void bindUserInfo(HeaderViewHolder userInfoViewHolder, final PersonCardInfo personCard) {
        // External contacts show the external tip instead of the follow icon and leave the PC
        // online icon as it was.
        if (personCard.isExtPerson()) { //外部联系人
            userInfoViewHolder.extraFriendTip.setVisibility(View.VISIBLE);
            userInfoViewHolder.friendshipIcon.setVisibility(View.GONE);
        } else {
            userInfoViewHolder.friendshipIcon.setVisibility(View.VISIBLE);
            userInfoViewHolder.extraFriendTip.setVisibility(View.GONE);
            setFriendshipIcon(userInfoViewHolder, personCard.getSortIndex());
            PersonDetail pdetail = personCard.getPersonDetail();
            // Without a PersonDetail the PC online icon keeps its previous visibility.
            if (pdetail != null) {
                userInfoViewHolder.pcOnlineIcon.setVisibility(pdetail.pcOnline ? View.VISIBLE : View.GONE);
            }
        }
        bindAvatar(personCard.getPersonDetail(), personCard.getPhotoUrl(), personCard.getWorkStatus(), userInfoViewHolder);
        // A blank name leaves the text view's current text in place.
        if (!StringUtils2.isBlank(personCard.getName())) {
            userInfoViewHolder.nameText.setText(personCard.getName());
        }
        setGenderTip(personCard.getGender(), userInfoViewHolder);
        // The sort index is read from this bound card at click time and passed to the listener.
        userInfoViewHolder.friendshipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFollowClicked(personCard.getSortIndex());
            }
        });

        // Shows the original-size photo when the detail has a non-blank photo URL. Otherwise it
        // wraps the people drawable's resource id as a drawable-scheme URI, so the viewer can load
        // it like any image.
        userInfoViewHolder.portraitBgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String picUrl;
                PersonDetail personDetail = personCard.getPersonDetail();
                if (personDetail != null && !StringUtils2.isBlank(personDetail.photoUrl)) {
                    String tmp = personDetail.photoUrl;
                    tmp = ImageUtils.toOriginalUrl(tmp); //原尺寸图片
                    picUrl = tmp;
                } else {
                    picUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.common_img_people));
                }
                openPhotoPreview(picUrl);
            }
        });

        // Hidden when there is no detail or no title, so a recycled holder drops an earlier title.
        if (personCard.getPersonDetail() != null && !StringUtils2.isBlank(personCard.getPersonDetail().jobTitle)) {
            userInfoViewHolder.jobTitleText.setVisibility(View.VISIBLE);
            userInfoViewHolder.jobTitleText.setText(personCard.getPersonDetail().jobTitle);
        } else {
            userInfoViewHolder.jobTitleText.setVisibility(View.GONE);
        }

        // Hidden first so that a holder bound earlier with a status does not keep it when this
        // card has none.
        userInfoViewHolder.statusLayout.setVisibility(View.GONE);
        //状态设置
        if (TeamPrefs.isNewStatusSetting() && personCard.getPersonDetail() != null &&
                !TextUtils.isEmpty(personCard.getPersonDetail().workStatusJson)) {
            StatusInfo workStatus = new StatusInfo(personCard.getPersonDetail().workStatusJson);
            if (!TextUtils.isEmpty(workStatus.getStatus())) {
                userInfoViewHolder.statusLayout.setVisibility(View.VISIBLE);
                userInfoViewHolder.statusText.setText(workStatus.getStatus());
                // Hidden before the emoji lookup, so an icon from an earlier bind does not linger.
                userInfoViewHolder.statusIcon.setVisibility(View.GONE);
                // The icon is shown only when the emoji maps to a non-negative resource id.
                // Otherwise, including a missing emoji, the layout stays visible with the text only.
                if (!TextUtils.isEmpty(workStatus.getEmoji())) {
                    Integer resId = ExprUtils.compactEmojiCodeMap.get(workStatus.getEmoji());
                    if (resId != null && resId >= 0) {
                        userInfoViewHolder.statusIcon.setVisibility(View.VISIBLE);
                        userInfoViewHolder.statusIcon.setBackgroundResource(resId);
                        // Ends bindUserInfo, since the status step is the last one.
                        return;
                    }
                }
                userInfoViewHolder.statusLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateHeader(inflater, parent);
    }

    /**
     * Callbacks to the hosting screen: the freshly inflated header, and the card's sort index when
     * its follow icon is clicked.
     */
    public static interface HeaderListener {
        void onHeaderCreated(View header);

        void onFollowClicked(int sortIndex);
    }

    /**
     * Looks up each child view once per inflated header, so later binds only set values on cached
     * references.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout genderBgLayout;
        ImageView extraFriendTip;
        ImageView friendshipIcon;
        ImageView portraitIcon;
        ImageView portraitBgIcon;
        TextView nameText;
        ImageView genderIcon;
        ImageView pcOnlineIcon;
        TextView jobTitleText;
        LinearLayout statusLayout;
        TextView statusText;
        ImageView statusIcon;

        public HeaderViewHolder(View header) {
            super(header);
            genderBgLayout = header.findViewById(R.id.user_layout_sexbg);
            extraFriendTip = header.findViewById(R.id.iv_extra_friend_tip);
            friendshipIcon = header.findViewById(R.id.iv_buluo_friendship);
            portraitIcon = header.findViewById(R.id.user_portrait_icon);
            portraitBgIcon = header.findViewById(R.id.user_portrait_icon_bg);
            nameText = header.findViewById(R.id.user_name);
            genderIcon = header.findViewById(R.id.user_gender);
            jobTitleText = header.findViewById(R.id.tv_user_jobtitle);
            statusLayout = header.findViewById(R.id.contact_status_userinfo_ll_root);
            statusIcon = header.findViewById(R.id.contact_status_userinfo_iv_icon);
            statusText = header.findViewById(R.id.contact_status_userinfo_tv_content);
            pcOnlineIcon = header.findViewById(R.id.iv_pc_online);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
