/*
 * Hosts the local-contact invitation screen, an InviteLocalContactFragment placed in the contact
 * layout under a title chosen by intent flags. onCreate reads the department flags and the source,
 * loads the user's admin state and invitation values, builds the views and then the title bar. In
 * the department add-mobile mode, the hardware back key is forwarded to the fragment and the title
 * bar's back button returns the fragment's selected persons to the caller. Results for requests
 * 110 and 111 are passed on to the fragment.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.InviteLocalContactFragment;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.SharedUtil;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.eas.eclite.model.Me;

public class InviteColleagueActivity extends SwipeBackActivity {
    private TextView networkNameView;
    private View contactLayout;
    private View contactTab;

    private final int tabContactIndex = 0;
    private final int tabOtherIndex = 1;
    private String fromWhere = "";
    /**
     * Set once, in initViews, from the global pending-session flag.
     */
    private boolean pendingContactTab = false;

    /**
     * These defaults are replaced in loadMeInfo by the current user's invitation values.
     */
    private String networkId = "0";
    private String networkName = "1";
    private boolean isAdmin = false;
    /**
     * Created lazily by showContactTab; onActivityResult, onKeyDown and the title back button use
     * it after that.
     */
    private InviteLocalContactFragment contactFragment = null;
    private ShareLinkInfo inviteModel = null;
    private SharedUtil sharedUtil = null;

    private boolean isFromDeptAddMobile = false;
    private boolean isFromDeptAddPeople = false;
    private boolean isFromDeptAddManager = false;

    private void loadMeInfo() {
        isAdmin = Me.get().isAdmin();
        networkId = CurrentUser.getInstance().getInvitation();
        networkName = CurrentUser.getInstance().getInviteApprove();
    }

    private void initViews() {
        networkNameView = (TextView) findViewById(R.id.invite_colleague_netwkname);
        networkNameView.setText(getString(R.string.invite_colleague_networkname, Me.get().getCurrentCompanyName()));
        contactLayout = findViewById(R.id.invite_colleague_way_ll_contact);
        contactTab = findViewById(R.id.invite_colleague_way_tab_contact);
        // 如果不是管理员
        if (!isAdmin) {
            "1".equals(networkId);
        }
        // Index 0 creates and shows the contact fragment.
        showContactTab(tabContactIndex);
        // The global flag is consumed here: it is copied and then cleared, so only this instance
        // acts on it.
        if (AppConfig2.hasPendingSession) {
            pendingContactTab = true;
            AppConfig2.hasPendingSession = false;
        }
    }

    private void readIntentData(Intent intent) {
        if (intent == null)
            return;
        fromWhere = intent.getStringExtra("fromwhere");
    }

    private void showContactTab(int index) {
        // The fragment is created only once, and a repeat call for index 0 just updates the
        // visibility. commitAllowingStateLoss lets the transaction go through even after the state
        // has been saved.
        if (index == 0 && contactFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            contactFragment = new InviteLocalContactFragment();
            transaction.replace(R.id.invite_colleague_way_ll_contact, contactFragment);
            transaction.commitAllowingStateLoss();
        }
        contactLayout.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        this.titleBar.setRightBtnStatus(View.INVISIBLE);

        // Add-people wins when both flags are set; with neither flag, the generic invite title is
        // used.
        if (isFromDeptAddPeople) {
            titleBar.setTopTitle(getResources().getString(R.string.personcontactselect_title_addpeople));
        } else if (isFromDeptAddManager) {
            titleBar.setTopTitle(getResources().getString(R.string.personcontactselect_title_addmanager));
        } else {
            titleBar.setTopTitle(getResources().getString(R.string.invites_colleagues_txt));
        }
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection goes through ObjectHolder2 rather than the intent, and RESULT_OK
                // is set with an empty intent; outside this mode the activity closes without
                // setting a result.
                if (isFromDeptAddMobile) {
                    Intent intent = new Intent();
                    ObjectHolder2.getInstance().setObject(contactFragment.selectedPersons);
                    setResult(Activity.RESULT_OK, intent);
                }
                InviteColleagueActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data and RESULT_OK for requests 110 and 111 reach the fragment;
        // all others are dropped.
        if (data != null) {
            switch (requestCode) {
                case 110:
                    if (Activity.RESULT_OK == resultCode) {
                        contactFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case 111:
                    if (Activity.RESULT_OK == resultCode) {
                        contactFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invite_colleague);
        // The flags are read first so that each later step, including the title and back-button
        // setup, sees them.
        isFromDeptAddMobile = getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_MOBILE", false);
        isFromDeptAddPeople = getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
        isFromDeptAddManager = getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_MANAGER", false);
        sharedUtil = new SharedUtil(this);
        readIntentData(getIntent());
        loadMeInfo();
        initViews();
        initTitleBar(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reaches the fragment only in add-mobile mode, and it still gets the default
        // handling afterwards.
        if (isFromDeptAddMobile) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                contactFragment.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
