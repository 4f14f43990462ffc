/*
 * Shows a person's card taken from the starting intent and, on the save button, passes the name,
 * company, job title, phone and email to the system's insert-contact screen. onCreate must find a
 * PersonInfo under EXTRA_PERSON_INFO, or the screen closes at once. That same object then feeds
 * both the text views and the insert intent. phoneOf picks the one number used in both places.
 */
package com.galvonex.contact.extfriends;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonInfo;

/**
 * 外部好友的名片：姓名、公司、部门、职位、电话、邮箱，一个按钮把名片存进手机通讯录
 * （交给系统通讯录的新建联系人页）。由外部好友资料页“保存名片到本地”打开。
 */
public class ExtFriendNameCardActivity extends SwipeBackActivity {

    /**
     * The caller puts a Serializable PersonInfo under this key; without it the screen finishes
     * before any view is filled.
     */
    public static final String EXTRA_PERSON_INFO = "extra_ext_friend_person_info";

    private PersonInfo person;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.save_namecard_tolocal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ext_friend_name_card);
        initActionBar(this);
        person = (PersonInfo) getIntent().getSerializableExtra(EXTRA_PERSON_INFO);
        if (person == null) {
            finish();
            // The return stops onCreate from filling the views out of a null person after finish
            // has been called.
            return;
        }
        ((TextView) findViewById(R.id.tv_namecard_name)).setText(person.name);
        ((TextView) findViewById(R.id.tv_namecard_company)).setText(person.company);
        ((TextView) findViewById(R.id.tv_namecard_department)).setText(person.department);
        ((TextView) findViewById(R.id.tv_namecard_jobtitle)).setText(person.jobTitle);
        ((TextView) findViewById(R.id.tv_namecard_phone)).setText(phoneOf(person));
        ((TextView) findViewById(R.id.tv_namecard_email)).setText(person.email);
        findViewById(R.id.btn_namecard_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToPhoneContacts();
            }
        });
    }

    /**
     * The default phone wins when it is set. When defaultPhone is null or empty the plain phone is
     * used instead, even if that one is null too.
     */
    private static String phoneOf(PersonInfo person) {
        return TextUtils.isEmpty(person.defaultPhone) ? person.phone : person.defaultPhone;
    }

    /**
     * Hands the card to the system's new-contact screen, filled in; the user saves it there.
     */
    void saveToPhoneContacts() {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // Setting the raw-contact content type lets the system contacts app pick up the insert
        // action.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, person.name);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, person.company);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, person.jobTitle);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneOf(person));
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, person.email);
        // A device with no app to take the insert action throws ActivityNotFoundException; it is
        // turned into a toast rather than a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils2.showToast(this, getString(R.string.contact_namecard_save_unsupported));
        }
    }
}
