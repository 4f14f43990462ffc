package io.adaptivecards.objectmodel;

/**
 * Stand-in for an Adaptive Cards body element (see {@link AdaptiveCard}); the renderer stand-in
 * plays no media, so none is handed to the media callbacks.
 */
public class BaseCardElement {
}
