/*
 * Shows the device's images and/or videos from the media store in a grid, lets the user pick up to
 * a maximum number, and returns the picks to the caller as the "result" extra with the
 * "result_original" flag. onCreate reads the intent extras, initView binds the views, and
 * loadImages asks for storage permission. It then loads the album list on an IO thread and, back
 * on the main thread, builds the folder popup and the grid adapter and registers a media-store
 * observer that reloads the grid. The first grid cell starts the camera or video recorder, other
 * cells open MultiImageChoosePreviewActivity, and all child screens report back through
 * onActivityResult by request code. Selection lives in the public static selectedMedias list and
 * sendOriginal flag, while editImageMap maps original image paths to edited copies and is applied
 * to the list just before it is returned.
 */
package com.melvenix.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.gallery.FolderInfo;
import com.melvenix.android.event.ImageEditEvent;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.GalleryAdapter;
import com.melvenix.android.ui.adapter.GalleryFolderAdapter;
import com.melvenix.android.ui.model.GalleryModel;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.EventBusHelper;
import com.melvenix.android.util.GalleryUtils;
import com.melvenix.android.util.ScreenUtils;
import com.melvenix.android.util.StringResUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.V9LoadingDialog;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.camera.CameraPicker;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionGroups;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.UriUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kareluo.imaging.IMGEditActivity;

import ru.truba.touchgallery.bean.ImageItem;
import ru.truba.touchgallery.bean.MediaItem;
import ru.truba.touchgallery.bean.VideoItem;

/**
 * 多图片多视频选择页面
 */
