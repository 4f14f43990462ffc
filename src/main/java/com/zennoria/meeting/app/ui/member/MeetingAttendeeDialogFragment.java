/*
 * Bottom-sheet dialog that pages between attendee lists in a ViewPager with tabs. Its child pages
 * push the tab counts in through setJoinedCount and setUncommittedCount. Once the view is
 * attached, it makes the sheet container transparent, sets the peek height to the dialog's
 * measured height and links the sheet behavior to the pager. It closes itself when the close
 * button is tapped or when the meeting's showing data turns false. When its view is destroyed, it
 * cancels the attendee requests made under TAG, the same tag the child pages use for their own
 * requests.
 */
package com.zennoria.meeting.app.ui.member;

import com.galvonex.livedata.ThreadMutableLiveData;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;
import biz.laenger.android.vpbs.ViewPagerBottomSheetDialogFragment;

import com.melvenix.android.util.StringResUtils;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.MeetingViewModel;

public class MeetingAttendeeDialogFragment extends ViewPagerBottomSheetDialogFragment {

    /**
     * Also passed by both child pages to requestOnlineAttendees and requestOfflineAttendees, so
     * the cancel call in onDestroyView is made with the tag those requests carry.
     */
    public static final String TAG = "MeetingAttendeeDialogFragment";

    private MeetingViewModel viewModel;

    private ViewPagerBottomSheetBehavior bottomSheetBehavior;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private final String createTime = String.valueOf(System.currentTimeMillis());

    public static MeetingAttendeeDialogFragment newInstance() {
        Bundle args = new Bundle();
        MeetingAttendeeDialogFragment fragment = new MeetingAttendeeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View dialogView = inflater.inflate(R.layout.meeting_dialog_attendee, container, false);
        // The bottom sheet container is only available once the view is attached
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                // The parent is the container the bottom-sheet dialog wraps the view in.
                // onViewCreated has already assigned viewPager before this posted runnable runs,
                // so setupViewPager receives the pager.
                View parent = (View) dialogView.getParent();
                parent.setBackgroundColor(Color.TRANSPARENT);
                bottomSheetBehavior = ViewPagerBottomSheetBehavior.from(parent);
                // The peek height equals the full measured dialog height, so the sheet shows the
                // whole dialog when it peeks.
                bottomSheetBehavior.setPeekHeight(dialogView.getMeasuredHeight());
                bottomSheetBehavior.setupViewPager(viewPager);
            }
        });
        return dialogView;
    }

    @Override
    public void onDestroyView() {
        // Cancelled before super.onDestroyView, while viewModel is still set from onViewCreated.
        viewModel.getMeetingController().cancelAttendeeRequests(TAG);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.meeting_dialog_member_vp);
        viewPager.setAdapter(new AttendeePagerAdapter(getChildFragmentManager()));
        tabLayout = view.findViewById(R.id.meeting_dialog_member_tab);
        // With the boolean set to true, the tabs take their titles from the adapter and refresh
        // when it changes. The two setters below then overwrite the text of tabs 0 and 1.
        tabLayout.setupWithViewPager(viewPager, true);
        // These placeholder titles (joined 1, uncommitted 0) stay until the pages report their
        // real totals.
        setJoinedCount(1);
        setUncommittedCount(0);

        ViewClickBinder.bindClickById(view, R.id.meeting_dialog_member_close, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });

        viewModel = MeetingViewModel.get(getActivity());

        // The cast assumes the showing data holds a Boolean; false dismisses the dialog and true
        // does nothing.
        viewModel.getMeetingLiveData().getShowingData().observe(this, new ThreadMutableLiveData.EntityObserver() {
            @Override
            protected void onNonNullChanged(@NonNull Object o) {
                handleVisible((Boolean) o);
            }

            protected void handleVisible(@NonNull Boolean visible) {
                if (!visible) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Tab 0 carries the joined count. The null checks make a call before onViewCreated, or when
     * there is no tab 0, do nothing. For example, a count of 3 is formatted into
     * meeting_attendee_joined.
     */
    public void setJoinedCount(int count) {
        if (tabLayout != null && tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).setText(StringResUtils.formatString(R.string.meeting_attendee_joined, count));
        }
    }

    /**
     * Same as setJoinedCount, but for tab 1 with meeting_attendee_uncommitted; the online page
     * never calls it, only the offline page does.
     */
    public void setUncommittedCount(int count) {
        if (tabLayout != null && tabLayout.getTabAt(1) != null) {
            tabLayout.getTabAt(1).setText(StringResUtils.formatString(R.string.meeting_attendee_uncommitted, count));
        }
    }
}
