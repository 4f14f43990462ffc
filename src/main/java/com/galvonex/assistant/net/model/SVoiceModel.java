/*
 * Describes one assistant reply: title, intent, optional card, lists of feedback and quick-entry
 * buttons, an auto-jump URL, and flags for showing, speaking aloud, continuing recording, exiting
 * and keeping alive. Besides plain accessors, the private `newErrorInstance` builds local error
 * tips. Its three public wrappers differ only in where the title text comes from and whether
 * recording continues.
 */
package com.galvonex.assistant.net.model;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.request.IProguardKeeper;

import java.util.List;

public class SVoiceModel implements IProguardKeeper {

    private String id;
    private String intent;
    private String title;
    private SCardBean card;
    private boolean show;
    /**
     * Set only by `newErrorInstance` or `setErrorTip`. It marks a message created on the device
     * rather than received.
     */
    private boolean isErrorTip;//是否是本地提示语

    private boolean broadcast;//是否语音播报
    private boolean continueRecord;
    private boolean exit;
    /**
     * Holds raw strings. Its accessors are named `getCardList` and `setCardList`, not after the
     * field.
     */
    private List<String> cardListJson;
    private String autoJumpUrl;

    private List<CardClickTextBean> feedbackButton;//反馈按钮列表

    private List<CardClickTextBean> quickEntry;

    private boolean keepAlive;

    public String getAutoJumpUrl() {
        return autoJumpUrl;
    }

    public SCardBean getCard() {
        return card;
    }

    public List<String> getCardList() {
        return cardListJson;
    }

    public List<CardClickTextBean> getFeedbackButton() {
        return feedbackButton;
    }

    public String getId() {
        return id;
    }

    public String getIntent() {
        return intent;
    }

    public List<CardClickTextBean> getQuickEntry() {
        return quickEntry;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public boolean isContinueRecord() {
        return continueRecord;
    }

    public boolean isErrorTip() {
        return isErrorTip;
    }

    public boolean isExit() {
        return exit;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * Every error tip is shown and spoken. `id`, `intent`, `card` and all lists stay null, and
     * `exit` and `keepAlive` stay false.
     */
    private static SVoiceModel newErrorInstance(String title, boolean continueRecord) {
        SVoiceModel model = new SVoiceModel();
        model.isErrorTip = true;
        model.show = true;
        model.broadcast = true;
        model.continueRecord = continueRecord;
        model.title = title;
        return model;
    }

    /**
     * The title comes from a string resource, and recording does not continue after the tip.
     */
    public static SVoiceModel newIFlyTekErrorInstance() {
        return SVoiceModel.newErrorInstance(ResourceUtils.getString(R.string.assistant_itefly_error), false);
    }

    /**
     * This is the only error factory that passes true for `continueRecord`, so listening can
     * resume after a server error tip.
     */
    public static SVoiceModel newNetworkErrorInstance() {
        return SVoiceModel.newErrorInstance(ResourceUtils.getString(R.string.assistant_error_server), true);
    }

    /**
     * Uses the caller's text as the title exactly as given, with recording not continued.
     */
    public static SVoiceModel newOccurErrorInstance(String content) {
        return SVoiceModel.newErrorInstance(content, false);
    }

    public void setAutoJumpUrl(String autoJumpUrl) {
        this.autoJumpUrl = autoJumpUrl;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void setCard(SCardBean card) {
        this.card = card;
    }

    public void setCardList(List<String> cardListJson) {
        this.cardListJson = cardListJson;
    }

    public void setContinueRecord(boolean continueRecord) {
        this.continueRecord = continueRecord;
    }

    /**
     * The setter is named without the "is" prefix, but it writes the `isErrorTip` field.
     */
    public void setErrorTip(boolean errorTip) {
        isErrorTip = errorTip;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public void setFeedbackButton(List<CardClickTextBean> feedbackButton) {
        this.feedbackButton = feedbackButton;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setQuickEntry(List<CardClickTextBean> quickEntry) {
        this.quickEntry = quickEntry;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
