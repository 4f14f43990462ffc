package com.galvonex.todonoticenew.model;

import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response.ResponseCallback;
import com.galvonex.todo.res.R;
import com.galvonex.todonoticenew.category.TagQuery;
import com.galvonex.todonoticenew.category.TodoCategory;
import com.galvonex.todonoticenew.data.QuickApprovalResult;
import com.galvonex.todonoticenew.data.TodoNoticeListResult;
import com.galvonex.todonoticenew.request.QuickApprovalRequest;
import com.galvonex.todonoticenew.request.TodoNoticeActionRequest;
import com.galvonex.todonoticenew.request.TodoNoticeListRequest;
import com.galvonex.todonoticenew.request.TodoNoticeOneKeyDealRequest;
import com.galvonex.todonoticenew.request.TodoNoticeTagRequest;
import com.galvonex.todonoticenew.request.TodoNoticeTagResult;
import com.galvonex.todonoticenew.request.TodoTransformLaterRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TodoNoticeViewModel extends AndroidViewModel {

    /**
     * Sent unchanged in every list request until setAppId replaces it.
     */
    private String appId = "";
    private int todoType;
    private int queryTodoType;

    /**
     * Starts at -1 and is copied into every list request until setOrder changes it.
     */
    private int order = -1;

    private MutableLiveData<TagQuery> tagListLiveData = new MutableLiveData<>();

    /**
     * Returns the field itself, not a copy, so callers see and change the same set.
     */
    public Set<String> getSelectedSourceIds() {
        return selectedSourceIds;
    }

    private MutableLiveData<TodoNoticeListResult> noticeListLiveData = new MutableLiveData<>();

    private MutableLiveData<QuickApprovalResult> approvalResultLiveData = new MutableLiveData();

    private MutableLiveData<String> dealResultLiveData = new MutableLiveData();

    private MutableLiveData<String> laterResultLiveData = new MutableLiveData();

    private MutableLiveData<Boolean> oneKeyDealLiveData = new MutableLiveData();

    //选中的待办id
    private Set<String> selectedSourceIds = new HashSet<>();

    public MutableLiveData<TagQuery> getTagListLiveData() {
        return tagListLiveData;
    }


    public MutableLiveData<TodoNoticeListResult> getNoticeListLiveData() {
        return noticeListLiveData;
    }

    public MutableLiveData<QuickApprovalResult> getApprovalResultLiveData() {
        return approvalResultLiveData;
    }

    public MutableLiveData<String> getDealResultLiveData() {
        return dealResultLiveData;
    }

    public MutableLiveData<String> getLaterResultLiveData() {
        return laterResultLiveData;
    }

    public MutableLiveData<Boolean> getOneKeyDealLiveData() {
        return oneKeyDealLiveData;
    }

    public TodoNoticeViewModel(Application application) {
        super(application);
    }

    public void loadTags() {
        final int requestTodoType = todoType;
        final int requestQueryTodoType = queryTodoType;
        TodoNoticeTagRequest request = new TodoNoticeTagRequest(new ResponseCallback<TodoNoticeTagResult>() {

            protected void handleTagResult(TodoNoticeTagResult tagResult) {
                TagQuery tagQuery = new TagQuery();
                // These fields are captured when the request is sent, so the TagQuery matches
                // what was requested even if a setter is called in between.
                tagQuery.todoType = requestTodoType;
                tagQuery.queryTodoType = requestQueryTodoType;


                // The local "all" tag always comes first. For example, two server categories give
                // the list [all, c1, c2], with only "all" marked selected.
                List<TodoCategory> list = createDefaultTags();
                // An empty or null category list posts only the default list. An error posts
                // nothing, so observers keep whatever tag list they had before.
                if (!CollectionUtils2.isEmpty(tagResult.getCategories())) {
                    list.addAll(tagResult.getCategories());
                }
                tagQuery.list = list;
                tagListLiveData.setValue(tagQuery);


            }

            @Override
            protected void onSuccess(TodoNoticeTagResult tagResult) {
                handleTagResult(tagResult);
            }

            @Override
            protected void onError(NetworkException e) {

            }
        });
        // Both this request and the TagQuery built in the callback use the field values read
        // during this same call.
        request.setTodoType(todoType);
        request.setQueryTodoType(queryTodoType);

        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Each call builds a new object with an empty tag id, the localized "all" name and the
     * selected flag on. Changing the selection in one list therefore never affects another list.
     */
    public static TodoCategory createAllTag() {
        TodoCategory allTag = new TodoCategory();
        allTag.setTagId("");
        allTag.setTagName(ResourceUtils.getString2(R.string.todo_notice_tag_all));
        allTag.setSelect(true);
        return allTag;
    }

    /**
     * Returns a new mutable ArrayList so that loadTags can append the server categories to it.
     */
    public static List<TodoCategory> createDefaultTags() {
        List<TodoCategory> categoryList = new ArrayList<>();
        categoryList.add(createAllTag());
        return categoryList;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setQueryTodoType(int queryTodoType) {
        this.queryTodoType = queryTodoType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTodoType(int todoType) {
        this.todoType = todoType;
    }

    /**
     * A duplicate id is ignored by the set.
     */
    public void addSelectedSourceId(String sourceId) {
        selectedSourceIds.add(sourceId);
    }


    public void loadNoticeList(String todoSourceId, int udfDirection) {
        TodoNoticeListRequest request = new TodoNoticeListRequest(new ResponseCallback<TodoNoticeListResult>() {

            @Override
            protected void onError(NetworkException e) {
                // A toast appears only when the error carries a non-empty message, but null is
                // posted in every error case.
                if (e != null && !TextUtils.isEmpty(e.getErrorMessage())) {
                    Toast.makeText(getApplication(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                noticeListLiveData.setValue(null);
            }

            protected void handleNoticeList(TodoNoticeListResult todoNotices) {
                noticeListLiveData.setValue(todoNotices);
            }

            @Override
            protected void onSuccess(TodoNoticeListResult todoNotices) {
                handleNoticeList(todoNotices);
            }
        });

        request.appId = appId;
        request.todoType = todoType;
        request.todoSourceId = todoSourceId;
        request.direction = udfDirection;
        request.queryTodoType = queryTodoType;
        request.order = order;

        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * The ids go straight into the request constructor. Observers receive the server's result on
     * success, or null on error.
     */
    public void quickApprove(List<String> todoSourceIds) {
        QuickApprovalRequest request = new QuickApprovalRequest(todoSourceIds, new ResponseCallback<QuickApprovalResult>() {

            @Override
            protected void onError(NetworkException e) {
                approvalResultLiveData.setValue(null);
            }

            protected void handleResult(QuickApprovalResult quickApprovalResult) {

                approvalResultLiveData.setValue(quickApprovalResult);
            }

            @Override
            protected void onSuccess(QuickApprovalResult quickApprovalResult) {
                handleResult(quickApprovalResult);
            }
        });

        NetworkManager.getInstance().sendRequest(request);


    }

    /**
     * Sets only the read flag. Success and error are both ignored, so callers get no confirmation.
     */
    public void markRead(String todosourceid) {
        TodoNoticeActionRequest request = new TodoNoticeActionRequest(new ResponseCallback<Void>() {

            @Override
            protected void onError(NetworkException e) {

            }

            @Override
            protected void onSuccess(Void poster) {

            }
        });

        request.todosourceid = todosourceid;
        request.read = 1;

        NetworkManager.getInstance().sendRequest(request);

    }


    /**
     * 消息/公告 处理：更新成已读状态，删除该条数据
     */
    public void dealAndRemove(String todosourceid) {
        // Sends the same deal, read and delete flags as dealNotice but reports no outcome.
        TodoNoticeActionRequest request = new TodoNoticeActionRequest(new ResponseCallback<Void>() {

            @Override
            protected void onError(NetworkException e) {
            }

            @Override
            protected void onSuccess(Void poster) {
            }
        });

        request.todosourceid = todosourceid;
        request.deal = 1;
        request.read = 1;
        request.delete = 1;

        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * On success, posts the handled id so observers can tell which item finished, and shows a
     * confirmation toast. On error, posts null and shows the exception's message.
     */
    public void dealNotice(String todoSourceId) {
        TodoNoticeActionRequest request = new TodoNoticeActionRequest(new ResponseCallback<Void>() {

            @Override
            protected void onError(NetworkException e) {
                dealResultLiveData.setValue(null);
                Toast.makeText(getApplication(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(Void poster) {
                dealResultLiveData.setValue(todoSourceId);
                Toast.makeText(getApplication(), R.string.todo_notice_toast_tips5, Toast.LENGTH_SHORT).show();
            }
        });

        request.todosourceid = todoSourceId;
        request.deal = 1;
        request.read = 1;
        request.delete = 1;

        NetworkManager.getInstance().sendRequest(request);
    }

    // 一键处理
    public void oneKeyDeal() {
        TodoNoticeOneKeyDealRequest request = new TodoNoticeOneKeyDealRequest(todoType, new ResponseCallback<Void>() {
            @Override
            protected void onError(NetworkException e) {
                oneKeyDealLiveData.setValue(false);
            }

            @Override
            protected void onSuccess(Void aVoid) {
                oneKeyDealLiveData.setValue(true);
            }
        });
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * On success, posts the moved id. On error, posts null and shows a fixed toast.
     */
    public void transformToLater(String todoSourceId) {
        TodoTransformLaterRequest request = new TodoTransformLaterRequest(new ResponseCallback<Void>() {

            @Override
            protected void onError(NetworkException e) {
                laterResultLiveData.setValue(null);
                Toast.makeText(getApplication(), R.string.todo_notice_toast_tips6, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(Void poster) {
                laterResultLiveData.setValue(todoSourceId);
            }
        });

        request.todosourceid = todoSourceId;

        NetworkManager.getInstance().sendRequest(request);
    }


    /**
     * Does nothing beyond the superclass. Requests already sent are not cancelled here.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
