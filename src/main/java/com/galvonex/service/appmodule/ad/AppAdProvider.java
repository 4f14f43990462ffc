package com.galvonex.service.appmodule.ad;

import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;

import java.util.List;

/**
 * 应用广告。
 */
public interface AppAdProvider {
  /**
   * Returns the groups of ads available to the app module.
   */
  List<CommonAdList> getAdList();

  /**
   * Tells whether the given ad has already been shown.
   */
  boolean isAdShown(CommonAd commonAd);

  void clearAds();

  void addAd(CommonAd commonAd);

  void removeAd(CommonAd commonAd);

  void updateAd(CommonAd commonAd);
}
