/*
 * Builds the whole forward confirmation dialog in its constructor: the targets and persons given,
 * then the messages read from the intent, then title, preview and input bar in that order, and
 * routes dismiss and cancel to the dismiss listener. The preview and a full-text detail view share
 * the messages list and swap visibility. Mention state (mark blocks, picked contacts, a name-to-id
 * map) is kept here for MentionMarkHelper, which reads and writes it through the
 * MarkBlockDataProvider methods.
 */
package com.galvonex.im.forward;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.group.at.AtMemberActivity;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.forward.content.AdaptiveCardHolder;
import com.galvonex.im.forward.content.ImageContentHolder;
import com.galvonex.im.forward.content.TextContentView;
import com.galvonex.im.forward.contract.ForwardClickListener;
import com.galvonex.im.forward.contract.ForwardContentContract;
import com.galvonex.im.forward.contract.ForwardDetailCallback;
import com.galvonex.im.forward.contract.ForwardTitleContract;
import com.galvonex.im.forward.detail.TextDetailView;
import com.galvonex.im.forward.title.MultiTitleView;
import com.galvonex.im.forward.title.SingleTitleView;
import com.galvonex.im.forward.view.ForwardInputView;
import com.jgxxjs.yzj.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Confirms a forward: shows where the messages go (one target, several targets, or the persons a
 * new chat is made of), a preview of the messages from the intent ("BundleShareManyMsgAlone",
 * "ShareMsg" or the merged chat record "BundleShareMergeMsgs"), and a bar with an extra text, cancel
 * and send.
 *
 * <p>Send hands the extra text to the send listener when one is set, else to the dialog listener
 * (the persons case), else forwards itself through ChatForwarder and dismisses. For a single team
 * group (groupType 2) an "@" typed into the text opens the member picker with the request code;
 * the caller passes that result back through handleResult, and getMarkBlocks then holds the
 * mentions.
 */
public class ForwardDialog extends Dialog implements MentionMarkHelper.MarkBlockDataProvider {

    public interface ForwardSendListener {
        void onSend(String content);
    }

    public interface ForwardDialogListener {
        void onConfirm(String content);
    }

    /**
     * dismiss runs whenever the dialog goes away; onCancel only when the user cancels.
     */
    public interface ForwardDismissListener {
        void dismiss();

        default void onCancel() {
        }
    }

    private final Activity activity;
    private final Intent intent;
    /**
     * Only entries of the given list that are ForwardTarget are kept; any others are skipped.
     */
    private final List<ForwardTarget> targets = new ArrayList<>();
    /**
     * With no targets these describe a new chat; otherwise they are appended after the targets.
     */
    private final List<PersonDetail> persons;
    /**
     * Used to start the member picker; the caller needs the same code to recognise the result.
     */
    private final int requestCode;
    private final ForwardDialogListener dialogListener;
    private ForwardSendListener sendListener;
    private ForwardDismissListener dismissListener;

    /**
     * Filled once by readMessages and shared by the preview, the detail view and the forwarder.
     */
    private final List<SendMessageItem> messages = new ArrayList<>();
    /**
     * True only for a merged record of more than one usable item.
     */
    private boolean mergeMode;
    /**
     * Set only for a merged record, from the "group" extra or else the "groupId" string extra.
     */
    private String sourceGroupId;

    private FrameLayout contentContainer;
    private FrameLayout detailContainer;
    private ProgressBar progressBar;
    private ForwardInputView inputView;
    private EditText extraText;
    private View cancelButton;

    private List<MarkBlock> markBlocks;
    private List<PersonDetail> atContacts;
    /**
     * Filled by MentionMarkHelper through getNameToUserIdMap; this class only hands it out.
     */
    private final Map<String, String> mentionNames = new HashMap<>();

