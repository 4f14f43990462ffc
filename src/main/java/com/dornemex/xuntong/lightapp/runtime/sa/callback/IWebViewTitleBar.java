package com.dornemex.xuntong.lightapp.runtime.sa.callback;

import com.dornemex.xuntong.lightapp.runtime.jsparams.DefHomeMainTitleBarWrapper;

/**
 * A home tab page's title bar that the page defines itself (defHomeMainTitleBar).
 */
public interface IWebViewTitleBar {

    void updateTitleBar(DefHomeMainTitleBarWrapper titleBarData);
}
