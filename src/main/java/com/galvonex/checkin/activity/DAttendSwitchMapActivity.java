/*
 * Lets the user choose which of two map providers check-in location uses. onCreate builds the
 * title bar and the two provider cells, then reads the saved type from LocationLog and highlights
 * the matching cell. Tapping a cell only updates the in-memory mapType and the highlight. The
 * commit button writes mapType back to LocationLog and closes the screen, so leaving any other way
 * keeps the earlier choice.
 */
package com.galvonex.checkin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ScreenUtils;
import com.galvonex.checkin.widget.MapSelectCellContainer;
import com.galvonex.location.LocationLog;
import com.galvonex.utils.ViewSizer;

public class DAttendSwitchMapActivity extends SwipeBackActivity implements View.OnClickListener {
    private MapSelectCellContainer baiduContainer;
    private MapSelectCellContainer amapContainer;
    private View commitButton;

    /**
     * 1 高德地图,2百度地图
     */
    private int mapType;

    private void layoutMapContainers() {
        // Splits the width left over after two 74dp cells into three equal gaps, and gives each
        // cell one gap as its left margin. For example, a 1080px screen at density 3 leaves 1080 -
        // 2*222 = 636px, so each margin is 212px.
        int contentMargin = (ViewSizer.getScreenWidth(this) - ScreenUtils.dip2px(this, 74.0F) * 2) / 3;

        LinearLayout.LayoutParams baiduParams = (LinearLayout.LayoutParams) baiduContainer.getLayoutParams();
        LinearLayout.LayoutParams amapParams = (LinearLayout.LayoutParams) amapContainer.getLayoutParams();
        amapParams.leftMargin = contentMargin;
        baiduParams.leftMargin = contentMargin;

        amapContainer.setLayoutParams(amapParams);
        baiduContainer.setLayoutParams(baiduParams);
    }

    private void confirmMapChoice() {
        // The only place the choice is saved; leaving without pressing commit keeps the previous
        // provider.
        LocationLog.setLocationType(mapType);
        finish();
    }

    private void initView() {
        baiduContainer = (MapSelectCellContainer) findViewById(R.id.bdContainer);
        amapContainer = (MapSelectCellContainer) findViewById(R.id.gdContainer);
        commitButton = findViewById(R.id.commitBtn);

        baiduContainer.setContent(R.string.text_map_baidu, R.drawable.ic_map_baidu);
        amapContainer.setContent(R.string.text_map_amap, R.drawable.ic_map_amap);

        layoutMapContainers();

        baiduContainer.setOnClickListener(this);
        amapContainer.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * 选中指定地图
     */
    private void selectMap(int mapType) {
        // Type 1 highlights the amap cell; 2 or any other value highlights the baidu cell.
        if (mapType == 1) {
            baiduContainer.setSelect(false);
            amapContainer.setSelect(true);
        } else {
            baiduContainer.setSelect(true);
            amapContainer.setSelect(false);
        }
    }

    /**
     * 切换地图
     */
    private void applyMapType(int mapType) {
        // Holds the choice in memory only, until confirmMapChoice saves it.
        this.mapType = mapType;
        selectMap(mapType);
    }


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        titleBar.setTopTitle(R.string.mobile_checkin_manage_change_map_sdk_text);
        titleBar.setTopTextColor(R.color.fc1);
    }


    @Override
    public void onClick(View v) {
        if (v == amapContainer) {
            applyMapType(1);
        } else if (v == baiduContainer) {
            applyMapType(2);
        } else if (v == commitButton) {
            confirmMapChoice();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daily_attend_switch_map);
        initTitleBar(this);
        initView();
        // Runs after initView, so both cells already exist when selectMap highlights one of them.
        mapType = LocationLog.getLocationType();
        selectMap(mapType);
    }

}
