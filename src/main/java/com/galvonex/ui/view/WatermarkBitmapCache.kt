/*
 * Draws a tiled, slightly rotated text watermark into a bitmap and caches it by texts, color and
 * size, so views of the same size share one bitmap. On a cache miss it measures each text, draws
 * staggered rows, then stores and returns the bitmap; an out-of-memory failure returns null and
 * stores nothing.
 */
package com.galvonex.ui.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.melvenix.android.config.MelvenixApplication
import com.melvenix.android.util.ImageCaptureUtil
import com.dornemex.eas.eclite.cache.LruCache

/**
 * 水印位图缓存管理类
 */
object WatermarkBitmapCache {

    private val bitmapCache: LruCache<String, Bitmap> = LruCache(10)

    /**
     * Example: texts [A, B], color -16777216 and size 100x50 give "[A, B]-16777216_100x50", so any
     * change in text order, color or size makes a new entry.
     */
    private fun buildKey(markTexts: Array<String>, textColor: Int, width: Int, height: Int): String {
        return markTexts.contentToString() + textColor + "_" + width + "x" + height
    }

    fun getWatermarkBitmap(markTexts: Array<String>, textColor: Int, width: Int, height: Int): Bitmap? {
        val key = buildKey(markTexts, textColor, width, height)
        val cache = bitmapCache[key]
        if (cache == null) {
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            textPaint.strokeWidth = 1.0f
            textPaint.style = Paint.Style.FILL
            // Alpha is dropped, so the glyphs are opaque; the drawable applies the text color's
            // alpha when it draws this bitmap.
            textPaint.color = Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor))
            textPaint.xfermode = null
            textPaint.textSize = ImageCaptureUtil.dip2px(MelvenixApplication.getContext(), 15f).toFloat()
            val markRowSpacing = ImageCaptureUtil.dip2px(MelvenixApplication.getContext(), 80f)
            val markColSpacing = ImageCaptureUtil.dip2px(MelvenixApplication.getContext(), 50f)
            val markTextWidths = FloatArray(markTexts.size)
            for (i in markTexts.indices) {
                markTextWidths[i] = textPaint.measureText(markTexts[i])
            }
            var bmp: Bitmap? = null
            try {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
                val canvas = Canvas(bmp)
                canvas.rotate(-6f)
                var h = height / 10
                var j = 0
                while (h <= height) {
                    // Each row starts one full width left of the origin, so the rotated tiling
                    // leaves no gap at the left edge, and every odd row is shifted by the first
                    // text's width to stagger the columns.
                    var w = -width + j++ % 2 * textPaint.measureText(markTexts[0])
                    var k = 0
                    while (w < width) {
                        canvas.drawText(markTexts[k % markTexts.size], w, h.toFloat(), textPaint)
                        w += markTextWidths[k % markTexts.size] + markColSpacing
                        k++
                    }
                    h += markRowSpacing
                }
                canvas.save()
            } catch (e: OutOfMemoryError) {
                // The partial bitmap is released and null is returned without caching, so the next
                // call tries again.
                if (bmp != null && !bmp.isRecycled) {
                    bmp.recycle()
                    bmp = null
                }
            }

            if (bmp != null) {
                bitmapCache.put(key, bmp)
            }
            return bmp
        }

        return cache
    }
}
