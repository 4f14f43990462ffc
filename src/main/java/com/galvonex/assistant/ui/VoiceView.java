/*
 * Draws one filled circle whose radius is changed only by property animators through
 * setCurrentRadius, which each frame redraws. open() starts a breathing loop between the XML open
 * start and end radii. percent(p) maps a level into the range from minRadius to maxRadius and
 * plays a fast grow followed by a slow shrink. close() cancels both and shrinks the circle to 0.
 * The centre and the radius limits come from XML attributes, and maxRadius falls back to half the
 * smaller side of the view. The cancelled flag links open(), close() and the loop's listener.
 */
package com.galvonex.assistant.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.melvenix.client.R;

public class VoiceView extends View {

    private static final String TAG = VoiceView.class.getName();
    private float fixedCenterX, fixedCenterY;
    private float currentRadius;
    private float maxRadius;
    /**
     * -1 means no max radius was given in XML; onSizeChanged then derives maxRadius from the view
     * size.
     */
    private float explicitMaxRadius = -1;
    private float minRadius;
    /**
     * When true, that centre coordinate is half the canvas size; giving a fixed centre attribute
     * turns it off.
     */
    private boolean centerXFromWidth = true, centerYFromHeight = true;
    private Paint mPaint;
    private AnimatorSet openAnimatorSet = new AnimatorSet();
    private AnimatorSet pulseAnimatorSet = new AnimatorSet();
    private ObjectAnimator closeAnimator;
    /**
     * Set by the open set's cancel callback so that its end callback does not restart the loop;
     * open() clears it again.
     */
    boolean cancelled;

    public VoiceView(Context context) {
        super(context);

        init(null);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    /**
     * Unless immediate is set, only a rising target starts a pulse, so a falling level lets the
     * running 800 ms decay finish. Example: min 20, max 100, current 30, target 60 gives 30 to 60
     * in 100 ms, then 60 to 20 in 800 ms.
     */
    private void animateRadius(float radius, boolean immediate) {
        if (radius > currentRadius||immediate) {
            if (radius > maxRadius) {
                radius = maxRadius;
            } else if (radius < minRadius) {
                radius = minRadius;
            }

            if (radius == currentRadius) {
                return;
            }

            // The new grow step starts from getCurrentRadius, so cancelling here makes the pulse
            // continue from the radius reached so far.
            if (pulseAnimatorSet.isRunning()) {
                pulseAnimatorSet.cancel();
            }

            Animator open = ObjectAnimator.ofFloat(this, "CurrentRadius",
                    getCurrentRadius(), radius).setDuration(100);
            Animator close = ObjectAnimator.ofFloat(this, "CurrentRadius",
                    radius, minRadius).setDuration(800);

            pulseAnimatorSet.playSequentially(open, close);
            pulseAnimatorSet.start();
        }
    }

    private void init(AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        float openStart = 0, openEnd = 0;

        // Without attributes, the radii and open bounds stay 0 and the paint keeps its default
        // colour.
        if (attrs != null) {

            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.VoiceView, 0, 0);

            // A fixed center coordinate overrides its flag.
            if (typedArray.hasValue(R.styleable.VoiceView_voice_e_center_x)) {
                fixedCenterX = typedArray.getDimension(R.styleable.VoiceView_voice_e_center_x, 0);
                centerXFromWidth = false;
            } else {
                centerXFromWidth = typedArray.getBoolean(R.styleable.VoiceView_voice_c_center_x_from_width, true);
            }

            if (typedArray.hasValue(R.styleable.VoiceView_voice_f_center_y)) {
                fixedCenterY = typedArray.getDimension(R.styleable.VoiceView_voice_f_center_y, 0);
                centerYFromHeight = false;
            } else {
                centerYFromHeight = typedArray.getBoolean(R.styleable.VoiceView_voice_d_center_y_from_height, true);
            }

            if (typedArray.hasValue(R.styleable.VoiceView_voice_b_min_radius)) {
                minRadius = typedArray.getDimension(R.styleable.VoiceView_voice_b_min_radius, 0);
            }

            if (typedArray.hasValue(R.styleable.VoiceView_voice_a_max_radius)) {
                maxRadius = typedArray.getDimension(R.styleable.VoiceView_voice_a_max_radius, 0);
                explicitMaxRadius = maxRadius;
            }

            openStart = typedArray.getDimension(R.styleable.VoiceView_voice_g_open_start, 0);
            openEnd = typedArray.getDimension(R.styleable.VoiceView_voice_h_open_end, 0);

            mPaint.setColor(typedArray.getColor(R.styleable.VoiceView_voice_i_color,
                    Color.argb(255, 0xdb, 0xdb, 0xdb)));

            typedArray.recycle();
        }

        currentRadius = 0;

        setupOpenAnimator(openStart, openEnd);

        // Its start value is replaced in close() before each run, so the value captured here is
        // only a placeholder.
        closeAnimator = ObjectAnimator.ofFloat(this, "CurrentRadius", getCurrentRadius(),
                0).setDuration(200);
    }

