package com.almetix.kinggridsign;

/**
 * Stand-in for the handwriting-signature SDK's stroke point (renamed vendor SDK, not served).
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
