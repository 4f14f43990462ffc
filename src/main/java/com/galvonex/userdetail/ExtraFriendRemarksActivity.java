/*
 * Edits the remark name and remark company shown for an external contact. The intent supplies the
 * contact id, the old remarks and the person's details. Tapping a row opens an edit dialog. A
 * non-blank, changed value sends a RemarkEditReq carrying both fields, the edited one plus the
 * other as currently shown. A successful reply updates the row, caches the person on name edits
 * and sets hasChanged. Each field is identified by its localized label string, compared by
 * equality. Leaving through the title bar returns the new remarks only after a successful edit;
 * the hardware back key always returns them.
 */
package com.galvonex.userdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.RemarkEditReq;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RemarkBean;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

/**
 * <p>外部联系人，好友:设置备注</p>
 */
public class ExtraFriendRemarksActivity extends SwipeBackActivity {
    private TextView remarkNameView;
    private TextView companyNameView;

    private LinearLayout remarkNameLayout;
    private LinearLayout companyNameLayout;

    /**
     * Can be null after initData when the intent has no "oldRemarks" extra; initView handles that
     * case.
     */
    private RemarkBean oldRemarks;
    private RemarkBean newRemarks;

    private PersonDetail personDetail;

    private String extId;
    /**
     * Set only after a successful server update, and read only by the title-bar back button.
     */
    private boolean hasChanged = false;
    /**
     * Holds the dialog's text and is reset from the row each time showEditDialog opens.
     */
    protected String currentInput = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_extrafriend_remarks);
        initTitleBar(this);
        initData();
        initView();
    }

    private void showEmptyDialog(final String title) {// 输入为空时提示
        DialogUtils.showConfirmDialog(ExtraFriendRemarksActivity.this, null,
                ResourceUtils.getString2(R.string.input_right) + title,
                ResourceUtils.getString2(R.string.btn_dialog_ok), null);
    }

    private void initData() {
        // These new objects for oldRemarks and personDetail are replaced by the intent extras
        // below, which are null when those extras are absent.
        oldRemarks = new RemarkBean();
        newRemarks = new RemarkBean();
        personDetail = new PersonDetail();
        Intent intent = getIntent();
        extId = intent.getStringExtra("extId");
        oldRemarks = (RemarkBean) intent.getSerializableExtra("oldRemarks");
        personDetail = (PersonDetail) intent
                .getSerializableExtra("to_remark_persondetail");
    }

    /**
     * The label chooses the field. The company label sends passingModify as the company and takes
     * the name from its row; the name label does the reverse. Any other label leaves both null,
     * and the job title is always empty.
     */
    private void updateRemark(final String passingModify, final String fieldLabel) {
        RemarkBean param = new RemarkBean();
        param.jobTitle = "";
        if (fieldLabel.equals(ResourceUtils.getString2(R.string.act_extfriend_addremark_148902877767352559_text))) {
            param.companyName = passingModify;
            param.name = this.remarkNameView.getText().toString().trim();

        } else if (fieldLabel.equals(ResourceUtils.getString2(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text))) {
            param.name = passingModify;
            param.companyName = this.companyNameView.getText().toString().trim();
        }
        RemarkEditReq request = new RemarkEditReq();
        request.extContactId = extId;
        request.companyName = param.companyName;
        request.name = param.name;
        request.jobTitle = "";
        NetClient.send(
                ExtraFriendRemarksActivity.this, request,
                new AddOrgMembersResponse(), new NetCallback() {

                    public void onResponse(final NetResponse response) {
                        if (response.isSuccess()) {
                            // Only name edits write to personDetail and save it through
                            // PersonCacheHelper. When the person has not opened, the remark also
                            // replaces the display name.
                            if (fieldLabel.equals(ResourceUtils.getString2(R.string.act_extfriend_addremark_148902877767352559_text))) {
                                companyNameView.setText(passingModify);
                            } else if (fieldLabel.equals(ResourceUtils.getString2(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text))) {
                                remarkNameView.setText(passingModify);
                                personDetail.remark_name = passingModify;
                                if (!personDetail.hasOpened()) {// 没有开放
                                    personDetail.name = passingModify;
                                }
                                PersonCacheHelper.getInstance().save(personDetail);
                            }
                            // A failed reply leaves the rows and hasChanged unchanged and shows no
                            // message.
                            hasChanged = true;
                            ToastUtils2.showToast(ExtraFriendRemarksActivity.this, getString(R.string.toast_36));
                        }
                    }

                    @Override
                    public void onResult(Object o) {
                        onResponse((NetResponse) o);
                    }
                });
    }

    private void showEditDialog(final TextView editView, String fieldLabel) {
        currentInput = editView.getText().toString().trim();
        // The dialog opens prefilled with the row's trimmed text, and its title is built from the
        // field label.
        DialogUtils.showEditDialog(
                this,
                ResourceUtils.getFormattedString(R.string.dialog_extra_friend_remarks_1, fieldLabel),
                "", currentInput,
                ResourceUtils.getString2(R.string.btn_dialog_cancel),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(final View v) {
                        ActivityUtils.hideKeyboard(ExtraFriendRemarksActivity.this);
                    }
                },
                ResourceUtils.getString2(R.string.btn_dialog_ok),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(final View v) {
                        // The entered text is read from the tag of the clicked button view.
                        currentInput = (String) v.getTag();
                        ActivityUtils.hideKeyboard(ExtraFriendRemarksActivity.this);
                        // Blank input shows a prompt and sends nothing.
                        if (ImageCaptureUtil.isBlankText(currentInput)) {
                            showEmptyDialog(fieldLabel);
                        } else {
                            // The input is compared with the row's untrimmed text. For example, a
                            // row showing "Alice" and an input of "Alice" send no request.
                            if (!editView.getText().toString().equals(currentInput)) {
                                if (fieldLabel.equals(ResourceUtils.getString2(R.string.act_extfriend_addremark_148902877767352559_text))) {
                                    updateRemark(currentInput, ResourceUtils.getString2(R.string.act_extfriend_addremark_148902877767352559_text));
                                } else if (fieldLabel.equals(ResourceUtils.getString2(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text))) {
                                    updateRemark(currentInput, ResourceUtils.getString2(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text));
                                }

                            }

                        }
                    }
                }, false);
    }

    private void initView() {
        remarkNameView = (TextView) findViewById(R.id.tv_remark_name);
        companyNameView = (TextView) findViewById(R.id.tv_remark_companyname);

        remarkNameLayout = (LinearLayout) findViewById(R.id.layout_remark_name);
        companyNameLayout = (LinearLayout) findViewById(R.id.layout_remark_companyname);
        // Without old remarks both rows show a hint. Otherwise an empty value also shows the hint.
        if (oldRemarks == null) {
            remarkNameView.setHint(ResourceUtils.getString2(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
            companyNameView.setHint(ResourceUtils.getString2(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));

        } else {
            remarkNameView.setHint(ResourceUtils.getString2(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
            companyNameView.setHint(ResourceUtils.getString2(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
            remarkNameView.setText(StringUtils2.isEmpty(oldRemarks.name)
                    ? "" : oldRemarks.name);
            companyNameView.setText(StringUtils2.isEmpty(oldRemarks.companyName)
                    ? "" : oldRemarks.companyName);
        }
        remarkNameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The label passed here is what ties this row to the name branch of updateRemark.
                showEditDialog(remarkNameView, ResourceUtils.getString2(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text));
            }
        });

        companyNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showEditDialog(companyNameView, ResourceUtils.getString2(R.string.act_extfriend_addremark_148902877767352559_text));
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setBtnStyleDark(true);
        titleBar.setTopTitle(ResourceUtils.getString2(R.string.other_information));
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                // With no successful edit, the activity finishes without setting a result, so the
                // caller gets the default RESULT_CANCELED.
                if (hasChanged) {
                    Intent intent = new Intent();
                    newRemarks.companyName = companyNameView.getText().toString().trim();
                    newRemarks.name = remarkNameView.getText().toString().trim();
                    newRemarks.jobTitle = "";
                    intent.putExtra("newExtFriendRemarks", newRemarks);
                    intent.putExtra("intent_remark_has_change", true);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The hardware back key always returns RESULT_OK with the rows' current values, whether or
        // not anything changed, and never adds the "intent_remark_has_change" flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            newRemarks.companyName = companyNameView.getText().toString().trim();
            newRemarks.name = remarkNameView.getText().toString().trim();
            newRemarks.jobTitle = "";
            intent.putExtra("newExtFriendRemarks", newRemarks);
            setResult(RESULT_OK, intent);
            finish();

            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
