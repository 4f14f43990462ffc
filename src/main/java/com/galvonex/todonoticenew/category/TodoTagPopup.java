/*
 * Full-width drop-down popup that lists tags in a four-column grid and dims the screen below its
 * anchor. The dimming comes from a view added to the activity's content. showAsDropDown plays an
 * entry animation on the root, and when that animation ends it fades in the dim layer starting
 * just under the anchor. Tapping the root or calling dismiss fades out the dim layer and plays an
 * exit animation before the real dismissal. Picking a tag reports it to the TagSelectListener and
 * closes at once through finishDismiss, which skips the exit animation.
 */
package com.galvonex.todonoticenew.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.module.todo.R;

import java.util.List;

public class TodoTagPopup extends PopupWindow {

    private View rootView;
    private TagSelectListener clickListener;
    private TodoTagBarAdapter tagAdapter;
    private Activity activity;
    private View darkBgView;

    public interface TagSelectListener {
        void onTagClick(int position, String tagName);
    }

    public TodoTagPopup(Activity activity, List<TodoCategory> tags, TagSelectListener listener) {
        super(activity);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        // Being focusable and touchable outside lets a touch outside the popup dismiss it, with a
        // transparent background so the content view draws the visuals.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        setAnimationStyle(R.style.todo_tag_popup_anim);
        this.clickListener = listener;
        this.activity = activity;
        // Must run after activity is set, because the content and its animations rely on it.
        initContent(activity, tags);
    }

    private void initContent(Context context, List<TodoCategory> tags) {
        View view = LayoutInflater.from(context).inflate(R.layout.todo_tag_header_view, null);
        this.setContentView(view);
        rootView = view.findViewById(R.id.root);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tagAdapter = new TodoTagBarAdapter(tags);
        final int itemShowLen = 4;
        RecyclerView rv = view.findViewById(R.id.todo_tag_recycler);
        tagAdapter.setOnTagClickListener(new TagClickListener() {
            @Override
            public void onTagClick(int position, String tagName) {
                // The listener is called before closing, so it sees the popup still showing.
                // clickListener must be non-null here.
                clickListener.onTagClick(position, tagName);
                finishDismiss();
            }
        });

        // With itemShowLen of 4, ten tags lay out as rows of 4, 4 and 2.
        rv.setLayoutManager(new GridLayoutManager(context, itemShowLen));
        // 规避动画
        rv.setItemAnimator(null);
        rv.setAdapter(tagAdapter);
    }

    /**
     * Calls the base dismiss directly, skipping the exit animation in the overridden dismiss. It
     * hides the dim layer immediately instead of fading it.
     */
    private void finishDismiss() {
        super.dismiss();
        if (darkBgView != null)
            darkBgView.setVisibility(View.GONE);
    }

    public void updateTags(List<TodoCategory> tags) {
        tagAdapter.setTags(tags);
    }

    /**
     * The real dismissal is deferred until the root's exit animation ends, so the popup stays on
     * screen while the animation plays.
     */
    @Override
    public void dismiss() {
        animateHideDarkBg();

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.todo_tag_root_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TodoTagPopup.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootView.startAnimation(animation);

    }

    @Override
    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen y of the anchor's bottom edge. For example, an anchor at y 200 with height 48
        // gives 248, which becomes the dim layer's top margin.
        final int anchorBottom = location[1] + anchor.getHeight();

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.todo_tag_root_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showDarkBg(anchorBottom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);

        // The entry animation is started before the window is shown, so it plays as soon as the
        // root appears.
        super.showAsDropDown(anchor);
    }

    private void showDarkBg(int marginTop) {
        // The dim view is inflated and added to the activity only once. Later shows reuse it, so
        // its top margin stays the value from the first show.
        if (darkBgView == null) {
            darkBgView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.todo_tag_pop_show_dark_bg, null);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, marginTop, 0, 0);

            activity.addContentView(darkBgView, params);
        }

        Animation alphaAnim = AnimationUtils.loadAnimation(activity, R.anim.todo_tag_popup_in);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                darkBgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Made visible before the fade-in starts so the animation is seen. The end callback only
        // re-asserts visibility.
        darkBgView.setVisibility(View.VISIBLE);
        darkBgView.startAnimation(alphaAnim);
    }

    private void animateHideDarkBg() {
        // Does nothing if the popup was never shown, because the dim view does not exist yet.
        if (darkBgView == null)
            return;

        Animation alphaAnim = AnimationUtils.loadAnimation(activity, R.anim.todo_tag_popup_out);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the fade-out, GONE stops the dim layer from intercepting touches or
                // drawing.
                darkBgView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.todo_tag_popup_in);
        darkBgView.startAnimation(animation);
        darkBgView.startAnimation(alphaAnim);
    }

}
