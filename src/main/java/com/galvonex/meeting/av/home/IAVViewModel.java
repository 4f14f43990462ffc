/*
 * Contract the meeting screen uses to drive its ViewModel: lifecycle forwarding, float-ball
 * permission, cutout height, live pause and resume, closing and access to the observed data
 * instance.
 */
package com.galvonex.meeting.av.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

/**
 * Extending Serializable marks every implementation as serializable.
 */
public interface IAVViewModel extends Serializable {

    /**
     * 设置是否是创建者
     */
    boolean isCreator();

    /**
     * 请求浮标空间
     * @param activity
     */
    void askToFloatBall(FragmentActivity activity);

    /**
     * 通过系统界面的切换来显示
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 监听配置项的变D化
     */
    void onConfigurationChanged(Activity activity);

    void onNewIntent();

    /**
     * 得到各种各样的数据信息
     */
    AbsAVDataInstance getBaseDataInstance();

    /**
     * 通过设置切换的高度来设定高度的切换
     * @param cutoutHeight
     */
    void setCutoutHeight(int cutoutHeight);

    /**
     * 页面暂停处理
     */
    void pauseLive();

    void resumeLive();

    /**
     * 通知的回收
     */
    void update();

    /**
     * 直接进行登陆连接
     */
    void loginAndJoin();

    /**
     * 关闭页面
     */
    void close();

    /**
     * In AbsAVViewModelImpl this only posts a confirmation dialog; the teardown is done by close.
     */
    void readyClose();

    /**
     * refresh the data
     * 刷新数据
     */
    void refresh();


}
