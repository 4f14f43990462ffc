/*
 * Drives the classify filter on the message-list title bar of a NewMsgFragment: the title text,
 * the popup that lists classifies, and switching between them. The current selection lives in
 * TeamPrefs as the emp token. selectClassify and resetToAll write it, and updateTitle,
 * refreshMessages and fragment.refresh then read it. Classify lists are built off the main thread
 * through RxThreads and GroupClassifyManager. The popup is created once and kept until
 * releasePopup clears it. Callbacks check isActivityGone before touching views, because background
 * and network work can finish after the activity is finishing.
 */
package com.galvonex.im.group.filter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.im.group.filter.model.ClassifyTypeChangedEvent;
import com.galvonex.im.group.filter.cache.GroupClassifyCache;
import com.galvonex.im.group.filter.view.GroupFilterPopupWindow;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.ui.activity.GroupClassifyActivity;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarState;
import com.galvonex.ui.titlebar.holder.HomeMainTitleHolder;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 群组或者人会话消息列表切换群组、群类别、未读消息、仅看重要消息
 */
public class GroupFilterController {
    /**
     * Taken from the fragment once, at construction. isActivityGone treats a null value as gone.
     */
    private Activity mActivity;
    /**
     * Null until the consumer in showFilterPopup runs. releasePopup sets it back to null so the
     * next toggle rebuilds it.
     */
    private GroupFilterPopupWindow filterPopup;
    private CommonTitleBar titleBar;
    private NewMsgFragment fragment;
    private XTMessageDataHelper dataHelper;

    /**
     * A saved selection of "3" is the add entry, not a real filter, so the constructor switches
     * the selection back to "0".
     */
    public GroupFilterController(final NewMsgFragment fragment, final XTMessageDataHelper dataHelper) {
        this.fragment = fragment;
        this.mActivity = fragment.getActivity();
        this.titleBar = fragment.titleBar;
        this.dataHelper = dataHelper;
        if (TextUtils.equals(TeamPrefs.getEmpIdentifier(), "3")) {
            resetToAll();
        }
    }

    private void openClassifyActivity() {
        // Request code 999 identifies the result of this launch.
        GroupClassifyActivity.startOnlyAdd(mActivity, 999, true);
    }

    private void refreshClassifyGroups() {
        // Passes notifyTime 0 and no listener. A successful load therefore refreshes the cached
        // groups and stores 0 under "notifyGroupClassify".
        GroupClassifyManager.loadClassifyGroups(TeamPrefs.getEmpIdentifier(), 0, null);
    }

    private boolean isActivityGone() {
        return mActivity == null || mActivity.isFinishing();
    }

    /**
     * Empty text clears the title and skips the network and progress handling. When offline, text
     * longer than 3 characters is cut to 3 and gets "..." plus msg_not_network appended; for
     * example, "Project" becomes "Pro..." followed by the offline string. With a session and Mars
     * still in progress, fetching_message replaces the text and the progress indicator is shown.
     * Otherwise the indicator is hidden.
     */
    private void setTitleText(String text) {
        if (isActivityGone()) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            titleBar.setTitle("");
            return;
        }

