package com.melvenix.android.ui.homemain.menu.data;

import static org.junit.Assert.assertEquals;

import com.galvonex.common.util.JsonUtils;
import com.galvonex.common.util.StreamUtils;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home tabs: the bundled default menu, read as LocalMenuSource reads it, gives the built-in tabs in
 * order; an entry of type "custom" is a custom tab whatever its key.
 */
@RunWith(RobolectricTestRunner.class)
public class TabMenuItemTest {

    @Test
    public void defaultMenuGivesTheBuiltInTabs() throws Exception {
        String json = StreamUtils.readString(RuntimeEnvironment.getApplication().getAssets()
                .open("menu/menu_default.json"), "utf-8");
        List<TabMenuItem> items = JsonUtils.parseArray(json, TabMenuItem.class);
        List<MenuType> types = new ArrayList<>();
        for (TabMenuItem item : items) {
            item.initMenuType();
            types.add(item.menuType);
        }
        assertEquals(Arrays.asList(MenuType.MESSAGE, MenuType.WORKBENCH, MenuType.APPLICATION,
                MenuType.CONTACTS, MenuType.FEED, MenuType.ME), types);

        TabMenuItem custom = JsonUtils.parseArray("[{\"key\":\"message\",\"type\":\"custom\"}]",
                TabMenuItem.class).get(0);
        custom.initMenuType();
        assertEquals(MenuType.CUSTOM, custom.menuType);
    }
}
