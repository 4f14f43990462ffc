/*
 * Builds local paths for KdFileInfo downloads: the final path and a ".tmp" path share one base
 * name, the file name plus "_" plus a key, so a finished temp file can be moved onto the final
 * name with renameFile. The key is the file id when one is set, otherwise the MD5 of the download
 * URL.
 */
package com.galvonex.utils;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.common.util.Md5Utils;

import java.io.File;

public class KdFileUtils {

	private static String fileNameOf(KdFileInfo info) {
		final String fileName = info.getFileName();
		return fileName;
	}
	
	/**
	 * With file name "a", id "9", extension "pdf" and attPath "/d/", buildFilePath gives
	 * "/d/a_9.pdf"; without an id, the URL hash replaces "9".
	 */
	private static String getFileKey(boolean isAtt, KdFileInfo info) {
		if (!StringUtils2.isEmpty(info.getFileId())) {
			return info.getFileId();
		}
		return Md5Utils.encryptMD5ToString(info.getDownloadUrl(isAtt));
	}

	/**
	 * 根据附件BO生成保存地址
	 */
	static String buildFilePath(boolean isAtt, String attPath, KdFileInfo info) {
		if (info == null) {
			return null;
		}

		// Slashes and backslashes become underscores so the name cannot add subdirectories;
		// attPath is concatenated directly, so it must end with a separator.
		final String fileName = stripSeparators(fileNameOf(info) + "_" + getFileKey(isAtt, info));
		return attPath + fileName + "." + stripSeparators(info.getFileExt());
	}

	static String buildTempFilePath(boolean isAtt, String attPath,
			KdFileInfo info) {
		if (info == null) {
			return null;
		}

		final String fileName = stripSeparators(fileNameOf(info) + "_" + getFileKey(isAtt, info));
		// Same base name as buildFilePath, so the temp and final files of one download always pair
		// up.
		return attPath + fileName + ".tmp";
	}

	private static String stripSeparators(String name) {
		if (name == null) {
			return null;
		}
		// Null stays null, so a missing extension concatenates as "null".
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	* 重命名文件
	*
	* @param oldFileFullPath 原来的文件地址
	* @param newFileFullBaseDir 新文件地址
	*/
	public static void renameFile(String oldFileFullPath,
							 String newFileFullBaseDir) {

		if (oldFileFullPath == null || newFileFullBaseDir == null) {
			return;
		}

		File oldFile = new File(oldFileFullPath);
		File newFile = new File(newFileFullBaseDir);

		// The second argument is used as the full target path; a missing source or a failed
		// renameTo both return with no signal to the caller.
		if (oldFile.exists()) {
			oldFile.renameTo(newFile);
		}
	}
}
