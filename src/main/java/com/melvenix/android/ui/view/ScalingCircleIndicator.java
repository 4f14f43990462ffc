/*
 * Draws a loading indicator of concentric circles that each grow from nothing to full size while
 * fading from opaque to clear, repeating without end. createAnimation builds and starts two
 * looping animators per circle, one for scale and one for alpha, each writing into the shared
 * arrays and asking for a redraw. Circle i starts i * 200 ms later, so the circles pulse one after
 * another; draw reads the arrays on each frame.
 */
package com.melvenix.android.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.wang.avi.indicator.BaseIndicatorController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScalingCircleIndicator extends BaseIndicatorController {

	/**
	 * One entry per circle; the defaults fit the three circles of the no-argument constructor.
	 */
	float[] scales = new float[]{1,1,1};
	int[] alphas = new int[]{255, 255, 255};
	private int circleCount = 3;
	private long duration = 1000;

	public ScalingCircleIndicator(){

	}

	/**
	 * Counts below 1 become 1 and durations of zero or less become 300 ms; the arrays are resized
	 * to match.
	 */
	public ScalingCircleIndicator(int circleCount, long duration){
		this.circleCount  = circleCount;
		if(circleCount <= 0){
			this.circleCount = 1;
		}

		this.duration = duration;
		if(duration <= 0){
			this.duration = 300;
		}

		scales = new float[this.circleCount];
		alphas = new int[this.circleCount];
		// Until its animators start, a delayed circle draws at full size and opacity.
		Arrays.fill(scales, 1);
		Arrays.fill(alphas, 255);
	}

	@Override
	public List<Animator> createAnimation() {
		List<Animator> animators = new ArrayList<>();

		long[] delays = new long[circleCount];
		for (int i = 0; i < circleCount; i++) {
			// E.g. three circles start at 0, 200 and 400 ms.
			delays[i] = i * 200L;
		}

		for (int i = 0; i < circleCount; i++) {
			final int index = i;
			ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1);
			scaleAnim.setInterpolator(new LinearInterpolator());
			scaleAnim.setDuration(duration);
			// 无限重复
			scaleAnim.setRepeatCount(-1);
			scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					scales[index] = (Float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			scaleAnim.setStartDelay(delays[i]);
			scaleAnim.start();

			ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 0);
			alphaAnim.setInterpolator(new LinearInterpolator());
			alphaAnim.setDuration(duration);
			alphaAnim.setRepeatCount(-1);
			alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					alphas[index] = (Integer) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			alphaAnim.setStartDelay(delays[i]);
			alphaAnim.start();
			animators.add(scaleAnim);
			animators.add(alphaAnim);
		}
		return animators;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		for (int i = 0; i < circleCount; i++) {
			paint.setAlpha(alphas[i]);
			canvas.save();
			// save and restore keep each circle's scale from compounding onto the next; the radius
			// is half the width less 4, scaled about the centre.
			canvas.scale(scales[i], scales[i], getWidth() / 2, getHeight() / 2);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 4, paint);
			canvas.restore();
		}
	}


}
