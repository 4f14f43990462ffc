/*
 * Lets the user edit one profile field of a contact passed in the intent and returns the edited
 * contact to the caller with RESULT_OK. The field type decides the editor. Number fields get a
 * text box whose input filter enforces the allowed decimal places, while radio and checkbox fields
 * get a list of options loaded through UserOptionsViewModel and shown by UserOptionsAdapter.
 * onCreate reads the contact and wires the views, then bindContactInput picks the mode; the title
 * bar's confirm button calls the submit method matching the same field type.
 */
package com.galvonex.userdetail.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.account.login.LoginContact;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.userdetail.SetProfileActivity;
import com.galvonex.userdetail.data.UserOption;
import com.galvonex.userdetail.model.UserOptionsViewModel;

import java.util.List;
import java.util.regex.Pattern;

public class UserOptionsActivity extends SwipeBackActivity {

    private RecyclerView mRecyclerView;
    private ImageView clearEtButton;
    private ImageView radioIcon;
    private View etLayout;
    private EditText inputEditText;
    private View selectAllLayout;
    private UserOptionsAdapter adapter;

    private LoginContact contact;
    private UserOptionsViewModel viewModel;

    /**
     * Static, so it is shared by all instances; bindContactInput sets it before attaching the
     * filter that reads it.
     */
    private static String numberPattern;

