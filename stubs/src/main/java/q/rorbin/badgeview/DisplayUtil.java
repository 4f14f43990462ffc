package q.rorbin.badgeview;

import android.content.Context;

/**
 * Stand-in for BadgeView (q.rorbin:badgeview), which no registry serves.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
