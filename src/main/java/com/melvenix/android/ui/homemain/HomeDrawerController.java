/*
 * Binds the DrawerLayout that is the parent of the given drawer view, and a HomeFragmentController
 * that fills that view with the Me content. initView must run first. Until it finds a DrawerLayout
 * parent, every other method does nothing, and isOpened returns false. The lifecycle and result
 * calls are passed on to the content controller.
 */
package com.melvenix.android.ui.homemain;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The home screen's side drawer. It holds the Me page content; the drawer layout is the parent of
 * the drawer view. Locked, it opens only from code (the avatar in a tab's title bar), not by a
 * swipe.
 */
public class HomeDrawerController {

    private final Activity activity;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private HomeFragmentController contentController;

    public HomeDrawerController(Activity activity) {
        this.activity = activity;
    }

    public void initView(View drawerView) {
        // A null view, or one whose direct parent is not a DrawerLayout, leaves the controller
        // unbound.
        if (drawerView == null || !(drawerView.getParent() instanceof DrawerLayout)) {
            return;
        }
        this.drawerView = drawerView;
        drawerLayout = (DrawerLayout) drawerView.getParent();
        contentController = new HomeFragmentController(activity);
        contentController.initView(drawerView);
    }

    public void setDrawerLocked(boolean locked) {
        if (drawerLayout != null) {
            // Locked closed stops the user from swiping the drawer open, but openDrawer from code
            // still works.
            drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            // The header is refreshed before opening, so the drawer shows the current user.
            contentController.refreshUserInfo();
            drawerLayout.openDrawer(drawerView);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    public boolean isOpened() {
        // This is also false before initView has bound a drawer.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (contentController != null) {
            contentController.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        if (contentController != null) {
            contentController.onResume();
        }
    }

    public void onDestroy() {
        if (contentController != null) {
            contentController.onDestroy();
        }
    }
}
