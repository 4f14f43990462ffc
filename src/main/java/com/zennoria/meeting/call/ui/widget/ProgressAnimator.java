/*
 * Runs a rise-then-decay animation on a named int property of the target object, so a progress
 * value climbs to a new level and then falls back to zero. Callers pass new values to
 * setProgressSmooth, which reads the current value from the ProgressHost and chooses one of two
 * paths. One path animates from the current value up or down to the new one. The other writes the
 * new value straight to the host and then decays it. Every animation cancels the running one
 * first, and cancel or onDetachedFromWindow stop whatever is still running.
 */
package com.zennoria.meeting.call.ui.widget;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Log;

import com.galvonex.log.Logger;

/**
 * description ：倒计时动画
 */
public class ProgressAnimator {
  private static final String TAG = "c";

  private String propertyName;

  private boolean useObjectAnimator = true;
  private AnimatorSet animatorSet = new AnimatorSet();
  /**
   * Reused for every call: the target is set once in the constructor, and each start replaces the
   * values and duration.
   */
  private ObjectAnimator objectAnimator = new ObjectAnimator();
  private Object target;
  private ProgressHost progressHost;

  /**
   * propertyName must name an int property that ObjectAnimator can set on target; the host is only
   * used to read the current value and for direct writes.
   */
  public ProgressAnimator(Object target, String propertyName, ProgressHost progressHost) {
    this.target = target;
    this.propertyName = propertyName;
    this.progressHost = progressHost;
    this.objectAnimator.setTarget(target);
  }

  /**
   * Only the animator selected by useObjectAnimator is checked and cancelled.
   */
  private void cancelAnimation() {
    if (useObjectAnimator) {
      if (objectAnimator.isRunning()) {
        objectAnimator.cancel();
      }
    } else {
      if (animatorSet.isRunning()) {
        animatorSet.cancel();
      }
    }
  }

  private boolean isAnimating() {
    if (useObjectAnimator) {
      return objectAnimator.isRunning();
    } else {
      return animatorSet.isRunning();
    }
  }


  private void animateProgress(int from, int to) {
    Logger.d(TAG, "animProgress: " + from + " | " + to);
    // Cancelling first makes each new value restart from its own start value instead of competing
    // with a half-finished animation.
    cancelAnimation();
    if (useObjectAnimator) {
      // Over 1000 ms the value moves from `from` to `to` by fraction 0.2 (200 ms), then returns to
      // 0 at 1000 ms; for example, 10 to 60 peaks at 60 after 200 ms and reaches 0 after one
      // second.
      Keyframe frame0 = Keyframe.ofInt(0f, from);
      Keyframe frame1 = Keyframe.ofInt(0.2f, to);
      Keyframe frame2 = Keyframe.ofInt(1f, 0);
      PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(this.propertyName, frame0, frame1, frame2);
      objectAnimator.setValues(holder);
      objectAnimator.setDuration(1000);
      objectAnimator.start();
    } else {
      animatorSet.playSequentially(
        ObjectAnimator.ofInt(target, this.propertyName, from, to).setDuration(200),
        ObjectAnimator.ofInt(target, this.propertyName, to, 0).setDuration(800)
      );
      animatorSet.start();
    }
  }


  private void animateDownProgress(int downProgress) {
    Log.d(TAG, "downProgress: " + downProgress);
    cancelAnimation();
    // The host jumps straight to downProgress and then decays to 0 over 800 ms; a target of 0
    // stops here because there is nothing to decay.
    progressHost.setProgress(downProgress);
    if (downProgress == 0) {
      return;
    }
    if (useObjectAnimator) {
      objectAnimator.setValues(PropertyValuesHolder.ofInt(this.propertyName, downProgress, 0));
      objectAnimator.setDuration(800);
      objectAnimator.start();
    } else {
      animatorSet.playSequentially(
        ObjectAnimator.ofInt(target, this.propertyName, downProgress, 0).setDuration(800)
      );
      animatorSet.start();
    }
  }

  public void onDetachedFromWindow() {
    Logger.d(TAG, "detachedFromWindow: ");
    cancel();
  }

  public void cancel() {
    cancelAnimation();
  }

  /**
   * 外部设置新的进度
   *
   * @param newProgress 新进度
   * @param lessFrozen  是否平滑过渡到新进度
   */
  public void setProgressSmooth(int newProgress, boolean lessFrozen) {
    Logger.d(TAG, "setProgressSmooth: " + newProgress + " | " + lessFrozen);
    // An unchanged value returns without touching any running animation.
    if (progressHost.getProgress() == newProgress) {
      return;
    }
    if (lessFrozen) {
      int start = progressHost.getProgress();
      // A rise always restarts the animation, but a lower value is ignored while an animation
      // runs. When idle, for example host at 40 and new value 20, it animates 40 to 20 in 200 ms,
      // then to 0.
      if (newProgress > start || !isAnimating()) {
        animateProgress(start, newProgress);
      }

    } else {
      animateDownProgress(newProgress);
    }
  }

  public interface ProgressHost {

    int getProgress();

    void setProgress(int progress);
  }
}
