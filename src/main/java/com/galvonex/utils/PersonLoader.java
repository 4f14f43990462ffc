/*
 * Resolves a person and reports it through PersonLoadCallback: loadPerson does the lookups in
 * BackgroundTask's run step, then onSuccess passes the personDetail and personId fields to
 * onLoaded. With a given personId it searches PersonCacheHelper by person id and by object-user
 * id; with none it reads the "id" query parameter from the intent's data URI. Lookups overwrite
 * both fields in place, so the callback sees the normalized id; when nothing matches, onLoaded
 * still gets the id as it stood and a null detail.
 */
package com.galvonex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.account.register.AccountCheck;

public class PersonLoader {

    private Context context;
    private String personId;
    private Intent intent;
    private PersonDetail personDetail;
    private PersonLoadCallback callback;

    public PersonLoader(Context context, String personId, Intent intent, PersonLoadCallback callback) {
        this.context = context;
        this.personId = personId;
        this.intent = intent;
        this.callback = callback;
    }

    private void resolvePersonFromIntent(Intent intent) {
        // Only fills in a person when none was given; a set personId or missing intent leaves the
        // fields untouched.
        if (null == intent || !StringUtils2.isBlank(personId)) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String objectUserId = SchemeRouter.getQueryParam(data, "id");
        if (StringUtils2.isBlank(objectUserId)) {
            return;
        }
        // 做好权限判断
        if (!AccountCheck.isLoggedIn()) {
            // A logged-out user is sent to openErpApp and personId stays blank, so onLoaded later
            // receives a blank id and null detail.
            ActivityIntentTools.openErpApp(context, null);
            return;
        }
        String wid = objectUserId;
        // Uses lastIndexOf, so only the final occurrence of the suffix is removed, e.g. "u1" plus
        // the suffix becomes "u1".
        if (wid.endsWith(AppConfig.EXT_PERSON_SUFFIX)) {
            // 如果是外部联系人，wid要去掉特殊符号，否则不能在通讯录中获取到该用户
            wid = wid.substring(0,
                    wid.lastIndexOf(AppConfig.EXT_PERSON_SUFFIX));
        }
        // 由object_user_id确定具体的人
        PersonDetail p = PersonCacheHelper.getInstance().findByWbUserId(wid, true);
        // An external friend keeps the full objectUserId, suffix included, as personId; an
        // internal match switches to p.id; no match keeps objectUserId with a null detail.
        if (p != null && p.isExtFriend()) {
            this.personId = objectUserId;
            this.personDetail = p;
        } else {
            p = PersonCacheHelper.getInstance().findByWbUserId(wid, false);
            if (p != null) {
                // 内部人员查找成功
                this.personId = p.id;
                this.personDetail = p;
            } else {
                this.personId = objectUserId;
                this.personDetail = null;
            }
        }
    }

    public void loadPerson() {
        BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            @Override
            public void onFail(Object o, AbsException e) {
                // The failure callback always gets null, whatever the fields held.
                callback.onFailed(null);
            }

            @Override
            public void onSuccess(Object o) {
                callback.onLoaded(personDetail, personId);
            }

            @Override
            public void run(Object o) throws AbsException {
                if (!StringUtils2.isBlank(personId)) {
                    PersonDetail p = null;
                    // Suffixed ids try the false lookup first, then the true one, and accept a
                    // person only when isAcitived is true; otherwise the fields keep their values.
                    if (personId.endsWith(AppConfig.EXT_PERSON_SUFFIX)) {
                        // 外部联系人
                        String wid = personId.substring(0, personId.lastIndexOf(AppConfig.EXT_PERSON_SUFFIX));
                        p = PersonCacheHelper.getInstance().findByWbUserId(wid, false);
                        if (p != null && p.isAcitived()) {
                            personDetail = p;
                            personId = personDetail.id;
                        } else {
                             p = PersonCacheHelper.getInstance().findByWbUserId(wid, true);
                            if (p != null && p.isAcitived()) {
                                personDetail = p;
                                personId = personDetail.id;
                            }
                        }
                    } else {
                        // Plain ids try a direct detail lookup, then the object-user id with
                        // false, then with true; the first hit wins and personId becomes that
                        // person's id.
                        p = PersonCacheHelper.getInstance().getPersonDetail(personId);
                        if (p != null) {
                            personDetail = p;
                            personId = personDetail.id;
                        } else {
                            p = PersonCacheHelper.getInstance().findByWbUserId(personId, false);
                            if (p != null) {
                                personDetail = p;
                                personId = personDetail.id;
                            }
                            else {
                                p = PersonCacheHelper.getInstance().findByWbUserId(personId, true);
                                if (p != null) {
                                    personDetail = p;
                                    personId = personDetail.id;
                                }
                            }
                        }
                    }
                } else {
                    // Runs only when no personId was given, so the intent URI is read inside the
                    // background step too.
                    resolvePersonFromIntent(intent);
                }
            }
        });
    }

    public interface PersonLoadCallback {
        /**
         * Called after a completed lookup even when no person was found, so personDetail may be
         * null.
         */
        void onLoaded(PersonDetail personDetail, String personId);
        void onFailed(PersonDetail personDetail);
    }

}
