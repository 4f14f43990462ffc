/*
 * Lets the user pick a label for a contact field, either one of four fixed rows in the list header
 * or a custom tag from the list below, or type a new tag. The header labels and which rows show
 * depend on the "extra_contact_mode" extra. The custom tags come from the static
 * SetProfileActivity.contactNames, and finish writes the current list back there so tags added
 * here persist between openings. Any pick returns "extra_contact_tag" with RESULT_OK and finishes.
 * onCreate must create the adapter and inflate the header before initViews, and add the header
 * before setting the adapter.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ContactTagAdapter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.galvonex.account.login.LoginContact;
import com.galvonex.userdetail.SetProfileActivity;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择或添加联系方式标签
 */
public class SettingContactTagsActivity extends SwipeBackActivity implements View.OnClickListener {

    private ListView tagListView;
    /**
     * May be the same list object as SetProfileActivity.contactNames, so tags added here go
     * straight into that shared list.
     */
    private List<String> tagList;
    private ContactTagAdapter tagAdapter;
    private LinearLayout headerView;
    private EditText tagInput;
    private View firstRow, secondRow, thirdRow, fourthRow, addTagRow, addTagInputRow;
    private TextView firstLabel, secondLabel, thirdLabel, fourthLabel;
    private ImageView firstCheck, secondCheck, thirdCheck, fourthCheck;
    /**
     * newTag is the last tag typed; contactMode is the mode extra that chooses the fixed labels.
     */
    private String newTag, contactMode;

    /**
     * 标记点击事件
     *
     */
    private void bindClickListeners() {
        // The four fixed rows and the add row live in the list header and are handled in onClick;
        // list items below the header go through the item listener.
        this.firstRow.setOnClickListener(this);
        this.secondRow.setOnClickListener(this);
        this.thirdRow.setOnClickListener(this);
        this.fourthRow.setOnClickListener(this);
        this.addTagRow.setOnClickListener(this);
        this.tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header clicks also arrive through the list and are ignored because its rows have
                // their own listeners; with one header, position 1 maps to tagList index 0.
                if (view == headerView) {
                    return;
                }
                // 减去header的数量
                String tag = tagList.get(position - tagListView.getHeaderViewsCount());
                Intent data = new Intent();
                data.putExtra("extra_contact_tag", tag);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * 动态增加标记
     *
     */
    private void showAddTagInput() {
        // Swaps the add row for the input row and focuses the input; nothing is added until the GO
        // action handled in initViews.
        this.addTagInputRow.setVisibility(View.VISIBLE);
        this.addTagRow.setVisibility(View.GONE);
        this.tagInput.requestFocus();
    }

    /**
     * 标签为空时的提示
     *
     */
    private void showEmptyTagWarning() {
        // Only blank input gets this dialog; the screen stays open so the user can type again.
        DialogUtils.showConfirmDialog(SettingContactTagsActivity.this, null,
                getString(R.string.contact_please_input_user_tags),
                getString(R.string.contact_makesure),
                null);
    }

    private void initViews() {

        // Every row view is looked up in headerView, so it must be inflated before this runs.
        firstRow = this.headerView.findViewById(R.id.rl_first);
        secondRow = this.headerView.findViewById(R.id.rl_second);
        thirdRow = this.headerView.findViewById(R.id.rl_third);
        fourthRow = this.headerView.findViewById(R.id.rl_forth);
        addTagRow = this.headerView.findViewById(R.id.rl_add_tag);
        firstCheck = (ImageView) this.headerView.findViewById(R.id.iv_first);
        secondCheck = (ImageView) this.headerView.findViewById(R.id.iv_second);
        thirdCheck = (ImageView) this.headerView.findViewById(R.id.iv_third);
        fourthCheck = (ImageView) this.headerView.findViewById(R.id.iv_forth);
        firstLabel = (TextView) this.headerView.findViewById(R.id.tv_first);
        secondLabel = (TextView) this.headerView.findViewById(R.id.tv_second);
        thirdLabel = (TextView) this.headerView.findViewById(R.id.tv_third);
        fourthLabel = (TextView) this.headerView.findViewById(R.id.tv_forth);
        addTagInputRow = this.headerView.findViewById(R.id.rl_add_tag_input);
        tagInput = (EditText) this.headerView.findViewById(R.id.et_tag_input);

        this.tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action is handled: blank text after trimming shows the warning,
                // otherwise the tag is appended, the list refreshed and the new tag returned at
                // once.
                if (actionId == EditorInfo.IME_ACTION_GO) {

                    newTag = v.getText().toString().trim();
                    ActivityUtils.hideKeyboard(SettingContactTagsActivity.this);

                    if (ImageCaptureUtil.isBlankText(newTag)) {
                        showEmptyTagWarning();
                    } else {
                        tagList.add(newTag);
                        tagAdapter.notifyDataSetChanged();
                        Intent data = new Intent();
                        data.putExtra("extra_contact_tag", newTag);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                }

                // Returning false leaves the event to the default handling for every action.
                return false;
            }
        });

        contactMode = this.getIntent().getStringExtra("extra_contact_mode");

