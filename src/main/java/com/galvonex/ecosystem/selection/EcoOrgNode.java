/*
 * A node holding a set of selected tags that can be queried, added to and removed from.
 */
package com.galvonex.ecosystem.selection;

import com.galvonex.ecosystem.ui.main.EcoTagData;

public interface EcoOrgNode {
    boolean containsTag(EcoTagData ecoTagData);

    void removeTag(EcoTagData ecoTagData);

    void addTag(EcoTagData ecoTagData);
}
