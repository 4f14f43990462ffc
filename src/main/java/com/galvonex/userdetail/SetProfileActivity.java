/*
 * Backs a screen where the user identified by Me.get().id views and edits their own profile:
 * department, job title, team name, birthday, hire and positive dates, identity number and contact
 * list. onCreate builds the two helper panels, finds the views, subscribes to UserInfoViewModel,
 * and then loadData fills rows from local data while it starts the permission and person-info
 * requests. When person info arrives, its observer copies it into fields, renders it, dispatches
 * any EXTRA_FUNC request and then asks for visible contacts, which a second observer merges into
 * contactGroups. Clicks are gated by isAdmin or permissionMap before a dialog, picker or child
 * activity opens. Each edit is sent as a network request whose success callback updates the
 * matching row, and child-activity results return through onActivityResult keyed by the
 * request-code fields.
 */
package com.galvonex.userdetail;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.SoftInputDatePickerDialog;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.AccountAndSafeActivity;
import com.melvenix.android.ui.fragment.SetBirthdayActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse;
import com.dornemex.eas.eclite.message.openserver.GetMoveStatusRequest;
import com.dornemex.eas.eclite.message.openserver.MoveStatusResponse;
import com.dornemex.eas.eclite.message.openserver.SaveMyContactsReq;
import com.dornemex.eas.eclite.message.openserver.SettingDepartmentRequest;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.LoginContact;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.MyNameCardActivity;
import com.galvonex.contact.helper.StringWidthUtils;
import com.galvonex.contact.request.ChangePositiveDateRequest;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangeBirthdayRequest;
import com.galvonex.request.ChangeHireDateRequest;
import com.galvonex.request.ChangeIdentityIdRequest;
import com.galvonex.request.ChangeUserTeamNameRequest;
import com.galvonex.request.GetAdmitChangeDataRequest;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar.ChineseCalendar;
import com.galvonex.userdetail.contacts.ContactInfoView;
import com.galvonex.userdetail.model.UserInfoViewModel;
import com.galvonex.utils.PopupTips;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.ContactFieldChecks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.melvenix.android.util.StringUtils2.isBlank;
import static com.melvenix.android.util.StringUtils2.isNumeric;

/**
 * A single onClick switch serves every row registered in findViews and bindClickListeners, so a
 * new clickable row needs both a listener registration and a case there.
 */
