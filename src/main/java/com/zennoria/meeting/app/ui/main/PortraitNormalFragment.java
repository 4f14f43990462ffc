/*
 * Shows meeting participants in portrait as a grid with five spans, below one LinkerHeader row for
 * linked users and between top and bottom control bars. LiveData observers on the MeetingViewModel
 * user model feed meetingUsers and the header. Single adds and removes patch the list directly,
 * batches go through a DiffUtil diff, and full updates replace everything. onViewCreated builds
 * the views before it starts observing. The three forever observers attached there are detached in
 * onDestroyView.
 */
package com.zennoria.meeting.app.ui.main;

import com.galvonex.livedata.ThreadMutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.StringResUtils;
import com.galvonex.common.ui.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.LinkerHeader;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.UpdateUser;
import com.zennoria.meeting.app.ui.adapter.GridSpacingItemDecoration;
import com.zennoria.meeting.app.ui.adapter.MeetingUserAdapter;
import com.zennoria.meeting.app.ui.adapter.MeetingUserDiffCallback;
import com.zennoria.meeting.app.ui.widget.MeetingBottomControlLayout;
import com.zennoria.meeting.app.ui.widget.MeetingTopControlLayout;
import com.zennoria.meeting.sdk.basis.MediaState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PortraitNormalFragment extends Fragment {
    private static final String TAG = "PortraitNormalFragment";

    RecyclerView recyclerView;

    /**
     * When false, the linked and main user data are reset before observing, and initialize is
     * called afterwards. The value is set only by newInstance and not kept in the arguments, so a
     * fragment recreated by the system goes back to true.
     */
    private boolean isDefault = true;

    private MeetingViewModel meetingViewModel;

    private LinkerHeader linkerHeader;


    private MeetingTopControlLayout topControl;

    private MeetingBottomControlLayout bottomControl;

    private HeaderAndFooterWrapper headerAdapter;

    private MeetingUserAdapter listAdapter;

    /**
     * Never reassigned: it is handed to MeetingUserAdapter at construction. Every change is made
     * in place and followed by a notify call on headerAdapter.
     */
    private List<MeetingUserStatusModel> meetingUsers = new ArrayList<>();

    /**
     * Moves a single user between the grid and the header. On add, the user leaves the grid only
     * if linkerHeader accepted it. On remove, the user goes back to the front of the grid only if
     * the header held it. Any other update replaces the header's linkers without touching the
     * grid. Add and remove read only the first user of the update.
     */
    private Observer<UpdateUser> mainLinkedObserver = new ThreadMutableLiveData.EntityObserver<UpdateUser>() {
        @Override
        protected void onNonNullChanged(@NonNull UpdateUser updateUser) {
            Logger.d(TAG, "onChanged: mainLinkedObserver");
            for (MeetingUserStatusModel statusModel : updateUser.getUsers()) {
                Log.d(TAG, "onEntityChanged: " + statusModel.toString());
            }

            if (updateUser.isAdd()) {
                MeetingUserStatusModel statusModel = updateUser.getUsers().get(0);
                if (linkerHeader.addLinker(statusModel)) {
                    removeUser(statusModel);
                }

            } else if (updateUser.isRemove()) {
                MeetingUserStatusModel statusModel = updateUser.getUsers().get(0);
                if (linkerHeader.removeLinker(statusModel)) {
                    addUser(statusModel);
                }
            } else {
                linkerHeader.setLinkers(updateUser.getUsers());
            }
        }
    };


    /**
     * Keeps the grid in step with the main user stream. An empty add or remove is ignored, and a
     * single user is patched directly. Batches are merged into a copy and diffed. A full update
     * replaces the list outright.
     */
    private Observer<UpdateUser> mainUserObserver = new ThreadMutableLiveData.EntityObserver<UpdateUser>() {
        @Override
        protected void onNonNullChanged(@NonNull UpdateUser updateUser) {
            List<MeetingUserStatusModel> users = updateUser.getUsers();

            Logger.d(TAG, "onChanged: mainUserObserver " + users.size() + " | " + updateUser.isAdd() + " | " + updateUser.isRemove());
            if (updateUser.isAdd()) {
                if (users.isEmpty()) {

                    return;
                }
                if (users.size() == 1) {
                    addUser(users.get(0));
                    return;
                }
                Logger.d(TAG, "onEntityChanged: add begin " + users.size());
                // Users already in the grid are removed before the batch is prepended, so each
                // appears once, at the front, in batch order. For example, [A, B, C] plus [C, D]
                // gives [C, D, A, B].
                List<MeetingUserStatusModel> result = new ArrayList<>(meetingUsers);
                result.removeAll(users);
                result.addAll(0, users);

                updateListWithDiff(result);
                Logger.d(TAG, "onEntityChanged: add finish");

            } else if (updateUser.isRemove()) {
                if (users.isEmpty()) {
                    return;
                }
                // The header drops these users first, for single and batch removals alike, so a
                // removed user leaves the header as well as the grid.
                linkerHeader.remove(users);
                if (users.size() == 1) {
                    removeUser(users.get(0));
                    return;
                }
                Logger.d(TAG, "onEntityChanged: remove begin ");
                List<MeetingUserStatusModel> result = new ArrayList<>(meetingUsers);
                result.removeAll(users);
                updateListWithDiff(result);
                Logger.d(TAG, "onEntityChanged: remove finish ");
            } else {
                // A full update replaces the whole list and redraws every row, without a diff.
                meetingUsers.clear();
                meetingUsers.addAll(users);
                headerAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * One kicked user takes the direct path of a single notifyItemRemoved. Several users go
     * through a diff, and an empty list gives a diff with no changes.
     */
    private Observer<List<MeetingUserStatusModel>> kickUserObserver = new Observer<List<MeetingUserStatusModel>>() {
        @Override
        public void onChanged(List<MeetingUserStatusModel> statusModelList) {
            Logger.d(TAG, "onChanged: kickUserObserver");
            if (statusModelList.size() == 1) {
                removeUser(statusModelList.get(0));
            } else {
                List<MeetingUserStatusModel> result = new ArrayList<>(meetingUsers);
                result.removeAll(statusModelList);
                updateListWithDiff(result);
            }
            Logger.d(TAG, "onChanged: kickUserObserver finish");
        }
    };

    public static PortraitNormalFragment newInstance(boolean isDefault) {
        PortraitNormalFragment fragment = new PortraitNormalFragment();
        fragment.isDefault = isDefault;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.meeting_fra_portrait_normal, container, false);

        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.meeting_fra_portrait_normal_rv);
        // Five spans per grid row. The same count is passed to GridSpacingItemDecoration.
        final int ROWS = 5;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ROWS);

        listAdapter = new MeetingUserAdapter(getActivity(), meetingUsers);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(
                (int) (rootView.getResources().getDimension(R.dimen.meeting_dp_20)),
                (int) (rootView.getResources().getDimension(R.dimen.meeting_dp_24)),
                (int) (rootView.getResources().getDimension(R.dimen.meeting_dp_20)),
                (int) (rootView.getResources().getDimension(R.dimen.meeting_dp_24)),
                ROWS
        );
        // Tells the decoration that one leading item is the header, matching the single header
        // view added below.
        decoration.setHeaderCount(1);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        headerAdapter = new HeaderAndFooterWrapper<>(listAdapter);
        linkerHeader = new LinkerHeader(getActivity());

        headerAdapter.addHeaderView(linkerHeader);
        recyclerView.setAdapter(headerAdapter);
        // With no item animator, inserts, removes and moves from the diff apply at once, without
        // animation.
        recyclerView.setItemAnimator(null);

        // The longer screen side is taken as the portrait height, whichever way the display
        // metrics report it. For example, a 1080 x 1920 screen gives 1920 in either orientation.
        int r = (int) Math.max(StringResUtils.ScreenInfo.getDisplayMetrics().widthPixels,
                StringResUtils.ScreenInfo.getDisplayMetrics().heightPixels);


        // This is the space left for the header after the top and bottom control bars. For
        // example, 1920 minus bars of 150 and 200 pixels leaves 1570.
        int realR = (int) (r - AppContextHolder.getContext().getResources().getDimension(R.dimen.meeting_top_height)
                - AppContextHolder.getContext().getResources().getDimension(R.dimen.meeting_bottom_height));

        topControl = rootView.findViewById(R.id.meeting_fra_portrait_normal_top_control);
        bottomControl = rootView.findViewById(R.id.meeting_fra_portrait_normal_bottom_control);

        // From API 23 the top bar is padded down by the status bar height, so that height is also
        // taken out of the available space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int h = StatusBarUtils.getStatusBarHeight(getActivity());
            realR = realR - h;
            topControl.setPadding(0, h, 0, 0);
        }


        linkerHeader.setAvailableHeight(realR);


    }

    /**
     * initViews must have run first, because the bind calls and observers use the control layouts,
     * linkerHeader and headerAdapter.
     */
    private void observeViewModel() {
        meetingViewModel = MeetingViewModel.get(getActivity());

        bottomControl.bind(meetingViewModel, this);

        topControl.bind(meetingViewModel, this);

        topControl.getTLTextView().setVisibility(View.VISIBLE);
        topControl.getTLTextView().setText(meetingViewModel.getTitle());
        topControl.getIvLand().setVisibility(View.GONE);


        if (!isDefault) {
            meetingViewModel.getUserModel().getMainLinkedUsers().reset();
            meetingViewModel.getUserModel().getMainUsers().reset();
        }

        // These three use observeForever, so they stay active whatever the lifecycle state and
        // must be removed in onDestroyView. The observers below are tied to the view lifecycle and
        // are removed automatically.
        meetingViewModel.getUserModel().getMainLinkedUsers().observeForever(mainLinkedObserver);
        meetingViewModel.getUserModel().getMainUsers().observeForever(mainUserObserver);
        meetingViewModel.getUserModel().getKickedUsers().observeForever(kickUserObserver);


        meetingViewModel.getUserModel().getVolumes().observe(getViewLifecycleOwner(), new Observer<Map<String, Integer>>() {
            @Override
            public void onChanged(Map<String, Integer> integerMap) {
                applyCounts(integerMap);
            }

            void applyCounts(Map<String, Integer> integerMap) {
                linkerHeader.updateVolumes(integerMap);
            }
        });

        meetingViewModel.getUserModel().getMediaStates().observe(getViewLifecycleOwner(), new Observer<Map<String, MediaState>>() {
            @Override
            public void onChanged(Map<String, MediaState> statusModelList) {
                applyStatus(statusModelList);
            }

            void applyStatus(Map<String, MediaState> statusModelList) {
                linkerHeader.updateMediaStates(statusModelList);
            }
        });

        meetingViewModel.getUserModel().getLinkState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyState(aBoolean);
            }

            void applyState(Boolean state) {
                linkerHeader.setLinkState(state);
            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The forever observers hold this fragment and its header. Without these removals they
        // would keep changing the list and adapter after the view is gone.
        meetingViewModel.getUserModel().getMainLinkedUsers().removeObserver(mainLinkedObserver);
        meetingViewModel.getUserModel().getMainUsers().removeObserver(mainUserObserver);
        meetingViewModel.getUserModel().getKickedUsers().removeObserver(kickUserObserver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        // Views are built before observing, and initialize is called only after every observer is
        // attached.
        initViews(view);
        observeViewModel();
        //如果为false 证明要进行初始化
        if (!isDefault) {
            meetingViewModel.getControlModel().initialize();
        }
    }


    /**
     * Inserts a new user at the front of the grid, or replaces an equal one in place. For example,
     * an existing user at list index 3 is redrawn at adapter position 4, while a new user appears
     * at position 1.
     */
    private void addUser(MeetingUserStatusModel user) {

        int indexOf = meetingUsers.indexOf(user);
        if (indexOf < 0 || indexOf >= meetingUsers.size()) {
            meetingUsers.add(0, user);
            headerAdapter.notifyItemInserted(1);
        } else {
            meetingUsers.set(indexOf, user);
            headerAdapter.notifyItemChanged(indexOf + 1);
        }
    }

    /**
     * A user not in the list is ignored. Otherwise the row at list index i is removed at adapter
     * position i + 1.
     */
    private void removeUser(MeetingUserStatusModel user) {
        int indexOf = meetingUsers.indexOf(user);
        if (indexOf < 0 || indexOf >= meetingUsers.size()) {
            return;
        }
        meetingUsers.remove(indexOf);
        headerAdapter.notifyItemRemoved(indexOf + 1);

    }

    /**
     * The diff is computed against the old contents before they are replaced. The list is swapped
     * before dispatch so the adapter reads the new data when notified. Callers pass a fresh copy,
     * since passing meetingUsers itself would empty it before addAll.
     */
    private void updateListWithDiff(List<MeetingUserStatusModel> userList) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MeetingUserDiffCallback(meetingUsers, userList));
        meetingUsers.clear();
        meetingUsers.addAll(userList);
        // Diff positions are list indexes; adapter positions are shifted by the single header.
        result.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                headerAdapter.notifyItemRangeInserted(position + 1, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                headerAdapter.notifyItemRangeRemoved(position + 1, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                headerAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                headerAdapter.notifyItemRangeChanged(position + 1, count, payload);
            }
        });
        Logger.d(TAG, "diffUpdate: finish");
    }

}
