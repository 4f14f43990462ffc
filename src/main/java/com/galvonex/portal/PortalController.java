/*
 * Keeps the workbench portal list and the selected portal. The web bridge calls back into it
 * through two entry points: applyPortalList replaces the list and picks a portal, and switchPortal
 * picks one by id. Both go through select, which records the current portal, passes it to the view
 * model, applies that portal's header setting and tells the host when the choice moves onto a
 * third-party portal or back off one. Header visibility is shared state read by interceptScroll
 * and isShowHeader. switchPortal can only find ids from the most recently applied list.
 */
package com.galvonex.portal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.galvonex.portal.js.PortalBean;
import com.galvonex.portal.js.event.PortalChangeData;
import com.galvonex.portal.js.operation.HeaderVisibilityCallback;
import com.galvonex.portal.js.operation.PortalOperationCallback;
import com.galvonex.portal.js.operation.SetPortalListData;
import com.galvonex.portal.vm.PortalViewModel;
import com.galvonex.web.core.WebBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Workbench portal state: applies the portal list and switches the page's JS asks for, shows or
 * hides the header, and hands third-party portals to the host.
 */
public class PortalController implements PortalOperationCallback, HeaderVisibilityCallback {

    public interface PortalHeaderCallback {
        void onNormalPortalRestored(PortalBean portal);

        int getHeaderPaddingTop();

        void setHeaderScroll(int scrollY);

        void onThirdPortalSelected(PortalBean portal);
    }

    private final Activity activity;
    private final WebBridge bridge;
    private final View textContainer;
    private final View titleBarBgView;
    private final PortalHeaderCallback callback;
    private final PortalViewModel viewModel;
    /**
     * Starts empty, so switchPortal finds nothing and does nothing until applyPortalList has run.
     */
    private List<PortalBean> portals = new ArrayList<>();
    /**
     * Null until the first select; while null, isThirdPortalShowing is false.
     */
    private PortalBean current;
    private boolean showHeader = true;

    public PortalController(Activity activity, View rootView, WebBridge bridge, View textContainer, View titleBarBgView,
                            PortalHeaderCallback callback, PortalViewModel viewModel, View webView) {
        this.activity = activity;
        this.bridge = bridge;
        this.textContainer = textContainer;
        this.titleBarBgView = titleBarBgView;
        this.callback = callback;
        this.viewModel = viewModel;
    }

    /**
     * @return true while the header is hidden, so the header views do not follow the web scroll
     */
    public boolean interceptScroll(int scrollY) {
        return !showHeader;
    }

    public boolean isThirdPortalShowing() {
        return current != null && current.isThirdPortal();
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public PortalOperationCallback getPortalListListener() {
        return this;
    }

    public HeaderVisibilityCallback getHeaderVisibilityListener() {
        return this;
    }

    @Override
    public void applyPortalList(SetPortalListData data) {
        // The list is replaced as a whole. If the new list is empty, no portal is selected and
        // current keeps pointing at the previous portal.
        portals = data.getItems();
        PortalManager.INSTANCE.saveDefaultPortalId(data.getDefaultPortalId());
        PortalManager.INSTANCE.checkAndSaveReloadPortalKey(data.getPortalCacheKey());
        // Like getSelectedTitle, no or an unknown selection falls back to the first item.
        PortalBean portal = find(data.getSelected());
        // For example, with items [a, c] and selected "b", find returns null and a is selected.
        if (portal == null && !portals.isEmpty()) {
            portal = portals.get(0);
        }
        if (portal != null) {
            select(portal);
        }
    }

    @Override
    public void switchPortal(String portalId) {
        PortalBean portal = find(portalId);
        if (portal == null) {
            return;
        }
        select(portal);
        // Only normal portals get the JS change event; a third-party portal reaches the host
        // through onThirdPortalSelected inside select instead. applyPortalList never sends this
        // event.
        if (!portal.isThirdPortal()) {
            bridge.onEvent(JsEvent.WORK_BENCH_PORTAL_CHANGE, new PortalChangeData(portal));
        }
    }

    @Override
    public void setHeaderVisible(boolean show) {
        showHeader = show;
        // INVISIBLE rather than GONE, so the hidden header still takes its layout space.
        textContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            // Showing the header puts its scroll back to the top; hiding it makes the title bar
            // background fully opaque.
            callback.setHeaderScroll(0);
        } else {
            titleBarBgView.setAlpha(1.0f);
        }
    }

    private PortalBean find(String portalId) {
        for (PortalBean portal : portals) {
            // TextUtils.equals accepts nulls, so a portal with a null id matches a null portalId.
            if (TextUtils.equals(portal.getId(), portalId)) {
                return portal;
            }
        }
        return null;
    }

    private void select(PortalBean portal) {
        // Read before current is replaced, because afterwards isThirdPortalShowing would describe
        // the new portal.
        boolean wasThird = isThirdPortalShowing();
        current = portal;
        viewModel.setPortal(portal);
        setHeaderVisible(portal.isShowHeader());
        // Third to third calls onThirdPortalSelected again. Normal to normal makes no host call.
        // Only third to normal saves the forward portal and restores.
        if (portal.isThirdPortal()) {
            callback.onThirdPortalSelected(portal);
        } else if (wasThird) {
            // The reloaded page opens the portal saved under its reload key.
            PortalManager.INSTANCE.checkAndSaveForwardPortal(activity, portal);
            callback.onNormalPortalRestored(portal);
        }
    }
}
