package com.almetix.kinggridsign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import java.util.LinkedList;

/**
 * Stand-in for the handwriting-signature SDK's drawing view (renamed vendor SDK, not served). The
 * SDK only works once its licence is authorised, and the licence service is not available here:
 * setAuthorization always refuses, so the view stays unauthorised, takes no strokes and stays
 * empty. Pen settings are kept.
 */
public class AlmeTixView extends View {
    private final LinkedList<Point> points = new LinkedList<>();
    private boolean authorized;
    private boolean canDraw;
    private boolean locked;
    private boolean erasureMode;
    private int penColor;
    private float penSize;
    private int penType;
    private float adjustiveValue;
    private long autoSaveTime;

    public AlmeTixView(Context context) {
        super(context);
    }

    /** The licence cannot be verified here: always refused, the view stays unauthorised. */
    public void setAuthorization(Activity activity, Context context, String licenseCode, String type, String arg1,
                                 String arg2) {
        authorized = false;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void lockView() {
        locked = true;
    }

    public void unLockView() {
        locked = false;
    }

    public void setErasureMode(boolean erasureMode) {
        this.erasureMode = erasureMode;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenSize(float size) {
        penSize = size;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenType(int type) {
        penType = type;
    }

    public void setAdjustiveValue(float value) {
        adjustiveValue = value;
    }

    public void setAutoSaveTime(long time) {
        autoSaveTime = time;
    }

    public void setCanAutoSaveContent(boolean canAutoSave, Handler handler) {
    }

    public void cancelAutoSaveContent() {
    }

    public void isSaveAllAreaInGrid(boolean saveAll, RectF area) {
    }

    public void setSupportEbenT7Mode(boolean support) {
    }

    /** Replays a stored point; an unauthorised view takes none. */
    public void redrawPoint(Point point, int width, boolean isLast, float offsetY) {
        if (authorized && canDraw && !locked) {
            points.add(point);
        }
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public LinkedList<Point> getWritePoints() {
        return new LinkedList<>(points);
    }

    public RectF getCoordinatesRect() {
        if (points.isEmpty()) {
            return null;
        }
        RectF rect = new RectF(points.getFirst().x, points.getFirst().y, points.getFirst().x, points.getFirst().y);
        for (Point point : points) {
            rect.union(point.x, point.y);
        }
        return rect;
    }

    public RectF getAdjustiveCoordinatesRect(int margin) {
        RectF rect = getCoordinatesRect();
        if (rect != null) {
            rect.inset(-margin, -margin);
        }
        return rect;
    }

    /** Nothing is drawn on an unauthorised view, so there is no image to export. */
    public Bitmap exportToBitmapArea(RectF area) {
        return null;
    }

    public void clear() {
        points.clear();
        invalidate();
    }

    public void undo() {
        if (!points.isEmpty()) {
            points.removeLast();
            invalidate();
        }
    }

    /** No undone stroke is kept, so there is nothing to restore. */
    public void redo() {
    }
}
