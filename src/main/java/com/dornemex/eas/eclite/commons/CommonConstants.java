/*
 * Builds the app's storage paths and per-account keys. Folder strings are fixed once when the
 * class loads: static fields are set in textual order, so later ones can use appRootDir, and the
 * static block then creates the image, cache and files folders. The per-user getters read Me.get()
 * on each call, so they follow the signed-in account. The key getters hash its openId or userId
 * and fall back to the raw id when hashing fails.
 */
package com.dornemex.eas.eclite.commons;

import android.content.Context;

import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.log.Logger;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 定义一些通用的字段
 */
public class CommonConstants {

	/**
	 * Private app folder named yzjMsg, with a trailing separator; getDbDir and getUserDir build
	 * account folders under it.
	 */
	public static String yzjMsgDir = ResourceUtils.getContext()
			.getDir("yzjMsg", Context.MODE_PRIVATE).getPath()
			+ File.separator;
	public static String appRootDir = EmpAccount.getInstance().getDataDir()
			+ File.separator;
	public static String pendingDir = null;
	public static String imageDir = appRootDir + "image";
	public static String IMAGE_DIR = imageDir;
	// Folders under the account's data folder that end with a separator, so a file name can follow.
	public static String BASE_PATH = appRootDir;
	public static String IMAGES_DIR = appRootDir + "images";
	public static String CACHE_DIR = appRootDir + "cache" + File.separator;
	public static String FILE_CACHE_DIR = appRootDir + "files" + File.separator;
	/**
	 * Same EmpAccount instance that appRootDir came from; getHeadersDir asks it for the data
	 * folder on every call instead of reusing the path fixed at class load.
	 */
	static EmpAccount storageManager;
	static {
		File dir = new File(imageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		storageManager = EmpAccount.getInstance();
		// mkdirs just returns false when the folder already exists, so no exists check is needed
		// for these two.
		new File(CACHE_DIR).mkdirs();
		new File(FILE_CACHE_DIR).mkdirs();
	}

	public static String getHeadersDir() {
		return storageManager.getDataDir() + File.separator + "headers"
				+ File.separator;
	}

	/**
	 * 每个账户下的db文件根目录
	 * 
	 * @return [yzjMsgDir]/[openId]/[id]/db/
	 */
	public static String getDbDir() {
		return yzjMsgDir + Me.get().openId + File.separator + Me.get().id
				+ File.separator + "db" + File.separator;
	}

	/**
	 * Password of the encrypted database. The secret is kept outside this tree: it is the
	 * setting db_password (manifest meta-data); without it this is null and the database is
	 * opened without a password.
	 */
	public static String getDbPassword() {
		try {
			Context context = ResourceUtils.getContext();
			android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					android.content.pm.PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares no meta-data, and getString gives null
			// when db_password is absent; a failed lookup is logged and also gives null.
			return meta == null ? null : meta.getString("db_password");
		} catch (Exception e) {
			Logger.e("DB加密Key", "读取 db_password 失败", e);
			return null;
		}
	}

	/**
	 * 生成DbKey
	 */
	public static String getDbKey() {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update((Me.get().openId + "@acme").getBytes());
			byte[] result = md.digest();
			StringBuilder strDigest = new StringBuilder();
			// Each byte becomes one or two hex digits with no zero padding, e.g. 0x0A gives "a",
			// so the text is 16 to 32 characters long and substring(7, 16) always fits, yielding 9
			// characters.
			for (byte b : result) {
				strDigest.append(Integer.toHexString(b & 0xFF));
			}
			String key = strDigest.toString().substring(7, 16).toLowerCase();

			Logger.i("DB加密Key", "openId=" + Me.get().openId);
			Logger.db("yzj-im", "openId=" + Me.get().openId);
			return key;
		} catch (Exception e) {
			Logger.e("DB加密Key", "生成失败, openId=" + Me.get().openId, e);
			return Me.get().openId;
		}
	}

	public static String getContactKey() {
		try {
			String key = Me.get().userId + "@acme";
			// encodeHex always gives 32 digits for the 16-byte MD5, so characters 7 to 22 form a
			// 16-character key.
			key = new String(Hex.encodeHex(DigestUtils.md5(key)))
					.substring(7, 23).toLowerCase();
			Logger.i("[Contact加密Key] userId=" + Me.get().userId);
			return key;
		} catch (Exception e) {
			Logger.e("Contact加密Key", "生成失败, userId=" + Me.get().userId, e);
			return Me.get().userId;
		}
	}

	/**
	 * 每个账户下的文件根目录
	 * 
	 * @return [yzjMsgDir]/[openId]/
	 */
	public static String getUserDir() {
		return (yzjMsgDir + Me.get().openId + File.separator);
	}

	/**
	 * 消息音频存取路径（以/结尾）
	 */
	public static String getVoiceDir() {
		return PathUtils.getMsgAudioDir();
	}

	/**
	 * 消息音频存取路径，已去掉末尾的/
	 */
	public static String getTrimmedBasePath() {
		// Drops the last character, the trailing separator; an empty audio path would make
		// substring throw.
		return PathUtils.getMsgAudioDir().substring(0,
				PathUtils.getMsgAudioDir().length() - 1);
	}
}
