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

  // ---- the same operations under the names the app-center screens use

  default List<CommonAdList> fetchAds() {
    return getAdList();
  }

  /**
   * Drops cached ads so that the next getAdList reads them afresh.
   */
  default void prepareAdList() {
    clearAds();
  }

  default void preloadAds() {
    getAdList();
  }

  default boolean isAdValid(CommonAd commonAd) {
    return isAdShown(commonAd);
  }

  default void onAdShow(CommonAd commonAd) {
    addAd(commonAd);
  }

  default void onAdClick(CommonAd commonAd) {
    removeAd(commonAd);
  }

  default void onAdClose(CommonAd commonAd) {
    updateAd(commonAd);
  }
}
