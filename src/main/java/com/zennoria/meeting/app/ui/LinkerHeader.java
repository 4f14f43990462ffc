/*
 * Header view that shows meeting users in a grid RecyclerView. It keeps its own user list, which
 * is handed to MeetingUserAdapter at construction; after each change it issues only notify calls.
 * Adds, removes and full refreshes go through updateSpanCount, which hides the header when the
 * list is empty and picks the column count and item sizes from the user count and the expanded
 * flag. adjustHeight sets that flag and the header height, and the flag takes effect on the next
 * list change. Volume and status updates pass maps to the adapter and rebind only the affected
 * rows with payloads, and removals also unbind each user's remote video on the engine.
 */
package com.zennoria.meeting.app.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvenix.android.util.StringResUtils;
import com.galvonex.log.Logger;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.control.EngineManager;
import com.zennoria.meeting.app.helper.MeetingController;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.adapter.MeetingUserAdapter;
import com.zennoria.meeting.app.ui.adapter.SpaceItemDecoration;
import com.zennoria.meeting.sdk.basis.StatInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkerHeader extends FrameLayout {

    private static final String TAG = LinkerHeader.class.getSimpleName();

    private FrameLayout rootLayout;
    private MeetingUserAdapter userAdapter;
    private List<MeetingUserStatusModel> users;

    private GridLayoutManager gridLayoutManager;

    private float spaceSize;
    /**
     * Extra pixels added to the root height in both branches of adjustHeight.
     */
    private final int rate = 40;
    /**
     * Written only by adjustHeight and read only by updateSpanCount.
     */
    private boolean expanded;

    public LinkerHeader(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LinkerHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinkerHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.meeting_main_header, this);
        rootLayout = findViewById(R.id.meeting_ly_main_header_root);
        spaceSize = getResources().getDimension(R.dimen.meeting_main_space);
        Logger.d(TAG, "init: " + spaceSize);
        RecyclerView recyclerView = findViewById(R.id.meeting_app_main_header_rv);
        users = new ArrayList<>();
        // The grid starts at one column, so a first update that also computes one column reports
        // no change.
        gridLayoutManager = new GridLayoutManager(context, 1);
        userAdapter = new MeetingUserAdapter(context, users);
        // The spacing comes from meeting_main_space truncated to int, and the decoration is given
        // the same layout manager the RecyclerView uses.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration((int) spaceSize, 0, (int) spaceSize, 0, 1);
        spaceItemDecoration.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(spaceItemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(userAdapter);
        // With the item animator removed, inserts, removals and payload updates are applied
        // without animation.
        recyclerView.setItemAnimator(null);
    }

    /**
     * @return span是否有改变
     */
    private boolean updateSpanCount(int size) {
        // Column choice when expanded: 1 user gives 1 column, 2–4 give 2, and 5 or more give 3.
        // Otherwise: 1 gives 1, 2–4 give 2, 5–9 give 3, and 10 or more give 4. Item width is the
        // screen width divided by the column count; for example, a 1080 px screen with 6 users
        // collapsed gives 3 columns of 360 px.
        Logger.d(TAG, "updateSpanCountAndLayout: " + size);
        int item, span, width;
        // An empty list hides the header and leaves the span untouched.
        if (size == 0) {
            rootLayout.setVisibility(GONE);
            return false;
        }
        rootLayout.setVisibility(VISIBLE);
        if (expanded) {
            if (size > 1) {
                if (size <= 4) {
                    item = R.dimen.meeting_dp_124;
                    span = 2;
                    width = StringResUtils.Screen.getDisplayMetrics().widthPixels / span;
                } else {
                    item = R.dimen.meeting_dp_44;
                    span = 3;
                    width = StringResUtils.Screen.getDisplayMetrics().widthPixels / span;
                }
            } else {
                item = R.dimen.meeting_dp_124;
                span = 1;
                width = StringResUtils.Screen.getDisplayMetrics().widthPixels;
            }
        } else {
            if (size > 1) {
                if (size <= 4) {
                    item = R.dimen.meeting_dp_124;
                    span = 2;
                    width = StringResUtils.Screen.getDisplayMetrics().widthPixels / span;
                } else if (size <= 9) {
                    item = R.dimen.meeting_dp_44;
                    span = 3;
                    width = StringResUtils.Screen.getDisplayMetrics().widthPixels / span;
                } else {
                    item = R.dimen.meeting_dp_44;
                    span = 4;
                    width = StringResUtils.Screen.getDisplayMetrics().widthPixels / span;
                }
            } else {
                item = R.dimen.meeting_dp_124;
                span = 1;
                width = StringResUtils.Screen.getDisplayMetrics().widthPixels;
            }
        }

        // Item size, width and span are pushed only when the column count actually changes. The
        // true result tells callers to rebind the other rows with PAYLOAD_SPAN.
        if (gridLayoutManager.getSpanCount() != span) {
            userAdapter.setItemSize((int) getResources().getDimension(item));
            userAdapter.setItemWidth(width);
            gridLayoutManager.setSpanCount(span);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only rows whose user has audio are rebound with the volume payload; other rows keep their
     * current binding.
     */
    public void updateVolumes(Map<String, Integer> infos) {
        userAdapter.setVolumes(infos);
        for (int index = 0; index < users.size(); index++) {
            MeetingUserStatusModel u = users.get(index);
            if (u.isHadAudio()) {
                userAdapter.notifyItemChanged(index, "PAYLOAD_VOLUME");
            }
        }
    }

    public void updateStatuses(Map<String, StatInfo> nodeState) {
        userAdapter.setStatuses(nodeState);
        for (int index = 0; index < users.size(); index++) {
            MeetingUserStatusModel u = users.get(index);
            // A row is refreshed when the new map has its uid or when MeetingController already
            // holds a stat for it.
            if (nodeState.containsKey(u.getUid()) || MeetingController.getInstance().hasStat(u.getUid())) {
                userAdapter.notifyItemChanged(index, "PAYLOAD_STAT");
            }
        }
    }

    /**
     * 增加一个item
     */
    public boolean addUser(MeetingUserStatusModel user) {
        Logger.d(TAG, "add: ");
        // 此时model里的数据已经是最新的 所以里面真实引用更改
        int index = users.indexOf(user);
        if (index >= 0 && index < users.size()) {
            // 如果已经包含了 则刷新该index数据
            MeetingUserStatusModel oldUser = users.get(index);
            users.set(index, user);
            // The XOR is true only when the flag flipped; for example, audio going from off to on
            // triggers PAYLOAD_MIKE, and unchanged flags cause no rebind.
            if (oldUser.isHadAudio() ^ user.isHadAudio()) {
                userAdapter.notifyItemChanged(index, "PAYLOAD_MIKE");
            }
            if (oldUser.isHadVideo() ^ user.isHadVideo()) {
                userAdapter.notifyItemChanged(index, "PAYLOAD_CAMERA");
            }
            return false;
        } else {
            // New users are always placed at the top.
            users.add(0, user);
            if (updateSpanCount(users.size())) {
                userAdapter.notifyItemInserted(0);
                // When the span changes, every earlier row (positions 1 to size-1) is rebound. For
                // example, collapsed mode going from 4 to 5 users changes 2 columns to 3, inserts
                // at 0 and refreshes the 4 old rows.
                userAdapter.notifyItemRangeChanged(1, users.size() - 1, "PAYLOAD_SPAN");
            } else {
                userAdapter.notifyItemInserted(0);
            }
            return true;
        }
    }

    /**
     * Copies the entries into the header's own list, so later changes to the caller's list do not
     * reach the adapter. This path always performs a full refresh whatever the span result.
     */
    public void refreshUsers(List<MeetingUserStatusModel> users) {
        Logger.d(TAG, "refresh: ");
        this.users.clear();
        this.users.addAll(users);
        updateSpanCount(this.users.size());
        userAdapter.notifyDataSetChanged();

    }

    /**
     * 移除一个item
     */
    public boolean removeUser(MeetingUserStatusModel user) {
        Logger.d(TAG, "remove: ");
        // The remote video is unbound before the lookup, so this also happens for users that are
        // not in the list.
        EngineManager.getInstance().getEngine().setupRemoteVideo(null, user.getUid(), MeetingController.getInstance().getVideoSource(user.getUid()));
        int index = users.indexOf(user);
        if (index >= 0 && index < users.size()) {
            Logger.d(TAG, "remove: true");
            users.remove(index);
            if (updateSpanCount(users.size())) {
                userAdapter.notifyItemRemoved(index);
                // After a span change, all remaining rows from 0 are rebound with the span
                // payload.
                userAdapter.notifyItemRangeChanged(0, users.size(), "PAYLOAD_SPAN");
            } else {
                userAdapter.notifyItemRemoved(index);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.d(TAG, "onSizeChanged: ");
    }

    /**
     * 刷新模式
     */
    public void setDisplayMode(boolean lock) {
        userAdapter.setDisplayLock(lock);
    }

    public void remove(List<MeetingUserStatusModel> users) {
        Logger.d(TAG, "remove: list");
        if (users.isEmpty()) return;
        for (MeetingUserStatusModel user : users) {
            // Every listed user is unbound here. In the single-user case removeUser then unbinds
            // that user again.
            EngineManager.getInstance().getEngine().setupRemoteVideo(null, user.getUid(), MeetingController.getInstance().getVideoSource(user.getUid()));
        }
        if (users.size() == 1) {
            Logger.d(TAG, "remove: list 0");
            removeUser(users.get(0));
        } else {
            int size = this.users.size();
            // removeAll uses equals, and span and a full refresh are applied only if at least one
            // entry was actually removed.
            this.users.removeAll(users);
            if (this.users.size() < size) {
                Logger.d(TAG, "remove: list true");
                updateSpanCount(this.users.size());
                userAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * minSize is the shorter screen side, and assistHeight is (minSize + spaceSize) * 4/3. For
     * example, with minSize 1080 and spaceSize 12, assistHeight is 1456. A parent of 1600 then
     * gives height 1496 and expanded mode, while a smaller parent gives 1080 + 12 + 40 = 1132 and
     * collapsed mode. The span itself is not recomputed here.
     */
    public void adjustHeight(int parentHeight) {
        int minSize = Math.min(StringResUtils.Screen.getDisplayMetrics().widthPixels, StringResUtils.Screen.getDisplayMetrics().heightPixels);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        int assistHeight = (int) ((minSize + spaceSize) * 4f / 3f);
        Logger.d(TAG, "assistHeight: " + minSize + "|" + spaceSize + "|" + assistHeight);
        if (parentHeight > assistHeight) {
            layoutParams.height = assistHeight + rate;
            expanded = true;
        } else {
            layoutParams.height = minSize + (int) spaceSize + rate;
            expanded = false;
        }
        rootLayout.setLayoutParams(layoutParams);
    }
}
