/*
 * Shows a full-screen, swipeable gallery of images, with a per-image action sheet for forwarding,
 * favoriting, editing, saving and opening a QR code found in the image. onCreate turns either a
 * list of Picture extras or a list of ImageInfo extras into PictureFile pages for the gallery
 * view; when imageInfos exists, it is kept in the same order as mediaFiles. initViews then applies
 * the intent flags to the overlay buttons. onPageSelected recomputes those buttons on every page
 * change. Tapping a page or the more button builds the action list and scans the cached image, so
 * a QR item can be added to the already shown sheet. Editing runs as request 106 and the
 * forwarding that follows as request 107, and the two share the static lastSavedEditFile; a bus
 * listener removes pages, or closes the viewer, when the message behind an image is withdrawn.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.attosoft.imagechoose.compat.DefaultImageChooserCompat;
import com.attosoft.imagechoose.compat.ImageChooserCompat;
import com.jgxxjs.yzj.R;
import com.melvenix.android.event.WithdrawNotifyEvent;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.integration.ImageCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.chatfile.ui.GroupFileMainActivity;
import com.galvonex.log.Logger;
import com.galvonex.im.ImageFrameDialog;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.fetch.FavoriteHelper;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.widget.KDGalleryView;
import com.galvonex.mediapicker.widget.MPTouchImageView;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.qrcode.QRCodeResult;
import com.galvonex.scan.qr.QrCodeGenerator;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.ui.action.ActionItem;
import com.galvonex.utils.CutoutWindowHelper;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.MediaSaveType;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.kareluo.imaging.IMGEditActivity;

import org.json.JSONObject;

import ru.truba.touchgallery.bean.ImageInfo;
import ru.truba.touchgallery.bean.Picture;

/**
 * 图片浏览
 */
public class MultiImagesFrameActivity extends MelveNixFragmentActivity implements View.OnClickListener, KDGalleryView.OnItemChangeListener {

    /**
     * Pager widget that shows mediaFiles; its getCurrentItem supplies the position used by
     * downloads, action building and scan callbacks.
     */
    private KDGalleryView galleryView;
    /**
     * Per-page metadata in the same order as mediaFiles. It stays null when the activity was
     * started with Picture extras and neither the original-button branch nor the JS-bridge branch
     * of initViews rebuilt it, which is why showMoreDialog, downloadOriginal and onPageSelected
     * check it for null.
     */
    private ArrayList<ImageInfo> imageInfos;
    /**
     * Gallery pages built in onCreate; downloadOriginal later rewrites a page's path to the
     * original image URL.
     */
    private List<BMediaFile> mediaFiles = null;
    /**
     * Index of the shown page. It starts from the click_positon extra (-1 when that extra is
     * missing), is updated by onPageSelected, and is moved down by the withdraw listener when a
     * page at or before it is removed.
     */
    private int currentIndex = 0;
    /**
     * Static, so every instance of this activity shares it; it is set when the editor returns
     * (request 106) and reopened in the editor when forwarding (request 107) ends without
     * RESULT_OK.
     */
    private static File lastSavedEditFile;

    /**
     * Picture list from the pictures extra. When it is usable it defines the pages, and in
     * JS-bridge mode its original_pic values serve as the full-size URLs for downloading and for
     * the loaded-original check.
     */
    private ArrayList<Picture> pictures;
    private boolean showButtons;
    private boolean showIndex;
    /**
     * From extra_ori_btn; besides forcing the original button visible, it makes initViews rebuild
     * imageInfos from the pages with fromServer set to 1.
     */
    private boolean showOriginalButton;
    /**
     * From show_original; it only keeps the original button visible and the more button hidden, on
     * every page.
     */
    private boolean showOriginal;
    private boolean fromColleague = false;
    private boolean fromUserInfo = false;
    /**
     * From extra_from_js_bridge; it selects original_pic as the download URL and, together with
     * showButtons, makes initViews rebuild imageInfos from the pages.
     */
    private boolean fromJsBridge = false;

    private boolean readOnly; //只读模式
    /**
     * Text of the last QR code decoded by handleQrResult; action code 5 opens it.
     */
    private String qrCodeText;
    private String publicId;
    private String groupId;
    private boolean showColleagueButton;
    /**
     * Tag whose requests are cancelled in onDestroy; this class never assigns it, so it keeps its
     * default of 0.
     */
    private int destroyRequestTag;
    /**
     * Tag whose requests are cancelled in onPause; it stays -1 because this class never reassigns
     * it.
     */
    private int pauseRequestTag = -1;
    /**
     * Action sheet for the current page. showMoreDialog creates a new one each time, and
     * handleQrResult updates it in place when a scan finishes after the sheet is already shown.
     */
    private ImageFrameDialog imageFrameDialog;
    /**
     * Used only for getCacheFileName, to find the locally cached copy of an image in the image
     * cache directory.
     */
    ImageChooserCompat imageChooser = new DefaultImageChooserCompat();
    private WithdrawMsgListener withdrawListener = new WithdrawMsgListener();

