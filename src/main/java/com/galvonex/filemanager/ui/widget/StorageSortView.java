/*
 * A RelativeLayout that switches between a compact layout and a detail layout. The detail layout
 * shows three storage figures: app usage, other used space and free space. Its child views are
 * looked up only in onFinishInflate. It must therefore be inflated from XML that contains those
 * ids before showSimpleView or bindStorageInfo is called. If it is only built through a
 * constructor in code, those fields stay null.
 */
package com.galvonex.filemanager.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.filemanager.data.StorageFileInfo;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.res.module.AppResources;

public class StorageSortView extends RelativeLayout {

    private View simpleLayout; //简单状态布局
    private View detailLayout; //详细信息布局
    private TextView yzjSortText; //应用分类宇占用情况
    private TextView otherSortText; //其他分类状态
    private TextView phoneSortText; //手机剩余分类状态

    public StorageSortView(Context context) {
        super(context);
    }

    public StorageSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StorageSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showSimpleView(){
        // The two layouts are mutually exclusive. Each public method shows one layout and hides
        // the other.
        detailLayout.setVisibility(GONE);
        simpleLayout.setVisibility(VISIBLE);
    }

    /**
     * Switches to the detail layout and fills in its three texts from one StorageFileInfo. Nothing
     * is cached, so calling it again simply overwrites the text.
     */
    public void bindStorageInfo(StorageFileInfo info){
        detailLayout.setVisibility(VISIBLE);
        simpleLayout.setVisibility(GONE);
        double yzjStorageSize = info.getAppStorageSize();
        String yzjSize = FileOpener.formatSizeBinary(yzjStorageSize);
        String phoneSpaceSize = FileOpener.formatSizeBinary(info.getFreeStorageSize());

        // The "other" figure is total used space minus the app's share. For example, 10 GiB used
        // with 2 GiB of app data gives 8 GiB.
        double otherStorageSize = info.getUsedStorageSize() - yzjStorageSize;
        String otherSize = FileOpener.formatSizeBinary(otherStorageSize);

        // Each format string is filled from a resource, with the formatted size as its one
        // argument.
        phoneSortText.setText(String.format(ResourceUtils.getString(AppResources.string.fm_phone_remain_sort_format), phoneSpaceSize));
        otherSortText.setText(String.format(ResourceUtils.getString(AppResources.string.fm_other_sort_format), otherSize));
        yzjSortText.setText(String.format(ResourceUtils.getString(AppResources.string.fm_yzj_sort_format), yzjSize));
    }

    @Override
    protected void onFinishInflate() {
        // super runs first so the inflated children exist before they are looked up. All five
        // fields are assigned only here.
        super.onFinishInflate();
        detailLayout = findViewById(AppResources.id.ll_detail);
        simpleLayout = findViewById(AppResources.id.ll_simple);

        yzjSortText = findViewById(AppResources.id.tv_yzj_sort);
        otherSortText = findViewById(AppResources.id.tv_other_sort);
        phoneSortText = findViewById(AppResources.id.tv_phone_sort);
    }
}