        if (!NetworkStateReceiver.isNetworkAvailable()) {
            if (!TextUtils.isEmpty(text) && text.length() > 3) {
                text = text.substring(0, 3) + "...";
            }
            text += mActivity.getString(R.string.msg_not_network);
        } else if (TeamPrefs.hasSession()) {
            if (MarsServiceProxy.getInstance().isInProgress()) {
                HomeMainTitleHolder homeMainTitleHolder = titleBar.getHomeMainTitleHolder();
                if (homeMainTitleHolder != null) {
                    homeMainTitleHolder.setProgressVisibility(View.VISIBLE);
                }
                titleBar.setTitle(R.string.fetching_message);
                return;
            } else {
                HomeMainTitleHolder homeMainTitleHolder = titleBar.getHomeMainTitleHolder();
                if (homeMainTitleHolder != null) {
                    homeMainTitleHolder.setProgressVisibility(View.GONE);
                }
            }
        }
        titleBar.setTitle(text);
    }

    public void updateTitle() {
        // getCurrentClassify may read the cache, so it runs on the db executor and only the view
        // update is posted to the UI thread. A null classify leaves the title unchanged.
        IMExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final GroupClassifyEntity current = GroupClassifyManager.getCurrentClassify();
                if (current != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity can finish between the executor task and this UI post.
                            if (isActivityGone()) {
                                return;
                            }
                            String text = null;
                            // For "0" the title shows msg_title instead of the classify's own
                            // name.
                            if (TextUtils.equals(current.id, "0")) {
                                text = mActivity.getString(R.string.msg_title);
                            } else {
                                text = current.name;
                            }
                            setTitleText(text);
                        }
                    });
                }
            }
        });
    }

    public void bindTitleClick() {
        titleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFilterPopup();
            }
        });
    }

    /**
     * When no popup exists, this only calls showFilterPopup. showWithAnimation is reached only
     * from the else branch, once a popup instance exists.
     */
    public void toggleFilterPopup() {
        if (filterPopup == null) {
            showFilterPopup();
        } else {
            AnalyticsUtils.trackEvent("msgclassify_switch");
            if (!filterPopup.isShowing()) {
                titleBar.setTitleState(TitleBarState.popupOpened());
                // The selection may have changed elsewhere, for example through resetToAll, while
                // the popup was hidden. It is resynced before the popup is shown.
                if (!TeamPrefs.getEmpIdentifier().equals(filterPopup.getSelectedId())) {
                    filterPopup.setSelectedId(TeamPrefs.getEmpIdentifier());
                }
                filterPopup.showWithAnimation(titleBar);
            }
        }
    }

    /**
     *  恢复全部模式
     */
    public void resetToAll() {
        // Writes "0" as the selection, then refreshes the title and the fragment's list. Both read
        // the new value.
        if (isActivityGone()) {
            return;
        }
        TeamPrefs.setEmpToken("0");
        updateTitle();
        fragment.refresh();
    }

    public void releasePopup() {
        if (filterPopup != null) {
            // Dismissing before dropping the reference keeps a visible window from being left open
            // with nothing pointing to it.
            if (filterPopup.isShowing()) {
                filterPopup.dismiss();
            }
            filterPopup = null;
        }
    }

    /**
     * Returns whether a visible popup was dismissed by this call.
     */
    public boolean dismissPopupIfShowing() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            return true;
        }
        return false;
    }

    public void showFilterPopup() {
        RxThreads.subscribeAsync(new ObservableOnSubscribe<List<GroupClassifyEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GroupClassifyEntity>> observableEmitter) throws Exception {
                // Passing true makes the add entry "3" the last item in the popup.
                observableEmitter.onNext(GroupClassifyManager.getClassifyList(true));
                observableEmitter.onComplete();
            }
        }, new Consumer<List<GroupClassifyEntity>>() {
            @Override
            public void accept(List<GroupClassifyEntity> classifyEntities) throws Exception {
                filterPopup = new GroupFilterPopupWindow(mActivity, 0, classifyEntities, null,
                        TeamPrefs.getEmpIdentifier(), new GroupFilterPopupWindow.FilterListener() {
                    @Override
                    public void onSelect(final GroupClassifyEntity entity) {
                        if (isActivityGone()) {
                            return;
                        }
                        //当前分类,直接显示
                        if (TextUtils.equals(TeamPrefs.getEmpIdentifier(), entity.id)) {
                            return;
                        }

                        // "3" never becomes the selection; it opens GroupClassifyActivity instead.
                        // Any other id is applied 50 ms later through a Handler created on the
                        // calling thread. Re-picking the current id has already returned above.
                        if (TextUtils.equals(entity.id, "3")) {
                            openClassifyActivity();
                        } else {
                            //稍作延迟后切换分类
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    selectClassify(entity.id);
                                }
                            }, 50);
                        }
                    }

                    @Override
                    public void onDelete(final GroupClassifyEntity entity) {
                        if (entity == null) {
                            return;
                        }
                        // On success, ClassifyTypeChangedEvent makes onClassifyTypeChangeEvent
                        // rebuild the popup list. If the deleted classify was the one selected,
                        // the selection falls back to "0" so the list does not stay on a removed
                        // classify. A failure shows a toast and leaves the selection as it is.
                        GroupClassifyManager.deleteClassify(entity.id, new GroupClassifyManager.OnDeleteListener() {
                            @Override
                            public void onDeleted(boolean success) {
                                if (isActivityGone()) {
                                    return;
                                }
                                if (success) {
                                    BusProvider.getBus().postOnMain(new ClassifyTypeChangedEvent());
                                    if (TextUtils.equals(TeamPrefs.getEmpIdentifier(), entity.id)) {
                                        resetToAll();
                                    }
                                } else {
                                    ToastUtils2.showToast(mActivity, mActivity.getString(R.string.delete_classify_failed));
                                }
                            }
                        });
                    }

                    @Override
                    public void dismiss() {
                        if (isActivityGone()) {
                            return;
                        }
                        // Restores the closed title state, which pairs with popupOpened set in
                        // toggleFilterPopup.
                        titleBar.setTitleState(TitleBarState.popupClosed());
                    }
                });
                filterPopup.setOutsideTouchable(false);
                filterPopup.setFocusable(false);
            }
        });
    }

    /**
     * 刷新历史消息
     * @param ignoreRefreshGroup 是否忽略刷新群组
     */
    public void refreshMessages(final boolean ignoreRefreshGroup) {
        if (isActivityGone()) {
            return;
        }
        // Only custom classifies continue. The fixed ids return here without any refresh.
        if (!GroupClassifyManager.isCustomClassify()) {
            return;
        }
        RxThreads.subscribeAsync(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> observableEmitter) throws Exception {
                observableEmitter.onNext(GroupClassifyCache.getInstance().countGroupsInClassify(TeamPrefs.getEmpIdentifier()));
                observableEmitter.onComplete();
            }
        }, new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // After the background count finishes, this refreshes the fragment and, unless
                // ignoreRefreshGroup is set, reloads the classify's groups from the network. A
                // null dataHelper stops both steps.
                if (dataHelper == null) {
                    return;
                }
                fragment.refresh();
                if (!ignoreRefreshGroup) {
                    refreshClassifyGroups();
                }
            }
        });
    }

    /**
     * Rebuilds the list off the main thread and pushes it only into an existing popup. No popup is
     * created here.
     */
    public void onClassifyTypeChangeEvent(ClassifyTypeChangedEvent event) {
        if (isActivityGone()) {
            return;
        }
        RxThreads.subscribeAsync(new ObservableOnSubscribe<List<GroupClassifyEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GroupClassifyEntity>> observableEmitter) throws Exception {
                observableEmitter.onNext(GroupClassifyManager.getClassifyList(true));
                observableEmitter.onComplete();
            }
        }, new Consumer<List<GroupClassifyEntity>>() {
            @Override
            public void accept(List<GroupClassifyEntity> classifyList) throws Exception {
                if (filterPopup != null) {
                    filterPopup.setClassifyList(classifyList);
                }
            }
        });
    }

    /**
     * An empty id is ignored. The token is written first because updateTitle, refreshMessages and
     * fragment.refresh all read TeamPrefs.getEmpIdentifier().
     */
    public void selectClassify(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        /**
         * 换对应的token
         */
        TeamPrefs.setEmpToken(id);
        updateTitle();
        refreshMessages(false);
        fragment.refresh();
    }

}