    private void initContact() {
        // Without a contact the screen cannot work, so it shows a message and finishes; onCreate
        // checks the field again and stops setting up.
        contact = (LoginContact) getIntent().getSerializableExtra("current_contact");
        if (contact == null) {
            Toast.makeText(this, R.string.ext_270, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        viewModel = ViewModelProviders.of(this).get(UserOptionsViewModel.class);
    }

    private void initViews() {
        etLayout = findViewById(R.id.user_options_et_layout);
        inputEditText = findViewById(R.id.user_options_et);
        clearEtButton = findViewById(R.id.user_options_clear_et);
        mRecyclerView = findViewById(R.id.user_options_recycler);
        selectAllLayout = findViewById(R.id.user_options_select_all_layout);
        radioIcon = findViewById(R.id.iv_option_radio);
    }

    private void bindContactInput() {
        // Number fields accept digits and a decimal point from the keyboard. The pattern and hint
        // depend on decimalDigit, and values other than 1, 2 or 3 are treated as integers.
        if (contact.isNumberFiled()) {
            titleBar.setRightBtnText(
                    getString(R.string.act_setnavorg_name_input_complete_text));
            inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            String hint;
            switch (contact.decimalDigit) {
                case 0:
                    //正整数
                    numberPattern = "\\d";
                    hint = "请输入整数";
                    break;
                case 1:
                    //小数点后保留1位
                    numberPattern = "^[0-9]+\\.([0-9]{1})$";
                    hint = "小数点后保留1位，例如：0.0";
                    break;
                case 2:
                    //小数点后保留2位
                    numberPattern = "^[0-9]+\\.([0-9]{2})$";
                    hint = "小数点后保留2位，例如：0.00";
                    break;
                case 3:
                    //小数点后保留3位
                    numberPattern = "^[0-9]+\\.([0-9]{3})$";
                    hint = "小数点后保留3位，例如：0.000";
                    break;
                default:
                    numberPattern = "\\d";
                    hint = "请输入整数";
            }

            // The filter is attached only after numberPattern is chosen, since it reads that field
            // on every edit.
            inputEditText.setFilters(new InputFilter[]{numberInputFilter});
            inputEditText.setHint(hint);
            // An existing value is prefilled unless it is empty or equals the fixed placeholder
            // string for an unset value.
            if (!TextUtils.isEmpty(contact.value) && !"未设置".equals(contact.value)) {
                inputEditText.setText(contact.value);
            }
            inputEditText.requestFocus();
        } else if (contact.isRadioFiled()) {
            titleBar.setRightBtnText(
                    getString(R.string.act_setnavorg_name_input_complete_text));
            // Radio fields use single choice and keep the select-all row hidden; checkbox fields
            // show that row and allow several checks.
            loadOptions(true);
        } else if (contact.isCheckboxFiled()) {
            selectAllLayout.setVisibility(View.VISIBLE);
            loadOptions(false);
        }
    }

    private void setListeners() {
        clearEtButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputEditText.setText("");
            }
        });

        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // allSelected follows the rows, so a tap on a row or new options change it too.
                if (adapter.isAllSelected()) {
                    adapter.clearAllChecks();
                    radioIcon.setImageResource(R.drawable.common_select_uncheck);
                } else {
                    adapter.selectAll();
                    radioIcon.setImageResource(R.drawable.common_select_check);
                }
                // The confirm text shows the checked count, so with 3 of 5 options checked it
                // reads 确定(3).
                titleBar.setRightBtnText(
                        String.format("确定(%s)", adapter.getCheckedCount() + ""));
            }
        });
    }

    // Integers: every typed character must be a digit; decimals: reject input once all decimal places are filled
    private InputFilter numberInputFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // This is the text before the edit, because the filter runs before the change is
            // applied.
            String editTextContent = inputEditText.getText().toString();
            if (contact.decimalDigit == 0) {
                // In integer mode the inserted text must be exactly one digit. Typing 7 is kept,
                // while a multi-character paste such as 12 is dropped by returning an empty
                // string.
                if (!Pattern.matches(numberPattern, source)) {
                    return "";
                }
            } else {
                // In decimal mode the whole current text is tested. With decimalDigit 2, 3.1 does
                // not match, so the next character is accepted; 3.14 matches, so any further
                // insertion is refused. Returning null below keeps the insertion as typed.
                if (Pattern.matches(numberPattern, editTextContent)) {
                    return "";
                }
            }

            return null;
        }
    };

    private void submitOptions() {
        // With nothing checked the previous value is kept rather than cleared; otherwise it
        // becomes the checked values joined by commas.
        if (adapter.getCheckedCount() > 0) {
            contact.value = adapter.joinCheckedValues();
        }
        Intent intent = new Intent();
        // The caller reads the edited contact back under SetProfileActivity's extra key.
        intent.putExtra(SetProfileActivity.intentFeedbackContactExtra, contact);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void submitNumber() {
        // Empty input keeps the previous value.
        if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
            contact.value = inputEditText.getText().toString();
        }
        Intent intent = new Intent();
        intent.putExtra(SetProfileActivity.intentFeedbackContactExtra, contact);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void loadOptions(boolean isRadio) {
        // The text editor is hidden and the list shown, so option fields never use the number
        // input.
        inputEditText.clearFocus();
        etLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        adapter = new UserOptionsAdapter(this, isRadio);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // setCheck applies the single or multiple choice rules, then the select-all icon
                // and the confirm count are refreshed from the adapter.
                adapter.setCheck(position);
                radioIcon.setImageResource(adapter.isAllSelected() ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
                titleBar.setRightBtnText(
                        String.format("确定(%s)", adapter.getCheckedCount() + ""));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mRecyclerView.setAdapter(adapter);

        // Observing before loading also creates the ViewModel's holder for this key, which the
        // loaders need in place before they publish.
        viewModel.getOptionsLiveData(contact.key).observe(this, new Observer<List<UserOption>>() {

            @Override
            public void onChanged(List<UserOption> options) {
                // An empty or null list is ignored, leaving any options already shown.
                if (!CollectionUtils2.isEmpty(options)) {
                    // Saved values are matched by exact text against the comma-separated contact
                    // value; a value of A,C marks options A and C as checked before they reach the
                    // adapter.
                    if (!TextUtils.isEmpty(contact.value)) {
                        String[] valuesArr = contact.value.split(",");
                        for (UserOption option :
                                options) {
                            for (String val : valuesArr) {
                                if (TextUtils.equals(option.value, val)) {
                                    option.checked = true;
                                }
                            }
                        }
                    }
                    adapter.setOptions(options);
                    radioIcon.setImageResource(adapter.isAllSelected() ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
                }
            }
        });

        // The nation and nationality lists come from bundled JSON assets; every other key is
        // fetched from the server.
        if (TextUtils.equals(contact.key, "nation")
                || TextUtils.equals(contact.key, "nationality")) {
            viewModel.loadOptionsFromAssets(contact.key);
        } else {
            viewModel.loadOptionsFromServer(contact.key);
        }
    }


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(contact.name);
        titleBar.setRightBtnText(R.string.confirm);
        // The confirm button dispatches on the same field type checks as bindContactInput; a field
        // of none of these types does nothing.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contact.isNumberFiled()) {
                    submitNumber();
                } else if (contact.isRadioFiled()
                        || contact.isCheckboxFiled()) {
                    submitOptions();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_options);
        setStatusBarColor(R.color.bg1);
        initViews();
        // initViews must run first because the filter and option setup use these views.
        // initContact finishes the activity when no contact was passed, and the check below then
        // skips the rest of the setup.
        initContact();
        if (contact == null) {
            return;
        }
        convertActivityFromTranslucent(this);
        initActionBar(this);
        setListeners();
        bindContactInput();
    }
}
