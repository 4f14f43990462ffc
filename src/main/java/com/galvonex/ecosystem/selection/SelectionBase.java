/*
 * A set of selected tags that notifies a listener only when an add or remove actually changes the
 * set; TagRegistry's entries and EcoCheckState build their selections from it.
 */
package com.galvonex.ecosystem.selection;

import com.galvonex.ecosystem.ui.main.EcoTagData;

import java.util.HashSet;
import java.util.Set;

public class SelectionBase implements EcoOrgNode {
    Set<EcoTagData> selectedTags = new HashSet<>();
    Listener listener;
    public SelectionBase(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean containsTag(EcoTagData ecoTagData) {
        return selectedTags.contains(ecoTagData);
    }

    public Set<String> getSelectedIds() {
        // Tags with the same id collapse into one entry, so the result may be smaller than the tag
        // set.
        Set<String> selectedIds = new HashSet<>();
        for (EcoTagData selectedTag : selectedTags) {
            String id = selectedTag.getId();
            selectedIds.add(id);
        }
        return selectedIds;
    }

    @Override
    public void removeTag(EcoTagData ecoTagData) {
        boolean isSucceed = selectedTags.remove(ecoTagData);
        // The listener is called without a null check, so it must be non-null once a change
        // happens.
        if (isSucceed) {
            listener.onTagRemoved(ecoTagData);
        }
    }

    @Override
    public void addTag(EcoTagData ecoTagData) {
        boolean isSucceed = selectedTags.add(ecoTagData);
        if (isSucceed) {
            listener.onTagAdded(ecoTagData);
        }
    }

    public interface Listener {
        void onTagRemoved(EcoTagData removeTag);

        void onTagAdded(EcoTagData addedTag);
    }
}
