/*
 * Editor page for a robot's name, in either create or update mode, chosen by the IS_CREATE extra.
 * Create mode uses EditNameViewModel and returns the typed name directly. Update mode builds
 * UpdateNameViewModel from the serialized robot in CTO_MODEL and sends the change to the server
 * first. The done button submits the trimmed text. A value on the result LiveData is returned
 * under NAME with RESULT_OK and the page closes, while loading tips drive a loading dialog.
 */
package com.galvonex.robot.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Observer;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.robot.request.bean.RobotCtoModel;

/**
 * Description：编辑机器人名称页面
 */
public class EditNameActivity extends SwipeBackActivity {

    private EditText editText;

    private AbsRobotEditViewModel viewModel;

    public static void start(Activity activity, String name) {
        Intent intent = new Intent(activity, EditNameActivity.class);
        intent.putExtra("IS_CREATE", true);
        intent.putExtra("NAME", name);
        // Launched for a result under request code 1001, the same code startForUpdate uses.
        activity.startActivityForResult(intent, 1001);
    }

    private void initViews() {
        findViewById(R.id.act_group_robot_edit_name_close).
                setOnClickListener(v -> editText.setText(""));
        String name;
        // A missing IS_CREATE flag reads as false and selects update mode, which reads the robot
        // from CTO_MODEL.
        if (getIntent().getBooleanExtra("IS_CREATE", false)) {
            name = getIntent().getStringExtra("NAME");
            viewModel = EditNameViewModel.obtainName(this);
        } else {
            RobotCtoModel robotModel = (RobotCtoModel) getIntent().getSerializableExtra("CTO_MODEL");
            viewModel = UpdateNameViewModel.obtainForName(this, robotModel);
            name = robotModel.getRobotName();
        }
        viewModel.getLoadingLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String tip) {
                updateLoading(tip);
            }

            private void updateLoading(String tip) {
                // null dismisses the dialog. Any non-null tip, including the empty string, shows
                // it.
                if (tip == null) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                } else {
                    LoadingDialogHelper.getInstance().showLoadingDelayed(EditNameActivity.this, tip, false, false);
                }
            }
        });
        // An empty or null name leaves the field blank and unfocused. Otherwise the cursor goes to
        // the end of the prefilled name.
        if (!TextUtils.isEmpty(name)) {
            editText.setText(name);
            editText.setSelection(name.length());
            editText.requestFocus();
        }
    }

    /**
     * 启动页面-用于修订机器人名称
     */
    public static void startForUpdate(Activity activity, RobotCtoModel robotModel, String groupId) {
        // Stored before serializing because UpdateNameViewModel uses the group id when it updates
        // the local cache.
        robotModel.setGroupId(groupId);
        Intent intent = new Intent(activity, EditNameActivity.class);
        intent.putExtra("IS_CREATE", false);
        intent.putExtra("CTO_MODEL", robotModel);
        activity.startActivityForResult(intent, 1001);
    }

    private void observeViewModel() {
        viewModel.getResultLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String name) {
                updateResult(name);
            }

            private void updateResult(String name) {
                Intent data = new Intent();
                data.putExtra("NAME", name);
                // An unchanged name in update mode arrives as null, so the caller gets RESULT_OK
                // with a null NAME extra.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.act_group_robot_edit_name_et);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.group_robot_detail_name);
        titleBar.setRightBtnText(R.string.group_robot_done);
        titleBar.setTopRightClickListener(v -> {
            // Trimming makes input such as "   " empty, so submit shows the name tip.
            String value = editText.getText().toString().trim();
            viewModel.submit(value);
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_edit_name);
        initActionBar(this);
        // initView runs first because initViews writes into editText, and observeViewModel needs
        // the view model that initViews picks.
        initView();
        initViews();
        observeViewModel();
    }
}
