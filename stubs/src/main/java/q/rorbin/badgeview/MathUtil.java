package q.rorbin.badgeview;

import android.graphics.PointF;

import java.util.List;

/**
 * Stand-in for BadgeView (q.rorbin:badgeview), which no registry serves: geometry of a dragged
 * badge. Quadrants are those of the screen around a centre: 1 up-right, 2 up-left, 3 down-left,
 * 4 down-right.
 */
public class MathUtil {

    public static double radianToAngle(double radian) {
        return Math.toDegrees(radian);
    }

    /** Turns Math.atan of a vector (y up) lying in the given quadrant into its angle, 0 to 2 pi. */
    public static double getTanRadian(double atan, int quadrant) {
        switch (quadrant) {
            case 1:
                return atan;
            case 2:
            case 3:
                return Math.PI + atan;
            default:
                return 2 * Math.PI + atan;
        }
    }

    public static float getPointDistance(PointF p1, PointF p2) {
        return (float) Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }

    public static int getQuadrant(PointF p, PointF center) {
        if (p.x >= center.x) {
            return p.y <= center.y ? 1 : 4;
        }
        return p.y <= center.y ? 2 : 3;
    }

    /** Adds the two points of the circle on the line through its centre with the given slope. */
    public static void getInnertangentPoints(PointF circleCenter, float radius, double slopeLine, List<PointF> points) {
        double angle = Math.atan(slopeLine);
        float x = (float) (radius * Math.cos(angle));
        float y = (float) (radius * Math.sin(angle));
        points.add(new PointF(circleCenter.x + x, circleCenter.y + y));
        points.add(new PointF(circleCenter.x - x, circleCenter.y - y));
    }
}
