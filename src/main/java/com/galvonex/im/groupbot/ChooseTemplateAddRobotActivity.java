/*
 * Shows robot templates for one group chat and lets the user add a robot from one of them. The
 * data list always begins with a default entry; once templates load, it continues with a String
 * section title and the templates sorted by order. The adapter picks each row's type from the
 * element's class and bizType. Per-bizType counts from GroupRobotCache decide whether a template's
 * add button is enabled, and these counts are recomputed at start and whenever the cache reports a
 * change. Adding a robot calls RobotConfigRequest.createRobot, then opens a follow-up screen and
 * writes the new robot into the cache.
 */
package com.galvonex.im.groupbot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.dao.RobotTemplateUtil;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.robot.create.RobotCreateActivity;
import com.galvonex.robot.help.GroupRobotHelper;
import com.galvonex.robot.other.RobotDoneActivity;
import com.galvonex.robot.request.RobotConfigRequest;
import com.galvonex.robot.request.bean.RobotCreateCtoModel;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.robot.request.bean.RobotTemplate;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.StatusBarHelper;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 添加群聊机器人选择模板页面
 **/
public class ChooseTemplateAddRobotActivity extends SwipeBackActivity {
    /**
     * Holds RobotTemplate rows and String section titles. loadTemplates replaces it wholesale, and
     * the view holders cast each element by its row type, so any other element type would break
     * binding.
     */
    private List<Object> data;
    private String groupId;

    private TemplateAdapter templateAdapter;
    /**
     * Maps each bizType to the number of robots already in this group. It stays null until the
     * first count completes, and in that case every template is treated as having none.
     */
    private Map<Integer, Integer> groupBotCounts;

