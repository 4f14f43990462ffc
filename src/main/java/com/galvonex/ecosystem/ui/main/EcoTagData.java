/*
 * Value object for a tag on the ecosystem main page: an id whose meaning depends on its Type, a
 * display name, and the id of the root organization it sits under. Each static factory builds one
 * from a kind of source bean and fixes its Type. Equality and hash use only the id, so tags of
 * different types or roots that share an id count as equal in sets and lists.
 */
package com.galvonex.ecosystem.ui.main;

import androidx.annotation.Nullable;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.ecosystem.data.EcoOrgInfo;
import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.ecosystem.data.LeagueEnterpriseBean;
import com.galvonex.ecosystem.data.PartnerBean;
import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.res.base.R;

/**
 * 生态应用主页标签数据
 */
public class EcoTagData {

    private String ancestralId; // 所在组织架构根id
    private String id;          // 跟随Type，可能是组织id、标签id或人员id
    private String name;        // 标签名称或人员姓名
    private Type type;          // 类型

    public EcoTagData(String ancestralId, String id, String name, Type type) {
        this.ancestralId = ancestralId;
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public static EcoTagData fromOrgInfo(String ancestralId, EcoOrgInfo info) {
        // An orgType of 2 gives LEAGUE_ORG; any other value gives SPACE_ORG.
        return info.getOrgType() == 2 ? new EcoTagData(ancestralId, info.getId(), info.getName(), Type.LEAGUE_ORG)
                : new EcoTagData(ancestralId, info.getId(), info.getName(), Type.SPACE_ORG);
    }

    public static EcoTagData fromLeagueEnterprise(String ancestralId, LeagueEnterpriseBean leagueEnterpriseBean) {
        return new EcoTagData(ancestralId, leagueEnterpriseBean.getId(), leagueEnterpriseBean.getName(), Type.LEAGUE_ENTERPRISE);
    }

    public static EcoTagData fromPartner(String ancestralId, PartnerBean partnerBean) {
        return new EcoTagData(ancestralId, partnerBean.getId(), partnerBean.getPartnerName(), Type.PARTNER);
    }

    public static EcoTagData fromRoleGroup(String ancestralId, RoleGroupsBean roleGroupBean) {
        return new EcoTagData(ancestralId, roleGroupBean.getId(), roleGroupBean.getName(), Type.ROLE_GROUP);
    }

    public static EcoTagData fromUser(EcoUser user) {
        // The user id fills both ancestralId and id.
        return new EcoTagData(user.getUserId(), user.getUserId(), user.getName(), Type.USER);
    }

    public static EcoTagData fromSpaceItem(AbsSpaceItemView item) {
        // Any item that is not a SpaceBean becomes a LEAGUE tag, and the item's own id fills both
        // ancestralId and id.
        if (item instanceof SpaceBean) {
            return new EcoTagData(item.getId(), item.getId(), item.getName(), Type.SPACE);
        }
        return new EcoTagData(item.getId(), item.getId(), item.getName(), Type.LEAGUE);
    }

    public static EcoTagData noPartner(String ancestralId) {
        // The id equals ancestralId, so under equals one root has only one no-partner tag; the
        // name comes from a string resource.
        return new EcoTagData(ancestralId, ancestralId, ResourceUtils.getString(R.string.eco_no_partner), Type.NO_PARTNER);
    }

    public String getAncestralId() {
        return ancestralId;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;

        // Only id is compared; ancestralId, name and type do not affect equality.
        return obj instanceof EcoTagData && ((EcoTagData) obj).id.equals(id);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The hash is derived from id only, matching equals, so equal tags share a hash.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "EcoTagData{" +
                "ancestralId='" + ancestralId + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }

    public enum Type {
        SPACE, // 空间
        LEAGUE, // 联盟
        ROLE_GROUP, // 角色组
        PARTNER, // 合作伙伴
        USER, // 成员
        NO_PARTNER, // 未知合作伙伴
        LEAGUE_ENTERPRISE, // 联盟企业基本档案
        LEAGUE_ORG, // 联盟组织
        SPACE_ORG, // 空间组织
    }

    /**
     * Lets an object expose its tag and receive the root id that the tag's ancestralId carries.
     */
    public interface AncestralAware {
        EcoTagData getEcoTagData();

        void setAncestralId(String ancestralId);
    }
}