public class MultiImageChooseActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Resolved once, when the class is loaded, through the application context, so it keeps the
     * text of the language active at that moment.
     */
    public static final String ALL = MelvenixApplication.getContext().getString(R.string.all_picture);

    /**
     * The current selection. loadImages replaces it from the "source" extra, camera results append
     * to it, and a long press on send clears it. It is handed to the adapter in setSelectedItems
     * and sent to the preview screens as the "datas" extra.
     */
    public static ArrayList<MediaItem> selectedMedias = new ArrayList<MediaItem>();

    /**
     * Toggled by the original-picture text or checkbox and returned as "result_original". Being
     * static, it keeps its value across instances until onCreate resets it to false.
     */
    public static boolean sendOriginal = false;
    /**
     * Runs the album and media queries; results come back through GalleryModel.ResultCallback.
     */
    private GalleryModel galleryModel;

    private GridView galleryGrid;
    /**
     * Stays null until the album load finishes in loadImages, which is why the observer, onScroll
     * and the preview result path check it before use.
     */
    private GalleryAdapter galleryAdapter;

    /**
     * Shows the modified date of the first visible item while the user drags the grid.
     */
    private TextView scrollTipText;
    private Context mContext;

    private TextView previewText;
    private TextView editText;

    private TextView originalText;
    private ImageView originalCheckBox;

    private TextView sendButton;
    private TextView imgSizeText;
    /**
     * Stays null until the album load completes, so the title-bar toggle does nothing before then.
     */
    private PopupWindow folderPopup;
    private V9LoadingDialog loadingDialog;
    private GalleryFolderAdapter folderAdapter;
    /**
     * Made visible while the folder popup is open and hidden again by the popup's dismiss
     * listener.
     */
    private View maskView;
    /**
     * Selection limit from the "max" extra, default 9, passed to the adapter and to each preview
     * screen.
     */
    private int max;
    /**
     * Together with videoMinDuration, forwarded to every album and media query. The defaults set
     * no upper bound and a zero lower bound.
     */
    private int videoMaxDuration = Integer.MAX_VALUE;
    private int videoMinDuration = 0;
    /**
     * When true, the send button uses the ext_207 label instead of send, both here and in
     * updateSendState.
     */
    private boolean fromJs = false;

    /**
     * Created and registered only after the first successful load. It stays null if permission is
     * denied.
     */
    private MediaStoreObserver mediaObserver;
    /**
     * Kept so onDestroy can dispose the album load and stop its main-thread consumer from running
     * on a destroyed activity.
     */
    private Disposable loadDisposable;
    /**
     * Stays -1 until a folder is picked in the popup. The handler reload turns it into a string,
     * for example "-1", and the preview receives it as "extra_folder_id".
     */
    private long currentBucketId = -1;
    /**
     * Output file handed to the camera under request code 39 and read back when that result
     * arrives.
     */
    private File tempPhotoFile;
    /**
     * Folders from loadAlbums. Popup positions index into it directly, and the camera result
     * writes the new photo path into entries 0 and 1.
     */
    private ArrayList<FolderInfo> albumList = new ArrayList<>();
    /**
     * 编辑过的图片 map key = origin image path v = edit image path
     */
    public Map<String, String> editImageMap = new HashMap<>();

    /**
     * From "extra_show_origin_choose" (default true). It sets the visibility of the original
     * option and is forwarded to the preview screens.
     */
    private boolean showOriginChoose = true;

    /**
     * 0 = images, 1 = images and videos, 2 = videos. Any other value falls back to images. It also
     * decides whether the first cell records video (2) or takes a photo.
     */
    private int showType = 0;

    /**
     * Registered on the event bus in onCreate and unregistered in onDestroy.
     */
    private ImageEditEventListener editEventListener = new ImageEditEventListener();

    /**
     * Multiplied by 1001 to form the storage-permission request code, which is 1001.
     */
    private final int baseRequestCode = 1;

    /**
     * Runs on the main looper. Message 1 reloads the grid for currentBucketId. MediaStoreObserver
     * removes any pending message 1 before posting a new one with a 600 ms delay, so a burst of
     * changes produces one reload.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Maps showType to the album-id variants of AlbumType, the ones used together with
                // a bucket id. The first load in loadImages uses the plain variants with a null
                // bucket.
                GalleryModel.AlbumType type = GalleryModel.AlbumType.IMAGE_ALBUM_ID;
                switch (showType) {
                    case 0:
                        type = GalleryModel.AlbumType.IMAGE_ALBUM_ID;
                        break;
                    case 1:
                        type = GalleryModel.AlbumType.IMAGE_AND_VIDEO_ALBUM_ID;
                        break;
                    case 2:
                        type = GalleryModel.AlbumType.VIDEO_ALBUM_ID;
                        break;
                    default:
                        break;
                }
                galleryModel.loadMedia(mContext, type, true, currentBucketId + "",
                        videoMaxDuration, videoMinDuration, new GalleryModel.ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                // The adapter switches to the freshly queried cursor and redraws.
                                Cursor c = (Cursor) data;
                                galleryAdapter.setCursor(c);
                                galleryAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(String msg) {
                                ToastUtils.show(mContext, msg);
                            }
                        });
            } else {
                // Any message other than 1 gets the default Handler handling.
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Called from the album-load consumer on the main thread, after folderAdapter has received
     * albumList. The popup's list rows map one-to-one onto albumList positions.
     */
    private void initFolderPopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.multi_image_folder_popupwindow,
                null);
        folderPopup = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup close it, which then runs
        // the dismiss listener below.
        folderPopup.setFocusable(true);
        folderPopup.setTouchable(true);
        folderPopup.setOutsideTouchable(true);
        folderPopup.setAnimationStyle(R.style.folder_dialog_bottom);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        folderPopup.setWidth(displayMetrics.widthPixels);
        // Two thirds of the screen height, for example 1920 px gives 1280 px.
        int height = displayMetrics.heightPixels * 2 / 3;
        folderPopup.setHeight(height);

        // 选择了背景才能响应touch 确定 区域外 dismiss
        ColorDrawable dismissbg = new ColorDrawable(0xfffafafa);
        folderPopup.setBackgroundDrawable(dismissbg);
        folderPopup.update();
        // Every way of closing the popup, whether an outside tap, a toggle or an item pick, comes
        // through here, so the mask and arrow always return to the closed state.
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
                mTitleBar.rotateFilterArrowClose();
            }
        });
        ListView folderListView = (ListView) view.findViewById(R.id.folder_list);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the folder already shown only closes the popup and skips the reload.
                if (position == folderAdapter.getSelectedPosition()) {
                    folderPopup.dismiss();
                    return;
                }

                // The title shows the chosen folder's display name.
                mTitleBar.getTopTitleView().setText(albumList.get(position).bucketDisplayName);
                folderPopup.dismiss();
                folderAdapter.setSelection(position);
                folderAdapter.notifyDataSetChanged();
                // Same showType mapping as the handler, using the album-id variants needed for a
                // query by bucket id.
                GalleryModel.AlbumType type = GalleryModel.AlbumType.IMAGE_ALBUM_ID;
                switch (showType) {
                    case 0:
                        type = GalleryModel.AlbumType.IMAGE_ALBUM_ID;
                        break;
                    case 1:
                        type = GalleryModel.AlbumType.IMAGE_AND_VIDEO_ALBUM_ID;
                        break;
                    case 2:
                        type = GalleryModel.AlbumType.VIDEO_ALBUM_ID;
                        break;
                    default:
                        break;
                }
                // Queries the chosen folder by bucket id, given as a string. The grid swaps
                // cursors when the callback fires.
                galleryModel.loadMedia(mContext, type, true, albumList.get(position).bucketId + "", videoMaxDuration, videoMinDuration, new GalleryModel.ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        Cursor c = (Cursor) data;
                        galleryAdapter.setCursor(c);
                        galleryAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.show(mContext, msg);
                    }

                });
                // Set after the query is started. From then on, observer reloads and preview
                // launches use this folder.
                currentBucketId = albumList.get(position).bucketId;
                galleryAdapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * Prepares the selection, then, once storage permission is granted, loads the folders before
     * building the popup and grid. Without permission the user sees a dialog whose cancel closes
     * the screen.
     */
    private void loadImages() {
        // Replaces the static list with the caller's "source" extra, or with a new empty list when
        // that extra is absent.
        selectedMedias = (ArrayList<MediaItem>) getIntent().getSerializableExtra("source");
        if (selectedMedias == null) {
            selectedMedias = new ArrayList<MediaItem>();
        }
        // Sets the send, preview and edit state for any preselected items before the grid exists.
        updateSendState(selectedMedias.size());
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
        requestPermissionsOrRun(baseRequestCode * 1001, new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> list) {
                // Plain AlbumType variants. Unknown showType values fall back to IMAGE.
                final GalleryModel.AlbumType type;
                switch (showType) {
                    case 0:
                        type = GalleryModel.AlbumType.IMAGE;
                        break;
                    case 1:
                        type = GalleryModel.AlbumType.IMAGE_AND_VIDEO;
                        break;
                    case 2:
                        type = GalleryModel.AlbumType.VIDEO;
                        break;
                    default:
                        type = GalleryModel.AlbumType.IMAGE;
                }

                // Wraps the callback-based loadAlbums in an Observable. Each callback path emits
                // exactly one item and then completes, so the main-thread consumer runs once
                // whether the folders load, come back empty or fail.
                loadDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        galleryModel.loadAlbums(MultiImageChooseActivity.this, type, videoMaxDuration, videoMinDuration, new GalleryModel.ResultCallback<List<FolderInfo>>() {
                            @Override
                            public void onSuccess(List<FolderInfo> data) {
                                albumList.addAll(data);
                                // With no folders, the user gets a toast, but an item is still
                                // emitted so the grid is set up anyway.
                                if (albumList == null || albumList.size() <= 0) {
                                    ToastUtils.show(MultiImageChooseActivity.this, getString(R.string.no_picture), 1);
                                    e.onNext(new Object());
                                    e.onComplete();
                                    return;
                                }
                                // The folder list gets its data before the consumer builds the
                                // popup around it.
                                folderAdapter.setData(albumList);
                                folderAdapter.notifyDataSetChanged();
                                e.onNext(new Object());
                                e.onComplete();
                            }

                            @Override
                            public void onFail(String msg) {
                                e.onNext(new Object());
                                e.onComplete();
                            }
                        });
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                    // Runs on the main thread after the album step. It creates the popup and a new
                    // adapter, starts the unfiltered media query, wires selection updates,
                    // attaches the adapter and starts watching the media store.
                    @Override
                    public void accept(Object o) throws Exception {
                        initFolderPopup();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        galleryAdapter = new GalleryAdapter(mContext);
                        // A null bucket id asks for media across all folders.
                        galleryModel.loadMedia(mContext, type, true, null, videoMaxDuration, videoMinDuration, new GalleryModel.ResultCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                Cursor c = (Cursor) data;
                                galleryAdapter.setCursor(c);
                                galleryAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(String msg) {
                                ToastUtils.show(mContext, msg);
                            }

                        });

                        galleryAdapter.setMax(max);
                        // Each selection change in the grid recomputes the send button label and
                        // the enabled buttons from the list size.
                        galleryAdapter.setSelectionListener(new GalleryAdapter.SelectionListener() {
                            @Override
                            public void onSelectionChanged() {
                                MultiImageChooseActivity.this.updateSendState(selectedMedias.size());
                            }
                        });
                        // The adapter gets the same list instance that this screen reads and
                        // sends.
                        galleryAdapter.setSelectedItems(selectedMedias);
                        galleryGrid.setAdapter(galleryAdapter);

                        // 注册照片变化监听器，用于监听外部变化，比如说录屏后，主动加入到图库里面，比如对图片进行了添加文字等操作,
                        registerMediaObserver(MultiImageChooseActivity.this);
                    }
                });
            }

            @Override
            public void onDenied(int requestCode, List<String> list) {
                // The dialog's click listener closes the screen, so the picker never opens without
                // storage access.
                PermissionUtils.showDeniedDialog(MultiImageChooseActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 用户选择取消
                        finish();
                    }
                }, getString(R.string.permission_storage));
            }
        }, PermissionGroups.STORAGE);
    }

    /**
     * One observer watches both the external image and video tables. Passing false means only
     * changes reported on these URIs themselves trigger it.
     */
    private void registerMediaObserver(Context context) {
        mediaObserver = new MediaStoreObserver(mHandler);
        Uri imageBulkUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().registerContentObserver(imageBulkUri, false, mediaObserver);
        Uri videoBulkUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().registerContentObserver(videoBulkUri, false, mediaObserver);
    }

    /**
     * Any exception is swallowed, which also covers mediaObserver still being null when loading
     * never finished.
     */
    private void unregisterMediaObserver(Context context) {
        try {
            context.getContentResolver().unregisterContentObserver(mediaObserver);
        } catch (Exception e) {
        }
    }

    /**
     * Because it is built with mHandler, onChange is delivered on the main thread.
     */
    private class MediaStoreObserver extends ContentObserver {

        public MediaStoreObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Changes before the adapter exists are ignored. For example, three changes within 600
            // ms lead to a single reload 600 ms after the last one.
            if (galleryAdapter != null) {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 600); //防止重复操作
            }
        }
    }

    /**
     * The argument only drives the label and the zero check. The edit button counts images in
     * selectedMedias itself. It is enabled only when exactly one image is selected, whatever
     * number of videos is also selected: one image plus two videos enables it, two images disable
     * it.
     */
    private void updateSendState(int imageCount) {
        if (imageCount == 0) {
            previewText.setEnabled(false);
            sendButton.setText(getString(fromJs ? R.string.ext_207 : R.string.send));
            sendButton.setEnabled(false);
            editText.setEnabled(false);
        } else {
            // For example, three items give the send label followed by "(3)".
            sendButton.setText(getString(fromJs ? R.string.ext_207 : R.string.send) + "(" + imageCount + ")");
            if (!previewText.isEnabled()) {
                previewText.setEnabled(true);
            }
            if (!sendButton.isEnabled()) {
                sendButton.setEnabled(true);
            }
            int imagesSize = 0;
            for (int i = 0; i < selectedMedias.size(); i++) {
                if (selectedMedias.get(i).getMediaType() == MediaItem.TYPE_IMAGE) {
                    imagesSize++;
                }
            }
            if (imagesSize == 1) {
                editText.setEnabled(true);
            } else {
                editText.setEnabled(false);
            }
        }
    }

    /**
     * Binds the views and click handlers, creates the loading dialog and the folder adapter. It
     * must run before loadImages, which uses previewText, sendButton, editText, loadingDialog and
     * folderAdapter.
     */
    private void initView() {
        galleryGrid = (GridView) findViewById(R.id.gallery_grid);
        scrollTipText = (TextView) findViewById(R.id.scroll_tip);
        maskView = (View) findViewById(R.id.v_mask);
        previewText = (TextView) findViewById(R.id.preview_text);
        previewText.setOnClickListener(this);
        editText = (TextView) findViewById(R.id.tv_edit_text);
        editText.setOnClickListener(this);
        originalText = (TextView) findViewById(R.id.tv_original);
        originalText.setOnClickListener(this);
        originalCheckBox = (ImageView) findViewById(R.id.cb_original_pic);
        originalCheckBox.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the bottom bar layout unchanged when the original
        // option is hidden.
        originalCheckBox.setVisibility(showOriginChoose ? View.VISIBLE : View.INVISIBLE);
        originalText.setVisibility(showOriginChoose ? View.VISIBLE : View.INVISIBLE);
        imgSizeText = (TextView) findViewById(R.id.tv_img_size_tv);
        sendButton = (TextView) findViewById(R.id.tv_send_image);
        if (fromJs) {
            sendButton.setText(R.string.ext_207);
        }
        sendButton.setOnClickListener(this);
        // Stays disabled until updateSendState sees a non-empty selection.
        sendButton.setEnabled(false);
        // A long press clears the whole selection, redraws the grid, resets the buttons and
        // vibrates for 100 ms. Returning true keeps the normal click from firing as well.
        sendButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedMedias.clear();
                galleryAdapter.notifyDataSetChanged();
                updateSendState(0);

                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                return true;
            }
        });
        loadingDialog = new V9LoadingDialog(mContext, R.style.v9DialogStyle);
        // The loading dialog can't be closed by a touch outside it while folders load.
        loadingDialog.setCanceledOnTouchOutside(false);

        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the capture cell, so media items start at position 1.
                if (position == 0) {
                    if (showType == 2) {//显示视频

                        // If camera or audio permission is missing, this tap only requests them
                        // with code 1005 and does not start recording.
                        if (!PermissionUtils.hasPermissions(MultiImageChooseActivity.this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {

                            PermissionUtils.requestPermissions(MultiImageChooseActivity.this, 1005
                                    , Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                        } else {
                            // The recorder result comes back under request code 101.
                            CameraPicker.startVideoRecord(MultiImageChooseActivity.this, 101);
                        }
                    } else {
                        // A new camera file is created for each photo, and the result comes back
                        // under request code 39.
                        tempPhotoFile = ImageUtils.createCameraFile();
                        DensityUtils.startCamera(MultiImageChooseActivity.this, 39, tempPhotoFile);
                    }
                } else {
                    // Items whose file no longer exists on disk only show a "deleted" toast, with
                    // the video or picture wording chosen by item type. A null item skips the
                    // check and still opens the preview.
                    MediaItem item = galleryAdapter.getMediaItem(position);
                    boolean isExists = false;
                    if (item != null
                            && item.getData() != null) {
                        File f = new File(item.getData());
                        isExists = f.exists();
                    }
                    if (item != null && !isExists) {
                        int remindRes = item instanceof VideoItem ?
                                R.string.video_have_deleted :
                                R.string.pic_have_deleted;
                        StringResUtils.showToast(StringResUtils.getString(remindRes));
                        return;
                    }

                    // Opens the preview over the whole current folder, and its result is handled
                    // under request code 2. A copy of editImageMap is sent, so the preview gets
                    // its own map.
                    Intent intent = new Intent(mContext, MultiImageChoosePreviewActivity.class);
                    intent.putExtra("position", position - 1); // 第一个item是拍照，因此减一
                    intent.putExtra("extra_folder_id", currentBucketId); //传 -1 /当前选择的图库 id
                    intent.putExtra(MultiImageChoosePreviewActivity.EXTRA_ALL_IMAGES, true);
                    intent.putExtra(MultiImageChoosePreviewActivity.EXTRA_EDIT_IMAGE_MAP, new HashMap<>(editImageMap));//当前编辑过的文件
                    intent.putExtra("max", max);
                    intent.putExtra("datas", selectedMedias);
                    intent.putExtra(MultiImageChoosePreviewActivity.EXTRA_SHOW_ORIGIN_CHOOSE, showOriginChoose);//显示选择原图
                    intent.putExtra("extra_show_type", showType);//显示类型（图片，视频，图片加视频）
                    intent.putExtra(MultiImageChoosePreviewActivity.EXTRA_VIDEO_MAX_DURATION, videoMaxDuration);//视频时长-最大值
                    intent.putExtra(MultiImageChoosePreviewActivity.EXTRA_VIDEO_MINI_DURATION, videoMinDuration);//视频时长-最小值
                    startActivityForResult(intent, 2);
                }
            }
        });

        // The date tip appears when a touch scroll starts and hides when scrolling stops. A fling
        // leaves it as it is.
        galleryGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (scrollTipText.getVisibility() == View.VISIBLE) {
                            scrollTipText.setVisibility(View.GONE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (scrollTipText.getVisibility() == View.GONE) {
                            scrollTipText.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (galleryAdapter != null) {
                    // Guards against a first visible index beyond the adapter count. The tip keeps
                    // its old text when an item has no display date.
                    if (firstVisibleItem >= galleryAdapter.getCount())
                        return;
                    MediaItem mediaItem = galleryAdapter.getMediaItem(firstVisibleItem);

                    if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getDisplayDateModify())) {
                        scrollTipText.setText(mediaItem.getDisplayDateModify());
                    }
                }
            }
        });
        // Created here, before loadImages hands it data and initFolderPopup attaches it to the
        // list.
        folderAdapter = new GalleryFolderAdapter(this);
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        if (mTitleBar.getTopLeftBtn() instanceof TextView) {
            ((TextView) mTitleBar.getTopLeftBtn()).setTextColor(getResources().getColor(R.color.black));
        }
        mTitleBar.setTopTitle(getString(R.string.all_picture));
        mTitleBar.getTopTitleView().setTextSize(17f);
        mTitleBar.setFilterArrowVisible(true);
        // The folder arrow is 20 dp, converted to pixels.
        mTitleBar.setArrow(R.drawable.gallery_select_folder_indicator, DensityUtils.dip2px(MelvenixApplication.getContext(), 20));
        // This second TextView branch sets the text color again, so fc1 replaces the black set
        // above.
        if (TextView.class.isInstance(mTitleBar.getTopLeftBtn())) {
            TextView topLeftBtn = (TextView) mTitleBar.getTopLeftBtn();
            topLeftBtn.setTextSize(16);
            topLeftBtn.setTextColor(getResources().getColor(R.color.fc1));
            topLeftBtn.setPadding(topLeftBtn.getPaddingLeft(), ScreenUtils.dp2px(this, 5), topLeftBtn.getPaddingRight(), topLeftBtn.getPaddingBottom());
        }
        mTitleBar.setRightBtnStatus(0);
        mTitleBar.setLeftBtnText(R.string.cancel);
        mTitleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryGrid.setSelection(0);
            }
        });

        // Acts only once folderPopup exists. Opening it also shows the mask and rotates the arrow,
        // and closing it rotates the arrow back.
        mTitleBar.getCenterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (folderPopup != null) {
                    if (folderPopup.isShowing()) {
                        folderPopup.dismiss();
                        mTitleBar.rotateFilterArrowClose();
                    } else {
                        mTitleBar.rotateFilterArrowOpen();
                        folderPopup.showAsDropDown(mTitleBar);
                        maskView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        if (requestCode == 39) {
            if (resultCode == Activity.RESULT_OK) {
                if (tempPhotoFile == null) {
                    return;
                }

                // The scan broadcast adds the photo to the media store. That change can in turn
                // trigger the observer's delayed reload.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(UriUtils.fromFile(tempPhotoFile));
                mContext.sendBroadcast(scanIntent);
                String path = tempPhotoFile.getAbsolutePath();

                // The rotation read from the saved file is stored on the new image item.
                int orientation = ImageUtils.readPictureDegree(path);
                MediaItem image = new ImageItem();
                image.setData(path);
                image.setOrientation(orientation);
                if (selectedMedias != null)
                    selectedMedias.add(image);
                try {
                    // Refreshes the grid only when showing all media (-1) or the folder at index
                    // 1. It then sets the new path on the first two folders. Any indexing error is
                    // caught and logged, so the preview below still opens.
                    if (currentBucketId == -1 || currentBucketId == albumList.get(1).bucketId) {
                        galleryAdapter.notifyDataSetChanged();
                    }
                    albumList.get(0).data = path;
                    albumList.get(1).data = path;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Opens the preview on the new photo, the last entry, for example position 2 when
                // three items are selected.
                intent = new Intent(mContext, MultiImageChoosePreviewActivity.class);
                intent.putExtra("datas", selectedMedias);
                if (selectedMedias != null)
                    intent.putExtra("position", selectedMedias.size() - 1);
                intent.putExtra("max", max);
                intent.putExtra(MultiImageChoosePreviewActivity.EXTRA_SHOW_ORIGIN_CHOOSE, showOriginChoose);
                startActivityForResult(intent, 2);

            }
        } else if (requestCode == 41 && resultCode == 2) {
            // The returned list becomes the selection and is handed back at once with the original
            // flag.
            selectedMedias = (ArrayList<MediaItem>) data.getSerializableExtra("choosedImagePaths");
            intent = new Intent();
            intent.putExtra("result", selectedMedias);
            intent.putExtra("result_original", sendOriginal);// 原图
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 2) {
            //本地图库预览
            if (resultCode != Activity.RESULT_OK) {
                // Any non-OK preview result keeps the screen open. It syncs the checkbox with
                // sendOriginal, redraws the grid and refreshes the buttons from the current
                // selection.
                originalCheckBox.setBackgroundResource(sendOriginal ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
                if (galleryAdapter != null) {
                    galleryAdapter.notifyDataSetChanged();
                }
                if (selectedMedias == null)
                    return;
                updateSendState(selectedMedias.size());
            } else {
                intent = new Intent();
                // The list is copied, but the items are shared, so setData also changes the
                // entries in selectedMedias. For example, with "/a.jpg" mapped to "/edit_1.jpg",
                // an item whose data is "/a.jpg" is returned as "/edit_1.jpg".
                ArrayList<MediaItem> result = new ArrayList<>(selectedMedias);
                for (int i = 0; i < result.size(); i++) {//编辑过的图片的话，需要处理路径。
                    MediaItem mediaItem = result.get(i);
                    if (mediaItem != null
                            && mediaItem.getData() != null
                            && editImageMap != null
                            && editImageMap.containsKey(mediaItem.getData())) {
                        mediaItem.setData(editImageMap.get(mediaItem.getData()));
                    }
                }
                intent.putExtra("result", result);
                intent.putExtra("result_original", sendOriginal);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == 100) {//图片编辑

            if (resultCode == Activity.RESULT_OK) {
                // Records the edit as the original file path mapped to the editor's save path. A
                // copy of the map is passed on because updateEditedImages clears editImageMap
                // before refilling it.
                Uri uri = data.getParcelableExtra(IMGEditActivity.EXTRA_IMAGE_URI);
                if (uri != null
                        && !TextUtils.isEmpty(uri.getPath())
                        && data.hasExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH)
                        && !TextUtils.isEmpty(data.getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH))) {
                    editImageMap.put(uri.getPath(), data.getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH));
                    updateEditedImages(new HashMap<>(editImageMap));
                }
            }
        } else if (requestCode == 101) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                // The recorder returns the file path as "intent_galley_path_of_video", and it
                // becomes a new VideoItem in the selection.
                String videoPath = data.getStringExtra("intent_galley_path_of_video");
                VideoItem videoItem = new VideoItem();
                videoItem.setData(videoPath);
                if (selectedMedias != null)
                    selectedMedias.add(videoItem);
                if (TextUtils.isEmpty(videoPath)) return;

                // A non-empty path is added to the gallery and the send state is refreshed.
                GalleryUtils.addVideoToGallery(videoPath); //视频更新到图库

                if (selectedMedias == null) {
                    return;
                }
                updateSendState(selectedMedias.size());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.preview_text:
                intent = new Intent(mContext, MultiImageChoosePreviewActivity.class);
                intent.putExtra("datas", selectedMedias);
                // Previews only the selected items, starting from the first one.
                intent.putExtra("position", 0);//图库整个预览都是从0到最后
                intent.putExtra("max", max);
                intent.putExtra(MultiImageChoosePreviewActivity.EXTRA_SHOW_ORIGIN_CHOOSE, showOriginChoose);
                intent.putExtra(MultiImageChoosePreviewActivity.EXTRA_EDIT_IMAGE_MAP, new HashMap<>(editImageMap));//当前编辑过的文件
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_edit_text:
                MediaItem item = null;
                // Edits the first image in the selection. updateSendState keeps this button
                // enabled only when exactly one image is selected.
                for (int i = 0; i < selectedMedias.size(); i++) {
                    if (selectedMedias.get(i).getMediaType() == MediaItem.TYPE_IMAGE) {
                        item = selectedMedias.get(i);
                        break;
                    }
                }
                if (item == null) {
                    return;
                }
                intent = new Intent(this, IMGEditActivity.class);
                intent.putExtra(IMGEditActivity.EXTRA_IMAGE_URI, Uri.fromFile(new File(item.getData())));
                // A nanoTime-based name gives each edit its own output file. The result comes back
                // under request code 100.
                intent.putExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH, ImageUtils.getImageFile("edit_" + System.nanoTime() + ".jpg").getAbsolutePath());
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_original:
            case R.id.cb_original_pic:
                // The text and the checkbox share one toggle, and the checkbox image shows the new
                // state.
                sendOriginal = !sendOriginal;
                originalCheckBox.setBackgroundResource(sendOriginal ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
                break;
            case R.id.tv_send_image:
                intent = new Intent();
                // Same path substitution as the OK preview result: edited images are returned
                // under their edited paths, and the items are shared with selectedMedias.
                ArrayList<MediaItem> result = new ArrayList<>(selectedMedias);
                for (int i = 0; i < result.size(); i++) {//编辑过的图片的话，需要处理路径。
                    MediaItem mediaItem = result.get(i);
                    if (mediaItem != null
                            && mediaItem.getData() != null
                            && editImageMap != null
                            && editImageMap.containsKey(mediaItem.getData())) {
                        mediaItem.setData(editImageMap.get(mediaItem.getData()));
                    }
                }
                intent.putExtra("result", result);
                intent.putExtra("result_original", sendOriginal);
                setResult(RESULT_OK, intent);
                finish();
                // finish() only schedules the close, so this still runs and asks the media scanner
                // to index every edited file.
                if (null != editImageMap && editImageMap.size() > 0) {
                    Collection<String> values = editImageMap.values();
                    for (String path : values
                            ) {
                        MediaFileUtils.scanMediaFile(path);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_multi_image_choose);
        initActionBar(this);
        mContext = this;

        galleryModel = new GalleryModel();

        // Default limits are 9 items, any video length, the original option shown and images only.
        max = getIntent().getIntExtra("max", 9);
        showOriginChoose = getIntent().getBooleanExtra("extra_show_origin_choose", true);
        showType = getIntent().getIntExtra("extra_show_type", 0);
        videoMaxDuration = getIntent().getIntExtra("extra_video_max_duration", Integer.MAX_VALUE);
        videoMinDuration = getIntent().getIntExtra("extra_video_mini_duration", 0);
        fromJs = getIntent().getBooleanExtra("extra_from_js", false);

        initView();
        loadImages();

        // Reset after loadImages, so a value left over from an earlier instance does not carry
        // into this one.
        sendOriginal = false;
        EventBusHelper.getInstance().register(editEventListener);
    }

    @Override
    protected void onDestroy() {
        // The list is only cleared and set to null when it has entries.
        if(albumList != null && !albumList.isEmpty()) {
            albumList.clear();
            albumList = null;
        }
        if (galleryAdapter != null) {
            galleryAdapter.clear();
        }
        // Disposing stops a still-running album load from reaching its main-thread consumer.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // The observer is removed so the handler stops reloading for this instance.
        unregisterMediaObserver(this);
        super.onDestroy();
        EventBusHelper.getInstance().unregister(editEventListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    private void updateEditedImages(Map<String, String> images) {
        // Replaces the map's contents and gives it to the adapter for redrawing. Callers pass a
        // separate map, because clear() on editImageMap itself would empty the source before
        // putAll.
        editImageMap.clear();
        editImageMap.putAll(images);
        galleryAdapter.setImageEditMap(editImageMap);
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Kept as its own object so it alone registers with the event bus. Each ImageEditEvent that
     * carries a map replaces the edited-image map, and null events or maps are ignored.
     */
    private class ImageEditEventListener {
        @Subscribe
        public void onEvent(ImageEditEvent event) {
            if (event == null || event.getEditImageMap() == null) {
                return;
            }
            updateEditedImages(event.getEditImageMap());
        }
    }
}
