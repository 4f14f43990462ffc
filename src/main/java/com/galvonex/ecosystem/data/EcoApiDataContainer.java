/*
 * Holds the space and league scopes as two parallel lists of nested records, each naming one space
 * or league and which of its members are included. Both lists are kept by reference from the
 * constructor, and isEmpty checks them together. The nested records have no getters, so their
 * package-private fields are set only through their constructors.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.request.IProguardKeeper;

import java.util.List;
import java.util.Set;

public class EcoApiDataContainer implements IProguardKeeper {

    private List<SpaceApiData> ecosphere;
    private List<LeagueApiData> league;

    public EcoApiDataContainer(List<SpaceApiData> ecosphere, List<LeagueApiData> league) {
        this.ecosphere = ecosphere;
        this.league = league;
    }

    /**
     * True only when CollectionUtils2.isEmpty holds for both lists, so one non-empty list of
     * either kind makes the container non-empty.
     */
    public boolean isEmpty() {
        return CollectionUtils2.isEmpty(this.ecosphere) && CollectionUtils2.isEmpty(this.league);
    }

    public static class SpaceApiData implements IProguardKeeper {
        String spaceId;
        boolean isAll;
        boolean isNoRoleGroup;
        Set<String> roleGroupIds;
        Set<String> partnerIds;

        /**
         * Leaves isNoRoleGroup false and both id sets null, so this form carries only the space id
         * and the isAll flag.
         */
        public SpaceApiData(String spaceId, boolean isAll) {
            this.spaceId = spaceId;
            this.isAll = isAll;
        }

        public SpaceApiData(String spaceId, boolean isAll, boolean isNoRoleGroup, Set<String> roleGroupIds, Set<String> partnerIds) {
            this.spaceId = spaceId;
            this.isAll = isAll;
            this.isNoRoleGroup = isNoRoleGroup;
            this.roleGroupIds = roleGroupIds;
            this.partnerIds = partnerIds;
        }
    }

    public static class LeagueApiData implements IProguardKeeper {
        String leagueId;
        boolean isAll;
        Set<String> organizationIds;
        Set<String> leagueOrgIds;

        /**
         * Leaves both id sets null and carries only the league id and the isAll flag.
         */
        public LeagueApiData(String leagueId, boolean isAll) {
            this.leagueId = leagueId;
            this.isAll = isAll;
        }

        public LeagueApiData(String leagueId, boolean isAll, Set<String> organizationIds, Set<String> leagueOrgIds) {
            this.leagueId = leagueId;
            this.isAll = isAll;
            this.organizationIds = organizationIds;
            this.leagueOrgIds = leagueOrgIds;
        }
    }
}
