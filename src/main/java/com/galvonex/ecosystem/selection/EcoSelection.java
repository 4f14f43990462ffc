/*
 * Tracks whole spaces and whole leagues picked without filters. Each pick records an id-to-flag
 * entry in its own ArrayMap and adds a tag to one shared set, telling the optional listener;
 * removing by id deletes the map entry and every tag with that id. getSelectedSpaceIds and
 * getSelectedLeagueIds report only ids whose flag is true, which TagRegistry.buildApiData turns
 * into unfiltered entries.
 */
package com.galvonex.ecosystem.selection;

import android.util.ArrayMap;

import com.galvonex.ecosystem.data.LeagueBean;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.ui.main.EcoTagData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 生态圈选择器，用于选择圈子所有的标签，用户选择的所有东西会组合成为标签。
 */
public class EcoSelection {
    private SelectionBase.Listener listener;
    /**
     * Values are flags rather than plain membership: an id stored with false or null is kept but
     * not reported as selected.
     */
    private ArrayMap<String, Boolean> spaceSelected = new ArrayMap<>();
    private ArrayMap<String, Boolean> leagueSelected = new ArrayMap<>();
    private Set<EcoTagData> selectedTags = new HashSet<>();

    public void setListener(SelectionBase.Listener listener) {
        this.listener = listener;
    }

    public void addLeague(LeagueBean leagueBean, Boolean leagueName) {
        // The second argument is stored as the flag despite its name; re-adding an id overwrites
        // its flag.
        leagueSelected.put(leagueBean.getId(), leagueName);
        EcoTagData tagData = EcoTagData.fromSpaceItem(leagueBean);
        selectedTags.add(tagData);
        // The listener fires on every call, even when an equal tag is already in the set.
        if (listener != null) {
            listener.onTagAdded(tagData);
        }
    }

    public void addSpace(SpaceBean spaceBean, Boolean spaceName) {
        spaceSelected.put(spaceBean.getId(), spaceName);
        EcoTagData tagData = EcoTagData.fromSpaceItem(spaceBean);
        selectedTags.add(tagData);
        if (listener != null) {
            listener.onTagAdded(tagData);
        }
    }

    public List<String> getSelectedSpaceIds() {
        List<String> ids = new ArrayList<>();
        // Iterates by index in ArrayMap order, which follows key hashes, not insertion.
        for (int i = 0; i < spaceSelected.size(); i++) {
            String key = spaceSelected.keyAt(i);
            Boolean value = spaceSelected.get(key);
            if (value != null && value) {
                ids.add(key);
            }
        }
        return ids;
    }

    public List<String> getSelectedLeagueIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < leagueSelected.size(); i++) {
            String key = leagueSelected.keyAt(i);
            Boolean value = leagueSelected.get(key);
            if (value != null && value) {
                ids.add(key);
            }
        }
        return ids;
    }

    public void removeSpace(String id) {
        spaceSelected.remove(id);
        // 删除该空间下关联的那些标签
        Iterator<EcoTagData> iterator = selectedTags.iterator();
        // id must be non-null; the iterator's own remove lets the set shrink during the scan
        // without a ConcurrentModificationException.
        while (iterator.hasNext()) {
            EcoTagData data = iterator.next();
            if (id.equals(data.getId())) {
                iterator.remove();
                if (listener != null) {
                    listener.onTagRemoved(data);
                }
            }
        }
    }

    public boolean isSpaceSelected(String id) {
        Boolean selected = spaceSelected.get(id);
        return selected != null && selected;
    }

    public void removeLeague(String id) {
        leagueSelected.remove(id);
        // 删除该联盟下关联的那些标签
        Iterator<EcoTagData> iterator = selectedTags.iterator();
        while (iterator.hasNext()) {
            EcoTagData data = iterator.next();
            if (id.equals(data.getId())) {
                iterator.remove();
                if (listener != null) {
                    listener.onTagRemoved(data);
                }
            }
        }
    }

    public boolean isLeagueSelected(String id) {
        Boolean selected = leagueSelected.get(id);
        return selected != null && selected;
    }

}