    /**
     * Receives withdraw events from the event bus. If the withdrawn message belongs to the page on
     * screen, it shows a dialog whose only button finishes the activity. Otherwise it removes the
     * matching page from the gallery data (and from imageInfos) and shows the gallery again.
     */
    private class WithdrawMsgListener {
        @com.squareup.otto.Subscribe
        public void onWithdrawMsgChanged(WithdrawNotifyEvent event) {
            // Exceptions are caught and printed, so they are not thrown back to the bus.
            try {
                // Events can still arrive while the activity is closing; nothing is changed then.
                if (isFinishing()) {
                    return;
                }
                List<BMediaFile> data = galleryView.getData();
                // currentIndex must address an existing page before that page is read.
                if (data == null || data.size() <= currentIndex) {
                    return;
                }
                BMediaFile bMediaFile = data.get(currentIndex);
                if (bMediaFile == null) {
                    return;
                }
                // Tag 1 holds the ImageInfo that onCreate attached to each page; pages built from
                // Picture extras have no tag.
                ImageInfo imageInfo = (ImageInfo) bMediaFile.getTag(1);
                if (imageInfo == null) {
                    return;
                }

                // The withdrawn image is the one being viewed, so the page list is left as it is
                // and the user can only close the viewer.
                if (TextUtils.equals(imageInfo.msgId, event.withdrawMsgId)) {
                    DialogUtils.createNormalDialog(
                            MultiImagesFrameActivity.this,
                            getString(R.string.tip),
                            getString(R.string.message_has_withdraw),
                            null, null, getString(R.string.sure),
                            new MyDialogBase.ButtonClickListener() {

                                @Override
                                public void onBtnClick(View btnView) {
                                    MultiImagesFrameActivity.this.finish();
                                }
                            }, false, false);
                    return;
                }
                // Walks the pages looking for the first tagged page whose msgId matches; index
                // advances only after a tagged page that does not match.
                int index = 0;
                for (BMediaFile item : data) {
                    ImageInfo itemImage = (ImageInfo) item.getTag(1);
                    if (itemImage == null) {
                        continue;
                    }
                    if (TextUtils.equals(itemImage.msgId, event.withdrawMsgId)) {
                        break;
                    }
                    index++;
                }
                // When every page is tagged and none matches, index ends equal to data.size() and
                // the event is ignored.
                if (index == data.size()) {
                    return;
                }
                data.remove(index);
                // imageInfos loses the same entry only when it is long enough to contain index.
                if (imageInfos != null && imageInfos.size() > index) {
                    imageInfos.remove(index);
                }
                // Keeps the same image on screen after an earlier page is removed; e.g. with 5
                // pages, currentIndex 3 and a withdrawn page at index 1, currentIndex becomes 2,
                // which is the image that was shown before.
                if (currentIndex >= index) {
                    --currentIndex;
                }
                // Binds the shortened list to the gallery and selects the adjusted index.
                galleryView.setDataAndShow(data, currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 扫描二维码
     */
    private void scanQrCode(String filePath, final int position) {
        // The sheet is shown at once; decoding runs afterwards, and a QR item is added only if a
        // code is found while the same page is still current.
        showActionDialog(position);
        QrCodeCallback callback = new QrCodeCallback() {
            @Override
            public void onFinish() {
                Logger.d("MultiImagesFrameActivity", "onRescanCode");
            }

            @Override
            public void onResult(int type, Object result) {
                Logger.d("MultiImagesFrameActivity", "onResultSuccess" + result);
                // The user may have swiped away before decoding finished; a result for another
                // page is not applied.
                if (galleryView.getCurrentItem() == position) {
                    handleQrResult(position, result);
                }
                // No code found in the cached file, so decoding falls back to the bitmap currently
                // displayed.
                if (result == null) {
                    scanCurrentImage(position);
                }
            }

            @Override
            public void onError(String message) {
                Logger.d("MultiImagesFrameActivity", "onResultFail" + message);
                // A decoding error also falls back to the displayed bitmap.
                scanCurrentImage(position);
            }
        };
        QrCodeGenerator.createFromPath(filePath).setCallback(callback);
    }

    /**
     * Builds and shows the action sheet for the current page. Out-of-range positions and secure
     * files get no sheet, and with one action or none the dialog is created but not shown. When a
     * cached copy of the image exists, the sheet is shown through scanQrCode so that a QR action
     * can be appended later; otherwise it is shown directly.
     */
    private void showMoreDialog() {
        int position = galleryView.getCurrentItem();
        // Example: with 3 infos and position 3, 3 - 1 < 3 holds, so nothing happens.
        if (imageInfos == null || imageInfos.size() - 1 < position) {
            return;
        }
        if (imageInfos.get(position).isSecFile) {
            return;
        }
        imageFrameDialog = ImageFrameDialog.newInstance();

        List<ActionItem> items = buildActionList(position);
        imageFrameDialog.setItems(items);
        // A sheet with one item or none is not shown, but imageFrameDialog has already been
        // replaced by the new instance.
        if (items.size() <= 1) {
            return;
        }

        File file;
        String imageUrl = imageInfos.get(position).mUrl;
        // First looks for the file under the name the image chooser gives this URL in the image
        // cache directory, then asks ImageCacheHelper for its cached copy.
        String filePath = PathUtils.getImageCacheDir() + imageChooser.getCacheFileName(imageUrl);
        file = new File(filePath);
        if (!file.exists()) {
            file = ImageCacheHelper.getCachedFile(this, imageInfos.get(position).mUrl);
        }

        if (file != null && file.exists()) {
            scanQrCode(file.getAbsolutePath(), position);
        } else {
            showActionDialog(position);
        }
    }

    /**
     * Styles the more, original and indicator overlays, wires the click and page listeners, and
     * sets visibility in a fixed order where later rules win: showButtons, showIndex,
     * original-button mode, show-original mode, JS-bridge mode, the group button, then readOnly.
     * readOnly runs last and hides the more button whatever came before. Finally it hands
     * mediaFiles and currentIndex to the gallery, so onCreate must already have filled mediaFiles
     * and read every flag.
     */
    private void initViews() {
        galleryView = findViewById(R.id.gallery);
        // Viewers opened from a user profile get a solid black background.
        if (fromUserInfo)
            galleryView.getMulti_images_frame_root().setBackgroundColor(getResources().getColor(R.color.full_black));
        galleryView.saveText.setText(getString(R.string.more));
        galleryView.saveText.setTextColor(getResources().getColor(R.color.fc6));
        galleryView.saveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs6));
        galleryView.saveText.setBackgroundResource(R.drawable.pic_frame_background);
        galleryView.originalText.setText(getString(R.string.see_original_picture));
        galleryView.originalText.setTextColor(getResources().getColor(R.color.fc6));
        galleryView.originalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs6));
        galleryView.originalText.setBackgroundResource(R.drawable.pic_frame_background);
        galleryView.indicatorText.setTextColor(getResources().getColor(R.color.fc6));
        galleryView.indicatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs6));
        galleryView.indicatorText.setBackgroundResource(R.drawable.pic_frame_background);

        galleryView.saveText.setOnClickListener(this);
        galleryView.originalText.setOnClickListener(this);
        galleryView.goToGroupPicButton.setOnClickListener(this);
        galleryView.setImageChooser(ImageLoaderUtils.createImageChooser());
        galleryView.setOnItemChangeListener(this);
        if (!showButtons) {
            galleryView.saveText.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.GONE);
        }
        if (!showIndex) {
            galleryView.indicatorText.setVisibility(View.GONE);
        }

        // Original-button mode builds imageInfos from the pages, reusing any ImageInfo already
        // tagged on a page and otherwise copying the thumbnail URL, path and mime.
        if (showOriginalButton) {
            galleryView.saveText.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.VISIBLE);
            imageInfos = new ArrayList<>();
            for (int i = 0; i < mediaFiles.size(); i++) {
                PictureFile pictureFile = (PictureFile) mediaFiles.get(i);
                ImageInfo imageInfo = new ImageInfo();
                if (pictureFile.getTag(1) != null) {
                    imageInfo = (ImageInfo) pictureFile.getTag(1);
                } else {
                    imageInfo.mSmallUrl = pictureFile.getImgThumbUrl();
                    imageInfo.mUrl = pictureFile.getPath();
                    imageInfo.mContentType = pictureFile.getMime();
                }
                imageInfos.add(imageInfo);
            }
            for (int i = 0; i < mediaFiles.size(); i++) {
                imageInfos.get(i).fromServer = 1;
                // idOnServer becomes the last path segment of the URL; e.g. a URL ending in
                // /files/abc gives abc. URLs without a slash leave it unchanged.
                if (!TextUtils.isEmpty(imageInfos.get(i).mUrl) && imageInfos.get(i).mUrl.contains("/")) {
                    String[] arrayofStrings = imageInfos.get(i).mUrl.split("/");
                    imageInfos.get(i).idOnServer = arrayofStrings[arrayofStrings.length - 1];
                }
            }
        }
        if (showOriginal) {
            galleryView.saveText.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.VISIBLE);
        }
        // JS-bridge mode with buttons also builds imageInfos, copying the size as well, and marks
        // each entry as not from the server (-1). The gif flag of each entry comes from the
        // Picture at the same index, so mediaFiles and pictures must have the same length here.
        if (fromJsBridge && showButtons) {
            galleryView.saveText.setVisibility(View.VISIBLE);
            imageInfos = new ArrayList<>();
            for (int i = 0; i < mediaFiles.size(); i++) {
                PictureFile pictureFile = (PictureFile) mediaFiles.get(i);
                ImageInfo imageInfo = new ImageInfo();
                if (pictureFile.getTag(1) != null) {
                    imageInfo = (ImageInfo) pictureFile.getTag(1);
                } else {
                    imageInfo.mSmallUrl = pictureFile.getImgThumbUrl();
                    imageInfo.mUrl = pictureFile.getPath();
                    imageInfo.mContentType = pictureFile.getMime();
                    imageInfo.mSize = pictureFile.getSize();
                }
                imageInfos.add(imageInfo);
            }
            for (int i = 0; i < mediaFiles.size(); i++) {
                imageInfos.get(i).fromServer = -1;
                imageInfos.get(i).isGifType = "image/gif".equals(pictures.get(i).contentType) ? 1 : 0;
            }
        }
        // The group-file button appears only when a group id was passed, which only the two group
        // launchers do.
        if (!TextUtils.isEmpty(groupId)) {
            galleryView.goToGroupPicButton.setVisibility(View.VISIBLE);
        }
        // Data is set before the index, so the index refers to the new list.
        galleryView.setData(mediaFiles);
        galleryView.setCurrentIndex(currentIndex);
        // Applied after every other rule, so read-only mode always ends with the more button
        // hidden.
        if (readOnly) {
            galleryView.saveText.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only from the group button, which initViews shows only when groupId is non-empty.
     */
    private void openGroupFile() {
        GroupFileMainActivity.start(this, groupId, 1);
    }

    /**
     * Requests storage permission and then saves the image the gallery currently shows; a denial
     * is ignored without any message.
     */
    private void registerRefreshCallback() {
        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> permissions) {
                galleryView.saveCurrentImage();
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> permissions) {
            }
        });
    }

    /**
     * Dispatches a sheet item by the code that buildActionList or handleQrResult gave it: 1
     * forward, 2 favorite, 3 download the original and edit it, 4 save, 5 open the QR text. Codes
     * 3 and 4 act on the gallery's current page rather than on position, and unknown codes do
     * nothing.
     */
    private void performAction(final int position, ActionItem item) {
        switch (item.getCode()) {
            case 1: {
                shareImageFile(position);
                break;
            }
            case 2: {
                // Without a message id, a new RecMessageItem is built for groupId whose paramJson
                // carries the image's file fields, and that item is favorited.
                if (imageInfos.get(position).getMsgId() == null) {
                    RecMessageItem msg = new RecMessageItem();
                    msg.groupId = groupId;
                    msg.msgType = 8;
                    msg.content = ChatMsgConstants.FILE_NORMAL_CONTENT;
                    if (!TextUtils.isEmpty(imageInfos.get(position).fileName)) {
                        // Example: a fileName of report.png turns the content into
                        // FILE_NORMAL_CONTENT followed by ":report.png".
                        msg.content = msg.content + ":" + imageInfos.get(position).fileName;
                    }
                    try {
                        JSONObject params = new JSONObject();
                        // isEncrypted and size are stored as strings, while ftype is stored as a
                        // number chosen from the extension.
                        params.put("isEncrypted", "" + imageInfos.get(position).isEncrypted);
                        params.put("file_id", imageInfos.get(position).fileId);
                        params.put("name", imageInfos.get(position).fileName);
                        params.put("uploadDate", imageInfos.get(position).time);
                        params.put("ext", imageInfos.get(position).ext);
                        params.put("size", "" + imageInfos.get(position).mSize);
                        if (ImageUitls.isImageFileName(imageInfos.get(position).ext)) {
                            params.put("ftype", 1);
                        } else if (TextUtils.equals("mp4", imageInfos.get(position).ext)) {
                            params.put("ftype", 3);
                        } else {
                            params.put("ftype", 0);
                        }
                        msg.paramJson = params.toString();
                        FavoriteHelper.favoriteMessageWithParams(this,
                                msg, Me.get().getUserId(), Me.get().name, null);
                    } catch (Exception e) {
                        ToastUtils2.showToast(this, getString(R.string.file_collection_failed));
                    }
                } else {
                    // With a message id, the existing message is favorited: by id alone when the
                    // image has no group id, otherwise by group and id.
                    if (TextUtils.isEmpty(imageInfos.get(position).getGroupId())) {
                        RecMessageItem messageItem = new RecMessageItem();
                        messageItem.msgId = imageInfos.get(position).getMsgId();
                        FavoriteHelper.favoriteMessage(this, messageItem, null);
                    } else {
                        FavoriteHelper.favoriteMessageById(this,
                                imageInfos.get(position).getGroupId(),
                                imageInfos.get(position).getMsgId());
                    }
                }
                break;
            }
            case 3: {
                // Downloads the original of the page now shown and opens it in the editor once the
                // file is ready.
                downloadOriginal(true);
                break;
            }
            case 4: {
                registerRefreshCallback();
                break;
            }
            case 5: {
                // qrCodeText is set only after a scan has found a code.
                if (!StringUtils2.isEmptyString(qrCodeText)) {
                    openQrText(qrCodeText);
                }
                break;
            }
        }
    }

    /**
     * Opens the viewer on imageInfos at clickPosition as a non-colleague source, with the favorite
     * item enabled.
     */
    public static void launch(Activity fromActivity, String publicId, ArrayList<ImageInfo> imageInfos, int clickPosition) {
        launchFromColleague(fromActivity, publicId, imageInfos, clickPosition, false);
    }

    /**
     * Keeps the favorite item enabled and passes fromColleague through; shareImageFile later
     * forwards with its inverse.
     */
    public static void launchFromColleague(Activity fromActivity, String publicId, ArrayList<ImageInfo> imageInfos, int clickPosition, boolean fromColleague) {
        launchWithColleagueButton(fromActivity, publicId, imageInfos, clickPosition, fromColleague, true);
    }

    /**
     * Like launchWithColleagueButton, but adds the group id that enables the group-file button.
     * show_colleague_btn is not put, so onCreate's default of true applies.
     */
    public static void launchWithGroup(final Activity fromActivity, String publicId, ArrayList<ImageInfo> imageInfos, int clickPosition, boolean fromColleague, String groupId) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", publicId);
        intent.putExtra("extra_imageinfo_list", imageInfos);
        intent.putExtra("extra_forward_isfromcolleague", fromColleague);
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("intent_group_id", groupId);
        }
        // The key must match the one onCreate reads.
        intent.putExtra("click_positon", clickPosition);
        fromActivity.startActivity(intent);
        // The slide-in from the right pairs with finish, which slides out to the right unless the
        // viewer was opened from a user profile.
        fromActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * Combines the group id with an explicit choice of whether the favorite item is offered.
     */
    public static void launchWithGroupAndColleagueButton(final Activity fromActivity, String publicId, ArrayList<ImageInfo> imageInfos, int clickPosition, boolean fromColleague, String groupId, boolean showColleagueButton) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", publicId);
        intent.putExtra("extra_imageinfo_list", imageInfos);
        intent.putExtra("extra_forward_isfromcolleague", fromColleague);
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("intent_group_id", groupId);
        }
        intent.putExtra("show_colleague_btn", showColleagueButton);
        intent.putExtra("click_positon", clickPosition);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * All ImageInfo launchers that take an Activity and no group end here; the list travels as a
     * Serializable extra.
     */
    public static void launchWithColleagueButton(final Activity fromActivity, String publicId, ArrayList<ImageInfo> imageInfos, int clickPosition, boolean fromColleague, boolean showColleagueButton) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", publicId);
        intent.putExtra("extra_imageinfo_list", imageInfos);
        intent.putExtra("extra_forward_isfromcolleague", fromColleague);
        intent.putExtra("show_colleague_btn", showColleagueButton);
        intent.putExtra("click_positon", clickPosition);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * Shows a single image URL with the more button and the index hidden; showOriBtn turns on
     * original-button mode. An empty URL opens nothing, and the content type is always set to
     * image/jpg.
     */
    public static void launchOriginalPicture(final Activity fromActivity, String origin, boolean showOriBtn) {
        if (TextUtils.isEmpty(origin)) {
            return;
        }
        Picture picture = new Picture();
        picture.original_pic = origin;
        picture.contentType = "image/jpg";
        ArrayList<Picture> pictures = new ArrayList<>(1);
        pictures.add(picture);
        Intent intent = new Intent(fromActivity, MultiImagesFrameActivity.class);
        intent.putExtra("click_positon", 0);
        intent.putExtra("pictures", pictures);
        intent.putExtra("extra_buttons", false);
        intent.putExtra("extra_index", false);
        intent.putExtra("extra_ori_btn", showOriBtn);
        fromActivity.startActivity(intent);
    }

    /**
     * Takes a Context and plays no opening transition. extra_buttons false hides the more button,
     * and show_original then keeps the original button visible on every page.
     */
    public static void launchShowOriginal(Context context, String publicId, ArrayList<ImageInfo> imageInfos, int clickPosition) {
        Intent intent = new Intent();
        intent.setClass(context, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", publicId);
        intent.putExtra("extra_imageinfo_list", imageInfos);
        intent.putExtra("extra_forward_isfromcolleague", false);
        intent.putExtra("extra_buttons", false);
        intent.putExtra("show_colleague_btn", false);
        intent.putExtra("click_positon", clickPosition);
        intent.putExtra("show_original", true);
        context.startActivity(intent);
    }

    /**
     * Same single-image page as launchOriginalPicture, without original-button mode.
     */
    public static void launchSinglePicture(final Activity fromActivity, String origin) {
        if (TextUtils.isEmpty(origin)) {
            return;
        }
        Picture picture = new Picture();
        picture.original_pic = origin;
        picture.contentType = "image/jpg";
        ArrayList<Picture> pictures = new ArrayList<>(1);
        pictures.add(picture);
        Intent intent = new Intent(fromActivity, MultiImagesFrameActivity.class);
        intent.putExtra("click_positon", 0);
        intent.putExtra("pictures", pictures);
        intent.putExtra("extra_buttons", false);
        intent.putExtra("extra_index", false);
        fromActivity.startActivity(intent);
    }

    /**
     * Downloads the full-size image of the current page, reports progress on the original button,
     * and gives the file to the page's touch view; with needEdit it then opens the editor. The URL
     * is built by buildImageUrl by default, becomes the original download URL for server images
     * (fromServer 1), or becomes the Picture's original_pic in JS-bridge mode.
     */
    private void downloadOriginal(final boolean needEdit) {
        if (imageInfos == null) {
            return;
        }
        int currentItem = galleryView.getCurrentItem();
        // Width and height 0 are passed here, unlike the screen size used when onCreate builds the
        // display URL.
        String downloadUrl = ImageUtils.buildImageUrl(0, imageInfos.get(currentItem).isGifType, publicId, imageInfos.get(currentItem).idOnServer, 0, 0);
        if (imageInfos.get(galleryView.getCurrentItem()).fromServer == 1) {
            downloadUrl = YzjRemoteUrlAssembler.getDownloadUrl(imageInfos.get(currentItem).idOnServer, YzjRemoteUrlAssembler.DownloadType.ORIGINAL, "xuntong");
        } else if (fromJsBridge) {
            downloadUrl = pictures.get(currentItem).original_pic;
        }
        if (mediaFiles == null) {
            return;
        }
        // Repointing the page's path at the original lets onPageSelected see, in JS-bridge mode,
        // that the original is already loaded.
        mediaFiles.get(galleryView.getCurrentItem()).setPath(downloadUrl);
        ImageLoaderUtils.downloadImageFile(MelvenixApplication.getContext(), downloadUrl, new ImageLoaderUtils.FileProgressCallback() {
            @Override
            public void onProgress(long currentLength, long totalLength) {
                // Dividing by the larger of total and current caps the value at 100%; e.g. 512 of
                // 2048 bytes shows 25.0%, and 500 bytes with a total of -1 shows 100.0%.
                galleryView.originalText.setText(String.format(Locale.getDefault(), "%.1f%%", currentLength * 100f / Math.max(totalLength, currentLength)));
            }

            @Override
            public void onConnecting() {
                galleryView.originalText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDownloaded() {
            }

            @Override
            public void onDelivered() {
                // Once delivered it shows the done text for one second and then hides the button.
                galleryView.originalText.setText(R.string.has_done);
                galleryView.originalText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        galleryView.originalText.setVisibility(View.INVISIBLE);
                    }
                }, 1000);
            }

            @Override
            public void onResourceReady(File file, com.bumptech.glide.request.animation.GlideAnimation<? super File> transition) {
                ((MPTouchImageView) galleryView.getCurrentView()).setOriginalPath(file);
                if (needEdit) {
                    editImage(file);
                }
            }
        });
        // Runs right after the download starts, not when it finishes.
        galleryView.pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the base action list and appends the QR item (code 5), so repeated results never
     * stack more than one QR item. A null result changes nothing, and a non-null result is cast to
     * QRCodeResult.
     */
    private void handleQrResult(int position, Object result) {
        if (result != null) {
            List<ActionItem> items = buildActionList(position);
            qrCodeText = ((QRCodeResult) result).getText();
            items.add(new ActionItem(ResourceUtils.getString(R.string.btn_dialog_qrcode), R.color.fc1, 5, null));
            // No dialog exists when showMoreDialog returned before creating one.
            if (imageFrameDialog != null) {
                imageFrameDialog.setItems(items);
            }
        }
    }

    /**
     * Handles the decoded text as a scanned code. Only failure is reported, as a toast.
     */
    private void openQrText(String text) {
        QrCodeCallback callback = new QrCodeCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(int type, Object result) {
            }

            @Override
            public void onError(String message) {
                ToastUtils2.showToast(MultiImagesFrameActivity.this, getString(R.string.qr_code_parse_error));
            }
        };
        QrCodeGenerator.createFromString(this, text).setCallback(callback);
    }

    /**
     * Forwards the image as a file by its server id. The file is named from the forward_picture
     * string with a jpg extension, or with gif when isGifType is 1; the third argument is true
     * unless the viewer came from a colleague source.
     */
    private void shareImageFile(final int position) {
        KdFileInfo fileInfo = new KdFileInfo();
        fileInfo.setFileName(getString(R.string.forward_picture) + ".jpg");
        fileInfo.setFileExt("jpg");
        if (imageInfos.get(position).isGifType == 1) {
            fileInfo.setFileName(getString(R.string.forward_picture) + ".gif");
            fileInfo.setFileExt("gif");
        }
        fileInfo.setFileLength(imageInfos.get(position).mSize);
        fileInfo.setFileId(imageInfos.get(position).idOnServer);
        ActivityIntentTools.forwardFile(this, fileInfo, !fromColleague, false);
    }

    /**
     * Fallback scan of the bitmap on screen. Out-of-memory and illegal-argument failures while
     * getting the bitmap are printed and swallowed, and without a bitmap no scan runs. A result is
     * applied only if the same page is still current.
     */
    private void scanCurrentImage(final int position) {
        Bitmap bitmap = null;
        if (galleryView != null) {
            try {
                bitmap = galleryView.getPrimaryImage();
            } catch (OutOfMemoryError | IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        if (bitmap != null) {
            QrCodeGenerator.createFromBitmap(bitmap, new QrCodeCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onResult(int type, Object result) {
                    if (position == galleryView.getCurrentItem()) {
                        handleQrResult(position, result);
                    }
                }

                @Override
                public void onError(String message) {

                }
            }).execute();
        }
    }

    /**
     * Server images (fromServer 1) get forward and, when showColleagueButton is set, favorite;
     * outside read-only mode, edit and save are added. Example: a server image in read-only mode
     * with showColleagueButton false yields only forward, so showMoreDialog shows no sheet.
     */
    private List<ActionItem> buildActionList(int position) {
        List<ActionItem> items = new ArrayList<>();
        if (1 == imageInfos.get(position).fromServer) {
            items.add(new ActionItem(ResourceUtils.getString(R.string.titlebar_popupwinodw_item_zf), R.color.fc1, 1, null));
            if (showColleagueButton) {
                items.add(new ActionItem(ResourceUtils.getString(R.string.titlebar_popupwinodw_item_sc), R.color.fc1, 2, null));
            }
        }
        if (!readOnly) {
            items.add(new ActionItem(ResourceUtils.getString(R.string.edit_img), R.color.fc1, 3, null));
            items.add(new ActionItem(ResourceUtils.getString(R.string.save_to_local), R.color.fc1, 4, null));
        }
        return items;
    }

    /**
     * The listener is bound to the position at the time of showing; nothing happens when
     * showMoreDialog did not create a dialog.
     */
    private void showActionDialog(final int position) {
        if (imageFrameDialog != null) {
            imageFrameDialog.setOnItemClickListener(item -> performAction(position, item))
                    .show(getSupportFragmentManager(), ImageFrameDialog.TAG);
        }
    }

    /**
     * After storage permission, opens the image editor on the file with a save path for edited
     * pictures, as request 106, whose result onActivityResult turns into a forward.
     */
    private void editImage(final File file) {
        MediaFileUtils.runWithStoragePermission(this, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MultiImagesFrameActivity.this, IMGEditActivity.class);
                intent.putExtra(IMGEditActivity.EXTRA_IMAGE_URI, Uri.fromFile(file));
                intent.putExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH, MediaFileUtils.getSavePath(MediaSaveType.edit_pic, null));
                // Clears any activities above an existing editor in the task, so reopening after a
                // cancelled forward does not stack editors.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 106);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * The exit animation is set right after super.finish(): profile-opened viewers play head_out,
     * and the others slide out to the right.
     */
    @Override
    public void finish() {
        super.finish();
        if (fromUserInfo) {
            overridePendingTransition(-1, R.anim.head_out);
        } else {
            overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
        }
    }

    /**
     * Recomputes button visibility for the selected page, where later steps override earlier ones.
     * Local images hide both buttons and return early. Remote images whose original is not yet
     * reachable show the original button with their size, and secure files hide the more button.
     * showButtons, the two original modes and JS-bridge mode then override in turn.
     */
    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        galleryView.originalText.setVisibility(View.GONE);
        if (imageInfos != null) {
            // A local image already is the original, so neither button applies.
            if (!TextUtils.isEmpty(imageInfos.get(position).localPath)) {
                galleryView.originalText.setVisibility(View.GONE);
                galleryView.saveText.setVisibility(View.GONE);
                return;
            }
            // A negative mSize suppresses the button. Example: mSize 0 shows just the label, while
            // a positive size appends the formatted size in brackets.
            if (!ImageUtils.isImageReachable(publicId, imageInfos.get(position).idOnServer,
                    imageInfos.get(position).fromServer, imageInfos.get(position).isGifType) &&
                    imageInfos.get(position).mSize >= 0) {
                String showSizeInfo = getString(R.string.see_original_pic_im);
                if (imageInfos.get(position).mSize > 0) {
                    showSizeInfo = showSizeInfo + "(" + StringUtils2.formatFileSize(String.valueOf(imageInfos.get(position).mSize)) + ")";
                }
                galleryView.originalText.setText(showSizeInfo);
                galleryView.originalText.setVisibility(View.VISIBLE);
            }
            if (this.imageInfos.get(position).isSecFile) {
                galleryView.saveText.setVisibility(View.GONE);
            } else if (!readOnly) {
                galleryView.saveText.setVisibility(View.VISIBLE);
            }
        }
        if (!showButtons) {
            galleryView.saveText.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.GONE);
        }
        if (showOriginalButton || showOriginal) {
            galleryView.saveText.setVisibility(View.GONE);
            galleryView.originalText.setVisibility(View.VISIBLE);
        }
        if (fromJsBridge && showButtons) {
            if (!readOnly) {
                galleryView.saveText.setVisibility(View.VISIBLE);
            }
        }
        // INVISIBLE keeps the button's layout space, unlike the GONE used in the other branches.
        if (fromJsBridge && imageInfos != null) {
            if (!mediaFiles.get(position).getPath().equals(pictures.get(position).original_pic)) {
                String showSizeInfo = getString(R.string.see_original_pic_im);
                if (imageInfos.get(position).mSize > 0) {
                    showSizeInfo = showSizeInfo + "(" + StringUtils2.formatFileSize(String.valueOf(imageInfos.get(position).mSize)) + ")";
                }
                galleryView.originalText.setText(showSizeInfo);
                galleryView.originalText.setVisibility(View.VISIBLE);
            } else {
                galleryView.originalText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Tapping an image opens the same action sheet as the more button.
     */
    @Override
    public void onItemClick(int position) {
        showMoreDialog();
    }

    /**
     * For 106, a successful edit that returned both a URI and a save path sends the saved file to
     * the forwarding picker as request 107. For 107, any result other than RESULT_OK reopens that
     * file in the editor, so cancelling forwarding returns to editing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 106) {
            if (resultCode == RESULT_OK) {
                Uri editImageUri = data.getParcelableExtra(IMGEditActivity.EXTRA_IMAGE_URI);
                if (editImageUri != null && !TextUtils.isEmpty(editImageUri.getPath())
                        && data.hasExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH) && !TextUtils.isEmpty(data.getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH))) {
                    Intent forwardIntent = new Intent(this, ForwardingSelectActivity.class);
                    forwardIntent.setAction(Intent.ACTION_SEND);
                    // The forwarded file comes from the save path, not the returned URI; the
                    // assignment also stores it in lastSavedEditFile for the 107 case.
                    forwardIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(lastSavedEditFile = new File(data.getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH))));
                    forwardIntent.putExtra("is_show_multi_forwarding", false);
                    startActivityForResult(forwardIntent, 107);
                }
            }
        } else if (requestCode == 107) {
            if (resultCode != RESULT_OK) {
                editImage(lastSavedEditFile);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == galleryView.saveText) {
            showMoreDialog();
        } else if (v == galleryView.originalText) {
            // The original button downloads without opening the editor.
            downloadOriginal(false);
        } else if (v == galleryView.goToGroupPicButton) {
            openGroupFile();
        }
    }

    /**
     * Reads the intent and builds mediaFiles before initViews, which depends on them. A usable
     * Picture list takes precedence. Otherwise the ImageInfo list is required, and a missing or
     * empty list finishes the activity before anything is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiimage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentIndex = getIntent().getIntExtra("click_positon", -1);
        fromUserInfo = getIntent().getBooleanExtra("intent_is_from_userinfo", false);
        fromJsBridge = getIntent().getBooleanExtra("extra_from_js_bridge", false);
        groupId = getIntent().getStringExtra("intent_group_id");
        showColleagueButton = getIntent().getBooleanExtra("show_colleague_btn", true);
        pictures = (ArrayList<Picture>) getIntent().getSerializableExtra("pictures");
        // The Picture list is used only when click_positon addresses a non-null entry; e.g. 2
        // pictures with click_positon 2 fail the size check and fall back to the ImageInfo list.
        if (pictures != null && !pictures.isEmpty() && pictures.size() > currentIndex && pictures.get(currentIndex) != null) {
            ArrayList<BMediaFile> bMediaFiles = new ArrayList<>();
            for (Picture bmediaFile : pictures) {
                PictureFile pictureFile = new PictureFile();
                pictureFile.setSize(bmediaFile.size_pic);
                pictureFile.setDisplayName(bmediaFile.fileName);
                // The thumbnail is loaded when one exists, and otherwise the original.
                pictureFile.setPath(TextUtils.isEmpty(bmediaFile.thumbnail_pic) ? bmediaFile.original_pic : bmediaFile.thumbnail_pic);
                pictureFile.setImgThumbUrl(bmediaFile.thumbnail_pic);
                pictureFile.setMime(bmediaFile.contentType);
                // Each page carries the account's open token as its request headers.
                pictureFile.setHeaders(EmpAccountManager.getInstance().getOpenToken());
                bMediaFiles.add(pictureFile);
            }
            mediaFiles = bMediaFiles;
        } else {
            publicId = getIntent().getStringExtra("extra_publicId");
            imageInfos = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("extra_imageinfo_list");
            if (imageInfos == null || imageInfos.size() <= 0) {
                finish();
                return;
            }
            ArrayList<BMediaFile> bMediaFiles = new ArrayList<>();
            for (ImageInfo imageInfo : imageInfos) {
                // The content type is set from the gif flag alone, overwriting any value passed
                // in.
                imageInfo.mContentType = imageInfo.isGifType == 1 ? "image/gif" : "image/png";
                int isGif = imageInfo.isGifType;
                // When ImageUtils reports the image reachable, the URL is built with the gif flag
                // set to 1 whatever isGifType holds.
                if (ImageUtils.isImageReachable(publicId, imageInfo.idOnServer,
                        imageInfo.fromServer, imageInfo.isGifType)) {
                    isGif = 1;
                }
                // The display URL is sized to the screen dimensions held by ImageController.
                imageInfo.mUrl = ImageUtils.buildImageUrl(imageInfo.fromServer, isGif,
                        publicId, imageInfo.idOnServer,
                        ImageController.displaySize.x,
                        ImageController.displaySize.y);
                // The thumbnail URL uses the W280 download type for the image's server id.
                imageInfo.mSmallUrl = YzjRemoteUrlAssembler.getDownloadUrl(imageInfo.idOnServer, YzjRemoteUrlAssembler.DownloadType.W280, "xuntong");
                PictureFile pictureFile = new PictureFile();
                // Tag 1 is what the withdraw listener and initViews read back.
                pictureFile.setTag(1, imageInfo);
                // A local copy is used for both thumbnail and full image; otherwise the full URL
                // is used, or the thumbnail URL when the full URL is empty.
                if (!TextUtils.isEmpty(imageInfo.localPath)) {
                    pictureFile.setImgThumbUrl(imageInfo.localPath);
                    pictureFile.setPath(imageInfo.localPath);
                } else {
                    pictureFile.setImgThumbUrl(imageInfo.mSmallUrl);
                    pictureFile.setPath(TextUtils.isEmpty(imageInfo.mUrl) ? imageInfo.mSmallUrl : imageInfo.mUrl);
                }
                pictureFile.setMime(imageInfo.mContentType);
                pictureFile.setHeaders(EmpAccountManager.getInstance().getOpenToken());
                bMediaFiles.add(pictureFile);
            }
            this.mediaFiles = bMediaFiles;
        }

        // The flags are read after mediaFiles is built but before initViews, which applies them.
        showButtons = getIntent().getBooleanExtra("extra_buttons", true);
        showIndex = getIntent().getBooleanExtra("extra_index", true);
        fromColleague = getIntent().getBooleanExtra("extra_forward_isfromcolleague", false);
        showOriginalButton = getIntent().getBooleanExtra("extra_ori_btn", false);
        showOriginal = getIntent().getBooleanExtra("show_original", false);
        readOnly = getIntent().getBooleanExtra("extra_read_only", false);

        initViews();

        // Registered after initViews, so events always find galleryView set.
        BusProvider.register(withdrawListener);
        // Pushes the gallery's top content below a display cutout by the reported height.
        new CutoutWindowHelper(this).applyCutoutMode(new CutoutWindowHelper.CutoutCallbackAdapter() {
            @Override
            public void onCutoutHeight(int cutoutHeight) {
                galleryView.setTopPaddingTop(cutoutHeight);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels requests with this tag before the activity is torn down.
        BackgroundTask.getInstance().getRequestManager().cancelRequest(destroyRequestTag, true);
        super.onDestroy();
        // Unregistered only after super.onDestroy().
        BusProvider.unregister(withdrawListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Requests with the pause tag are cancelled every time the activity leaves the foreground.
        BackgroundTask.getInstance().getRequestManager().cancelRequest(pauseRequestTag, true);
    }
}
