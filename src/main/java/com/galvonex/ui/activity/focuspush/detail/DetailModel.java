/*
 * Builds the option lists for the detail page and reads the page type from the launching Intent.
 * handleIntent tells the presenter which panel to show and, for a non-zero type, asks it to load
 * items; the presenter does this by calling back into loadItems. Type 1 gets seven weekday rows
 * built from the stored working-day config, and any other type gets three meeting-duration rows.
 */
package com.galvonex.ui.activity.focuspush.detail;

import android.content.Intent;
import android.text.TextUtils;

import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.ui.activity.focuspush.comparator.RankComparator;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailModel {
    private FocusPushContract.Presenter presenter;

    public DetailModel(FocusPushContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private List<BaseConfigInfo> buildWorkdayItems() {
        List<BaseConfigInfo> itemList = new ArrayList<>();
        String storedWorkDays = FocusPushUtils.getStoredWorkConfig();
        String prevWdayConfig = FocusPushUtils.getFirstSegment(storedWorkDays);
        // Items get index i+1 (1 to 7) while rank comes from normalizeWeekday, so the sort below
        // orders them by that rank rather than by index.
        for (int i = 0; i < 7; i++) {
            String weekDay = FocusPushUtils.getWeekdayName(i + 1);
            int rank = FocusPushUtils.normalizeWeekday(i + 1);
            BaseConfigInfo info = new BaseConfigInfo(weekDay, i + 1);
            info.setRank(rank);
            //未存储时默认选中前五天，否则以prevWdayConfig所存匹配结果为准
            boolean isSelected = TextUtils.isEmpty(prevWdayConfig) ? i < 5 : prevWdayConfig.contains(String.valueOf(i + 1));
            info.setSelected(isSelected);
            itemList.add(info);
        }
        Collections.sort(itemList, new RankComparator());
        return itemList;
    }

    private List<BaseConfigInfo> buildDurationItems() {
        List<BaseConfigInfo> infoList = new ArrayList<>();
        // Throws NumberFormatException if the stored duration is not a decimal integer; the option
        // whose index (1 to 3) matches it is marked selected.
        int selectedIndex = Integer.parseInt(FocusPushUtils.getStoredMeetingDuration());
        for (int i = 0; i < 3; i++) {
            String tipInfo = FocusPushUtils.formatTipLabel(String.valueOf(i + 1));
            BaseConfigInfo info = new BaseConfigInfo(tipInfo, i + 1);
            // Rank equals i, so sorting keeps the creation order.
            info.setRank(i);
            info.setSelected(i + 1 == selectedIndex);
            infoList.add(info);
        }
        Collections.sort(infoList, new RankComparator());
        return infoList;
    }

    /**
     * 初始化数据
     */
    public int handleIntent(Intent intent) {
        // Stays 0 when the intent is null, and the presenter is then not called at all.
        int pageType = 0;
        // 从intent获取页面打开类型
        if (intent != null) {
            pageType = intent.getIntExtra("extra_page_disturb_type", 0);
            presenter.applyPageType(pageType);
            if (pageType != 0) {
                presenter.loadItemList(pageType);
            }

        }
        return pageType;
    }

    public List<BaseConfigInfo> loadItems(int pageType) {
        if (pageType == 1) {
            return buildWorkdayItems();
        }
        return buildDurationItems();
    }


}
