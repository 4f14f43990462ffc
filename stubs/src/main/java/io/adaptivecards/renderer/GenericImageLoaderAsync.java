package io.adaptivecards.renderer;

/**
 * Stand-in for the Adaptive Cards image loading task (io.adaptivecards:adaptivecards-android),
 * handed to an online image loader; the renderer stand-in loads on its own thread.
 */
public class GenericImageLoaderAsync {
}
