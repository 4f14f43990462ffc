/*
 * Works out how a group chat gets created for a list of person ids and reports the choice back to
 * the caller through the activity result. onCreate reads the extras and picks a route: return at
 * once, look for an existing group with the same members, or open CreateGroupSettingActivity. For
 * up to 20 ids, the lookup hashes the member ids on the DB executor, then picks the next screen on
 * the UI thread. onActivityResult turns each child screen's answer into a result intent with
 * "resultType" 2, 3 or 4 and finishes. Person details given to createIntent wait in the
 * ObjectHolder2 singleton until finish clears them.
 */
package com.galvonex.im.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.router.action.ListDigest;
import com.galvonex.ui.activity.ChooseExistGroupActivity;
import com.galvonex.utils.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends BaseFragmentActivity {

    /**
     * Read from the intent. onCreate finishes when this is null or empty, so later code can rely
     * on at least one entry, though entries themselves may be empty strings.
     */
    private ArrayList<String> personIds;// userIds
    private String expectedGroupName;


    /**
     * The details do not travel in the intent but sit in the ObjectHolder2 singleton, so a later
     * createIntent call replaces them before this screen reads them.
     */
    public static Intent createIntent(Activity activity, ArrayList<String> personIds, String groupName, List<PersonDetail> details) {
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        intent.putStringArrayListExtra("personIds", personIds);
        intent.putExtra("expectedGroupName", groupName);
        ObjectHolder2.getInstance().setObject(details);
        return intent;
    }

    /**
     * A null group name sends onCreate down the member-count route instead of returning straight
     * away.
     */
    public static Intent createIntent(Activity activity, ArrayList<String> personIds, List<PersonDetail> details) {
        return createIntent(activity, personIds, null, details);
    }


    @Override
    public void finish() {
        // Clears the shared holder on every exit, including the early finish for an empty id list.
        ObjectHolder2.getInstance().clear();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the group settings screen; request 2 is the existing-group chooser.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    Intent resultData = new Intent();
                    // The original extras go in first and the child's extras after, so the child's
                    // values win on shared keys; resultType 4 marks the settings path.
                    resultData.putExtras(this.getIntent());
                    if (data != null) {
                        resultData.putExtras(data);
                    }
                    resultData.putExtra("resultType", 4);
                    setResult(RESULT_OK, resultData);

                } else {
                    setResult(RESULT_CANCELED);
                }

                break;
            }

            case 2: {
                if (resultCode == RESULT_OK) {
                    // OK with no data: with 4 or more ids the settings screen opens next, and the
                    // return skips finish; with, say, 3 ids, resultType 3 is returned just like
                    // the direct path.
                    if (data == null) {
                        if (personIds.size() >= 4) {
                            startActivityForResult(CreateGroupSettingActivity.createIntent(this, personIds, expectedGroupName), 1);
                            return;

                        } else {
                            Intent resultData = new Intent(this.getIntent());
                            resultData.putExtra("resultType", 3);
                            resultData.putExtra("groupName", expectedGroupName);
                            resultData.putStringArrayListExtra("personIds", personIds);
                            setResult(RESULT_OK, resultData);
                        }

                    } else {
                        // OK with data gives resultType 2, with the chooser's extras merged over
                        // the original ones.
                        Intent resultData = new Intent();
                        resultData.putExtras(this.getIntent());
                        resultData.putExtras(data);
                        resultData.putExtra("resultType", 2);
                        setResult(RESULT_OK, resultData);
                    }

                } else {
                    setResult(RESULT_CANCELED);
                }

                break;
            }

            // Unknown request codes return without setting a result or finishing.
            default:
                return;
        }

        // Both handled request codes end here, whether the result was OK or cancelled.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_group_transparent);

        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setStatusBarColor(Color.TRANSPARENT);
        statusBarHelper.apply(this);

        // A non-empty expected name skips the lookup and is returned below as resultType 3.
        expectedGroupName = this.getIntent().getStringExtra("expectedGroupName");

        personIds = this.getIntent().getStringArrayListExtra("personIds");
        if (personIds == null || personIds.size() == 0) {
            finish();
            return;
        }

        // On recreation, returning here avoids running the lookup again or starting a second child
        // screen.
        if (savedInstanceState != null) {
            return;
        }

        if (!TextUtils.isEmpty(expectedGroupName)) {
            Intent intent = new Intent(this.getIntent());
            intent.putExtra("resultType", 3);
            intent.putExtra("groupName", expectedGroupName);
            intent.putStringArrayListExtra("personIds", personIds);
            this.setResult(RESULT_OK, intent);
            finish();

        } else if (personIds.size() <= 20) {
            // 寻找是否已经存在讨论组, 不存在或者数量 < 4时直接创建
            IMExecutors.getDbExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 分成普通类型成员判重 和 包含外部成员
                    boolean hasExistGroup = false;
                    String md5 = null;
                    List<String> normalUids = new ArrayList<>();
                    List<String> extUids = new ArrayList<>();
                    boolean hasExtPerson = false;
                    // Ids ending in AppConfig.extSuffix count as external members. Empty ids are
                    // skipped here, but they stay in personIds, which is hashed as it is when no
                    // external member is present.
                    for (String id : personIds) {
                        if (TextUtils.isEmpty(id)) {
                            continue;
                        }
                        if (id.endsWith(AppConfig.extSuffix)) {
                            hasExtPerson = true;
                            extUids.add(id);
                        } else {
                            normalUids.add(id);
                        }
                    }
                    List<String> idsForMd5 = personIds;
                    //  有外部成员
                    if (hasExtPerson) {
                        // With an external member, each normal id is swapped for its cached
                        // wbUserId, with the suffix added if it is missing, so every id is hashed
                        // in suffixed form. For example, "a" with wbUserId "w1" plus the external
                        // "x"+suffix gives ["w1"+suffix, "x"+suffix]. Details that are null or
                        // have an empty wbUserId are dropped.
                        idsForMd5 = new ArrayList<>();
                        List<PersonDetail> details = PersonCacheHelper.getInstance().getMixedDetails(normalUids);
                        if (details != null) {
                            for (PersonDetail detail : details) {
                                if (detail == null || TextUtils.isEmpty(detail.wbUserId)) {
                                    continue;
                                }
                                idsForMd5.add(detail.wbUserId
                                        .endsWith(AppConfig.extSuffix) ? detail.wbUserId : (detail.wbUserId + AppConfig.extSuffix));
                            }
                        }
                        idsForMd5.addAll(extUids);
                    }
                    // 计算MD5
                    md5 = ListDigest.md5Sorted(idsForMd5);
                    // 查询md5
                    if (!TextUtils.isEmpty(md5)) {
                        // The lookup is keyed on both the external flag and the hash; an empty
                        // hash leaves hasExistGroup false.
                        hasExistGroup = XTMessageDataHelper.countParticipantsMd5Groups(hasExtPerson, md5) > 0;
                    }


                    // Copies the values into locals that the inner Runnable can capture.
                    boolean finalHasExistGroup = hasExistGroup;
                    boolean finalHasExtPerson = hasExtPerson;
                    String finalMd5 = md5;
                    // Starting activities and setting the result both happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent;
                            final int requestCode;
                            // A match opens the chooser under request code 2. With no match, fewer
                            // than 4 ids returns resultType 3 at once, and 4 or more opens the
                            // settings screen under request code 1.
                            if (finalHasExistGroup) {
                                intent = ChooseExistGroupActivity.newIntent(CreateGroupActivity.this, finalMd5, finalHasExtPerson);
                                requestCode = 2;
                            } else if (personIds.size() < 4) {
                                intent = new Intent(CreateGroupActivity.this.getIntent());
                                intent.putExtra("resultType", 3);
                                intent.putExtra("groupName", expectedGroupName);
                                intent.putStringArrayListExtra("personIds", personIds);
                                setResult(RESULT_OK, intent);
                                finish();
                                return;
                            } else {
                                intent = CreateGroupSettingActivity.createIntent(CreateGroupActivity.this, personIds, expectedGroupName);
                                requestCode = 1;
                            }
                            startActivityForResult(intent, requestCode);
                        }
                    });
                }
            });


        } else {
            // Over 20 ids, for example 25, skip the existing-group lookup and go straight to the
            // settings screen.
            startActivityForResult(CreateGroupSettingActivity.createIntent(this, personIds, expectedGroupName), 1);
        }
    }

}
