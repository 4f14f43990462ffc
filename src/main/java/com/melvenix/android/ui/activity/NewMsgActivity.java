/*
 * Hosts a NewMsgFragment that shows a list of messages, set up from intent extras. onCreate sets
 * the layout and title bar, then calls parseIntent. parseIntent fills the fields and sets the
 * title bar for the show type. The fragment is then built from those fields and placed in the
 * group_timeline container, after which a transparent, translucent status bar is applied.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;
import com.galvonex.utils.StatusBarHelper;

public class NewMsgActivity extends SwipeBackActivity {

    /**
     * Read from the "ShowType" extra, which defaults to 1. It chooses the title bar setup and is
     * also passed to the fragment.
     */
    private int showType;
    private String publicId;
    /**
     * parseIntent overwrites this with getStringExtra, which gives null when the extra is absent,
     * so the empty default does not survive parsing.
     */
    private String networkId = "";
    private String groupName;
    private Group currentGroup;

    /**
     * Any type not listed here, such as 4, keeps the defaults from onPreCreateLayout. Types 2, 5,
     * 8 and 9 change only the title, so their right button stays invisible.
     */
    private void setTitleForShowType(int showType) {
        switch (showType) {
            case 1:
                titleBar.setTopTitle(R.string.title_public_account_kingdee);
                titleBar.setRightBtnStatus(View.VISIBLE);
                titleBar.setRightBtnText(getString(R.string.subscribe));
                // The right button opens the subscription screen and records an analytics event.
                titleBar.setTopRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityIntentTools.openActivity(NewMsgActivity.this, PublicSubscriptionActivity.class);
                        AnalyticsUtils.trackEvent("session_pubacc_open");
                    }
                });
                break;
            case 3:
                // The title comes from the "GroupName" extra and is null if that extra was not
                // sent.
                titleBar.setTopTitle(groupName);
                titleBar.setRightBtnStatus(View.VISIBLE);
                titleBar.setRightBtnText(getString(R.string.speak));
                titleBar.setTopRightClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 点击发言
                        ActivityIntentTools.openChatWithMenu(NewMsgActivity.this, publicId);
                    }
                });
                break;
            case 5:
                titleBar.setTopTitle(groupName);
                break;

            case 2:
                titleBar.setTopTitle(R.string.title_mutil_sessions);
                break;

            case 8:
                titleBar.setTopTitle(R.string.title_do_not_disturb_folded_group);
                break;

            case 9:
                titleBar.setTopTitle(R.string.title_external_groups_folded_group);
                break;
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        // These defaults apply until parseIntent runs setTitleForShowType.
        titleBar.setTopTitle(R.string.title_public_account);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * 解析传进来的intent
     */
    public void parseIntent(Intent intent) {

        // With no intent the activity finishes and returns, and the fields keep their initial
        // values.
        if (intent == null) {
            finish();
            return;
        }

        showType = intent.getIntExtra("ShowType", 1);
        publicId = intent.getStringExtra("PublicId");
        groupName = intent.getStringExtra("GroupName");

        // The cast needs the extra to be a Group or null, otherwise it throws ClassCastException.
        currentGroup = (Group) intent.getSerializableExtra("CurrentGroup");
        networkId = intent.getStringExtra("networkId");

        setTitleForShowType(showType);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_timeline);
        initTitleBar(this);

        // This must run before the fragment is built, because the setters below read the fields
        // that it fills.
        parseIntent(getIntent());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        NewMsgFragment fragment = NewMsgFragment.newInstance(showType);
        fragment.setPublicId(publicId);
        fragment.setGroup(currentGroup);
        fragment.setShowTitleBar(false);
        fragment.setNetworkId(networkId);

        ft.replace(R.id.group_timeline, fragment);
        // Unlike commit, this does not throw if the activity state has already been saved.
        ft.commitAllowingStateLoss();

        StatusBarHelper statusBarHelper = new StatusBarHelper();

        statusBarHelper.setStatusBarMode(1);

        statusBarHelper.setStatusBarColor(Color.TRANSPARENT);

        statusBarHelper.setTranslucentStatus(true);

        statusBarHelper.apply(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
