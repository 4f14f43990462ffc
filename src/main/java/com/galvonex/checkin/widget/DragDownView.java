package com.galvonex.checkin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The handle over the check-in map: dragging it down pulls the map (moved up out of sight) down
 * into view, dragging up pushes it back; on release it settles fully open or closed.
 */
public class DragDownView extends FrameLayout {
    private View mapView;
    private View mapContainer;
    private float closedTranslation;
    private float downY;
    private float startTranslation;

    public DragDownView(Context context) {
        super(context);
    }

    public DragDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mapView's current translation is the closed position; open is no translation.
     */
    public void setUpMapView(View mapView, View mapContainer) {
        this.mapView = mapView;
        this.mapContainer = mapContainer;
        this.closedTranslation = mapView.getTranslationY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                startTranslation = mapView.getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(startTranslation + event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float current = mapView.getTranslationY();
                settle(current - closedTranslation > -closedTranslation / 2 ? 0 : closedTranslation);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float translation) {
        float clamped = Math.max(closedTranslation, Math.min(0, translation));
        mapView.setTranslationY(clamped);
        setTranslationY(clamped);
        if (mapContainer != null) {
            mapContainer.requestLayout();
        }
    }

    private void settle(float translation) {
        mapView.animate().translationY(translation).setDuration(200).start();
        animate().translationY(translation).setDuration(200).start();
    }
}
