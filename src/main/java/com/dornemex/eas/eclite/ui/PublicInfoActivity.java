/*
 * Shows the profile of a public account, or of a bot account, with subscribe, push, pin,
 * do-not-disturb and fold controls. onCreate runs initViews, then initData, then registers for
 * events. initData reads the intent, loads the cached group and the manager status, and for any
 * account other than the user's own hides the page and starts loadPublicAccount. The loaded detail
 * goes through showPersonDetail, which sets subscribed, picks which sections are visible and calls
 * bindViews to fill them. Each switch sends its own request and is flipped back through
 * revertSwitch on failure, and finish hands the subscription state back to the caller.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.PersonDetailHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.message.SilentResponse;
import com.dornemex.eas.eclite.message.ToggleGroupTopRequest;
import com.dornemex.eas.eclite.message.publicaccount.EmptyResponse;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.publicaccounts.PublicAccountUnreadEvent;
import com.galvonex.publicaccounts.requests.PublicAccountPushEnableRequest;
import com.galvonex.request.JSONRequest;
import com.galvonex.request.SetGroupStatusRequest;
import com.galvonex.robot.request.RobotConfigRequest;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.app.context.IdCheckUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class PublicInfoActivity extends SwipeBackActivity {

    /**
     * initData overwrites this with the userId extra, so it can become null when the extras lack
     * that key. isSelf compares it with Me's id.
     */
    private String userId = "";
    private String groupId = "";
    private boolean isFromChat = false;
    private TextView nameText;
    private Button unfollowButton;
    private TextView introduceText;
    private PersonDetail personDetail;
    private ImageView headImage;
    /**
     * Recomputed from pdetail.isPubAccSubscribed() in showPersonDetail. It drives the button text
     * and colours in bindViews, the value toggleSubscribe sends, and the subscribe extra in
     * finish.
     */
    public boolean subscribed;
    /**
     * Loaded from Cache by the groupId extra, and possibly replaced later by loadManagerStatus.
     * The pin, disturb and fold switches are bound only when it is non-null and the screen was
     * opened from chat.
     */
    public Group group;
    private LinearLayout userMessageLayout;
    private TextView appDetailText;
    private SwitchCompat switchPush;
    private SwitchCompat switchTop;
    private SwitchCompat switchDisturb;
    private SwitchCompat switchFold;
    private LinearLayout enablePushLayout;
    private TextView pushTipsText;
    private TextView badgeTagText;
    private LinearLayout rootLayout;
    private View adminLayout;
    private View groupTopLayout;
    private View enableDisturbLayout;
    private View groupFoldLayout;
    /**
     * Subscription value taken from the intent's person detail. It is written back onto the detail
     * fetched for a regular account, so the fresh detail keeps the caller's subscription state.
     */
    private int subscribeStatus = 0;
    private TextView adminSummaryText;
    /**
     * Starts from the intent detail's manager value and may be overwritten by loadManagerStatus on
     * a background thread.
     */
    private int managerStatus = 0;
    /**
     * Set by the sticky unread event and read only when showPersonDetail draws the messages entry.
     */
    private boolean hasUnread;
    private Badge badgeView;

    /**
     * Clicks are ignored until a person detail exists, because toggleSubscribe reads its id.
     */
    private View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (personDetail != null) {
                toggleSubscribe();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtpublic_info);

        initActionBar(this);
        // initViews must come before initData, because initData hides rootLayout and the later
        // display steps use the other views.
        initViews();
        initData();
        // Registration comes after initData. Because the handler is sticky, the latest unread
        // event already posted is delivered as soon as registration happens.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        Bundle b = getIntent().getExtras();
        if (null != b) {
            this.userId = b.getString("userId");
            this.groupId = b.getString("groupId");
            this.isFromChat = b.getBoolean("isFromChat");
            this.personDetail = (PersonDetail) b.getSerializable("header");
            // The group is looked up only for a non-empty groupId, so group stays null otherwise.
            if (!TextUtils.isEmpty(this.groupId)) {
                this.group = Cache.loadGroup(groupId);
            }
        }
        if (this.personDetail != null) {
            this.subscribeStatus = this.personDetail.subscribe;
            this.managerStatus = this.personDetail.manager;
            loadManagerStatus(this.personDetail);
        }
        // For the user's own account, the page is neither hidden nor loaded. For other accounts,
        // it stays hidden until showPersonDetail makes rootLayout visible.
        if (!isSelf()) {
            this.rootLayout.setVisibility(View.GONE);
            loadPublicAccount(this.userId);
        }
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ly_publicinfo);
        adminLayout = (View) findViewById(R.id.lay_admin_show);
        adminSummaryText = (TextView) findViewById(R.id.tx_admin_summary);
        nameText = (TextView) findViewById(R.id.public_info_name);
        headImage = (ImageView) findViewById(R.id.iv_userhead);
        unfollowButton = (Button) findViewById(R.id.public_attention_unfollow_btn);
        appDetailText = (TextView) findViewById(R.id.portal_app_detail_con);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        userMessageLayout = (LinearLayout) findViewById(R.id.li_user_message);
        enablePushLayout = (LinearLayout) findViewById(R.id.li_enable_push);
        pushTipsText = (TextView) findViewById(R.id.tv_push_tips);
        badgeTagText = (TextView) findViewById(R.id.tv_badge_tag);
        switchPush = (SwitchCompat) findViewById(R.id.switch_push);
        switchTop = (SwitchCompat) findViewById(R.id.switch_top);
        switchDisturb = (SwitchCompat) findViewById(R.id.switch_disturb);
        switchFold = (SwitchCompat) findViewById(R.id.switch_fold);
        groupTopLayout = findViewById(R.id.ll_group_top);
        enableDisturbLayout = findViewById(R.id.ll_enable_disturb);
        groupFoldLayout = findViewById(R.id.ll_group_fold);
    }

    private void bindViews() {
        // The whole binding runs inside a catch of Throwable. A failure part-way stops the
        // remaining steps and only prints the stack trace.
        try {
            nameText.setText(personDetail.name);
            ImageLoaderUtils.displayImageWithDefault(this, personDetail.photoUrl, headImage, R.drawable.app_img_app_normal);
            unfollowButton.setText(subscribed ? getString(R.string.ext_558) : getString(R.string.ext_559));
            unfollowButton.setOnClickListener(subscribeClickListener);
            if (isFromChat && group != null) {
                groupTopLayout.setVisibility(View.VISIBLE);
                enableDisturbLayout.setVisibility(View.VISIBLE);
                groupFoldLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.xtpub_line1).setVisibility(View.VISIBLE);
                findViewById(R.id.xtpub_line2).setVisibility(View.VISIBLE);
                findViewById(R.id.xtpub_line3).setVisibility(View.VISIBLE);
                // Listeners are detached before setChecked so that showing the stored group state
                // sends no requests. They are attached again once the values are set.
                switchTop.setOnCheckedChangeListener(null);
                switchDisturb.setOnCheckedChangeListener(null);
                switchFold.setOnCheckedChangeListener(null);
                switchTop.setChecked(group.isTop());
                // This switch shows the inverse of push enablement: checked means pushes are off
                // for the group.
                switchDisturb.setChecked(!group.isEnablePush());
                switchFold.setChecked(group.isFold());
                switchDisturb.setOnCheckedChangeListener(disturbCheckListener);
                switchTop.setOnCheckedChangeListener(topCheckListener);
                switchFold.setOnCheckedChangeListener(foldCheckListener);
            }

            if (subscribed) {
                unfollowButton.setTextColor(getResources().getColor(R.color.fc4));
                unfollowButton.setBackgroundResource(R.drawable.selector_btn_common_white);
            } else {
                unfollowButton.setTextColor(getResources().getColor(R.color.fc6));
                unfollowButton.setBackgroundResource(R.drawable.selector_btn_common_login);
            }

            userMessageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityIntentTools.openPublicGroupMessages(PublicInfoActivity.this, group, userId);
                }
            });

            // The push row appears only when the user is subscribed and the account allows
            // rejecting messages. The switch is checked when messages are not rejected. This runs
            // after showPersonDetail's own visibility choice and overrides it for the push rows.
            if (subscribed && personDetail.canRejectMsg) {
                enablePushLayout.setVisibility(View.VISIBLE);
                pushTipsText.setVisibility(View.VISIBLE);
                switchPush.setChecked(!personDetail.reject);
                switchPush.setOnCheckedChangeListener(pushCheckListener);
            } else {
                enablePushLayout.setVisibility(View.GONE);
                pushTipsText.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes a switch change after a failed request. The listener is detached during the flip so
     * that the revert does not fire another request, and the caller passes in the listener to
     * restore.
     */
    private void revertSwitch(CompoundButton switchView, CompoundButton.OnCheckedChangeListener onCheckListener) {
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(!switchView.isChecked());
        switchView.setOnCheckedChangeListener(onCheckListener);
    }

    private boolean isSelf() {
        return TextUtils.equals(userId, Me.get().id);
    }

    private void showBadge() {
        // The badge is created once, bound to badgeTagText, and reused on later calls.
        if (badgeView == null) {
            badgeView = new QBadgeView(this).bindTarget(badgeTagText)
                    .setBadgeBackgroundColor(getResources().getColor(R.color.fc31))
                    .setBadgePadding(8.0F, true)
                    .setBadgeGravity(Gravity.CENTER)
                    .setShowShadow(false);
        }
        badgeView.setBadgeNumber(Color.WHITE);
    }

    private CompoundButton.OnCheckedChangeListener topCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            setTop();
        }
    };

    private void setTop() {
        // Checked sends status 1 and unchecked sends 0. This is reachable only through
        // topCheckListener, which bindViews attaches only when group is non-null.
        int topflag = switchTop.isChecked() ? 1 : 0;

        ToggleGroupTopRequest request = new ToggleGroupTopRequest();
        request.setGroupId(group.groupId);
        request.setStatus(topflag);

        NetClient.sendRequest(request, new SilentResponse(), new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse result) {
                // Only a failed result flips the switch back and shows a toast. On success, the
                // switch keeps the state the user chose.
                if (!result.success) {
                    revertSwitch(switchTop, topCheckListener);
                    ToastUtils2.showToast(PublicInfoActivity.this, "置顶操作失败！");
                }

            }

        });
    }

    private CompoundButton.OnCheckedChangeListener disturbCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            setDisturb();
        }
    };

    private void setDisturb() {
        if (group == null) {
            return;
        }

        SetGroupStatusRequest request = new SetGroupStatusRequest(null);
        // Checked means do-not-disturb, so push is sent as 0. Unchecked sends 1.
        request.setParams(group.groupId, "push", switchDisturb.isChecked() ? 0 : 1);
        // Results are observed on the main thread because both handlers change the switch and show
        // a toast. A failed response and a thrown error both revert the switch.
        NetworkManager.getInstance().rxRequest(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<SetGroupStatusRequest.Result>>() {
                    @Override
                    public void accept(Response<SetGroupStatusRequest.Result> response) throws Exception {
                        if (!response.isSuccess()) {
                            revertSwitch(switchDisturb, disturbCheckListener);
                            ToastUtils2.showToast(PublicInfoActivity.this, "免打扰操作失败！");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        revertSwitch(switchDisturb, disturbCheckListener);
                        ToastUtils2.showToast(PublicInfoActivity.this, "免打扰操作失败！");
                    }
                });
    }

    private CompoundButton.OnCheckedChangeListener foldCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            setFold();
        }
    };

    private void setFold() {
        // The value is 1 to fold and 2 to unfold. The id comes from group.groupId.
        final JSONObject obj = new JSONObject();
        // The new state is read from the switch, which has already changed by the time the
        // listener calls this method.
        boolean fold = switchFold.isChecked();
        if (group == null) {
            return;
        }
        // A JSONException is only printed. The request is still sent with whatever fields were put
        // before the exception.
        try {
            obj.put("groupId", group.groupId);
            obj.put("value", fold ? 1 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONRequest request = new JSONRequest("xuntong/ecLite/convers/group/customFold.action", obj.toString(),
                new Response.ResponseCallback<String>() {
                    @Override
                    protected void onFail(NetworkException ne) {
                        revertSwitch(switchFold, foldCheckListener);
                        Toast.makeText(PublicInfoActivity.this, ne.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }

                    // Nothing is done on success, because the switch already shows the new state.
                    // Only onFail reverts the switch and shows the server's error message.
                    @Override
                    protected void onSuccess(String data) {

                    }
                });

        NetworkManager.getInstance().enqueue(request);
    }

    private CompoundButton.OnCheckedChangeListener pushCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            setPush();
        }
    };

    private void setPush() {
        if (personDetail == null) {
            return;
        }
        PublicAccountPushEnableRequest request = new PublicAccountPushEnableRequest();
        // Checked (messages not rejected, as set in bindViews) sends "del", and unchecked sends
        // "add". pid is the account's id.
        request.action = switchPush.isChecked() ? "del" : "add";
        request.pid = this.personDetail.id;

        // As in setDisturb, a failed response and a thrown error both revert the switch on the
        // main thread, here with a no-network toast.
        NetworkManager.getInstance().rxRequest(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<Void>>() {
                    @Override
                    public void accept(Response<Void> result) {
                        if (!result.isSuccess()) {
                            revertSwitch(switchPush, pushCheckListener);
                            ToastUtils2.showToastRes(PublicInfoActivity.this, R.string.request_no_network_1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        revertSwitch(switchPush, pushCheckListener);
                        ToastUtils2.showToastRes(PublicInfoActivity.this, R.string.request_no_network_1);
                    }
                });
    }

    private void toggleSubscribe() {
        SubscribePublicAccountRequest spar = new SubscribePublicAccountRequest();
        spar.setId(this.personDetail.id);
        // Sends 0 to unsubscribe when currently subscribed, and 1 to subscribe otherwise.
        spar.setData(subscribed ? 0 : 1);
        NetClient.sendRequestWithActivity(this, spar, new EmptyResponse(), new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse result) {
                if (result.isOk()) {
                    String logNameKey;
                    if (subscribed) {
                        logNameKey = "pubacc_favorite_off";
                        // The subscribe field is written in the same encoding that finish returns:
                        // 1 after unsubscribing, 0 after subscribing. showPersonDetail below
                        // recomputes subscribed from it.
                        personDetail.subscribe = 1;
                        if (group != null) {// 取消订阅需要删除对应的Group
                            GroupCacheItem.deleteGroup(group.groupId);
                            // The first broadcast lets the group list drop the deleted group. When
                            // the screen was opened from chat, a second broadcast asks the chat
                            // screen to close, carrying the groupId extra rather than
                            // group.groupId.
                            Intent it = new Intent("com.dornemex.xt.tab_group_list_ref");
                            it.putExtra("groupId", group.groupId);
                            sendBroadcast(it);
                            if (isFromChat) {
                                it = new Intent("com.dornemex.xt.chatactivity_close");
                                it.putExtra("groupId", groupId);
                                sendBroadcast(it);
                            }
                        }
                        ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.cancel_subscribe_success));
                    } else {
                        logNameKey = "pubacc_favorite_on";
                        personDetail.subscribe = 0;
                        ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.subscribe_success));
                    }
                    AnalyticsUtils.traceEvent(logNameKey);
                    // The person cache is updated before the redraw, so the new subscription state
                    // is stored and not only displayed.
                    PersonCacheHelper.getInstance().updateSubscribe(personDetail);
                    showPersonDetail(personDetail);
                }
            }
        });
    }

    private void loadPublicAccount(String userId) {
        // Bot ids are resolved through the robot config request, and every other id through
        // PersonDetailHelper.
        if (IdCheckUtils.isBotId(userId)) {
            List<String> robotIds = new ArrayList<>(1);
            robotIds.add(userId);
            RobotConfigRequest.getRobotsByIds(robotIds, new Response.ResponseCallback<List<RobotCtoModel>>() {
                @Override
                protected void onFail(NetworkException e) {
                    ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.public_account_info_loading_fail));
                }

                @Override
                protected void onSuccess(List<RobotCtoModel> data) {
                    // Only the first robot in the reply is used. A null or empty list, or a null
                    // first entry, gives the same loading-failure toast as a network failure.
                    if (data != null && data.size() > 0 && data.get(0) != null) {
                        personDetail = new PersonDetail();
                        personDetail.name = data.get(0).getRobotName();
                        personDetail.photoUrl = RobotCtoModel.formatRealImgUrl(data.get(0).getRobotImg());
                        personDetail.note = data.get(0).getRobotDesc();
                        // With subscribe 0 (the subscribed value in toggleSubscribe's encoding)
                        // and canUnsubscribe 0, showPersonDetail hides the unfollow button and the
                        // push rows for bots.
                        personDetail.subscribe = 0;
                        personDetail.canUnsubscribe = 0;
                        showPersonDetail(personDetail);
                    } else {
                        ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.public_account_info_loading_fail));
                    }
                }
            });
        } else {
            PersonDetailHelper.loadPersonDetail(this, userId, 0, new PersonDetailHelper.PersonCallback() {
                @Override
                public void onResult(PersonDetail pdetail, String errMsg) {
                    if (pdetail != null) {
                        personDetail = pdetail;
                        // The intent's subscription value replaces the one in the fetched detail,
                        // and the redraw is posted with runOnUiThread.
                        personDetail.subscribe = subscribeStatus;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPersonDetail(personDetail);
                            }
                        });
                    } else {
                        // The server's error message is shown when present, and the generic
                        // loading-failure text otherwise.
                        ToastUtils2.showToast(MelvenixApplication.getContext(),
                                TextUtils.isEmpty(errMsg) ? ResourceUtils.getString2(R.string.public_account_info_loading_fail)
                                        : errMsg);
                    }
                }
            });
        }
    }

    /**
     * Looks up the account's group and cached participants on a background scheduler. A group
     * found there replaces group on the main thread. managerStatus changes only when the participant list is
     * non-empty, and then takes the first participant's value. Errors are ignored.
     */
    private void loadManagerStatus(final PersonDetail person) {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {

                // The person id is used directly as the group id for the cache lookup.
                if (!TextUtils.isEmpty(person.id)) {
                    final Group found = Cache.loadGroupByGroupId(person.id);
                    if (found != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                group = found;
                            }
                        });
                        //先从缓存读取一次...
                        List<PersonDetail> personList = XTMessageDataHelper.loadPaticipant(found.groupId);
                        if (personList != null && !personList.isEmpty()) {
                            emitter.onNext(personList.get(0).manager);
                        }
                    }
                }
                // The stream completes whether or not a value was emitted, so managerStatus keeps
                // its earlier value when no group or participant is found.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer realManagerStatus) {
                        Logger.d("publicacc", "get the realManagerStatus from cache -- " + managerStatus);
                        managerStatus = realManagerStatus;
                    }

                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    private void showPersonDetail(PersonDetail pdetail) {
        // For the user's own account or a missing detail, only a toast is shown. For another
        // account, rootLayout then stays hidden.
        if (isSelf() || pdetail == null) {
            ToastUtils2.showToastRes(this, R.string.loading_traceless_failed_im);
            return;
        }

        subscribed = pdetail.isPubAccSubscribed();
        rootLayout.setVisibility(View.VISIBLE);
        String name = pdetail.name;

        String sentence;
        //管理员
        if (pdetail.manager == 1) {
            userMessageLayout.setVisibility(View.VISIBLE);
            // The badge is drawn only if an unread event has already set hasUnread before this
            // call.
            if (hasUnread) {
                showBadge();
            }
        } else {
            userMessageLayout.setVisibility(View.GONE);
        }
        // When the cached group is managed, the admin summary replaces the unfollow button. The
        // account name fills all three placeholders of ext_556.
        if (group != null && group.manager == 1) {
            adminLayout.setVisibility(View.VISIBLE);
            adminSummaryText.setVisibility(View.VISIBLE);
            unfollowButton.setVisibility(View.GONE);
            sentence = String.format(getString(R.string.ext_556), name, name, name);
            adminSummaryText.setText(sentence);
        } else {
            adminLayout.setVisibility(View.GONE);
            adminSummaryText.setVisibility(View.GONE);

            // canUnsubscribe 0 hides the unfollow button and the push rows. bindViews below can
            // still show the push rows again when subscribed and canRejectMsg are both true.
            if (pdetail.canUnsubscribe == 0) {
                unfollowButton.setVisibility(View.GONE);
                enablePushLayout.setVisibility(View.GONE);
                pushTipsText.setVisibility(View.GONE);
            } else {
                unfollowButton.setVisibility(View.VISIBLE);
                enablePushLayout.setVisibility(View.VISIBLE);
                pushTipsText.setVisibility(View.VISIBLE);
            }
        }

        bindViews();

        // A note holding the literal text "null" counts as empty. The detail text is then cleared
        // and the intro label is switched to ext_557.
        if (StringUtils2.isNotEmpty(pdetail.note) && !"null".equals(pdetail.note)) {
            appDetailText.setText(pdetail.note);
        } else {
            appDetailText.setText("");
            introduceText.setText(R.string.ext_557);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.ext_555);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void finish() {
        if (personDetail != null) {
            // The subscribe extra is added only for accounts that can be unsubscribed: 0 if
            // subscribed, otherwise 1. Every other case returns a plain RESULT_OK.
            if (personDetail.canUnsubscribe == 1) {
                //需要返回订阅、取消订阅状态回去刷新
                Intent it = new Intent();
                it.putExtra("subscribe", subscribed ? 0 : 1);
                setResult(RESULT_OK, it);
            } else {
                setResult(RESULT_OK);
            }
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
        // The exit animation is applied right after super.finish.
        this.overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finish so that the result above is always set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPublicAccountUnreadEvent(PublicAccountUnreadEvent event) {
        hasUnread = event.hasUnread;
    }
}
