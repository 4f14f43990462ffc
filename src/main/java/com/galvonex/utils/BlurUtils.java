/*
 * Blurs a bitmap and returns a new bitmap shrunk by a factor of 11 in each dimension; the source
 * bitmap is not written to. blur forwards to blurBitmap. blurBitmap clamps the radius, then picks
 * the platform RenderScript blur intrinsic for small radii on newer devices, or stackBlur, a
 * pure-Java two-pass blur, for larger radii and older devices. Both paths shrink the image before
 * blurring, so the work is smaller and the blur covers more of the picture.
 */
package com.galvonex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 图片模糊工具类
 */
public class BlurUtils {
    public static Bitmap blur(Context context, Bitmap bmp, float radius) {
        // Forwards unchanged, so a null bitmap gives null here too.
        return blurBitmap(context, bmp, radius);
    }

    public static Bitmap blurBitmap(Context context, Bitmap bmp, float radius) {
        if (bmp == null) {
            return null;
        }
        // Out-of-range radii become 25, the largest radius ScriptIntrinsicBlur accepts, so a
        // radius of 0 or -3 gives the strongest blur rather than none.
        if (radius <= 0 || radius > 25) {
            radius = 25;
        }
        // ScriptIntrinsicBlur exists only from API 17, so API 16 and below always take stackBlur.
        // For example, radius 10 goes to stackBlur, and radius 4 on API 21 goes to RenderScript; a
        // fractional radius below 1 that reaches stackBlur is truncated to 0 and yields null.
        if (radius > 6 || Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            return stackBlur(bmp, radius);
        }

        int sampling = 11;
        // A 1100x550 input becomes 100x50; this small copy is blurred in place and is what the
        // caller gets back.
        Bitmap output = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / sampling, bmp.getHeight() / sampling, false);
        // A new RenderScript context is made for each call and destroyed only after the result is
        // copied out, so no state carries over between calls.
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // The intrinsic writes to a separate allocation, so tmp has the same type as input and
        // receives the blurred pixels.
        Allocation tmp = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(tmp);
        tmp.copyTo(output);
        rs.destroy();
        return output;
    }


    /**
     * Approximates a Gaussian with triangular weights: each channel becomes the weighted mean of
     * 2*radius+1 neighbours, weighted 1,2,…,radius+1,…,2,1. It runs first along rows into r1/g1/b1
     * and then along columns back into pix. The sums are updated step by step as the window
     * slides, so the cost per pixel does not grow with the radius.
     */
    public static Bitmap stackBlur(Bitmap src, float r) {
        int samplingSize = 11;
        Bitmap sampled = Bitmap.createScaledBitmap(src, src.getWidth()/ samplingSize, src.getHeight() / samplingSize, false);
        // The radius is truncated, so 2.9 acts as 2, and anything below 1 returns null.
        int radius = (int) r;
        if (radius < 1) {
            return null;
        }
        int w = sampled.getWidth();
        int h = sampled.getHeight();
        int[] pix = new int[w * h];
        sampled.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = radius + radius + 1;
        int r1[] = new int[wh];
        int g1[] = new int[wh];
        int b1[] = new int[wh];
        int x, y, i, p, yp, yi, yw;
        int[] vMin = new int[Math.max(w, h)];
        // divSum is the sum of series
        // colorNumber is the number of color variations
        //  sliceNumber is the number of slices
        int divSum = (div + 1) >> 1;
        divSum *= divSum;
        int colorNumber = 256;
        int sliceNumber = colorNumber * divSum;
        int[] dv = new int[sliceNumber];
        for (i = 0; i < sliceNumber; i++) {
            dv[i] = (i / divSum);
        }
        // A circular buffer of the RGB values now inside the window; stackpos marks its centre
        // entry.
        int[][] stack = new int[div][3];
        int stackpos;
        int stackstart;
        int[] sir;
        int rbs;
        int r1Sum;
        int r1OutSum;
        int r1InSum;
        int g1Sum;
        int g1OutSum;
        int g1InSum;
        int b1Sum;
        int b1OutSum;
        int b1InSum;
        int pr;
        int pg;
        int pb;
        yw = yi = 0;
        //  slicingSize is radius of semicircle slicing plus one
        int slicingSize = radius + 1;
        // Horizontal pass. For each row the window is filled with pixels at offsets
        // -radius..radius, with the index clamped to [0, wm] so the border pixel repeats past the
        // edges.
        for (y = 0; y < h; y++) {
            r1Sum = g1Sum = b1Sum = 0;
            r1OutSum = g1OutSum = b1OutSum = r1InSum = g1InSum = b1InSum = 0;
            for (i = -radius; i <= radius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = slicingSize - Math.abs(i);
                r1Sum += sir[0] * rbs;
                g1Sum += sir[1] * rbs;
                b1Sum += sir[2] * rbs;
                // inSum holds the pixels right of centre, whose weights rise as the window slides;
                // outSum holds the centre and the pixels to its left, whose weights fall.
                if (i > 0) {
                    r1InSum += sir[0];
                    g1InSum += sir[1];
                    b1InSum += sir[2];
                } else {
                    r1OutSum += sir[0];
                    g1OutSum += sir[1];
                    b1OutSum += sir[2];
                }
            }
            stackpos = radius;
            for (x = 0; x < w; x++) {
                r1[yi] = dv[r1Sum];
                g1[yi] = dv[g1Sum];
                b1[yi] = dv[b1Sum];
                // The output is written before the slide. Subtracting outSum lowers each falling
                // weight by one, which removes the leftmost pixel, since its weight was 1.
                r1Sum -= r1OutSum;
                g1Sum -= g1OutSum;
                b1Sum -= b1OutSum;
                // Adding div keeps the index non-negative; the slot found is the oldest entry,
                // which is reused for the incoming pixel.
                stackstart = stackpos - radius + div;
                sir = stack[stackstart % div];
                r1OutSum -= sir[0];
                g1OutSum -= sir[1];
                b1OutSum -= sir[2];
                if (y == 0) {
                    // The clamped index of the incoming column depends only on x, so it is
                    // computed on the first row and reused for all rows.
                    vMin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vMin[x]];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                r1InSum += sir[0];
                g1InSum += sir[1];
                b1InSum += sir[2];
                // Adding inSum raises each rising weight by one; the new pixel enters with weight
                // 1.
                r1Sum += r1InSum;
                g1Sum += g1InSum;
                b1Sum += b1InSum;
                // Moving the centre shifts the new centre entry from the rising group to the
                // falling group.
                stackpos = (stackpos + 1) % div;
                sir = stack[(stackpos) % div];
                r1OutSum += sir[0];
                g1OutSum += sir[1];
                b1OutSum += sir[2];
                r1InSum -= sir[0];
                g1InSum -= sir[1];
                b1InSum -= sir[2];
                yi++;
            }
            yw += w;
        }
        // Vertical pass over the horizontal results, using the same scheme per column. Here vMin
        // holds row offsets already multiplied by w, filled while x == 0.
        for (x = 0; x < w; x++) {
            r1Sum = g1Sum = b1Sum = 0;
            r1OutSum = g1OutSum = b1OutSum = r1InSum = g1InSum = b1InSum = 0;
            // yp starts radius rows above the top, and Math.max clamps it to row 0. yp stops
            // advancing once i reaches hm, so with h = 2 and radius 3, offsets +1..+3 all read the
            // last row.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                sir = stack[i + radius];
                sir[0] = r1[yi];
                sir[1] = g1[yi];
                sir[2] = b1[yi];
                rbs = slicingSize - Math.abs(i);
                r1Sum += r1[yi] * rbs;
                g1Sum += g1[yi] * rbs;
                b1Sum += b1[yi] * rbs;

                if (i > 0) {
                    r1InSum += sir[0];
                    g1InSum += sir[1];
                    b1InSum += sir[2];
                } else {
                    r1OutSum += sir[0];
                    g1OutSum += sir[1];
                    b1OutSum += sir[2];
                }
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpos = radius;
            for (y = 0; y < h; y++) {
                // Preserve alpha channel: ( 0xff000000 & pix[yi] )
                pix[yi] = ((0xff000000 & pix[yi]) | (dv[r1Sum] << 16)
                        | (dv[g1Sum] << 8) | dv[b1Sum]);
                r1Sum -= r1OutSum;
                g1Sum -= g1OutSum;
                b1Sum -= b1OutSum;
                stackstart = stackpos - radius + div;
                sir = stack[stackstart % div];
                r1OutSum -= sir[0];
                g1OutSum -= sir[1];
                b1OutSum -= sir[2];
                if (x == 0) {
                    vMin[y] = Math.min(y + slicingSize, hm) * w;
                }
                p = x + vMin[y];
                sir[0] = r1[p];
                sir[1] = g1[p];
                sir[2] = b1[p];
                r1InSum += sir[0];
                g1InSum += sir[1];
                b1InSum += sir[2];
                r1Sum += r1InSum;
                g1Sum += g1InSum;
                b1Sum += b1InSum;
                stackpos = (stackpos + 1) % div;
                sir = stack[stackpos];
                r1OutSum += sir[0];
                g1OutSum += sir[1];
                b1OutSum += sir[2];
                r1InSum -= sir[0];
                g1InSum -= sir[1];
                b1InSum -= sir[2];
                yi += w;
            }
        }
        // The result goes into the sampled copy, which is returned.
        sampled.setPixels(pix, 0, w, 0, 0, w, h);
        return sampled;
    }
}
