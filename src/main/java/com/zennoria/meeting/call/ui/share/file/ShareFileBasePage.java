/*
 * Common base for the two shared-document panels. It attaches a PhotoPagerAdapter over the
 * document's URLs to the panel's ViewPager, opens it at the given page, and keeps the panel title
 * set from the device name it observes. create picks the subclass: ShareFilePreviewPage when
 * CallHelper reports the sharing user as host or self, and ShareFileIndexPage otherwise.
 * Subclasses finish their own setup in setupContent, which this class does not call.
 */
package com.zennoria.meeting.call.ui.share.file;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.ui.NoScrollViewPager;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.camerastatus.SharePreviewItem;
import com.zennoria.meeting.call.ui.file.ShareFileCtoModel;
import com.zennoria.meeting.call.ui.share.common.SharePanel;

/** 分享文档------------------------------- */
abstract class ShareFileBasePage extends SharePanel {

    ShareFileCtoModel fileModel;
    NoScrollViewPager viewPager;
    /**
     * Zero-based current page. It is shared with the subclasses, which update it as the page
     * changes.
     */
    int index;

    ShareFileBasePage(MeetingViewModel viewModel, Fragment fragment, View contentView, boolean meetingShare, ShareFileCtoModel shareFileCto, int index) {
        super(viewModel, fragment, contentView, meetingShare);
        fileModel = shareFileCto;
        this.index = index;
        // This runs inside the base constructor, before any subclass field initializers run, so
        // initView uses only base-class state.
        initView();
    }

    static ShareFileBasePage create(MeetingViewModel viewModel, Fragment fragment, View contentView, boolean meetingShare, ShareFileCtoModel shareFileCto, int index) {
        // Whoever is host or is the sharer gets the preview page with thumbnails; everyone else
        // gets the page that only shows the page number.
        if (CallHelper.getInstance().isHostOrSelf(shareFileCto.getShareUserId())) {
            return new ShareFilePreviewPage(viewModel, fragment, contentView, meetingShare, shareFileCto, index);
        } else {
            return new ShareFileIndexPage(viewModel, fragment, contentView, meetingShare, shareFileCto, index);
        }
    }


    /** 设置当前共享页面对应的窗体规则 */
    abstract void setupContent();

    private void initView() {
        viewPager = (NoScrollViewPager) findViewById(MeetingResources.IdRes.meeting_fra_share_file_vp);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getContext(), fileModel.getUrlList(), new PhotoPagerAdapter.PageClickListener() {
            @Override
            public void onClick() {
                // A tap on any page calls the inherited toggle().
                toggle();
            }
        });
        viewPager.setAdapter(adapter);
        // Opens on the page given at construction.
        viewPager.setCurrentItem(index);

        viewModel.getMeetingPanel().getDeviceName().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String name) {
                // The observer is bound to lifecycleOwner. Each new device name is put into the
                // title format string.
                setTitle(ResourceUtils.getFormattedString(MeetingResources.StringRes.meeting_share_file_format_title, name));
            }
        });
    }

    @Override
    public void onControlClick() {
        super.onControlClick();
        viewModel.getViewModel().updateStopShareTitle();
    }

    @Override
    public SharePreviewItem createShareData() {
        // The preview item carries the file model and the current index, and its flag is the
        // opposite of meetingShare.
        return new SharePreviewItem(!meetingShare, fileModel).withIndex(index);
    }
}
