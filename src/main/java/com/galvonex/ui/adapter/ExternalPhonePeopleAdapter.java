/*
 * Lists phone contacts as cards built on recommend_item_new_outer_friend, the same item layout
 * RecommendPartnerAdapter uses. This adapter fills only a text avatar, a name, a fixed company
 * line, an action button and a bottom contact line. getView reuses recycled rows through
 * PhonePeopleViewHolder, resets every shared field it does not use, then fills the row from the
 * PhonePeople at that position. The action button reports taps by position through
 * OnInviteClickListener, which the host sets with setInviteListener. Only contacts not flagged as
 * unconfirmed get an enabled button.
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
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;

import java.util.List;

public class ExternalPhonePeopleAdapter extends BaseAdapter {

    private List<PhonePeople> people;
    private Context context;

    public ExternalPhonePeopleAdapter(Context context, List<PhonePeople> people) {
        this.context = context;
        this.people = people;
    }

    /**
     * Read only inside the action button's click handler, so it has to be set before an enabled
     * button is tapped; it receives the row position, not the PhonePeople itself.
     */
    private OnInviteClickListener listener;

    public void setInviteListener(OnInviteClickListener listener) {
        this.listener = listener;
    }


    public interface OnInviteClickListener {
        void onInviteClick(int pos);
    }

    /**
     * Five avatar backgrounds; bindAvatarText picks an index from 0 to 4, so this length and the
     * multiplier there must change together.
     */
    int res[] = {R.drawable.bg_shape_createcompany_member,
            R.drawable.bg_shape_createcompany_member1,
            R.drawable.bg_shape_createcompany_memmber2,
            R.drawable.bg_shape_createcompany_memmber3,
            R.drawable.bg_shape_createcompany_memmber4};

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PhonePeople phonePeople = people.get(position);
        PhonePeopleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item_new_outer_friend, null);
            holder = new PhonePeopleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhonePeopleViewHolder) convertView.getTag();
        }

        // A recycled row may come from any position, so each bind sets every view this layout
        // offers but this adapter does not fill: the photo avatar, red dot, gender and extra
        // columns are hidden and the text avatar is shown.
        holder.redPoint.setVisibility(View.INVISIBLE);
        holder.sexIcon.setVisibility(View.GONE);
        holder.column1Text.setVisibility(View.GONE);
        holder.column2Text.setVisibility(View.GONE);
        holder.dividerLine.setVisibility(View.GONE);
        holder.companyIcon.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.GONE);
        holder.avatarText.setVisibility(View.VISIBLE);

        bindAvatarText(holder.avatarText, phonePeople.getNumberFixed());
        holder.nameText.setText(phonePeople.getName());
        holder.cardIcon.setImageResource(R.drawable.extfriend_tips_grey);
        holder.companyNameText.setText(ResourceUtils.getString2(R.string.user_not_use_yzj));

        // The card itself is made non-interactive, so only the action button takes taps.
        holder.mainLayout.setBackgroundResource(R.drawable.common_extfriend_card_bg);
        holder.mainLayout.setEnabled(false);
        holder.mainLayout.setClickable(false);
        holder.mainLayout.setFocusable(false);

        // Unconfirmed contacts get a flat, disabled label with no background and right padding 0,
        // so the text sits flush. The other branch restores a button background and sets right
        // padding equal to the left (left 16 gives right 16). On recycled rows, each branch must
        // set every attribute the other one changes.
        if (phonePeople.isNotConfirm()) {//未确认
            holder.actionButton.setText(context.getString(R.string.extfriend_recommend_unconfirm));
            holder.actionButton.setEnabled(false);
            holder.actionButton.setClickable(false);
            holder.actionButton.setFocusable(false);
            holder.actionButton.setBackgroundResource(0);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3));
            holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), 0, holder.actionButton.getPaddingBottom());
        } else {//添加
            holder.actionButton.setText(context.getString(R.string.extfriend_recommend_add));
            holder.actionButton.setEnabled(true);
            holder.actionButton.setClickable(true);
            holder.actionButton.setFocusable(true);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.fc1));
            holder.actionButton.setBackgroundResource(R.drawable.bg_btn_common);
            holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingTop(), holder.actionButton.getPaddingLeft(), holder.actionButton.getPaddingBottom());
        }
        // Falls back to the fixed number when the name is empty, giving the contact_friend label,
        // a colon and the number.
        if (StringUtils2.isEmpty(phonePeople.getName())) {
            holder.bottomContent.setText(ResourceUtils.getString2(R.string.contact_friend) + ":" + phonePeople.getNumberFixed());
        } else {
            holder.bottomContent.setText(ResourceUtils.getString2(R.string.contact_friend) + ":" + phonePeople.getName());
        }
        // A new listener is attached on each bind so a recycled button reports the position it now
        // shows rather than the one it was first built for.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInviteClick(position);
            }
        });

        return convertView;
    }

    /**
     * Shows the last two characters of the number on a randomly chosen background. Only numbers
     * longer than two characters produce text: "13812345678" gives "78", while a number of two
     * characters or fewer leaves the avatar text empty.
     */
    private void bindAvatarText(TextView textView, String number) {
        String lastTwo = "";

        if (!StringUtils2.isEmpty(number)) {
            if (number.length() > 2) {
                lastTwo = number.substring(number.length() - 2, number.length());
            }
        }
        // Math.random() is in [0, 1), so the product is in [0, 5) and the cast gives 0 to 4,
        // always a valid index into res. The pick is redrawn on every bind, so a row's background
        // can differ each time it is rebound.
        int position = (int) (Math.random() * 5);
        textView.setText(lastTwo);
        textView.setBackgroundResource(res[position]);
    }

    /**
     * Caches the row's views from one findViewById pass so rebinding a recycled row does no
     * lookups; it mirrors RecommendViewHolder and adds the text avatar.
     */
    private class PhonePeopleViewHolder {
        private LinearLayout mainLayout;
        private ImageView avatarView;
        private TextView avatarText;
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

        public PhonePeopleViewHolder(View convertView) {
            this.mainLayout = (LinearLayout) convertView.findViewById(R.id.lv_item_main);
            this.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            this.avatarText = (TextView) convertView.findViewById(R.id.tv_avatar);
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