public class SetProfileActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * handleIntentExtra reads this extra each time person info is delivered. The values avatar,
     * dept, phone, username and birthday each open an editor, and any other value is ignored.
     */
    public static String EXTRA_FUNC = "intent_scheme_function";//按此参数值分发到对应的编辑操作
    public static String intentFeedbackContactExtra = "intent_feedback_contact";
    /**
     * Static, so every instance shares it and it outlives this activity. buildContactMap clears it
     * and refills it with each distinct non-empty contact name, in input order.
     */
    public static List<String> contactNames;
    /**
     * Still null when onCreate hands it to UserInfoEditHelper. refreshCompanyInfo fills it from
     * UserPrefs, and the job-title result branch of onActivityResult then writes to it.
     */
    private User currentUser;
    private ContactInfoView contactPanel;
    private UserInfoEditHelper basicInfoPanel;

    private CommonListItem companyItem;
    private CommonListItem teamNameItem; //如果没有团队名称，则隐藏掉
    private CommonListItem roleInfoItem;
    private CommonListItem qrCodeItem;
    private CommonListItem departmentItem;
    private CommonListItem jobItem;
    private CommonListItem birthdayItem;
    private CommonListItem idCardItem;
    private String personOrgId;
    /**
     * Request codes matched in onActivityResult. The codes 4 and 8 go to contactPanel and any
     * other code goes to basicInfoPanel, so a new code must avoid 3, 4, 5, 7 and 8.
     */
    private final int requestDepartment = 3;
    private final int requestJob = 5;
    public final int requestBirthday = 7;
    /**
     * loadDepartmentStatus fills these move fields while a move is pending, and
     * openDepartmentSelect joins them into its notice. moveInfoTime holds the target department
     * name, moveInfoHead the creator's name, and moveInfoOperator the source department name or a
     * default string.
     */
    private String moveInfoTime;
    private String moveInfoHead;
    /**
     * Starts as an empty string so that the equals test in openDepartmentSelect fails until a move
     * creator id has arrived.
     */
    private String createPersonId = "";
    private String moveInfoOperator;
    private CommonListItem positiveDateItem;
    private CommonListItem hireDateItem;
    /**
     * Holds contacts grouped under the type keys "E", "P" and "O". showPersonInfo replaces it, the
     * visible-contacts observer edits its lists in place, and saving from the title bar clears and
     * rebuilds it.
     */
    ArrayMap<String, List<LoginContact>> contactGroups = new ArrayMap<>();

    /**
     * The title-bar button toggles this flag. While it is true, the next tap saves the contacts
     * instead of entering edit mode.
     */
    boolean editingContacts = false;
    /**
     * Set to 1 by loadDepartmentStatus while a department move is pending, otherwise 0. When it is
     * 1 and the user is not an admin, openDepartmentSelect shows a notice instead of the picker.
     */
    private int status = 0;
    private List<String> roleInfo;
    private View roleInfoDivider;
    private View teamNameDivider;
    /**
     * Holds -1 until loadDepartmentStatus stores a task id. onDestroy cancels only the most recent
     * id, because each reload overwrites it.
     */
    private int networkTaskId = -1;
    /**
     * Stays false until applyPersonInfo copies Me.get().isAdmin(). Until then, every permission
     * check relies only on permissionMap.
     */
    private boolean isAdmin;
    private UserInfoViewModel userInfoViewModel;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity. It
     * is used only to post deptTipRunnable.
     */
    private Handler handler = new Handler();
    private String roleInfoStr;
    /**
     * The same map object goes to UserInfoEditHelper in onCreate. loadPermissions later fills it
     * in place with putAll and never replaces it, and each ContactFieldChecks call reads it at
     * click time, when it may still be empty.
     */
    private Map<String, Boolean> permissionMap = new ArrayMap<>();
    private LinearLayout phoneContainer;                              //电话栏容器
    /**
     * A date string that refreshBirthday splits on "-". It comes from person info and is replaced
     * only after a birthday change succeeds.
     */
    private String birthday;
    private boolean isLunar;

    /**
     * Created lazily by showProgress and reused for every later progress message.
     */
    private ProgressDialog progressDialog;

    /**
     * Sends the "settings_me_open_set" analytics event with one parameter. The key is a string
     * resource and the value is content.
     */
    private void recordOperate(String content) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put(getResources().getString(R.string.userinfo_operate_key), content);
        AnalyticsUtils.traceEventWithParams("settings_me_open_set", maps);
    }

    /**
     * Splits the comma-separated phones from UserPrefs and drops duplicates, blank entries and the
     * bound phone, then inflates one row for each phone left. For example, "138,,139,138" with
     * bound phone "139" yields the single row "138".
     */
    private void showPhones(String bindPhone) {

        final List<String> list = new ArrayList<>();

        String additionPhone = UserPrefs.getPhones();
        String[] phone = additionPhone.split(",");
        for (String str : phone) {
            if (!list.contains(str) && !isBlank(str) && !str.equals(bindPhone)) {
                list.add(str);
            }
        }

        for (int i = 0; i < list.size(); i++) {
            View phoneItem = LayoutInflater.from(this).inflate(
                    R.layout.setting_phones_item, null);

            TextView tv = (TextView) phoneItem
                    .findViewById(R.id.tv_settings_phones);
            tv.setText(list.get(i));

            phoneContainer.addView(phoneItem);
        }
    }

    /**
     * A blank date sends no request. On success the row shows the date exactly as sent, such as
     * "2021-3-5".
     */
    private void updateHireDate(final String date) {
        if (isBlank(date)) {
            return;
        }
        ChangeHireDateRequest changeHireDateRequest = new ChangeHireDateRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                hireDateItem.getSingleHolder().getRightTextView().setText(date);
            }

            @Override
            protected void onFail(NetworkException e) {
                ToastUtils2.showToast(SetProfileActivity.this, e.getErrorMessage());
            }
        });
        changeHireDateRequest.setHireDate(date);
        NetworkManager.getInstance().enqueue(changeHireDateRequest);
    }

    /**
     * An empty identityId is accepted and is sent as a clear. On success the row shows
     * maskIdCard's result, which is "" for anything that is not 18 characters long.
     */
    private void updateIdentityId(final String identityId) {
        ChangeIdentityIdRequest identityIdRequest = new ChangeIdentityIdRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                idCardItem.getSingleHolder().getRightTextView().setText(maskIdCard(identityId));
                // Derives a birthday only for an 18-character number, and only when the birthday
                // field is still blank when the callback runs, so an existing birthday is never
                // overwritten.
                if (!isBlank(identityId) && identityId.length() == 18
                        && isBlank(SetProfileActivity.this.birthday)) {
                    // 身份证号第7到14位为出生日期(yyyyMMdd)
                    String before = identityId.substring(6, 14);
                    // Characters 7 to 14 must all be digits. For "XXXXXX19900307XXXX" this gives
                    // "19900307", which becomes "1990-03-07" and is sent as a solar birthday. The
                    // month and day are not range-checked.
                    if (isNumeric(before)) {
                        before = before.substring(0, 4) + "-" + before.substring(4, 6) + "-" + before.substring(6, before.length());
                        changeBirthday(before, false);
                    }
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                ToastUtils2.showToast(SetProfileActivity.this, e.getErrorMessage());
            }
        });
        identityIdRequest.setIdentityId(identityId);
        NetworkManager.getInstance().enqueue(identityIdRequest);
    }

    /**
     * Keeps the first four and last four characters with ten asterisks between them, so the output
     * keeps the 18-character length: "ABCD" + "**********" + "WXYZ". Any other length returns "".
     */
    private String maskIdCard(String identityId) {
        if (isBlank(identityId) || identityId.length() != 18) {
            return "";
        }
        String beforeMask = identityId.substring(0, 4);
        String afterMask = identityId.substring(identityId.length() - 4, identityId.length());
        return beforeMask + "**********" + afterMask;
    }


    /**
     * Only the positive-date picker calls this, and it always passes a non-empty "y-M-d" string.
     * On success the same string is shown in the row.
     */
    private void updatePositiveDate(final String date) {

        ChangePositiveDateRequest positiveDateRequest = new ChangePositiveDateRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                positiveDateItem.getSingleHolder().getRightTextView().setText(date);
            }

            @Override
            protected void onFail(NetworkException e) {
                ToastUtils2.showToast(SetProfileActivity.this, e.getErrorMessage());
            }
        });
        positiveDateRequest.setPositiveDate(date);
        NetworkManager.getInstance().enqueue(positiveDateRequest);
    }

    /**
     * The job-title and company refreshes draw from local data at once, while permissions and
     * person info load asynchronously. hideRestrictedItems runs last so that personal-space hiding
     * follows the synchronous refreshes. userInfoViewModel must already exist, which is why
     * onCreate calls observeViewModel first.
     */
    private void loadData() {
        refreshJobTitle();
        refreshCompanyInfo();
        loadPermissions();
        requestPersonInfo();

        hideRestrictedItems();
    }

    /**
     * Must run before loadData and bindClickListeners, because both touch these rows.
     * departmentItem starts disabled, and only a successful loadDepartmentStatus enables it again.
     */
    private void findViews() {
        phoneContainer = (LinearLayout) findViewById(R.id.ll_setting_phone);
        qrCodeItem = (CommonListItem) findViewById(R.id.layout_user_qrcode);
        birthdayItem = (CommonListItem) findViewById(R.id.layout_user_birthday);
        companyItem = (CommonListItem) findViewById(R.id.layout_set_company);
        teamNameItem = (CommonListItem) findViewById(R.id.layout_set_team_name);
        departmentItem = (CommonListItem) findViewById(R.id.layout_set_department);
        idCardItem = (CommonListItem) findViewById(R.id.layout_user_idcard_number);
        hireDateItem = (CommonListItem) findViewById(R.id.layout_user_hiredate);
        idCardItem = (CommonListItem) findViewById(R.id.layout_user_idcard_number);
        positiveDateItem = (CommonListItem) findViewById(R.id.layout_user_positivedate);
        teamNameDivider = findViewById(R.id.divider_team_name);

        departmentItem.setEnabled(false);
        jobItem = (CommonListItem) findViewById(R.id.layout_set_job);
        roleInfoItem = (CommonListItem) findViewById(R.id.layout_person_roleinfo);
        roleInfoDivider = findViewById(R.id.line_person_roleinfo);

        // Tapping the content background closes the soft keyboard.
        findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideKeyboard(SetProfileActivity.this);
            }
        });

        roleInfoItem.setOnClickListener(this);

        // The QR-code row is hidden here, yet bindClickListeners still registers it.
        qrCodeItem.setVisibility(View.GONE);
    }


    private void onTeamNameClick() {
        showTeamNameDialog();
    }

    /**
     * The edit dialog opens pre-filled with the current team name. The confirm handler reads the
     * entered text from the clicked view's tag.
     */
    private void showTeamNameDialog() {
        DialogUtils.showEditDialog(this, ResourceUtils.getString2(R.string.input_team_name), "",teamNameItem.getSingleHolder().getRightText(),
                ResourceUtils.getString2(R.string.cancel), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        ActivityUtils.hideKeyboard(SetProfileActivity.this);
                    }
                },
                ResourceUtils.getString2(R.string.confirm), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        ActivityUtils.hideKeyboard(SetProfileActivity.this);
                        String teamName = (String) view.getTag();

                        // Checks run in this order: a StringWidthUtils width above 100 shows a
                        // toast, blank text shows the invalid-name dialog, unchanged text does
                        // nothing, and anything else is sent through changeTeamName.
                        int displayWidth = StringWidthUtils.getDisplayWidth(teamName);
                        if (displayWidth > 100) {
                            ToastUtils2.showToast(SetProfileActivity.this, getResources().getString(R.string.contact_name_length_100));
                            return;
                        }

                        if (ImageCaptureUtil.isBlankText(teamName)) {
                            showInvalidTeamName();
                        } else if (!teamNameItem.getSingleHolder().getRightText().equals(teamName)) {
                            changeTeamName(teamName);
                        }
                    }
                },
                false
        );
    }

    /**
     * roleInfoItem is excluded here because findViews registers it.
     */
    private void bindClickListeners() {
        departmentItem.setOnClickListener(this);
        teamNameItem.setOnClickListener(this);
        qrCodeItem.setOnClickListener(this);
        jobItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        hireDateItem.setOnClickListener(this);
        idCardItem.setOnClickListener(this);
        positiveDateItem.setOnClickListener(this);

    }

    /**
     * Draws person info into the rows. A null or empty contact map hides all three contact areas
     * and leaves contactGroups untouched. Otherwise the map becomes contactGroups itself, so later
     * in-place edits by the visible-contacts observer act on this same object.
     */
    private void showPersonInfo(ArrayMap<String, List<LoginContact>> contacts, PersonInfo finalPersonInfo) {
        refreshJobTitle();
        refreshBirthday();

        //设置有效联系方式
        if (contacts == null || contacts.isEmpty()) {
            contactPanel.emailArea.setVisibility(View.GONE);
            contactPanel.phoneArea.setVisibility(View.GONE);
            contactPanel.otherArea.setVisibility(View.GONE);
        } else {
            this.contactGroups = contacts;
            contactPanel.setContacts(contactGroups);
        }


        // The role row and its divider appear only when roleInfoStr is non-blank. In personal
        // space the row is hidden again below, but the divider keeps the visibility set here.
        if (!isBlank(this.roleInfoStr)) {

            roleInfoDivider.setVisibility(View.VISIBLE);
            roleInfoItem.setVisibility(View.VISIBLE);
            roleInfoItem.getSingleHolder().setRightText(this.roleInfoStr);
        } else {
            roleInfoDivider.setVisibility(View.GONE);
            roleInfoItem.setVisibility(View.GONE);
        }
        if (UserPrefs.isPersonalSpace()) {
            roleInfoItem.setVisibility(View.GONE);
        }

        // Re-applies area visibility for the current edit mode after new contacts have been set.
        contactPanel.updateAreaVisibility(editingContacts);

        // A blank hire date leaves whatever text the row already had. A blank positive date is
        // replaced by a placeholder string resource.
        if (!isBlank(finalPersonInfo.hireDate)) {
            this.hireDateItem.getSingleHolder().getRightTextView().setText(finalPersonInfo.hireDate);
        }

        if (!TextUtils.isEmpty(finalPersonInfo.positiveDate)) {
            this.positiveDateItem.getSingleHolder().getRightTextView().setText(finalPersonInfo.positiveDate);
        } else {
            this.positiveDateItem.getSingleHolder().getRightTextView().setText(ResourceUtils.getString2(R.string.navorg_unsetting));
        }


        // The team-name row shows personInfo.name. It is hidden together with its divider when the
        // name is blank or in personal space.
        if (isBlank(finalPersonInfo.name) || UserPrefs.isPersonalSpace()) {
            teamNameItem.setVisibility(View.GONE);
            teamNameDivider.setVisibility(View.GONE);
        } else {
            teamNameItem.setVisibility(View.VISIBLE);
            teamNameItem.getSingleHolder().getRightTextView().setText(finalPersonInfo.name);
        }

        if (!isBlank(finalPersonInfo.identityId)) {
            idCardItem.getSingleHolder().getRightTextView().setText(finalPersonInfo.identityId);
        }

    }


    /**
     * The ViewModel is scoped to this activity. Because the activity is the LifecycleOwner, both
     * observers receive values only while it is at least started, and they are removed when it is
     * destroyed.
     */
    private void observeViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        userInfoViewModel.getPersonInfoLiveData().observe(this, personInfoObserver);
        userInfoViewModel.getContactsLiveData().observe(this, visibleContactObserver);
    }

    private Observer<PersonInfo> personInfoObserver = new Observer<PersonInfo>() {
        // applyPersonInfo must run first, since it sets roleInfoStr, birthday and isLunar, which
        // showPersonInfo reads. handleIntentExtra runs on every emission, not once, and visible
        // contacts are requested only after contactGroups has its base data.
        public void handlePersonInfo(PersonInfo personInfo) {
            if (personInfo != null) {
                applyPersonInfo(personInfo);
                List<LoginContact> contacts = personInfo.getAllContacts();
                ArrayMap<String, List<LoginContact>> bindArray = buildContactMap(contacts);
                showPersonInfo(bindArray, personInfo);
                handleIntentExtra(getIntent());

                userInfoViewModel.loadVisibleContacts(Me.get().id);

            } else {
                // A null value renders nothing. In personal space it only hides the team-name row
                // and divider.
                if (UserPrefs.isPersonalSpace()) {
                    teamNameItem.setVisibility(View.GONE);
                    teamNameDivider.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onChanged(PersonInfo personInfo) {
            handlePersonInfo(personInfo);

        }
    };
    /**
     * Merges visible contacts into contactGroups in place. A null list returns before any change.
     * Otherwise each contact from an earlier merge (non-blank publicid other than "VIRTUAL") is
     * removed first. An empty list then stops without calling setContacts, so the panel keeps what
     * it last showed.
     */
    private Observer<List<LoginContact>> visibleContactObserver = new Observer<List<LoginContact>>() {
        @Override
        public void onChanged(List<LoginContact> showContacts) {
            if (SetProfileActivity.this.contactGroups == null || SetProfileActivity.this.contactGroups.isEmpty()) {
                Logger.w("mVisibleContactObserver onChanged contactdatas is empty!");
            }
            if (showContacts == null) return;

            //1.移除旧数据
            for (int i = 0; i < SetProfileActivity.this.contactGroups.size(); i++) {
                List<LoginContact> contacts = SetProfileActivity.this.contactGroups.valueAt(i);
                if (CollectionUtils2.isEmpty(contacts)) continue;
                Iterator<LoginContact> it = contacts.iterator();
                while (it.hasNext()) {
                    LoginContact lc = it.next();
                    // Contacts with a blank publicid or the value "VIRTUAL" survive the removal.
                    // Everything else is treated as a previous visible-contact entry.
                    if (!isBlank(lc.publicid) && !"VIRTUAL".equals(lc.publicid)) {
                        it.remove();
                    }
                }
            }
            if (showContacts.isEmpty()) {
                return;
            }
            //2.添加新数据 构建关系表
            for (LoginContact contactItem : showContacts) {
                // Each contact is appended to the list for its type. An unseen type gets a new
                // list stored under that key, so the map and the list it holds stay the same
                // objects.
                List<LoginContact> list = SetProfileActivity.this.contactGroups.get(contactItem.type);
                if (list != null) {
                    list.add(contactItem);

                } else {
                    //初始化新的集合,保持数据与表的指针一致
                    List<LoginContact> newLoginContacts = new ArrayList<>();
                    newLoginContacts.add(contactItem);
                    SetProfileActivity.this.contactGroups.put(contactItem.type, newLoginContacts);
                }
            }
            //3.把新数据显示出来
            SetProfileActivity.this.contactPanel.setContacts(SetProfileActivity.this.contactGroups);
        }
    };

    /**
     * Does nothing once the activity is finishing, and otherwise dismisses the dialog only if it
     * exists and is showing.
     */
    private void dismissProgress() {
        if (SetProfileActivity.this.isFinishing()) {
            return;
        }

        if (SetProfileActivity.this.progressDialog != null && SetProfileActivity.this.progressDialog.isShowing()) {
            SetProfileActivity.this.progressDialog.dismiss();
        }
    }


    /**
     * Passes the row's current text, which may be the placeholder from refreshJobTitle. The edited
     * title returns through onActivityResult under requestJob.
     */
    private void openJobEditor() {
        Intent intent = new Intent(this, SetMyJobActivity.class);
        intent.putExtra("extra_setjob", jobItem.getSingleHolder().getRightText());
        startActivityForResult(intent, requestJob);
    }

    /**
     * Adds the extra phone rows first, loads currentUser from UserPrefs if it is not set yet, and
     * hands it to basicInfoPanel before showing the company name.
     */
    private void refreshCompanyInfo() {
        refreshPhones();

        if (currentUser == null) {
            currentUser = UserPrefs.getCurrentUser();
        }
        basicInfoPanel.setUser(currentUser);

        companyItem.getSingleHolder().setRightText(Me.get().getCurrentCompanyName());
    }

    /**
     * A blank birthday sends no request. On success the new values are stored before
     * refreshBirthday so that it draws them, and the analytics event is recorded only on success.
     * Callers are the ID-number derivation, which always passes solar, and the birthday editor
     * result.
     */
    private void changeBirthday(final String birthday, final boolean isLunar) {
        if (isBlank(birthday)) {
            return;
        }

        ChangeBirthdayRequest changeBirthdayRequest = new ChangeBirthdayRequest(birthday, isLunar, new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                recordOperate(getResources().getString(R.string.userinfo_operate_birthday));
                SetProfileActivity.this.birthday = birthday;
                SetProfileActivity.this.isLunar = isLunar;
                refreshBirthday();
            }

            @Override
            protected void onFail(NetworkException e) {
                ToastUtils2.showToast(SetProfileActivity.this, e.getErrorMessage());
            }
        });
        NetworkManager.getInstance().enqueue(changeBirthdayRequest);
    }

    /**
     * Hides the organisation rows in personal space only. It never makes a row visible again.
     */
    private void hideRestrictedItems() {
        if (UserPrefs.isPersonalSpace()) {
            roleInfoItem.setVisibility(View.GONE);
            departmentItem.setVisibility(View.GONE);
            companyItem.setVisibility(View.GONE);
            teamNameItem.setVisibility(View.GONE);
            jobItem.setVisibility(View.GONE);
            teamNameDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The result is delivered asynchronously through personInfoObserver, not returned here.
     */
    private void requestPersonInfo() {
        String userId = Me.get().id;
        userInfoViewModel.loadPersonInfo(userId);
    }


    /**
     * 显示除绑定手机外的其他手机号
     */
    private void refreshPhones() {
        showPhones(UserPrefs.getBindPhone());
    }


    /**
     * Editable when the user is an admin, or when ActivityIntentTools.checkChangeSupported returns
     * true for the birthday permission. The editor receives the stored birthday and isLunar, and
     * its result comes back under requestBirthday.
     */
    private void openBirthdayEditor() {
        boolean isEditable = isAdmin ||
                ActivityIntentTools.checkChangeSupported(this, ContactFieldChecks.isBirthdayEnabled(permissionMap));
        if (isEditable) {
            Intent intent = new Intent(this, SetBirthdayActivity.class);
            intent.putExtra("extra_birthday", birthday);
            intent.putExtra("extra_islunar", isLunar);
            startActivityForResult(intent, requestBirthday);
        }
    }


    /**
     * A blank Me.get().jobTitle, as judged by ImageCaptureUtil.isBlankText, shows a placeholder
     * string resource instead of the title.
     */
    private void refreshJobTitle() {
        basicInfoPanel.refreshUserInfo();
        if (ImageCaptureUtil.isBlankText(Me.get().jobTitle)) {
            jobItem.getSingleHolder().setRightTextRes(R.string.set_profile_9);
        } else {
            jobItem.getSingleHolder().setRightText(Me.get().jobTitle);
        }
    }

    /**
     * run sends the move-status request and keeps the response in the callback's field, and
     * onSuccess then reads it from there. A failure leaves departmentItem in the disabled state
     * set in findViews. It runs again after a department save succeeds.
     */
    private void loadDepartmentStatus() {
        this.networkTaskId = BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            MoveStatusResponse moveStatusResponse;

            @Override
            public void run(Object obj) throws AbsException {
                moveStatusResponse = new MoveStatusResponse();
                NetRequestSender.send(new GetMoveStatusRequest(), moveStatusResponse);
            }

            @Override
            public void onSuccess(Object obj) {
                if (isFinishing()) {
                    return;
                }
                // Status 1 means a move is pending. The row then shows the target name with a
                // "moving" suffix in colour fc5, and the notice fields are stored. Any other
                // status shows the department, or a placeholder if it is blank.
                if (moveStatusResponse.status == 1) {
                    SetProfileActivity.this.status = 1;
                    if (!isBlank(moveStatusResponse.toDepartName)) {
                        departmentItem.getSingleHolder().setRightText(moveStatusResponse.toDepartName + ResourceUtils.getString2(R.string.moving));
                        moveInfoTime = moveStatusResponse.toDepartName;
                    } else {
                        departmentItem.getSingleHolder().setRightText(ResourceUtils.getString2(R.string.edit_colleague_info_10));
                    }
                    departmentItem.getSingleHolder().setRightTextColor(getResources().getColor(R.color.fc5));
                    if (!isBlank(moveStatusResponse.createPersonName)) {
                        moveInfoHead = moveStatusResponse.createPersonName;
                    }
                    if (!isBlank(moveStatusResponse.fromDepartName)) {
                        moveInfoOperator = moveStatusResponse.fromDepartName;
                    } else {
                        moveInfoOperator = ResourceUtils.getString2(R.string.edit_colleague_info_9);
                    }
                    if (!isBlank(moveStatusResponse.createPersonId)) {
                        createPersonId = moveStatusResponse.createPersonId;
                    }
                } else {
                    departmentItem.getSingleHolder().setRightText(
                            isBlank(Me.get().department)
                                    ? ResourceUtils.getString2(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text)
                                    : Me.get().department);
                    status = 0;
                }
                departmentItem.setEnabled(true);
            }

            @Override
            public void onFail(Object obj, AbsException exception) {
            }
        });
    }

    /**
     * A blank birthday shows a placeholder. Otherwise a value that splits into exactly three parts
     * is parsed, and any other shape falls back to 1970-1-1. For example, "1990-03-07" gives 1990,
     * 3 and 7, shown as "1990年3月7日". A non-numeric part makes Integer.parseInt throw.
     */
    private void refreshBirthday() {
        if (isBlank(birthday)) {
            birthdayItem.getSingleHolder().setRightText(ResourceUtils.getString2(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
        } else {
            int year = 1970, month = 1, day = 1;
            String[] params = birthday.split("-");
            if (params.length == 3) {
                year = Integer.parseInt(params[0]);
                month = Integer.parseInt(params[1]);
                day = Integer.parseInt(params[2]);
            }
            if (isLunar) {
                birthdayItem.getSingleHolder().setTagText(ResourceUtils.getString2(R.string.contact_tag_nlsr));
                // ChineseCalendar is given month - 1, treating the stored month as 1-based and the
                // constructor's month as 0-based.
                ChineseCalendar calendar = new ChineseCalendar(year, month - 1, day);
                birthdayItem.getSingleHolder().setRightText(calendar.getLunarDetailString());
            } else {
                birthdayItem.getSingleHolder().setTagText(ResourceUtils.getString2(R.string.contact_tag_glsr));
                String birthdayText = year + "年" + month + "月" + day + "日";
                birthdayItem.getSingleHolder().setRightText(birthdayText);
            }
        }
    }

    /**
     * The dialog opens empty rather than pre-filled. Blank input clears the number with
     * updateIdentityId(""), any length other than 18 shows a toast, and an 18-character value is
     * sent as entered. Only the length is checked here.
     */
    private void showIdCardDialog() {
        DialogUtils.showEditDialog(SetProfileActivity.this, ResourceUtils.getString2(R.string.set_profile_7), "", "", ResourceUtils.getString2(R.string.set_profile_8),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        ActivityUtils.hideKeyboard(SetProfileActivity.this);
                    }
                }
                , ResourceUtils.getString2(R.string.set_profile_4), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        String idCard = (String) view.getTag();
                        ActivityUtils.hideKeyboard(SetProfileActivity.this);

                        if (isBlank(idCard)) {
                            updateIdentityId("");
                        } else if (idCard.length() != 18) {
                            ToastUtils2.showToast(SetProfileActivity.this, getString(R.string.toast_37));
                        } else {
                            updateIdentityId(idCard);
                        }
                    }
                },
                false

        );


    }

    private void openDepartmentSelect() {
        // Non-admins with a pending move get a notice instead of the picker. Which middle phrase
        // is used depends on whether the current user created the move.
        if (status == 1 && !Me.get().isAdmin()) {
            StringBuilder sb = new StringBuilder();
            sb.append(moveInfoHead);
            if (Me.get().id.equals(createPersonId)) {
                sb.append(ResourceUtils.getString2(R.string.set_profile_1));
            } else {
                sb.append(ResourceUtils.getString2(R.string.set_profile_5)).append(Me.get().name).append(ResourceUtils.getString2(R.string.set_profile_6));
            }
            sb.append(moveInfoOperator).append(ResourceUtils.getString2(R.string.set_profile_2)).append(moveInfoTime).append(ResourceUtils.getString2(R.string.set_profile_3));

            DialogUtils.showConfirmDialog(SetProfileActivity.this, null, sb.toString(), ResourceUtils.getString2(R.string.set_profile_4), null);

        } else {
            // Otherwise opens DepartmentSelectActivity with extra_from 25, the row's current text
            // and personOrgId. The chosen department returns under requestDepartment.
            Intent intent = new Intent();
            intent.setClass(SetProfileActivity.this,
                    DepartmentSelectActivity.class);
            intent.putExtra("extra_from", 25);
            intent.putExtra("extra_department", departmentItem.getSingleHolder().getRightText());
            intent.putExtra("intent_edit_person_orgid", personOrgId);
            startActivityForResult(intent, requestDepartment);
            AnalyticsUtils.traceEvent("settings_personal_department_open");
        }
    }

    /**
     * The raw callback's data is cast to Map<String, Boolean> without a check. putAll only adds or
     * overwrites keys, and a failure leaves the map as it was.
     */
    private void loadPermissions(){
        GetAdmitChangeDataRequest request = new GetAdmitChangeDataRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                applyPermissions((Map<String, Boolean>) data);
            }
            protected void applyPermissions(final Map<String, Boolean> permissionMap) {
                SetProfileActivity.this.permissionMap.putAll(permissionMap);
            }

            @Override
            protected void onFail(NetworkException e) {

            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * 提示团队名称不合法
     */
    private void showInvalidTeamName() {
        DialogUtils.showConfirmDialog(SetProfileActivity.this, null, ResourceUtils.getString2(R.string.input_right_team_name), ResourceUtils.getString2(R.string.confirm), null);
    }

    /***
     * prepare bind contacts
     */
    private ArrayMap<String, List<LoginContact>> buildContactMap(List<LoginContact> contacts) {
        ArrayMap<String, List<LoginContact>> ret = null;
        if (contacts == null || contacts.isEmpty()) {
            ret = LoginContact.getMyContactsFromJson();
        } else {
            ret = new ArrayMap<>();
            List<LoginContact> emailInfo = new ArrayList<>();
            List<LoginContact> phones = new ArrayList<>();
            List<LoginContact> others = new ArrayList<>();
            if (contactNames == null) {
                contactNames = new ArrayList<>();
            }else{
                contactNames.clear();
            }
            for (int i = 0; i < contacts.size(); i++) {
                LoginContact contactItem = contacts.get(i);
                if (contactItem == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(contactItem.name) && !contactNames.contains(contactItem.name)) {
                    contactNames.add(contactItem.name);
                }
                switch (contactItem.type) {
                    case "E":
                        emailInfo.add(contactItem);
                        break;
                    case "P":
                        phones.add(contactItem);
                        break;
                    case "O":
                        others.add(contactItem);
                        break;
                }
            }
            ret.put("E", emailInfo);
            ret.put("P", phones);
            ret.put("O", others);
            //缓存联系方式
            try {
                String str = new Gson().toJson(contacts);
                UserPrefs.saveContactLoginJson(str);
            } catch (Exception e) {
//          ignored
            }
        }
        return ret;

    }

    //弹出入职时间选择器
    private void showHireDatePicker(final TextView textView) {
        Calendar now = Calendar.getInstance();
        SoftInputDatePickerDialog datePickerDialog = new SoftInputDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (null != textView) {
                    String hireDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                    updateHireDate(hireDate);
                }
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    //弹出转正时间时间选择器
    private void showPositiveDatePicker(final TextView textView) {
        Calendar now = Calendar.getInstance();
        SoftInputDatePickerDialog datePickerDialog = new SoftInputDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (null != textView) {
                    String positiveDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                    updatePositiveDate(positiveDate);
                }
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * A null intent or blank extra does nothing. Each recognised value calls the same editor entry
     * point that the matching row or panel uses.
     */
    private void handleIntentExtra(Intent intent) {
        if (intent == null) {
            return;
        }
        String backTo = intent.getStringExtra(EXTRA_FUNC);
        if (isBlank(backTo)) {
            return;
        }

        if ("avatar".equals(backTo)) {
            basicInfoPanel.onEditHeadClick();
        } else if ("dept".equals(backTo)) {
            openDepartmentSelect();
        } else if ("phone".equals(backTo)) {
            AccountAndSafeActivity.startMobileBind(this);
        } else if ("username".equals(backTo)) {
            basicInfoPanel.onEditNameClick();
        } else if ("birthday".equals(backTo)) {
            openBirthdayEditor();
        }
    }

    /**
     * isAdmin comes from Me.get().isAdmin() rather than from personInfo, and it is read after
     * updateMeInfo has written the new fields.
     */
    private void applyPersonInfo(PersonInfo personInfo) {
        personOrgId = personInfo.orgId;
        roleInfoStr = personInfo.roleInfoStr;
        this.roleInfo = personInfo.roleInfo;
        isAdmin = Me.get().isAdmin();
        updateMeInfo(personInfo);
        basicInfoPanel.setAdmin(isAdmin);
        this.birthday = personInfo.birthday;
        this.isLunar = personInfo.isLunar;
    }

    /**
     * Copies seven person fields onto Me.get() and passes that object to Me.put. A null personInfo
     * returns without changes.
     */
    private void updateMeInfo(PersonInfo personInfo) {
        if (personInfo == null) {
            return;
        }
        Me.get().department = personInfo.department;
        Me.get().jobNo = personInfo.jobNo;
        Me.get().jobTitle = personInfo.jobTitle;
        Me.get().name = personInfo.name;
        Me.get().userName = personInfo.userName;
        Me.get().photoUrl = personInfo.photoUrl;
        Me.get().gender = personInfo.gender;
        Me.put(Me.get());
    }

    /**
     * The progress dialog is shown before the request and dismissed on both outcomes. On success
     * the new name is written to currentUser via UserPrefs.saveUser, to Me.get(), to the
     * "xt_me_name" account key and to any cached PersonDetail, and then to the row.
     */
    private void changeTeamName(final String name) {
        showProgress(ResourceUtils.getString2(R.string.edit_colleague_info_3));
        ChangeUserTeamNameRequest requestName = new ChangeUserTeamNameRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                dismissProgress();
                if (currentUser != null) {
                    currentUser.name = name;
                    UserPrefs.saveUser(currentUser);
                }
                Me.get().name = name;
                EmpAccountManager.getInstance().putString("xt_me_name", name);

                PersonDetail detail = Cache.getPersonDetail(Me.get().id);
                if (detail != null) {
                    detail.name = name;
                    Cache.updatePersonCache(detail);
                }
                teamNameItem.getSingleHolder().setRightText(name);
            }

            @Override
            protected void onFail(NetworkException e) {
                dismissProgress();
                ToastUtils.showToastText(SetProfileActivity.this, e.getErrorMessage());
            }
        });
        requestName.setName(name);
        NetworkManager.getInstance().enqueue(requestName);
    }


    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    /**
     * In personal space no right-hand button is added, so contacts cannot be edited there.
     * Otherwise the button toggles between entering edit mode and saving.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.set_profile_10);

        if (!UserPrefs.isPersonalSpace()) {
            titleBar.setRightBtnText(ResourceUtils.getString2(R.string.set_profile_11));
            titleBar.setTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!editingContacts) {
                        //点击进入编辑

                        AnalyticsUtils.traceEventWithParam(getResources().getString(R.string.editcolleagueinfo_operate_key),
                                getResources().getString(R.string.userinfo_operate_addother),
                                "settings_me_open_set");
                        titleBar.setRightBtnText(R.string.set_profile_12);
                        // setEditMode(true) is applied before the flag flips, because the flag is
                        // still false at this point.
                        contactPanel.setEditMode(!editingContacts);
                        editingContacts = !editingContacts;
                    } else {
                        //点击完成
                        final List<LoginContact> contacts = contactPanel.getContacts();

                        // A null list from the panel aborts the save and stays in edit mode.
                        if (contacts == null) {
                            return;
                        }
                        SaveMyContactsReq savePhoneNumReq = new SaveMyContactsReq();
                        savePhoneNumReq.token = EmpAccountManager.getInstance().getOpenToken();
                        savePhoneNumReq.contacts = contacts;
                        NetClient.execute(SetProfileActivity.this, savePhoneNumReq, new AddOrgMembersResponse(), new NetCallback() {
                            @Override
                            public void onResult(Object result) {
                                NetResponse response = (NetResponse) result;
                                // A failed response leaves the screen in edit mode, with the flag
                                // still true.
                                if (!response.isOk()) {
                                    return;
                                }
                                //保存成功
                                ActivityUtils.hideKeyboard(SetProfileActivity.this);

                                titleBar.setRightBtnText(R.string.set_profile_11);
                                contactPanel.setEditMode(false);
                                // An empty saved list leaves contactGroups as it was. A non-empty
                                // list is regrouped into new E, P and O lists the same way
                                // buildContactMap does, but contactNames is not updated.
                                if (!contacts.isEmpty()) {
                                    contactGroups.clear();

                                    List<LoginContact> emailInfo = new ArrayList<>();
                                    List<LoginContact> phones = new ArrayList<>();
                                    List<LoginContact> others = new ArrayList<>();
                                    for (int i = 0; i < contacts.size(); i++) {
                                        LoginContact contactItem = contacts.get(i);
                                        if (contactItem == null) {
                                            continue;
                                        }
                                        switch (contactItem.type) {
                                            case "E":
                                                emailInfo.add(contactItem);
                                                break;
                                            case "P":
                                                phones.add(contactItem);
                                                break;
                                            case "O":
                                                others.add(contactItem);
                                                break;
                                        }
                                    }
                                    contactGroups.put("E", emailInfo);
                                    contactGroups.put("P", phones);
                                    contactGroups.put("O", others);
                                    contactPanel.setContacts(contactGroups);
                                    try {
                                        String str = new Gson().toJson(contacts);
                                        UserPrefs.saveContactLoginJson(str);
                                    } catch (Exception e) {
//          ignored
                                    }
                                    // Clearing the list returned by getContacts does not empty the
                                    // groups, because they hold their own new lists with the same
                                    // contact objects.
                                    contacts.clear();
                                }
                                // Flips back to false, leaving edit mode, only after a successful
                                // save.
                                editingContacts = !editingContacts;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Any result other than RESULT_OK is dropped before routing, including results meant for the
     * helper panels. Any exception in the branches, such as one from a null data intent, is logged
     * and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestDepartment == requestCode) {
                //保存部门
                String departmentNames = data.getStringExtra("department_names");
                data.getStringExtra("department_name");
                String id = data.getStringExtra("department_id");

                SettingDepartmentRequest request = new SettingDepartmentRequest();
                request.setOpenId(Me.get().oId);
                // The department request carries a random 16-character nonce, the full department
                // names and the selected id. On success it records analytics and reloads the move
                // status to redraw the row.
                String nonce = ImageCaptureUtil.randomString(16);
                request.eid = Me.get().open_eid;
                request.nonce = nonce;
                request.longName = departmentNames;
                request.orgId = id;
                NetClient.execute(this, request, new EmptyResponse(), new NetCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (isFinishing()) {
                            return;
                        }

                        NetResponse response = (NetResponse) result;
                        if (response.isOk()) {
                            recordOperate(getResources().getString(R.string.userinfo_operate_dept));
                            loadDepartmentStatus();
                        }
                    }
                });
            } else if (requestJob == requestCode) {
                //保存职位
                recordOperate(getResources().getString(R.string.userinfo_operate_jobtitle));
                // The job branch sends no request. It only spreads the returned title to
                // currentUser, UserPrefs, Me.get(), the "xt_me_jobTitle" key, any cached
                // PersonDetail and the row.
                String jobTitle = data.getStringExtra("jobname");
                currentUser.job_title = jobTitle;
                UserPrefs.setJobTitle(jobTitle);
                Me.get().jobTitle = jobTitle;
                EmpAccountManager.getInstance().putString("xt_me_jobTitle", jobTitle);
                PersonDetail detail1 = Cache.getPersonDetail(Me.get().id);
                if (detail1 != null) {
                    detail1.jobTitle = jobTitle;
                    Cache.updatePersonCache(detail1);
                }
                jobItem.getSingleHolder().setRightText(jobTitle);
            } else if (requestBirthday == requestCode) {
                String result_birthday = data.getStringExtra("extra_birthday");
                boolean isLunar = data.getBooleanExtra("extra_islunar", false);
                // A blank returned birthday is ignored. Otherwise it goes through changeBirthday,
                // and the row updates only once that request succeeds.
                if (!isBlank(result_birthday)) {
                    changeBirthday(result_birthday, isLunar);
                }
            } else if(requestCode == 4 || requestCode == 8) {
                contactPanel.onActivityResult(requestCode, data);
            } else {
                basicInfoPanel.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e("weibo", "ACT_StatusNew onActivityResult Exception", e);
        }
    }


    @Override
    public void onClick(View v) {

        // Only the QR-code and role-info cases break out to reach startActivity. Every other case
        // returns, and default returns too, so this intent is never started with no target.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_set_department:
                //没有编辑权限时不进入编辑

                boolean isEditable = isAdmin ||
                        ActivityIntentTools.checkChangeSupported(this, ContactFieldChecks.isDepartmentEnabled(permissionMap));
                if (!isEditable) {
                    return;
                }
                openDepartmentSelect();
                return;
            case R.id.layout_set_team_name:
                //没有编辑权限时不进入编辑

                boolean isEditableTeam = isAdmin ||
                        ActivityIntentTools.checkChangeSupported(this, ContactFieldChecks.isNameEnabled(permissionMap));
                if (!isEditableTeam) {
                    return;
                }
                onTeamNameClick();
                return;
            case R.id.layout_user_qrcode:

                AnalyticsUtils.traceEventWithParam(getResources().getString(R.string.editcolleagueinfo_operate_key),
                        getResources().getString(R.string.userinfo_operate_qrcode),
                        "settings_me_open_set");
                intent.putExtra("intent_is_from_person_qrcode", true);
                intent.setClass(SetProfileActivity.this, MyNameCardActivity.class);
                break;
            case R.id.layout_set_job:
                //没有编辑权限时不进入编辑

                boolean isEditableTitle = isAdmin ||
                        ActivityIntentTools.checkChangeSupported(this, ContactFieldChecks.isJobTitleEnabled(permissionMap));
                if (!isEditableTitle) {
                    return;
                }
                openJobEditor();
                return;
            case R.id.layout_user_birthday:
                openBirthdayEditor();
                return;
            case R.id.layout_user_hiredate:
                //没有编辑权限时不进入编辑

                boolean isEditableHiredate = isAdmin ||
                        ActivityIntentTools.checkChangeSupported(this, ContactFieldChecks.isHireDateEnabled(permissionMap));
                if (!isEditableHiredate) {
                    return;
                }
                showHireDatePicker(hireDateItem.getSingleHolder().getRightTextView());
                return;
            case R.id.layout_user_idcard_number:
                //没有编辑权限时不进入编辑

                boolean isEditableIdentity = isAdmin ||
                        ActivityIntentTools.checkChangeSupported(this, ContactFieldChecks.isIdentityIdEnabled(permissionMap));
                if (!isEditableIdentity) {
                    return;
                }
                showIdCardDialog();
                return;
            case R.id.layout_user_positivedate:
                //没有编辑权限时不进入编辑

                boolean isEditablePositiveDate = isAdmin ||
                        ActivityIntentTools.checkChangeSupported(this, ContactFieldChecks.isPositiveDateEnabled(permissionMap));
                if (!isEditablePositiveDate) {
                    return;
                }
                showPositiveDatePicker(hireDateItem.getSingleHolder().getRightTextView());
                return;
            case R.id.layout_person_roleinfo:
                intent.setClass(this, SetMyJobActivity.class);
                // Passes the roleInfo list from the last person info as a Serializable extra,
                // flagged so that SetMyJobActivity opens in role-info mode.
                intent.putExtra("intent_roleinfo_data", (Serializable) roleInfo);
                intent.putExtra("intent_is_from_roleinfo", true);
                break;
            default:
                return;
        }
        startActivity(intent);
    }


    /**
     * The panels are built before findViews, and basicInfoPanel receives currentUser as null and
     * isAdmin as false, which setUser and setAdmin update later. observeViewModel must precede
     * loadData, and findViews must precede both loadData and bindClickListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_setting);
        initActionBar(this);
        contactPanel = new ContactInfoView(this);
        basicInfoPanel = new UserInfoEditHelper(this, currentUser, permissionMap, isAdmin);

        findViews();
        this.setStatusBarColor(R.color.bg1);
        convertActivityFromTranslucent(this);


        observeViewModel();
        loadData();


        bindClickListeners();
        loadDepartmentStatus();

        // The tip is posted to the decor view and then once more through the handler, so it runs
        // only after the view hierarchy has been attached, because it is anchored on the birthday
        // row's text view.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(deptTipRunnable);
            }
        });
    }

    /**
     * Skipped in personal space. Otherwise PopupTips shows the given tip layout anchored on the
     * birthday row's right text view.
     */
    private Runnable deptTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (UserPrefs.isPersonalSpace()) {
                return;
            }
            PopupTips.showBirthdayTip(R.layout.edit_colleague_change_dept_tip, R.id.layout_add_deptmanager_dialog, birthdayItem.getSingleHolder().getRightTextView());
        }
    };

    /**
     * Cancels only the task id stored last. A status reload started after a department change has
     * replaced the earlier id.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BackgroundTask.getInstance().getTaskManager().cancel(networkTaskId, true);
    }
}
