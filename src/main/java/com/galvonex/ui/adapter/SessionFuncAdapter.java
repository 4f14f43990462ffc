/*
 * Supplies the rows of a function list from a LinkedHashMap, finding each position's entry by
 * walking the map's keys in insertion order. Each row's container holds a BadgeView in its tag. A
 * click hides that badge and then forwards the container view to the listener given to the
 * constructor. Icons load from the network for http or https strings, otherwise through
 * AppListManager, with a default image as fallback.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ImageCaptureUtil;
import com.galvonex.domain.AppItem;
import com.galvonex.utils.AppListManager;

import java.util.LinkedHashMap;
import java.util.Set;

public class SessionFuncAdapter extends BaseAdapter implements OnClickListener {
    /**
     * The map's insertion order is the row order, and getCount is its size.
     */
    private LinkedHashMap mAppMap;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private OnClickListener mOnClickListener;
    private ColorStateList mColorStateList;

    /**
     * Stores the map reference without copying it, so later changes to that map appear after the
     * next notifyDataSetChanged.
     */
    public SessionFuncAdapter(Activity mActivity, LinkedHashMap<String, AppItem> mAppMap,
                              OnClickListener listener) {
        super();
        this.mActivity = mActivity;
        this.mInflater = LayoutInflater.from(mActivity);
        this.mAppMap = mAppMap;
        this.mOnClickListener = listener;

        int pressTextColor = mActivity.getResources().getColor(R.color.session_message_function_text_normal);
        int normalTextColor = mActivity.getResources().getColor(R.color.session_message_function_text_press);
        mColorStateList = ImageCaptureUtil.createColorStateList(normalTextColor, normalTextColor, pressTextColor,
                pressTextColor);

    }

    @Override
    public int getCount() {
        return mAppMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers cannot resolve a row through getItem, because getView reads the map directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FuncItemHolder holder = null;
        BadgeView badgeView = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.session_func_item, null);
            holder = new FuncItemHolder(convertView);

            // The badge is created once per inflated row and kept in the container's tag, so a
            // recycled row reuses it.
            badgeView = new BadgeView(mActivity, holder.itemContainer);
            badgeView.setBadgePosition(2);
            holder.itemContainer.setTag(badgeView);
            // The badge is hidden before delegating, so the dot clears as soon as the row is
            // tapped.
            holder.itemContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    BadgeView badgeView = (BadgeView) v.getTag();
                    if (badgeView != null) {
                        badgeView.hide();
                    }

                    SessionFuncAdapter.this.onClick(v);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (FuncItemHolder) convertView.getTag();
            badgeView = (BadgeView) holder.itemContainer.getTag();
        }

        // Linear walk: for keys a, b and c at position 2, i counts 0, 1, 2 and binds c. A position
        // at or past the size leaves the row as it was.
        int i = 0;
        Set<String> set = mAppMap.keySet();
        for (String key : set) {
            if (i == position) {
                Pair<String, AppItem> pair = (Pair<String, AppItem>) mAppMap.get(key);
                holder.nameView.setText(pair.second.getAppName());
                // A recycled row may hold the previous icon in either slot, since the network path
                // sets the image and the local path sets the background, so both are cleared.
                holder.icon.setImageDrawable(null);
                holder.icon.setBackgroundDrawable(null);
                if (pair.second.getIconUrl().startsWith("http://") || pair.second.getIconUrl().startsWith("https://")) {
                    ImageLoaderUtils.displayImageWithDefault(MelvenixApplication.getContext(), pair.second.getIconUrl(), holder.icon, R.drawable.app_img_app_normal);
                } else {
                    try {
                        holder.icon.setBackgroundDrawable(AppListManager.getDrawable(pair.second.getIconUrl()));
                    } catch (Resources.NotFoundException e) {
                        holder.icon.setImageResource(R.drawable.app_img_app_normal);
                    }
                }
                // The badge starts hidden on every bind, so a recycled row shows a dot only if one
                // of the checks below matches.
                badgeView.hide();
                // The add entry is matched by its display text against the string resource.
                if (TextUtils.equals(pair.second.getAppName(), mActivity.getString(R.string.sessison_func_add_light_app))) {
                    if (AppPrefs.isFlagEnabled("first_manager_group_app")) {
                        badgeView.showCustomDot(true, 9, 2);
                    }
                }
                if (pair.second.getIsNew() == 1) {
                    badgeView.showCustomDot(true, 9, 2);
                }
                // The container's tag is the badge and the badge's tag is the item, so a click
                // handler can reach the item through v.getTag().getTag().
                badgeView.setTag(pair.second);
                break;
            }
            i++;
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // With no listener, a click only hides the badge.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    private class FuncItemHolder {
        public ImageView icon;
        public TextView nameView;
        public View itemContainer;

        public FuncItemHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.session_func_item_icon);
            nameView = (TextView) view.findViewById(R.id.session_func_item_text);
            itemContainer = view.findViewById(R.id.ll_btn_item);
        }
    }
}
