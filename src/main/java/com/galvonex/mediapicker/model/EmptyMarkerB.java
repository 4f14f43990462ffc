/*
 * Declares an empty class with no fields or methods.
 */
package com.galvonex.mediapicker.model;

public class EmptyMarkerB {
}