    ForwardDialog(Activity activity, List<?> targets, Intent intent, List<PersonDetail> persons,
                  int requestCode, ForwardDialogListener dialogListener, ForwardDismissListener dismissListener) {
        super(activity, R.style.updateDialogStyle);
        this.activity = activity;
        // A null intent becomes an empty one, so the later extra lookups need no null checks.
        this.intent = intent != null ? intent : new Intent();
        this.persons = persons;
        this.requestCode = requestCode;
        this.dialogListener = dialogListener;
        this.dismissListener = dismissListener;
        if (targets != null) {
            for (Object target : targets) {
                if (target instanceof ForwardTarget) {
                    this.targets.add((ForwardTarget) target);
                }
            }
        }
        // Messages must be read before bindContent, which previews them and uses the merge flag.
        readMessages();
        // A window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_forward_dialog);
        // Touching outside does not close it; back still does unless setCloseEnabled(false) was
        // called.
        setCanceledOnTouchOutside(false);
        bindTitle();
        bindContent();
        bindInput();
        // Reads the field when the dialog goes away, so a listener set later through
        // setDismissListener is the one called.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ForwardDialog.this.dismissListener != null) {
                    ForwardDialog.this.dismissListener.dismiss();
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ForwardDialog.this.dismissListener != null) {
                    ForwardDialog.this.dismissListener.onCancel();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void readMessages() {
        Object many = intent.getSerializableExtra("BundleShareManyMsgAlone");
        Object merged = intent.getSerializableExtra("BundleShareMergeMsgs");
        Object one = intent.getSerializableExtra("ShareMsg");
        // Only the first non-empty source is used, in the order many, merged, single; an empty
        // list falls through to the next.
        if (many instanceof List && !((List) many).isEmpty()) {
            for (Object item : (List<Object>) many) {
                // Items of other types are dropped, so messages can end up empty even when the
                // extra is not.
                if (item instanceof SendMessageItem) {
                    messages.add((SendMessageItem) item);
                }
            }
        } else if (merged instanceof List && !((List) merged).isEmpty()) {
            // A merged chat record is sent as one message made of all of them.
            for (Object item : (List<Object>) merged) {
                if (item instanceof RecMessageItem) {
                    // each keeps its sender's name, which the record's preview lines show
                    SendMessageItem message = SendMessageItem.changeFromRecMessageItem((RecMessageItem) item);
                    message.name = ((RecMessageItem) item).nickname;
                    messages.add(message);
                }
            }
            // Example: a merged record with three usable items gives mergeMode true; with one item
            // it gives false and that one is forwarded as an ordinary message.
            mergeMode = messages.size() > 1;
            Object group = intent.getSerializableExtra("group");
            sourceGroupId = group instanceof Group ? ((Group) group).groupId : intent.getStringExtra("groupId");
        } else if (one instanceof SendMessageItem) {
            messages.add((SendMessageItem) one);
        }
    }

    private void bindTitle() {
        FrameLayout titleContainer = findViewById(R.id.fl_forward_title);
        ForwardTitleContract titleView;
        // The new-chat title is used only when there are no targets at all.
        if (targets.isEmpty() && persons != null && !persons.isEmpty()) {
            // The persons a new chat is made of: one avatar and the joined names with the count.
            titleView = new SingleTitleView();
            titleView.initView(activity, titleContainer);
            titleView.bindPersons(activity, persons);
            return;
        }
        List<ForwardTarget> all = new ArrayList<>(targets);
        if (persons != null) {
            all.addAll(persons);
        }
        // Example: one group and no persons gives the single title; one group plus one person
        // gives the multi title, as does an empty list.
        if (all.size() == 1) {
            titleView = new SingleTitleView();
            titleView.initView(activity, titleContainer);
            titleView.bindSingleTarget(activity, all.get(0));
        } else {
            titleView = new MultiTitleView();
            titleView.initView(activity, titleContainer);
            titleView.bindTargets(activity, all);
        }
    }

    private void bindContent() {
        contentContainer = findViewById(R.id.fl_forward_content);
        detailContainer = findViewById(R.id.fl_forward_detail);
        // With nothing to forward the preview area is hidden and only the title and the input bar
        // remain.
        if (messages.isEmpty()) {
            contentContainer.setVisibility(View.GONE);
            return;
        }
        SendMessageItem first = messages.get(0);
        ForwardContentContract contentView;
        // Image (type 4) and adaptive card (type 21) get their own previews only as a single
        // message; any other type, or several messages, uses the text preview.
        if (messages.size() == 1 && first.msgType == 4) {
            contentView = new ImageContentHolder();
        } else if (messages.size() == 1 && first.msgType == 21) {
            contentView = new AdaptiveCardHolder();
        } else {
            contentView = new TextContentView();
        }
        contentView.initView(activity, contentContainer);
        contentView.setGroupInfo(mergeMode, sourceGroupId);
        // A long text opens its full text in place of the preview; back returns to the preview.
        contentView.setClickListener(new ForwardClickListener() {
            @Override
            public void onBackClick() {
                showDetail(true);
            }
        });
        contentView.bindMessages(messages);
    }

    private void showDetail(boolean show) {
        // The detail view is built on first show and reused afterwards.
        if (show && detailContainer.getChildCount() == 0) {
            TextDetailView detailView = new TextDetailView();
            detailView.initView(activity, detailContainer);
            detailView.setClickListener(new ForwardClickListener() {
                @Override
                public void onBackClick() {
                    showDetail(false);
                }
            });
            detailView.bindMessages(messages);
        }
        // After each call exactly one of the two containers is visible.
        detailContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void bindInput() {
        progressBar = findViewById(R.id.pb_forward);
        FrameLayout bottomContainer = findViewById(R.id.fl_forward_bottom);
        inputView = new ForwardInputView();
        inputView.initView(activity, bottomContainer);
        extraText = bottomContainer.findViewById(R.id.extra_forward_text);
        // The input bar's back view serves as the cancel button that setCloseEnabled toggles.
        cancelButton = inputView.getBackView();
        // onShowToast carries the send action with the typed text and onRetry carries cancel,
        // whatever the callback names say.
        inputView.setCallback(new ForwardDetailCallback() {
            @Override
            public void onShowToast(String text) {
                onSendClicked(text);
            }

            @Override
            public void onRetry() {
                // cancel() fires the cancel listener and then dismisses, so the dismiss listener
                // gets onCancel followed by dismiss.
                cancel();
            }
        });
        final Group mentionGroup = getMentionGroup();
        if (mentionGroup != null && extraText != null) {
            // Watchers are attached only when mentions are offered; otherwise "@" stays plain text
            // and handleResult ignores results.
            MentionMarkHelper.bindMarkBlockWatcher(extraText, this);
            extraText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A single typed "@" opens the member picker; pasted text does not.
                    if (count == 1 && s.toString().substring(start).startsWith("@")) {
                        Intent atIntent = AtMemberActivity.createIntent(activity, mentionGroup.groupId);
                        atIntent.putExtra("isEnterAtByHand", true);
                        // The result goes to the activity, not the dialog; the activity has to
                        // pass it on to handleResult.
                        activity.startActivityForResult(atIntent, requestCode);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Mentions are offered only when the one target is a team group (groupType 2).
     */
    private Group getMentionGroup() {
        // Any person in the list turns mentions off, since the forward then reaches more than the
        // group.
        if (targets.size() == 1 && (persons == null || persons.isEmpty()) && targets.get(0) instanceof Group) {
            Group group = (Group) targets.get(0);
            if (group.groupType == Group.MULTI_GROUP) {
                return group;
            }
        }
        return null;
    }

    private void onSendClicked(String text) {
        // Precedence is send listener, then dialog listener, then the built-in forward. A send
        // listener leaves the dialog open; its owner closes it.
        if (sendListener != null) {
            sendListener.onSend(text);
            return;
        }
        if (dialogListener != null) {
            dialogListener.onConfirm(text);
            dismiss();
            return;
        }
        // Targets come first, then persons, matching the order the title shows.
        List<ForwardTarget> all = new ArrayList<>(targets);
        if (persons != null) {
            all.addAll(persons);
        }
        ChatForwarder forwarder = new ChatForwarder();
        forwarder.setContext(activity);
        forwarder.setOpenChat(intent.getBooleanExtra("toChat", false));
        forwarder.setMergeMode(mergeMode);
        forwarder.setTargets(all);
        forwarder.setMessages(messages, sourceGroupId);
        // The dialog is passed as a weak reference, so that reference alone does not keep it from
        // being collected after dismiss.
        forwarder.buildPendingMessage(text, new WeakReference<>(this));
        forwarder.doForward();
        // Dismisses as soon as doForward returns.
        dismiss();
    }

    public void setSendListener(ForwardSendListener listener) {
        this.sendListener = listener;
    }

    public void setDismissListener(ForwardDismissListener listener) {
        this.dismissListener = listener;
    }

    public View getSendButton() {
        // The input view's content view is the send button.
        return inputView.getContentView();
    }

    public View getNegativeButton() {
        return cancelButton;
    }

    /**
     * Hidden until a caller shows it, for example while files upload before sending.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * While false, neither the cancel button nor back closes the dialog.
     */
    public void setCloseEnabled(boolean enabled) {
        // setCancelable covers back; the cancel button is disabled separately because it cancels
        // through the input callback.
        setCancelable(enabled);
        if (cancelButton != null) {
            cancelButton.setEnabled(enabled);
        }
    }

    /**
     * The result of the member picker started with the dialog's request code.
     */
    public void handleResult(Intent data) {
        // Ignored when mentions are not offered for the current target, even if data arrived.
        if (data == null || extraText == null || getMentionGroup() == null) {
            return;
        }
        MentionMarkHelper.insertReplyAtContacts(extraText, this, data);
    }

    @Override
    public List<MarkBlock> getMarkBlocks() {
        return markBlocks;
    }

    @Override
    public void setMarkBlocks(List<MarkBlock> markBlocks) {
        this.markBlocks = markBlocks;
    }

    @Override
    public List<PersonDetail> getAtContacts() {
        return atContacts;
    }

    @Override
    public void setAtContacts(List<PersonDetail> contacts) {
        this.atContacts = contacts;
    }

    @Override
    public Resources getResources() {
        // Taken from the activity, so the mention helper formats with the activity's resources.
        return activity.getResources();
    }

    @Override
    public boolean isAtAllEnabled() {
        Group group = getMentionGroup();
        return group != null && (group.isGroupManagerIsMe() || !group.isOnlyManagerCanAtAll());
    }

    @Override
    public Map<String, String> getNameToUserIdMap() {
        return mentionNames;
    }
}
