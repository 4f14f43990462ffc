/*
 * Exposes the outcome of a face enrollment to the UI through LiveData. enrollFace calls
 * FaceCompareApi.enroll and publishes each reply as a FaceEnrollWrapper, which holds the flag,
 * status, error code, message, photo id and parsed data.
 */
package com.galvonex.face.viewmodel;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.galvonex.face.api.CompareCallback;
import com.galvonex.face.api.CompareResult;
import com.galvonex.face.data.FaceEnrollData;
import com.galvonex.face.data.wrapper.FaceEnrollWrapper;
import com.galvonex.face.util.api.FaceCompareApi;

public class FaceEnrollViewModel extends AndroidViewModel {

    /**
     * Created once in the constructor and never replaced, so observers can subscribe before any
     * enrollment starts.
     */
    private MutableLiveData<FaceEnrollWrapper> enrollWrapperLiveData;

    public FaceEnrollViewModel(Application app) {
        super(app);
        enrollWrapperLiveData = new MutableLiveData<>();
    }

    /**
     * 获取视图模型
     *
     * @param activity 当前页面
     * @return 视图模型
     */
    public static FaceEnrollViewModel obtainViewModel(FragmentActivity activity) {
        // Scoped to the activity, so every fragment of that activity gets the same instance and
        // the same LiveData.
        return ViewModelProviders.of(activity).get(FaceEnrollViewModel.class);
    }

    public MutableLiveData<FaceEnrollWrapper> getEnrollWrapperLiveData() {
        return enrollWrapperLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * 上传人脸数据
     *
     * @param photoId 图片Id
     */
    public void enrollFace(String photoId) {
        // Only onEnrollResultWithId is overridden, because that is the only callback that enroll
        // invokes.
        FaceCompareApi.enroll(photoId, new CompareCallback() {
            @Override
            public void onEnrollResultWithId(boolean result, String photoId, FaceEnrollData enrollData, CompareResult compareResult) {
                // setValue must run on the main thread, so this relies on the network callback
                // being delivered there.
                enrollWrapperLiveData.setValue(FaceEnrollWrapper.wrap(result, compareResult.status, compareResult.errCode, compareResult.errorMsg, photoId, enrollData));
            }
        });
    }
}
