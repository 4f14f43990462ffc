/*
 * Loads the user's custom emotions through EmotionEditModel and turns them into list items for
 * EmotionEditView, putting an add tile first when not in edit mode. Delete, move and collect go
 * through CustomEmotionModel or EmotionEditModel, and each success syncs the custom emotions so
 * the list can be reloaded and redrawn. onCreate builds and registers both models and starts the
 * first load, so it has to run before any other call, and onDestroy unregisters them. The loaded
 * emotions and base URL are cached so a mode switch can rebuild the list without reloading.
 * Checked items come only from what the view passes to setItems.
 */
package com.melvenix.android.ui.viewmodel;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.ui.iview.EmotionEditView;
import com.melvenix.android.ui.model.CustomEmotionModel;
import com.melvenix.android.ui.model.EmotionEditModel;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class EmotionEditViewModel implements CustomEmotionModel.CustomEmotionListener, EmotionEditModel.EmotionEditListener, EmotionEditViewModelContract {

    /**
     * Both models exist only after onCreate; every method that uses them assumes it has run.
     */
    private EmotionEditModel editModel;
    private CustomEmotionModel customModel;
    /**
     * Last loaded emotions, together with mBaseUrl, kept so setEditMode can rebuild the list
     * without a new load.
     */
    private List<EmotionItem> emotionList = new ArrayList<>();
    private String mBaseUrl = "";

    protected boolean editMode = false;

    protected EmotionEditView view;

    /**
     * Items as last passed in by the view through setItems, with their checked state; delete and
     * move read checks only from here.
     */
    private List<EmotionEditListItem> listItems = new ArrayList<>();

    /**
     * Makes one Default item per emotion, all unchecked and sharing the base URL and mode; the add
     * tile is never part of this list.
     */
    private List<EmotionEditListItem> buildItems(List<EmotionItem> itemList, String imageUrl, boolean isEditMode) {
        List<EmotionEditListItem> list = new ArrayList<>();

        for (EmotionItem item : itemList) {
            EmotionEditListItem listItem = new EmotionEditListItem();

            listItem.setEmotionDataItem(item);
            listItem.setItemType(EmotionEditListItem.ItemType.Default);
            listItem.setBaseUrl(imageUrl);
            listItem.setEditMode(isEditMode);
            listItem.setChecked(false);

            list.add(listItem);
        }

        return list;
    }

    /**
     * The data item has null strings, type 0 and only the add icon set, and the tile is never in
     * edit mode, so it is only ever placed in the browse-mode list.
     */
    private EmotionEditListItem createAddItem() {
        EmotionEditListItem item = new EmotionEditListItem();

        item.setEmotionDataItem(new EmotionItem() {
            @Override
            public String getStaticPicture() {
                return null;
            }

            @Override
            public String getGifPicture() {
                return null;
            }

            @Override
            public int getIconResource() {
                return R.drawable.emotion_edit_add;
            }

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public String getName() {
                return null;
            }

            @Override
            public String getInfo() {
                return null;
            }

            @Override
            public String getFileId() {
                return null;
            }
        });
        item.setItemType(EmotionEditListItem.ItemType.Add);
        item.setEditMode(false);

        return item;
    }

    @Override
    public void setView(EmotionEditView view) {
        this.view = view;
    }

    @Override
    public void setItems(List<EmotionEditListItem> listItems) {
        // Copies the entries, so later changes to the caller's list do not change what delete and
        // move read.
        this.listItems.clear();
        this.listItems.addAll(listItems);

        // In edit mode the checked items are counted, e.g. 5 items with 2 checked gives
        // updateCount(5, 2, true); outside edit mode the items are only stored.
        if (editMode) {
            int checkedCount = 0;

            for (EmotionEditListItem item : this.listItems) {
                if (item.isChecked()) {
                    checkedCount++;
                }
            }

            view.updateCount(this.listItems.size(), checkedCount, true);
        }
    }

    @Override
    public void onAddEmotionSuccess() {
        // A successful add only triggers a sync. The refreshed list arrives through
        // onEmotionDataSourceChange.
        customModel.syncCustomEmotions();
    }

    @Override
    public void onAddEmotionFail() {
        ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString(R.string.ext_298));
    }

    @Override
    public void onRemoveEmotionSuccess() {
        // The sync is started and the loading shown by delete is hidden straight away, without
        // waiting for the refreshed list.
        customModel.syncCustomEmotions();
        view.hideLoading();
    }

    @Override
    public void onRemoveEmotionFail() {
        view.hideLoading();
    }

    @Override
    public void onUpdateEmotionSuccess() {
        customModel.syncCustomEmotions();
        view.hideLoading();
    }

    @Override
    public void onUpdateEmotionFail() {
        view.hideLoading();
    }

    @Override
    public void onSyncEmotionSuccess() {
    }

    @Override
    public void onSyncEmotionFail() {
    }

    @Override
    public void onEmotionDataSourceChange() {
        // The model's data changed, so the items are loaded again, as in onCreate.
        editModel.loadEmotionItems();
    }

    @Override
    public void onGetEmotionItemListFail() {
        ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString(R.string.toast_41));

        // The view still gets the add tile alone so the user can add, and the count is 1 - 1 = 0.
        List<EmotionEditListItem> list = new ArrayList<EmotionEditListItem>();
        list.add(0, createAddItem());

        view.showItems(list);
        view.updateCount(list.size() - 1, 0, false);
    }

    @Override
    public void onUploadFileFail() {
        view.hideLoading();
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void deleteCheckedEmotions() {
        // Every path below ends this loading: here when nothing is checked, otherwise in
        // onRemoveEmotionSuccess or onRemoveEmotionFail.
        view.showLoading(ResourceUtils.getString(R.string.ext_303));

        List<String> emotionIdList = new ArrayList<String>();

        for (EmotionEditListItem item : listItems) {
            if (item.isChecked()) {
                emotionIdList.add(item.getEmotionDataItem().getFileId());
            }
        }

        if (emotionIdList.size() > 0) {
            customModel.removeEmotions(emotionIdList);
        } else {
            view.hideLoading();
        }
    }

    @Override
    public void moveCheckedEmotions() {
        view.showLoading(ResourceUtils.getString(R.string.ext_303));

        List<String> emotionIdList = new ArrayList<String>();

        for (EmotionEditListItem item : listItems) {
            if (item.isChecked()) {
                emotionIdList.add(item.getEmotionDataItem().getFileId());
            }
        }

        if (emotionIdList.size() > 0) {
            // Same flow as delete, but the loading ends in onUpdateEmotionSuccess or
            // onUpdateEmotionFail.
            customModel.updateEmotions(emotionIdList);
        } else {
            view.hideLoading();
        }
    }

    @Override
    public void checkEmotionLimit() {
        int count = editModel.getEmotionCount();

        // Adding is allowed while the count is at most 500; at 501 or more the limit tip is shown.
        if (count <= 500) {
            view.startAddEmotion();
        } else {
            view.showLimitTip(ResourceUtils.getString(R.string.ext_300));
        }
    }

    @Override
    public void collectEmotion(String emotionId) {
        view.showLoading(ResourceUtils.getString(R.string.ext_303));

        List<String> list = new ArrayList<String>();
        list.add(emotionId);

        // The upload result comes back in onUploadFileSuccess or onUploadFileFail, and both hide
        // the loading.
        editModel.uploadFiles(list);
    }

    @Override
    public void onCreate() {
        editModel = new EmotionEditModel();
        editModel.register(this);
        editModel.loadEmotionItems();

        customModel = new CustomEmotionModel();
        customModel.register(this);
    }

    @Override
    public void onUploadFileSuccess(String datasouce, String fileId) {
        view.hideLoading();
        // addEmotion reports through onAddEmotionSuccess, which syncs, or onAddEmotionFail, which
        // shows a toast.
        customModel.addEmotion(datasouce, fileId);
    }

    @Override
    public void onGetEmotionItemListSuccess(List<EmotionItem> items, String imageUrl) {
        emotionList.clear();
        // Cached so setEditMode can rebuild the list later.
        emotionList.addAll(items);
        mBaseUrl = imageUrl;

        List<EmotionEditListItem> list = buildItems(emotionList, imageUrl, editMode);

        if (!editMode) {
            list.add(0, createAddItem());
        }

        view.showItems(list);

        // The add tile is left out of the count: 3 emotions give 4 entries and updateCount(3, 0,
        // false) in browse mode, but 3 entries and updateCount(3, 0, true) in edit mode.
        if (editMode) {
            view.updateCount(list.size(), 0, true);
        } else {
            view.updateCount(list.size() - 1, 0, false);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from both models so this is no longer their listener.
        editModel.unregister(this);
        customModel.unregister(this);
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void setEditMode(boolean isEditMode) {
        // An unchanged mode does nothing, so a repeated call neither redraws nor drops checks.
        if (isEditMode != editMode) {
            editMode = isEditMode;
            // Rebuilt from the cached list, so all items start unchecked.
            List<EmotionEditListItem> list = buildItems(emotionList, mBaseUrl, isEditMode);

            if (!editMode) {
                list.add(0, createAddItem());
            }

            view.showItems(list);

            if (editMode) {
                view.updateCount(list.size(), 0, true);
            } else {
                view.updateCount(list.size() - 1, 0, false);
            }

            // Checks from the previous mode are dropped, and delete and move see nothing checked
            // until the view calls setItems again.
            listItems.clear();
        }
    }
}
