/*
 * Shows one group-invitation request and lets the user agree to it or refuse it. onCreate reads
 * the request id, and init fetches the request through AddUserDetailRequest. handleInviteDetail
 * gathers the ids of the inviter, the invitees and, once the request is handled, the operator.
 * loadDetails splits those ids by the "_ext" suffix, looks up both groups on separate threads and
 * stores the merged result in map on the main thread, after which bindInviteDetail draws the
 * screen. Agreeing or refusing sends DetermineGroupInviteRequest: success closes the screen, and
 * failure shows the error and reloads through init when the dialog is dismissed.
 */
package com.galvonex.im.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.helper.PersonLoader;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AddUserDetailRequest;
import com.galvonex.request.DetermineGroupInviteRequest;
import com.galvonex.utils.StatusBarHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class GroupInviteDetailActivity extends SwipeBackActivity {

    /**
     * Read once from the intent and sent with both the detail request and the agree/refuse
     * request.
     */
    private String requestId;
    /**
     * Set by handleInviteDetail before any person lookup starts, and read later by
     * bindInviteDetail.
     */
    private AddUserDetailRequest.ResultData inviteResult;
    /**
     * Person id to detail, covering both external and internal ids; bindInviteDetail reads it, so
     * it must be assigned before that call.
     */
    private Map<String, PersonDetail> map;
    private LinearLayout containerLayout;

    public static Intent createIntent(Context context, String requestId) {
        Intent intent = new Intent(context, GroupInviteDetailActivity.class);
        // The "request_id" key must match the one read in onCreate.
        intent.putExtra("request_id", requestId);
        return intent;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.title_group_invite_detail);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTitlebarBackground(Color.WHITE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite_detail);

        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setStatusBarColor(0);
        statusBarHelper.setDarkIcon(true);
        statusBarHelper.apply(this);

        initTitleBar(this);

        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        // A missing extra leaves requestId null, and that null is passed straight into the
        // requests.
        requestId = getIntent().getStringExtra("request_id");

        init();
    }

    private void init() {
        // Runs on first load and again after a failed decision. A failed fetch only shows a toast
        // and leaves the screen as it was.
        NetworkManager.getInstance().enqueue(new AddUserDetailRequest(requestId, new Response.ResponseCallback<AddUserDetailRequest.ResultData>() {
            @Override
            protected void onSuccess(AddUserDetailRequest.ResultData resultData) {
                handleInviteDetail(resultData);
            }

            @Override
            protected void onFail(final NetworkException exception) {
                ToastUtils2.showMessage(GroupInviteDetailActivity.this, exception.getErrorMessage());
            }
        }));
    }

    private void handleInviteDetail(AddUserDetailRequest.ResultData resultData) {
        inviteResult = resultData;
        // The list is copied so that adding the inviter or operator does not change
        // inviteResult.inviteeList itself.
        final List<String> personIds = new ArrayList<>(inviteResult.inviteeList);
        // The contains checks keep each id in the list once. For example, invitees [a, b] with
        // inviter a stay [a, b], and inviter c gives [a, b, c].
        if (!personIds.contains(inviteResult.inviterId)) {
            personIds.add(inviteResult.inviterId);
        }
        // The operator is looked up only when the request is handled (status not 0) and has an
        // operator id.
        if (inviteResult.status != 0 && !TextUtils.isEmpty(inviteResult.operatorId) && !personIds.contains(inviteResult.operatorId)) {
            personIds.add(inviteResult.operatorId);
        }
        loadDetails(personIds);
    }

    /**
     * Empty ids are dropped and the rest are routed by suffix. For example, ["u1", "u2_ext", ""]
     * gives extIds ["u2_ext"] and internalIds ["u1"].
     */
    private void loadDetails(final List<String> ids) {
        final List<String> extIds = new ArrayList<>();
        final List<String> internalIds = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(ids)) {
            for (int index = 0; index < ids.size(); index++) {
                String personId = ids.get(index);
                if (!TextUtils.isEmpty(personId)) {
                    if (personId.endsWith("_ext")) {
                        extIds.add(personId);
                    } else {
                        internalIds.add(personId);
                    }
                }
            }
        }
        // Each job emits a single {success, persons} array on its own new thread; zip pairs the
        // first emission of each job.
        Observable<Object[]> extJob = Observable.create(new ObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(final ObservableEmitter<Object[]> e) throws Exception {
                e.onNext(queryExternalPersons(extIds));
            }
        });
        Observable<Object[]> internalJob = Observable.create(new ObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(final ObservableEmitter<Object[]> e) throws Exception {
                e.onNext(queryInternalPersons(internalIds));
            }
        });
        // result layout: {ext success, ext persons, internal success, internal persons}
        Observable.zip(extJob.subscribeOn(Schedulers.newThread()), internalJob.subscribeOn(Schedulers.newThread()), new BiFunction<Object[], Object[], Object[]>() {
            @Override
            public Object[] apply(final Object[] objA, final Object[] objB) throws Exception {
                return new Object[]{objA[0], objA[1], objB[0], objB[1]};
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object[]>() {
            @Override
            public void accept(final Object[] objects) throws Exception {
                // These casts depend on the four-slot layout built in apply above.
                boolean extLoadSuccess = (boolean) objects[0];
                boolean internalLoadSuccess = (boolean) objects[2];
                // If either lookup failed, the screen is not bound and the map field keeps its
                // previous value.
                if (!extLoadSuccess || !internalLoadSuccess) {
                    ToastUtils2.showMessage(GroupInviteDetailActivity.this, "加载失败");
                    return;
                }
                List<PersonDetail> extPersons = (List<PersonDetail>) objects[1];
                List<PersonDetail> internalPersons = (List<PersonDetail>) objects[3];
                // External details go in first and internal ones second, so a later entry with the
                // same id would replace the earlier one.
                Map<String, PersonDetail> map = new HashMap<>();
                if (CollectionUtils.isNotEmpty(extPersons)) {
                    for (final PersonDetail person : extPersons) {
                        if (person != null) {
                            map.put(person.id, person);
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(internalPersons)) {
                    for (final PersonDetail person : internalPersons) {
                        if (person != null) {
                            map.put(person.id, person);
                        }
                    }
                }
                // Assigned before bindInviteDetail, which reads this field rather than the local
                // map.
                GroupInviteDetailActivity.this.map = map;
                bindInviteDetail();
            }
        });
    }

    /**
     * Reads the cache first and fetches only the ids the cache lacks, then queries the cache again
     * for the full list. It returns {success, persons}, and success is false only when the remote
     * fetch fails.
     */
    private Object[] queryExternalPersons(final List<String> ids) {
        boolean success = true;
        List<PersonDetail> persons = PersonCacheHelper.getInstance().queryByIds(ids, true, false);
        List<String> cacheedIds = new ArrayList<>();
        if (persons != null) {
            for (final PersonDetail person : persons) {
                cacheedIds.add(person.id);
            }
        }
        // CollectionUtils.subtract gives the ids not found in the cache. For example, ids [x_ext,
        // y_ext] with cached [x_ext] gives [y_ext].
        List<String> remoteIds = (List<String>) CollectionUtils.subtract(ids, cacheedIds);
        if (CollectionUtils.isNotEmpty(remoteIds)) {
            if (ActivityIntentTools.fetchPersonsByIds(remoteIds)) {
                // The full id list is queried again so the result holds both the entries that were
                // already cached and the ones just fetched.
                persons = PersonCacheHelper.getInstance().queryByIds(ids, true, false);
            } else {
                success = false;
            }
        }
        return new Object[]{success, persons};
    }

    /**
     * Follows the same cache-then-load pattern as queryExternalPersons, but queries with false as
     * the second argument and loads missing ids through PersonLoader.loadPersonsInChunks.
     */
    private Object[] queryInternalPersons(final List<String> ids) {
        boolean success = true;
        List<PersonDetail> persons = PersonCacheHelper.getInstance().queryByIds(ids, false, false);
        List<String> personIds = new ArrayList<>();
        if (persons != null) {
            for (final PersonDetail person : persons) {
                personIds.add(person.id);
            }
        }
        List<String> missedIds = (List<String>) CollectionUtils.subtract(ids, personIds);
        if (CollectionUtils.isNotEmpty(missedIds)) {
            if (PersonLoader.loadPersonsInChunks(missedIds, 0)) {
                persons = PersonCacheHelper.getInstance().queryByIds(ids, false, false);
            } else {
                success = false;
            }
        }
        return new Object[]{success, persons};
    }

    private void determineInvite(boolean agree) {
        // The request encodes agree as 1 and refuse as 2.
        NetworkManager.getInstance().enqueue(new DetermineGroupInviteRequest(requestId, agree ? 1 : 2, new Response.ResponseCallback<String>() {
            @Override
            protected void onFail(final NetworkException exception) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupInviteDetailActivity.this);
                builder.setTitle(R.string.tip);
                builder.setMessage(exception.getErrorMessage());
                builder.setPositiveButton(android.R.string.ok, null);
                Dialog dialog = builder.create();
                // Reloading after the dialog closes brings the shown state back in line with the
                // server after a failed decision.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        init();
                    }
                });
                dialog.show();
            }

            @Override
            protected void onSuccess(String s) {
                handleResult(s);
            }

            // The result string is ignored; any success simply closes the screen.
            protected void handleResult(final String result) {
                GroupInviteDetailActivity.this.finish();
            }
        }));
    }

    public void onClickAgree(View view) {
        determineInvite(true);
    }

    public void onClickRefuse(View view) {
        determineInvite(false);
    }

    private void bindInviteDetail() {
        ImageView avatarImageView = (ImageView) findViewById(R.id.iv_inviter);
        TextView personNameTextView = (TextView) findViewById(R.id.tv_inviter);
        TextView inviteNumTextView = (TextView) findViewById(R.id.tv_invite_num);
        // If the inviter has no detail, a default avatar and an empty name are shown.
        PersonDetail person = map.get(inviteResult.inviterId);
        if (person != null) {
            ImageLoaderUtils.displayPeopleImage(this, ImageLoaderUtils.appendSpecParam(person.photoUrl, 180), avatarImageView);
            personNameTextView.setText(person.name);
        } else {
            ImageLoaderUtils.displayPeopleImage(this, null, avatarImageView);
            personNameTextView.setText(null);
        }
        // The external label is decided by the id suffix, so it appears even when no detail was
        // found.
        if (inviteResult.inviterId != null && inviteResult.inviterId.endsWith("_ext")) {
            ActivityUtils.setEndDrawable(personNameTextView, R.drawable.contact_tip_wai_label);
        }
        // 受邀成员，其中包含了其它的外部联系人
        List<String> inviteeExtList = new ArrayList<>();
        // 受邀成员，其中包含了其它的公司成员
        List<String> inviteeInternalList = new ArrayList<>();
        for (String invitee : inviteResult.inviteeList) {
            if (TextUtils.isEmpty(invitee)) {
                continue;
            }
            boolean ext = invitee.endsWith("_ext");
            if (ext) {
                inviteeExtList.add(invitee);
            } else {
                inviteeInternalList.add(invitee);
            }
        }
        // desc1 is used when no invitee is external and desc2 otherwise. The count is the full
        // inviteeList size, including empty ids, so ["a", "b_ext", ""] gives desc2 with 3.
        inviteNumTextView.setText(getString(CollectionUtils.isEmpty(inviteeExtList) ? R.string.group_invite_detail_invite_desc1 : R.string.group_invite_detail_invite_desc2, inviteResult.inviteeList.size()));

        TextView statusTextView = (TextView) findViewById(R.id.tv_bottom_handled);
        View btnLayout = findViewById(R.id.ll_btns);
        // Status 0 means pending: the buttons show and the status line is hidden. Status 1 reads
        // as agreed, and any other value reads as refused.
        boolean handled = inviteResult.status != 0;
        statusTextView.setVisibility(handled ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the buttons' space in the layout.
        btnLayout.setVisibility(handled ? View.INVISIBLE : View.VISIBLE);
        if (handled) {
            // The text is cleared first because the status word is appended below. A missing
            // operator detail leaves only that word.
            statusTextView.setText("");
            if (!TextUtils.isEmpty(inviteResult.operatorId)) {
                PersonDetail processor = map.get(inviteResult.operatorId);
                if (processor != null) {
                    statusTextView.setText(processor.name + " ");
                }
            }
            statusTextView.append(inviteResult.status == 1 ? getString(R.string.agreed) : getString(R.string.refused));
        }

        // External invitees are drawn first, followed by internal ones.
        inviteeExtList.addAll(inviteeInternalList);
        // Clearing the container keeps a rebind after a reload from duplicating rows.
        containerLayout.removeAllViews();
        // four invitees per row
        for (int i = 0; i < inviteeExtList.size(); i++) {
            // A new row starts at indices 0, 4, 8 and so on, so six invitees give one row of four
            // and one of two. The -1 and -2 arguments are MATCH_PARENT width and WRAP_CONTENT
            // height.
            if (i % 4 == 0) {
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                containerLayout.addView(rowLayout, -1, -2);
            }
            // The item always goes into the last row, which is the one just created or the one
            // still being filled.
            LinearLayout rowLayout = (LinearLayout) containerLayout.getChildAt(containerLayout.getChildCount() - 1);
            // Inflating with attachToRoot false lets rowLayout supply the layout params, and the
            // view is then added explicitly on the next line.
            View inviteeView = LayoutInflater.from(this).inflate(R.layout.group_invite_detail_item, rowLayout, false);
            rowLayout.addView(inviteeView);
            ImageView headImageView = (ImageView) inviteeView.findViewById(R.id.image_view);
            TextView nameTextView = (TextView) inviteeView.findViewById(R.id.text_view);
            PersonDetail detail = map.get(inviteeExtList.get(i));
            if (detail != null) {
                nameTextView.setText(detail.name);

                boolean extWorker = detail.id.endsWith("_ext");
                if (extWorker) {
                    ActivityUtils.setEndDrawable(nameTextView, R.drawable.contact_tip_wai_label);
                }
                ImageLoaderUtils.displayPeopleImage(this, ImageLoaderUtils.appendSpecParam(detail.photoUrl, 180), headImageView);
            } else {
                nameTextView.setText("");
                if (inviteeExtList.get(i).endsWith("_ext")) {
                    ActivityUtils.setEndDrawable(nameTextView, R.drawable.contact_tip_wai_label);
                }
                ImageLoaderUtils.displayPeopleImage(this, null, headImageView);
            }
        }
    }
}
