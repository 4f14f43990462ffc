/*
 * Drives the guide overlay under root_guide. It switches between a status panel (title and
 * content) and a help panel (title and a list of guide items), recording the current page in
 * pageType. loadGuide creates an assistant session through AssistantConfig, using the last known
 * location when its coordinates are non-zero. Otherwise it creates the session without one and
 * requests a one-shot fix, which is then sent via updateSession. showHelp, showNoNetwork and
 * showNoPermission each show the root, call the presenter's cancelPendingReply and
 * showTopAnimation, and stop the activity's listening before filling their panel. Tapping a
 * top-level guide item replaces the list with its sub-items; close hides the root and cancels the
 * delayed guide reset.
 */
package com.galvonex.assistant.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jgxxjs.yzj.R;
import com.galvonex.assistant.AssistantConfig;
import com.galvonex.assistant.adapter.VAGuideAdapter;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.helper.AssistantCardHelper;
import com.galvonex.assistant.net.model.SGuideBean;
import com.galvonex.assistant.net.model.SGuideItemBean;
import com.galvonex.assistant.net.model.SGuideSubItemBean;
import com.galvonex.assistant.net.model.SRobotUserModel;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;

import java.util.List;

public class GuideViewHolder implements VAGuideAdapter.GuideClickListener {

    public enum GuidePageType {
        close,
        help_first,
        help_advanced,
        hello,
        status
    }

    /**
     * Starts at close and is updated whenever a panel is filled or the overlay is closed.
     */
    private GuidePageType pageType = GuidePageType.close;
    View guideRoot;
    View statusLayout;
    TextView statusTitle;
    TextView statusContent;
    View helpLayout;
    TextView helpTitle;
    RecyclerView helpRecycler;
    VAGuideAdapter guideAdapter;
    /**
     * Text from the latest session response, used as the fallback status title when
     * AssistantConfig has no robot user.
     */
    private String lastStatusText;
    AssistantPresenter presenter;

    AssistantActivity activity;
    Handler mHandler;
    LottieAnimationView topAnimView;
    ImageView topAnimBg;

    TextView pleaseSayText;

    /**
     * Must be built after the activity's layout is set, since every view is found by id. The
     * adapter reports clicks back to this object.
     */
    GuideViewHolder(AssistantActivity activity, AssistantPresenter presenter, Handler mHandler) {
        this.activity = activity;
        this.mHandler = mHandler;
        this.presenter = presenter;
        guideRoot = activity.findViewById(R.id.root_guide);
        helpLayout = activity.findViewById(R.id.ll_help);
        statusLayout = activity.findViewById(R.id.ll_status);
        statusTitle = activity.findViewById(R.id.tv_status_title);
        statusContent = activity.findViewById(R.id.tv_status_content);
        helpTitle = activity.findViewById(R.id.tv_help_title);
        helpRecycler = activity.findViewById(R.id.rv_help);
        final LinearLayoutManager manager = new LinearLayoutManager(activity);
        helpRecycler.setLayoutManager(manager);
        guideAdapter = new VAGuideAdapter(this);
        helpRecycler.setAdapter(guideAdapter);

        topAnimView = activity.findViewById(R.id.lav_anim_top_large);
        // ERP users get the eas animation and no background image; other users get the default
        // animation with the background visible.
        if (AssistantConfig.isErpUser()) {
            topAnimView.setAnimation("voice_assistant/eas/assistant_guide_m_large.json");
        } else {
            topAnimView.setAnimation("voice_assistant/default/assistant_guide_m_large.json");
        }
        topAnimView.playAnimation();

        pleaseSayText = activity.findViewById(R.id.tv_please_say);

        topAnimBg = activity.findViewById(R.id.iv_top_anim_bg);
        topAnimBg.setVisibility(AssistantConfig.isErpUser() ? View.GONE : View.VISIBLE);
    }

    private void requestGuideByLocation(YZJLocation yzjLocation, final AssistantUi assistantUi) {
        final AssistantConfig config = AssistantConfig.getInstance();
        config.createSession(yzjLocation, new AssistantConfig.SessionCallback() {
            @Override
            public void onSessionResult(boolean success, SRobotUserModel robotUserModel, NetworkException e) {
                // Becomes null when the response carries no model.
                lastStatusText = robotUserModel == null ? null : robotUserModel.getText();
                if (assistantUi != null) {
                    // The UI receives the new model, or the previously stored robot user when the
                    // response has none.
                    assistantUi.showUserModel(robotUserModel == null ? config.getRobotUser() : robotUserModel);
                }
                // The response is stored even when null, and hello shows whatever the config then
                // returns; showHello does nothing for null.
                config.setRobotUser(robotUserModel);
                showHello(config.getRobotUser());
            }
        });
    }

    private void requestLocation() {
        LocationLog.getInstance().requestOnceLocation(new OnceLocationListener() {
            @Override
            public void onError(int deadline, LocationConfig config, int errorCode, String errorMessage) {
                // A failed fix is only logged; the guide was already requested without a location.
                Logger.d(this.getClass().getSimpleName(), "request location async failed at voice assistant!");
            }

            @Override
            public void onReceivedOnceLocation(int deadline, LocationConfig config, YZJLocation data) {
                // Only the session is updated with the new fix; the result callback below is
                // empty, so the UI does not change.
                sendLocation(data);
            }
        });
    }

