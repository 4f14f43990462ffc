package io.adaptivecards.objectmodel;

/**
 * Stand-in for the Adaptive Cards serialized JSON value (see {@link AdaptiveCard}).
 */
public class JsonValue {
    private final String text;

    JsonValue(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
