/*
 * Manages the phone, email and other contact rows on a profile screen, each inflated from one item
 * layout into the container for its type code "P", "E" or "O". setContacts rebuilds the rows from
 * a map of lists, setEditMode switches every row and the add buttons between display and edit, and
 * getContacts reads the rows back into LoginContact objects, validating emails and phone numbers.
 * Each row stores its LoginContact as the view tag, which is how reading, editing and result
 * handling find the data behind a row. The host activity must forward its results to
 * onActivityResult so tag changes and option picks reach the right row.
 */
package com.galvonex.userdetail.contacts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.activity.SettingContactTagsActivity;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.common.util.DateUtils;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar.DialogGLC;
import com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar.GregorianLunarCalendarView;
import com.galvonex.userdetail.SetProfileActivity;
import com.galvonex.userdetail.ui.UserOptionsActivity;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.web.ui.WebLauncher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 个人信息中的联系信息 View
 */
public class ContactInfoView implements View.OnClickListener {
    private Activity activity;
    private LinearLayout phoneContainer;
    private LinearLayout emailContainer;
    private LinearLayout otherContainer;
    private CommonListItem addPhoneItem;
    private CommonListItem addEmailItem;
    private CommonListItem addOtherItem;
    public View phoneArea, emailArea, otherArea;
    /**
     * Row whose tag picker was last opened; onActivityResult writes the chosen tag into it, so a
     * later result lands on the most recently clicked row.
     */
    private View pendingEditView;// 正在编辑联系信息
    /**
     * Set by readContact when a value fails validation so getContacts can tell a rejected row from
     * a blank one; getContacts clears it before returning null.
     */
    private boolean hasInvalidInput = false;
    /**
     * Holds the last argument given to updateAreaVisibility; key clicks are ignored while it is
     * false.
     */
    private boolean editable;
    private static Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    /**
     * Matches any value containing at least one ASCII letter, used to reject phone entries such as
     * "12a3"; digits, spaces, "+" and "-" pass.
     */
    private static Pattern CONTAINS_LETTER_PATTERN = Pattern.compile(".*[a-zA-Z]+.*");

    /**
     * Looks up all views from the activity's layout, so the activity must already have its content
     * view set; section headers start hidden until updateAreaVisibility runs.
     */
    public ContactInfoView(Activity activity) {
        this.activity = activity;
        phoneContainer = activity.findViewById(R.id.ll_setting_phone);
        emailContainer = activity.findViewById(R.id.ll_setting_email);
        otherContainer = activity.findViewById(R.id.ll_setting_other);
        addPhoneItem = activity.findViewById(R.id.layout_add_phone);
        addEmailItem = activity.findViewById(R.id.layout_add_email);
        addOtherItem = activity.findViewById(R.id.layout_add_other);
        phoneArea = activity.findViewById(R.id.tv_phone_area);
        emailArea = activity.findViewById(R.id.tv_email_area);
        otherArea = activity.findViewById(R.id.tv_other_area);
        emailArea.setVisibility(View.GONE);
        phoneArea.setVisibility(View.GONE);
        otherArea.setVisibility(View.GONE);
        addPhoneItem.setOnClickListener(this);
        addEmailItem.setOnClickListener(this);
        addOtherItem.setOnClickListener(this);
    }

    /**
     * 添加指定类型的联系信息
     */
    private void addContactOfType(String type) {
        // A null contact makes addContactView create a fresh row with a default tag and an empty
        // editable value.
        addContactView(type, null);
    }

