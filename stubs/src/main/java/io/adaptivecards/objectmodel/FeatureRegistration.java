package io.adaptivecards.objectmodel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Adaptive Cards feature registration (see {@link AdaptiveCard}): the host's
 * features and their versions, which a card's "requires" names.
 */
public class FeatureRegistration {
    private final Map<String, String> features = new HashMap<>();

    public void AddFeature(String name, String version) {
        features.put(name, version);
    }

    /** Whether the feature is registered (any version). */
    public boolean has(String name) {
        return features.containsKey(name);
    }
}
