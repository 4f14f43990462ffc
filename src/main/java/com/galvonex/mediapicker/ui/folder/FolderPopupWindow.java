/*
 * Popup listing media folders in a RecyclerView, full screen width and two thirds of screen
 * height, with the selected folder tracked by the adapter's position. Clicking another folder
 * notifies the listener, marks it and closes the popup. Clicking the current one only closes it.
 * Every dismissal, whether by click or by touching outside, reports onFolderDismissed.
 * showAsDropDown makes sure a row is marked before showing.
 */
package com.galvonex.mediapicker.ui.folder;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.mediapicker.MediaPickerResources;
import com.galvonex.mediapicker.bean.MediaFolder;
import com.galvonex.mediapicker.callback.FolderListener;
import com.galvonex.mediapicker.ui.adapter.FolderListAdapter;

import java.util.List;

/**
 * 类功能：文件夹弹窗
 */

public class FolderPopupWindow implements FolderListAdapter.OnItemClickListener {

    private PopupWindow popupWindow;
    private List<MediaFolder> folders;
    private FolderListAdapter folderAdapter;
    private FolderListener selectListener;

    public FolderPopupWindow(Activity activity, List<MediaFolder> folders, FolderListener selectListener) {
        this.folders = folders;
        this.selectListener = selectListener;
        initPopup(activity);

    }

    private void initPopup(Activity activity) {

        View view = LayoutInflater.from(activity).inflate(MediaPickerResources.layout.layot_folder_list_pop, null);

        // The initial MATCH_PARENT and WRAP_CONTENT size is replaced just below by the display
        // size.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(MediaPickerResources.style.folder_dialog_bottom);

        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        popupWindow.setWidth(dm.widthPixels);
        // Height is two thirds of the display in integer math, for example 2400 px gives 1600 px.
        popupWindow.setHeight(dm.heightPixels * 2 / 3);

        ColorDrawable cd = new ColorDrawable(0xfffafafa);
        // A background drawable is set; PopupWindow needs one for outside-touch dismissal on older
        // Android versions.
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // This runs for every dismissal, including the one after selecting a folder.
            @Override
            public void onDismiss() {
                if (selectListener != null) {
                    selectListener.onFolderDismissed();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(MediaPickerResources.id.rvFolderList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        folderAdapter = new FolderListAdapter(activity, folders);
        folderAdapter.setItemClickListener(this);
        recyclerView.setAdapter(folderAdapter);
    }

    /**
     * An adapter with no selection (-1) counts as index 0, so the first folder is treated as
     * current.
     */
    private int getSelectedIndex() {
        if (folderAdapter != null && folderAdapter.getSelectedPosition() > -1) {
            return folderAdapter.getSelectedPosition();
        }
        return 0;
    }

    /**
     * 文件夹列表item的点击
     *
     * @param view     视图
     * @param folder   文件夹
     * @param position 选择的文件夹位置
     */
    @Override
    public void onItemClick(View view, MediaFolder folder, int position) {
        // 与当前选中的相同则直接关闭，否则需要刷新
        if (position == getSelectedIndex()) {
            // Closing here skips onFolderSelected; for example, with no selection yet, a click on
            // row 0 only dismisses.
            dismiss();
            return;
        }

        if (selectListener != null) {
            // The listener hears the new selection before the adapter marks it and before the
            // popup closes, so onFolderSelected comes before onFolderDismissed.
            selectListener.onFolderSelected(folder, position);
        }
        folderAdapter.setSelectedPosition(position);

        popupWindow.dismiss();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void updateFolders(List<MediaFolder> folders) {
        if (folderAdapter != null) {
            // Only the adapter's list is replaced; the folders field given to the constructor is
            // left unchanged.
            folderAdapter.setFolders(folders);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 选中某个文件夹
     *
     * @param pos 文件夹位置
     */
    public void setSelectedIndex(int pos) {
        if (folderAdapter != null) {
            folderAdapter.setSelectedPosition(pos);
        }
    }

    public void showAsDropDown(View anchor) {
        // A missing selection is normalised to 0 so row 0 is highlighted, and the full refresh
        // also shows any list set through updateFolders.
        int finalSelectedPosition = getSelectedIndex();

        if (folderAdapter != null) {
            if (folderAdapter.getSelectedPosition() != finalSelectedPosition) {
                folderAdapter.setSelectedPosition(finalSelectedPosition);
            }
            folderAdapter.notifyDataSetChanged();
        }

        // The guard keeps a popup that is already showing from being shown again.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor);
        }
    }
}
