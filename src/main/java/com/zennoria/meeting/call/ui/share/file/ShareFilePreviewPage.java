/*
 * Shows a shared document to the host or the sharer, who can page through it. The pager scrolls, a
 * horizontal thumbnail strip highlights the current page, and a label shows its number. A page can
 * change in three ways: a swipe, a tapped thumbnail, or the meeting panel's size-range value. Each
 * of them ends in updatePageIndex, which scrolls the strip, selects the thumbnail and rewrites the
 * label, and a swipe or tap also reports the page through flipFilePage. An arrow toggles the strip
 * between expanded and collapsed, and the first finished expansion opens a one-time guide window.
 * Outside meeting share, each toggle is published together with control visibility.
 */
package com.zennoria.meeting.call.ui.share.file;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melvenix.android.util.ResourceUtils;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;
import com.galvonex.log.Logger;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.helper.MeetingGuideStatus;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.file.ShareFileCtoModel;
import com.zennoria.meeting.call.ui.widget.FileGuideWindow;
import com.zennoria.meeting.call.ui.widget.ScrollSpeedLinearLayoutManger;

/** 分享文档------------------------------- */
class ShareFilePreviewPage extends ShareFileBasePage {

    private static final String TAG = "b";
    private LinearLayout previewLayout;
    private RecyclerView previewList;
    private PreviewThumbAdapter previewAdapter;
    private TextView indexText;
    /**
     * Starts from MeetingGuideStatus, so the guide is skipped once it has been marked as shown.
     * showGuideOnce sets both this field and the stored mark.
     */
    private boolean guideShown = MeetingGuideStatus.isGuide1Shown();
    /**
     * The strip state restored when the controls hide. It stays true until the arrow collapses the
     * strip.
     */
    private boolean previewExpanded = true;
    private ImageView arrowView;
    private ViewGroup arrowLayout;
    /**
     * Stays null until the guide is shown. release dismisses it if it is still showing.
     */
    private FileGuideWindow guideWindow;

    ShareFilePreviewPage(MeetingViewModel viewModel, Fragment fragment, View contentView, boolean meetingShare, ShareFileCtoModel shareFileCto, int index) {
        super(viewModel, fragment, contentView, meetingShare, shareFileCto, index);

        ((ViewStub) findViewById(MeetingResources.IdRes.meeting_fra_share_file_vs_preview)).inflate();
        previewLayout = (LinearLayout) findViewById(MeetingResources.IdRes.meeting_file_preview);
        arrowLayout = (ViewGroup) findViewById(MeetingResources.IdRes.meeting_file_preview_ly_arrow);
        arrowView = (ImageView) findViewById(MeetingResources.IdRes.meeting_file_preview_arrow);
        previewList = (RecyclerView) findViewById(MeetingResources.IdRes.meeting_file_preview_rv);
        indexText = (TextView) findViewById(MeetingResources.IdRes.meeting_file_preview_index);

        // Outside meeting share the strip is shown at once without animation. In meeting share its
        // visibility follows onVisibilityChanged.
        if (!meetingShare) {
            previewLayout.setVisibility(View.VISIBLE);
            previewLayout.setAlpha(1);
            previewLayout.setTranslationY(0);
        }
    }

