/*
 * Lets a user finish their profile after the name step by toggling follow-function tags and
 * picking an industry and a team scale, then submits it all in one request. On creation the views
 * are bound and the function list is fetched; the response is rendered as tag views whose clicks
 * flip the selected flag stored on each FollowFunction. Industry and scale come back from two
 * other activities through onActivityResult, identified by request codes 15 and 11, and are shown
 * in two labels. saveUserInfo reads the labels, the selected functions and the cached user name,
 * and finishes the activity only when the server accepts. Skip also finishes; back is ignored.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.SensitiveInfoStore;
import com.melvenix.android.domain.IndustryBean;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.account.login.request.GetFollowFunctionsRequest;
import com.galvonex.account.login.request.SaveUserInfosRequest;
import com.galvonex.contact.domain.FollowFunction;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.ui.activity.ChoseTeamTypeAndIndustryActivity;
import com.galvonex.ui.view.TagsFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonInfoCompleteActivity extends MelveNixFragmentActivity implements
        View.OnClickListener {
    private TagsFlowLayout tagsLayout;
    private RelativeLayout industryLayout;
    private RelativeLayout scaleLayout;
    private TextView skipText;
    private TextView industryText;
    private TextView scaleText;
    private TextView submitButton;
    private EditText nameEdit;
    /**
     * Each tag's selection is stored on the FollowFunction object itself. saveUserInfo reads those
     * flags back at submit time.
     */
    private List<FollowFunction> functionList = null;
    /**
     * Created empty in initData and not read afterwards in this activity.
     */
    private List<FollowFunction> otherList = null;

    private void initData() {
        // The lists must exist before loadFunctions, because its success callback clears and
        // refills functionList in place.
        functionList = new ArrayList<>();
        otherList = new ArrayList<>();
        loadFunctions();
    }

    private void initViews() {
        tagsLayout = (TagsFlowLayout) findViewById(R.id.contact_personinfo_complete_tags);
        industryLayout = (RelativeLayout) findViewById(R.id.contact_personinfo_complete_hangye);
        scaleLayout = (RelativeLayout) findViewById(R.id.contact_personinfo_complete_guimo);
        skipText = (TextView) findViewById(R.id.contact_personinfo_complete_skip);
        industryText = (TextView) findViewById(R.id.tv_hangye);
        scaleText = (TextView) findViewById(R.id.tv_guimo);
        submitButton = (TextView) findViewById(R.id.contact_personinfo_complete_btn);
        nameEdit = (EditText) findViewById(R.id.contact_personinfo_complete_input_name);
        industryLayout.setOnClickListener(this);
        scaleLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    /**
     * Opens the picker for a result; the three booleans become the intent extras that tell it what
     * to return. onClick passes isScale true with request code 11, which onActivityResult reads as
     * a scale result.
     */
    private void startIndustryPicker(Context context, String industryId, int requestCode,
                                     boolean isScale, boolean isIndustry, boolean isType) {
        Intent intent = new Intent();
        intent.setClass(this, ShowIndustryAndTypesActivity.class);
        intent.putExtra("intent_get_industry", isIndustry);
        intent.putExtra("intent_get_scale", isScale);
        intent.putExtra("intent_get_type", isType);
        intent.putExtra("intent_get_industry_id", industryId);
        startActivityForResult(intent, requestCode);
    }

    private View createTagView() {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; addView in showFunctionTags attaches it to the tag layout.
        View view = inflater.inflate(
                R.layout.contact_complete_info_selected_item, null
        );
        return view;
    }

    private void loadFunctions() {
        GetFollowFunctionsRequest request = new GetFollowFunctionsRequest(new Response.ResponseCallback() {
            @Override
            protected void onFail(NetworkException e) {
            }

            @Override
            protected void onSuccess(Object obj) {
                // The callback is untyped, so the result is cast to a raw List and handed to
                // handleFunctions as FollowFunction elements.
                handleFunctions((List) obj);
            }

            protected void handleFunctions(List<FollowFunction> list) {
                // A null response keeps the current list, which is still empty on the first load,
                // and renders it.
                if (list != null) {
                    functionList.clear();
                    functionList.addAll(list);
                }
                showFunctionTags(functionList);
            }
        });
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * The request carries Me.get().userName from the previous step. Only on success is that sent
     * name written back to the cache and the store.
     */
    private void saveUserInfo() {

        // Captured once so the request and the success handler use the same name even if Me
        // changes while the call is in flight.
        final String sentUserName = Me.get().userName;
        SaveUserInfosRequest request = new SaveUserInfosRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException e) {
                // On failure the activity stays open and the selections remain, so the user can
                // submit again.
                ToastUtils2.showErrorToast(ContactPersonInfoCompleteActivity.this, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void aVoid) {
                UserPrefs.setShowCompleteInfo(false);
                Me.get().userName = sentUserName;
                SensitiveInfoStore.getSensitiveStore().encode("xt_me_user_name", sentUserName);
                finish();
            }
        });
        request.setUserName(sentUserName);
        // The labels' current text is sent as-is, whatever they show when no choice has been made.
        request.setIndustry(industryText.getText().toString());
        request.setScale(scaleText.getText().toString());
        // Comma-separated names of the selected functions
        StringBuilder sbBuilder = new StringBuilder();
        for (int i = 0; i < functionList.size(); i++) {
            if (functionList.get(i).isSelected()) {
                // Each selected function contributes its id, the same value shown as the tag text.
                sbBuilder.append(functionList.get(i).getFunctionId());
                sbBuilder.append(",");
            }
        }
        String str = sbBuilder.toString();
        if (null != str && !str.isEmpty()) {
            // Drops the trailing comma: ids "a" and "b" selected build "a,b," and send "a,b". With
            // nothing selected the functions field is not set at all.
            request.setFuncitons(str.substring(0, str.length() - 1));
        }
        NetworkManager.getInstance().sendRequest(request);

    }

    /**
     * Builds one view per function. A click toggles that FollowFunction's selected flag and swaps its
     * background and text color to match.
     */
    private void showFunctionTags(final List<FollowFunction> functions) {
        tagsLayout.removeAllViews();
        if (functions == null) {
            return;
        }
        tagsLayout.removeAllViews();
        for (int i = 0; i < functions.size(); i++) {
            final int position = i;
            final FollowFunction function = functions.get(position);
            View view = createTagView();
            final TextView tagText = (TextView) view.findViewById(R.id.tv_tags_valus);
            // The tag displays the function's id string.
            tagText.setText(function.getFunctionId());
            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag's look is chosen from the model flag, so the flag, not the view,
                    // decides which way the click toggles.
                    if (!function.isSelected()) {
                        tagText.setBackgroundResource(R.drawable.bg_male_btn);
                        tagText.setTextColor(getResources().getColor(R.color.fc6));
                        functions.get(position).setSelected(true);
                        // An analytics event is sent only when a tag is selected, not when it is
                        // cleared.
                        AnalyticsUtils.traceEvent("reg_completeInformation_function_choose", functions.get(position).getFunctionId());
                    } else {
                        tagText.setBackgroundResource(R.drawable.bt_tags_normal_border);
                        tagText.setTextColor(getResources().getColor(R.color.fc2));
                        functions.get(position).setSelected(false);
                    }
                }
            });
            tagsLayout.addView(view);
        }
    }

    private void setTextIfNotEmpty(TextView view, String value) {
        // An empty result leaves the label's previous text, so an earlier choice is not wiped.
        if (StringUtils2.isEmpty(value)) {
            return;
        }
        view.setText(value);
    }

    /**
     * Back presses are ignored; the screen closes only through Skip or a successful save.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Request code 15 marks the result as an industry choice in onActivityResult.
     */
    private void openIndustryChooser(int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, ChoseTeamTypeAndIndustryActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_personinfo_complete);
        bindTitleBar(this);
        initViews();
        // initData runs after initViews because the fetch callback renders into tagsLayout.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 15:
                AnalyticsUtils.trackEvent("reg_completeInformation_industry_choose");
                // The "Industry" extra is split on "##" and only the first segment is shown; for
                // "A##B" the label gets "A".
                String[] splitStrings = data.getStringExtra("Industry").split("##");
                if (splitStrings == null) {
                    return;
                }
                setTextIfNotEmpty(industryText, splitStrings[0]);
                break;
            case 11:
                AnalyticsUtils.trackEvent("reg_completeInformation_teamScale_choose");
                // The scale picker returns an IndustryBean, and only its name is displayed.
                IndustryBean scaleBean =
                        (IndustryBean) data
                                .getSerializableExtra("intent_get_industry_bean");
                if (scaleBean == null) {
                    return;
                }
                setTextIfNotEmpty(scaleText, scaleBean.name);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_personinfo_complete_skip:
                finish();
                break;
            case R.id.contact_personinfo_complete_hangye:
                // Industry and scale use different chooser activities but share onActivityResult,
                // which tells them apart by request code.
                openIndustryChooser(15);
                break;
            case R.id.contact_personinfo_complete_guimo:
                startIndustryPicker(this, "", 11, true, false, false);
                break;
            case R.id.contact_personinfo_complete_btn:
                saveUserInfo();
                break;
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setFullScreenBar(this);
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, true);
    }
}
