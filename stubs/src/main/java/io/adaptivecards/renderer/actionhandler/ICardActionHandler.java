package io.adaptivecards.renderer.actionhandler;

import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.BaseCardElement;
import io.adaptivecards.renderer.RenderedAdaptiveCard;

/**
 * Stand-in for the Adaptive Cards action handler (io.adaptivecards:adaptivecards-android, native
 * code that cannot load on the JVM): told when a card's action button is tapped.
 */
public interface ICardActionHandler {
    void onAction(BaseActionElement actionElement, RenderedAdaptiveCard renderedCard);

    void onMediaPlay(BaseCardElement mediaElement, RenderedAdaptiveCard renderedCard);

    void onMediaStop(BaseCardElement mediaElement, RenderedAdaptiveCard renderedCard);
}
