/*
 * Hosts file preview and hands its work to a FilePreviewPage presenter. The presenter is created
 * in onCreate, and every later callback calls into it: activity results, back presses, teardown
 * and Otto PersonChangedEvent updates. The title bar gets a "more" button that starts hidden.
 * Closing plays a slide-out-to-right animation.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.ui.filepreview.FilePreviewPage;
import com.galvonex.im.group.event.PersonChangedEvent;

public class FilePreviewActivity extends SwipeBackActivity {
    private FilePreviewPage presenter;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true);
        titleBar.setTopTitle(R.string.file_preview_text);
        titleBar.setRightBtnText(R.string.more);
        // The right button has its text but starts invisible.
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish(), so it replaces the default exit animation.
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen when confirmCancelDownload returns false. A true result
        // keeps the activity open.
        if (!presenter.confirmCancelDownload()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtfile_viewer);
        initActionBar(this);
        // Created after setContentView and initActionBar, so the layout exists when the presenter
        // starts and onShow runs.
        presenter = new FilePreviewPage(this);
        presenter.onShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroyView();
    }

    /**
     * Otto delivers PersonChangedEvent here, and the presenter refreshes its person data.
     */
    @Subscribe
    public void onSyncPersonEvent(PersonChangedEvent event) {
        presenter.onSyncPersonEvent();
    }
}
