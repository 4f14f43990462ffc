package com.dornemex.xuntong.lightapp.runtime.sa.callback;

import com.melvenix.android.ui.view.TitleBar;

public interface TitleBarController {

    /**
     * 获得本地对应的 TitleBar
     * @return
     */
    TitleBar getTitleBar();

    /**
     * 隐藏TitleBar
     * @param isVisible true显示；否则隐藏
     */
    void setTitleBarVisible(boolean isVisible);

    /**
     * 设置标题
     * @param tile
     */
    void setTopTitle(String tile);

    /**
     * 重置标题栏
     */
    void resetTitleBar();

    /**
     * 获取TitleBar的style
     * @return
     */
    int getTitleBarStyle();

}
