package q.rorbin.badgeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Stand-in for BadgeView (q.rorbin:badgeview), which no registry serves: the burst of a
 * dismissed badge, a ring that grows and fades; the badge is hidden when it ends.
 */
public class BadgeAnimator extends ValueAnimator {

    private final PointF center;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeAnimator(final QBadgeView badge, PointF center, float radius, int color) {
        this.center = new PointF(center.x, center.y);
        this.radius = radius;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        setFloatValues(0f, 1f);
        setDuration(300);
        addUpdateListener(animation -> badge.invalidate());
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                badge.reset();
                badge.hide(false);
            }
        });
    }

    /**
     * Draws a ring that grows and fades, while the library instead shatters the badge's picture
     * into fragments that scatter and fade.
     */
    public void draw(Canvas canvas) {
        float fraction = (float) getAnimatedValue();
        paint.setAlpha((int) (255 * (1 - fraction)));
        paint.setStrokeWidth(radius * (1 - fraction));
        canvas.drawCircle(center.x, center.y, radius * (1 + fraction), paint);
    }
}
