/*
 * Shows a full-screen popup that lists menu items in a RecyclerView laid out by FlowLayoutManager
 * and hands item taps to an OnMenuItemClickListener through FellowTopTitleAdapter. The content,
 * adapter and layout manager are built once in the constructor; callers then supply items with
 * setData and a listener with setOnMenuItemClickListener. showAsDropDown places the window just
 * below an anchor, and a tap on the root view of the content dismisses it.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;
import com.galvonex.common.ui.FlowLayoutManager;
import com.galvonex.ui.adapter.FellowTopTitleAdapter;
import com.galvonex.utils.ViewSizer;

import java.util.List;

public class FellowTopTitlePopupWindow extends PopupWindow {
    private RecyclerView mRecyclerView;
    /**
     * Kept so showAsDropDown can read the screen height.
     */
    private Context mContext;
    private FellowTopTitleAdapter adapter;
    public FellowTopTitlePopupWindow(Context context) {
        super(context);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setTouchable(true);
        // Together with the background drawable set next, outside touches are delivered to the
        // window, which lets taps outside its content dismiss it.
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.color.popup_bg_v9));
        this.setAnimationStyle(R.style.adminlocation_popupwindow_anim);
        mContext = context;
        init(context);
    }

    /**
     * Inflates with a null parent, so the root's XML layout params are not applied; the window
     * size comes from the setWidth and setHeight calls in the constructor instead.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.fellow_top_title_popup_window_layout, null);
        this.setContentView(view);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new FellowTopTitleAdapter();
        mRecyclerView.setAdapter(adapter);
        // Taps on the root that are not consumed by a menu item close the popup.
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The adapter is created during construction, so the listener always reaches it; it is passed
     * through unchanged.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        if (adapter != null){
            adapter.setListener(listener);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Replaces the adapter's items, and the full-set change notification redraws every row.
     */
    public void setData(List<ShowTopMenuData.MenuItemData> list) {
        if (adapter != null){
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On Android 7.0 and later, the window is shown at the anchor's bottom edge in screen
     * coordinates, with its height reduced to the remaining screen below it.
     */
    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int y = location[1];
            y += anchor.getHeight();
            // For example, an anchor with screen top 200 and height 120 gives y = 320, so on a
            // 2340-pixel screen the height becomes 2020.
            setHeight(ViewSizer.getScreenHeight(mContext) - y);
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, y);
        } else {
            // Below Android 7.0, the platform's standard drop-down placement is used with the
            // height set in the constructor.
            super.showAsDropDown(anchor);
        }

    }

    /**
     * Implemented by callers and handed to the adapter, which calls it with the tapped item's
     * data.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(ShowTopMenuData.MenuItemData item);
    }
}
