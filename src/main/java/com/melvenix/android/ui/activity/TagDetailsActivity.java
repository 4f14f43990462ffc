/*
 * Shows one mark passed in the launching Intent as a serialized MarkInfo: avatar, title, optional
 * source line, update time, text or image content, and a ring indicator. onCreate reads the extra,
 * creates the DAO and view model, binds views and listeners, and renders the mark. If the extra is
 * missing, the activity finishes and nothing is rendered. Each onResume looks the mark up again by
 * tagId; when a row is found, it replaces the held mark and redraws only the ring indicator. The
 * title bar's more button opens a menu that either opens SetCalendarActivity for this mark or
 * deletes it through the view model.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.MarkInfoDao;
import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.model.TagViewModel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CalendarHelper;
import com.melvenix.android.util.DateUtil;
import com.galvonex.utils.ExprUtils;

/**
 * 标签详情页
 */
public class TagDetailsActivity extends SwipeBackActivity {
    /**
     * Shared state that the click listeners, the more menu and the onResume reload all read when
     * they run; it stays null until loadMarkInfo finds the extra, and the reload may later swap it
     * for a fresh copy.
     */
    private MarkInfo markInfo = null;
    private MarkInfoDao dataHelper = null;

    private ImageView avatarView;
    private TextView ownerView;
    private TextView timeView;
    private TextView contentView;
    private TextView fromView;

    private ImageView ringView;
    private ImageView imageView;
    private TextView jumpView;

    private TagViewModel viewModel = null;

    /**
     * Must run after setContentView in onCreate, because findViewById only finds views in the
     * inflated layout.
     */
    private void bindViews() {
        avatarView = (ImageView) this.findViewById(R.id.tag_list_item_avatar);
        ownerView = (TextView) this.findViewById(R.id.tag_list_item_tv_owner);
        timeView = (TextView) this.findViewById(R.id.tag_list_item_tv_time);
        contentView = (TextView) this.findViewById(R.id.tag_list_item_tv_content);
        fromView = (TextView) this.findViewById(R.id.tag_list_item_tv_from);
        ringView = (ImageView) this.findViewById(R.id.tag_list_item_iv_ring);
        imageView = (ImageView) findViewById(R.id.tag_list_item_image);
        jumpView = (TextView) findViewById(R.id.tag_details_jump);
    }

