/*
 * Shows a dialog-style screen after a share, giving the user two ways out. Extras name the target
 * user, group and app, the share type, and whether to show the success image. A missing groupId
 * falls back to the user's single cached group, and the `Group` object comes from the cache. The
 * back button returns to an open contact-select or forwarding screen when an appId is present;
 * otherwise it broadcasts "light_app_share" and closes the home activity too. The stay button
 * broadcasts the same action, then opens the chat for light-app and red-packet shares or goes home
 * for other types.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.utils.ActivityForegroundTracker;

import java.util.List;
import java.util.Map;

/**
 * 轻应用分享成功后显示对话框activity
 */
public class DialogShareSuccessActivity extends Activity {
    private Button backButton;
    private Button stayButton;

    private String userId;
    private String groupId;

    private String appid;

    private ImageView successImage;
    private TextView shareText;
    /**
     * Keeps a reference to this activity for use inside the click listeners.
     */
    private Activity activity = this;

    private Group group = null;
    private boolean showSuccess=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog_success);
        userId = getIntent().getStringExtra("userId");
        groupId = getIntent().getStringExtra("groupId");
        appid = getIntent().getStringExtra("appId");

        if(StringUtils2.isEmpty(groupId)){
            // With no groupId in the intent, the cached single chat with userId is used; the group
            // object is loaded only if an id results from either source.
            groupId=Cache.loadSingleGroupId(userId);
        }

        if(!StringUtils2.isEmpty(groupId)){
            group=Cache.loadGroup(groupId);
        }

        String appName = getIntent().getStringExtra("appName");
        Uri uri = getIntent().getData();
        if (StringUtils2.isEmpty(appName) && uri != null) {
            // The app name can also arrive as an "appName" query parameter on the intent's data
            // URI when the extra is empty.
            appName = uri.getQueryParameter("appName");
        }

        final String shareType = getIntent().getStringExtra("shareType");

        stayButton = (Button) findViewById(R.id.stay_in_paper);
        backButton = (Button) findViewById(R.id.back_to_applications);
        // A missing app name is formatted as an empty string rather than "null".
        backButton.setText(String.format(getString(R.string.ext_538), StringUtils2.isEmpty(appName) ? "" : appName));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(appid)) {
                    // The running-activities map decides the return target: a contact-select
                    // screen is preferred over a forwarding screen. If neither is open, the click
                    // returns early and the dialog stays open.
                    Map<String, List<Activity>> acts=ActivityForegroundTracker.getInstance().getActivitiesByName();
                    Intent i = null;
                    if(acts!=null&&acts.get(PersonContactsSelectActivity.class.getSimpleName())!=null){
                        i= new Intent(DialogShareSuccessActivity.this, PersonContactsSelectActivity.class);
                    }else{
                        if(acts!=null&&acts.get(ForwardingSelectActivity.class.getSimpleName())!=null){
                            i = new Intent(DialogShareSuccessActivity.this, ForwardingSelectActivity.class);
                        }else{
                            return;
                        }
                    }
                    // `CLEAR_TOP` brings the existing instance forward and removes activities
                    // above it; the "cmdFinish" extra is passed along to it.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("cmdFinish", true);
                    startActivity(i);
                    finish();
                } else {
                    activity.sendBroadcast(new Intent("light_app_share"));
                    finish();
                    HomeMainFragmentActivity.finishInstance();
                }
            }
        });

        // A light-app share offers only one button, relabelled as a confirmation.
        if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(shareType)) {
            backButton.setVisibility(View.GONE);
            stayButton.setText(R.string.sure);
        } else {
            stayButton.setText(R.string.ext_539);
        }
        stayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.sendBroadcast(new Intent("light_app_share"));
                if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(shareType)
                   || ShareConstants.ShareTypes.REDPACKET.value().equals(shareType)) {
                        // Chat target priority: the cached group, then a bare groupId, then a
                        // one-to-one chat by userId; with none of these the dialog still finishes.
                        if (group!= null) {
                            openChat(group);
                        } else {
                            if (groupId != null) {
                                ActivityIntentTools.gotoChat(activity, groupId, null, null);
                            } else if (userId != null) {
                                Intent intent = new Intent();
                                intent.putExtra("userId", userId);
                                intent.setClass(DialogShareSuccessActivity.this, ChatActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            finish();
                    }
                } else{
                    // For other share types the dialog is not finished here.
                    ActivityIntentTools.gotoActivity(DialogShareSuccessActivity.this, HomeMainFragmentActivity.class);
                }
            }
        });
        showSuccess=getIntent().getBooleanExtra("extra_show_success",false);
        successImage = (ImageView) findViewById(R.id.iv_share_suc);
        successImage.setVisibility(showSuccess?View.VISIBLE:View.GONE);
        shareText = (TextView) findViewById(R.id.tv_share);
        if(!showSuccess){
            // Without the success flag the image is hidden and the caption is replaced with a
            // generic tip.
            shareText.setText(R.string.tip);
        }
    }

    /*
     * 打开聊天界面
     */
    private void openChat(Group group){
        Intent intent = new Intent();
        intent.setClass(DialogShareSuccessActivity.this,ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("groupId",group.groupId);
        intent.putExtra("header",group);
        intent.putExtra("title",group.groupName);
        // A group with exactly one participant also passes that participant's id as userId.
        if(group.paticipant.size()==1){
            intent.putExtra("userId",group.paticipant.get(0).id);
        }
        startActivity(intent);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super bypasses Activity's default back handling, so
            // the back key does not close this dialog; the user has to choose a button.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
