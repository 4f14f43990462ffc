/*
 * Shows the saved search history as a RecyclerView list, where each SearchHistory row is drawn and
 * opened according to its search type. setHistory replaces the backing list, and
 * onCreateViewHolder and onBindViewHolder forward to createItemView and bindViewHolder.
 * bindViewHolder picks the icon and title for each type and attaches a click handler that routes
 * to a chat, person, file, app, document or robot screen. After routing, the handler reports the
 * tapped row to the HistoryItemClickListener set through setOnItemClickListener. Group-message
 * rows first check on an IO thread that the group still exists before opening it.
 */
package com.galvonex.search.all.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.framework.router.Router;
import com.galvonex.module.search.R;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.room.search.SearchHistory;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.base.SearchHost;
import com.galvonex.search.entity.KnowledgeDocBean;
import com.galvonex.search.entity.RobotSearchBean;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.home.event.SearchKeywordEvent;
import com.galvonex.search.route.SearchRouter;
import com.galvonex.service.appcenter.AppCenterServiceFacade;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSearchHistoryAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Created empty in the constructor and only refilled by setHistory, so it is never null.
     */
    private List<SearchHistory> historyList;
    private HistoryItemClickListener listener;

    public NewSearchHistoryAdapter(Context context) {
        this.mContext = context;
        historyList = new ArrayList<>();
    }

    /**
     * Picks the URL to load for a person's avatar and returns null for a null person. When
     * hasOpened is non-negative and its bit 2 is set, the raw photoUrl is used; otherwise the URL
     * produced by appendSpecParam with size 180 is used. For example, hasOpened 4 (binary 100)
     * keeps photoUrl, while 3 or -1 take the sized URL.
     */
    private String resolveAvatarUrl(PersonDetail personDetail) {
        if (personDetail == null) {
            return null;
        }
        String validPhotoUrl = personDetail.photoUrl;
        boolean photoUrlValid = personDetail.hasOpened >= 0 && ((personDetail.hasOpened >> 2) & 1) == 1;

        // Computed up front, even when the raw URL is the one returned.
        String sized = ImageLoaderUtils.appendSpecParam(personDetail
                .photoUrl, 180);

        if (!photoUrlValid) {
            validPhotoUrl = sized;
        }
        return validPhotoUrl;
    }

    /**
     * 打开点击的群聊消息
     *
     * @param searchInfo 群聊天消息点击实体类
     */
    private void openGroupMessage(final SearchInfo searchInfo) {
        // The group lookup runs on an IO scheduler and the result is handled on the main thread,
        // because the handler opens screens and shows dialogs.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // False when any link is missing or empty, or when the service finds no group for
                // the id; either way the tips dialog below is shown.
                boolean groupExists = searchInfo != null &&
                        searchInfo.group != null &&
                        !TextUtils.isEmpty(searchInfo.group.groupId) &&
                        SearchManager.getService().loadGroup(searchInfo.group.groupId) != null;
                emitter.onNext(groupExists);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Boolean result = (Boolean) o;
                        if (result) {
                            // A found group with no message does nothing.
                            if (searchInfo.message != null) {
                                String msgId = searchInfo.message.msgId;
                                String sendTime = searchInfo.message.sendTime;
                                SearchRouter.openChatAtMessage(mContext, searchInfo.group.groupId, msgId, sendTime);
                            }
                        } else {
                            showDialog(mContext.getString(R.string.m_search_exit_group_tips));
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 出错时不做处理
                    }
                });
    }

    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The single negative button has no listener, so tapping it just dismisses the dialog.
        builder.setMessage(message).setNegativeButton(mContext.getString(R.string.m_search_text_confirm), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Inflates search_history_new_item without attaching it to the parent; RecyclerView attaches
     * the view itself.
     */
    public HistoryViewHolder createItemView(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater vi = LayoutInflater.from(viewGroup.getContext());
        View view = vi.inflate(R.layout.search_history_new_item,
                viewGroup, false);
        return new HistoryViewHolder(view);
    }

    /**
     * Binds one history row: first the divider, then the icon and title for the row's search type,
     * then a click listener. Positions outside the list bounds are left untouched.
     */
    public void bindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        final HistoryViewHolder historyHolder = holder;
        if (historyHolder == null) {
            return;
        }

        if (historyList.size() > 0 && historyList.size() > position) {
            // Hides the divider on the last row only. With 5 entries, position 4 hides it and
            // positions 0 to 3 show it.
            historyHolder.dividerView.setVisibility(position == historyList.size() - 1 ? View.GONE : View.VISIBLE);

            SearchHistory searchHistory = historyList.get(position);
            String keyWord = searchHistory.getKeyWord();
            final int searchType = searchHistory.getSearchType();

            // The stored info is cast to SearchInfo; any other type would throw ClassCastException
            // here.
            final SearchInfo searchInfo = (SearchInfo) searchHistory.getSearchInfo();

            // Entries without SearchInfo show only their keyword and get no click listener on this
            // pass.
            if (searchInfo == null) {
                holder.titleView.setText(keyWord);
                // Clearing the listener keeps a reused view from running a previous row's handler.
                holder.itemView.setOnClickListener(null);
                return;
            }

            // Each case sets which of the two image views is visible, because a reused holder may
            // still show the other one from an earlier row. Types without a case here set no icon
            // or title in this pass, but they still get the click listener below.
            switch (searchType) {
                case SearchInfo.SEARCHTYPE_CHAT:
                case SearchInfo.SEARCHTYPE_PUBLICACCOUNT:
                    // The group's headerUrl is preferred, with photoUrl as the fallback when it is
                    // empty.
                    String headerUrl = searchInfo.group.headerUrl;
                    if (TextUtils.isEmpty(headerUrl)) {
                        headerUrl = searchInfo.group.photoUrl;
                    }
                    // Relative paths get the app host prepended. For example, "/a/b.png" becomes
                    // host + "/a/b.png", while anything starting with "http" (including "https")
                    // is used as is.
                    if (!TextUtils.isEmpty(headerUrl) && !headerUrl.startsWith("http")) {
                        headerUrl = AppContextHolder.getHost() + headerUrl;
                    }
                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.smallIconView.setVisibility(View.GONE);
                    ImageLoaderUtils.displayDefaultCircle(mContext, headerUrl, historyHolder.avatarView, R.drawable.common_img_people);
                    holder.titleView.setText(searchInfo.group.groupName);
                    break;

                case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
                case SearchInfo.SEARCHTYPE_CONTACT:
                case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
                case SearchInfo.SEARCHTYPE_EXT_PERSON:
                    // All four person types share the avatar rule from resolveAvatarUrl and use
                    // the person's name as the title.
                    String avatarUrl = resolveAvatarUrl(searchInfo.person);
                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.smallIconView.setVisibility(View.GONE);
                    ImageLoaderUtils.displayDefaultCircle(mContext, avatarUrl, historyHolder.avatarView, R.drawable.common_img_people);
                    holder.titleView.setText(searchInfo.person.name);
                    break;

                case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG:
                case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT:
                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.smallIconView.setVisibility(View.GONE);
                    // Message-history rows use a fixed chat-history icon and show the searched
                    // keyword instead of a name.
                    holder.avatarView.setImageResource(R.drawable.search_history_chat_history);
                    holder.titleView.setText(keyWord);
                    break;

                case SearchInfo.SEARCHTYPE_WEB_FILE:
                case SearchInfo.SEARCHTYPE_WEB_YUN_FILE:
                case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE:
                    // Nothing is set when the message is missing or its paramJson is blank.
                    if (searchInfo.message != null) {
                        String paramJson = searchInfo.message.paramJson;
                        // Starts as an empty object, so a parse failure still leaves the optString
                        // calls working. They then return empty strings, and the title ends up
                        // empty.
                        JSONObject object = new JSONObject();
                        if (!StringUtils2.isBlank(paramJson)) {
                            try {
                                object = new JSONObject(paramJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The title takes "name" and falls back to "fileName" when that is
                            // empty.
                            String displayName = object.optString("name");
                            if (TextUtils.isEmpty(displayName)) {
                                displayName = object.optString("fileName");
                            }
                            String ext = object.optString("ext");

                            holder.titleView.setText(displayName);
                            holder.avatarView.setVisibility(View.GONE);
                            holder.smallIconView.setVisibility(View.VISIBLE);
                            // Smart documents take their icon from "fileExt" through
                            // computeImageModeFlags with the flag true; other files use "ext"
                            // through computeImageMode.
                            if (searchInfo.message.isSmartDoc()) {
                                String fileExt = object.optString("fileExt");
                                holder.smallIconView.setImageResource(SearchManager.getService().computeImageModeFlags(fileExt, true));
                            } else {
                                holder.smallIconView.setImageResource(SearchManager.getService().computeImageMode(ext));
                            }
                        }
                    }
                    break;

                case SearchInfo.SEARCH_TYPE_WEB_APP:
                    // The logo and name both come from the entry's AppEntity.
                    AppEntity appEntity = searchInfo.getAppEntity();
                    holder.avatarView.setVisibility(View.GONE);
                    holder.smallIconView.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImageDefault(mContext, appEntity.getAppLogo(), holder.smallIconView, R.drawable.app_img_app_normal);
                    holder.titleView.setText(appEntity.getAppName());
                    break;

                case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC:
                    holder.avatarView.setVisibility(View.GONE);
                    holder.smallIconView.setVisibility(View.VISIBLE);
                    holder.smallIconView.setImageResource(R.drawable.search_knowledge_doc_icon);
                    holder.titleView.setText(searchInfo.getKnowledgeDocBean().title);
                    break;
                
                case SearchInfo.SEARCHTYPE_XT_ROBOT:
                    RobotSearchBean robotSearchBean = searchInfo.getRobotSearchBean();
                    holder.avatarView.setVisibility(View.GONE);
                    holder.smallIconView.setVisibility(View.VISIBLE);
                    // A missing robot bean falls back to a null image URL with the default app
                    // drawable, and to the keyword as the title.
                    ImageLoaderUtils.displayImageDefault(mContext, robotSearchBean == null ? null : robotSearchBean.robotImg, holder.smallIconView, R.drawable.app_img_app_normal);
                    holder.titleView.setText(robotSearchBean == null ? keyWord : robotSearchBean.robotName);
                    break;
            }

            // A new listener is set on every bind and captures this row's searchType, keyWord and
            // searchInfo, so a reused view opens the row it was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (searchType) {
                        // Only this message type goes through the asynchronous group check in
                        // openGroupMessage.
                        case SearchInfo.SEARCHTYPE_WEB_MSG:
                            openGroupMessage(searchInfo);
                            break;

                        case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
                        case SearchInfo.SEARCHTYPE_CONTACT:
                            SearchRouter.openPersonChat(mContext, searchInfo.person);
                            break;

                        case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
                        case SearchInfo.SEARCHTYPE_EXT_PERSON:
                            // Cooperation and external persons are reloaded by id before the chat
                            // opens. If the service returns no person, the stored person from the
                            // history entry is used instead.
                            SearchManager.getService().loadPerson(mContext, searchInfo.person.id, new SearchHost.PersonCallback() {
                                @Override
                                public void onPersonSelected(PersonDetail personDetail) {
                                    if (personDetail != null) {
                                        SearchRouter.openPersonChat(mContext, personDetail);
                                    } else {
                                        SearchRouter.openPersonChat(mContext, searchInfo.person);
                                    }
                                }
                            });
                            break;

                        case SearchInfo.SEARCHTYPE_CHAT: {
                            SearchRouter.openGroupChat(mContext, searchInfo.group);
                            break;
                        }

                        case SearchInfo.SEARCHTYPE_PUBLICACCOUNT: {
                            SearchRouter.openGroupChatForAdmin(mContext, searchInfo.group);
                            break;
                        }

                        case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG:
                        case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT:
                            // Uses the type stored in searchInfo rather than the row's searchType,
                            // and posts it with the keyword on the default EventBus for
                            // subscribers to pick up.
                            SearchKeywordEvent searchKeywordEvent = new SearchKeywordEvent(searchInfo.searchType, keyWord);
                            org.greenrobot.eventbus.EventBus.getDefault().post(searchKeywordEvent);
                            break;

                        case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE:
                        case SearchInfo.SEARCHTYPE_WEB_YUN_FILE:
                        case SearchInfo.SEARCHTYPE_WEB_FILE:
                            // Without a message there is nothing to open, but the listener below
                            // is still notified.
                            if (searchInfo.message == null) {
                                break;
                            }
                            if (searchInfo.message.isSmartDoc()) {
                                // A smart document with a blank paramJson opens nothing.
                                if (!StringUtils2.isBlank(searchInfo.message.paramJson)) {
                                    JSONObject param = new JSONObject();
                                    try {
                                        param = new JSONObject(searchInfo.message.paramJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // A parse failure leaves param empty, so the web page is
                                    // opened with an empty url, name and app id.
                                    String webPageUrl = param.optString("webpageUrl");
                                    String appName = param.optString("appName");
                                    String appid = param.optString("lightAppId");
                                    SearchRouter.openWebPage(mContext, webPageUrl, appName, appid);
                                }
                            } else {
                                SearchRouter.openFilePreview(mContext, searchInfo);
                            }
                            break;

                        case SearchInfo.SEARCH_TYPE_WEB_APP:
                            AppEntity appEntity = searchInfo.getAppEntity();
                            // App managers get the app detail page; everyone else opens the app
                            // directly, which needs mContext to be an Activity because of the
                            // cast.
                            if (TeamPrefs.isAppManager()) {
                                SearchRouter.openAppDetail(mContext, appEntity);
                            } else {
                                AppCenterServiceFacade.openAppSimple((Activity) mContext, appEntity);
                            }
                            break;

                        case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC:
                            KnowledgeDocBean knowledgeDocBean = searchInfo.getKnowledgeDocBean();
                            // The document page URL is the app host, plus the detail path, plus
                            // the document id.
                            String url = AppContextHolder.getHost()
                                    + "/yzj-info/doc/detail?id=" + knowledgeDocBean.id;
                            SearchRouter.openWebPage(mContext, url, knowledgeDocBean.title, "10879");
                            break;

                        case SearchInfo.SEARCHTYPE_XT_ROBOT:
                            RobotSearchBean robotSearchBean = searchInfo.getRobotSearchBean();
                            // Returning here skips the listener notification at the end, unlike
                            // the other cases.
                            if (robotSearchBean == null) return;
                            Bundle robotBundle = new Bundle();
                            robotBundle.putString("groupId", robotSearchBean.groupId);
                            robotBundle.putString("userId", robotSearchBean.robotId);
                            robotBundle.putString("title", robotSearchBean.robotName);
                            // The robot chat is opened by route, passing its group id, the robot
                            // id as userId, and the robot name as title.
                            Router.route(mContext, "cloudhub://chat/activity").withBundle(robotBundle).navigate();
                            break;

                        default:
                            break;
                    }

                    // Runs after every case except the robot early return, so the caller learns of
                    // the tap even when no screen was opened.
                    if (listener != null) {
                        listener.onItemClick(holder.itemView);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(HistoryItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rows with the given list's entries. It does not notify the RecyclerView, so
     * callers must refresh it themselves, and a null list throws.
     */
    public void setHistory(List<SearchHistory> list) {
        historyList.clear();
        historyList.addAll(list);
    }

    @Override
    public int getItemCount() {
        return historyList == null ? 0 : historyList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates HistoryViewHolder instances.
        bindViewHolder((HistoryViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    /**
     * Holds the row's avatar image, small icon, title and divider; bindViewHolder shows one of the
     * two images depending on the row type.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public ImageView smallIconView;
        public TextView titleView;
        public View dividerView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_head_history);
            smallIconView = (ImageView) itemView.findViewById(R.id.iv_head_history_small);
            titleView = (TextView) itemView.findViewById(R.id.tv_title_history);
            dividerView = itemView.findViewById(R.id.diverLine);
        }
    }

    /**
     * Receives the tapped row's view after the item's own navigation has been started.
     */
    public interface HistoryItemClickListener {
        void onItemClick(View view);
    }
}
