/*
 * A popup for the title bar that works in one of two modes, chosen by the constructor. One mode is
 * a menu whose rows come from PopMenuItem lists. The other is a tip inflated from a layout the
 * caller supplies. Both modes share init for the window flags, size and animation, and both close
 * when a mask or container view is tapped. In menu mode, setItems refills the shared mActionItems,
 * the adapter redraws, and a tapped row goes to the PopMenuItemListener. show places the popup
 * below an anchor using the stored margins.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.adapter.PopupGroupFileAdapter;
import com.melvenix.android.ui.baseview.impl.PopMenuItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Popup of the title bar: either a menu list (the 4-argument constructor) or a tip built from a
 * layout (the 6-argument one), whose container view dismisses it when tapped.
 */
public class PopMenuDialog extends PopupWindow {

    private Context mContext;
    private ListView mListView;
    private View tipContainer;
    private PopupGroupFileAdapter adapter;
    /**
     * This list backs the menu rows: the adapter is built over it and row clicks index into it.
     * That is why it is final, and cleared and refilled in place rather than replaced.
     */
    private final ArrayList<PopMenuItem> mActionItems = new ArrayList<PopMenuItem>();
    private PopMenuItemListener itemListener;
    /**
     * These are set by setMargins and read only by show. All start at 0, which puts the popup's
     * right edge on the anchor's right edge.
     */
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public PopMenuDialog(Context context, int width, int height, int animationStyle) {
        super(context);
        mContext = context;
        init(width, height, animationStyle, LayoutInflater.from(context).inflate(R.layout.pop_groupfile, null));
        // This applies to menu mode only. The optional mask is a tap target that closes the popup;
        // a layout without this id simply skips it.
        View maskView = getContentView().findViewById(R.id.pop_menu_mask);
        if (maskView != null) {
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        mListView = (ListView) getContentView().findViewById(R.id.popwindow_list);
        adapter = new PopupGroupFileAdapter(mContext, mActionItems);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When no listener is set, a row tap does nothing. The popup stays open after a
                // tap unless the listener dismisses it.
                if (itemListener != null) {
                    itemListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
    }

    public PopMenuDialog(Context context, int width, int height, int animationStyle, int layoutId, int containerId) {
        super(context);
        mContext = context;
        init(width, height, animationStyle, LayoutInflater.from(context).inflate(layoutId, null));
        // Tip mode leaves mListView and adapter null, which is why setMenuBackground and
        // clearItems check for null.
        tipContainer = getContentView().findViewById(containerId);
        if (tipContainer != null) {
            tipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void init(int width, int height, int animationStyle, View contentView) {
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        // A background drawable, together with setOutsideTouchable and setFocusable, lets a touch
        // outside the popup or the back key dismiss it. The transparent colour keeps the layout's
        // own look.
        setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        setContentView(contentView);
        setAnimationStyle(animationStyle);
    }

    /**
     * The tip text: the first TextView inside the tip's container (or its whole layout).
     */
    public TextView getTipTextView() {
        return findTextView(tipContainer != null ? tipContainer : getContentView());
    }

    public TextView getTextView() {
        return getTipTextView();
    }

    /**
     * Searches depth-first in child order: first the view itself, then each child subtree in turn.
     * Button and EditText match too, because they are TextView subclasses. Returns null when the
     * tree holds no TextView.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public ListView getListView() {
        return mListView;
    }

    public void setMenuBackground(int resId) {
        if (mListView != null) {
            mListView.setBackgroundResource(resId);
        }
    }

    /**
     * Despite its name, this changes only the list's background, as setMenuBackground does, not
     * the window's. The next two methods behave the same way.
     */
    public void setBackgroundResource(int resId) {
        setMenuBackground(resId);
    }

    public void setBackgroundResId(int resId) {
        setMenuBackground(resId);
    }

    public void setBackgroundRes(int resId) {
        setMenuBackground(resId);
    }

    /**
     * Distances of the menu from its anchor: below the anchor's bottom, left of its right edge.
     */
    public void setMargins(int top, int right, int bottom) {
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    public void setOffsets(int top, int right, int bottom) {
        setMargins(top, right, bottom);
    }

    public void show(View anchor) {
        // A second call while the popup is showing does nothing, so new margins take effect only
        // on the next show after a dismiss.
        if (anchor == null || isShowing()) {
            return;
        }
        // Measures the content with no size limit to learn its natural width, which can differ
        // from the width passed to the constructor.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: with an anchor 200 px wide, content 120 px wide and marginRight 16, xOff is 64.
        // The popup then spans 64..184, so its right edge sits 16 px left of the anchor's right
        // edge. With top 10 and bottom 4 it drops 6 px below the anchor.
        int xOff = anchor.getWidth() - getContentView().getMeasuredWidth() - marginRight;
        showAsDropDown(anchor, xOff, marginTop - marginBottom);
    }

    public void showAt(View anchor) {
        show(anchor);
    }

    public void showBelow(View anchor) {
        show(anchor);
    }

    /**
     * Keys are the title string ids in menu order; a non-null value is the item's icon.
     */
    public void setItems(Context context, LinkedHashMap<Integer, Integer> items, PopMenuItemListener listener) {
        List<PopMenuItem> list = new ArrayList<PopMenuItem>();
        for (Map.Entry<Integer, Integer> entry : items.entrySet()) {
            // Example: {titleA→null, titleB→iconB} gives two rows, the first without an icon.
            list.add(entry.getValue() == null ? new PopMenuItem(context, entry.getKey())
                    : new PopMenuItem(context, entry.getKey(), entry.getValue()));
        }
        setItems(context, list, listener);
    }

    public void setMenuItems(Context context, LinkedHashMap<Integer, Integer> items, PopMenuItemListener listener) {
        setItems(context, items, listener);
    }

    public void setItems(Context context, List<PopMenuItem> items, PopMenuItemListener listener) {
        // This replaces the items rather than appending, and the listener given here replaces any
        // earlier one.
        mActionItems.clear();
        mActionItems.addAll(items);
        itemListener = listener;
        adapter.notifyDataSetChanged();
    }

    public void clearItems() {
        mActionItems.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callers override one of the two names; a click goes to onItemClick, which by default passes
     * it on to onMenuItemClick.
     */
    public interface PopMenuItemListener {
        /**
         * Overriding onItemClick skips onMenuItemClick entirely; overriding neither leaves taps
         * with no effect.
         */
        default void onItemClick(PopMenuItem item, int position) {
            onMenuItemClick(item, position);
        }

        default void onMenuItemClick(PopMenuItem item, int position) {
        }
    }
}
