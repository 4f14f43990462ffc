/*
 * Contract for looking up a provider index from an item class and a provider from an index;
 * DefaultProviderRegistry implements it and ChatAdapter delegates to it.
 */
package com.galvonex.im.chat.adapter;

public interface ProviderRegistry {
    int indexOfProvider(Class<?> classes);

    void registerProvider(Class<?> classes, ItemProvider provider);

    ItemProvider getProvider(int index);
}
