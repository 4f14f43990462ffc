/*
 * A drop-down popup that lists menu items built from two ordered maps and forwards a row tap to a
 * listener. Tapping the mask area dismisses it. setItems clears and refills mActionItems, the list
 * the adapter was given in the constructor, then notifies the adapter. It also puts the longest
 * title, with that item's icon, into the separate extra text view. The click listener is only set
 * in setItems, so rows tapped before that call do nothing.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.adapter.PopupGroupFileAdapter;
import com.melvenix.android.ui.baseview.impl.PopMenuItem;
import com.melvenix.android.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 下拉列表popupwindow
 */
public class ActionPopupWindow extends PopupWindow {
    private Context mContext;

    private ListView mListView;

    private LinearLayout maskView;
    private TextView extraText;

    private PopupGroupFileAdapter adapter;

    /**
     * Handed to the adapter in the constructor, so setItems clears and refills this same list
     * instead of replacing it.
     */
    private ArrayList<PopMenuItem> mActionItems = new ArrayList<PopMenuItem>();

    private OnActionItemClickListener itemListener = null;

    public ActionPopupWindow(Context context, int width, int height, int animationStyle) {
        super(context);
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.pop_groupfile, null));
        setAnimationStyle(animationStyle);

        // Called for its side effect of caching mListView; without it the adapter assignment below
        // would hit a null list view.
        getListView();
        extraText= (TextView) this.getContentView().findViewById(R.id.popup_extra);
        // A tap on the mask view dismisses the popup.
        if (null == maskView) {
            maskView = (LinearLayout) getContentView().findViewById(R.id.pop_menu_mask);
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        adapter = new PopupGroupFileAdapter(mContext, mActionItems);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != itemListener) {
                    // The position indexes mActionItems directly, so the adapter rows and this
                    // list must stay in the same order.
                    itemListener.onItemSelected(mActionItems.get(position), position);
                }
            }
        });
    }

    /**
     * Keeps the first item whose title is strictly longer than every earlier one, so ties go to
     * the earlier item; for titles "ab", "cde", "xyz" it returns "cde". Null or empty input gives
     * null.
     */
    private PopMenuItem findLongestItem(List<PopMenuItem> items){
        if(items==null || items.isEmpty()){
            return null;
        }
        PopMenuItem longestItem=null;
        for(PopMenuItem item:items){
            if(longestItem==null || item.mTitle.length()>longestItem.mTitle.length()){
                longestItem=item;
            }
        }
        return longestItem;
    }

    public static ActionPopupWindow create(Context context) {
        // Sizes the popup to its content and uses the title bar popup animation.
        return new ActionPopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.titlebar_popupwindow_anim);
    }

    /**
     * Walks both maps' key sets in step and stops when either runs out, so the item count is the
     * smaller map size. Title map values are drawable ids, and a null value means no icon.
     * Selection is looked up by the title key, not by the selected map's own key order. Example:
     * titles {A→iconA, B→null} with selected {A→true} yields only item A, marked selected.
     */
    public void setItems(final Context context, LinkedHashMap<Integer, Integer> itemTitles,
                         LinkedHashMap<Integer, Boolean> selected, OnActionItemClickListener listener) {
        mActionItems.clear();
        Set<Integer> keys = itemTitles.keySet();
        Iterator<Integer> itKey = keys.iterator();
        Set<Integer> keysSelected = selected.keySet();
        Iterator<Integer> itSelected = keysSelected.iterator();
        int key;
        int selectValue;
        PopMenuItem item = null;
        while (itKey.hasNext() && itSelected.hasNext()) {
            key = itKey.next();
            selectValue = itSelected.next();
            if (itemTitles.get(key) == null) {
                item = new PopMenuItem(context, key);
            } else {
                item = new PopMenuItem(context, key, itemTitles.get(key));
            }

            // The null check avoids unboxing a missing Boolean. Items are new on each call, so the
            // flag is only ever set, never cleared.
            if (selected.get(key) != null && selected.get(key)) {
                item.selected = true;
            }

            if (item != null) {
                mActionItems.add(item);
            }
        }

        this.itemListener = listener;
        adapter.notifyDataSetChanged();
        // At least one item must have been built, because the result is dereferenced on the next
        // line.
        PopMenuItem theLongestOne=findLongestItem(mActionItems);
        extraText.setText(theLongestOne.titleResId);
        // The icon is looked up again by the title id. A null entry clears any drawable left on
        // the view from an earlier call.
        if (itemTitles.get(theLongestOne.titleResId) == null) {
            ActivityUtils.clearDrawables(extraText);
        }else{
            extraText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(itemTitles.get(theLongestOne.titleResId)), null);
        }
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * Looks the view up once and returns the cached instance afterwards.
     */
    public ListView getListView() {
        if (null == mListView) {
            mListView = (ListView) getContentView().findViewById(R.id.popwindow_list);
        }
        return mListView;
    }

    public interface OnActionItemClickListener {
        public void onItemSelected(PopMenuItem item, int index);
    }
}
