/*
 * Holds the editable state of a group robot, namely the avatar file, name, description and upload
 * tip, as LiveData observed by AbsRobotActivity. Avatar picking goes through a helper created on
 * demand, and activity results are offered to that helper first, then matched against the name and
 * description edit codes. Subclasses can veto values through rejectName, rejectDesc and
 * interceptAvatar. They can also upload an avatar through uploadAvatar, which reports the server
 * file id to a callback.
 */
package com.galvonex.robot.abs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.config.AppConfig;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.helper.AvatarPickHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbsRobotViewModel extends AndroidViewModel {
    /**
     * Stays null until pickAvatar runs, and is replaced on each new pick.
     */
    private AvatarPickHelper activityResultHelper;

    /**
     * Set only from the picker callback, and only when interceptAvatar does not claim the file.
     */
    private MutableLiveData<File> avatarFileData = new MutableLiveData<>();
    protected MutableLiveData<String> nameData = new MutableLiveData<>();
    protected MutableLiveData<String> descData = new MutableLiveData<>();
    protected MutableLiveData<String> uploadTipData = new MutableLiveData<>();


    public AbsRobotViewModel(Application application) {
        super(application);
    }

    /**
     * The avatar helper gets the first chance at any result. Code 1001 carries a NAME extra and
     * 1002 a DESC extra. Either code counts as handled even when data is null or the value is
     * rejected, so callers stop looking.
     */
    public boolean handleActivityResult(int requestCode, Intent data) {
        if (activityResultHelper != null && activityResultHelper.handleActivityResult(requestCode, data)) {
            return true;
        }
        if (requestCode == 1001) {
            if (data != null) {
                String name = data.getStringExtra("NAME");
                if (!rejectName(name)) {
                    nameData.setValue(name);
                }
            }
            return true;
        } else if (requestCode == 1002) {
            if (data != null) {
                String desc = data.getStringExtra("DESC");
                if (!rejectDesc(desc)) {
                    descData.setValue(desc);
                }

            }
            return true;
        }
        return false;
    }


    /**
     * Setting the tip first makes the activity show the loading dialog. Every failure path sets
     * the tip back to null, which dismisses it.
     */
    protected void uploadAvatar(String path, final UploadCallback callback) {
        uploadTipData.setValue(ResourceUtils.getStringById(R.string.group_robot_create_tip_upload));

        // The upload host for the "avatar" business type depends on whether the app is in mixed
        // mode.
        String uploadHost = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "avatar");
        SendShareLocalFileRequest request = new SendShareLocalFileRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                // The raw callback is untyped, so the result is cast to the list of uploaded file
                // infos.
                handleFiles((List<KdFileInfo>) result);
            }

            @Override
            protected void onError(NetworkException error) {
                uploadTipData.setValue(null);
            }

            protected void handleFiles(List<KdFileInfo> kdFileInfos) {
                if (CollectionUtils.isEmpty(kdFileInfos)) {
                    uploadTipData.setValue(null);
                    return;
                }
                // Only the first uploaded file's id is reported, which matches the single path
                // that is uploaded.
                callback.onUploaded(kdFileInfos.get(0).getFileId());
            }
        }, uploadHost);
        request.setFilePaths(Collections.singletonList(path));
        request.setTag(request.toString());
        request.setBizType("avatar");
        request.setOpenFile(true);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Subclasses return true to consume a picked file themselves, which stops it from being
     * published to avatarFileData.
     */
    protected boolean interceptAvatar(File file) {
        return false;
    }

    void pickAvatar(Activity activity) {
        activityResultHelper = new AvatarPickHelper(activity);
        activityResultHelper.showPickerDialog(new AvatarPickHelper.PhotoCallback() {
            @Override
            public void onFileReady(File file) {
                if (!interceptAvatar(file)) {
                    avatarFileData.setValue(file);
                }
            }
        });
    }

    public MutableLiveData<File> getAvatarData() {
        return avatarFileData;
    }

    public MutableLiveData<String> getNameData() {
        return nameData;
    }

    public MutableLiveData<String> getDescData() {
        return descData;
    }

    MutableLiveData<String> getUploadTipData() {
        return uploadTipData;
    }

    /**
     * Both hooks accept every value by default, including null.
     */
    protected boolean rejectName(String name) {
        return false;
    }

    protected boolean rejectDesc(String desc) {
        return false;
    }


    public interface UploadCallback {
        void onUploaded(String fileId);
    }
}
