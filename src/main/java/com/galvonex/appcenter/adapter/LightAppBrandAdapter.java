/*
 * ListView adapter for LightAppBrand entries, where each row shows the brand logo, name and an
 * optional note. getView first checks by root id that a recycled view really is one of this
 * adapter's rows, then passes it on to the base getView. bindItem fills the row through a
 * LightAppBrandViewHolder cached in the view's tag.
 */
package com.galvonex.appcenter.adapter;

import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.galvonex.appcenter.AppCenterR;
import com.galvonex.appcenter.entity.LightAppBrand;

public class LightAppBrandAdapter extends CommonListAdapter<LightAppBrand> {
    public LightAppBrandAdapter(Activity activity) {
        super(activity, AppCenterR.LayoutRes.fag_app_category_list_item);
    }

    @Override
    protected void bindItem(LightAppBrand item, View view, int position) {
        // A null tag means a freshly inflated row, so the holder is built and stored once and
        // reused on later binds.
        LightAppBrandViewHolder holder = (LightAppBrandViewHolder) view.getTag();
        if (holder == null) {
            holder = new LightAppBrandViewHolder(view);
            view.setTag(holder);
        }
        ImageLoaderUtils.loadImage(context, item.logoPath, holder.logoView, AppCenterR.DrawableRes.app_img_app_normal);
        holder.nameView.setText(item.brandName);
        // Both branches set visibility, because a reused row may still carry the state of its
        // previous item; an empty note hides the detail line.
        if (StringUtils.isEmpty(item.note)) {
            holder.detailView.setVisibility(View.GONE);
        } else {
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(item.note);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view with any other root id is replaced by null so the base class builds a fresh row,
        // because bindItem casts the tag to LightAppBrandViewHolder and a foreign tag would not
        // match.
        if (convertView != null && convertView.getId() != AppCenterR.IdRes.app_category_list_item) {
            //getView时有可能接收的是非复用的viewHolder
            return super.getView(position, null, parent);
        }
        return super.getView(position, convertView, parent);
    }


    private class LightAppBrandViewHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView detailView;

        public LightAppBrandViewHolder(View rootView) {
            logoView = (ImageView) rootView.findViewById(AppCenterR.IdRes.app_category_list_item_logo);
            nameView = (TextView) rootView.findViewById(AppCenterR.IdRes.app_category_list_item_tv_name);
            detailView = (TextView) rootView.findViewById(AppCenterR.IdRes.app_category_list_item_tv_detail);
        }
    }
}
