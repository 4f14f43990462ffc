/*
 * Runs searches inside one group. search() picks a request class from an integer type and queues
 * it on the shared NetworkManager. loadLatestFiles() and loadFilterOptions() fill two cached lists
 * later, from their callbacks. getLatestFiles() stays null until the latest-files request
 * succeeds. release() empties both caches and sets them to null, so a later getLatestFiles()
 * returns null until loadLatestFiles() completes again.
 */
package com.galvonex.search.ingroup.model;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.module.search.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.search.data.SearchDispatcher;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;
import com.galvonex.search.file.filter.FileFilterOption;
import com.galvonex.search.ingroup.model.remote.SearchGroupChatRecordRequest;
import com.galvonex.search.ingroup.model.remote.SearchGroupFileRequest;
import com.galvonex.search.ingroup.model.remote.SearchGroupLastedFileRequest;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class GroupSearchManager {

    private static GroupSearchManager instance;
    private static final Object lock = new Object();

    /**
     * Replaced wholesale by the success callback of loadLatestFiles(). A failed request leaves the
     * previous value, or null, in place.
     */
    private List<SearchInfo> latestFiles;
    /**
     * Starts empty. On success it is swapped for the list returned by loadLastSenders, which then
     * gets one extra entry. release() sets it to null.
     */
    private List<FileFilterOption> filterOptions = new ArrayList<>();

    public static GroupSearchManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new GroupSearchManager();
            }
        }
        return instance;
    }

    /**
     * When the type is neither 1 nor 2, nothing is queued and the callback is never invoked.
     */
    public void search(int type, JSONObject jsonObject, Response.ResponseCallback<SearchInfoResult> callback) {
        Request request = createRequest(type, jsonObject, callback);
        if (request != null) {
            NetworkManager.getInstance().enqueue(request);
        }
    }

    public List<SearchInfo> getLatestFiles() {
        return latestFiles;
    }

    /**
     * Each list is cleared before the reference is dropped. Because getLatestFiles() hands out the
     * same object, this also empties any list a caller obtained earlier.
     */
    public void release() {
        if (latestFiles != null) {
            latestFiles.clear();
            latestFiles = null;
        }
        if (filterOptions != null) {
            filterOptions.clear();
            filterOptions = null;
        }
    }

    public void loadLatestFiles(String groupId) {
        SearchGroupLastedFileRequest request = new SearchGroupLastedFileRequest(new Response.ResponseCallback<List<SearchInfo>>() {
            @Override
            protected void onFail(NetworkException e) {

            }

            @Override
            protected void onSuccess(List<SearchInfo> data) {
                latestFiles = data;
            }
        });

        // Both offsets start at 0, so the results begin from the first entry, and limit caps them
        // at six items.
        request.put("groupId", groupId);
        request.put("fileOffset", "0");
        request.put("folderOffset", "0");
        request.put("type", "searchDoc");
        request.put("limit", "6");
        NetworkManager.getInstance().enqueue(request);
    }

    public void loadFilterOptions(String groupId) {
        // Asks for the last three senders of the group. On success the returned list itself
        // becomes filterOptions and gets one more entry appended. With three senders returned,
        // filterOptions holds four entries.
        SearchDispatcher.loadLastSenders(groupId, 3, new Consumer<Response<List<FileFilterOption>>>() {
            @Override
            public void accept(Response<List<FileFilterOption>> response) {
                if (response.isSuccess() && response.getResult() != null) {
                    filterOptions = response.getResult();
                    // Extra entry that stands for all remaining senders
                    FileFilterOption others = new FileFilterOption();
                    others.name = ResourceUtils.getString(R.string.search_filter_other_text);
                    others.sender = "other";
                    filterOptions.add(others);
                }
            }
        });
    }

    /**
     * Type 1 selects chat-record search and type 2 selects file search. Both send jsonObject as
     * the request body, and any other value yields null.
     */
    private Request createRequest(int type, JSONObject jsonObject, Response.ResponseCallback<SearchInfoResult> callback) {
        if (type == 1) {
            return new SearchGroupChatRecordRequest(callback, jsonObject);
        } else if (type == 2) {
            return new SearchGroupFileRequest(callback, jsonObject);
        }
        return null;
    }

}