    /**
     * Both listeners read the markInfo field when clicked, not when bound, so they act on
     * whichever mark the onResume reload last stored; a mark without media makes both clicks do
     * nothing.
     */
    private void bindListeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (null != markInfo && null != markInfo.media) {
                    MultiImagesFrameActivity.launchSinglePicture(TagDetailsActivity.this, markInfo.media.imgUrl);
                }
            }
        });
        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (null != markInfo && null != markInfo.media) {
                    AnalyticsUtils.trackEvent("mark_detail_jump_back");
                    MarkInfo.checkJumpUri(TagDetailsActivity.this, markInfo.media.uri, markInfo.media.sendTime);
                }
            }
        });
    }

    /**
     * Expects a non-null mark; every caller checks this first.
     */
    private void showMarkInfo(MarkInfo markInfo) {
        ImageLoaderUtils.displayPeopleImage(TagDetailsActivity.this, markInfo.headUrl, avatarView);//头像

        ownerView.setText(markInfo.title);

        // A null or empty titleDesc hides the source line entirely rather than showing the format
        // string with an empty value.
        if (TextUtils.isEmpty(markInfo.titleDesc)) {
            fromView.setVisibility(View.GONE);
        } else {
            fromView.setVisibility(View.VISIBLE);

            fromView.setText(getString(R.string.mark_detail_from, markInfo.titleDesc));
        }

        // The relative label is shown as is, except in two cases. An empty label falls back to the
        // unknown text. A label equal to the today string is replaced by the time of day, so a
        // mark updated earlier today shows its clock time instead of the word for today.
        String time = DateUtil.formatRelativeDate(DateUtil.formatTimestamp(markInfo.updateTime));
        if (TextUtils.isEmpty(time)) {
            time = getString(R.string.contact_tags_unknow);
        } else if (getString(R.string.contact_today).equals(time)) {
            time = DateUtil.formatTime(DateUtil.formatTimestamp(markInfo.updateTime));
        }
        timeView.setText(time);

        if (markInfo.media != null) {
            // Text type shows only contentView, image type shows only imageView, and media type or
            // any other type hides both. The default branch below still formats text for unknown
            // types, but contentView stays GONE for them.
            contentView.setVisibility(markInfo.media.type == MarkInfo.SHOW_TYPE_TEXT ? View.VISIBLE : View.GONE);
            imageView.setVisibility(markInfo.media.type == MarkInfo.SHOW_TYPE_IMAGE ? View.VISIBLE : View.GONE);

            switch (markInfo.media.type) {
                // Media marks render nothing here; both content views were already hidden above.
                case MarkInfo.SHOW_TYPE_MEDIA:

                    break;
                case MarkInfo.SHOW_TYPE_IMAGE:
                    ImageLoaderUtils.displayImageWithDefault(TagDetailsActivity.this, markInfo.media.imgUrl, imageView, R.drawable.common_img_place_pic);
                    break;
                case MarkInfo.SHOW_TYPE_TEXT:
                default:
                    // The raw text is first turned into a SpannableString with smiley images, then
                    // passed to applyHighlights, which sets it on contentView with the given
                    // colour resources.
                    SpannableString text = ExprUtils.buildSmileyText(this, markInfo.media.text);
                    ActivityUtils.applyHighlights(this, contentView, text, null, null, null,
                            R.color.fc8, R.color.high_text_color, R.color.high_text_color, false);
                    break;
            }
        } else {
            contentView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }

        showRingState(markInfo);
    }

    /**
     * Kept separate so the onResume reload can refresh the ring without redrawing the rest of the
     * page.
     */
    private void showRingState(MarkInfo markInfo) {
        ringView.setVisibility(markInfo.hasRing() ? View.VISIBLE : View.GONE);
    }

    /**
     * A null Intent returns and leaves markInfo null. A missing extra calls finish(), but onCreate
     * still runs to the end, so its null check is what prevents rendering.
     */
    private void loadMarkInfo(Intent intent) {
        if (intent == null) {
            return;
        }
        markInfo = (MarkInfo) intent.getSerializableExtra(MarkInfo.BUNDLE_KEY_MARKINFO);
        if (markInfo == null) {
            finish();
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.title_tag);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_nav_btn_more);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The menu only opens once a mark is loaded, because both actions need it.
                if (markInfo != null) {
                    // Devices without calendar support get the shorter menu array.
                    int resId = CalendarHelper.isCalendarSupported(TagDetailsActivity.this) ?
                            R.array.menu_mark : R.array.menu_mark_low;
                    final String[] strs = getResources().getStringArray(resId);
                    AlertDialog.Builder builder = new AlertDialog.Builder(TagDetailsActivity.this);
                    builder.setTitle(markInfo.title)
                            .setItems(strs, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Items are matched by comparing their label with string
                                    // resources, so the array entries must equal those strings
                                    // exactly; an entry matching neither does nothing.
                                    String str = strs[which];
                                    if (str.equals(getString(R.string.mark_menu_set_calendar))) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(MarkInfo.BUNDLE_KEY_MARKINFO, markInfo);
                                        ActivityIntentTools.openActivityWithBundle(TagDetailsActivity.this,
                                                SetCalendarActivity.class, bundle);

                                        AnalyticsUtils.traceEvent("mark_detail_more", "alarm");
                                    } else if (str.equals(getString(R.string.mark_menu_delete))) {
                                        // The page is finished before removeMark is called. With
                                        // no view model nothing is removed, but the analytics
                                        // event below is still sent.
                                        if (null != viewModel) {
                                            finish();
                                            viewModel.removeMark(markInfo);
                                        }

                                        AnalyticsUtils.traceEvent("mark_detail_more", "detele");
                                    }
                                }
                            });
                    builder.create().show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mark_details);
        initSwipeBack(this);//设置右滑返回

        loadMarkInfo(getIntent());
        // Created here because the onResume reload, which always runs after onCreate, uses it.
        dataHelper = new MarkInfoDao(this, "");
        viewModel = new TagViewModel();

        bindViews();
        bindListeners();
        if (markInfo != null) {
            showMarkInfo(markInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (markInfo != null) {
            // run() performs the lookup by tagId and stores it in the callback's own field;
            // onSuccess applies it afterwards.
            BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
                private MarkInfo result = null;

                @Override
                public void onSuccess(String tag) {
                    // A null result means no stored row was found, so the mark from the Intent
                    // stays in place.
                    if (null != result) {
                        // 刷新图钉状态
                        markInfo = result;
                        // Only the ring is redrawn; other fields of the reloaded mark take effect
                        // only through the click handlers that read markInfo.
                        showRingState(markInfo);
                    }
                }

                // Lookup failures are ignored and the page keeps showing the current data.
                @Override
                public void onException(String tag, AbsException exception) {

                }

                @Override
                public void run(String tag) throws AbsException {
                    result = dataHelper.findByTagId(markInfo.tagId);
                }

            });
        }
    }
}
