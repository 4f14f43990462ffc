/*
 * Lookup for the space and user selections and, per space or league id, the tag nodes and
 * activation handle that make up a selection.
 */
package com.galvonex.ecosystem.selection;

public interface SelectionRegistry {
    EcoSelection getSpaceSelection();

    EcoCheckState getUserSelection();

    EcoOrgNode getSpaceMembers(String id);

    EcoOrgNode getSpaceDepartments(String id);

    SelectionHandle getSpaceActivation(String id);

    EcoOrgNode getSpaceSubordinates(String id);

    EcoOrgNode getLeagueMembers(String id);

    EcoOrgNode getLeagueDepartments(String id);
}
