/*
 * Fetches ads for a display location from the server, caches them as JSON files and pictures under
 * one ads directory, and hands matching ads to subscribers through BusProvider. loadAds and
 * loadAllAds run the request in a callback's run step, keep the result in a field of that
 * callback, and read it again in onSuccess to update TeamPrefs timestamps and post or download
 * ads. Ad lists are written to files named after a module plus "_ads.tmp", which clearAdCache,
 * hasCachedAds and readCachedAds look up by location. Pictures live at cacheDir plus the image key
 * plus the location, as buildCachePath builds them.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.AdDao;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.integration.ImageCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.emp.net.message.mcloud.AdsRequest;
import com.galvonex.common.util.FileUtils2;
import org.apache.commons.io.FileUtils;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.SyncStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 启动页、 新首页广告辅助类
 */

public class LoadingHelper {
	/**
	 * Ads directory shared by every path in this class; paths append names to it directly, with no
	 * separator added here.
	 */
	private static final String cacheDir = PathUtils.getAdsDir();

	static {
		// Created once when the class loads, so later writes into the directory can find it.
		new File(cacheDir).mkdirs();
	}

	/**
	 * 清除广告图片缓存(异步)
	 */
	public static void clearCacheAsync() {
		// Hands clearCacheFiles to BackgroundTask with empty success and failure callbacks, so the
		// caller is not told when deletion finishes or fails.
		BackgroundTask.runInBackground(null,
				new BackgroundTask.NetworkTaskCallback<Object>() {
					@Override
					public void onSuccess(Object result) {
					}

					@Override
					public void onFail(Object params, AbsException errMsg) {
					}

					@Override
					public void run(Object arg0) throws AbsException {
						clearCacheFiles();
					}
				});
	}

