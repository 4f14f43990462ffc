/*
 * Shows conversation rows from a cursor loader over XTMessageDataHelper, which is built for the
 * show type read from the arguments and the public id set beforehand. onViewCreated wires the
 * list, the title bar, the Otto bus receiver and the non-disturb controller, then starts the
 * loader. onLoadFinished swaps the cursor in and chooses which empty view to show, and refresh
 * restarts the loader. The title bar's '+' menu starts the new-group flow, which runs through two
 * activity results and, for a new group, a network request before a chat opens. onDestroyView
 * undoes the bus, controller and filter popup registrations.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.MessageMenuPopup;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.melvenix.android.ui.adapter.XTGroupCursorAdapter;
import com.melvenix.android.ui.homemain.HomeMenuStateListener;
import com.melvenix.android.ui.model.MessageModel;
import com.melvenix.android.ui.nondisturb.NonDisturbController;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.group.CreateGroupActivity;
import com.galvonex.im.group.FoldedGroupType;
import com.galvonex.im.group.filter.GroupFilterController;
import com.galvonex.im.group.filter.GroupFilterEmptyView;
import com.galvonex.im.group.filter.model.ClassifyTypeChangedEvent;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CreateGroupRequestV3;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.activity.focuspush.FocusPushRepository;
import com.galvonex.ui.activity.focuspush.detail.FocusPushDetailActivity;
import com.galvonex.ui.activity.focuspush.dialog.NonDisturbTypeDialog;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.holder.HomeMainTitleHolder;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The conversation list: the Messages tab (show type 0, with the classify filter in its title),
 * or, hosted by NewMsgActivity, the public accounts, a public account's groups and the folded
 * groups. The rows come from the group store and follow its changes; a tap opens the chat, or the
 * list of a folded entry.
 */
