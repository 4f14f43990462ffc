/*
 * Works out which custom ROM the phone runs by reading system properties through the getprop
 * command. It checks a fixed order of vendor-specific keys and the build display id, and falls
 * back to the manufacturer in upper case. Each is* predicate calls getRomName again, so every
 * check starts new getprop processes. getRomInfo joins the ROM tag with the maker and the model.
 * No state is kept between calls.
 */
package com.melvenix.android.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceModelUtils {

	public static String getRomName() {
		// The display id is read once, up front, because two of the later checks test it.
		String displayId =getSystemProperty("ro.build.display.id");
		//小米
		String miui =getSystemProperty("ro.miui.ui.version.name");
		if(!StringUtils2.isEmpty(miui)){
			return "miui";
		}
		//Oppo
		String oppo = getSystemProperty("ro.build.version.opporom");
		if(!StringUtils2.isEmpty(oppo)){
			return "oppo";
		}
		//vivo
		String vivoOne = getSystemProperty("ro.vivo.os.versio");
		if(!StringUtils2.isEmpty(vivoOne)){
			return "vivo";
		}
		//华为
		if(!TextUtils.isEmpty(displayId) && displayId.contains("EMUI") || !StringUtils2.isEmpty(getSystemProperty("ro.build.version.emui"))){
			return "EMUI";
		}
		//魅族
		if(!TextUtils.isEmpty(displayId) && displayId.contains("Flyme")){
			return "Flyme";
		}
		// When no vendor key matches, the raw manufacturer is returned in upper case; for example
		// "acme" becomes "ACME".
		return Build.MANUFACTURER.toUpperCase();
	}

	public static boolean isMiui(){
		return "miui".equalsIgnoreCase(getRomName());
	}

	public static boolean isEmui(){
		// A manufacturer matched by isHonor counts here even when getRomName returned some other
		// tag.
		return "EMUI".equalsIgnoreCase(getRomName()) || isHonor();
	}

	private static boolean isHonor(){
		return "honor".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isSmartisan(){
		return "smartisan".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isOppo(){
		return "oppo".equalsIgnoreCase(getRomName());
	}

	public static boolean isVivo(){
		return "vivo".equalsIgnoreCase(getRomName());
	}

	public static boolean isXiaomiRom() {
		return isMiui();
	}

	public static boolean isHuaweiRom() {
		return isEmui();
	}

	public static boolean isColorOsDevice() {
		return isOppo();
	}

	public static boolean isVivoDevice() {
		return isVivo();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * The ROM name with the device's maker and model, for statistics.
	 */
	public static String getRomInfo() {
		return getRomName() + "_" + Build.MANUFACTURER + "_" + Build.MODEL;
	}

	/**
	 * Notification channels (and their settings screen) exist from Android 8.0.
	 */
	public static boolean isChannelSettingSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	/**
	 * get system property
	 */
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		Process p = null;
		try {
			// Only the first line of getprop's output is read; if the process prints nothing,
			// readLine returns null, while an IOException returns an empty string.
			p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			return line;
		} catch (IOException ex) {
			ex.printStackTrace();
			return "";
		} finally {
			// The finally block runs on both the return and the exception path, closing the reader
			// and destroying the getprop process.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != p) {
				p.destroy();
			}
		}
	}
}
