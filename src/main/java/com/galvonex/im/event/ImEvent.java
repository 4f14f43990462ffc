/*
 * Declares an empty event type with no fields or methods.
 */
package com.galvonex.im.event;

public class ImEvent {
}
