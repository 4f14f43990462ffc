/*
 * Paints a colored mask with a transparent circular hole beneath its child views. The two-argument
 * constructor reads the color, radius and center from XML attributes. init then converts them to
 * pixels, fills in defaults, and allocates a screen-sized mask bitmap and a clearing paint. onDraw
 * rebuilds the mask on every draw, and detaching and re-attaching free and then recreate the
 * bitmap.
 */
package com.galvonex.face.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galvonex.face.res.AppResources;

public class FrameLayoutWithHole extends FrameLayout {
    private Context mContext;
    private Canvas maskCanvas;
    /**
     * Sized to the whole screen rather than to this view, and drawn at the view's top-left, so
     * hole coordinates are measured from the view's origin.
     */
    private Bitmap maskBitmap;
    private Paint holePaint;

    /**
     * 背景颜色
     */
    private int backgroundColor;

    /**
     * 镂空半径
     */
    private float mRadius;

    /**
     * 镂空X坐标
     */
    private float radiusX;
    /**
     * 镂空Y坐标
     */
    private float radiusY;


    public FrameLayoutWithHole(Context context) {
        super(context);
        this.mContext = context;
    }

    public FrameLayoutWithHole(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.styleable.FrameLayoutWithHole);
        // -1 is the "not set" marker, which init replaces with a default color.
        this.backgroundColor = typedArray.getColor(AppResources.styleable.FrameLayoutWithHole_background_color, -1);
        // Radius and center are read as plain floats in dp; init multiplies them by the screen
        // density.
        this.mRadius = typedArray.getFloat(AppResources.styleable.FrameLayoutWithHole_hole_radius, 0);
        this.radiusX = typedArray.getFloat(AppResources.styleable.FrameLayoutWithHole_radius_x, 0);
        this.radiusY = typedArray.getFloat(AppResources.styleable.FrameLayoutWithHole_radius_y, 0);
        // Must run after the attributes are read, because init converts them and fills in
        // defaults.
        init();
        typedArray.recycle();
    }

    public FrameLayoutWithHole(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        // ViewGroups skip onDraw by default; without this the mask would never be painted.
        setWillNotDraw(false);

        float density = mContext.getResources().getDisplayMetrics().density;
        Point point = new Point();
        point.x = mContext.getResources().getDisplayMetrics().widthPixels;
        point.y = mContext.getResources().getDisplayMetrics().heightPixels;
        // The centers are scaled first and only then tested for zero, so the default applies only
        // when the attribute is unset or zero.
        radiusX = radiusX * density;
        radiusY = radiusY * density;
        // 未指定时默认居中
        radiusX = radiusX == 0 ? point.x >> 1 : radiusX;
        radiusY = radiusY == 0 ? point.y >> 1 : radiusY;
        // The default radius is 150 dp; at density 3.0 it becomes 450 px.
        this.mRadius = this.mRadius == 0 ? 150 : this.mRadius;
        this.mRadius = this.mRadius * density;

        this.backgroundColor = backgroundColor == -1 ? Color.parseColor("#55000000") : backgroundColor;
        maskBitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);

        holePaint = new Paint();
        holePaint.setColor(Color.WHITE);
        // CLEAR sets the covered pixels to fully transparent, so the circle punches a hole in the
        // mask; the paint color does not affect the result.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        holePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the mask if it was freed by an earlier detach.
        if (maskBitmap != null && maskBitmap.isRecycled()) {
            maskBitmap = Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            // Recycling leaves the field pointing at an unusable bitmap, which is why
            // onAttachedToWindow checks isRecycled rather than null.
            maskBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without erasing first, each draw's translucent fill would blend over the last one and
        // darken the mask; after erasing, the fill and the cleared circle rebuild it from scratch.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawColor(backgroundColor);

        maskCanvas.drawCircle(radiusX, radiusY, mRadius, holePaint);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }
}
