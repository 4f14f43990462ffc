/*
 * Drives the file picker screen for an activity, backed by a FileExplorerModel. The constructor
 * finds the views and builds the list adapter from the model's config, and init then styles the
 * title bar and registers this presenter for its clicks. Tapping the title toggles an open-mode
 * popup whose choice goes back to the model through changeOpenMode. The model pushes lists in
 * through showFileList and mode changes through setOpenMode. The right button gathers the model's
 * selected files and returns them both through Router and as the activity result.
 */
package com.galvonex.filemanager.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.res.R;
import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.bean.FEOModeData;
import com.galvonex.filemanager.bean.FileBean;
import com.galvonex.filemanager.model.FileExplorerModel;
import com.galvonex.filemanager.helper.FileSelectHelper;
import com.galvonex.filemanager.ui.adapter.FEAdapter;
import com.galvonex.filemanager.ui.adapter.delegate.FEAdapterDelegate;
import com.galvonex.filemanager.ui.openmode.OpenModeDialog;
import com.galvonex.framework.router.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens both to title bar clicks and to the popup's mode selection.
 */
public class FileExplorerPresenter implements View.OnClickListener, OpenModeDialog.OnOpenModeListener {
    private Activity mAct;
    private FileExplorerModel host;
    /**
     * Taken from the model once, in initList. The adapter, popup and send button all read this
     * copy.
     */
    private FEConfig config;

    private View mEmptyView;
    private RecyclerView recyclerView;
    private FEAdapterDelegate listAdapter;
    private TitleBar titleBar;
    private OpenModeDialog modePopup;

    public FileExplorerPresenter(Activity act, FileExplorerModel model) {
        mAct = act;
        host = model;
        // The layout must already be set on the activity, because the views are looked up here and
        // initList uses recyclerView right away.
        recyclerView = act.findViewById(R.id.rvLocalFileList);
        mEmptyView = act.findViewById(R.id.ll_empty);
        titleBar = act.findViewById(R.id.titlebar);
        initList(act);
    }

    private void initList(Activity act) {
        config = host.getConfig();
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<FEItemData> dataList = new ArrayList<>();
        // The adapter starts with an empty list and shares the model. Later data reaches it only
        // through the listAdapter delegate.
        FEAdapter adapter = new FEAdapter(act, host, dataList, config);
        recyclerView.setAdapter(adapter);

        listAdapter = new FEAdapterDelegate(adapter);
    }

    private OpenModeDialog getModePopup() {
        // Created lazily once, with the config's initial mode as its selection, and then reused.
        if (modePopup == null) {
            modePopup = new OpenModeDialog(mAct, config.getOpenPriorMode());
            modePopup.setOnOpenModeListener(this);
            // Resets the title arrow on every dismissal, whether the popup is closed by toggling
            // or dismissed some other way.
            modePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    titleBar.rotateFilterArrowClose();
                }
            });
        }
        return modePopup;
    }

    private void toggleModePopup() {
        OpenModeDialog popup = getModePopup();
        // The same title tap opens or closes the popup. The arrow opens only on show, and the
        // dismiss listener turns it back.
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showBelow(titleBar);
            titleBar.rotateFilterArrowOpen();
        }
    }


    private void confirmSelection() {
        // The callback id comes from the launching intent. The same list is also put into the
        // result intent under "extra_select_data" with RESULT_OK.
        ArrayList<FileBean> selected = FileSelectHelper.collectSelected(host.getSelectedFiles());
        Router.deliverCallback(true, mAct.getIntent().getStringExtra("callback_id"), selected);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("extra_select_data", selected);
        mAct.setResult(Activity.RESULT_OK, intent);

        host.refreshView();
    }

    private void updateTitle(int openMode) {
        // Only the YZJ_OWN mode gets the fe_yzj_file title. Every other mode value shows the local
        // file title.
        int resId = openMode == OpenMode.YZJ_OWN.getValue() ? R.string.fe_yzj_file : R.string.fe_local_file;
        titleBar.setTopTitle(ResourceUtils.getString(resId));
    }

    /**
     * The title comes from the config argument, while updateSendButton still reads the field
     * loaded from the model.
     */
    public void init(FEConfig config) {
        titleBar.setSystemStatusBg(mAct);
        titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close);
        updateTitle(config.getOpenPriorMode());
        titleBar.getTopTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, mAct.getResources().getDimensionPixelSize(R.dimen.common_font_fs1));
        titleBar.getTopRightBtn().setTextSize(TypedValue.COMPLEX_UNIT_PX, mAct.getResources().getDimensionPixelSize(R.dimen.common_font_fs3));
        titleBar.setTitleDivideLineVisibility(View.GONE);
        titleBar.setTitleBackgroundResource(R.color.fc6);
        titleBar.setRightBtnTextColor(
                ResourcesCompat.getColorStateList(mAct.getResources(), R.color.selector_btn_send_color, null));
        titleBar.setFilterArrowVisible(true);
        // Both listeners point to this object. onClick tells them apart by view id.
        titleBar.getCenterLayout().setOnClickListener(this);
        titleBar.setTopRightClickListener((this));

        updateSendButton();
    }

    @Override
    public void onOpenModeSelected(FEOModeData modeData) {
        host.changeOpenMode(modeData.getOpenMode());
    }

    /**
     * 根据选择的数量改变界面按钮
     */
    public void updateSendButton() {
        int selectInt = host.getSelectedFiles().size();
        boolean isEnable = selectInt > 0;
        // A max of 0 or less falls back to 9. With 3 files selected, a max of 0 and multi-select,
        // the text is the count format filled with "3" and "9".
        int maxInt = config.getMaxSelectCount() <= 0 ? 9 : config.getMaxSelectCount();
        // The plain send label is used when nothing is selected or only one file can be chosen.
        // Only multi-select with a selection shows the count.
        String btnText = !isEnable || config.isSelectOne() ? ResourceUtils.getString(R.string.send) : String.format(ResourceUtils.getString(R.string.fe_send_num_format), String.valueOf(selectInt), String.valueOf(maxInt));
        titleBar.setRightBtnEnable(isEnable);
        titleBar.setRightBtnText(btnText);
    }

    public void showFileList(String fEData, List<FEItemData> list) {
        // An empty list shows the placeholder and hides the list, but the data is still passed to
        // the adapter so that old rows are replaced.
        if (ResourceUtils.isEmpty(list)) {
            mEmptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        listAdapter.setData(fEData, list, config);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.center_text_layout) {
            toggleModePopup();
        } else if (id == R.id.btn_right) {
            confirmSelection();
        }
    }

    /**
     * Dismisses only a popup that exists and is showing. If it was never opened, there is nothing
     * to close.
     */
    public void onRelease() {
        if (modePopup != null && modePopup.isShowing()) {
            modePopup.dismiss();
        }
    }

    public void setOpenMode(int openMode) {
        updateTitle(openMode);
    }
}
