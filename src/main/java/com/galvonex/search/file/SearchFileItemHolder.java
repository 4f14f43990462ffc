/*
 * Binds one file search result into a list row. bindData first settles the divider flag, then
 * bindContent fills the name, icon and description from the message's JSON file parameters and
 * decides whether the trailing footer and divider show. The footer is a tappable "more" view kept
 * as the last child of footerContainer; tapping it posts a SearchEvent carrying the result's
 * searchType on the default EventBus. Footer and divider visibility both come from comparing this
 * result's searchType with the previous row's (lastInfo).
 */
package com.galvonex.search.file;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.common.util.DateUtils;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.home.event.SearchEvent;
import com.galvonex.search.res.R;
import com.galvonex.ui.common.ContactInfoHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索文件item holder
 */
public class SearchFileItemHolder {
    private Context mContext;

    private SearchFileListItem fileListItem;
    public ContactInfoHolder contactInfoHolder;
    private View divider;
    private LinearLayout footerContainer;

    public SearchFileItemHolder(View viewContent, Context context) {
        mContext = context;
        fileListItem = (SearchFileListItem) viewContent.findViewById(R.id.common_list_item);
        contactInfoHolder = fileListItem.getContactInfoHolder();
        divider = viewContent.findViewById(R.id.diverLine);
        footerContainer = viewContent.findViewById(R.id.app_center_list_item);
    }

    private void postSearchTypeEvent(SearchInfo info) {
        if (info == null) return;
        SearchEvent event = new SearchEvent(info.searchType);
        EventBus.getDefault().post(event);
    }

