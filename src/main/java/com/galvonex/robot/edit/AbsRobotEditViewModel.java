/*
 * Shared submit logic for the robot name and description editors. submit rejects an empty value
 * with a subclass-specific tip, then lets handleUpdate decide whether the value is sent anywhere.
 * When handleUpdate returns false, the value goes straight onto resultLiveData for the page to
 * return. Subclasses that return true must publish a result themselves. loadingLiveData carries a
 * loading tip, or null to hide it.
 */
package com.galvonex.robot.edit;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melvenix.android.util.ToastUtils2;

/**
 * Description：机器人编辑 name 、 desc 抽象父类ViewModel
 */
public abstract class AbsRobotEditViewModel extends AndroidViewModel {

    private MutableLiveData<String> resultLiveData = new MutableLiveData<>();
    private MutableLiveData<String> loadingLiveData = new MutableLiveData<>();

    public AbsRobotEditViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<String> getResultLiveData() {
        return resultLiveData;
    }

    public MutableLiveData<String> getLoadingLiveData() {
        return loadingLiveData;
    }

    protected abstract String getEmptyTip();

    /**
     * Declared final so every subclass keeps the empty check ahead of handleUpdate.
     */
    public final void submit(String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils2.showToastText(getApplication(), getEmptyTip());
            return;
        }

        //是否需要发出更新请求
        boolean hasUpdate = handleUpdate(value);
        if (!hasUpdate) {
            // 直接使用结果回调+关闭页面
            resultLiveData.setValue(value);
        }
    }


    /**
     * 处理更新
     *
     * @param value name 或 desc
     * @return true : 已处理或 交由子类处理 ； false : 交由父类处理
     */
    protected boolean handleUpdate(String value) {
        return false;
    }
}
