/*
 * Shows the network list as a full-screen popup below an anchor view, using one shared instance.
 * show() inflates a fresh layout each time, binds a new adapter to the long-lived networks list,
 * adds a loading header that stays visible while the list is empty, and opens the popup.
 * updateNetworks later copies new data into that list, hides the loader and resizes the list. Row
 * taps and the set-network button are passed to the PopupListener, and taps on the popup's outer
 * container dismiss it. show() must run before updateNetworks, because show creates the adapter
 * and the loading view that updateNetworks uses.
 */
package com.galvonex.contact.dialogs.network;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.util.ImageCaptureUtil;
import com.galvonex.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    /**
     * This is created lazily by getInstance and then reused for every show.
     */
    private static NetworkPopup instance = null;
    private ListView mListView;
    private TextView setNetworkButton;
    /**
     * This list is never reassigned, so each new adapter reads the same list that updateNetworks
     * refills.
     */
    private List<CompanyContact> networks = new ArrayList<>();
    private PopupListener listener;
    private RelativeLayout rootLayout;
    private LinearLayout loadingLayout;
    private NetworkListAdapter adapter;
    /**
     * This is the list height from the layout XML, read in show and restored when six or fewer
     * items are shown.
     */
    private int listDefaultHeight;

    public interface PopupListener {
        void onSetNetworkClicked();

        void onNetworkSelected(CompanyContact cc);
    }

    private NetworkPopup() {
        super();
    }

    private void addLoadingHeader() {
        // 创建加载指示器
        LayoutInflater headerInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent, so the root layout params from its XML are not
        // applied.
        View headerView = headerInflater.inflate(R.layout.popwindow_mynetwork_loading, null);
        loadingLayout = headerView.findViewById(R.id.loading_root);
        // The networks field is never null. On a show after data has loaded, the loader starts
        // hidden.
        if (networks == null || networks.isEmpty()) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
        // The header sits at adapter position 0 and shifts every row by one, and onItemClick
        // corrects for that shift.
        mListView.addHeaderView(headerView);
    }

    public static NetworkPopup getInstance() {
        if (instance == null) {
            synchronized (NetworkPopup.class) {
                instance = new NetworkPopup();
            }
        }
        return instance;
    }

    /**
     * Lists longer than six items are capped at six 60dp rows so that the rest scroll. For
     * example, 8 items give a height of 6 × dip2px(60), and 4 items get the XML height back.
     */
    private void adjustListHeight(int itemNum) {
        if (itemNum <= 6) {
            ViewGroup.LayoutParams defaultParams = mListView.getLayoutParams();
            defaultParams.height = listDefaultHeight;
            mListView.setLayoutParams(defaultParams);
            return;
        }

        // 调整高度, 如果条数超过六条，则只需要显示6条数据
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = 6 * ImageCaptureUtil.dip2px(mContext, 60);
        mListView.setLayoutParams(params);
    }

    public void show(Context context, View view, PopupListener listener) {
        mContext = context;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popwindow_mynetwork, null);
        rootLayout = popupView.findViewById(R.id.rl_popup_root);
        mListView = popupView.findViewById(R.id.mListView);
        // This is read before adjustListHeight changes the same params object.
        listDefaultHeight = mListView.getLayoutParams().height;
        setNetworkButton = popupView.findViewById(R.id.btn_set_network);
        adapter = new NetworkListAdapter(mContext, networks);
        addLoadingHeader();
        mListView.setAdapter(adapter);
        // This sizes the list for whatever is already in networks, such as data from an earlier
        // show; updateNetworks resizes it again.
        adjustListHeight(networks.size());

        instance.setContentView(popupView);
        instance.setWidth(WindowManager.LayoutParams.MATCH_PARENT); // 设置为全屏宽度
        instance.setHeight(WindowManager.LayoutParams.MATCH_PARENT); // 设置为全屏高度
        instance.setTouchable(true);
        // Being focusable and touchable outside lets the back key and taps outside the content
        // reach the popup.
        instance.setFocusable(true);
        instance.setOutsideTouchable(true);
        instance.setContentView(popupView);
        instance.setBackgroundDrawable(context.getResources().getDrawable(R.color.popup_bg_v10));
        setAnimationStyle(R.style.adminlocation_popupwindow_anim);
        // This goes through the showAsDropDown override below, which places the popup by hand on
        // newer platform versions.
        instance.showAsDropDown(view);
        mListView.setOnItemClickListener(this);
        setNetworkButton.setOnClickListener(this);

        // The content view gets its parent container only after the popup is shown, so this lookup
        // must come after showAsDropDown. Taps that no child handles reach this container and
        // dismiss the popup.
        ViewParent parent = popupView.getParent();
        if (parent instanceof View) {
            ((View) parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkPopup.this.dismiss();
                }
            });
        }
    }

    /**
     * A null argument is ignored, and the loader stays visible. The data is copied into the field
     * list, not adopted, so the caller may change or replace its own list later.
     */
    public void updateNetworks(List<CompanyContact> networks) {
        if (networks != null) {
            if(loadingLayout!=null){
                loadingLayout.setVisibility(View.GONE);
            }
            adjustListHeight(networks.size());
            this.networks.clear();
            this.networks.addAll(networks);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_popup_root:
                if (null != instance && instance.isShowing()) {
                    instance.dismiss();
                }
                break;
            // The listener decides whether to dismiss; this class does not close the popup here.
            case R.id.btn_set_network:
                if (listener != null) {
                    listener.onSetNetworkClicked();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the loading header while the list is empty ends here.
        if(networks == null || networks.isEmpty()){
            return;
        }
        if (listener != null) {
            // This removes the header offset. For example, with one header, a tap on the first
            // network arrives as 1 and becomes 0, and a tap on the header becomes -1 and is
            // ignored.
            position -= mListView.getHeaderViewsCount();
            if (position < 0) {
                return;
            }
            CompanyContact cc = networks.get(position);
            if (cc == null) {
                return;
            }
            listener.onNetworkSelected(cc);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above, the popup is placed by hand at the anchor's bottom edge with the
        // height that remains on screen. For example, an anchor ending at y=200 on a 1920px screen
        // gives a height of 1720 shown at y=200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int yPos = location[1] + anchor.getHeight();
            this.setHeight(ScreenUtils.getScreenHeight() - yPos);
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, yPos);
        } else {
            super.showAsDropDown(anchor);
        }
    }
}
