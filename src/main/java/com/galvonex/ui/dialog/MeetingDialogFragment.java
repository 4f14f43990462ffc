/*
 * Builds a confirmation dialog as a DialogFragment. Builder gathers texts, a button mode and a
 * back-lock flag into a Serializable DialogParams stored in the arguments under "BUILDER", and
 * copies its click and dismiss listeners straight onto fragment fields. onCreateDialog reads the
 * params back, fills the title and tip, and inflates either a one-button or a two-button stub.
 * Each button is wired through ButtonClickListener, which calls the matching listener and then
 * dismisses, and every dismissal reports to the dismiss listener.
 */
package com.galvonex.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppResources;

import java.io.Serializable;

/**
 * 会议中心弹窗
 *
 */
public final class MeetingDialogFragment extends NormalDialogFragment {

    public static final String TAG = "MeetingDialogFragment";
    /**
     * These are set only by Builder.create and are kept outside the arguments bundle. A fragment
     * instance that the system recreates therefore starts with all four null, and its buttons only
     * dismiss.
     */
    private Builder.OnDismissListener onDismissListener;
    private Builder.OnDialogClickListener onLeftClickListener;
    private Builder.OnDialogClickListener onRightClickListener;
    private Builder.OnDialogClickListener onSureClickListener;

