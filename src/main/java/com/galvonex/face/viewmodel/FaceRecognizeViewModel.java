/*
 * Holds face compare outcomes as FaceCompareWrapper in LiveData. The LiveData is created empty in
 * the constructor and shared at activity scope.
 */
package com.galvonex.face.viewmodel;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.galvonex.face.data.wrapper.FaceCompareWrapper;

public class FaceRecognizeViewModel extends AndroidViewModel {

    private MutableLiveData<FaceCompareWrapper> compareWrapperLiveData;

    public FaceRecognizeViewModel(Application app) {
        super(app);
        compareWrapperLiveData = new MutableLiveData<>();
    }

    /**
     * 获取视图模型
     * @param activity 当前页面
     * @return 视图模型
     */
    public static FaceRecognizeViewModel obtainViewModel(FragmentActivity activity) {
        // Scoped to the activity, so its fragments share one instance.
        return ViewModelProviders.of(activity).get(FaceRecognizeViewModel.class);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
