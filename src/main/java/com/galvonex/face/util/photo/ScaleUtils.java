/*
 * Computes a save target size: the shorter side becomes 480 for square crops or 1080 otherwise,
 * and the longer side scales proportionally using integer division.
 */
package com.galvonex.face.util.photo;

public class ScaleUtils {
    public static int[] computeScaledSize(int w, int h, boolean squareCrop) {
        int tw;
        int th;
        if (w > h) {
            th = squareCrop ? 480 : 1080;
            tw = (w * (squareCrop ? 480 : 1080)) / h;
        } else {
            tw = squareCrop ? 480 : 1080;
            th = (h * (squareCrop ? 480 : 1080)) / w;
        }
        return new int[]{tw, th};
    }
}