    /**
     * Private, so Builder.create is the only route; the params go into the arguments, and
     * onCreateDialog reads them back under the same key.
     */
    private static MeetingDialogFragment newInstance(Builder.DialogParams params) {
        Bundle args = new Bundle();
        args.putSerializable("BUILDER", params);
        MeetingDialogFragment fragment = new MeetingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View contentView = inflateView(AppResources.LayoutIds.corefoundation_dialog);
        TextView tvTitle = contentView.findViewById(AppResources.ViewIds.corefoundation_dialog_title);
        TextView tvTip = contentView.findViewById(AppResources.ViewIds.corefoundation_dialog_tip);
        dialog.setContentView(contentView);
        // The arguments hold the params written by newInstance; a null params object skips all
        // content setup and leaves the bare layout.
        Builder.DialogParams params = (Builder.DialogParams) getArguments().getSerializable("BUILDER");
        if (params != null) {
            // When both title and tip are non-empty, both are shown as laid out. Otherwise one
            // line is shown: the tip view is hidden and the title view is restyled to plain 16sp
            // dark text that carries the title, or the tip when the title is empty.
            if (!TextUtils.isEmpty(params.title) && !TextUtils.isEmpty(params.tip)) {
                tvTitle.setText(params.title);
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(params.tip);
            } else {
                tvTip.setVisibility(View.GONE);
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvTitle.setTextSize(16f);
                tvTitle.setTextColor(Color.parseColor("#272727"));
                tvTitle.setText(TextUtils.isEmpty(params.title) ? params.tip : params.title);
            }
            ViewStub viewStub = contentView.findViewById(AppResources.ViewIds.corefoundation_dialog_vs);
            TextView tvSure;
            ButtonClickListener listener;
            // Any processType other than SINGLE, null included, gets the two-button layout. tvSure
            // ends up as either the sure button or the right button, and both paths reach the
            // shared setOnClickListener below.
            if (params.processType == ProcessType.SINGLE) {
                viewStub.setLayoutResource(AppResources.LayoutIds.corefoundation_dialog_select_single);
                viewStub.inflate();
                tvSure = contentView.findViewById(AppResources.ViewIds.corefoundation_dialog_sure);
                tvSure.setText(params.sureText);
                listener = new ButtonClickListener(onSureClickListener);
            } else {
                viewStub.setLayoutResource(AppResources.LayoutIds.corefoundation_dialog_select_double);
                viewStub.inflate();
                TextView tvLeft = contentView.findViewById(AppResources.ViewIds.corefoundation_dialog_left);
                tvSure = contentView.findViewById(AppResources.ViewIds.corefoundation_dialog_right);
                tvLeft.setText(params.leftText);
                tvSure.setText(params.rightText);
                tvLeft.setOnClickListener(new ButtonClickListener(onLeftClickListener));
                listener = new ButtonClickListener(onRightClickListener);
            }
            tvSure.setOnClickListener(listener);
            // Locking makes the dialog ignore outside taps and the back key, so the user can close
            // it only with a button.
            if (params.disableBack) {
                lockDialog(dialog);
            }
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs for button clicks and for any other dismissal, so the dismiss listener fires
        // after a click listener as well.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions thrown by the superclass show are printed and swallowed, so the caller never
        // receives them.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Builder implements Serializable {
        private Builder.OnDismissListener onDismissListener;
        private Builder.OnDialogClickListener onLeftClickListener;
        private Builder.OnDialogClickListener onRightClickListener;
        private Builder.OnDialogClickListener onSureClickListener;
        /**
         * The params are handed over when create is called; listener setters called afterward
         * don't reach a fragment that already exists.
         */
        private DialogParams dialogParams = new DialogParams();

        public MeetingDialogFragment create() {
            MeetingDialogFragment dialog = MeetingDialogFragment.newInstance(dialogParams);
            dialog.onDismissListener = onDismissListener;
            dialog.onLeftClickListener = onLeftClickListener;
            dialog.onRightClickListener = onRightClickListener;
            dialog.onSureClickListener = onSureClickListener;
            return dialog;
        }

        /**
         * When true, onCreateDialog calls lockDialog.
         */
        public Builder setDisableBack(boolean visible) {
            dialogParams.disableBack = visible;
            return this;
        }

        /**
         * The int overloads resolve a string resource id through ResourceUtils.getString2 at the
         * moment of the call.
         */
        public Builder setLeft(int text) {
            dialogParams.leftText = ResourceUtils.getString2(text);
            return this;
        }

        public Builder setLeft(String text) {
            dialogParams.leftText = text;
            return this;
        }

        public Builder setOnDismissListener(Builder.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnLeftClickListener(Builder.OnDialogClickListener onLeftClickListener) {
            this.onLeftClickListener = onLeftClickListener;
            return this;
        }

        public Builder setOnRightClickListener(Builder.OnDialogClickListener onRightClickListener) {
            this.onRightClickListener = onRightClickListener;
            return this;
        }

        public Builder setOnSureClickListener(Builder.OnDialogClickListener onSureClickListener) {
            this.onSureClickListener = onSureClickListener;
            return this;
        }

        public Builder setProcessType(ProcessType processType) {
            dialogParams.processType = processType;
            return this;
        }

        public Builder setRight(int text) {
            dialogParams.rightText = ResourceUtils.getString2(text);
            return this;
        }

        public Builder setRight(String text) {
            dialogParams.rightText = text;
            return this;
        }

        public Builder setSure(int title) {
            dialogParams.sureText = ResourceUtils.getString2(title);
            return this;
        }

        /**
         * Unlike the other string setters, this one ignores an empty or null text and keeps the
         * previous or default sure label.
         */
        public Builder setSure(String text) {
            if (!TextUtils.isEmpty(text)) {
                dialogParams.sureText = text;
            }
            return this;
        }

        public Builder setTip(int tip) {
            dialogParams.tip = ResourceUtils.getString2(tip);
            return this;
        }

        public Builder setTip(String text) {
            dialogParams.tip = text;
            return this;
        }

        public Builder setTitle(int title) {
            dialogParams.title = ResourceUtils.getString2(title);
            return this;
        }

        public Builder setTitle(String text) {
            dialogParams.title = text;
            return this;
        }

        public interface OnDialogClickListener {
            /**
             * Receives the dialog that was clicked; the dialog dismisses itself right after this
             * returns.
             */
            void onCLick(MeetingDialogFragment meetingDialogFragment);
        }

        public interface OnDismissListener {
            void onDismiss();
        }

        /**
         * Values carried in the fragment arguments. The instance initializer defaults to two
         * buttons labelled from the dialog cancel and sure string resources, and the single button
         * also from the sure resource, resolved when the params object is created.
         */
        private static class DialogParams implements Serializable {
            private boolean disableBack;
            private String leftText;
            private String rightText;
            private String title;
            private String tip;
            private String sureText;
            private ProcessType processType;

            {
                processType = ProcessType.DOUBLE;
                leftText = ResourceUtils.getString2(AppResources.StringIds.corefoundation_dialog_cancel);
                rightText = ResourceUtils.getString2(AppResources.StringIds.corefoundation_dialog_sure);
                sureText = ResourceUtils.getString2(AppResources.StringIds.corefoundation_dialog_sure);
            }
        }
    }

    /**
     * SINGLE shows one sure button; DOUBLE shows left and right buttons.
     */
    public enum ProcessType implements Serializable {
        SINGLE,
        DOUBLE
    }

    /**
     * Shared by every button. It calls its listener, if one is set, with this fragment, then
     * always dismisses allowing state loss, so a click closes the dialog even after the host's
     * state is saved.
     */
    private class ButtonClickListener implements View.OnClickListener {
        private Builder.OnDialogClickListener listener;

        private ButtonClickListener(Builder.OnDialogClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onCLick(MeetingDialogFragment.this);
            }
            dismissAllowingStateLoss();
        }
    }
}
