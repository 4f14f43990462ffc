/*
 * Shows a group's robots in a list. onCreate resolves the group from the cached groupId, then
 * loadRobots reads the robots on the database executor and hands them to RobotListAdapter on the
 * UI thread. The adapter flattens them into one list of header strings, gap markers and robot
 * models, and records which positions close a section. Whether the current user manages the group
 * decides the title bar button, which sections appear and what a tap opens. A change listener
 * registered in onCreate and removed in onDestroy reloads the list when this group's robots
 * change.
 */
package com.galvonex.im.groupbot;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.robot.other.RobotInfoActivity;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.robot.setting.RobotSettingActivity;
import com.galvonex.utils.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class GroupRobotListActivity extends SwipeBackActivity {
    private String groupId;
    private Group group;
    /**
     * Set in onCreate from the cached group and read by the title bar, refreshData, binding and
     * both click handlers: managers see every robot with a config entry, others see only enabled
     * robots.
     */
    private boolean isManager;
    private RobotListAdapter adapter;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.group_robot_list_activity_title);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupRobotListActivity.this.onBackPressed();
            }
        });
        // Managers get a create button that leads to template selection; for others the button is
        // disabled and its text blanked, though the click listener below is still attached.
        titleBar.setRightBtnEnable(isManager);
        if (isManager) {
            titleBar.setRightBtnText(R.string.group_robot_create);
        } else {
            titleBar.setRightBtnText("");
        }
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ChooseTemplateAddRobotActivity.createIntent(GroupRobotListActivity.this, groupId, group.groupName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_bot_list);
        groupId = getIntent().getStringExtra("groupId");
        group = Cache.loadGroup(groupId);
        // With no cached group nothing can be shown, so the screen toasts and finishes, returning
        // before the adapter, the loading and the change listener are set up.
        if (group == null) {
            Toast.makeText(this, R.string.group_robot_error_no_group, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        isManager = group.isGroupManagerIsMe();
        initActionBar(this);
        // Makes the status bar transparent with dark icons; the insets listener below keeps the
        // title bar out from under it.
        StatusBarHelper helper = new StatusBarHelper();
        helper.setStatusBarMode(1);
        helper.setStatusBarColor(Color.TRANSPARENT);
        helper.setDarkIcon(true);
        helper.apply(this);
        convertActivityFromTranslucent(this);
        // Pads only the top of the title bar's parent by the system window inset, and returns the
        // insets unconsumed so other listeners still receive them.
        ViewCompat.setOnApplyWindowInsetsListener((View) titleBar.getParent(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                view.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return insets;
            }
        });
        RecyclerView view = findViewById(R.id.recycler_view);
        view.setLayoutManager(new LinearLayoutManager(this));
        view.setAdapter(adapter = new RobotListAdapter());
        loadRobots();
        GroupRobotCache.getInstance().registerChangeListener(this, new GroupRobotCache.RobotChangeListener() {
            @Override
            public void onRobotsChanged(String[] updatedGroupIds, String[] groupIdsWithRemovedRobots) {
                // A null updatedGroupIds counts as every group having changed and forces a reload;
                // otherwise only a change list containing this groupId reloads, and
                // groupIdsWithRemovedRobots is not consulted.
                if (updatedGroupIds == null || ArrayUtils.contains(updatedGroupIds, groupId)) {
                    loadRobots();
                }
            }
        });
    }

    /**
     * Queries on the DB executor, then on the UI thread rebuilds the adapter data and either
     * redraws or closes the screen.
     */
    private void loadRobots() {
        IMExecutors.getDbExecutor().submit(new Runnable() {
            @Override
            public void run() {
                final List<RobotCtoModel> robots = GroupRobotCache.queryGroupRobotsByType(groupId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refreshData(robots);
                        // An empty result closes the screen instead of showing a blank list, for
                        // example for a non-manager in a group whose robots are all disabled.
                        if (adapter.data == null || adapter.data.size() == 0) {
                            GroupRobotListActivity.this.finish();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, which is keyed by this activity, so the cache
        // stops calling loadRobots for a destroyed screen.
        GroupRobotCache.getInstance().unregisterChangeListener(this);
    }

    /**
     * Holds a mixed list: String entries "enable", "disable" and "gap" are headers and a spacer,
     * and RobotCtoModel entries are rows; getItemViewType maps these to 2, 3 and 1.
     */
    private class RobotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Rebuilt in place by refreshData; it is null until the first refresh, which getItemCount
         * treats as empty.
         */
        List<Object> data;
        /**
         * Positions in data of the last robot in each section; binding hides the bottom divider of
         * those rows.
         */
        Set<Integer> sectionEnds;
        /**
         * Maps creator user id to display name; refreshData fills it and binding reads it for each
         * robot's creator line.
         */
        Map<String, String> creatorNames = new HashMap<>();

        /**
         * Clears and reuses data and sectionEnds, splits non-null robots by isEnable while keeping
         * their order, then lays out sections by role. Example: for a manager with enabled e1, e2
         * and disabled d1, data becomes [enable, e1, e2, gap, disable, d1] and sectionEnds {2, 5}.
         * A non-manager with the same input gets [e1, e2] and {1}.
         */
        void refreshData(List<RobotCtoModel> robotModels) {
            if (data == null) {
                data = new ArrayList<>();
            } else {
                data.clear();
            }
            if (sectionEnds == null) {
                sectionEnds = new HashSet<>();
            } else {
                sectionEnds.clear();
            }
            List<RobotCtoModel> enabledRobots = new ArrayList<>();
            List<RobotCtoModel> disabledRobots = new ArrayList<>();
            if (robotModels != null) {
                for (int i = 0; i < robotModels.size(); i++) {
                    RobotCtoModel ctoModel = robotModels.get(i);
                    if (ctoModel != null) {
                        if (ctoModel.isEnable()) {
                            enabledRobots.add(ctoModel);
                        } else {
                            disabledRobots.add(ctoModel);
                        }
                    }
                }
            }
            if (isManager) {
                if (enabledRobots.size() > 0) {
                    data.add("enable");
                    data.addAll(enabledRobots);
                    sectionEnds.add(data.size() - 1);
                    // The gap row only separates two sections, so it appears only when both
                    // enabled and disabled robots exist.
                    if (disabledRobots.size() > 0) {
                        data.add("gap");
                        data.add("disable");
                        data.addAll(disabledRobots);
                        sectionEnds.add(data.size() - 1);
                    }
                } else if (disabledRobots.size() > 0) {
                    data.add("disable");
                    data.addAll(disabledRobots);
                    sectionEnds.add(data.size() - 1);
                }
            } else {
                // Non-managers get no header rows and never see disabled robots.
                if (enabledRobots.size() > 0) {
                    data.addAll(enabledRobots);
                    sectionEnds.add(data.size() - 1);
                }
            }

            // Names are looked up for every robot in the input, including disabled ones a
            // non-manager won't see, and empty createUserIds are skipped. The lookup runs on the
            // calling thread, which from loadRobots is the UI thread.
            if (robotModels != null && robotModels.size() > 0) {
                List<String> creatorIds = new ArrayList<>();
                for (RobotCtoModel model : robotModels) {
                    if (model != null && !TextUtils.isEmpty(model.createUserId)) {
                        creatorIds.add(model.createUserId);
                    }
                }
                List<PersonDetail> persons = PersonCacheHelper.getInstance().getMixedDetails(creatorIds);
                if (persons != null) {
                    for (int i = 0; i < persons.size(); i++) {
                        if (persons.get(i) != null) {
                            // If the same id comes back more than once, the later name overwrites
                            // the earlier one.
                            creatorNames.put(persons.get(i).id, persons.get(i).name);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * Returns 1 for a robot row, 2 for an "enable" or "disable" header, 3 for "gap" and -1 for
         * anything else.
         */
        @Override
        public int getItemViewType(int position) {
            Object o = data.get(position);
            if (o instanceof RobotCtoModel) {
                return 1;
            } else if (o instanceof String) {
                switch ((String) o) {
                    case "enable":
                    case "disable":
                        return 2;
                    case "gap":
                        return 3;
                    default:
                        return -1;
                }
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // Only types 1 and 2 bind data; gap rows have nothing to fill.
            switch (viewType) {
                case 1: {
                    RobotCtoModel model = (RobotCtoModel) data.get(position);
                    RobotViewHolder viewHolder = (RobotViewHolder) holder;
                    ImageLoaderUtils.displayDefaultPeopleImage(viewHolder.avatarView.getContext(), RobotCtoModel.formatRealImgUrl(model.robotImg), viewHolder.avatarView);
                    viewHolder.nameView.setText(model.robotName);
                    String creatorName = creatorNames.get(model.createUserId);
                    // A missing name still produces the formatted creator line, with an empty name
                    // in place of null.
                    viewHolder.creatorView.setText(getString(R.string.group_robot_info_format_creator, TextUtils.isEmpty(creatorName) ? "" : creatorName));
                    // Managers see the config control and no arrow, others see the arrow; this
                    // matches which click listener in RobotViewHolder acts.
                    viewHolder.configView.setVisibility(isManager ? View.VISIBLE : View.GONE);
                    viewHolder.arrowView.setVisibility(isManager ? View.GONE : View.VISIBLE);
                    viewHolder.dividerView.setVisibility(sectionEnds.contains(position) ? View.GONE : View.VISIBLE);//section结尾的item，隐藏底部分割线
                    // Disabled robots, which only managers see, are drawn at half opacity. Enabled
                    // ones are set back to full opacity because holders are reused across rows.
                    float alpha = model.isEnable() ? 1f : .5f;
                    viewHolder.avatarView.setAlpha(alpha);
                    viewHolder.nameView.setAlpha(alpha);
                    viewHolder.creatorView.setAlpha(alpha);
                }
                break;
                case 2: {
                    String header = (String) data.get(position);
                    SectionViewHolder viewHolder = (SectionViewHolder) holder;
                    TextView textView = (TextView) viewHolder.itemView;
                    // Any header other than "enable" gets the disabled title.
                    textView.setText("enable".contentEquals(header) ? R.string.group_robot_enabled : R.string.group_robot_disabled);
                }
                break;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_robot_list_item, parent, false);
                    return new RobotViewHolder(view);
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_robot_list_item_type_section_title, parent, false);
                    return new SectionViewHolder(view);
                // Type 3 and unknown types, including -1, share the gap layout, so every position
                // still gets a view holder.
                case 3:
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_robot_list_item_type_gap, parent, false);
                    return new GapViewHolder(view);
            }
        }

        private class GapViewHolder extends RecyclerView.ViewHolder {
            GapViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        private class SectionViewHolder extends RecyclerView.ViewHolder {
            SectionViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up the row views once and attaches click handlers that read the model from data at
         * the holder's layout position at click time, so they follow rebinding.
         */
        private class RobotViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView, arrowView;
            TextView nameView, creatorView, configView;
            View dividerView;

            RobotViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                creatorView = itemView.findViewById(R.id.tv_creator);
                configView = itemView.findViewById(R.id.tv_config);
                avatarView = itemView.findViewById(R.id.iv_head);
                arrowView = itemView.findViewById(R.id.iv_right_arrow);
                dividerView = itemView.findViewById(R.id.v_bottom_divider_line);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Row taps act only for non-managers and open the robot's info page;
                        // managers act through the config control instead.
                        if (!isManager) {
                            RobotCtoModel model = (RobotCtoModel) data.get(getLayoutPosition());
                            RobotInfoActivity.start(GroupRobotListActivity.this, model, groupId, false);
                        }
                    }
                });
                configView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isManager) {
                            RobotCtoModel model = (RobotCtoModel) data.get(getLayoutPosition());
                            RobotSettingActivity.start(GroupRobotListActivity.this, model, groupId);
                        }
                    }
                });
            }
        }
    }
}
