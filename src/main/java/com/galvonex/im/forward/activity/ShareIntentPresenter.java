/*
 * Turns shared content into a forward dialog for a chosen group or person. The constructor reads
 * an in-app list of share objects from the intent. When that list is empty, handleIncomingIntent
 * reads the intent as a system share: ACTION_SEND_MULTIPLE as a batch of streams, any other action
 * as one item. It checks the content and fills the same list, so it has to run before
 * forwardToGroup. forwardToGroup then builds send items from the list. For in-app shares it opens
 * the dialog itself; for system shares it hands off to ForwardHelper, which reports back through
 * onRequestId and onDialogReady. Rejected content shows a toast and closes the activity shortly
 * after.
 */
package com.galvonex.im.forward.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.callback.EditableView;
import com.melvenix.android.ui.viewmodel.GroupDetailViewModel;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.common.util.BitmapSaver;
import com.galvonex.common.util.TextCodec;
import com.galvonex.domain.ShareImageBean;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardDialogFactory;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardTarget;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareIntentPresenter implements GroupDetailViewModel, ForwardHelper.ShareCallback {

    /**
     * Incoming intent. handleIncomingIntent also writes the built messages back into this same
     * object.
     */
    private Intent intent;
    private Context context;
    /**
     * Mixed list: Uri, ShareImageBean, or any other object that arrived, such as shared text. It
     * is null when the extra is missing or unreadable.
     */
    private ArrayList<Object> shareObjects;
    private Activity activity;
    /**
     * Must be supplied through setForwardView before handleIncomingIntent collects anything,
     * because that method calls setEditable on it.
     */
    EditableView forwardView;

    /**
     * Set only by handleIncomingIntent, when the constructor found no in-app objects. It chooses
     * which branch forwardToGroup takes.
     */
    private boolean fromLocalShare = false;
    private SendMessageItem selectedMessage = null;
    /**
     * Returned by getRequestTag. It stays "-1" until ForwardHelper reports an id through
     * onRequestId.
     */
    private String targetId = "-1";

    /**
     * Weak, so holding it does not keep a dismissed dialog in memory. It is filled by
     * forwardToGroup or onDialogReady.
     */
    private WeakReference<ForwardDialog> dialogRef;

    public ShareIntentPresenter(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
        // The cast means the context must be an Activity; any other context makes construction
        // throw ClassCastException.
        activity = (Activity) context;

        // A missing, unreadable or wrongly typed extra is only logged. shareObjects then stays
        // null, and handleIncomingIntent treats the intent as a system share.
        try {
            shareObjects = (ArrayList<Object>) intent.getSerializableExtra("out_share_object");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final gate for the list. An empty list ends the share, and non-Uri entries pass untouched.
     * Each Uri must resolve to an image path, and a gif may be at most 10 * 1024 * 1024 = 10485760
     * bytes. The first failing Uri clears the whole list, so callers see it empty and build no
     * messages.
     */
    private void checkSharedFiles() {

        if (shareObjects == null || shareObjects.isEmpty()) {
            ToastUtils2.showInActivity(this.activity, ResourceUtils.getString2(R.string.personcontact_select_unsupport_file_format));
            scheduleFinish();
            return;
        }

        for (int i = 0; i < shareObjects.size(); i++) {
            Object o = shareObjects.get(i);
            if (!(o instanceof Uri)) {
                continue;
            }

            Uri uri = (Uri) o;
            String path = TextCodec.getPath(context, uri, CommonConstants.FILE_CACHE_DIR);
            // 非图片文件或超过 10M 的 gif 都不能分享
            if (isImageFile(path) && (!isGifFile(path) || BitmapSaver.getFileSize(path) <= 10 * 1024 * 1024)) {
                continue;
            }

            // A rejected image can only be an oversized gif, so it gets the gif toast; anything
            // else gets the unsupported-format toast.
            ToastUtils2.showInActivity(this.activity, ResourceUtils.getString2(isImageFile(path) ? R.string.mp_gif_over_limit : R.string.personcontact_select_unsupport_file_format));
            shareObjects.clear();
            scheduleFinish();
            return;
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the finish runs 50 ms later, after
     * the current method has returned.
     */
    private void scheduleFinish() {
        new Handler().postDelayed(this::finishActivity, 50);
    }

    private void finishActivity() {
        // An activity that is already finishing is skipped, so repeated scheduled calls finish it
        // only once.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Case-insensitive test on the last characters of the path only; the file contents are never
     * read. A null or empty path is never an image.
     */
    private boolean isImageFile(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            String path2 = path.toLowerCase();
            if (path2.endsWith("png") || path2.endsWith("jpg") || path2.endsWith("gif") || path2.endsWith("jpeg")
                    || path2.endsWith("bmp") || path2.endsWith("webp")) {
                result = true;
            }
        }
        return result;
    }

    private boolean isPrivateFile(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String filePath = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String cacheDir = context.getCacheDir().getCanonicalPath();
            return filePath.startsWith(dataDir + File.separator) && !filePath.startsWith(cacheDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Same suffix test as isImageFile, limited to gif.
     */
    private boolean isGifFile(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            String path2 = path.toLowerCase();
            if (path2.endsWith("gif")) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public ArrayList<Object> getShareObjects() {
        return shareObjects;
    }

    @Override
    public String getRequestTag() {
        return targetId;
    }

    @Override
    public WeakReference<ForwardDialog> getDialogRef() {
        return dialogRef;
    }

    @Override
    public void setForwardView(EditableView forwardView) {
        this.forwardView = forwardView;
    }

    /**
     * A null group does nothing. For an in-app share with a non-empty list, the messages go into a
     * fresh intent and the ForwardDialog is built here. A fake group is sent one-to-one: each item
     * drops groupId and uses the group id as toUserId, and the dialog target is a PersonDetail
     * copied from the group's id, name and header. A system share goes to ForwardHelper with this
     * presenter as callback.
     */
    @Override
    public void forwardToGroup(Group group, int bizType) {

        if (group == null) {
            return;
        }

        if (!fromLocalShare) {
            if (shareObjects != null && shareObjects.size() > 0) {
                List<SendMessageItem> messages = MessageItemFactory.createSendItemsForGroup(shareObjects, group.groupId);
                Intent intent = new Intent();
                intent.putExtra("BundleShareManyMsgAlone", (Serializable) messages);
                // toChat is copied from the original intent. It is false when that intent is null
                // or lacks the extra.
                intent.putExtra("toChat", this.intent != null && this.intent.getBooleanExtra("toChat", false));
                List<ForwardTarget> targets = new ArrayList<>();
                if (group.isFake) {
                    for (SendMessageItem item : messages) {
                        item.groupId = null;
                        item.toUserId = group.groupId;
                    }
                    PersonDetail person = new PersonDetail();
                    person.id = group.groupId;
                    person.name = group.groupName;
                    person.photoUrl = group.headerUrl;
                    targets.add(person);
                } else {
                    targets.add(group);
                }
                ForwardDialog dialog = ForwardDialogFactory.create(activity, targets, intent, bizType);
                dialogRef = new WeakReference<>(dialog);
            }
        } else {
            boolean toChat = intent.getBooleanExtra("toChat", false);
            ForwardHelper.shareToForward(activity, shareObjects, group, toChat, bizType, this);
        }
    }

    /**
     * Callback from ForwardHelper.shareToForward; the id becomes the request tag.
     */
    @Override
    public void onRequestId(String id) {
        targetId = id;
    }

    /**
     * Callback from ForwardHelper with the dialog it opened, so forwardNewIntent can reach that
     * dialog.
     */
    @Override
    public void onDialogReady(WeakReference<ForwardDialog> dialogRef) {
        this.dialogRef = dialogRef;
    }

    /**
     * Hands a later intent to the open dialog. The intent is dropped when no dialog was made, the
     * dialog has been collected, or it is no longer showing.
     */
    @Override
    public void forwardNewIntent(Intent intent) {
        if (dialogRef == null) {
            return;
        }
        ForwardDialog dialog = dialogRef.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.handleResult(intent);
        }
    }

    /**
     * Returns at once for an in-app share, leaving fromLocalShare false. Otherwise it needs a
     * logged-in account and collects objects from the system intent. With a null intent or a null
     * action, nothing is collected and nothing is prepared.
     */
    @Override
    public void handleIncomingIntent() {
        if (shareObjects != null && shareObjects.size() > 0) {
            return;
        }

        fromLocalShare = true;
        if (intent != null && intent.getAction() != null) {
            if (!AccountCheck.isLoggedIn()) {
                ToastUtils2.show(context, ResourceUtils.getString2(R.string.personcontact_select_login_first));
                scheduleFinish();
                return;
            }
            // An intent that carries only a typed data Uri gets it copied into EXTRA_STREAM, so
            // the single-item branch reads it as a stream before it tries EXTRA_TEXT.
            if (intent.getType() != null && intent.getExtras() == null && intent.getData() != null) {
                intent.putExtra(Intent.EXTRA_STREAM, intent.getData());
            }
            // Reuse or create the list so the branches below can add to it.
            if (shareObjects != null) {
                shareObjects.clear();
            } else {
                shareObjects = new ArrayList<Object>();
            }

            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                //挨个的分享

                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                // An empty stream list still goes through checkSharedFiles, which rejects the now
                // empty list. More than 9 items, for example 10, ends the share before any path is
                // resolved.
                if (uris == null || uris.isEmpty()) {
                    checkSharedFiles();
                } else if (uris.size() > 9) {
                    ToastUtils2.showInActivity(activity, ResourceUtils.getString2(R.string.personcontact_select_choose_less_9file));
                    scheduleFinish();
                    return;
                } else {
                    // A file in app-private storage ends the share. Images, except gifs over 10 MB,
                    // become ShareImageBean. Everything else stays a Uri, so checkSharedFiles can
                    // reject it.
                    for (int i = 0; i < uris.size(); i++) {
                        if (isPrivateFile(uris.get(i))) {
                            ToastUtils2.showInActivity(activity, ResourceUtils.getString2(R.string.personcontact_select_unsupport_file_format));
                            // Items already collected from earlier Uris are discarded too.
                            shareObjects.clear();
                            scheduleFinish();
                            return;
                        }
                        String path = TextCodec.getPath(context, uris.get(i), CommonConstants.FILE_CACHE_DIR);
                        if (!TextUtils.isEmpty(path) && isImageFile(path)
                                && (!isGifFile(path) || BitmapSaver.getFileSize(path) <= 10 * 1024 * 1024)) {
                            ShareImageBean bean = new ShareImageBean(path);
                            shareObjects.add(bean);
                        } else {
                            shareObjects.add(uris.get(i));
                        }
                    }
                    // A failing Uri, such as an oversized gif, gets its toast here.
                    // checkSharedFiles then clears the list, so the message block at the end is
                    // skipped.
                    checkSharedFiles();
                }
            } else {
                //单个的分享

                Object obj = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                // Fallback order: EXTRA_STREAM first, then EXTRA_TEXT, then the data Uri.
                if (obj == null) {
                    obj = intent.getStringExtra(Intent.EXTRA_TEXT);
                }

                if (obj == null) {
                    obj = intent.getData();
                }

                if (obj != null) {
                    if (obj instanceof Uri) {
                        // Each check below ends the share with a toast: a file in app-private
                        // storage, a path that cannot be resolved, a missing file, an empty file,
                        // or a gif over 10 MB.
                        if (isPrivateFile((Uri) obj)) {
                            ToastUtils2.showInActivity(activity, ResourceUtils.getString2(R.string.personcontact_select_unsupport_file_format));
                            scheduleFinish();
                            return;
                        }
                        String path = TextCodec.getPath(context, (Uri) obj, CommonConstants.FILE_CACHE_DIR);
                        if (TextUtils.isEmpty(path)) {
                            ToastUtils2.showInActivity(activity, ResourceUtils.getString2(R.string.personcontact_select_unsupport_file_format));
                            scheduleFinish();
                            return;
                        }

                        File file = new File(path);
                        if (!file.exists()) {
                            ToastUtils2.showInActivity(activity, ResourceUtils.getString2(R.string.personcontact_select_unsupport_file_format));
                            scheduleFinish();
                            return;
                        }

                        if (file.length() == 0) {
                            ToastUtils2.showInActivity(activity, ResourceUtils.getString2(R.string.share_file_error));
                            scheduleFinish();
                            return;
                        }

                        if (isGifFile(path) && file.length() > 10 * 1024 * 1024) {
                            ToastUtils2.showInActivity(activity, ResourceUtils.getString2(R.string.mp_gif_over_limit));
                            scheduleFinish();
                            return;
                        }

                        if (isImageFile(path)) {
                            ShareImageBean bean = new ShareImageBean(path);
                            shareObjects.add(bean);
                        } else {
                            shareObjects.add(Uri.parse("file://" + path));
                        }
                    } else {
                        // Non-Uri values, such as shared text, are kept as they are.
                        shareObjects.add(obj);
                    }
                }
                // The list can only be empty here when none of the three sources held a value.
                if (shareObjects == null || shareObjects.isEmpty()) {
                    ToastUtils2.showInActivity(activity, ResourceUtils.getString2(R.string.personcontact_select_unsupport_file_format));
                    scheduleFinish();
                    return;
                }
            }
        }

        // Runs only with a non-empty list. Messages are built with an empty group id and stored on
        // the incoming intent along with the raw objects, and the intent's flags are reset to 0.
        if (shareObjects != null && shareObjects.size() > 0) {
            forwardView.setEditable(true);

            List<SendMessageItem> messages = MessageItemFactory.createSendItemsForGroup(shareObjects, "");
            //把最终的消息放进去，然后进行处理
            intent.putExtra("BundleShareManyMsgAlone", (Serializable) messages);
            intent.putExtra("intent_sendlocalfile", true);
            intent.putExtra("intent_sendlocalfile_object", shareObjects);

            intent.setFlags(0);
        }
    }
}