    //显示隐藏查看更多view
    private void updateFooterMore(final SearchInfo info, boolean hide, int searchStringResId) {
        // The divider is shown exactly when the footer is hidden, so the two never appear
        // together.
        setDividerVisible(hide);

        View moreView = null;
        if (!hide) {
            // The last child is read without a null check, so footerContainer needs at least one
            // child. If that child is already the footer from an earlier call, it is reused
            // instead of appending another one.
            View footer = footerContainer.getChildAt(footerContainer.getChildCount() - 1);
            if (footer.getId() == R.id.common_item_footer_more) {
                moreView = footer;
                ((TextView) moreView.findViewById(R.id.common_item_footer_more_tips)).setText(searchStringResId);
                moreView.setVisibility(View.VISIBLE);
                // The listener is replaced on every call, so a tap posts the searchType of the
                // result bound most recently.
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postSearchTypeEvent(info);
                    }
                });
            } else {
                // Inflated with a null parent and then appended, so later calls find it as the
                // last child.
                moreView = LayoutInflater.from(mContext).inflate(R.layout.fag_common_item_footer_more, null);
                ((TextView) moreView.findViewById(R.id.common_item_footer_more_tips)).setText(searchStringResId);
                footerContainer.addView(moreView);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postSearchTypeEvent(info);
                    }
                });
            }
        } else {
            View footer = footerContainer.getChildAt(footerContainer.getChildCount() - 1);
            if (footer.getId() == R.id.common_item_footer_more) {
                moreView = footer;
                moreView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Only reached after updateFooterMore has made the divider visible. The first row (no
     * lastInfo) hides it again, and a row of a different searchType keeps it. A row of the same
     * type returns early, which also leaves it visible.
     */
    private void updateDividerState(final SearchInfo info, final SearchInfo lastInfo) {
        boolean show;
        if (lastInfo == null) {
            show = false;
        } else {
            if (lastInfo.searchType == info.searchType) {
                return;
            } else {
                show = true;
            }
        }
        setDividerVisible(show);
    }

    private void bindContent(final SearchInfo info, SearchInfo lastInfo, String key, boolean hideDivider) {
        // 0 equals View.VISIBLE; it is passed below to show the description line.
        int normalColor = 0;
        RecMessageItem item = info.message;
        String paramJson = item.paramJson;//文件信息
        JSONObject paramJsonObj = new JSONObject();

        if (!StringUtils2.isEmpty(paramJson)) {
            // On malformed JSON the empty object stays, so name, ext and size all read as empty
            // strings.
            try {
                paramJsonObj = new JSONObject(paramJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int ftype = item.ftype;
            String fname = paramJsonObj.optString("name");
            String ext = paramJsonObj.optString("ext");
            String size = paramJsonObj.optString("size");

            // Without a highlight from the result, the keyword is highlighted locally in the file
            // name, except when ftype is 9527, which shows the name unstyled.
            if (info.highlight == null || info.highlight.isEmpty()) {
                if (ftype == 9527) {
                    contactInfoHolder.setName(fname);
                } else {
                    contactInfoHolder.setHighlightName(TextUtil.highlightFirst(fname, key, mContext.getResources().getColor(R.color.theme_fc18)));
                }
            } else {
                contactInfoHolder.setHighlightName(Html.fromHtml(SearchInfo.getHighLightToShowForHtml(info.highlight, mContext.getResources().getColor(R.color.theme_fc18))));
            }

            contactInfoHolder.setIconResId(SearchManager.getService().computeImageMode(ext));
            contactInfoHolder.setDescriptionVisibility(normalColor);

            // Joins time, formatted size and sender name, each followed by two spaces; trim drops
            // the last pair, so parts A, B and C give "A  B  C".
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(item.sendTime)) {
                String timeStr = item.sendTime;
                // Times are normalised to GMT+8 before formatting, except when ftype is 9527,
                // which formats sendTime as stored.
                if (ftype != 9527) {
                    timeStr = DateUtils.normalizeToGmt8(item.sendTime);
                }
                builder.append(DateUtil.prettyFormatTime(timeStr));
                builder.append("  ");
            }
            if (!TextUtils.isEmpty(size)) {
                builder.append(StringUtils2.formatFileSize(size));
                builder.append("  ");
            }
            if (info.person != null) {
                if (!TextUtils.isEmpty(info.person.name)) {
                    builder.append(info.person.name);
                    builder.append("  ");
                }
            }
            if (builder.length() > 0) {
                if (ftype == 9527) {
                    contactInfoHolder.setDescription(builder.toString().trim());
                } else {
                    contactInfoHolder.setHighlightDescription(TextUtil.highlightFirst(builder.toString().trim(), key, mContext.getResources().getColor(R.color.theme_fc18)));
                }
            } else {
                contactInfoHolder.setDescriptionVisibility(View.GONE);
            }

        } else {
            // Without file parameters, the message text fills both name and description; item and
            // info.message are the same object.
            contactInfoHolder.setHighlightName(TextUtil.highlightFirst(item.content, key, mContext.getResources().getColor(R.color.theme_fc18)));
            contactInfoHolder.setHighlightDescription(TextUtil.highlightFirst(info.message.content, key, mContext.getResources().getColor(R.color.theme_fc18)));
            contactInfoHolder.setIconResId(R.drawable.file_icon_unknow_big);
        }
        contactInfoHolder.setInfoVisibility(View.GONE);

        // When the divider is not forced hidden, the "more" footer shows only on the first row of
        // a searchType group (no previous row, or a different type).
        if (!hideDivider) {
            if (lastInfo == null || lastInfo.searchType != info.searchType) {
                updateFooterMore(info, false, R.string.search_common_tips_footer);
            } else {
                updateFooterMore(info, true, R.string.search_common_tips_footer);
            }
        } else {
            updateFooterMore(info, true, R.string.search_common_tips_footer);
            updateDividerState(info, lastInfo);
        }
    }

    /**
     * Does nothing for a null info; info.message must be non-null because bindContent reads its
     * fields.
     */
    public void bindData(SearchInfo info, SearchInfo lastInfo, String key, boolean hideDivider) {
        if (info == null) return;

        // A true argument stays true; otherwise the flag becomes the inverse of ifNextUpToLimit.
        // So passing false with ifNextUpToLimit true is the only way into the footer-showing
        // branch.
        hideDivider = hideDivider ? hideDivider : !info.ifNextUpToLimit;
        if (contactInfoHolder != null) {
            contactInfoHolder.setMoreVisibility(View.GONE);
            contactInfoHolder.hideNameItem();
            bindContent(info, lastInfo, key, hideDivider);
        }
    }

    public void setDividerVisible(boolean isVisible) {
        if (divider == null) return;
        divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
