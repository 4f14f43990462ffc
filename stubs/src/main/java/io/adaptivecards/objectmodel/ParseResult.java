package io.adaptivecards.objectmodel;

/**
 * Stand-in for the Adaptive Cards parse result (see {@link AdaptiveCard}): the parsed card.
 */
public class ParseResult {
    private final AdaptiveCard card;

    ParseResult(AdaptiveCard card) {
        this.card = card;
    }

    public AdaptiveCard GetAdaptiveCard() {
        return card;
    }
}