    class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a String title, type 2 is a template whose bizType is 0, and type 3 is any
            // other template; onCreateViewHolder maps each type to its own layout.
            Object obj = data.get(position);
            if (obj instanceof String) {
                return 1;
            }
            RobotTemplate robotTemplate = (RobotTemplate) obj;
            if (robotTemplate.getBizType() == 0) { //自定义机器人
                return 2;
            }
            return 3;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseTemplateViewHolder viewHolder = (BaseTemplateViewHolder) holder;
            viewHolder.bindData(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case 1:
                    view = inflater.inflate(R.layout.item_robot_template_divider, parent, false);
                    return new DividerViewHolder(view);
                case 2:
                    view = inflater.inflate(R.layout.item_robot_template_custom, parent, false);
                    return new CreateViewHolder(view);
                case 3:
                    view = inflater.inflate(R.layout.item_robot_template_default, parent, false);
                    return new TemplateViewHolder(view);
                default:
                    break;
            }
            // Not reached while getItemViewType returns only 1, 2 or 3.
            return null;
        }

        abstract class BaseTemplateViewHolder extends RecyclerView.ViewHolder {

            BaseTemplateViewHolder(View itemView) {
                super(itemView);
            }

            public abstract void bindData(int position);
        }

        class CreateViewHolder extends BaseTemplateViewHolder {
            View createButton;
            View docView;

            CreateViewHolder(View itemView) {
                super(itemView);
                createButton = itemView.findViewById(R.id.btn_create);
                docView = itemView.findViewById(R.id.tv_doc);
            }

            public void bindData(int position) {
                // The listener is set again on every bind. This way a recycled holder opens the
                // create screen with this activity's groupId and the groupName extra from the
                // launching intent.
                createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RobotCreateActivity.start(ChooseTemplateAddRobotActivity.this, groupId, getIntent().getStringExtra("groupName"));
                    }
                });
                GroupRobotHelper.bindHelpClick(docView);
            }
        }

        class DividerViewHolder extends BaseTemplateViewHolder {
            DividerViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(int position) {
                // Binds the section title string that loadTemplates inserted. The divider layout's
                // root view must be a TextView for this cast to hold.
                String title = (String) data.get(position);
                ((TextView)itemView).setText(title);
            }
        }

        class TemplateViewHolder extends BaseTemplateViewHolder {
            TextView titleView;
            ImageView iconView;
            TextView addButton;

            TemplateViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                iconView = itemView.findViewById(R.id.iv);
                addButton = itemView.findViewById(R.id.btn_add);
            }

            public void bindData(int position) {
                RobotTemplate template = (RobotTemplate) data.get(position);
                int joinedCount = 0; //已添加的个数
                // If there is no entry for this bizType, or the counts have not loaded yet,
                // joinedCount stays 0.
                if (groupBotCounts != null) {
                    Integer count = groupBotCounts.get(template.getBizType());
                    if(count!=null){
                        joinedCount = count;
                    }
                }
                titleView.setText(template.getRobotDefaultName());

                String url = YzjRemoteUrlAssembler.getDownloadUrl(template.getRobotPreviewUrl(), YzjRemoteUrlAssembler.DownloadType.NONE, "avatar");
                ImageLoaderUtils.displayImageWithDefault(itemView.getContext(), url, iconView, -1);

                // A template can be added while fewer than getMaxPerGroup robots of its bizType
                // exist. For example, a maximum of 1 with one robot already added disables the
                // button and shows the added label.
                boolean canAdd = joinedCount < template.getMaxPerGroup();
                addButton.setEnabled(canAdd);
                addButton.setText(canAdd ? R.string.group_robot_add : R.string.group_robot_added);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both callbacks below dismiss this loading dialog before doing anything
                        // else.
                        LoadingDialogHelper.getInstance().showLoadingDelayed(ChooseTemplateAddRobotActivity.this, null, true, true);
                        RobotConfigRequest.createRobot(groupId, template.getRobotDefaultName(), template.getRobotDefaultHead(), template.getRobotDefaultDesc(), template.getBizType(),
                                new Response.ResponseCallback<RobotCreateCtoModel>() {

                                    /**
                                     * 创建成功
                                     */
                                    @Override
                                    protected void onSuccess(RobotCreateCtoModel robotCreateCtoModel) {
                                        AnalyticsUtils.trackRobotCreated(template.getBizType());
                                        LoadingDialogHelper.getInstance().dismissLoading();
                                        // Templates that have a create jump URL continue setup
                                        // through RobotTemplateUtil.openCreateTemplate, which
                                        // receives the new webhook. All other templates go
                                        // straight to RobotDoneActivity with the robot's name and
                                        // webhook.
                                        if (!TextUtils.isEmpty(template.getCreateJumpUrl())) {
                                            RobotTemplateUtil.openCreateTemplate(ChooseTemplateAddRobotActivity.this, template, groupId, robotCreateCtoModel.getFullWebhook(), null, 100);
                                        } else {
                                            RobotDoneActivity.start(ChooseTemplateAddRobotActivity.this, template.getRobotDefaultName(), robotCreateCtoModel.getFullWebhook());
                                        }

                                        // Builds the local cache record from the template's
                                        // default name, head and description plus the ids and
                                        // webhook returned by the server. softDel, status and type
                                        // are set to fixed values.
                                        RobotCtoModel robot = new RobotCtoModel();
                                        robot.robotName = template.getRobotDefaultName();
                                        robot.robotImg = template.getRobotDefaultHead();
                                        robot.robotDesc = template.getRobotDefaultDesc();
                                        robot.bizType = template.getBizType();
                                        robot.createUserId = robotCreateCtoModel.getCreateUserId();
                                        robot.fullWebhook = robotCreateCtoModel.getFullWebhook();
                                        robot.robotId = robotCreateCtoModel.getRobotId();
                                        robot.groupId = groupId;
                                        robot.softDel = 0;
                                        robot.status = 1;
                                        robot.type = 2;

                                        // The cache write is handed to the DB executor instead of
                                        // running inside the network callback.
                                        IMExecutors.getDbExecutor().submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                GroupRobotCache.saveRobots(groupId, Collections.singletonList(robot));
                                            }
                                        });
                                    }

                                    /**
                                     * 创建失败
                                     */
                                    @Override
                                    protected void onFail(NetworkException ex) {
                                        LoadingDialogHelper.getInstance().dismissLoading();
                                        // A null exception falls back to the generic retry
                                        // message; otherwise the server's error message is shown.
                                        String toastMsg = ex == null ? getString(R.string.unknow_error_retry) : ex.getErrorMessage();
                                        Toast.makeText(ChooseTemplateAddRobotActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            }
        }
    }

    //加载机器人模板数据
    private void loadTemplates() {
        // The callback rebuilds data from scratch, so a repeated load cannot duplicate rows, and
        // it ends by refreshing the adapter.
        RobotTemplateUtil.loadTemplates(-1, new ValueCallback<List<RobotTemplate>>() {
            @Override
            public void onReceiveValue(List<RobotTemplate> list) {
                ChooseTemplateAddRobotActivity.this.data = new ArrayList<>();
                ChooseTemplateAddRobotActivity.this.data.add(RobotTemplateUtil.getDefaultTemplate()); //默认项在最前

                // A null or empty result leaves only the default entry.
                if (list != null && list.size() > 0) {
                    Collections.sort(list, new Comparator<RobotTemplate>() {
                        @Override
                        public int compare(RobotTemplate o1, RobotTemplate o2) {
                            // Sorts ascending by order; for example, orders 3, 1, 2 become 1, 2,
                            // 3.
                            return o1.getOrder() - o2.getOrder();
                        }
                    });

                    // For group ids that ChatIdUtils.endsWithSuffix accepts, only templates with
                    // showInExtGroup equal to 1 are kept. CollectionUtils.filter removes the
                    // others from list in place.
                    if (ChatIdUtils.endsWithSuffix(groupId)) {
                        CollectionUtils.filter(list, new Predicate() {
                            @Override
                            public boolean evaluate(Object object) {
                                RobotTemplate template = (RobotTemplate) object;
                                return template.getShowInExtGroup() == 1;
                            }
                        });
                    }

                    // Checked again because the filter can leave the list empty, and in that case
                    // no section title is added either.
                    if (list.size() > 0) {
                        ChooseTemplateAddRobotActivity.this.data.add(getString(R.string.default_group_bots)); //增加标题
                        ChooseTemplateAddRobotActivity.this.data.addAll(list);
                    }
                }
                templateAdapter.notifyDataSetChanged();
            }
        });
    }

    //重新统计群聊机器人
    private void refreshGroupBotCounts() {
        // Counting runs on the DB executor, and the adapter is then refreshed on the UI thread so
        // the add buttons pick up the new counts.
        IMExecutors.getDbExecutor().submit(new Runnable() {
            @Override
            public void run() {
                groupBotCounts = GroupRobotCache.countRobotsByBizType(groupId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        templateAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * onCreate reads the groupId extra, and CreateViewHolder reads the groupName extra when it
     * opens the create screen.
     */
    public static Intent createIntent(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, ChooseTemplateAddRobotActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        return intent;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Sets up the title bar with a back action and an empty, disabled right button.
        this.titleBar.setTopTitle(R.string.title_add_robot);
        this.titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.titleBar.setRightBtnEnable(false);
        this.titleBar.setRightBtnText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_template_add_robot);
        groupId = getIntent().getStringExtra("groupId");

        // Makes the status bar transparent with dark icons. The insets listener below then pads
        // the title bar's parent by the top system inset, so the title is not drawn beneath the
        // status bar.
        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setStatusBarColor(Color.TRANSPARENT);
        statusBarHelper.setDarkIcon(true);
        statusBarHelper.apply(this);
        initActionBar(this);

        ViewCompat.setOnApplyWindowInsetsListener((View) this.titleBar.getParent(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                v.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return insets;
            }
        });

        // Seeds the list with the default entry, so it shows before the templates arrive.
        this.data = new ArrayList<>();
        this.data.add(RobotTemplateUtil.getDefaultTemplate());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.templateAdapter = new TemplateAdapter();
        recyclerView.setAdapter(templateAdapter);

        // The template load and the count refresh run independently, and each refreshes the
        // adapter when it finishes.
        loadTemplates();
        refreshGroupBotCounts();

        GroupRobotCache.getInstance().registerChangeListener(this, new GroupRobotCache.RobotChangeListener() {
            @Override
            public void onRobotsChanged(String[] nonExistingGroupIds, String[] groupIdsWithChange) {
                // Recounts when the cache passes no nonExistingGroupIds array, or an array that
                // contains this group; groupIdsWithChange is not checked.
                if(nonExistingGroupIds == null || ArrayUtils.contains(nonExistingGroupIds, groupId)){
                    refreshGroupBotCounts();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the change listener that onCreate registered for this activity.
        GroupRobotCache.getInstance().unregisterChangeListener(this);
    }
}
