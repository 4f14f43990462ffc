/*
 * Opens the group-robot help page in the app's web view when a bound view is tapped. The URL is
 * the current host plus a fixed help path, and the page title comes from a string resource.
 */
package com.galvonex.robot.help;

import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.framework.router.Router;

public class GroupRobotHelper {


    public static void bindHelpClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpPage();
            }
        });

    }

    private static String getHelpUrl() {
        // The host is read on every tap, so a host change takes effect the next time the page
        // opens.
        return AppContextHolder.getHost() + "/imbu/help/groupRobot.html";
    }

    private static void openHelpPage() {
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", getHelpUrl());
        bundle.putString(
                "titleName",
                ResourceUtils.getStringById(R.string.group_robot_done_config));


        // The web route receives the URL and title through the "webviewUrl" and "titleName"
        // extras, and the application context is used, so no activity is needed.
        Router.route(AppContextHolder.getContext(), "cloudhub://web/new")
                .withExtras(bundle)
                .go();
    }


}
