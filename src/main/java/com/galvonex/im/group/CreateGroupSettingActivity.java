/*
 * Collects the settings for a new group chat (members, name, classification, avatar and two
 * switches) and hands them back to the calling screen through setResult. memberIds is the shared
 * member state. Contact selection (request 3) and removal (request 4) change it, and after each
 * change loadMembers resolves person details on the DB executor, then rebuilds the grid and avatar
 * on the UI thread. With no picked avatar file, the avatar is composed from the first grid
 * entries' photos, and avatarGeneration makes late photo loads from an older composition drop out.
 * With a picked file, completing uploads it first and adds the returned file id to the result.
 */
package com.galvonex.im.group;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.ChatSettingGroupNameModifyActivity;
import com.melvenix.android.config.AppConfig;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.group.look.CreateGroupViewMemberActivity;
import com.galvonex.group.remove.RemoveGroupMemberActivity;
import com.galvonex.im.group.setting.ui.SimpleGridView;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.ui.activity.GroupClassifyActivity;
import com.galvonex.ui.common.CommonItemHolder;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.StatusBarHelper;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.AvatarPickHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import transformations.CenterCropTransformation;
import transformations.CropCircleTransformation;

public class CreateGroupSettingActivity extends SwipeBackActivity {
    private SimpleGridView participantsGrid;
    private TextView participantCountText;
    private TextView groupNameText;
    private CommonListItem groupClassItem;
    private ImageView avatarImage;
    private SwitchCompat onlyManagerAtAllSwitch;
    private SwitchCompat viewHistorySwitch;
    private View groupNameBlinkMask;

    /**
     * Ids of the chosen members; the count text adds one to its size and the grid puts the current
     * user in front separately.
     */
    private ArrayList<String> memberIds;
    /**
     * Grid entries: the current user, up to 11 members, then two sentinel entries with ids "+add"
     * and "-del"; it is reassigned only on the UI thread.
     */
    private List<PersonDetail> persons;
    private String groupName;
    private GroupClassifyEntity groupClassify;
    /**
     * olderAvatarBitmap and lastAvatarBitmap form a double buffer, so composeAvatar draws into the
     * bitmap shown before the current one, never the one on screen.
     */
    private Bitmap olderAvatarBitmap;
    private Bitmap lastAvatarBitmap;
    private Bitmap defaultAvatarBitmap;
    /**
     * Replaced in onCreate by the dimension resource in pixels; both the composed bitmap and each
     * quadrant load size derive from it.
     */
    private int avatarSize = 96;
    private AvatarPickHelper avatarPicker;
    /**
     * Null means the avatar is composed from member photos; non-null is the picked image that will
     * be uploaded on completion.
     */
    private File avatarFile;
    /**
     * Bumped on every refreshAvatar; photo callbacks compare it with the value they captured.
     */
    private int avatarGeneration;

