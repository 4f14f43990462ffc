/*
 * Maps a fixed set of string keys to a title resource, an icon resource and an integer type, all
 * created once in the static block. Callers look up an entry with findByKey and read its three
 * values through the getters.
 */
package com.galvonex.im.group;

import com.jgxxjs.yzj.R;

import java.util.HashMap;
import java.util.Map;

public class FoldedGroupType {

    /**
     * Shared by every caller and filled only in the static block below, so lookups always see the
     * same three entries.
     */
    private static Map<String, FoldedGroupType> map = new HashMap<>();

    static {
        map.put("Android_PublicAccount", new FoldedGroupType(R.string.title_public_account_kingdee, R.drawable.message_rss, 1));
        map.put("Android_DoNotDisturb", new FoldedGroupType(R.string.title_do_not_disturb_folded_group, R.drawable.do_not_disturb_groups, 8));
        map.put("Android_ExternalGroups", new FoldedGroupType(R.string.title_external_groups_folded_group, R.drawable.external_folded_group_avatar, 9));
    }

    private int type;
    private int titleResId;
    private int iconResId;

    /**
     * The argument order (title, icon, type) differs from the field order, so the static entries
     * pass the type last.
     */
    public FoldedGroupType(int titleResId, int iconResId, int type) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.type = type;
    }

    // unknown keys fall back to the public account type
    public static FoldedGroupType findByKey(String key) {
        // A null key also misses here, because HashMap.get(null) finds nothing when no null key
        // was stored, so it gets the same fallback entry.
        FoldedGroupType type = map.get(key);
        return type == null ? map.get("Android_PublicAccount") : type;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getType() {
        return type;
    }

    public int getIconResId() {
        return iconResId;
    }
}
