/*
 * Central store for the current ecosystem selection. It keeps the EcoSelection of whole spaces and
 * leagues, one EcoCheckState of users, and per-id SpaceEntry and LeagueEntry records created on
 * first lookup, all sharing the single listener passed in, so every tag change reaches the UI
 * through it. buildApiData then reads this state into an EcoApiDataContainer.
 */
package com.galvonex.ecosystem.selection;

import com.galvonex.ecosystem.data.EcoApiDataContainer;
import com.galvonex.ecosystem.ui.main.EcoTagData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生态圈顶部标签栏注册类，在这里存储了当前选中的所有标签，在UI层通过 SelectionBase.Listener
 * 监听标签的修改。
 */
public class TagRegistry implements SelectionRegistry {
    private Map<String, SpaceEntry> spaceEntries = new HashMap<>();
    private Map<String, LeagueEntry> leagueEntries = new HashMap<>();
    private EcoSelection spaceSelection;
    private SelectionBase.Listener listener;
    private EcoCheckState userSelection;

    /**
     * spaceSelection must be non-null, since its listener is set right away.
     */
    public TagRegistry(EcoSelection spaceSelection, SelectionBase.Listener listener) {
        this.spaceSelection = spaceSelection;
        this.listener = listener;
        // Replaces any listener already on spaceSelection, so whole-space and whole-league picks
        // notify the same listener as the entries.
        spaceSelection.setListener(this.listener);
        userSelection = new EcoCheckState(this.listener);
    }

    /**
     * Creates the entry on first use and returns the same instance afterwards, so the nodes handed
     * out keep their state; a lookup alone leaves an empty entry, which hasSelection later skips.
     */
    private SpaceEntry getSpaceEntry(String id) {
        if (!spaceEntries.containsKey(id)) {
            spaceEntries.put(id, new SpaceEntry(id, listener));
        }
        return spaceEntries.get(id);
    }

    private LeagueEntry getLeagueEntry(String id) {
        if (!leagueEntries.containsKey(id)) {
            leagueEntries.put(id, new LeagueEntry(listener));
        }
        return leagueEntries.get(id);
    }

    @Override
    public EcoSelection getSpaceSelection() {
        return spaceSelection;
    }

    @Override
    public EcoCheckState getUserSelection() {
        return userSelection;
    }

    /**
     * Unfiltered ids come first with the flag true; filtered entries follow with false. A space
     * both selected whole and holding filters yields two SpaceApiData items, and entries from the
     * HashMaps come in no fixed order.
     */
    public EcoApiDataContainer buildApiData() {
        List<EcoApiDataContainer.SpaceApiData> spaceApiDatas = new ArrayList<>();
        // Space中不带筛选条件的数据
        List<String> selectedSpaceIds = spaceSelection.getSelectedSpaceIds();
        for (String id : selectedSpaceIds) {
            EcoApiDataContainer.SpaceApiData data = new EcoApiDataContainer.SpaceApiData(id, true);
            spaceApiDatas.add(data);
        }
        // Space中带筛选条件的数据
        for (Map.Entry<String, SpaceEntry> entry : spaceEntries.entrySet()) {
            String spaceId = entry.getKey();
            SpaceEntry spaceEntry = entry.getValue();
            // Entries with no member, department or activation choice are skipped; the
            // subordinates node never counts here and is not sent.
            if (spaceEntry.hasSelection()) {
                EcoApiDataContainer.SpaceApiData data = new EcoApiDataContainer.SpaceApiData(spaceId, false,
                        spaceEntry.activation.isActive(),
                        spaceEntry.departments.getSelectedIds(),
                        spaceEntry.members.getSelectedIds());
                spaceApiDatas.add(data);
            }
        }

        List<EcoApiDataContainer.LeagueApiData> leagueApiDatas = new ArrayList<>();
        // League中不带筛选条件的数据
        List<String> selectedLeagueIds = spaceSelection.getSelectedLeagueIds();
        for (String id : selectedLeagueIds) {
            EcoApiDataContainer.LeagueApiData data = new EcoApiDataContainer.LeagueApiData(id, true);
            leagueApiDatas.add(data);
        }
        // League中带筛选条件的数据
        for (Map.Entry<String, LeagueEntry> entry : leagueEntries.entrySet()) {
            String leagueId = entry.getKey();
            LeagueEntry leagueEntry = entry.getValue();
            // A league needs at least one member or department id to be sent with filters.
            if (leagueEntry.hasSelection()) {
                EcoApiDataContainer.LeagueApiData data = new EcoApiDataContainer.LeagueApiData(leagueId, false,
                        leagueEntry.members.getSelectedIds(),
                        leagueEntry.departments.getSelectedIds());
                leagueApiDatas.add(data);
            }
        }

        return new EcoApiDataContainer(spaceApiDatas, leagueApiDatas);

    }

    @Override
    public EcoOrgNode getSpaceMembers(String id) {
        // Each getter goes through getSpaceEntry, so asking for any node of a new id creates its
        // whole entry.
        return getSpaceEntry(id).members;
    }

    @Override
    public EcoOrgNode getSpaceDepartments(String id) {
        return getSpaceEntry(id).departments;
    }

    @Override
    public SelectionHandle getSpaceActivation(String id) {
        return getSpaceEntry(id).activation;
    }

    @Override
    public EcoOrgNode getSpaceSubordinates(String id) {
        return getSpaceEntry(id).subordinates;
    }

    @Override
    public EcoOrgNode getLeagueMembers(String id) {
        return getLeagueEntry(id).members;
    }

    public static class SpaceEntry {
        SelectionBase members;
        SelectionBase departments;
        TagActivation activation;
        SelectionBase subordinates;

        private SpaceEntry(String spaceId, SelectionBase.Listener listener) {
            this.members = new SelectionBase(listener);
            this.departments = new SelectionBase(listener);
            // The activation toggles a no-partner tag for this space, built from the space id.
            this.activation = new TagActivation(EcoTagData.noPartner(spaceId), listener);
            this.subordinates = new SelectionBase(listener);
        }

        boolean hasSelection() {
            // getSelectedIds builds a fresh set on each call; a single tag in either node, or an
            // active activation, makes this true.
            return this.members.getSelectedIds().size() > 0
                    || this.departments.getSelectedIds().size() > 0
                    || this.activation.isActive();
        }

    }

    public static class LeagueEntry {
        SelectionBase members;
        SelectionBase departments;

        private LeagueEntry(SelectionBase.Listener listener) {
            this.members = new SelectionBase(listener);
            this.departments = new SelectionBase(listener);
        }

        boolean hasSelection() {
            return this.members.getSelectedIds().size() > 0
                    || this.departments.getSelectedIds().size() > 0;
        }
    }

    @Override
    public EcoOrgNode getLeagueDepartments(String id) {
        return getLeagueEntry(id).departments;
    }
}
