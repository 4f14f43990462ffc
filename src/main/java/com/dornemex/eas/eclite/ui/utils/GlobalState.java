/*
 * Keeps the last selected name, id and enabled flag in mutable static fields.
 */
package com.dornemex.eas.eclite.ui.utils;

public final class  GlobalState {
	
	public static String lastSelectedName="";
	
	public static String lastSelectedId="";
	public static boolean lastSelectedEnabled=true;
	
}
