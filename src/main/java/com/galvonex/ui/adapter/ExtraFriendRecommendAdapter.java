/*
 * Shows recommended external contacts with a photo, name, company, a certification tag and per-row
 * actions. Each row reports clicks through OnRecommendActionListener with the position captured at
 * bind time, leaving the caller to act on the partners list and refresh it. bindItem sets every
 * view's text, tag and state from one RecommendPartnerInfo. The standard adapter callbacks route
 * to createHolder and bindItem.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.RecommendPartnerInfo;

import java.util.List;

public class ExtraFriendRecommendAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<RecommendPartnerInfo> partners;

    public ExtraFriendRecommendAdapter(Context context, List<RecommendPartnerInfo> partners) {
        this.context = context;
        this.partners = partners;
    }

    public interface OnRecommendActionListener {
        void onIgnore(int pos);

        void onAdd(int pos);

        void onPersonClick(int pos);
    }

    /**
     * Every click handler calls this without a null check, so it must be set before any row can be
     * clicked.
     */
    private OnRecommendActionListener listener;

    public void setOnRecommendActionListener(OnRecommendActionListener listener) {
        this.listener = listener;
    }

    public void bindItem(ViewHolder holder, final int pos) {
        RecommendPartnerInfo person = partners.get(pos);
        // A null entry skips binding and leaves the recycled row's old content in place.
        if (person == null) return;
        ImageLoaderUtils.displayDefaultCircle(context, person.getPhotoUrl(), holder.photoView, R.drawable.common_img_people);

        // An empty name falls back to the phone.
        holder.nameView.setText(StringUtils2.isEmpty(person.getName()) ? person.getPhone() : person.getName());
        if (!StringUtils2.isEmpty(person.getCompanyName())) {
            holder.companyView.setText(person.getCompanyName());

            // VIP outranks certification: a positive vip type shows the VIP tag even when isAuth
            // is true.
            if (person.getVipType() > 0) {
                ActivityUtils.setEndDrawable(holder.companyView, R.drawable.common_tip_vip);
            } else if (person.isAuth()) {
                ActivityUtils.setEndDrawable(holder.companyView, R.drawable.common_tip_attestation);
            } else {
                // Tags are cleared explicitly because a recycled row may still carry one.
                ActivityUtils.clearDrawables(holder.companyView);
            }
        } else {
            // Without a company, a placeholder string shows and no tag is drawn.
            holder.companyView.setText(context.getString(R.string.extfriend_recommend_unsetting));
            ActivityUtils.clearDrawables(holder.companyView);
        }

        // Status 1 shows the unconfirmed text and disables the add button. Any other status shows
        // the add icon and text and re-enables the button, undoing a recycled row's disabled
        // state.
        if (person.getStatus() == 1) {
            holder.addIcon.setVisibility(View.GONE);
            holder.addText.setText(context.getString(R.string.extfriend_recommend_unconfirm));
            holder.addButton.setClickable(false);
            holder.addButton.setEnabled(false);
            holder.addButton.setFocusable(false);
        } else {
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.addText.setText(context.getString(R.string.extfriend_recommend_add));
            holder.addButton.setClickable(true);
            holder.addButton.setEnabled(true);
            holder.addButton.setFocusable(true);
        }

        // A divider goes under every row except the last, so a list of one shows none.
        if (partners != null && partners.size() > 0 && pos != partners.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // Hidden regardless of status, so adding is reached through addArrow, which triggers the
        // same onAdd.
        holder.addButton.setVisibility(View.GONE);

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is the index captured when this row was bound, not a live lookup.
                listener.onAdd(pos);
            }
        });

        holder.addArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdd(pos);
            }
        });

        holder.ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIgnore(pos);
            }
        });


        // Tapping the person area reports onPersonClick with the same bound position.
        holder.personInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPersonClick(pos);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView ignoreView;
        TextView nameView;
        TextView companyView;
        ImageView photoView;

        LinearLayout addButton;
        ImageView addIcon;
        TextView addText;

        ImageView addArrow;
        View divider;

        RelativeLayout personInfoView;

        /**
         * Looks up each view once per inflated row, so bindItem only sets values.
         */
        public ViewHolder(View view) {
            super(view);
            ignoreView = (TextView) view.findViewById(R.id.tv_recommend_ignore);
            nameView = (TextView) view.findViewById(R.id.tv_recommend_name);
            companyView = (TextView) view.findViewById(R.id.tv_recommend_company);
            photoView = (ImageView) view.findViewById(R.id.iv_recommend_photo);

            addButton = (LinearLayout) view.findViewById(R.id.ll_recommend_addfriend);
            addIcon = (ImageView) view.findViewById(R.id.iv_recommend_add_icon);
            addText = (TextView) view.findViewById(R.id.tv_recommend_add_text);

            addArrow = (ImageView) view.findViewById(R.id.iv_add_extfriend_right);

            divider = view.findViewById(R.id.recommend_divide_line);

            personInfoView = (RelativeLayout) view.findViewById(R.id.rl_recommend_personinfo);
        }
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.extrafriend_recommend_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // partners is the caller's list and its size is read on every call, so changes show up
        // after the caller notifies.
        return partners.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
