/*
 * Reads a `userId` and an `eid` from the data URI of the activity's launching intent and keeps
 * them in one shared instance. Both values must be present. If no one is logged in, the
 * phone-login screen is opened and the pair is kept, so that `handleNetworkSwitch` can act on it
 * after login. If someone is logged in, the stored user is compared with the local account and the
 * app switches to the target network when it differs. Every call to `switchNetworkIfMatched`
 * clears the pending pair, so it is consumed at most once.
 */
package com.galvonex.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.register.AccountCheck;

/**
 * 处理未登录访问下，免密登录到其他网络.
 */
public class DeepLinkLoginHelper {

    /**
     * Lazily created single instance; `userId` and `networkId` live here between
     * `handleLoginIntent` and a later `handleNetworkSwitch`.
     */
    private static DeepLinkLoginHelper instance;
    private String userId;
    private String networkId;

    public static synchronized DeepLinkLoginHelper getInstance() {
        if (instance == null)
            instance = new DeepLinkLoginHelper();
        return instance;
    }

    /**
     * 判断是否已经登录了目标网络，若未登录则切换到目标网络
     *
     * @return 如果用户相同则调用切换网络的操作并返回{@code true}，否则返回{@code false}
     */
    private boolean switchNetworkIfMatched(Context context) {
        boolean ret = false;
        // 需要跳转的用户
        String userId = this.userId;
        // The user matches if it equals either the `Me` user id or the stored `UserPrefs` id. The
        // switch only happens when the network matches neither stored id, so an already-active
        // network returns false.
        if (userId != null) {
            // 与本地登录的用户比较
            if (userId.equals(Me.get().getUserId())
                    || userId.equals(UserPrefs.getWbUserId())) {
                // 未登录目标网络
                if (!networkId.equals(UserPrefs.getNetworkId())
                        && !networkId.equals(Me.get().open_eid)) {
                    ActivityIntentTools.switchCompany(context,
                            networkId);
                    ret = true;
                }
            }
        }
        // Cleared on both the matched and the unmatched path, so a second call without a new
        // intent does nothing.
        reset();
        return ret;
    }

    public void reset() {
        this.userId = null;
        this.networkId = null;
    }

    /**
     * 是否处理登录跳转
     *
     * @return true，已处理跳转
     */
    public boolean handleLoginIntent(Activity activity) {
        // Clears any pair left by an earlier intent before parsing, so an early return never acts
        // on stale values.
        this.reset();
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }
        String dataString = intent.getDataString();
        if (dataString == null) {
            return false;
        }
        this.userId = SchemeRouter.getUriParam(dataString, "userId");
        this.networkId = SchemeRouter.getUriParam(dataString, "eid");
        // Both parameters are required; a link carrying only one of them is ignored.
        if (StringUtils2.isEmpty(this.userId) || StringUtils2.isEmpty(this.networkId)) {
            return false;
        }
        if (AccountCheck.isLoggedIn()) {
            return switchNetworkIfMatched(activity);
        } else {
            // The pair is not reset here, so it survives the login flow; returning true tells the
            // caller the intent was consumed.
            Bundle bundle = new Bundle();
            bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
            ActivityIntentTools.startActivityOrFinish(activity, LoginActivity.class, bundle);
            return true;
        }
    }

    public boolean handleNetworkSwitch(Context context) {
        boolean isSwitched = false;
        if (!StringUtils2.isEmpty(userId) && !StringUtils2.isEmpty(networkId)) {
            isSwitched = switchNetworkIfMatched(context);
        }
        reset();
        return isSwitched;
    }
}
