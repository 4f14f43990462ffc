/*
 * Lists feature entries for one assistant card. Each row shows a title, a description and a logo
 * drawn in the bean's logo style. A call icon appears when the entry's url is a phone or free-call
 * scheme, and a divider separates each row from the next. bindItem tags the row layout with its
 * SFeatureInfo, and the holder keeps the card's SVoiceModel. A click reads the tag and opens its
 * url. AssistantHelper may claim the url inside AssistantActivity; otherwise SchemeRouter opens it
 * while an ActivityAutoFinisher honours the model's keep-alive flag.
 */
package com.galvonex.assistant.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.ActivityAutoFinisher;
import com.galvonex.assistant.helper.AssistantHelper;
import com.galvonex.assistant.net.model.SCardTypeInfoListBean.SFeatureInfo;
import com.galvonex.assistant.net.model.SVoiceModel;
import com.galvonex.assistant.ui.AssistantActivity;

import java.util.List;

public class FindFeatureInfoAdapter extends RecyclerView.Adapter<FindFeatureInfoAdapter.FeatureViewHolder> {

    private List<SFeatureInfo> features;
    private SVoiceModel voiceModel;

    public FindFeatureInfoAdapter(List<SFeatureInfo> features, SVoiceModel voiceModel) {
        this.features = features;
        this.voiceModel = voiceModel;
    }

    private void loadLogo(SFeatureInfo bean, ImageView logoIcon) {
        // Switching on a String needs a non-null style. Any value other than "square" or "circle",
        // including an empty string, falls to the default rounded-corner loader.
        switch (bean.getLogoStyle()) {
            case "square":
                ImageLoaderUtils.displayImageWithDefault(logoIcon.getContext(), bean.getLogo(), logoIcon,
                        R.drawable.bg_common_item_avatar_bg);
                break;
            case "circle":
                ImageLoaderUtils.displayDefaultCircle(logoIcon.getContext(), bean.getLogo(), logoIcon,
                        R.drawable.bg_common_item_avatar_bg);
                break;
            default:
                ImageLoaderUtils.displayRoundedImageCorner(logoIcon.getContext(), bean.getLogo(), logoIcon,
                        R.drawable.bg_common_item_avatar_bg, 4);
                break;
        }
    }

    @Override
    @NonNull
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return this.inflateViewHolder(viewGroup, i);
    }

    public void bindItem(@NonNull FeatureViewHolder holder, int i) {
        SFeatureInfo bean = getFeature(i);
        // A position with no bean (past the end, or an empty list) leaves the recycled views as
        // they were, and only the model is refreshed.
        if (bean != null) {
            holder.titleView.setText(bean.getTitle());
            holder.descView.setText(bean.getDescription());
            loadLogo(bean, holder.logoIcon);

            // The call icon shows if either the free-call or the tel check accepts the url;
            // otherwise it is removed from layout.
            holder.funcIcon.setVisibility(SchemeRouter.isFreeCallScheme(bean.getUrl())
                    || SchemeRouter.isTelScheme(bean.getUrl()) ? View.VISIBLE : View.GONE);
            holder.contentLayout.setTag(bean);
            // The divider is hidden only on the last row: with 3 features, rows 0 and 1 show one
            // and row 2 does not.
            holder.divider.setVisibility(i != getItemCount() - 1 ? View.VISIBLE : View.GONE);
        }
        holder.setVoiceModel(voiceModel);
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.isEmpty(features) ? 0 : features.size();
    }

    public FeatureViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FeatureViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_assistant_feature_item, viewGroup, false));
    }

    public SFeatureInfo getFeature(int i) {
        // Returns null for a null or empty list and for any index at or past the size; a negative
        // index is passed to List.get.
        if (features == null || features.size() <= 0 || i >= features.size()) {
            return null;
        } else {
            return features.get(i);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder featureViewHolder, int i) {
        bindItem(featureViewHolder, i);
    }

    static final class FeatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View contentLayout;
        private ImageView funcIcon;
        private ImageView logoIcon;
        private TextView descView;
        private TextView titleView;
        private View divider;

        private SVoiceModel voiceModel;

        FeatureViewHolder(View view) {
            super(view);
            contentLayout = view.findViewById(R.id.ll_content);
            funcIcon = (ImageView) view.findViewById(R.id.iv_func);
            logoIcon = (ImageView) view.findViewById(R.id.iv_logo);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            divider = view.findViewById(R.id.divider);
            contentLayout.setOnClickListener(this);
        }

        public void setVoiceModel(SVoiceModel model) {
            this.voiceModel = model;
        }

        @Override
        public void onClick(View view) {
            // Only the content layout reacts, and only when it carries a feature bean set by
            // bindItem.
            if (view == contentLayout && view.getTag() != null && view.getTag() instanceof SFeatureInfo) {
                SFeatureInfo feature = (SFeatureInfo) view.getTag();
                String url = feature.getUrl();
                // Only inside AssistantActivity can the helper claim the url and end the click.
                // Otherwise the url goes to the scheme router.
                if (view.getContext() instanceof AssistantActivity)
                    if (AssistantHelper.handleUrlJump((AssistantActivity) view.getContext(), url)) {
                        return;
                    }
                // The view's context is cast to Activity. Keep-alive is false when there is no
                // card model.
                ActivityAutoFinisher activityAutoFinisher = new ActivityAutoFinisher((Activity) view.getContext());
                activityAutoFinisher.setKeepAlive(voiceModel != null && voiceModel.isKeepAlive());
                SchemeRouter.openUrl(view.getContext(), url, null, null);

                // Success is reported right after the url is handed to the router.
                activityAutoFinisher.onResult(true);
            }
        }
    }

}
