package io.adaptivecards.renderer.registration;

import io.adaptivecards.objectmodel.FeatureRegistration;
import io.adaptivecards.renderer.IOnlineImageLoader;

/**
 * Stand-in for the Adaptive Cards renderer registration (io.adaptivecards:adaptivecards-android):
 * the host's features and its image loader, which the renderer stand-in uses.
 */
public class CardRendererRegistration {
    private static final CardRendererRegistration INSTANCE = new CardRendererRegistration();
    private FeatureRegistration featureRegistration = new FeatureRegistration();
    private IOnlineImageLoader onlineImageLoader;

    public static CardRendererRegistration getInstance() {
        return INSTANCE;
    }

    public void registerFeatureRegistration(FeatureRegistration featureRegistration) {
        this.featureRegistration = featureRegistration;
    }

    public FeatureRegistration getFeatureRegistration() {
        return featureRegistration;
    }

    public void registerOnlineImageLoader(IOnlineImageLoader loader) {
        onlineImageLoader = loader;
    }

    public IOnlineImageLoader getOnlineImageLoader() {
        return onlineImageLoader;
    }
}
