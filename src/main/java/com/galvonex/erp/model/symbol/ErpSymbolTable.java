/*
 * Fixed lookup from an ERP id string to its display name, icon and logo drawables and a type
 * number. The table is filled once in the static block and only read afterwards.
 */
package com.galvonex.erp.model.symbol;

import androidx.collection.SimpleArrayMap;

import com.jgxxjs.yzj.R;

public final class ErpSymbolTable {
    private static SimpleArrayMap<String, ErpSymbol> symbols = new SimpleArrayMap<>();

    static {
        // Ids run from "101" to "106" with types 1 to 6, in the same order as the non-default
        // entries of LauncherAliasManager.activityAliases.
        symbols.put("101", createSymbol("Northwind Horizon", R.drawable.app_icon_kingdee_yunxingkong, R.drawable.kingdee_yunxingkong_logo, 1));
        symbols.put("102", createSymbol("Northwind Lite", R.drawable.app_icon_kis, R.drawable.kis_logo, 2));
        symbols.put("103", createSymbol("Northwind Classic", R.drawable.app_icon_wise, R.drawable.wise_logo, 3));
        symbols.put("104", createSymbol("Northwind Enterprise", R.drawable.app_icon_eas, R.drawable.eas_logo, 4));
        symbols.put("105", createSymbol("Bluebird Books", R.drawable.app_icon_jdyun, R.drawable.jdyun_logo, 5));
        symbols.put("106", createSymbol("Northwind Summit", R.drawable.app_icon_cangqiong, R.drawable.cangqiong_logo, 6));
    }

    private static ErpSymbol createSymbol(String erpName, int iconRes, int logoRes, int type) {
        ErpSymbol symbol = new ErpSymbol();
        symbol.erpName = erpName;
        symbol.iconRes = iconRes;
        symbol.logoRes = logoRes;
        symbol.type = type;

        return symbol;
    }

    /**
     * Unknown ids, including "100" and null, give null, so callers must check the result.
     */
    public static ErpSymbol getSymbol(String erpId) {
        if (symbols == null || symbols.isEmpty()) {
            return null;
        }

        return symbols.get(erpId);
    }

    /**
     * The fields are public and mutable, and getSymbol returns the shared instance, so any change
     * to it is seen by every later lookup.
     */
    public static class ErpSymbol {
        public String erpName;
        public int iconRes;
        public int logoRes;
        public int type;
    }
}