        // "E" keeps two rows and clears the other two labels, "O" hides only the third row, "C"
        // fills all four and hides the add row, and "P" fills three and hides the fourth and add
        // rows. Any other value keeps the layout's own labels and rows.
        if ("E".equals(contactMode)) {
            this.firstLabel.setText(R.string.contact_tag_gzyj);
            this.secondLabel.setText(R.string.contact_tag_gryj);
            this.thirdLabel.setText("");
            this.fourthLabel.setText("");
            this.thirdRow.setVisibility(View.GONE);
            this.fourthRow.setVisibility(View.GONE);

        } else if ("O".equals(contactMode)) {
            this.firstLabel.setText(R.string.contact_tag_wechat);
            this.secondLabel.setText(R.string.contact_tag_qq);
            this.thirdRow.setVisibility(View.GONE);
            this.fourthLabel.setText(R.string.contact_tag_address);
        } else if ("C".equals(contactMode)) {
            this.firstLabel.setText(LoginContact.CompanyTypes.COMPANY);
            this.secondLabel.setText(LoginContact.CompanyTypes.DEPARTMENT);
            this.thirdLabel.setText(LoginContact.CompanyTypes.OFFICE);
            this.fourthLabel.setText(LoginContact.CompanyTypes.TITLE);
            this.addTagRow.setVisibility(View.GONE);
        } else if ("P".equals(contactMode)) {
            this.firstLabel.setText(LoginContact.PhoneTypes.WORK_PHONE);
            this.secondLabel.setText(LoginContact.PhoneTypes.TELEPHONE);
            this.thirdLabel.setText(LoginContact.PhoneTypes.FAX);
            this.fourthRow.setVisibility(View.GONE);
            this.addTagRow.setVisibility(View.GONE);
        }

        // The tag chosen before is highlighted; an empty tag is skipped, which also keeps it from
        // matching labels cleared to "" in mode "E".
        String contactTag = this.getIntent().getStringExtra("extra_contact_tag");

        if (!TextUtils.isEmpty(contactTag)) {
            highlightSelectedTag(contactTag);
        }

    }

    /**
     * Compares with the four labels in order and marks only the first match with its check icon
     * and color fc5; a tag matching none is passed to the adapter to mark in the custom list.
     */
    private void highlightSelectedTag(String contactTag) {
        TextView tv = null;

        if (contactTag.equals(this.firstLabel.getText().toString())) {
            this.firstCheck.setVisibility(View.VISIBLE);
            tv = this.firstLabel;
        } else if (contactTag.equals(this.secondLabel.getText().toString())) {
            this.secondCheck.setVisibility(View.VISIBLE);
            tv = this.secondLabel;
        } else if (contactTag.equals(this.thirdLabel.getText().toString())) {
            this.thirdCheck.setVisibility(View.VISIBLE);
            tv = this.thirdLabel;
        } else if (contactTag.equals(this.fourthLabel.getText().toString())) {
            this.fourthCheck.setVisibility(View.VISIBLE);
            tv = this.fourthLabel;
        } else {
            // tagAdapter is created in onCreate before initViews calls this, so it is set on that
            // path.
            if (this.tagAdapter != null) {
                this.tagAdapter.selectTag(contactTag);
            }
            return;
        }

        tv.setTextColor(getResources().getColor(R.color.fc5));
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The right title button is hidden, leaving back as the only title action; back just
        // finishes and returns no tag.
        this.getTitleBar().setTopTitle(this.getString(R.string.userinfo_extfriend_tags));
        this.getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void finish() {
        // Every exit goes through finish, so the current list, with any tags added here, becomes
        // the shared list the next opening of this screen reads.
        SetProfileActivity.contactNames = tagList;
        super.finish();
    }

    @Override
    public void onClick(View v) {
        Intent data = null;
        switch (v.getId()) {
            case R.id.rl_first:
                // Each fixed row returns its label text as shown, which for modes "C" and "P" was
                // set from LoginContact values.
                data = new Intent();
                data.putExtra("extra_contact_tag", this.firstLabel.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.rl_second:
                data = new Intent();
                data.putExtra("extra_contact_tag", this.secondLabel.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.rl_third:
                data = new Intent();
                data.putExtra("extra_contact_tag", this.thirdLabel.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.rl_forth:
                data = new Intent();
                data.putExtra("extra_contact_tag", this.fourthLabel.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;

            // Adding a tag returns nothing yet; the tag is returned from the GO action.
            case R.id.rl_add_tag:
                showAddTagInput();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.xt_nav_org_last);
        initActionBar(this);
        // is_show_tag defaults to true; when false the screen starts with a new empty list even if
        // shared tags exist, and finish then replaces the shared list with it.
        boolean isShowTag = this.getIntent().getBooleanExtra("is_show_tag", true);

        if (SetProfileActivity.contactNames != null && isShowTag) {
            tagList = SetProfileActivity.contactNames;
        } else {
            tagList = new ArrayList<>();
        }

        // The adapter must exist before initViews, because highlightSelectedTag may pass it the
        // preselected tag.
        tagAdapter = new ContactTagAdapter(SettingContactTagsActivity.this, tagList);
        this.tagListView = (ListView) findViewById(R.id.org_last_listview);

        // The header is inflated with no parent and added to the list before setAdapter, the order
        // ListView expects for header views.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = (LinearLayout) inflater.inflate(R.layout.act_colleague_contact_tag_header, null);
        initViews();
        this.tagListView.addHeaderView(headerView);
        this.tagListView.setAdapter(tagAdapter);
        // Item clicks are bound last, once the header and adapter are in place, because the
        // listener subtracts getHeaderViewsCount.
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
