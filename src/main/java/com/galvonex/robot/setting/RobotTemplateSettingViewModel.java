/*
 * Holds the observable state for a robot settings screen that works either with a custom template
 * or with templates fetched by business type. setModelAndGroup must run first. It records whether
 * the robot uses a custom template and publishes a starting template. For non-custom robots only,
 * refresh then loads the template list; TemplateCallback keeps the first entry in template and
 * sets webhook visibility and config type from it. When that template shows a config jump bar and
 * has a fetch URL, loadConfigData requests the config string for the group and posts it to
 * configLiveData. An activity result with code 110 repeats that request.
 */
package com.galvonex.robot.setting;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.melvenix.android.dao.RobotTemplateUtil;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.robot.request.RobotConfigRequest;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.robot.request.bean.RobotStringValue;
import com.galvonex.robot.request.bean.RobotTemplate;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class RobotTemplateSettingViewModel extends RobotSettingViewModel {
    /**
     * Receives the string from a successful config fetch and stays unset until one succeeds.
     */
    private MutableLiveData<String> configLiveData = new MutableLiveData<>();
    private MutableLiveData<RobotTemplate> templateLiveData = new MutableLiveData<>();

    private MutableLiveData<ConfigType> configTypeLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> webhookVisibleLiveData = new MutableLiveData<>();

    /**
     * Set only by TemplateCallback.applyTemplates; while it is null, loadConfigData does nothing.
     */
    private RobotTemplate template;
    /**
     * Copied from the model in setModelAndGroup; when true, refresh never loads templates.
     */
    private boolean customTemplate;

    public RobotTemplateSettingViewModel(Application application) {
        super(application);
    }


    public static RobotTemplateSettingViewModel getInstance(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(RobotTemplateSettingViewModel.class);
    }

    /**
     * Needs a stored template that shows the jump bar and has a non-empty fetch URL, or it returns
     * without a request. The request is asynchronous, so configLiveData changes later and only on
     * success.
     */
    private void loadConfigData() {
        if (template != null && template.isShowConfigJumpBar()
                && !TextUtils.isEmpty(template.getConfigFetchDataUrl())) {
            RobotConfigRequest.requestWithGroupId(getGroupId(), template.getConfigFetchDataUrl(), new ErrorToastCallback() {
                @Override
                protected void onSuccess(Object o) {
                    handleConfigValue((RobotStringValue) o);
                }

                protected void handleConfigValue(RobotStringValue value) {
                    // Runs the parent callback's success handling on the value before publishing
                    // its string.
                    super.onSuccess(value);
                    configLiveData.setValue(value.getValue());
                }
            });
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, Intent data) {
        // Code 110 is consumed here and triggers a config reload; every other code is left to the
        // parent.
        if (requestCode == 110) {
            loadConfigData();
            return true;
        }
        return super.handleActivityResult(requestCode, data);
    }

    @Override
    public void setModelAndGroup(RobotCtoModel robotModel, String groupId) {
        super.setModelAndGroup(robotModel, groupId);
        // robotModel is dereferenced here, so it must not be null.
        customTemplate = robotModel.isCustomTemplate();

        if (customTemplate) {
            configTypeLiveData.setValue(ConfigType.CUSTOM);
            webhookVisibleLiveData.setValue(true);
        }

        // Runs for both kinds of robot; for a non-custom robot, config type and webhook visibility
        // stay unset until templates arrive.
        templateLiveData.setValue(RobotTemplateUtil.createTemplate(customTemplate));
    }

    public MutableLiveData<String> getConfigLiveData() {
        return configLiveData;
    }

    public MutableLiveData<RobotTemplate> getTemplateLiveData() {
        return templateLiveData;
    }

    public MutableLiveData<ConfigType> getConfigTypeLiveData() {
        return configTypeLiveData;
    }

    public MutableLiveData<Boolean> getWebhookVisibleLiveData() {
        return webhookVisibleLiveData;
    }

    @Override
    public void refresh() {
        super.refresh();

        // A custom-template robot keeps the template from setModelAndGroup. Each refresh creates a
        // new TemplateCallback, so its configFetched flag starts false every time.
        if (!customTemplate)
            RobotTemplateUtil.loadTemplates(getRobotModel().getBizType(), new TemplateCallback());
    }

    private class TemplateCallback implements ValueCallback<List<RobotTemplate>> {
        /**
         * Limits loadConfigData to one call per callback instance, even if that instance delivers
         * values more than once.
         */
        private boolean configFetched = false;

        @Override
        public void onReceiveValue(List<RobotTemplate> templates) {
            // A null or empty list is ignored, which leaves the previous template and state in
            // place.
            if (CollectionUtils.isNotEmpty(templates)){
                applyTemplates(templates);
            }
        }

        public void applyTemplates(List<RobotTemplate> templates) {
            // Only the first template is used; the rest of the list is dropped.
            template = templates.get(0);

            templateLiveData.setValue(template);

            // This class only ever sets webhook visibility to true and never clears it.
            if (template.isShowWebhook()) {
                webhookVisibleLiveData.setValue(true);
            }
            if (template.isShowConfigJumpBar()) {
                configTypeLiveData.setValue(ConfigType.TEMPLATE);
                // fetch the config data only once per callback
                if (!configFetched){
                    configFetched = true;
                    loadConfigData();
                }
            } else {
                // GONE is chosen when the jump bar is hidden, for example after moving from a
                // template with the bar to one without it.
                configTypeLiveData.setValue(ConfigType.GONE);
            }
        }
    }
}
