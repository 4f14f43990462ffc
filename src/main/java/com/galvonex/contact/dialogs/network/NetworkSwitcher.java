/*
 * Drives the network switcher: show() opens NetworkPopup with a listener, then fills it either
 * from a static cache that lasts 30 seconds or from a fresh request. From a fresh result, only
 * JOINED networks are kept, and SPACE subtypes move to the front. Picking a different network
 * starts SwitchCompanyActivity, closes the popup, finishes the home activity 200 ms later and
 * clears the cache. mContext holds the context of the current show and is released when the popup
 * is dismissed, so any step that needs it must run before dismissal.
 */
package com.galvonex.contact.dialogs.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.ui.activity.SwitchCompanyActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.contact.request.GetMyNetworksRequestNew;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarState;

import java.util.ArrayList;
import java.util.List;

public class NetworkSwitcher {
    /**
     * This is compared against the time since lastFetchTime in isCacheValid.
     */
    public final long cacheDuration = 30 * 1000; // 30 seconds in milliseconds
    /**
     * A value of 0 means nothing is cached; clearCache resets it to 0.
     */
    public static long lastFetchTime = 0;
    /**
     * This list is static, so every show shares it. clearCache swaps in a new list, which does not
     * affect the popup because updateNetworks copies the data.
     */
    public static List<CompanyContact> cachedNetworks = new ArrayList<>();

    private static NetworkSwitcher instance = null;
    private Context mContext;

    /**
     * This is passed to openCompanyPage as the request code for the company page.
     */
    private final int requestCode = 11;

    private NetworkSwitcher() {
        super();
    }

    public static NetworkSwitcher getInstance() {
        if (instance == null) {
            synchronized (NetworkSwitcher.class) {
                instance = new NetworkSwitcher();
            }
        }
        return instance;
    }

    /**
     * 未过期的话就直接刷新Popup
     *
     * @return 如果为true, 则表示不需要Fetch Network.
     */
    private boolean isCacheValid() {
        // The check uses a strict less-than. For example, a fetch at 100000 ms is still valid at
        // 129999 ms but not at 130000 ms.
        if (cachedNetworks == null || cachedNetworks.isEmpty() || lastFetchTime <= 0) {
            return false;
        }
        return System.currentTimeMillis() - lastFetchTime < cacheDuration;
    }

    private void fetchNetworks() {
        if (isCacheValid()) {
            NetworkPopup.getInstance().updateNetworks(cachedNetworks);
            return;
        }
        // The context is captured now, because a dismiss before the response arrives sets mContext
        // to null.
        final Context callbackContext = mContext;

        GetMyNetworksRequestNew request = new GetMyNetworksRequestNew(
                new Response.ResponseCallback() {
                    // The callback context is cast to Activity, so show must be given an Activity
                    // context.
                    protected void handleNetworks(List<CompanyContact> networks) {
                        ((Activity) callbackContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (networks != null) {
                                    cachedNetworks.clear();
                                    for (int i = 0; i < networks.size(); i++) {
                                        CompanyContact companyContact = networks.get(i);
                                        // Only JOINED entries are kept. Each SPACE entry is
                                        // inserted at index 0, so SPACE entries end up in reverse
                                        // response order; for example, the response [A, S1, B, S2]
                                        // becomes [S2, S1, A, B].
                                        if(companyContact.unstatus.equals("JOINED")){
                                            if(!TextUtils.isEmpty(companyContact.networkSubType) && companyContact.networkSubType.equals("SPACE")){
                                                cachedNetworks.add(0,companyContact);
                                            }else{
                                                cachedNetworks.add(companyContact);
                                            }
                                        }
                                    }
                                    NetworkPopup.getInstance().updateNetworks(cachedNetworks);
                                    // The timestamp is set only for a non-null result, so a null
                                    // result closes the popup and leaves the cache invalid.
                                    lastFetchTime = System.currentTimeMillis();
                                } else {
                                    NetworkPopup.getInstance().dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        // After an error the popup closes with a toast, and the cache state is
                        // left as it was.
                        ToastUtils2.showToast(callbackContext, e.getErrorMessage());
                        NetworkPopup.getInstance().dismiss();
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        // This is an unchecked cast; the request's success payload is expected to
                        // be a List<CompanyContact>.
                        List<CompanyContact> networks = (List<CompanyContact>) o;
                        handleNetworks(networks);
                    }
                }
        );

        NetworkManager.getInstance().sendRequest(request);
    }


    private void startActivityWithExtras(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtras(extras);
        if (context instanceof Activity) {
            ((Activity)context).startActivity(intent);
        }else{
            context.startActivity(intent);
        }
    }

    private void switchNetwork(final CompanyContact selectedNetwork) {
        if (selectedNetwork == null) {
            return;
        }
        String currentId = UserPrefs.getNetworkId();
        // Picking the network that is already current, or one with a null id, does nothing and
        // leaves the popup open.
        if (selectedNetwork.networkId == null || selectedNetwork.networkId.equals(currentId)) {
            return;
        }
        UserPrefs.setRelation(false);
        // This must run before dismiss, because the dismiss listener sets mContext to null.
        openSwitchCompany(mContext, selectedNetwork.networkId, false);
        NetworkPopup.getInstance().dismiss();
        // The handler posts to the current thread's looper, so the home activity finishes 200 ms
        // after the switch activity starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeMainFragmentActivity.finishInstance();
            }
        }, 200);
        // The cache is cleared so the next show fetches the networks again.
        clearCache();
    }

    private void openSwitchCompany(Context context, String networkId, boolean fromLogin) {
        Bundle extras = new Bundle();
        extras.putString("networkid", networkId);
        extras.putBoolean("BUNDLE_COM_FROM_LOGIN", fromLogin);
        extras.putInt("fromWhere", 1);
        startActivityWithExtras(context, SwitchCompanyActivity.class, extras);
    }

    /**
     * Here context must be an Activity, because both the fetch callback and onSetNetworkClicked
     * cast it to one.
     */
    public void show(Context context, View view) {
        mContext = context;
        NetworkPopup.getInstance().show(context, view, new NetworkPopup.PopupListener() {
            @Override
            public void onSetNetworkClicked() {
                // This uses mContext before the dismiss below clears it, and clears the cache so
                // the list is fetched again on return.
                ActivityIntentTools.openCompanyPage((Activity) mContext, true, false, true,
                        ResourceUtils.getString2(R.string.me_title_right_2),requestCode);
                clearCache();
                NetworkPopup.getInstance().dismiss();
            }

            @Override
            public void onNetworkSelected(CompanyContact cc) {
                switchNetwork(cc);
            }
        });
        // This comes after popup.show, because cached data is pushed straight into updateNetworks,
        // which needs the adapter that show creates.
        fetchNetworks();
        // When the anchor is a title bar, its default state is restored on dismiss, and the
        // context of this show is released.
        NetworkPopup.getInstance().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (view != null && view instanceof CommonTitleBar) {
                    ((CommonTitleBar) view).setTitleState(TitleBarState.getDefaultState());
                }
                // This clears mContext only if no later show has replaced it, so dismissing an old
                // popup cannot null out a newer context.
                if (mContext == context) {
                    mContext = null;
                }
            }
        });
    }

    /**
     * A new list is assigned rather than cleared, so any reference to the old list keeps its
     * contents.
     */
    public void clearCache() {
        lastFetchTime = 0;
        cachedNetworks = new ArrayList<>();
    }
}