    private void setupOpenAnimator(float openStart, float openEnd) {
        Animator start2End = ObjectAnimator.ofFloat(this, "CurrentRadius", openStart, openEnd)
                .setDuration(150);
        start2End.setInterpolator(new AccelerateInterpolator());

        Animator end2Start = ObjectAnimator
                .ofFloat(this, "CurrentRadius", openEnd, openStart).setDuration(150);
        end2Start.setInterpolator(new DecelerateInterpolator());

        // end2Start plays first, so each cycle goes from openEnd down to openStart and back up.
        openAnimatorSet.playSequentially(end2Start, start2End);
        openAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // AnimatorSet also calls onAnimationEnd after a cancel; without this check a
                // cancelled loop would restart itself.
                if (!cancelled) {
                    openAnimatorSet.start();
                }
            }
        });
    }

    public void close() {
        if (openAnimatorSet.isRunning()) {
            openAnimatorSet.cancel();
        }

        if (pulseAnimatorSet.isRunning()) {
            pulseAnimatorSet.cancel();
        }

        // Starts a shrink from the current radius unless one is already running and the radius has
        // already reached 0.
        if (!closeAnimator.isRunning() || getCurrentRadius() > 0) {
            closeAnimator.setFloatValues(getCurrentRadius(), 0);
            closeAnimator.start();
        }
    }

    public float getCurrentRadius() {
        return currentRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // w / 2 is integer division, so an odd width of 101 puts the centre at 50.
        float cx = centerXFromWidth ? w / 2 : fixedCenterX;
        float cy = centerYFromHeight ? h / 2 : fixedCenterY;

        Log.d(TAG, "onDraw: " + currentRadius);

        canvas.drawCircle(cx, cy, currentRadius, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (explicitMaxRadius < 0) {
            // Also integer division: a 101 x 200 view gives a maxRadius of 50. A max radius set in
            // XML is kept instead.
            maxRadius = Math.min(w, h) / 2;
        }
        Log.d(TAG, "MaxRadius: " + maxRadius);
    }

    public void open() {
        // A running loop is left alone; cancelled is cleared only on a fresh start so that the
        // listener keeps looping.
        if (openAnimatorSet.isRunning()) {
            return;
        }

        cancelled = false;
        openAnimatorSet.start();
    }

    public void percent(float p) {
        // Linear map of p into the radius range: p 0 gives minRadius and p 1 gives maxRadius.
        // Example: min 20, max 100, p 0.5 gives 60. Values outside the range are clamped in
        // animateRadius.
        float radius = (maxRadius - minRadius) * p + minRadius;

        // A positive level stops the breathing loop and forces a pulse even when the target is
        // below the radius the loop left behind. A p of 0 leaves the loop running.
        boolean cancel = p>0&&openAnimatorSet.isRunning();
        if (cancel) {
            openAnimatorSet.cancel();
        }

        animateRadius(radius,cancel);
    }

    public void setCurrentRadius(float r) {
        currentRadius = r;

        // The animators reach the radius only through this setter, so this call is what redraws
        // each frame.
        invalidate();
    }
}