    @Override
    void setupContent() {
        // Controls always start visible here, whereas the index page starts them visible only for
        // the host.
        setControlVisible(true);
        viewPager.setScroll(true);

        // The adapter starts with the same index as the pager, so the right thumbnail is
        // highlighted before any change.
        previewAdapter = new PreviewThumbAdapter(getContext(), fileModel.getUrlList(), index);
        ScrollSpeedLinearLayoutManger layoutManger = new ScrollSpeedLinearLayoutManger(getContext());
        layoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewList.setLayoutManager(layoutManger);

        previewList.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .sizeResId(MeetingResources.DimenRes.meeting_dp_6)
                .colorResId(android.R.color.transparent).build());
        // Meeting share uses the 11dp inset and the other mode uses 59dp, applied to both the left
        // and the right side.
        int padding = (int) getContext().getResources().getDimension(meetingShare ? MeetingResources.DimenRes.meeting_dp_11 : MeetingResources.DimenRes.meeting_dp_59);
        previewList.setPadding(padding, 0, padding, 0);
        previewList.setAdapter(previewAdapter);
        // Jumps straight to the page here. Later changes go through smoothScrollToPosition in
        // updatePageIndex.
        previewList.scrollToPosition(index);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // If index was set before the pager moved, as the size-range observer does, the
                // page is not reported again through flipFilePage.
                if (index == position) {
                    return;
                }
                index = position;
                // Reports the new page number on a swipe, or on a thumbnail tap that moved the
                // pager.
                viewModel.getUserStatusHelper().flipFilePage(index);
                updatePageIndex();
            }
        });
        previewAdapter.setSelectionListener(new PreviewThumbAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int previousPosition, int currentPosition, boolean userChanged) {
                if (userChanged) {
                    // Only taps move the pager. selectAt in updatePageIndex passes false, so the
                    // pager and the strip do not drive each other in a loop.
                    viewPager.setCurrentItem(currentPosition, true);
                }
            }
        });

        ViewClickBinder.bindThrottledClick(arrowLayout, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                togglePreview();
            }
        });
        viewPager.setCurrentItem(index, false);
        // First label. For example, index 0 of a 3-page file fills the format with 1 and 3.
        indexText.setText(ResourceUtils.getFormattedString(MeetingResources.StringRes.meeting_share_format_page_index,
                index + 1,
                fileModel.getUrlList().size()));

        viewModel.getMeetingPanel().getSizeRange().observe(lifecycleOwner, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, Integer> value) {
                // The first value of the pair is used as the page index; the second is not read
                // here.
                index = value.first;
                // Because index already equals the new position, onPageSelected returns early.
                // That is why updatePageIndex is called directly here, and why flipFilePage is not
                // called.
                viewPager.setCurrentItem(index);
                updatePageIndex();
            }
        });
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // In meeting share, showing the share controls slides the strip down by its own height,
        // fades it and then sets it GONE. Hiding them restores the last expanded or collapsed
        // state.
        if (meetingShare) {
            if (visible) {
                previewLayout.animate().translationY(previewLayout.getHeight()).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        previewLayout.setVisibility(View.GONE);
                    }
                }).start();
            } else {
                animatePreview(previewExpanded);
            }
        } else {
            // Outside meeting share the strip is not animated here. The controls' visibility and
            // the expanded state are published instead.
            viewModel.getMeetingPanel().getAudioVideoState().setValue(Pair.create(visible, previewExpanded));
        }
    }

    @Override
    public void release() {
        super.release();
        // guideWindow is only set once the guide has been shown from this page.
        if (guideWindow != null && guideWindow.isShowing()) {
            guideWindow.dismiss();
        }
    }

    private void updatePageIndex() {
        previewList.smoothScrollToPosition(index);
        // selectAt reports userChanged as false, so the selection listener leaves the pager alone.
        // It also retries a thumbnail whose image failed to load.
        previewAdapter.selectAt(index);
        indexText.setText(ResourceUtils.getFormattedString(MeetingResources.StringRes.meeting_share_format_page_index,
                index + 1,
                fileModel.getUrlList().size()));
    }

    private void togglePreview() {
        animatePreview(!previewExpanded);
    }

    private void showGuideOnce() {
        Logger.d(TAG, "checkAndShowGuide: ");
        if (guideShown) {
            return;
        }

        guideShown = true;
        // The guide is marked as shown before the window opens, so it appears at most once.
        MeetingGuideStatus.markGuide1Shown();

        guideWindow = new FileGuideWindow(getContext());
        int[] inArray = new int[2];
        // Screen coordinates of the arrow area; inArray[1] is its top edge.
        arrowLayout.getLocationOnScreen(inArray);
        // Places the guide's bottom above the arrow's top, then lowers it by
        // meeting_guide_circle_half. For example, an arrow top of 1000, a content height of 300
        // and an offset of 20 give y = 720. The x value of 0 is the screen's left edge.
        guideWindow.showAtLocation(arrowLayout, Gravity.NO_GRAVITY, 0, inArray[1] - guideWindow.getContentView().getMeasuredHeight() + (int) getContext().getResources().getDimension(MeetingResources.DimenRes.meeting_guide_circle_half));
    }

    private void animatePreview(boolean expand) {
        ViewPropertyAnimator animator;
        AnimatorListenerAdapter listenerAdapter;
        if (expand) {
            // A rotation of 0 marks the expanded state and 180 marks the collapsed one.
            arrowView.setRotation(0);
            animator = previewLayout.animate().translationY(0).alpha(1);
            listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    previewLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.d(TAG, "onAnimationEnd: ");
                    // The guide is tried only after an expansion finishes, not after a collapse.
                    showGuideOnce();
                }
            };
        } else {
            arrowView.setRotation(180);
            // Collapsing keeps the strip visible and opaque. It only slides the strip down by the
            // meeting_share_file_preview dimension.
            animator = previewLayout.animate().translationY(getContext().getResources().getDimension(MeetingResources.DimenRes.meeting_share_file_preview)).alpha(1);
            listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    previewLayout.setVisibility(View.VISIBLE);
                }
            };
        }

        animator.setListener(listenerAdapter).start();
        // The state is recorded when the animation starts, not when it ends, so a quick second
        // toggle reverses from the new state.
        previewExpanded = expand;

        if (!meetingShare) {
            // Outside meeting share, each toggle republishes control visibility with the new
            // expanded state. This is the same pair that onVisibilityChanged publishes.
            viewModel.getMeetingPanel().getAudioVideoState().setValue(Pair.create(isControlVisible(), previewExpanded));
        }

    }

}
