package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;

/**
 * Signature positions of the revision payload: "left,right,top,bottom," of the area a signature
 * covers.
 */
public class WebRevisionInnerUtil {
    /** The position of a signature image placed at the origin: "0,width,0,height,". */
    public String bitmapName(Bitmap bitmap) {
        return "0," + bitmap.getWidth() + ",0," + bitmap.getHeight() + ",";
    }

    /** The smallest position holding both; a missing or malformed old position gives the added one. */
    public String mergePosition(String oldPosition, String added) {
        int[] a = parse(oldPosition);
        int[] b = parse(added);
        if (a == null || b == null) {
            return a == null ? added : oldPosition;
        }
        return Math.min(a[0], b[0]) + "," + Math.max(a[1], b[1]) + "," + Math.min(a[2], b[2]) + ","
                + Math.max(a[3], b[3]) + ",";
    }

    private static int[] parse(String position) {
        if (position == null) {
            return null;
        }
        String[] parts = position.split(",");
        if (parts.length < 4) {
            return null;
        }
        try {
            int[] values = new int[4];
            for (int i = 0; i < 4; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
            return values;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