public class NewMsgFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The argument key read in onCreate; openGroup writes the same literal into NewMsgActivity
     * intents.
     */
    private static final String EXTRA_SHOW_TYPE = "ShowType";
    /**
     * The only loader this fragment runs; refresh restarts it by this id.
     */
    private static final int LOADER_ID = 0;
    /**
     * Request codes told apart in onActivityResult. Picking members leads to creating the group,
     * and the focus setting code refreshes the open non-disturb dialog.
     */
    private static final int REQUEST_PICK_MEMBERS = 1;
    private static final int REQUEST_CREATE_GROUP = 2;
    private static final int REQUEST_FOCUS_SETTING = 3;

    public CommonTitleBar titleBar;
    /**
     * Exists only when the title bar is shown and the show type is 0; every use checks for null.
     */
    public GroupFilterController groupFilterManager;

    private int showType;
    /**
     * publicId and showTitleBar are read in onViewCreated, so their setters must run before the
     * view is created; networkId is read only when a row is tapped.
     */
    private String publicId;
    private Group group;
    private boolean showTitleBar = true;
    private String networkId;

    private XTMessageDataHelper dataHelper;
    private XTGroupCursorAdapter adapter;
    private ListView listView;
    private View emptyView;
    private GroupFilterEmptyView filterEmptyView;
    /**
     * Bound and registered for the show type in onViewCreated, and unregistered with the same type
     * in onDestroyView.
     */
    private final NonDisturbController nonDisturbController = new NonDisturbController();
    /**
     * The last dialog opened from the menu; onActivityResult refreshes it after the focus setting
     * screen returns.
     */
    private NonDisturbTypeDialog nonDisturbDialog;

    /**
     * A separate object receives the Otto events, so only this method is subscribed. It is
     * registered in onViewCreated, unregistered in onDestroyView, and passes filter changes on
     * only when a filter controller exists.
     */
    private final Object busReceiver = new Object() {
        @Subscribe
        public void onClassifyTypeChanged(ClassifyTypeChangedEvent event) {
            if (groupFilterManager != null) {
                groupFilterManager.onClassifyTypeChangeEvent(event);
            }
        }
    };

    /**
     * The show type goes through the arguments, so it survives the fragment being recreated;
     * values from the setters are plain fields and are not kept.
     */
    public static NewMsgFragment newInstance(int showType) {
        NewMsgFragment fragment = new NewMsgFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_SHOW_TYPE, showType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public int getShowType() {
        return showType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments, or no key, gives show type 0, the Messages tab.
        showType = getArguments() == null ? 0 : getArguments().getInt(EXTRA_SHOW_TYPE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fag_new_msg, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here rather than in onCreate, so it sees the publicId set after newInstance; both
        // the loader and the filter controller use it.
        dataHelper = new XTMessageDataHelper(getActivity(), showType, publicId);
        titleBar = view.findViewById(R.id.common_titlebar);
        listView = view.findViewById(R.id.msg_list);
        emptyView = view.findViewById(R.id.msg_empty);
        adapter = new XTGroupCursorAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // ListView positions count its header rows, so they are subtracted before the
                // adapter is read.
                openGroup((Group) adapter.getItem(position - listView.getHeaderViewsCount()));
            }
        });
        if (showTitleBar) {
            initTitleBar();
        } else {
            titleBar.setVisibility(View.GONE);
        }
        BusProvider.register(busReceiver);
        nonDisturbController.bind(view, showType);
        nonDisturbController.register(getActivity(), showType);
        // Started last, after the adapter exists, because onLoadFinished swaps the cursor into it.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    private void initTitleBar() {
        titleBar.setTitle(R.string.footer_menu_message);
        ImageLoaderUtils.displayDefaultPeopleImage(getActivity(), ImageLoaderUtils.appendSpecParam(Me.get().photoUrl, 180), titleBar.getTitleIcon());
        titleBar.setTitleIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reaches the host only when it implements HomeMenuStateListener;
                // otherwise nothing happens.
                if (getActivity() instanceof HomeMenuStateListener) {
                    ((HomeMenuStateListener) getActivity()).onMenuStateChanged();
                }
            }
        });
        HomeMainTitleHolder holder = titleBar.getHomeMainTitleHolder();
        holder.setDefaultIconRes(R.drawable.titlebar_btn_add);
        holder.setSecondRightVisibility(View.GONE);
        holder.setFirstRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a new menu each time: it reads the focus mode when made
                MessageMenuPopup menu = new MessageMenuPopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                menu.setListener(menuActions);
                menu.showAsDropDown(v);
            }
        });
        // Only the Messages tab gets the classify filter and its own empty panel; other show types
        // leave both null.
        if (showType == 0) {
            groupFilterManager = new GroupFilterController(this, dataHelper);
            groupFilterManager.bindTitleClick();
            groupFilterManager.updateTitle();
            filterEmptyView = new GroupFilterEmptyView(this);
        }
    }

    /**
     * The '+' menu's items: each opens the screen the app opens for it elsewhere.
     */
    private final MessageMenuPopup.MenuActionListener menuActions = new MessageMenuPopup.MenuActionListener() {
        @Override
        public void onCreateSession() {
            // the person picker for a new group chat, as the forward screen's 新建群组 opens it
            Intent intent = new Intent(getActivity(), PersonContactsSelectActivity.class);
            intent.putExtra("intent_extra_from_chatting", true);
            intent.putExtra("intent_is_org_hidden_mode", true);
            intent.putExtra("is_new_msg_fragment_to_select", true);
            intent.putExtra("grouplist", "create");
            PersonContactUIInfo personContactUIInfo = new PersonContactUIInfo();
            personContactUIInfo.setShowOrganizationView(true);
            personContactUIInfo.setShowGroupView(true);
            intent.putExtra("intent_personcontact_select_personcontactuiinfo", personContactUIInfo);
            PersonContactResultBackType backType = new PersonContactResultBackType();
            backType.setNeedOperateBusinessBack(true);
            intent.putExtra("personcontactselect_needresult_type", backType);
            // The answer arrives in onActivityResult under REQUEST_PICK_MEMBERS, with the ids in
            // the personId extra and the persons in ObjectHolder2.
            startActivityForResult(intent, REQUEST_PICK_MEMBERS);
        }

        @Override
        public void onScan() {
            startActivity(new Intent(getActivity(), CameraFetureBizActivity.class));
        }

        @Override
        public void onInvite() {
            startActivity(new Intent(getActivity(), InviteColleagueActivity.class));
        }

        @Override
        public void onNonDisturb() {
            // While focus push is active, this item turns it off instead of opening the dialog.
            if (FocusPushRepository.getInstance().isFocusPushActive()) {
                FocusPushRepository.getInstance().exitFocusPush(null);
                return;
            }
            nonDisturbDialog = new NonDisturbTypeDialog(getActivity(), new NonDisturbTypeDialog.OnDialogActionListener() {
                @Override
                public void onSettingClick() {
                    // the settings screen's pages: 2 the meeting duration, 1 the working days; saved, the dialog reads them anew
                    final int[] pages = {2, 1};
                    new AlertDialog.Builder(getActivity()).setItems(new String[]{getString(R.string.meeting_duration),
                            getString(R.string.title_select_workday)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped item's index, so item 0 opens page 2 and item 1
                            // opens page 1.
                            startActivityForResult(new Intent(getActivity(), FocusPushDetailActivity.class)
                                    .putExtra("extra_page_disturb_type", pages[which]), REQUEST_FOCUS_SETTING);
                        }
                    }).show();
                }
            });
            nonDisturbDialog.show();
        }

        @Override
        public void onSendToComputer() {
            // Opens the file helper chat by its fixed name and user id.
            ActivityIntentTools.openGroupWithName(getActivity(), ChatMsgConstants.FILE_HELPER_NAME, MessageModel.COMPUTER_USER_ID);
        }
    };

    /**
     * 创建群组's answers, taken as the chat settings take them: the picked persons go to
     * CreateGroupActivity, which answers with an existing group of the same members (2) or the
     * group to make on the server (3, 4); that group's chat opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and answers without data do nothing, so a cancelled picker creates no
        // group.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_FOCUS_SETTING) {
            // nonDisturbDialog is always set when this request is started, because only its
            // setting item starts it.
            nonDisturbDialog.refresh();
        } else if (requestCode == REQUEST_PICK_MEMBERS) {
            // The persons travel in the ObjectHolder2 singleton rather than in the intent; it is
            // cleared after reading so that a later flow cannot pick them up again.
            List<PersonDetail> members = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            ObjectHolder2.getInstance().clear();
            // The id array is copied into an ArrayList for CreateGroupActivity; nothing is created
            // until that screen answers.
            startActivityForResult(CreateGroupActivity.createIntent(getActivity(),
                    new ArrayList<>(Arrays.asList(data.getStringArrayExtra("personId"))), members), REQUEST_CREATE_GROUP);
        } else if (requestCode == REQUEST_CREATE_GROUP && data.getIntExtra("resultType", -1) == 2) {
            // Result type 2 names a group that already exists, so its chat opens by id with no
            // request.
            ActivityIntentTools.openChatByGroupId(getActivity(), ((Group) data.getSerializableExtra("group")).groupId);
        } else if (requestCode == REQUEST_CREATE_GROUP) {
            // The activity is captured now so that the network answer can open the chat even after
            // this fragment is gone; the error toast uses the application context for the same
            // reason.
            final Activity activity = getActivity();
            // Missing extras make onlyManagerAtAll and allowNewMemberViewHistory default to true.
            NetworkManager.getInstance().enqueue(new CreateGroupRequestV3(data.getStringExtra("groupName"),
                    data.getStringArrayListExtra("personIds"), data.getStringExtra("groupClassifyId"),
                    data.getStringExtra("customHeaderId"), data.getBooleanExtra("onlyManagerAtAll", true),
                    data.getBooleanExtra("allowNewMemberViewHistory", true), null, new Response.ResponseCallback<JSONObject>() {
                @Override
                protected void onError(NetworkException error) {
                    ToastUtils2.showToastText(MelvenixApplication.getContext(), MelvenixApplication.getContext()
                            .getString(R.string.personcontact_select_create_fail) + error.getErrorMessage());
                }

                @Override
                protected void onSuccess(final JSONObject response) {
                    // Parsing and caching run on the IM executor, off the main thread; only
                    // opening the chat goes back to the UI thread.
                    IMExecutors.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            final Group created = CreateGroupRequestV3.parseAndCacheResponse(response);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityIntentTools.gotoChat(activity, created.groupId, null, created.groupName);
                                }
                            });
                        }
                    });
                }
            }));
        }
    }

    /**
     * A folded entry opens the list of its groups; any other row opens its chat.
     */
    void openGroup(Group item) {
        Activity activity = getActivity();
        // A tap after the fragment has left its activity, or on a row without a group, does
        // nothing.
        if (item == null || activity == null) {
            return;
        }
        // A folded entry's groupId is the key that FoldedGroupType maps to the show type of the
        // list to open; the networkId goes along with it.
        if (item.isInventGroup()) {
            Intent intent = new Intent(activity, NewMsgActivity.class);
            intent.putExtra("ShowType", FoldedGroupType.findByKey(item.groupId).getType());
            intent.putExtra("networkId", networkId);
            activity.startActivity(intent);
        } else if (showType == 1) {
            Intent intent = new Intent(activity, NewMsgActivity.class);
            intent.putExtra("ShowType", 3);
            intent.putExtra("PublicId", item.publicId);
            intent.putExtra("GroupName", item.groupName);
            intent.putExtra("CurrentGroup", item);
            intent.putExtra("networkId", networkId);
            activity.startActivity(intent);
        } else {
            ActivityIntentTools.openChatByGroupId(activity, item.groupId);
        }
    }

    /**
     * Reloads the rows, for instance after the filter changed.
     */
    public void refresh() {
        // restartLoader drops the current load and asks dataHelper for a new loader through
        // onCreateLoader; this step is skipped when the fragment is not attached.
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
        if (groupFilterManager != null) {
            groupFilterManager.updateTitle();
        }
    }

    /**
     * A second tap on the Messages tab: moves to the next conversation with unread messages, or
     * back to the top after the last one.
     */
    @Override
    public void onActivityDetached(Activity activity) {
        super.onActivityDetached(activity);
        if (listView == null || adapter == null) {
            return;
        }
        // The search starts at the row below the first visible one. For example, with row 4 at the
        // top, rows 5 onward are read, and if row 7 is the first with unread messages, the list
        // jumps there.
        int first = listView.getFirstVisiblePosition();
        for (int i = first + 1; i < adapter.getCount(); i++) {
            Group item = (Group) adapter.getItem(i);
            if (item != null && item.unreadCount > 0) {
                listView.setSelection(i);
                return;
            }
        }
        // No unread row below the top one was found, so the list returns to row 0.
        listView.setSelection(0);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the filter popup was open and has now been dismissed.
        return groupFilterManager != null && groupFilterManager.dismissPopupIfShowing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.unregister(busReceiver);
        nonDisturbController.unregister(getActivity(), showType);
        if (groupFilterManager != null) {
            // Releases the filter popup so it does not outlive this view.
            groupFilterManager.releasePopup();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // dataHelper is built in onViewCreated before initLoader, so it exists whenever the loader
        // is made.
        return dataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped in first, so the emptiness checked below matches the rows shown.
        adapter.swapCursor(data);
        boolean empty = data == null || data.getCount() == 0;
        // Under a filter other than "all" the filter's own empty panel explains the empty list.
        boolean filtered = filterEmptyView != null && !"0".equals(TeamPrefs.getEmpIdentifier());
        if (filterEmptyView != null) {
            filterEmptyView.setVisible(empty && filtered);
        }
        emptyView.setVisibility(empty && !filtered ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the cursor that the loader is about to release, so the list no longer reads it.
        adapter.swapCursor(null);
    }
}
