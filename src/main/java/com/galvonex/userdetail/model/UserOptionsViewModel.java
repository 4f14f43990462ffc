/*
 * Supplies lists of selectable options for profile fields, keyed by field key, either from JSON
 * files bundled in the app assets or from the server. Each key gets its own LiveData holder,
 * created lazily by getOptionsLiveData and kept for the ViewModel's lifetime; both load methods
 * publish into that holder on the main thread. The loaders look the holder up with a plain map
 * get, so getOptionsLiveData must be called for a key before a load result for that key arrives,
 * as UserOptionsActivity does by observing first.
 */
package com.galvonex.userdetail.model;

import android.app.Application;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.common.util.StreamUtils;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.userdetail.data.UserOption;
import com.galvonex.userdetail.source.remote.ListOptionByKeysRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserOptionsViewModel extends AndroidViewModel {

    private Map<String, MutableLiveData<List<UserOption>>> optionsLiveDataMap = new HashMap<>();

    public UserOptionsViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * Repeated calls with the same key return the same holder, so observers and loaders share it.
     */
    public MutableLiveData<List<UserOption>> getOptionsLiveData(String key) {
        if (!optionsLiveDataMap.containsKey(key)) {
            MutableLiveData<List<UserOption>> liveData = new MutableLiveData<>();
            optionsLiveDataMap.put(key, liveData);
        }
        return optionsLiveDataMap.get(key);
    }

    public void loadOptionsFromAssets(String key) {
        Observable.create(new ObservableOnSubscribe<InputStream>() {
            @Override
            public void subscribe(ObservableEmitter<InputStream> emitter) throws Exception {
                // For example, key "nation" opens static_json/nation.json inside the assets; a
                // missing file throws here and ends in the error toast below.
                String fileName = "static_json/" + key + ".json";
                InputStream inputStream = getApplication().getAssets().open(fileName);
                emitter.onNext(inputStream);
            }
        }).map(new Function<InputStream, List<UserOption>>() {
            @Override
            public List<UserOption> apply(InputStream inputStream) throws Exception {
                // Opening, reading and parsing all run on the io scheduler; only the delivery
                // below switches to the main thread, which LiveData.setValue requires.
                String content = StreamUtils.readString(inputStream, "utf-8");
                return JsonUtils.parseList(content, UserOption.class);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserOption>>() {
                    @Override
                    public void accept(List<UserOption> options) throws Exception {
                        optionsLiveDataMap.get(key).setValue(options);
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure, whether from opening, reading or parsing, shows the same
                        // generic message and leaves the holder unchanged.
                        Toast.makeText(getApplication(), ResourceUtils.getString2(R.string.ext_270), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void loadOptionsFromServer(String key) {
        ListOptionByKeysRequest request = new ListOptionByKeysRequest();
        request.key = key;
        NetworkManager.getInstance().toObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<List<UserOption>>>() {
                    @Override
                    public void accept(Response<List<UserOption>> response) throws Exception {
                        // A successful but empty result publishes nothing and shows no message;
                        // only a response carrying an error shows a toast.
                        if (response.isSuccess() && !CollectionUtils2.isEmpty(response.getResult())) {
                            optionsLiveDataMap.get(key).setValue(response.getResult());
                        } else if (response.getError() != null) {
                            Toast.makeText(getApplication(), response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
