/*
 * Shows a shared document to a participant who is neither host nor sharer. The pager has scrolling
 * turned off and follows the page index published by the meeting panel, while a label shows the
 * current page and the total. The constructor only inflates and prepares the label; setupContent
 * has to run afterwards to attach the listeners and set the first label text. In meeting share,
 * onVisibilityChanged animates the label. Outside meeting share, it publishes the controls'
 * visibility instead.
 */
package com.zennoria.meeting.call.ui.share.file;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.file.ShareFileCtoModel;

/**
 * 会议分享文档页面，仅显示页码
 */
class ShareFileIndexPage extends ShareFileBasePage {

    private TextView indexText;
    private int translationY;

    ShareFileIndexPage(MeetingViewModel viewModel, Fragment fragment, View contentView, boolean meetingShare, ShareFileCtoModel shareFileCto, int index) {
        super(viewModel, fragment, contentView, meetingShare, shareFileCto, index);
        ((ViewStub) findViewById(MeetingResources.IdRes.meeting_fra_share_file_vs_index)).inflate();
        indexText = (TextView) findViewById(MeetingResources.IdRes.meeting_file_index_tv);
        // This is the distance the label slides down when it hides.
        translationY = (int) getContext().getResources().getDimension(MeetingResources.DimenRes.meeting_dp_44);
        // Outside meeting share the label is shown at once. In meeting share it follows
        // onVisibilityChanged.
        if (!meetingShare) {
            indexText.setVisibility(View.VISIBLE);
            indexText.setAlpha(1);
            indexText.setTranslationY(0);
        }
    }

    @Override
    void setupContent() {
        // Controls start visible only for the host. The mute-state observer below then sets them
        // from each value it receives.
        setControlVisible(CallHelper.getInstance().isHost());
        // Scrolling is turned off, so page changes come from the page-index observer.
        viewPager.setScroll(false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The label is 1-based. For example, position 2 of a 10-page file fills the format
                // with 3 and 10.
                indexText.setText(ResourceUtils.getFormattedString(MeetingResources.StringRes.meeting_share_format_page_index,
                        position + 1,
                        fileModel.getUrlList().size()));
            }
        });
        viewModel.getMeetingPanel().getPageIndex().observeEntity(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<Integer>() {
            @Override
            protected void onNonNullChanged(Integer index) {
                // The shared index is updated as well, so createShareData reports the page being
                // viewed.
                ShareFileIndexPage.this.index = index;
                // Jumps without animation. If the page actually changes, onPageSelected above
                // rewrites the label.
                viewPager.setCurrentItem(index, false);
            }
        });
        viewModel.getMeetingPanel().getMuteState().observeEntity(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onNonNullChanged(Boolean flag) {
                // The mute state sets control visibility directly, with true meaning shown.
                setControlVisible(flag);
            }
        });
        // Sets the first label from the starting index, because onPageSelected only fires on later
        // changes.
        indexText.setText(ResourceUtils.getFormattedString(MeetingResources.StringRes.meeting_share_format_page_index,
                index + 1,
                fileModel.getUrlList().size()));
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (meetingShare) {
            ViewPropertyAnimator animator;
            AnimatorListenerAdapter listenerAdapter;
            if (visible) {
                // While the controls show, the label slides down 44dp and fades out, then becomes GONE.
                animator = indexText.animate().translationY(translationY).alpha(0);
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        indexText.setVisibility(View.GONE);
                    }
                };
            } else {
                // Reverses the hide animation. The view is made VISIBLE as the animation starts,
                // so the slide up and fade in can be seen.
                animator = indexText.animate().translationY(0).alpha(1);
                listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        indexText.setVisibility(View.VISIBLE);
                    }
                };
            }
            animator.setListener(listenerAdapter).start();
        } else {
            // Outside meeting share, the controls' visibility is published with false as the
            // second value. The preview page puts its expanded state in that slot instead.
            viewModel.getMeetingPanel().getAudioVideoState().setValue(Pair.create(visible, false));
        }
    }
}