    /**
     * 刷新指定类型的联系信息
     */
    private void refreshContacts(List<LoginContact> contacts, String type) {
        // An unknown type leaves container null, so nothing is cleared, and addContactView also
        // never attaches rows for such a type.
        LinearLayout container = null;
        switch (type) {
            case "O":
                container = otherContainer;
                break;
            case "P":
                container = phoneContainer;
                break;
            case "E":
                container = emailContainer;
                break;
        }
        // Clearing happens before the empty check, so a null or empty list leaves the section with
        // no rows.
        if (container != null) {
            container.removeAllViews();
        }
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            LoginContact contact = contacts.get(i);
            // Contacts with an empty value get no row at all.
            if (!TextUtils.isEmpty(contact.value)) {
                addContactView(type, contact);
            }
        }
    }

    /**
     * Chooses between a free-text EditText and a read-only TextView that opens a Gregorian date
     * picker: a non-date contact gets the EditText, while a date contact or a null contact gets
     * the TextView and arrow. With isCreate true the value is prefilled with today and the picker
     * opens at once. readContact reads the hidden EditText, which is why the picker writes into
     * both views.
     */
    private void bindContactView(final View contactView, final LoginContact contact, boolean isCreate) {
        final TextView tvValue = contactView.findViewById(R.id.tv_value);
        final EditText etValue = contactView.findViewById(R.id.et_value);
        if (contact != null && !contact.isDateType()) {
            tvValue.setVisibility(View.GONE);
            etValue.setVisibility(View.VISIBLE);
            contactView.findViewById(R.id.ho_row_img).setVisibility(View.GONE);
            tvValue.setOnClickListener(null);
        } else {
            tvValue.setVisibility(View.VISIBLE);
            etValue.setVisibility(View.GONE);
            contactView.findViewById(R.id.ho_row_img).setVisibility(View.VISIBLE);
            tvValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(tvValue, etValue, false);
                }
            });
            if (isCreate) {
                showDatePicker(tvValue, etValue, true);
            }
        }
    }

    /**
     * The picker always opens at today's date, not at the row's current value. Calendar months are
     * zero-based, so month index 2 is written as "3", without zero padding.
     */
    private void showDatePicker(TextView tvValue, EditText etValue, boolean isCreate) {
        final Calendar c = Calendar.getInstance();
        if (isCreate) {
            tvValue.setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
            etValue.setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
        }
        new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        if (etValue != null) {
                            etValue.setText(year + "-" + (month + 1) + "-" + day);
                        }
                        if (tvValue != null) {
                            tvValue.setText(year + "-" + (month + 1) + "-" + day);
                        }
                    }
                }
                , c.get(Calendar.YEAR)
                , c.get(Calendar.MONTH)
                , c.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * Only "O" rows carry the placeholder 未设置, which readContact inserts for blank values, so it
     * is blanked before editing instead of appearing as typed text.
     */
    private void clearUnsetValue(LoginContact contact, TextView tvValue, EditText etValue) {
        if ("O".equals(contact.type)) {
            if ("未设置".equals(contact.value)) {
                tvValue.setText("");
                etValue.setText("");
            }
        }
    }

    /**
     * Opens the lunar/Gregorian dialog, preset from contact.value when it splits into at least
     * three "-" parts, otherwise with no preset; limitDateBint passes the year range to the
     * dialog.
     */
    private void showLunarDatePicker(LoginContact contact, TextView tvValue, TextView etValue) {
        DialogGLC dialogGLC = new DialogGLC(activity);
        int[] limitDateBint = {1901, 2100};
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dialogGLC.setOnConfirmListener(new DialogGLC.OnConfirmListener() {
            @Override
            public boolean onConfirm(boolean is, GregorianLunarCalendarView glcv) {
                Calendar mCalendarData = glcv.getCalendarData().getCalendar();
                String date = mCalendarData.get(Calendar.YEAR) + "-"
                        + (mCalendarData.get(Calendar.MONTH) + 1)
                        + "-" + mCalendarData.get(Calendar.DAY_OF_MONTH);
                // Both sides are reduced to yyyy-MM-dd, so today counts as not future: limitType 2
                // accepts today, while limitType 3 rejects it as a past date.
                boolean isFuture = DateUtils.parseDate(date, formatter)
                        .after(DateUtils.parseDate(DateUtils.formatNow(formatter), formatter));
                if (contact.limitType == 2
                        && isFuture) {
                    Toast.makeText(activity, "不可选择将来日期",
                            Toast.LENGTH_SHORT).show();
                    glcv.initDateRange(null, limitDateBint);// 显示限定日期空间，不设置则不限制
                    // Returning false leaves tvValue and etValue unchanged after the toast.
                    return false;
                } else if ((contact.limitType == 3)
                        && !isFuture) {
                    Toast.makeText(activity, "不可选择过去日期",
                            Toast.LENGTH_SHORT).show();
                    glcv.initDateRange(null, limitDateBint);// 显示限定日期空间，不设置则不限制
                    return false;
                } else {
                    tvValue.setText(date);
                    etValue.setText(date);
                    return true;
                }
            }
        });
        // Empty values and the placeholder skip parsing and open the dialog without a preset date.
        if (!TextUtils.isEmpty(contact.value) && !"未设置".equals(contact.value)) {
            String[] times = contact.value.split("-");
            if (times.length >= 3) {
                dialogGLC.showWithDate(Integer.valueOf(times[0]), Integer.valueOf(times[1]),
                        Integer.valueOf(times[2]), limitDateBint);
            } else {
                dialogGLC.showDialog(false);
            }
        } else {
            dialogGLC.showDialog(false);
        }
    }

    /**
     * 添加指定类型，如果数据不为空，应显示内容
     */
    private void addContactView(final String type, LoginContact contact) {
        // Inflates one row and fills it from contact; for a new row it creates a LoginContact with
        // only type set and shows the edit field, delete button and divider. The row is then
        // tagged with that contact and appended to the container chosen by type.
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View itemView = inflater.inflate(R.layout.setting_mycontact_item, null, false);
        final TextView tvKey = itemView.findViewById(R.id.tv_key);
        final TextView tvValue = itemView.findViewById(R.id.tv_value);
        final EditText etValue = itemView.findViewById(R.id.et_value);
        final ImageView ivDelete = itemView.findViewById(R.id.iv_delete);
        final View divider = itemView.findViewById(R.id.tv_divider);
        final ImageView ivArrow = itemView.findViewById(R.id.ho_row_img);
        if (contact == null) {
            contact = new LoginContact();
            contact.type = type;
            if ("O".equals(type)) {
                tvKey.setText(R.string.contact_tag_wechat);
            } else if ("E".equals(type)) {
                tvKey.setText(R.string.contact_tag_gzyj);
            } else {
                tvKey.setText(R.string.contact_tag_cysj);
            }
            etValue.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            tvKey.setText(contact.name);
            tvValue.setText(contact.value);
            etValue.setText(contact.value);
        }
        // "O" gets a plain text keyboard, "E" an email keyboard, and every other type a phone
        // keyboard.
        if ("O".equals(type)) {
            etValue.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            etValue.setInputType("E".equals(type)
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    : InputType.TYPE_CLASS_PHONE);
        }
        // Delete only removes the view; the contact is dropped because getContacts reads only rows
        // still in the containers.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout viewGroup;
                switch (type) {
                    case "O":
                        viewGroup = otherContainer;
                        break;
                    case "P":
                        viewGroup = phoneContainer;
                        break;
                    case "E":
                        viewGroup = emailContainer;
                        break;
                    default:
                        return;
                }
                viewGroup.removeView(itemView);
            }
        });
        // Rows with a publicid keep a fixed tag; the others let the user pick a tag while editable
        // is true, with request code 4 handled in onActivityResult.
        if (TextUtils.isEmpty(contact.publicid)
        ) {
            tvKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editable) return;
                    pendingEditView = itemView;
                    Intent intent = new Intent(activity, SettingContactTagsActivity.class);
                    intent.putExtra("extra_contact_tag", tvKey.getText().toString());
                    intent.putExtra("extra_contact_mode", type);
                    activity.startActivityForResult(intent, 4);
                }
            });
        }
        // readContact, setItemEditable and updateOtherValue all find this row's data through the
        // tag.
        itemView.setTag(contact);
        LinearLayout container = null;
        switch (type) {
            case "O":
                container = otherContainer;
                break;
            case "P":
                container = phoneContainer;
                break;
            case "E":
                container = emailContainer;
                break;
        }
        // A row of an unknown type is built but never attached.
        if (container != null) {
            container.addView(itemView);
        }
        // "O" rows whose inputType is "schema" show an arrow and open contact.uri on click.
        if (contact.type.equals("O")) {
            if (TextUtils.equals(contact.inputType, "schema")) {
                ivArrow.setVisibility(View.VISIBLE);
                final String uri = contact.uri;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSchemaUri(uri);
                    }
                });
            }
        }
    }

    /**
     * 更新其他类型中单个信息
     */
    public void updateOtherValue(LoginContact contact) {
        // Matches by key, so every "O" row whose tagged contact has the same key, including two
        // null keys, gets the new value in both views.
        final int chilCount = otherContainer.getChildCount();
        for (int i = 0; i < chilCount; i++) {
            final View contactView = otherContainer.getChildAt(i);
            if (contactView != null) {
                final LoginContact con = (LoginContact) contactView.getTag();
                if (con != null && TextUtils.equals(con.key, contact.key)) {
                    final TextView tvValue = contactView.findViewById(R.id.tv_value);
                    final EditText etValue = contactView.findViewById(R.id.et_value);
                    tvValue.setText(contact.value);
                    etValue.setText(contact.value);
                }
            }
        }
    }

    /**
     * 更新信息分组显示隐藏状态
     */
    public void updateAreaVisibility(boolean isEdit) {
        // Edit mode shows all headers so empty sections can receive new rows; display mode hides
        // any section with zero rows.
        if (isEdit) {
            emailArea.setVisibility(View.VISIBLE);
            phoneArea.setVisibility(View.VISIBLE);
            otherArea.setVisibility(View.VISIBLE);
        } else {
            final int emailCount = emailContainer.getChildCount();
            emailArea.setVisibility(emailCount <= 0 ? View.GONE : View.VISIBLE);
            final int phoneCount = phoneContainer.getChildCount();
            phoneArea.setVisibility(phoneCount <= 0 ? View.GONE : View.VISIBLE);
            final int otherCount = otherContainer.getChildCount();
            otherArea.setVisibility(otherCount <= 0 ? View.GONE : View.VISIBLE);
        }
        editable = isEdit;
    }

    /**
     * Rows are switched first, then the add buttons, then the headers; updateAreaVisibility also
     * stores editMode as the editable flag used by key clicks.
     */
    public void setEditMode(boolean editMode) {
        final int emailCount = emailContainer.getChildCount();
        for (int i = 0; i < emailCount; i++) {
            final View contactView = emailContainer.getChildAt(i);
            setItemEditable(contactView, editMode);
        }
        final int phoneCount = phoneContainer.getChildCount();
        for (int i = 0; i < phoneCount; i++) {
            final View contactView = phoneContainer.getChildAt(i);
            setItemEditable(contactView, editMode);
        }
        final int otherCount = otherContainer.getChildCount();
        for (int i = 0; i < otherCount; i++) {
            final View contactView = otherContainer.getChildAt(i);
            setItemEditable(contactView, editMode);
        }
        addEmailItem.setVisibility(editMode ? View.VISIBLE : View.GONE);
        addOtherItem.setVisibility(editMode ? View.VISIBLE : View.GONE);
        addPhoneItem.setVisibility(editMode ? View.VISIBLE : View.GONE);
        updateAreaVisibility(editMode);
    }

    /**
     * 从指定view中读取联系方式
     */
    private LoginContact readContact(View contactView, String type) {
        // The value comes from etValue even for date rows, because the pickers write into both
        // views.
        LoginContact contact = (LoginContact) contactView.getTag();
        final EditText etValue = contactView.findViewById(R.id.et_value);
        final TextView tvKey = contactView.findViewById(R.id.tv_key);
        final TextView tvValue = contactView.findViewById(R.id.tv_value);
        final String key = tvKey.getText().toString();
        String value = etValue.getText().toString();
        // A blank "O" value becomes the placeholder so the row is kept; whitespace-only input is
        // not blank here, trims to empty and the row is dropped, like blank email and phone rows.
        if ("O".equals(type) && TextUtils.isEmpty(value)) {
            value = "未设置";
        }
        value = value.trim();
        if (!TextUtils.isEmpty(value)) {
            // A null tag occurs only for views that addContactView did not build, since it tags
            // every row.
            if (contact == null) {
                contact = new LoginContact();
                contact.type = type;
            }
            contact.value = value;
            contact.name = key;
            // On failure a toast is shown, the field is focused and hasInvalidInput is set, so
            // getContacts stops at this row.
            if ("E".equals(type)) {// 验证邮箱
                if (!EMAIL_PATTERN.matcher(value)
                        .matches()) {
                    ToastUtils.showLongToastText(activity,
                            ResourceUtils.getString2(R.string.account_48));
                    hasInvalidInput = true;
                    etValue.requestFocus();
                    return null;
                }
            } else if ("P".equals(type)) {// 验证电话
                if (CONTAINS_LETTER_PATTERN.matcher(value)
                        .matches()) {
                    ToastUtils.showLongToastText(activity,
                            ResourceUtils.getString2(R.string.input_right_phone_number));
                    hasInvalidInput = true;
                    etValue.requestFocus();
                    return null;
                }
            }
            return contact;
        }
        return null;
    }

    /**
     * Edit mode needs a tagged contact and returns early without one; display mode resets the row
     * regardless.
     */
    private void setItemEditable(final View itemView, boolean editable) {
        final LoginContact contact = (LoginContact) itemView.getTag();
        final EditText etValue = itemView.findViewById(R.id.et_value);
        final TextView tvValue = itemView.findViewById(R.id.tv_value);
        final ImageView ivDelete = itemView.findViewById(R.id.iv_delete);
        final View divider = itemView.findViewById(R.id.tv_divider);
        final TextView tvKey = itemView.findViewById(R.id.tv_key);
        if (editable) {
            if (contact == null) return;
            // Rows with a publicid cannot be deleted.
            if (TextUtils.isEmpty(contact.publicid)) {
                divider.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.VISIBLE);
            }
            // Only plain writable values get the inline editor; option-list and time rows stay as
            // text and are handled by the click listener below.
            if (contact.isWritable()
                    && !contact.isJumpToUserOptions()
                    && !contact.isTimeFiled()) {
                etValue.setVisibility(View.VISIBLE);
                tvValue.setVisibility(View.INVISIBLE);
                clearUnsetValue(contact, tvValue, etValue);
            }
            // Date rows whose permission is not "R" get the Gregorian picker through
            // bindContactView.
            if (contact.isDateType() && !"R".equals(contact.permission)) {
                bindContactView(itemView, contact, false);
            }

            // Non-writable rows show a confirm dialog instead of changing; option rows start
            // UserOptionsActivity with request code 8, whose result reaches updateOtherValue.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contact.isWritable()) {
                        if (contact.isJumpToUserOptions()) {
                            Intent intent = new Intent(activity, UserOptionsActivity.class);
                            intent.putExtra("current_contact", contact);
                            activity.startActivityForResult(intent, 8);
                        } else if (contact.isTimeFiled()) {
                            showLunarDatePicker(contact, tvValue, etValue);
                        }
                    } else {
                        DialogUtils.showConfirmDialog(activity, null,
                                ResourceUtils.getString2(R.string.not_support_change),
                                ResourceUtils.getString2(R.string.confirm), null);
                    }
                }
            });
        } else {
            // Display mode hides the edit controls and clicks; only schema "O" rows stay
            // clickable.
            etValue.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            tvValue.setVisibility(View.VISIBLE);
            tvValue.setOnClickListener(null);
            tvValue.setClickable(false);
            itemView.findViewById(R.id.ho_row_img).setVisibility(View.GONE);
            if (contact != null && "O".equals(contact.type)
                    && TextUtils.equals(contact.inputType, "schema")) {
                final String uri = contact.uri;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSchemaUri(uri);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Reads the appid and urlparam query parameters and passes them to WebLauncher; any exception
     * while parsing or launching is printed and ignored.
     */
    private void openSchemaUri(String uri) {
        if (StringUtils2.isEmpty(uri)) {
            return;
        }
        try {
            Uri uri1 = Uri.parse(uri);
            final String appId = uri1.getQueryParameter("appid");
            final String urlParam = uri1.getQueryParameter("urlparam");
            WebLauncher.openAppUrl(activity, appId, urlParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values 4 and 8 are the numbers used when starting the tag picker and the user-options
     * screen. For 4, a non-empty tag renames the pending row and re-binds it with isCreate true,
     * so a date tag opens the picker with today prefilled. For 8, the returned contact updates the
     * matching "O" rows.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (data == null) return;
        switch (resultCode) {
            case 4:
                String key = data.getStringExtra("extra_contact_tag");
                if (!TextUtils.isEmpty(key) && pendingEditView != null) {
                    TextView tvKey = pendingEditView.findViewById(R.id.tv_key);
                    tvKey.setText(key);
                    LoginContact loginContact = (LoginContact) pendingEditView.getTag();
                    if (loginContact != null) {
                        loginContact.name = key;
                        bindContactView(pendingEditView, loginContact, true);
                    }
                }
                break;
            case 8:
                LoginContact contact = (LoginContact) data.getSerializableExtra(SetProfileActivity.intentFeedbackContactExtra);
                updateOtherValue(contact);
                break;
        }
    }

    /**
     * Each section is cleared and rebuilt; a missing key yields null, which leaves that section
     * empty.
     */
    public void setContacts(ArrayMap<String, List<LoginContact>> contacts) {
        List<LoginContact> emailContacts = contacts.get("E");
        List<LoginContact> phoneContacts = contacts.get("P");
        List<LoginContact> otherContacts = contacts.get("O");
        refreshContacts(emailContacts, "E");
        refreshContacts(phoneContacts, "P");
        refreshContacts(otherContacts, "O");
    }

    /**
     * Reads email, then phone, then other rows in display order. Rows that read as null without
     * the invalid flag, such as blank values, are skipped, while the first invalid email or phone
     * aborts the read with null after resetting the flag, so a null result means nothing should be
     * saved.
     */
    public List<LoginContact> getContacts() {
        List<LoginContact> loginContacts = new ArrayList<>();
        LoginContact contact = null;
        final int emailCount = emailContainer.getChildCount();
        for (int i = 0; i < emailCount; i++) {
            View contactView = emailContainer.getChildAt(i);
            if (contactView != null) {
                contact = readContact(contactView, "E");
            }
            if (contact != null) {
                loginContacts.add(contact);
            } else if (hasInvalidInput) {
                hasInvalidInput = false;
                return null;
            }
        }
        final int phoneCount = phoneContainer.getChildCount();
        for (int i = 0; i < phoneCount; i++) {
            View contactView = phoneContainer.getChildAt(i);
            if (contactView != null) {
                contact = readContact(contactView, "P");
            }
            if (contact != null) {
                loginContacts.add(contact);
            } else if (hasInvalidInput) {
                hasInvalidInput = false;
                return null;
            }
        }
        final int otherCount = otherContainer.getChildCount();
        for (int i = 0; i < otherCount; i++) {
            View contactView = otherContainer.getChildAt(i);
            if (contactView != null) {
                contact = readContact(contactView, "O");
            }
            if (contact != null) {
                loginContacts.add(contact);
            } else if (hasInvalidInput) {
                hasInvalidInput = false;
                return null;
            }
        }
        return loginContacts;
    }

    @Override
    public void onClick(View v) {
        String type = null;
        switch (v.getId()) {
            case R.id.layout_add_phone:
                type = "P";
                break;
            case R.id.layout_add_email:
                type = "E";
                break;
            case R.id.layout_add_other:
                type = "O";
                break;
            default:
                return;
        }
        addContactOfType(type);
    }

}
