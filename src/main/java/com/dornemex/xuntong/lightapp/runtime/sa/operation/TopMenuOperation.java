/*
 * Shows a client top menu for a light-app page and reports which item was tapped. handle needs a
 * TopMenuController found with findArg, and parses params into ShowTopMenuData with Gson. It then
 * marks the response pending and shows the menu on the UI thread. The MenuCallback answers later
 * with the chosen item's callback id.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TopMenuController;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【应用能力】客户端顶部menu
 */

public class TopMenuOperation extends BaseJsOperation {

    public TopMenuOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse response) throws Exception {
        final TopMenuController topMenuController = (TopMenuController) findArg(TopMenuController.class);
        // Without a controller the menu cannot be shown, so an IllegalArgumentException naming
        // IFellowTopTitle is thrown instead of sending a reply.
        if (topMenuController == null) {
            throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(mActivity.getString(R.string.not_support_use, "IFellowTopTitle"));
        }

        // The null-serializing Gson from GsonHolder maps the params JSON onto ShowTopMenuData, and
        // its menuList is passed to the controller as parsed.
        final ShowTopMenuData menuData = GsonHolder.getNullSerializingGson().fromJson(request.getParams().toString(), ShowTopMenuData.class);

        // The answer comes later from the menu callback, not from this method.
        response.setPending(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topMenuController.showMenu(menuData.menuList, new MenuCallback() {

                    @Override
                    public void onMenuSelected(ShowTopMenuData.MenuItemData menuItem) {
                        JSONObject result = new JSONObject();
                        try {
                            // The reply key is "callBackId", spelled differently from the item's
                            // callbackId field.
                            result.put("callBackId", menuItem.callbackId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        response.respond(result);
                    }
                });
            }
        });
    }

    /**
     * Carries a menu selection back to the operation; the controller calls it with the chosen
     * item.
     */
    public interface MenuCallback {
        void onMenuSelected(ShowTopMenuData.MenuItemData menuItem);
    }
}
