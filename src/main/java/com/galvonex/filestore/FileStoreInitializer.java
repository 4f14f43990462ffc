/*
 * One setup routine for the file store. It configures image loading, resets two user preference
 * values, resets the shared database manager and clears cached data. It then starts a message
 * update through RxThreads and shows a success toast when that update emits. The steps run in the
 * order written; only the update result and the toast are handled through the reactive callbacks.
 */
package com.galvonex.filestore;

import android.app.Application;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.DatabaseManager;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.integration.GlideConfiguration;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.MessageService;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.filemanager.api.core.advanced.AdvancedInvoker;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 初始化文件仓库的业务逻辑
 * 包括：
 * 1、图片库的基本配置
 */
public class FileStoreInitializer implements AdvancedInvoker {

    @Override
    public void runAdvancedBusiness() {
        Application application = AppContextHolder.getApplication();
        //(1) 初始化图片加载库基础业务
        GlideConfiguration.initBasic(application);
        // The advanced configuration runs after the basic one, on the same Application instance.
        GlideConfiguration.initAdvanced(application);
        //联系人上传时间置0
        UserPrefs.setLastUploadContactTimeNew(0);
        //好友变更状态字符串置空
        UserPrefs.saveContactExtFriendUpdateTime("");

        // This runs after the preference resets and before the cache clean.
        DatabaseManager.getInstance().reset();

        //清除缓存
        CacheCleaner.clean();

        // The source emits the value of MessageService.update() once and then completes. The
        // consumer gets that value.
        RxThreads.subscribeAsync(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // RxJava 2 rejects null in onNext. If update() returned null, the consumer would
                // never get a value and no toast would appear.
                e.onNext(MessageService.update());
                e.onComplete();
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object result) throws Exception {

                // The emitted result is ignored. The same toast appears whatever value the update
                // returned.
                ToastUtils2.show(MelvenixApplication.getContext(), R.string.group_robot_create_tip_update_success);
            }
        });
    }
}
