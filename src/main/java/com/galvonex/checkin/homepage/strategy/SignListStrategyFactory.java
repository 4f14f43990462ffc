/*
 * Maps a list type to a new strategy: 0 gives merged, 1 gives composite, and 2 or any other value
 * gives the tip strategy.
 */
package com.galvonex.checkin.homepage.strategy;

public class SignListStrategyFactory {
    public static SignListStrategy create(int type) {
        switch (type) {
            case 0:
                return new MergedSignStrategy();
            case 1:
                return new CompositeSignStrategy();
            case 2:
            default:
                return new TipSignStrategy();
        }
    }
}
