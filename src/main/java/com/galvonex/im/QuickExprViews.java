/*
 * Builds the quick-expression (reaction) chips shown under a message, plus a bottom sheet listing
 * who reacted with each expression. groupQuickExprs turns raw reaction records and a person map
 * into ordered (expression, people) pairs. buildExprItem renders one pair as a chip: an icon or
 * plain text, a row of tappable names, and a count tail that opens showDetailsDialog. The dialog
 * pairs a ViewPager of person grids (TagPagerAdapter, then PersonAdapter) with a scrolling row of
 * tags from buildTagView, and keeps the selected tag and page in step through scrollTagIntoView.
 * Tapping a person opens a chat through whichever of ChatActivity or SubjectRepliesActivity hosts
 * the view.
 */
package com.galvonex.im;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.MessageLongClickPopup;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.model.MsgQuickExpr;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.ui.activity.SubjectRepliesActivity;
import com.galvonex.ui.view.BottomPopupDialog;
import com.galvonex.ui.view.FlowLayout1;
import com.galvonex.ui.view.TrimmedTextView;
import com.galvonex.utils.ExprUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static builders; every view and listener is created per call and captures
 * only its arguments.
 */
public class QuickExprViews {
    /**
     * colorType picks the chip background: 1, -1 and 3 each map to a drawable, and any other value
     * keeps the layout's own background. position and exprPersonList0 are only carried into the
     * details dialog, so position must index the pair within exprPersonList0.
     */
    public static View buildExprItem(final Activity activity, FlowLayout1 flowLayout, int colorType, final int position, final Pair<String, List<PersonDetail>> exprPersonList, final RecMessageItem message, final List<Pair<String, List<PersonDetail>>> exprPersonList0, View.OnLongClickListener onLongClickListener) {
        // A pair whose key is "_add_" becomes an add button instead of a reaction chip; its person
        // list is never read.
        if ("_add_".equals(exprPersonList.first)) {
            View item = LayoutInflater.from(activity).inflate(R.layout.quick_expr_flow_item_2, flowLayout, false);
            ImageView iv = item.findViewById(R.id.iv_add);
            if (colorType == 1) {
                item.setBackgroundResource(R.drawable.roundrect_solid_fc18_13);
                iv.setImageResource(R.drawable.message_quickemoji_add1_normal);
            } else if (colorType == -1) {
                item.setBackgroundResource(R.drawable.roundrect_solid_fc20);
                iv.setImageResource(R.drawable.message_quickemoji_add_normal);
            } else if (colorType == 3) {
                item.setBackgroundResource(R.drawable.roundrect_solid_bg1_corner_20);
                iv.setImageResource(R.drawable.message_quickemoji_add_normal);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the message popup in mode 2 anchored on the tapped button.
                    new MessageLongClickPopup(activity, 2, v, message, null).show();
                }
            });
            item.setOnLongClickListener(onLongClickListener);
            return item;
        }

        View item = LayoutInflater.from(activity).inflate(R.layout.quick_expr_flow_item, flowLayout, false);
        ImageView iv = item.findViewById(R.id.iv_expr);
        TextView textExpr = item.findViewById(R.id.tv_unknown_expr);

        // The names view needs LinkMovementMethod for its ClickableSpans to get taps; a
        // transparent highlight stops the span flashing when pressed.
        TrimmedTextView tv = item.findViewById(R.id.tv_names);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setOnLongClickListener(onLongClickListener);

        if (colorType == 1) {
            item.setBackgroundResource(R.drawable.roundrect_solid_fc18_13);
        } else if (colorType == -1) {
            item.setBackgroundResource(R.drawable.roundrect_solid_fc20);
        } else if (colorType == 3) {
            item.setBackgroundResource(R.drawable.roundrect_solid_bg1_corner_20);
        }

        View viewForLongPress;
        // Expressions with no entry in ExprUtils.exprIcons fall back to showing the raw expression
        // string as text. Whichever view is shown becomes the tap and long-press target, and the
        // hidden one is cleared.
        Integer exprResId = ExprUtils.exprIcons.get(exprPersonList.first);
        if (exprResId == null) {
            iv.setVisibility(View.GONE);
            iv.setImageResource(0);
            textExpr.setVisibility(View.VISIBLE);
            textExpr.setText(exprPersonList.first);
            viewForLongPress = textExpr;
        } else {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(exprResId);
            textExpr.setVisibility(View.GONE);
            textExpr.setText(null);
            viewForLongPress = iv;
        }
        viewForLongPress.setOnLongClickListener(onLongClickListener);
        viewForLongPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view jumps to 80% scale and eases back to full size over 200 ms as
                // feedback, then the reaction is toggled for this message.
                view.setScaleX(0.8f);
                view.setScaleY(0.8f);
                view.animate().scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
                MessageChangeHelper.toggleQuickExpr(message, exprPersonList.first);
            }
        });

        // Each name becomes its own ClickableSpan followed by ", ". The trailing separator is then
        // cut, so people [Ann, Bo] give "Ann, Bo".
        SpannableStringBuilder ss = new SpannableStringBuilder();
        for (final PersonDetail p : exprPersonList.second) {
            ss.append(p.name, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // In ChatActivity a name tap is ignored while its popupWindow is showing, so a
                    // tap meant to close the popup does not also open a chat.
                    if (activity instanceof ChatActivity) {
                        if (((ChatActivity) activity).popupWindow != null) {
                            if (((ChatActivity) activity).popupWindow.isShowing())
                                return;
                        }
                        ((ChatActivity) activity).startChatWithHeader(p.id, p);
                    } else if (activity instanceof SubjectRepliesActivity) {
                        ((SubjectRepliesActivity) activity).openChat(p.id, p);
                    }
                }

                // Leaving updateDrawState empty keeps names in the normal text style, with no link
                // colour or underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Do nothing, intentionally left blank
                }
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.append(", ");
        }
        ss.delete(ss.length() - 2, ss.length());

        // The tail counts every person in this pair, e.g. 12 names give the total_x_persons text
        // with 12, and it is handed to TrimmedTextView separately from the names.
        String more = activity.getString(R.string.total_x_persons, exprPersonList.second.size());
        SpannableString tail = new SpannableString(more);
        tail.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The same popup check as the names applies before the details dialog opens on the
                // page for this chip's position.
                Activity activity1 = activity;
                if (activity1 instanceof ChatActivity) {
                    if (((ChatActivity) activity1).popupWindow != null && ((ChatActivity) activity1).popupWindow.isShowing())
                        return;
                    activity1 = ChatActivity.class.cast(activity1);
                }
                showDetailsDialog(activity1, position, exprPersonList0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Do nothing, intentionally left blank
            }
        }, 0, tail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setTail(tail);
        tv.setText(ss);
        return item;
    }

    /**
     * selectedIndex must be a valid tag index, because the tag at that index is read and selected
     * straight after the tags are built.
     */
    private static void showDetailsDialog(Activity activity, final int selectedIndex, final List<Pair<String, List<PersonDetail>>> exprPersonList) {
        final BottomPopupDialog dialog = new BottomPopupDialog(activity);

        final View rootView = LayoutInflater.from(activity).inflate(R.layout.quick_expr_reply_details, null, false);
        final ViewPager viewPager = rootView.findViewById(R.id.view_pager);
        final LinearLayout tagContainer = rootView.findViewById(R.id.ll_tag_view_container);
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        viewPager.setAdapter(new TagPagerAdapter(exprPersonList));
        // The last entry of the list gets neither a tag nor a page, matching
        // TagPagerAdapter.getCount, so tag i and page i always refer to the same pair.
        for (int i = 0; i < exprPersonList.size() - 1; i++) {
            // first and last only add edge padding to the outer tags. With a single tag both flags
            // are true, but only the left padding is applied.
            View tagView = buildTagView(activity, tagContainer, viewPager, i, i == 0, i == exprPersonList.size() - 1 - 1, exprPersonList.get(i));
            tagContainer.addView(tagView);
        }
        // setCurrentItem runs before any page listener is attached, so the opening page does not
        // trigger a smooth scroll of the tags.
        viewPager.setCurrentItem(selectedIndex);
        tagContainer.getChildAt(selectedIndex).setSelected(true);

        final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Do nothing, intentionally left blank
            }

            @Override
            public void onPageSelected(final int position) {
                // Exactly one tag is marked selected, the one whose index equals the new page.
                for (int i = 0; i < tagContainer.getChildCount(); i++) {
                    tagContainer.getChildAt(i).setSelected(i == position);
                }
                // Centring is posted so it runs after pending layout, when the tag's left edge and
                // width are known.
                tagContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTagIntoView((HorizontalScrollView) tagContainer.getParent(), tagContainer.getChildAt(position), true);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Do nothing, intentionally left blank
            }
        };
        // Page 0 needs no initial scroll. Otherwise the tag row is first centred on the selected
        // tag without animation once laid out, and the listener is only attached one post later,
        // after that jump.
        if (selectedIndex == 0) {
            viewPager.addOnPageChangeListener(pageListener);
        } else {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    scrollTagIntoView((HorizontalScrollView) tagContainer.getParent(), tagContainer.getChildAt(selectedIndex), false);
                    ((HorizontalScrollView) tagContainer.getParent()).post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.addOnPageChangeListener(pageListener);
                        }
                    });
                }
            });
        }

        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * Scrolls the tag row so the centre of tagView lines up with the centre of the visible area.
     * The row's parent must be a HorizontalScrollView.
     */
    private static void scrollTagIntoView(HorizontalScrollView tagScrollView, View tagView, boolean smooth) {
        int scrollX = tagScrollView.getScrollX();
        int containerWidth = tagScrollView.getWidth();
        int viewCenterX = (int) (tagView.getLeft() + tagView.getWidth() / 2f);
        // Example: scrollX 100, width 400, tag left 500 and width 60 give a centre of 530 and dx =
        // 530 - 100 - 200 = 230. The new scrollX of 330 shows 330 to 730, whose middle is 530.
        int dx = (int) (viewCenterX - scrollX - containerWidth / 2f);
        if (smooth) {
            tagScrollView.smoothScrollBy(dx, 0);
        } else {
            tagScrollView.scrollBy(dx, 0);
        }
    }

    /**
     * Supplies one page per tag: each page is a fresh five-column grid of the people who used that
     * expression.
     */
    static class TagPagerAdapter extends PagerAdapter {
        private final List<Pair<String, List<PersonDetail>>> exprPersonList;

        public TagPagerAdapter(List<Pair<String, List<PersonDetail>>> exprPersonList) {
            this.exprPersonList = exprPersonList;
        }

        @Override
        public int getCount() {
            // A null or empty list gives no pages; otherwise the last entry is left out, as with
            // the tags.
            return exprPersonList == null || exprPersonList.size() == 0 ? 0 : exprPersonList.size() - 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the RecyclerView itself, so identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Pair<String, List<PersonDetail>> exprPersonGroup = exprPersonList.get(position);
            List<PersonDetail> personList = exprPersonGroup != null ? exprPersonGroup.second : null;
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            // 12 dp of top and bottom padding with clipToPadding off lets rows scroll through the
            // padding instead of being cut at it.
            int pad = DensityUtils.dip2px(container.getContext(), 12);
            recyclerView.setPadding(0, pad, 0, pad);
            recyclerView.setClipToPadding(false);
            // -1 is MATCH_PARENT for both width and height, so the grid fills the page.
            container.addView(recyclerView, -1, -1);
            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 5));
            recyclerView.setAdapter(new PersonAdapter(personList));
            return recyclerView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are rebuilt in instantiateItem, so removing the view is all the cleanup
            // needed.
            container.removeView((View) object);
        }
    }

    /**
     * position is the page index a tap on this tag jumps to. The count shows the size of the
     * pair's person list, and is 0 for a null pair or a null list.
     */
    private static View buildTagView(Activity activity, ViewGroup container, final ViewPager viewPager, final int position, boolean first, boolean last, Pair<String, List<PersonDetail>> exprPersonPair) {
        View tagView = LayoutInflater.from(activity).inflate(R.layout.quick_expr_reply_tag_item, container, false);
        // Extra 8 dp at the outer edge of the first or last tag keeps it off the sheet edge when
        // the row is scrolled fully.
        if (first) {
            tagView.setPadding(tagView.getPaddingLeft() + DensityUtils.dip2px(activity, 8), tagView.getPaddingTop(), tagView.getPaddingRight(), tagView.getPaddingBottom());
        } else if (last) {
            tagView.setPadding(tagView.getPaddingLeft(), tagView.getPaddingTop(), tagView.getPaddingRight() + DensityUtils.dip2px(activity, 8), tagView.getPaddingBottom());
        }
        ImageView icon = tagView.findViewById(R.id.iv_expr);
        TextView count = tagView.findViewById(R.id.tv_count);
        String expr;
        int num = 0;
        if (exprPersonPair != null) {
            expr = exprPersonPair.first;
            if (!TextUtils.isEmpty(expr)) {
                Integer resId = ExprUtils.exprIcons.get(expr);
                // Resource 0 clears the icon, so an unknown or empty expression leaves a blank
                // icon instead of a stale image from the layout.
                icon.setImageResource(resId != null ? resId : 0);
            } else {
                icon.setImageResource(0);
            }
            num = exprPersonPair.second != null ? exprPersonPair.second.size() : 0;
        } else {
            icon.setImageResource(0);
        }
        count.setText(String.valueOf(num));
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false switches pages without the slide animation; onPageSelected still fires and
                // re-centres the tag.
                viewPager.setCurrentItem(position, false);
            }
        });
        return tagView;
    }

    /**
     * Fills one page's grid with an avatar and name per person; taps open a chat with that person.
     */
    static class PersonAdapter extends RecyclerView.Adapter {
        private final List<PersonDetail> personList;

        public PersonAdapter(List<PersonDetail> personList) {
            this.personList = personList;
        }

        @Override
        public int getItemCount() {
            return personList == null ? 0 : personList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            PersonViewHolder holder = (PersonViewHolder) viewHolder;
            final PersonDetail person = personList.get(position);
            TextView tv = holder.nameView;
            // Null entries show an empty cell and do nothing on tap. The pending image load for
            // the avatar is passed to Glide.clear before the image is cleared.
            if (person == null) {
                tv.setText(null);
                Glide.clear(holder.avatar);
                holder.avatar.setImageResource(0);
            } else {
                tv.setText(person.name);
                // The avatar URL gets the 180 size parameter appended before loading with the
                // default person placeholder.
                String photoUrl = ImageLoaderUtils.appendSpecParam(person.photoUrl, 180);
                ImageLoaderUtils.displayDefaultPeopleImage(holder.avatar.getContext(), photoUrl, holder.avatar);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // People with no id cannot start a chat, so their cells do nothing on tap,
                    // like null entries.
                    if (person == null || TextUtils.isEmpty(person.id)) {
                        return;
                    }
                    // The host is found from the item view's context, since the grid was inflated
                    // inside the dialog built on the hosting activity.
                    if (view.getContext() instanceof ChatActivity) {
                        ChatActivity activity = (ChatActivity) view.getContext();
                        activity.startChatWithHeader(person.id, person);
                    } else if (view.getContext() instanceof SubjectRepliesActivity) {
                        SubjectRepliesActivity activity = (SubjectRepliesActivity) view.getContext();
                        activity.openChat(person.id, person);
                    }
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.quick_expr_reply_person_item, viewGroup, false);
            return new PersonViewHolder(itemView);
        }

        class PersonViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView nameView;

            public PersonViewHolder(@NonNull View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.iv_head);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Returns null for a null or empty input, but an empty list when every record is skipped.
     * Records are skipped when the record or its expr is null, or when personList has no person
     * with a non-empty name for its personId.
     */
    public static List<Pair<String, List<PersonDetail>>> groupQuickExprs(List<MsgQuickExpr> quickExprList, Map<String, PersonDetail> personList) {
        if (quickExprList == null || quickExprList.size() == 0) {
            return null;
        }
        List<String> tagOrder = new ArrayList<>();
        Map<String, List<PersonDetail>> tagMap = new HashMap<>();
        for (int i = 0; i < quickExprList.size(); i++) {
            MsgQuickExpr exprItem = quickExprList.get(i);
            String expr;
            if (exprItem != null && exprItem.expr != null) {
                expr = exprItem.expr;
            } else {
                continue;
            }
            PersonDetail ps = personList.get(exprItem.personId);
            if (ps == null || TextUtils.isEmpty(ps.name)) {
                continue;
            }
            String tagName = expr;
            // The first time an expression is seen fixes its place in the output, so groups keep
            // first-appearance order.
            List<PersonDetail> people = tagMap.get(tagName);
            if (people == null) {
                tagOrder.add(tagName);
                people = new ArrayList<>();
                tagMap.put(tagName, people);
            }
            // Inserting at the front reverses each group, so the last matching record comes first.
            // Example: (A,p1), (B,p2), (A,p3) give [(A,[p3,p1]), (B,[p2])]. The same person
            // repeated for one expression is kept twice.
            people.add(0, ps);
        }
        List<Pair<String, List<PersonDetail>>> result = new ArrayList<>();
        for (int i = 0; i < tagOrder.size(); i++) {
            String tagName = tagOrder.get(i);
            result.add(new Pair<>(tagName, tagMap.get(tagName)));
        }
        return result;
    }
}