	/**
	 * 清除广告图片缓存
	 */
	public static void clearCacheFiles() {
		File dir = new File(cacheDir);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			// Only plain files are deleted; subdirectories and their contents are kept.
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Gives the same path that cacheImage copies to; for location "index" the path ends in the
	 * image key followed by index.
	 */
	public static String buildCachePath(String url, String location) {
		com.attosoft.imagechoose.compat.DefaultImageChooserCompat compat = new com.attosoft.imagechoose.compat.DefaultImageChooserCompat();
		String imageKey = compat.getCacheFileName(url);
		return cacheDir + imageKey + location;
	}

	/**
	 * Moves a picture already fetched for url from the image cache into the ads directory under
	 * its location-specific name.
	 */
	public static void cacheImage(final String url, final String location) {
		BackgroundTask.runInBackground(null,
				new BackgroundTask.NetworkTaskCallback<Object>() {
					@Override
					public void onSuccess(Object result) {
					}

					@Override
					public void onFail(Object params, AbsException errMsg) {
					}

					@Override
					public void run(Object arg0) throws AbsException {
						com.attosoft.imagechoose.compat.DefaultImageChooserCompat compat = new com.attosoft.imagechoose.compat.DefaultImageChooserCompat();
						String imageKey = compat.getCacheFileName(url);
						String filePath = cacheDir + imageKey + location;
						File iconFile = ImageCacheHelper.getCachedImageFile(
								MelvenixApplication.getContext(), url);
						// Skips the copy when the image cache has no file for url or the
						// destination already exists, so an existing ads copy is never
						// overwritten.
						if (iconFile != null && iconFile.exists()
								&& !(new File(filePath).exists())) {
							if (FileUtils2
									.copyFile(iconFile, new File(filePath))) {
								// The source is deleted only after copyFile reports success, so a
								// failed copy leaves the cached image in place.
								iconFile.delete();
							}
						}
					}
				});
	}

	/**
	 * Writes only the first CommonAdList as JSON; further lists in result are not saved.
	 */
	private static void saveAdsToFile(List<CommonAdList> result) {
		if (result == null || result.isEmpty()) {
			return;
		}
		CommonAdList adData = result.get(0);
		FileOutputStream out = null;
		try {
			// The file is named from the module field, so readers that build the name from a
			// location find it only when module equals that location.
			File temp = new File(cacheDir + adData.module + "_ads.tmp");
			out = new FileOutputStream(temp);
			out.write(new Gson().toJson(adData).getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void loadAds(final String location) {
		BackgroundTask.runInBackground(null,
				new BackgroundTask.NetworkTaskCallback<Object>() {
					@Override
					public void onFail(Object params, AbsException errMsg) {
					}

					// Filled by run and read by onSuccess, which is how the fetched list passes
					// between the two steps; it stays null when the reply is not a success.
					List<CommonAdList> ads;

					@Override
					public void onSuccess(Object result) {
						if (!StringUtils2
								.isEmpty(location)) {
							// Birthday records today's date, index records nothing, and any other
							// non-empty location records the current time in milliseconds.
							if ("birthday".equals(location)) {
								//需要更新的生日广告，不需要更新其他广告
								TeamPrefs.setCommonAdsUpdateDate(DateUtil.currentDate());
							} else if (!"index".equals(location)) {
								TeamPrefs.setCommonAdsLastUpdateTime(System.currentTimeMillis());
							}
						}
						// Nothing more to do when run got no ads, including the case where it
						// already posted an empty ad.
						if (ads == null || ads.isEmpty()) {
							return;
						}
						CommonAdList list = ads.get(0);
						if (list == null || list.ads == null) {
							return;
						}
						for (CommonAd ad : list.ads) {
							if (!location.equals(ad.location)) {
								continue;
							}
							// For index, each matching ad's picture is downloaded if not yet on
							// disk and nothing is posted; e.g. three matching ads with one picture
							// already cached start two downloads.
							if ("index".equals(location)) {
								// 新首页广告缓存, 不删除缓存
								String path = ad.pictureUrl;
								if (!StringUtils2
										.isEmpty(path)) {
									com.attosoft.imagechoose.compat.DefaultImageChooserCompat compat = new com.attosoft.imagechoose.compat.DefaultImageChooserCompat();
									String imageKey = compat.getCacheFileName(path);
									String filePath = cacheDir + imageKey + location;
									if (!(new File(filePath).exists())) {
										ImageUitls.downloadImage(ad.pictureUrl,
												filePath);
									}
								}
							} else {
								// For any other location only the first matching ad is posted,
								// then the loop stops.
								BusProvider.postOnMain(ad);
								break;
							}
						}
					}

					@Override
					public void run(Object arg0) throws AbsException {
						AdsRequest request = new AdsRequest(null);
						request.location = location;
						Response response = NetworkManager
								.getInstance().performRequest(
										request);
						if (response.isSuccess()) {
							ads = (List<CommonAdList>) response.getResult();
							// An empty reply deletes that location's cached ad file and posts a
							// CommonAd carrying only the location, so subscribers can see that no
							// ad exists.
							if (ads == null || ads.isEmpty()) {
								File file = new File(cacheDir + location
										+ "_ads.tmp");
								file.delete();
								// 广告为空
								CommonAd ad = new CommonAd();
								ad.location = location;
								BusProvider.postOnMain(ad);
							} else {
								// A non-empty reply is cached to file; a reply that is not a
								// success changes nothing.
								saveAdsToFile(ads);
							}
						}
					}
				});
	}

	/**
	 * Unlike loadAds, this fetches every location at once, stores the lists through AdDao, and
	 * posts every matching ad from every list instead of just the first.
	 */
	public static void loadAllAds(final String location) {
		// Returns before any request when SyncStrategy says this location needs no refresh.
		if (!SyncStrategy.shouldRefresh(location)) {
			return;
		}
		BackgroundTask.runInBackground(null,
				new BackgroundTask.NetworkTaskCallback<Object>() {
					@Override
					public void onFail(Object params, AbsException errMsg) {
					}

					List<CommonAdList> ads;

					@Override
					public void onSuccess(Object result) {
						if (!StringUtils2
								.isEmpty(location)) {
							if (SyncStrategy.isBirthdayField(location)) {
								//需要更新的生日广告，不需要更新其他广告
								TeamPrefs.setCommonAdsUpdateDate(DateUtil.currentDate());
							} else if (SyncStrategy.isOtherField(location)) {
								TeamPrefs.setCommonAdsLastUpdateTime(System.currentTimeMillis());
							}
						}
						if (ads == null || ads.isEmpty()) {
							return;
						}
						for (int i = 0; i < ads.size(); i++) {
							CommonAdList list = ads.get(i);
							if (list == null || list.ads == null) {
								continue;
							}
							for (CommonAd ad : list.ads) {
								if (!location.equals(ad.location)) {
									continue;
								}
								BusProvider.postOnMain(ad);
							}
						}
					}

					@Override
					public void run(Object arg0) throws AbsException {
						AdsRequest request = new AdsRequest(null);
						request.location = "all";
						Response response = NetworkManager
								.getInstance().performRequest(
										request);
						if (response.isSuccess()) {
							ads = (List<CommonAdList>) response.getResult();
							if (ads == null || ads.isEmpty()) {
								// An empty reply is saved as null, so AdDao receives null instead
								// of an empty list.
								AdDao.getInstance().saveAds(
										null);
							} else {
								AdDao.getInstance().saveAds(
										ads);
							}
						}
					}
				});
	}

	/** Forgets the cached ads of one location (e.g. "appcenter"). */
	public static void clearAdCache(String location) {
		File file = new File(cacheDir + location + "_ads.tmp");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Before a (re)login: the cached ads and ad pictures belong to the previous account and
	 * company, so they are removed (off the main thread).
	 */
	public static void reset() {
		clearCacheAsync();
	}

	/**
	 * True only for an existing, non-empty file; an empty file left by a failed write counts as no
	 * cache.
	 */
	public static boolean hasCachedAds(String location) {
		File file = new File(cacheDir + location + "_ads.tmp");
		return file.exists() && file.length() > 0;
	}

	/**
	 * 获取缓存文件中的广告数据
	 * 
	 * @param location
	 *            广告模块
	 * @return 广告model
	 */

	public static CommonAdList readCachedAds(String location) {
		File file = new File(cacheDir + location + "_ads.tmp");
		CommonAdList ad = null;
		try {
			// Returns null when the file is missing or empty, and also when reading or parsing
			// throws, since the exception leaves ad null.
			if (!file.exists()) {
				return null;
			}
			String json = FileUtils.readFileToString(file, "UTF-8");
			if (!TextUtils.isEmpty(json)) {
				Type type = new TypeToken<CommonAdList>() {
				}.getType();
				ad = new Gson().fromJson(json, type);
				return ad;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ad;
	}

}
