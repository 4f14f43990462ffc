/*
 * Fills the bounds with a background color, then paints the cached watermark bitmap sized to the
 * bounds, so a view can carry the watermark as background or foreground.
 */
package com.galvonex.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * desc 水印背景，在绘制View时候重绘上去
 */
class WatermarkDrawable(private val context: Context, private val markTexts: Array<String>, private val textColor: Int, private val bgColor: Int) : Drawable() {
    override fun draw(canvas: Canvas) {
        val w = bounds.right
        val h = bounds.bottom
        // The right and bottom of the bounds serve as the bitmap size; a zero size or a failed
        // bitmap draws nothing, not even the background.
        if (w == 0 || h == 0) {
            return
        }

        val watermark = WatermarkBitmapCache.getWatermarkBitmap(markTexts, textColor, w, h) ?: return

        val count = canvas.save()

        canvas.drawColor(bgColor)
        val paint = Paint()
        // Supplies the alpha that the cached bitmap's text lacks.
        paint.alpha = Color.alpha(textColor)
        canvas.drawBitmap(watermark, 0f, 0f, paint)

        canvas.restoreToCount(count)
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(cf: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

}
