/*
 * Activity-scoped view model that runs group file searches and publishes each outcome through a
 * LiveData. search keeps the id returned by the searcher so that release can cancel that request.
 * A failed search shows a toast and posts null, so observers must treat a null value as a failure.
 * The helpers are built lazily on first access.
 */
package com.galvonex.chatfile.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.chatfile.callback.SearchResultCallback;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.galvonex.chatfile.operation.ChatFileSearcher;
import com.galvonex.chatfile.data.response.GFSearchResult;
import com.galvonex.chatfile.operation2.FileOperationHelper;

public class GFSearchViewModel extends AndroidViewModel {

    private ChatFileSearcher searchManager;
    /**
     * Id of the most recent search, "-1" until search first runs. Each new search overwrites it,
     * and release passes only this latest id to cancelRequests.
     */
    private String searchRequestId = "-1";
    private FileCache fileSource;
    protected FileOperationHelper fileCache;

    /**
     * Created in the constructor, so getSearchResult never returns null; the callbacks in search
     * feed it.
     */
    private MutableLiveData<GFSearchResult> searchResult;

    public GFSearchViewModel(@NonNull Application application) {
        super(application);
        searchResult = new MutableLiveData<>();
    }

    public static GFSearchViewModel obtain(@NonNull FragmentActivity activity) {
        return ViewModelProviders.of(activity)
                .get(GFSearchViewModel.class);
    }

    public MutableLiveData<GFSearchResult> getSearchResult() {
        return searchResult;
    }

    public FileCache getFileSource() {
        if (fileSource == null) {
            fileSource = new FileCache();
        }
        return fileSource;
    }

    public ChatFileSearcher getSearchManager() {
        if (searchManager == null) {
            searchManager = new ChatFileSearcher();
        }
        return searchManager;
    }


    public FileOperationHelper getFileCache() {
        if (fileCache == null) {
            fileCache = new FileOperationHelper();
        }
        return fileCache;
    }

    public void search(String groupId, String key, int type, boolean useDefValue) {
        // Both callbacks use setValue, which LiveData allows only on the main thread.
        searchRequestId = getSearchManager().searchFiles(groupId, type, key, useDefValue, new SearchResultCallback() {
            @Override
            public void onSearchFailed(int failedCode, String errorMessage) {
                ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.search_toast_tips_net_available);
                getSearchResult().setValue(null);
            }

            @Override
            public void onSearchResult(GFSearchResult kdGroupFileSearchResult) {
                getSearchResult().setValue(kdGroupFileSearchResult);
            }
        });
    }

    public void release(){
        // Does nothing if search was never run, because the searcher is created lazily.
        if (searchManager != null){
            searchManager.cancelRequests(searchRequestId);
        }
    }

}
