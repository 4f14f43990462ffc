/*
 * Editor page for a robot's description, used both while creating a robot and when changing an
 * existing one. The IS_CREATE extra picks the view model. Create mode uses EditDescViewModel,
 * which hands the text straight back. Update mode builds UpdateDescViewModel from the serialized
 * robot in CTO_MODEL and sends the change to the server. The done button submits the trimmed text.
 * A value on the result LiveData is returned under DESC with RESULT_OK and the page closes, while
 * the loading LiveData shows or hides a loading dialog.
 */
package com.galvonex.robot.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.robot.request.bean.RobotCtoModel;

/**
 * Description：编辑机器人简介页面
 */
public class EditDescActivity extends SwipeBackActivity {

    private EditText editText;
    private TextView countView;
    private AbsRobotEditViewModel viewModel;

    public static void start(Activity activity, String desc) {
        Intent intent = new Intent(activity, EditDescActivity.class);
        intent.putExtra("IS_CREATE", true);
        intent.putExtra("DESC", desc);
        // Launched for a result under request code 1002, the same code startForUpdate uses.
        activity.startActivityForResult(intent, 1002);

    }

    private void initView() {
        editText = (EditText) findViewById(R.id.act_group_robot_edit_desc_et);
        countView = (TextView) findViewById(R.id.act_group_robot_edit_desc_count);
    }

    private void initViews() {
        String desc;
        // A missing IS_CREATE flag reads as false, which selects update mode and its CTO_MODEL
        // extra.
        if (getIntent().getBooleanExtra("IS_CREATE", false)) {
            desc = getIntent().getStringExtra("DESC");
            viewModel = EditDescViewModel.obtainDesc(this);
        } else {
            RobotCtoModel robotModel = (RobotCtoModel) getIntent().getSerializableExtra("CTO_MODEL");
            viewModel = UpdateDescViewModel.obtainForDesc(this, robotModel);
            desc = robotModel.getRobotDesc();
        }
        viewModel.getLoadingLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String tip) {
                updateLoading(tip);
            }

            private void updateLoading(String tip) {
                // null hides the dialog. Any other value, including the empty string the update
                // view model sets, shows it with that text.
                if (tip == null) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                } else {
                    LoadingDialogHelper.getInstance().showLoadingDelayed(EditDescActivity.this, tip, false, false);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int currentLen = s.length();
                // Shows the characters left out of 50: with 12 characters typed, the counter reads
                // 38.
                countView.setText(String.valueOf(50 - currentLen));
            }
        });

        // The watcher is attached before the initial text is set, so the counter already reflects
        // a prefilled description.
        if (!TextUtils.isEmpty(desc)) {
            editText.setText(desc);
            // Places the cursor at the end of the prefilled text.
            editText.setSelection(desc.length());
            editText.requestFocus();
        }
    }


    /**
     * 启动页面-用于修订机器人简介
     */
    public static void startForUpdate(Activity activity, RobotCtoModel robotModel, String groupId) {
        // The group id is stored on the model before it is serialized, because the update view
        // model passes getGroupId() to the local cache update.
        robotModel.setGroupId(groupId);
        Intent intent = new Intent(activity, EditDescActivity.class);
        intent.putExtra("IS_CREATE", false);
        intent.putExtra("CTO_MODEL", robotModel);
        activity.startActivityForResult(intent, 1002);
    }

    private void observeViewModel() {
        viewModel.getResultLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String desc) {
                updateResult(desc);
            }

            private void updateResult(String desc) {
                Intent intent = new Intent();
                intent.putExtra("DESC", desc);
                // In update mode an unchanged description arrives here as null, so the caller then
                // gets RESULT_OK with a null DESC extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.group_robot_detail_desc);
        titleBar.setRightBtnText(R.string.group_robot_done);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so whitespace-only input counts as empty and shows the tip
                // instead of being submitted.
                String value = editText.getText().toString().trim();
                viewModel.submit(value);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_edit_desc);
        initActionBar(this);
        initView();
        initViews();
        observeViewModel();
    }
}
