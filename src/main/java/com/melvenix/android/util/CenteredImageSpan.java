/*
 * An ImageSpan that centres its drawable on the middle of the text's ascent-descent band, with
 * optional equal padding on the left and right. getSize widens the line's font metrics to fit the
 * image around that centre and reports the image width plus padding. draw then shifts the canvas
 * by the padding and by an offset from the baseline, and paints the cached drawable.
 */
package com.melvenix.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

// 图片与文字垂直居中对齐
public class CenteredImageSpan extends ImageSpan {

	  public CenteredImageSpan(Drawable d, int verticalAlignment) {
	    super(d, verticalAlignment);
	  }

	  private WeakReference<Drawable> cachedDrawable;
	  private int horizontalPadding;

	  /**
	   * The drawable is reused while the weak reference still holds it; otherwise getDrawable is
	   * called again and cached afresh.
	   */
	  private Drawable getCachedDrawable() {
	    WeakReference<Drawable> wr = cachedDrawable;
	    Drawable d = null;

	    if (wr != null)
	      d = wr.get();

	    if (d == null) {
	      d = getDrawable();
	      cachedDrawable = new WeakReference<Drawable>(d);
	    }

	    return d;
	  }

	  @Override
	  public int getSize(Paint paint, CharSequence text,
	      int start, int end,
	      FontMetricsInt fontMetricsInt) {

	    Drawable d = getDrawable();
	    Rect rect = d.getBounds();

	    if (fontMetricsInt != null) {
	      FontMetricsInt fmPaint = paint.getFontMetricsInt();
	      int fontHeight = fmPaint.descent - fmPaint.ascent;
	      int centerY = fmPaint.ascent + fontHeight / 2;

	      // For example, with ascent -20 and descent 5, centerY is -8; a 30-pixel image gives
	      // ascent -23 and bottom 7, so the line grows to fit it.
	      fontMetricsInt.ascent = centerY - rect.height() / 2;
	      fontMetricsInt.top = fontMetricsInt.ascent;
	      fontMetricsInt.bottom = centerY + rect.height() / 2;
	      fontMetricsInt.descent = fontMetricsInt.bottom;
	    }

	    // For example, bounds right 40 with padding 4 gives a width of 48, which leaves room for
	    // the shift in draw.
	    return rect.right + horizontalPadding * 2;
	  }

	  @Override
	  public void draw(Canvas canvas, CharSequence text,
	      int start, int end,
	      float x, int top, int y, int bottom, Paint paint) {

	    Drawable b = getCachedDrawable();
	    canvas.save();

	    FontMetricsInt fmPaint = paint.getFontMetricsInt();
	    int fontHeight = fmPaint.descent - fmPaint.ascent;
	    // For example, with descent 5 and ascent -20, the centre is y - 7, so the image sits half
	    // above and half below that line.
	    int centerY = y + fmPaint.descent - fontHeight / 2;
	    int transY = centerY -
	        (b.getBounds().bottom -
	            b.getBounds().top) / 2;

	    canvas.translate(x + horizontalPadding, transY);
	    b.draw(canvas);
	    canvas.restore();
	  }

	  public void setHorizontalPadding(int horizontalPadding) {
	    this.horizontalPadding = horizontalPadding;
	  }

	}
