/*
 * Shows the company name, the logo and an entry to the organisation structure, and opens a
 * sub-screen for each. Renaming goes through SetNavorgNameActivity, and the shown name is updated
 * from its result. The logo row hands picking and uploading to NavOrgManagePresenter, which
 * reports back through onSuccess2 or onFailure. The structure screen opens in edit mode, and its
 * result is passed on to this screen's caller. onActivityResult routes each result by request code
 * and sends codes it does not own to the presenter.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.iview.ActivityResultView;
import com.melvenix.android.ui.view.SettingItemView;
import com.melvenix.android.ui.viewmodel.NavOrgManagePresenter;
import com.melvenix.android.util.ToastUtils2;

/**
 * 组织管理（仅管理员）：改企业名称（{@link SetNavorgNameActivity}）、换企业 Logo（拍照或选图、裁剪、上传，
 * 由 {@link NavOrgManagePresenter} 完成），进入可编辑的组织架构。
 */
public class NavOrgManagementActivity extends SwipeBackActivity implements ActivityResultView {

    /**
     * Request codes of the two screens started here; any other code reaching onActivityResult goes
     * to the presenter.
     */
    static final int REQUEST_RENAME = 0x21;
    static final int REQUEST_STRUCTURE = 0x22;

    private SettingItemView nameItem;
    private ImageView logoView;
    private NavOrgManagePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_navorg_management);
        initActionBar(this);
        titleBar.setTopTitle(R.string.navorg_management_title);
        presenter = new NavOrgManagePresenter(this);
        // Wired up in onCreate before the logo row gets its click listener.
        presenter.setView(this);

        nameItem = (SettingItemView) findViewById(R.id.navorg_manage_name);
        nameItem.setKey(getString(R.string.navorg_management_name));
        nameItem.setValue(Me.get().getCurrentCompanyName());
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavOrgManagementActivity.this, SetNavorgNameActivity.class);
                // The current name goes along to the rename screen.
                intent.putExtra("intent_old_companyName", Me.get().getCurrentCompanyName());
                startActivityForResult(intent, REQUEST_RENAME);
            }
        });

        logoView = (ImageView) findViewById(R.id.navorg_manage_logo_image);
        // Starts from the logo saved in TeamPrefs; onSuccess2 updates both the saved logo and the
        // shown one.
        showLogo(TeamPrefs.getCurrentCompanyLogo());
        findViewById(R.id.navorg_manage_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showPicker();
            }
        });

        SettingItemView structureItem = (SettingItemView) findViewById(R.id.navorg_manage_structure);
        structureItem.setKey(getString(R.string.navorg_management_structure));
        structureItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavOrgManagementActivity.this, OrganStructureActivity.class);
                intent.putExtra("intent_is_editModel", true);
                startActivityForResult(intent, REQUEST_STRUCTURE);
            }
        });
    }

    private void showLogo(String url) {
        if (!TextUtils.isEmpty(url)) {
            // An empty or null URL shows the placeholder drawable without loading anything.
            ImageLoaderUtils.displayImage(this, url, logoView, R.drawable.relation_company);
        } else {
            logoView.setImageResource(R.drawable.relation_company);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RENAME) {
            // The rename screen answers with the new name, or with an error code and no name.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The new name comes back under the same extra key that carried the old one.
                String newName = data.getStringExtra("intent_old_companyName");
                // An empty name leaves the shown name as it was.
                if (!TextUtils.isEmpty(newName)) {
                    nameItem.setValue(newName);
                }
            }
            return;
        }
        if (requestCode == REQUEST_STRUCTURE) {
            // Passes the structure screen's result code and data on unchanged as this screen's own
            // result.
            setResult(resultCode, data);
            return;
        }
        // Camera, gallery and crop results belong to the logo presenter.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess2(String url) {
        // Saved before it is shown, so later reads of TeamPrefs see the new logo.
        TeamPrefs.setCurrentCompanyLogo(url);
        showLogo(url);
        ToastUtils2.show(this, getString(R.string.navorg_management_logo_done));
    }

    @Override
    public void onFailure(String message) {
        // Falls back to a generic failure text when the presenter gives no message.
        ToastUtils2.show(this, TextUtils.isEmpty(message) ? getString(R.string.navorg_management_logo_failed) : message);
    }
}
