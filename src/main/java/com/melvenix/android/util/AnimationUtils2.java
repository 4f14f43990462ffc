/*
 * Starts a 500 ms translation from (curX, curY) to (destX, destY) on the view, attaches the
 * listener only when it is non-null, and returns destX.
 */
package com.melvenix.android.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils2 {
	public static int translateView(View v, int curX, int destX, int curY, int destY, Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(curX, destX, curY, destY);
		animation.setDuration(500);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		v.startAnimation(animation);
		return destX;
	}
}
