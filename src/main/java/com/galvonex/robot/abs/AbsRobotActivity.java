/*
 * Base screen for editing a group robot's avatar, name and description, with the data held in a
 * view model that subclasses supply. A subclass sets its layout and then calls init, which finds
 * the views and wires clicks to the view model and to the abstract edit hooks. LiveData observers
 * then push avatar, name, description and upload-tip changes back into the views. applyTemplate
 * hides or locks each editable row according to a robot template. Activity results are forwarded
 * to the view model, which handles avatar picks and name or description edits.
 */
package com.galvonex.robot.abs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.robot.request.bean.RobotTemplate;
import com.galvonex.ui.common.CommonListItem;

import java.io.File;

public abstract class AbsRobotActivity extends SwipeBackActivity {

    /**
     * Clickable area around the avatar image; a tap starts the avatar picker.
     */
    private View avatarContainer;
    protected ImageView avatarView;
    private Space avatarSpace;
    private CommonListItem avatarItem;

    protected CommonListItem nameItem;
    protected CommonListItem descItem;
    protected TextView descView;


    /**
     * Runs once from init, after every view field is assigned, because each listener here
     * dereferences those fields.
     */
    private void bindListeners() {
        avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getViewModel().pickAvatar(AbsRobotActivity.this);
            }
        });
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditName();
            }
        });
        descItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditDesc();
            }
        });

        // Observers are tied to this activity's lifecycle, so updates arrive only while it is
        // active and stop when it is destroyed.
        getViewModel().getAvatarData().observe(this, new Observer<File>() {
            @Override
            public void onChanged(File file) {
                // The picked file is loaded as a circular image, with the default person drawable
                // used as the placeholder.
                ImageLoaderUtils.displayCircleFileImage(AbsRobotActivity.this, file.getPath(), avatarView, R.drawable.common_img_people, true);
            }
        });
        getViewModel().getNameData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String name) {
                setName(name);
            }

            void setName(String name) {
                nameItem.getSingleHolder().setValue(name);
            }
        });
        getViewModel().getDescData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String desc) {
                setDesc(desc);
            }

            void setDesc(String desc) {
                // The full description appears in its own text view, hidden when the description
                // is empty.
                descView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
                descView.setText(desc);

                // The row's value shows a placeholder string only while the description is empty;
                // otherwise the value is cleared, because the text is already shown in descView.
                descItem.getSingleHolder().getValueView().setText(TextUtils.isEmpty(desc) ? getString(R.string.group_robot_create_name_none) : null);
            }
        });
        getViewModel().getUploadTipData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String tip) {
                setUploadTip(tip);
            }

            public void setUploadTip(String text) {
                // An empty or null tip dismisses the shared loading dialog, and any other text
                // shows it as non-cancelable with that message.
                if (TextUtils.isEmpty(text)) {
                    LoadingDialogHelper.getInstance().dismiss();
                } else {
                    LoadingDialogHelper.getInstance().show(AbsRobotActivity.this, text, false, false);
                }
            }
        });
    }

    /**
     * Each flag in the template sets both whether the row responds to taps and whether its item is
     * shown. For example, when the head is not modifiable, the avatar area ignores taps and both
     * the avatar row and its spacer are hidden.
     */
    protected void applyTemplate(RobotTemplate template) {
        avatarContainer.setClickable(template.isRobotHeadModifiable());
        avatarItem.getSingleHolder().setItemVisibility(template.isRobotHeadModifiable() ? View.VISIBLE : View.GONE);
        avatarSpace.setVisibility(template.isRobotHeadModifiable() ? View.VISIBLE : View.GONE);

        nameItem.setClickable(template.isRobotNameModifiable());
        nameItem.getSingleHolder().setItemVisibility(template.isRobotNameModifiable() ? View.VISIBLE : View.GONE);

        descItem.setClickable(template.isRobotDescModifiable());
        descItem.getSingleHolder().setItemVisibility(template.isRobotDescModifiable() ? View.VISIBLE : View.GONE);
    }

    public abstract void onEditName();

    public abstract void onEditDesc();

    public abstract AbsRobotViewModel getViewModel();

    /**
     * The layout holding these ids must already be set, or findViewById returns null and
     * bindListeners fails on the first listener.
     */
    protected void init() {
        avatarContainer = findViewById(R.id.ly_group_robot_basis_avatar);
        avatarView = findViewById(R.id.ly_group_robot_basis_iv_avatar);
        avatarSpace = findViewById(R.id.ly_group_robot_basis_space);
        avatarItem = findViewById(R.id.ly_group_robot_basis_cli_avatar);

        nameItem = findViewById(R.id.ly_group_robot_basis_cli_name);
        descItem = findViewById(R.id.ly_group_robot_basis_cli_desc);
        descView = findViewById(R.id.ly_group_robot_basis_tv_desc);

        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The return value is ignored, so results the view model does not claim are simply dropped
        // here.
        getViewModel().handleActivityResult(requestCode, data);
    }
}
