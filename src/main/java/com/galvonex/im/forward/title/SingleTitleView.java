/*
 * Title area for forwarding to one destination, showing an avatar, a name and a participant count.
 * initView inflates the layout and must run before any bind call. bindSingleTarget sends a group
 * to bindGroup and a person to bindPerson. bindPersons shows a single person the same way, and
 * several persons as a joined name line with a group placeholder. For a MULTI_GROUP the count is
 * filled in later, once participants are loaded through RxThreads.
 */
package com.galvonex.im.forward.title;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.forward.contract.ForwardTitleContract;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Description : 转发 转发一个目的地 标题显示
 */

public class SingleTitleView implements ForwardTitleContract {

    private ImageView groupIcon;
    private TextView nameText;
    private TextView countText;

    @Override
    public void initView(Context context, FrameLayout container) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.forward_single_title, container, true);
        groupIcon = inflate.findViewById(R.id.group_icon);
        nameText = inflate.findViewById(R.id.group_name);
        countText = inflate.findViewById(R.id.group_participant_count);
    }

    @Override
    public void bindSingleTarget(final Context context, ForwardTarget target) {
        // Targets that are neither Group nor PersonDetail after unwrapping leave the title
        // unchanged.
        target = ForwardHelper.unwrapFakeTarget(target);
        if (target instanceof Group) {
            bindGroup(context, (Group) target);
        } else if (target instanceof PersonDetail) {
            bindPerson(context, (PersonDetail) target);
        }
    }

    @Override
    public void bindPersons(Context context, List<PersonDetail> personDetails) {
        // A null or empty list leaves the title untouched. A single person is shown like a
        // one-to-one target, and the count text is not changed.
        if (personDetails == null || personDetails.size() == 0) {
            return;
        }
        if (personDetails.size() == 1) {
            bindPerson(context, personDetails.get(0));
            return;
        }

        // Null entries and entries without a name are left out of the joined names; for [A, null,
        // B] the text becomes A,B.
        String name = "";
        for (PersonDetail info :
                personDetails) {
            if (info == null) {
                continue;
            }
            if (TextUtils.isEmpty(info.name)) {
                continue;
            }
            if (TextUtils.isEmpty(name)) {
                name = info.name;
            } else {
                name = name + "," + info.name;
            }
        }
        groupIcon.setImageResource(R.drawable.message_tip_group_placeholder);
        nameText.setText(name);
        if (personDetails.size() == 1) {
            countText.setText("");
        } else {
            String temp = ResourceUtils.getString2(R.string.forward_title_count);
            // The count is the list size plus one, e.g. three persons show forward_title_count
            // formatted with 4. Null or unnamed entries that were skipped above still count.
            String text = String.format(temp, personDetails.size() + 1);
            countText.setText(text);
        }
    }

    @Override
    public void bindTargets(Context context, List<ForwardTarget> targets) {

    }

    /**
     * The name is set only when it is non-empty, so an unnamed group keeps the previous name text.
     */
    public void bindGroup(final Context context, final Group group) {
        if (group == null) {
            return;
        }
        ImageLoaderUtils.displayDefaultCircle(context, group.headerUrl, groupIcon, R.drawable.common_img_people);
        if (!TextUtils.isEmpty(group.groupName)) {
            nameText.setText(group.groupName);
        }
        // A SINGLE_GROUP clears the count. Group types other than SINGLE_GROUP and MULTI_GROUP
        // leave it as it was.
        if (group.groupType == Group.SINGLE_GROUP) {
            countText.setText("");
        } else if (group.groupType == Group.MULTI_GROUP) {
            // Participants are loaded inside the subscribe body, and the count text is written
            // only from the consumer.
            RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    GroupCacheItem.loadPaticipant(group);
                    // If paticipantIds stays null, nothing is emitted, so the consumer never runs
                    // and the count text isn't updated.
                    if (group.paticipantIds != null) {
                        emitter.onNext(group.paticipantIds.size());
                    }
                    emitter.onComplete();
                }
            }, new Consumer<Integer>() {
                @Override
                public void accept(Integer total) throws Exception {
                    String temp = context.getString(R.string.forward_title_count);
                    // Adds one to the participant total, e.g. 5 ids give forward_title_count
                    // formatted with 6.
                    String text = String.format(temp, total + 1);
                    countText.setText(text);
                }
            });
        }
    }

    /**
     * Sets only the avatar and the name. The count text is left as it was, and an empty name keeps
     * the previous name text.
     */
    public void bindPerson(Context context, PersonDetail person) {
        if (person == null) {
            return;
        }
        ImageLoaderUtils.displayDefaultCircle(context, person.photoUrl, groupIcon, R.drawable.common_img_people);
        if (!TextUtils.isEmpty(person.name)) {
            nameText.setText(person.name);
        }
    }
}
