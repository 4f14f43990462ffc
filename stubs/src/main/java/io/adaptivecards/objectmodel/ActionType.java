package io.adaptivecards.objectmodel;

/**
 * Stand-in for the Adaptive Cards action types (see {@link AdaptiveCard}).
 */
public enum ActionType {
    Submit, OpenUrl, Unsupported
}
