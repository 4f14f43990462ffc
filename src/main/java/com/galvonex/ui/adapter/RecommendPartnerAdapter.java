/*
 * Binds RecommendPartnerInfo entries to partner cards. Each entry's status and recommended-contact
 * flag decide the action button's text, colour, enabled state and click target, as well as the red
 * dot and the bottom message line. getView reuses rows through RecommendViewHolder and fills the
 * shared profile lines first. It then branches: recommended contacts split on status 6, 1 or
 * other, while the rest switch on status 0, 1, 2, 4 and 6 and compare against Me.get()'s ids. Taps
 * go out by position through RecommendActionListener.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.domain.RecommendPartnerInfo;
import com.galvonex.utils.ViewVisibilityUtil;

import java.util.List;

public class RecommendPartnerAdapter extends BaseAdapter {


    private List<RecommendPartnerInfo> partners;
    private Context context;

    public RecommendPartnerAdapter(Context context, List<RecommendPartnerInfo> partners) {
        this.context = context;
        this.partners = partners;
    }

    /**
     * Read inside the click handlers set by bindActionButton and by the status 2 accept button, so
     * it must be set before an enabled button is tapped.
     */
    private RecommendActionListener listener;

    public void setRecommendListener(RecommendActionListener listener) {
        this.listener = listener;
    }

    public interface RecommendActionListener {
        /**
         * 接受请求
         *
         * @param pos 列表位置
         */
        void onAcceptClick(int pos);

        /**
         * 发送请求
         *
         * @param pos 列表位置
         */
        void onAddClick(int pos);
    }


    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public Object getItem(int position) {
        return partners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder;
        final RecommendPartnerInfo partnerInfo = partners.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item_new_outer_friend, null);
            holder = new RecommendViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        String avatarUrl = ImageUtils.getAvatarUrl(partnerInfo.getPhotoUrl());
        ImageLoaderUtils.displayDefaultCircle(context, avatarUrl, holder.avatarView, R.drawable.common_img_people);

        // Status 6 is the only value that gets the contact_tip_wai_label card icon; every other
        // status shows the grey one.
        holder.cardIcon.setImageResource(partnerInfo.getStatus() == 6 ? R.drawable.contact_tip_wai_label : R.drawable.extfriend_tips_grey);


        ViewVisibilityUtil.setTextIfNotEmpty(partnerInfo.getDepartment(), holder.column1Text);

        ViewVisibilityUtil.setTextIfNotEmpty(partnerInfo.getJobTitle(), holder.column2Text);
        // The divider between the department and job title columns shows only when both are
        // non-empty; with one missing there is nothing to separate.
        if (partnerInfo.getJobTitle() != null && !StringUtils2.isEmpty(partnerInfo.getJobTitle())
                && partnerInfo.getDepartment() != null && !StringUtils2.isEmpty(partnerInfo.getDepartment())) {
            holder.dividerLine.setVisibility(View.VISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
        }

        // An empty company name, or one equal to the extfriend_recommend_unsetting text, is shown
        // as the not_join_team text; any other name is shown as is.
        String companyName = StringUtils2.isEmpty(partnerInfo.getCompanyName())
                || ResourceUtils.getString2(R.string.extfriend_recommend_unsetting).equals(partnerInfo.getCompanyName())
                ? ResourceUtils.getString2(R.string.not_join_team) : partnerInfo.getCompanyName();
        ViewVisibilityUtil.setTextOrHide(true, companyName, holder.companyNameText);

        // Tests the raw company name, not the display text above, so an entry with an empty name
        // gets no authentication mark even when isAuth is true.
        boolean showAuthentication = partnerInfo.isAuth() && !StringUtils2.isEmpty(partnerInfo.getCompanyName());
        ViewVisibilityUtil.setImageOrHide(showAuthentication, R.drawable.authentication_tip_mark, holder.companyIcon);

        // Only the exact upper-case values FEMALE and MALE show an icon; SECRECY, null or an empty
        // gender hide it.
        if (partnerInfo.getGender() != null && !StringUtils2.isEmpty(partnerInfo.getGender())) {
            switch (partnerInfo.getGender()) {
                case "FEMALE":
                    ViewVisibilityUtil.setImageOrHide(true, R.drawable.profile_tip_female, holder.sexIcon);
                    break;
                case "MALE":
                    ViewVisibilityUtil.setImageOrHide(true, R.drawable.profile_tip_male, holder.sexIcon);
                    break;
                case "SECRECY":
                    holder.sexIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            holder.sexIcon.setVisibility(View.GONE);
        }
        // Recommended contacts hide the red dot and the gender icon, overriding the gender set
        // above, and their bottom line names the contact.
        if (partnerInfo.isRecommendContact()) { //recommendContact
            holder.redPoint.setVisibility(View.INVISIBLE);
            holder.sexIcon.setVisibility(View.GONE);
            ViewVisibilityUtil.setTextIfNotEmpty(null, holder.bottomTitle);
            ViewVisibilityUtil.setTextIfNotEmpty(ResourceUtils.getString2(R.string.contact_friend) + ": " + partnerInfo.getName(), holder.bottomContent);
            // Disabled labels here drop the background and set right padding to 0; status 6 uses
            // colour fc3 and status 1 uses fc3_50. Any status other than 6 or 1 gets the enabled
            // add button.
            if (partnerInfo.getStatus() == 6) {
                holder.actionButton.setText(ResourceUtils.getString2(R.string.already_add));
                holder.actionButton.setEnabled(false);
                holder.actionButton.setClickable(false);
                holder.actionButton.setFocusable(false);
                holder.actionButton.setBackgroundResource(0);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3));
                holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), 0, holder.actionButton.getPaddingBottom());

            } else if (partnerInfo.getStatus() == 1) {//未确认
                holder.actionButton.setText(ResourceUtils.getString2(R.string.extfriend_recommend_unconfirm));
                holder.actionButton.setEnabled(false);
                holder.actionButton.setClickable(false);
                holder.actionButton.setFocusable(false);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3_50));
                holder.actionButton.setBackgroundResource(0);
                holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), 0, holder.actionButton.getPaddingBottom());

            } else {//添加

                bindActionButton(position, holder);
            }

        } else {

            // Working the condition through: with isRead false the inner isRead is also false, so
            // the dot shows only for an unread entry whose fromUserId differs from Me.get()'s user
            // id. A read entry, or an unread one sent from that id, hides it.
            if (!partnerInfo.isRead() && (partnerInfo.isRead() || !Me.get().getUserId().equals(partnerInfo.getFromUserId()))) {
                holder.redPoint.setVisibility(View.VISIBLE);
            } else {
                holder.redPoint.setVisibility(View.INVISIBLE);
            }
            // A non-empty message is prefixed with the me or other label, chosen by whether
            // fromUserId matches Me.get()'s user id. A null or empty message gives content of a
            // single space (" " + ""), which case 0 below replaces with the contact line.
            String content;
            if (partnerInfo.getMsg() != null && !StringUtils2.isEmpty(partnerInfo.getMsg())) {

                if (Me.get().getUserId().equals(partnerInfo.getFromUserId())) {
                    ViewVisibilityUtil.setTextIfNotEmpty(null, holder.bottomTitle);
                    content = "" + ResourceUtils.getString2(R.string.me) + ": " + partnerInfo.getMsg();
                } else {
                    ViewVisibilityUtil.setTextIfNotEmpty(null, holder.bottomTitle);
                    content = "" + ResourceUtils.getString2(R.string.other) + ": " + partnerInfo.getMsg();
                }
            } else {
                content = " " + (partnerInfo.getMsg() == null ? "" : partnerInfo.getMsg());
            }
            ViewVisibilityUtil.setTextIfNotEmpty(content, holder.bottomContent);

            // Each case runs after bottomContent was set above, so a case that writes it replaces
            // the message text. Status values outside 0, 1, 2, 4 and 6 change nothing further
            // here.
            switch (partnerInfo.getStatus()) {
                case 0:
                    bindActionButton(position, holder);
                    if (partnerInfo.getMsg() == null || StringUtils2.isEmpty(partnerInfo.getMsg())) {
                        ViewVisibilityUtil.setTextIfNotEmpty(null, holder.bottomTitle);
                        String contactFriend = ResourceUtils.getString2(R.string.contact_friend) + ": " + partnerInfo.getName();
                        ViewVisibilityUtil.setTextIfNotEmpty(contactFriend, holder.bottomContent);
                    }
                    break;
                case 1:
                    bindActionButton(position, holder);
                    // An empty extId shows the contact line. Then, if fromUserId matches
                    // Me.get()'s user id, the already-sent text is written last and replaces it.
                    if (partnerInfo.getExtId() == null || StringUtils2.isEmpty(partnerInfo.getExtId())) {
                        ViewVisibilityUtil.setTextIfNotEmpty(null, holder.bottomTitle);
                        String contactFriend = ResourceUtils.getString2(R.string.contact_friend) + ": " + partnerInfo.getName();
                        ViewVisibilityUtil.setTextIfNotEmpty(contactFriend, holder.bottomContent);
                    }
                    if (Me.get().getUserId().equals(partnerInfo.getFromUserId())) {
                        ViewVisibilityUtil.setTextIfNotEmpty(null, holder.bottomTitle);
                        ViewVisibilityUtil.setTextIfNotEmpty(ResourceUtils.getString2(R.string.new_outer_friend_list_add_already_send), holder.bottomContent);
                    }

                    break;
                case 2:
                    // The only case that wires onAcceptClick. It uses the same symmetric padding
                    // as bindActionButton but its own colour fc6 and background bg_male_btn.
                    holder.actionButton.setText(ResourceUtils.getString2(R.string.accept));
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setClickable(true);
                    holder.actionButton.setFocusable(true);
                    holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingBottom());
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc6));
                    holder.actionButton.setBackgroundResource(R.drawable.bg_male_btn);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAcceptClick(position);
                        }
                    });
                    break;
                case 4:
                    // When Me.get()'s ext id equals invitedExtId, the button becomes a disabled
                    // already_reject label. Otherwise the add button comes back and the bottom
                    // line shows the new_outer_friend_list_reject text.
                    if (Me.get().getExtId().equals(partnerInfo.getInvitedExtId())) {
                        holder.actionButton.setText(ResourceUtils.getString2(R.string.already_reject));
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setClickable(false);
                        holder.actionButton.setFocusable(false);
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3_50));
                        holder.actionButton.setBackgroundResource(0);
                        holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), 0, holder.actionButton.getPaddingBottom());
                    } else {
                        bindActionButton(position, holder);
                        ViewVisibilityUtil.setTextIfNotEmpty(null, holder.bottomTitle);
                        ViewVisibilityUtil.setTextIfNotEmpty(ResourceUtils.getString2(R.string.new_outer_friend_list_reject), holder.bottomContent);
                    }

                    break;
                case 6:
                    holder.actionButton.setText(ResourceUtils.getString2(R.string.already_add));
                    holder.actionButton.setEnabled(false);
                    holder.actionButton.setClickable(false);
                    holder.actionButton.setFocusable(false);
                    holder.actionButton.setBackgroundResource(0);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3));
                    holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), 0, holder.actionButton.getPaddingBottom());
                    // The disabled already_add label is always shown; the accept text replaces the
                    // bottom line only when the partner's extId equals Me.get()'s ext id.
                    if (Me.get().getExtId().equals(partnerInfo.getExtId())) {
                        ViewVisibilityUtil.setTextIfNotEmpty(null, holder.bottomTitle);
                        ViewVisibilityUtil.setTextIfNotEmpty(ResourceUtils.getString2(R.string.new_outer_friend_list_accept), holder.bottomContent);
                    }
                    break;
                default:
                    break;
            }
        }

        if (!StringUtils2.isEmpty(partnerInfo.getName())) {
            ViewVisibilityUtil.setTextOrHide(true, partnerInfo.getName(), holder.nameText);
        } else {

            ViewVisibilityUtil.setTextOrHide(true, partnerInfo.getName(), holder.nameText);
        }

        return convertView;
    }

    /**
     * Puts the button in its enabled add state: text, colour fc1, bg_btn_common and right padding
     * copied from the left (left 16 gives right 16). This undoes the 0 that disabled states leave
     * on a recycled row. A fresh listener captures the position so taps report this row to
     * onAddClick.
     */
    private void bindActionButton(final int position, RecommendViewHolder holder) {
        holder.actionButton.setText(ResourceUtils.getString2(R.string.extfriend_recommend_add));
        holder.actionButton.setEnabled(true);
        holder.actionButton.setClickable(true);
        holder.actionButton.setFocusable(true);
        holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc1));
        holder.actionButton.setBackgroundResource(R.drawable.bg_btn_common);
        holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingBottom());
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick(position);
            }
        });
    }


    /**
     * Caches the row's views once per inflation, using the ids of the shared
     * recommend_item_new_outer_friend layout except the text avatar.
     */
    private class RecommendViewHolder {
        private LinearLayout mainLayout;
        private ImageView avatarView;
        private ImageView redPoint;
        private TextView nameText;
        private ImageView cardIcon;
        private ImageView sexIcon;
        private TextView column1Text;
        private View dividerLine;
        private TextView column2Text;
        private TextView companyNameText;
        private ImageView companyIcon;
        private TextView actionButton;
        private View deptLine;
        private TextView bottomTitle;
        private TextView bottomContent;

        public RecommendViewHolder(View convertView) {
            this.mainLayout = (LinearLayout) convertView.findViewById(R.id.lv_item_main);
            this.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            this.redPoint = (ImageView) convertView.findViewById(R.id.iv_red_point);
            this.nameText = (TextView) convertView.findViewById(R.id.tv_mid_1st_name);
            this.cardIcon = (ImageView) convertView.findViewById(R.id.iv_mid_1st_card);
            this.sexIcon = (ImageView) convertView.findViewById(R.id.iv_mid_1st_sex);
            this.column1Text = (TextView) convertView.findViewById(R.id.tv_mid_sec_col_1_content);
            this.dividerLine = convertView.findViewById(R.id.tv_mid_sec_col_divide_line);
            this.column2Text = (TextView) convertView.findViewById(R.id.tv_mid_sec_col_2_content);
            this.companyNameText = (TextView) convertView.findViewById(R.id.tv_mid_3rd_company_name);
            this.companyIcon = (ImageView) convertView.findViewById(R.id.iv_mid_3rd_company_icon);
            this.actionButton = (TextView) convertView.findViewById(R.id.item_button);
            this.deptLine = convertView.findViewById(R.id.ll_dept_name_line);
            this.bottomTitle = (TextView) convertView.findViewById(R.id.tv_bottom_title);
            this.bottomContent = (TextView) convertView.findViewById(R.id.tv_bottom_content);

        }
    }
}
