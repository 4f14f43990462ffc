package com.galvonex.todonoticenew.search.model;

import android.app.Application;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.todonoticenew.data.TodoNoticeListResult;
import com.galvonex.todonoticenew.search.source.remote.TodoSearchRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class TodoSearchViewModel extends AndroidViewModel {

    /**
     * A successful search sets the parsed result and a failed one sets null, so observers must
     * handle null.
     */
    private MutableLiveData<TodoNoticeListResult> resultLiveData = new MutableLiveData<>();

    private String keyword;
    /**
     * Starts at 1 and is sent as the page number; resetSearch and onCleared put it back to 1.
     */
    private int page = 1;
    private int type;
    private int queryTodoType;

    private Disposable searchDisposable;

    public TodoSearchViewModel(Application application) {
        super(application);
    }

    /**
     * Only moves the counter and sends nothing: page 1, then nextPage(), then search() requests
     * page 2.
     */
    public void nextPage() {
        page++;
    }

    /**
     * Keyword and types are kept, so the next search() repeats the same query from page 1.
     */
    public void resetSearch() {
        page = 1;
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    public MutableLiveData<TodoNoticeListResult> getResultLiveData() {
        return resultLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        keyword = null;
        page = 1;
    }

    public void search() {
        TodoSearchRequest request = new TodoSearchRequest();
        request.keyword = keyword;
        request.page = page;
        request.todoType = type;
        request.queryTodoType = queryTodoType;

        // Each call disposes the previous search before replacing searchDisposable, so only the most
        // recent search can deliver results or be cancelled by resetSearch or onCleared.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        searchDisposable = NetworkManager.getInstance()
                .rxRequest(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<TodoNoticeListResult>>() {
                    @Override
                    public void accept(Response<TodoNoticeListResult> response) throws Exception {
                        if (response.isSuccess()) {
                            getResultLiveData().setValue(response.getResult());
                        } else {
                            getResultLiveData().setValue(null);
                            Toast.makeText(getApplication(), response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setQueryTodoType(int queryTodoType) {
        this.queryTodoType = queryTodoType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