    /**
     * The extra keys here must match those read in onCreate; a null list there becomes an empty
     * one.
     */
    public static Intent createIntent(Context context, ArrayList<String> memberIds, String expectedGroupName) {
        Intent intent = new Intent(context, CreateGroupSettingActivity.class);
        intent.putStringArrayListExtra("personIds", memberIds);
        intent.putExtra("expectedGroupName", expectedGroupName);
        return intent;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.group_create_setting);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every OK result goes to the avatar picker first, whatever its request code, so its own
        // picking flow can finish; the codes below are 1 name, 2 classification, 3 added contacts,
        // 4 removed members.
        if (resultCode == RESULT_OK) {
            avatarPicker.handleActivityResult(requestCode, data);
        }

        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            groupName = data.getStringExtra("groupname");
            refreshGroupName();

        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            groupClassify = (GroupClassifyEntity) data.getSerializableExtra("classify");
            refreshGroupClass();

        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // The selection comes through the shared holder, not the Intent. It is cleared once
            // loadMembers has taken it, and memberIds is rebuilt from scratch. Null entries and
            // empty ids are dropped.
            List<PersonDetail> personDetailList = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            // Because the list is cleared first, an OK result with no held selection leaves no
            // members.
            memberIds.clear();
            if (personDetailList != null) {
                for (PersonDetail person : personDetailList) {
                    if (person != null && !TextUtils.isEmpty(person.id)) {
                        memberIds.add(person.id);
                    }
                }
            }
            // loadMembers reads the holder before it returns, so clearing it on the next line is
            // safe for the background fill-in.
            loadMembers();
            ObjectHolder2.getInstance().clear();

        } else if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> ids = data.getStringArrayListExtra("personIds");
            if (ids == null) {
                return;
            }
            // The removal is refused if fewer than two ids would remain; for example with 4
            // members, removing 2 leaves 2 and is allowed, removing 3 leaves 1 and only shows the
            // toast.
            if (memberIds.size() - ids.size() < 2) {
                Toast.makeText(this, R.string.group_chat_cannot_less_3, Toast.LENGTH_SHORT).show();
                return;
            }
            for (String id : ids) {
                // remove(Object) drops only the first matching occurrence of each id.
                memberIds.remove(id);
            }
            loadMembers();
        }
    }

    public void onClickCompleteCreate(View view) {
        // Without a name nothing is returned; after the dialog button is pressed, the mask over
        // the name row fades in and out.
        if (TextUtils.isEmpty(groupName)) {
            DialogUtils.showSimpleDialog(this, getString(R.string.please_set_group_name), getString(R.string.i_know_im), new MyDialogBase.ButtonClickListener() {
                @Override
                public void onBtnClick(View leftOrRightBtn) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final ObjectAnimator animator = ObjectAnimator.ofFloat(groupNameBlinkMask, "alpha", 0f, 1f, 0f);
                            // Repeat count 2 means three 500 ms fade cycles, starting 350 ms after
                            // the button press.
                            animator.setRepeatCount(2);
                            animator.setDuration(500);
                            animator.start();
                        }
                    }, 350);
                }
            });
            return;
        }

        // With no custom avatar the result is returned at once, with no upload and no
        // customHeaderId.
        if (avatarFile == null) {
            Intent data = new Intent();
            data.putStringArrayListExtra("personIds", memberIds);
            data.putExtra("groupName", groupName);
            if (groupClassify != null) {
                data.putExtra("groupClassifyId", groupClassify.id);
            }
            data.putExtra("onlyManagerAtAll", onlyManagerAtAllSwitch.isChecked());
            data.putExtra("allowNewMemberViewHistory", viewHistorySwitch.isChecked());
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        String bucketName = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "gavatar");
        // The upload sends a scaled copy (size argument 300) of the picked file, not the file
        // itself.
        String resImageUrl = ImageUtils.getScaledImagePath(avatarFile.getAbsolutePath(), 300);
        SendShareLocalFileRequest request = new SendShareLocalFileRequest(new Response.ResponseCallback<List<KdFileInfo>>() {
            protected void handleUploadResult(List<KdFileInfo> list) {
                LoadingDialogHelper.getInstance().dismissLoading();
                try {
                    // After the upload the picked file is moved under a random UUID name in the
                    // image directory; a failure there is only logged and the result is still
                    // returned.
                    File oldFile = new File(PathUtils.getImageDir(), UUID.randomUUID().toString());
                    avatarFile.renameTo(oldFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("personIds", memberIds);
                data.putExtra("groupName", groupName);
                if (groupClassify != null) {
                    data.putExtra("groupClassifyId", groupClassify.id);
                }

                // Only the first returned file's id is used; an empty or null list still
                // completes, just without customHeaderId.
                if (null != list && list.size() > 0) {
                    KdFileInfo file = list.get(0);
                    if (file != null) {
                        data.putExtra("customHeaderId", file.getFileId());
                    }
                }

                data.putExtra("onlyManagerAtAll", onlyManagerAtAllSwitch.isChecked());
                data.putExtra("allowNewMemberViewHistory", viewHistorySwitch.isChecked());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            protected void onError(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
                Toast.makeText(CreateGroupSettingActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(List<KdFileInfo> result) {
                handleUploadResult(result);
            }
        }, bucketName);

        request.setFilePaths(Collections.singletonList(resImageUrl));
        request.setBizType("gavatar");
        // The loading dialog is dismissed on both the success and error paths.
        LoadingDialogHelper.getInstance().showLoadingDelayed(this, null, true, true);
        NetworkManager.getInstance().enqueue(request);
    }

    public void onClickGroupAvatar(View view) {
        // The restore option is offered only while a custom file is set; it clears the file, so
        // refreshAvatar composes from member photos again.
        if (avatarFile != null) {
            avatarPicker.setExtraOption(getString(R.string.restore_default_group_avatar), new Runnable() {
                @Override
                public void run() {
                    avatarFile = null;
                    refreshAvatar();
                }
            });
        } else {
            // Passing nulls removes an option left from an earlier open of the picker.
            avatarPicker.setExtraOption(null, null);
        }
        // A picked file replaces any previous one and is shown at once through refreshAvatar.
        avatarPicker.showPickerDialog(new AvatarPickHelper.PhotoCallback() {
            @Override
            public void onFileReady(File file) {
                avatarFile = file;
                refreshAvatar();
            }
        });
    }

    public void onClickGroupClass(View view) {
        // Request code 2; the chosen entity comes back as the "classify" extra.
        GroupClassifyActivity.startWithSelectOnly(this, groupClassify, null, true, 2);
    }

    public void onClickGroupName(View view) {
        Intent intent = new Intent(this, ChatSettingGroupNameModifyActivity.class);
        intent.putExtra("groupname", groupName);
        // Request code 1; the current name is passed for editing and read back from the
        // "groupname" extra.
        startActivityForResult(intent, 1);
    }

    public void onClickLineOnlyAtAll(View view) {
        onlyManagerAtAllSwitch.toggle();
    }

    public void onClickLineViewHistory(View view) {
        viewHistorySwitch.toggle();
    }

    private void openContactSelect() {
        Bundle b = new Bundle();
        PersonContactUIInfo uiInfo = new PersonContactUIInfo();
        uiInfo.setShowOrganizationView(true);
        uiInfo.setShowGroupView(true);
        uiInfo.setShowMe(false);
        uiInfo.setBottomBtnText(getString(R.string.personcontactselect_btnText_confirm));
        uiInfo.setShowExtraFriendView(true);
        // The current member ids go to the picker through setWhitePersonIds; its selection returns
        // through ObjectHolder2 and is handled under request code 3.
        uiInfo.setWhitePersonIds(memberIds);
        b.putSerializable(
                "intent_personcontact_select_personcontactuiinfo",
                uiInfo);
        Intent intent = new Intent(this, PersonContactsSelectActivity.class);
        intent.putExtra("intent_extra_extfriend", true);
        intent.putExtra("is_show_ext_recent_list", true);
        intent.putExtras(b);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        StatusBarHelper helper = new StatusBarHelper();
        helper.setStatusBarMode(1);
        helper.setStatusBarColor(Color.TRANSPARENT);
        helper.setDarkIcon(true);
        helper.apply(this);
        initTitleBar(this);
        ((TextView) findViewById(R.id.tv_group_members)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        participantCountText = (TextView) findViewById(R.id.group_participant_count);
        groupNameText = (TextView) findViewById(R.id.tv_group_name);
        // May be null; refreshGroupName then shows the unset text.
        groupName = getIntent().getStringExtra("expectedGroupName");
        groupClassItem = (CommonListItem) findViewById(R.id.line_group_class);
        participantsGrid = (SimpleGridView) findViewById(R.id.simple_grid_participants);
        onlyManagerAtAllSwitch = (SwitchCompat) findViewById(R.id.switch_only_manager_at);
        viewHistorySwitch = (SwitchCompat) findViewById(R.id.switch_new_view_history);
        groupNameBlinkMask = findViewById(R.id.group_name_blink_mask);
        avatarImage = (ImageView) findViewById(R.id.iv_group_avatar);
        // Seven columns fit the grid's maximum of 14 cells (current user, 11 members, add, delete)
        // in two rows.
        participantsGrid.setNumColumns(7);
        findViewById(R.id.group_participant_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = CreateGroupViewMemberActivity.newIntent(v.getContext(), memberIds);
                startActivity(intent);
            }
        });

        findViewById(R.id.ll_group_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGroupAvatar(v);
            }
        });
        // memberIds, the default bitmap, avatarSize and avatarPicker must all be set before
        // loadMembers, whose UI-thread callback composes the avatar with them.
        memberIds = getIntent().getStringArrayListExtra("personIds");
        if (memberIds == null) {
            memberIds = new ArrayList<>();
        }

        defaultAvatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_img_people);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.group_setting_group_avatar_dimen);

        avatarPicker = new AvatarPickHelper(this);

        loadMembers();
        refreshGroupName();
        refreshGroupClass();
    }

    /**
     * 合成群组默认头像
     *
     * @param targetBitmap 可以重用的bitmap
     */
    private Bitmap composeAvatar(Bitmap[] bitmaps, Bitmap targetBitmap) {
        // A reused target must already be avatarSize square; with avatarSize 96 each of the four
        // quadrants is 48 by 48 pixels.
        Bitmap target = targetBitmap != null ? targetBitmap : Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
        Canvas composeCanvas = new Canvas(target);
        Path circle = new Path();
        circle.addOval(0, 0, avatarSize, avatarSize, Path.Direction.CW);
        // Clipping to the circle makes the white fill and every part stay inside it, so painting
        // over a reused bitmap leaves no old content inside the circle.
        composeCanvas.clipPath(circle);
        composeCanvas.drawColor(Color.WHITE);

        for (int i = 0; i < bitmaps.length; i++) {
            Rect rect;
            switch (i) {
                case 0: {
                    rect = new Rect(0, 0, avatarSize / 2, avatarSize / 2);
                    break;
                }
                case 1: {
                    rect = new Rect(avatarSize / 2, 0, avatarSize, avatarSize / 2);
                    break;
                }
                case 2: {
                    rect = new Rect(0, avatarSize / 2, avatarSize / 2, avatarSize);
                    break;
                }
                case 3: {
                    rect = new Rect(avatarSize / 2, avatarSize / 2, avatarSize, avatarSize);
                    break;
                }
                // Only the first four bitmaps are drawn; with fewer, the empty quadrants stay
                // white, and with none the result is a plain white circle.
                default:
                    rect = null;
            }
            if (rect != null) {
                composeCanvas.drawBitmap(bitmaps[i], null, rect, null);
            }
        }

        return target;
    }

    private void showAvatar(Bitmap[] bitmaps) {
        // The first two calls allocate new bitmaps; from the third on, the two buffers alternate
        // as targets.
        Bitmap target = composeAvatar(bitmaps, olderAvatarBitmap);
        avatarImage.setImageBitmap(target);
        if (lastAvatarBitmap != null) {
            olderAvatarBitmap = lastAvatarBitmap;
        }
        lastAvatarBitmap = target;
    }

    private void loadMembers() {
        // The count is updated at once, before the details load on the DB executor.
        participantCountText.setText(String.valueOf(memberIds.size() + 1));
        // Read on the UI thread before the task is queued, because the caller for request 3 clears
        // the holder right after this returns.
        final Object heldObject = ObjectHolder2.getInstance().getObject();
        IMExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the DB executor. The new list is built here, and it is assigned to persons,
                // like the adapter and avatar, only back on the UI thread.
                List<PersonDetail> people = PersonCacheHelper.getInstance().getMixedDetails(memberIds);
                if (people == null) {
                    people = new ArrayList<>();
                }
                // If the cache resolves fewer people than there are ids, the gaps are filled from
                // the held selection, skipping null ids, ids ending in "_ext" and entries already
                // present by equals; the filled-in ones are saved to the cache and appended.
                if (people.size() < memberIds.size()) {
                    List<PersonDetail> savedPeoples = new ArrayList<>();

                    List<PersonDetail> temp = (List<PersonDetail>) heldObject;
                    if (temp != null) {
                        for (PersonDetail detail : temp) {
                            if (detail == null || detail.id == null) {
                                continue;
                            }
                            //如果是外部人员没有保存
                            if (detail.id.endsWith("_ext")) {
                                continue;
                            }
                            if (!people.contains(detail)) {
                                savedPeoples.add(detail);
                            }
                        }
                    }
                    if (savedPeoples.size() > 0) {
                        PersonCacheHelper.getInstance().bulkSaveDetails(savedPeoples, false);

                        people.addAll(savedPeoples);
                    }
                }

                final List<PersonDetail> newPersons = new ArrayList<>();
                PersonDetail me = Me.get().getMe();
                newPersons.add(me);

                // At most 11 members follow the current user, so with 20 members the grid still
                // shows 12 people plus the two buttons.
                int parSize = Math.min(11, people.size());
                newPersons.addAll(people.subList(0, parSize));

                // 末尾的添加、删除按钮
                PersonDetail add = new PersonDetail();
                add.id = "+add";
                PersonDetail del = new PersonDetail();
                del.id = "-del";

                newPersons.add(add);
                newPersons.add(del);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        persons = newPersons;
                        // A new adapter is set on each load, so the grid is rebuilt from the new
                        // list.
                        participantsGrid.setAdapter(new GroupMemberAdapter());
                        refreshAvatar();
                    }
                });
            }
        });
    }

    private void refreshGroupName() {
        // An empty or null name shows the unset text.
        groupNameText.setText(TextUtils.isEmpty(groupName) ? getString(R.string.group_name_unset) : groupName);
    }

    private void refreshGroupClass() {
        CommonItemHolder itemHolder = groupClassItem.getSingleHolder();
        // A null classification shows the same unset text as an unset name.
        itemHolder.setRightText(groupClassify == null ? getString(R.string.group_name_unset) : groupClassify.name);
    }

    private void refreshAvatar() {
        // The increment also makes photo loads still in flight from the member composition drop
        // out when a custom file takes over.
        avatarGeneration++;
        if (avatarFile == null) {
            loadMemberAvatars();
        } else {
            // The picked file is center-cropped, then cropped to a circle to match the composed
            // avatar's shape.
            Glide.with(this)
                    .load(avatarFile)
                    .transform(new CenterCropTransformation(this), new CropCircleTransformation(this))
                    .into(avatarImage);
        }
    }

    private void loadMemberAvatars() {
        List<PersonDetail> avatarPersons = new ArrayList<>();
        // 不含添加、删除按钮的成员数不少于3人时才取前4人合成头像
        if (persons != null && persons.size() - 2 >= 3) {
            for (int i = 0; i < Math.min(4, persons.size() - 2); i++) {
                if (persons.get(i) != null) {
                    avatarPersons.add(persons.get(i));
                }
            }
        }

        final Bitmap[] avatarParts = new Bitmap[avatarPersons.size()];
        final int generation = avatarGeneration;
        // Every slot starts as the default image and is shown at once; each loaded photo then
        // replaces its slot and triggers a new composition.
        Arrays.fill(avatarParts, defaultAvatarBitmap);
        showAvatar(avatarParts);
        for (int i = 0; i < avatarPersons.size(); i++) {
            String url = avatarPersons.get(i).getPhotoUrl();
            url = ImageLoaderUtils.appendSpecParam(url, 180);
            final int index = i;
            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>(avatarSize / 2, avatarSize / 2) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // A result from an older generation is dropped, so it cannot overwrite
                            // a newer or custom avatar.
                            if (generation != avatarGeneration) {
                                return;
                            }
                            avatarParts[index] = resource;
                            showAvatar(avatarParts);
                        }
                    });
        }
    }

    /**
     * createItemView inflates a new view on each call rather than reusing one, and count is 0
     * until the first load has set persons.
     */
    private class GroupMemberAdapter implements SimpleGridView.GridAdapter {

        @Override
        public int getCount() {
            return persons == null ? 0 : persons.size();
        }

        @Override
        public View createItemView(int position, ViewGroup parent) {
            final View convertView = LayoutInflater
                    .from(CreateGroupSettingActivity.this)
                    .inflate(
                            R.layout.group_detail_participants_item, participantsGrid, false);

            ImageView image = (ImageView) convertView
                    .findViewById(R.id.image);

            final PersonDetail person = persons.get(position);
            if (person == null) {
                return convertView;
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(person.name);
            if (person.status == 0 && person.isExtPerson()) {
                person.status = 1;
            }

            // The sentinel ids chosen in loadMembers pick the add and remove icons instead of a
            // photo.
            if ("+add".equals(person.id)) {
                image.setImageResource(R.drawable.detail_icon_more);

            } else if ("-del".equals(person.id)) {
                image.setImageResource(R.drawable.detail_icon_minus);

            } else {
                String picUrl = ImageLoaderUtils.appendSpecParam(person.photoUrl, 180);
                ImageLoaderUtils.displayDefaultPeopleImage(CreateGroupSettingActivity.this, picUrl, image);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add opens contact selection (request 3), delete opens member removal with
                    // the current ids (request 4), and any other entry opens that person's info.
                    switch (person.id) {
                        case "+add":
                            openContactSelect();
                            break;

                        case "-del": {
                            final Intent intent = RemoveGroupMemberActivity.createSelectIntent(v.getContext(), memberIds);
                            startActivityForResult(intent, 4);
                        }
                        break;

                        default:
                            ActivityIntentTools.openPersonInfoLinked(
                                    CreateGroupSettingActivity.this, person, false);
                    }
                }
            });

            return convertView;
        }

    }

}
