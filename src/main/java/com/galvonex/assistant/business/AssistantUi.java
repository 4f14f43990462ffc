/*
 * Callbacks that list rows and other components use to reach the assistant screen.
 * ClickableTextProvider sends tapped text through onUserInput, and ReportCardProvider passes the
 * instance on to BottomFavorBar.
 */
package com.galvonex.assistant.business;

import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.SRobotUserModel;
import com.galvonex.assistant.ui.AssistantActivity;

import io.adaptivecards.objectmodel.HostConfig;

public interface AssistantUi {
    void showUserModel(SRobotUserModel item);

    void onUserInput(String message);

    void dispatchButtonClick(ButtonClick button);

    void sendButtonClick(ButtonClick button);

    void refreshButton(boolean showButtons, ButtonClick buttonClick, String address);

    void postTask(String userInput, Runnable task);

    HostConfig getHostConfig();

    void showErrorMessage(int code, String desc, String address);

    AssistantActivity getActivity();
}
