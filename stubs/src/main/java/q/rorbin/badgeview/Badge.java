package q.rorbin.badgeview;

import android.view.View;

/**
 * Stand-in for BadgeView (q.rorbin:badgeview), which no registry serves: a number or dot badge
 * drawn over a target view. Setters return the badge, so calls chain.
 */
public interface Badge {

    /** A positive number shows it (over 99: "99+"), a negative one a dot, 0 hides the badge. */
    Badge setBadgeNumber(int badgeNum);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    /** A listener makes the badge draggable: dragged far enough and let go, it disappears. */
    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    Badge bindTarget(View view);

    void hide(boolean animate);

    interface OnDragStateChangedListener {
        /** state: 1 drag started, 2 dragging, 3 dragged out of range, 4 put back, 5 dismissed. */
        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
