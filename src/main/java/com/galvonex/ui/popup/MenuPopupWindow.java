/*
 * Shows text labels in an inner PopupWindow whose ListView forwards taps to a menu listener. The
 * popup width is estimated from the longest label. The overridden showAsDropDown and dismiss act
 * on that inner window, not on this instance.
 */
package com.galvonex.ui.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.galvonex.common.ui.res.CommonResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuPopupWindow extends PopupWindow {
    private OnMenuItemClickListener itemClickListener;
    public PopupWindow popupWindow;
    private final ListView listView;
    private final List<String> items;
    /**
     * Holds an icon resource per item. initView reads it once during construction and uses the
     * icon layout only when its length equals the item count.
     */
    private int[] icons;

    public MenuPopupWindow(Context context, List<String> items) {
        this.listView = new ListView(context);
        this.items = items;
        initView(context);
    }

    /**
     * dp pix px单位转换
     */
    private int dip2px(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 12dp at density 2.625 gives
        // 31.5 + 0.5, so 32.
        return (int) (dip * scale + 0.5f);
    }

    private void initView(Context context) {
        // Extra width on top of the text estimate: 100 px with icons, 25 px for text-only rows.
        int padding = 100;
        if (null != icons && icons.length > 0 && icons.length == items.size()) {
            List<Map<String, Object>> listTemp = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("text", items.get(i));
                map.put("icon", icons[i]);
                listTemp.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(context, listTemp,
                    CommonResources.LayoutIds.item_organ_menu, new String[]{"icon", "text"},
                    new int[]{CommonResources.ViewIds.cm_icon, CommonResources.ViewIds.cm_text});
            listView.setAdapter(adapter);
        } else {
            ArrayAdapter adapter = new ArrayAdapter(context, CommonResources.LayoutIds.item_organ_menu_text, items);
            listView.setAdapter(adapter);
            padding = 25;
        }
        listView.setBackgroundColor(context.getResources().getColor(CommonResources.ColorIds.bg2));
        listView.setDivider(null);
        // Label lengths are counted in chars; the list must be non-empty, or get(0) throws
        // IndexOutOfBoundsException.
        int maxLabelLenghByCh = items.get(0).length();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            int labelLength = item.length();
            maxLabelLenghByCh = Math.max(maxLabelLenghByCh, labelLength);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A listener must be set before the first tap, because it is called without a null
                // check.
                itemClickListener.onMenuItemClick(parent, view, position, id);
            }

        });

        listView.setBackgroundResource(CommonResources.DrawableIds.popup_radius_mid_normal);

        // The width is 72 px per char of the longest label plus padding; for example, a 4-char
        // longest label in text mode gives 4*72+25 = 313 px. The height wraps the list.
        popupWindow = new PopupWindow(listView, maxLabelLenghByCh * 72 + padding, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setElevation(dip2px(context, 12));
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public interface OnMenuItemClickListener {//自定义监听
        void onMenuItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
