/*
 * Maps item classes to providers through two parallel lists that share indices, so the index
 * returned for a class is the index getProvider accepts. Registration order decides both the
 * indices and which supertype wins a fallback match.
 */
package com.galvonex.im.chat.adapter;

import android.util.Log;

import java.util.ArrayList;

public final class DefaultProviderRegistry implements ProviderRegistry {
    private final String TAG = DefaultProviderRegistry.class.getSimpleName();
    private ArrayList<Class<?>> itemClasses = new ArrayList<>();
    private ArrayList<ItemProvider> providers = new ArrayList<>();

    public DefaultProviderRegistry() {
    }

    @Override
    public int indexOfProvider(Class<?> classes) {
        // An exact class match wins; otherwise the first registered class that is a superclass or
        // interface of the given class is used, and -1 means nothing matched.
        int index = this.itemClasses.indexOf(classes);
        if (index >= 0) {
            return index;
        } else {
            for (int i = 0; i < this.itemClasses.size(); ++i) {
                if (this.itemClasses.get(i).isAssignableFrom(classes)) {
                    return i;
                }
            }

            return index;
        }
    }

    @Override
    public void registerProvider(Class<?> classes, ItemProvider provider) {
        // A class registered again keeps its index and only its provider is replaced, so view
        // types already handed out stay valid.
        if (!this.itemClasses.contains(classes)) {
            this.itemClasses.add(classes);
            this.providers.add(provider);
        } else {
            int index = this.itemClasses.indexOf(classes);
            this.providers.set(index, provider);
            Log.w(this.TAG, "You have registered the " + classes.getSimpleName() + " type. It will override the original provider.");
        }

    }

    @Override
    public ItemProvider getProvider(int index) {
        // An index outside the list throws from ArrayList.get.
        return this.providers.get(index);
    }
}