    private void stopTimer() {
        // Asks the presenter to show its top animation.
        presenter.showTopAnimation();
    }

    private void stopPlayback() {
        // Cancels the presenter's pending reply.
        presenter.cancelPendingReply();
    }

    private void resetActivityState() {
        activity.resetVoiceState();
    }

    private void sendLocation(YZJLocation locationData) {
        AssistantConfig config = AssistantConfig.getInstance();
        config.updateSession(locationData, new AssistantConfig.SessionCallback() {
            @Override
            public void onSessionResult(boolean success, SRobotUserModel robotUserModel, NetworkException e) {
            }
        });
    }

    private void showHello(SRobotUserModel robotUserModel) {
        if (robotUserModel != null) {
            showStatusPanel(false);
            pageType = GuidePageType.hello;
            statusTitle.setText(robotUserModel.getText());
            statusContent.setText(robotUserModel.getDescription());
        }
    }

    private void showStatusPanel(boolean advanced) {
        // Passing true shows the help panel and hides the status panel; false does the reverse, so
        // exactly one is visible.
        statusLayout.setVisibility(advanced ? View.GONE : View.VISIBLE);
        helpLayout.setVisibility(advanced ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGuideClick(SGuideItemBean guideItemBean, int position) {
        // The close button mode is switched and the title is set even when there are no sub-items.
        // The list and pageType change only when the sub-item list is non-empty; the true flag
        // marks sub-items, and showHelp passes false for top-level items.
        presenter.setCloseButtonMode(true);
        String title = guideItemBean.getTitle();
        helpTitle.setText(title);
        List<SGuideSubItemBean> list = guideItemBean.getSubItemList();
        if (AssistantCardHelper.isNotEmpty(list)) {
            guideAdapter.setItems(list, true);
            helpRecycler.scheduleLayoutAnimation();
            pageType = GuidePageType.help_advanced;
        }
    }

    void showHelp() {
        guideRoot.setVisibility(View.VISIBLE);
        stopPlayback();
        stopTimer();
        resetActivityState();
        SRobotUserModel robotUserModel = AssistantConfig.getInstance().getRobotUser();
        // Without a robot user or its guide, the root becomes visible but the panels and pageType
        // are left as they were.
        if (robotUserModel == null || robotUserModel.getGuide() == null) {
            return;
        }
        showStatusPanel(true);
        pageType = GuidePageType.help_first;
        statusTitle.setText(robotUserModel.getText());
        SGuideBean guideBean = robotUserModel.getGuide();
        String topic = guideBean.getTopic();
        if (TextUtils.isEmpty(topic)) {
            helpTitle.setVisibility(View.GONE);
        } else {
            helpTitle.setVisibility(View.VISIBLE);
            helpTitle.setText(topic);
        }
        List<SGuideItemBean> items = guideBean.getItemList();
        if (AssistantCardHelper.isNotEmpty(items)) {
            guideAdapter.setItems(items, false);
            helpRecycler.scheduleLayoutAnimation();
        }
    }

    void showNoNetwork() {
        guideRoot.setVisibility(View.VISIBLE);
        stopTimer();
        stopPlayback();
        resetActivityState();
        showStatusPanel(false);
        SRobotUserModel model = AssistantConfig.getInstance().getRobotUser();
        pageType = GuidePageType.status;
        // Without a stored robot user, the title falls back to the last session text.
        statusTitle.setText(model == null ? lastStatusText : model.getText());
        statusContent.setText(R.string.assistant_no_network_tip);
    }

    void showNoPermission() {
        guideRoot.setVisibility(View.VISIBLE);
        stopTimer();
        stopPlayback();
        resetActivityState();
        showStatusPanel(false);
        SRobotUserModel model = AssistantConfig.getInstance().getRobotUser();
        pageType = GuidePageType.status;
        // Same fallback as showNoNetwork; only the content string differs.
        statusTitle.setText(model == null ? lastStatusText : model.getText());
        statusContent.setText(R.string.assistant_no_permission);
    }

    void loadGuide(final AssistantUi assistantUi) {
        YZJLocation location = LocationLog.getInstance().getLastContinuousLocation();
        // A zero latitude or longitude counts as no fix. For example, (0, 116.4) creates the
        // session without a location and then requests a fresh one.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            requestGuideByLocation(null, assistantUi);
            requestLocation();
        } else {
            requestGuideByLocation(location, assistantUi);
        }
    }

    void close() {
        // Message 1 is the delayed guide reset that the activity queues in onEnterFinished.
        mHandler.removeMessages(1);
        pageType = GuidePageType.close;
        guideRoot.setVisibility(View.GONE);
    }

    public void destroy() {
        // This clears every message on the shared handler, including the activity's jump and
        // scroll codes.
        mHandler.removeCallbacksAndMessages(null);
    }
}
