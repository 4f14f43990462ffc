/*
 * Binds one knowledge-center document search result into a RecyclerView row: title, a content
 * line, update date and creator, plus a section header, "more" footer and divider. bind fills the
 * document fields first, then shows the header on the first row of a run of equal searchType and
 * the footer only under the last row of that run. The header "more" link and the footer both post
 * a SearchEvent for this row's search type on the default EventBus, for whatever subscriber loads
 * the full list.
 */
package com.galvonex.search.other.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.common.res.R;
import com.galvonex.search.entity.KnowledgeDocBean;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.home.event.SearchEvent;

import org.greenrobot.eventbus.EventBus;

public class SearchKnowledgeDocViewHolder extends RecyclerView.ViewHolder {

    private View headView;
    private View footerMoreView;

    private ImageView logoImage;
    private TextView titleText;
    private TextView contentText;
    private TextView timeText;
    private TextView creatorText;
    private View diverLine;

    public SearchKnowledgeDocViewHolder(View itemView) {
        super(itemView);

        logoImage = itemView.findViewById(R.id.know_center_list_item_logo);
        titleText = itemView.findViewById(R.id.know_center_list_item_tv_name);
        contentText = itemView.findViewById(R.id.know_center_list_item_tv_content);
        timeText = itemView.findViewById(R.id.know_center_list_item_tv_time);
        creatorText = itemView.findViewById(R.id.know_center_list_item_tv_creator);

        headView = itemView.findViewById(R.id.ll_head);

        footerMoreView = itemView.findViewById(R.id.ll_item_footer_more);

        diverLine = itemView.findViewById(R.id.diverLine);

    }

    //绑定数据
    public void bind(final Activity activity, final KnowledgeDocBean bean, int position, final SearchInfo searchInfo, final SearchInfo previous, SearchInfo next,
            boolean
            ifDataSourceUpToLimit,
                     boolean showMore) {
        bindDocInfo(activity, bean);
        // The result is true if the caller passed true or if searchInfo.ifNextUpToLimit is false.
        // A true result keeps the footer hidden.
        if (!ifDataSourceUpToLimit) {
            ifDataSourceUpToLimit = !searchInfo.ifNextUpToLimit;
        }
        headView.setVisibility(View.VISIBLE);
        // A header appears at position 0, when there is no previous row, or when the previous row
        // has another searchType. For example, a previous row with the same type hides it.
        if (position == 0 || previous == null || (previous.searchType != searchInfo.searchType)) {//出现'知识中心文档'
            setupHeader(true, R.string.search_common_tips_knowledge_center_doc, showMore, searchInfo);
        } else {//不出现'知识中心文档'
            setupHeader(false, R.string.search_common_tips_knowledge_center_doc, showMore, searchInfo);
        }
        // Unlike the app rows, showMore is not part of this test. It only affects the header link.
        // Example: next row null and flag false gives a visible footer and a hidden divider.
        if (ifDataSourceUpToLimit || (next != null && next.searchType == searchInfo.searchType)) {
            setupFooterMore(searchInfo, false);
            setDividerVisible(true);
        } else {
            setupFooterMore(searchInfo, true);
            setDividerVisible(false);
        }
    }

    /**
     * The content line depends on bean.type. Type 0 shows the summary, or hides the line when the
     * summary is empty. Types 1, 2 and 3 show a fixed label. Any other type leaves contentText as
     * it was.
     */
    private void bindDocInfo(Activity activity, KnowledgeDocBean bean) {
        titleText.setText(bean.title);
        if (bean.type == 0) {
            if (!TextUtils.isEmpty(bean.summary)) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(bean.summary);
            } else {
                contentText.setVisibility(View.GONE);
            }
        } else if (bean.type == 1) {//pdf
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(R.string.search_doc_pdf);
        } else if (bean.type == 2) {//视频
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(R.string.search_doc_video);
        } else if (bean.type == 3) {//外链
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(R.string.search_doc_links);
        }
        timeText.setText(bean.updateDate);
        creatorText.setText(bean.creatorName);
    }


    /**
     * A null SearchInfo posts nothing. Otherwise only the searchType travels in the event.
     */
    private void postSearchEvent(SearchInfo searchInfo) {
        if (searchInfo == null) {
            return;
        }
        SearchEvent event = new SearchEvent(searchInfo.searchType);
        EventBus.getDefault().post(event);
    }


    private void setupFooterMore(final SearchInfo searchInfo, boolean showMore) {
        footerMoreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
        footerMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postSearchEvent(searchInfo);
            }
        });
    }

    /**
     * The "more" link shows only when isAll and searchInfo.showMore are both true. The listener is
     * rebound each time to capture the current SearchInfo.
     */
    private void setupHeader(boolean isFirst, int string, boolean isAll, final SearchInfo searchInfo) {
        headView.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        TextView tv_type = headView.findViewById(R.id.tv_type);
        tv_type.setText(string);
        View tv_more = headView.findViewById(R.id.tv_more);
        tv_more.setVisibility(isAll && searchInfo.showMore ? View.VISIBLE : View.GONE);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postSearchEvent(searchInfo);
            }
        });
    }

    /**
     * The divider may be missing from the layout, so a null view is skipped.
     */
    private void setDividerVisible(boolean visible) {
        if (diverLine == null) {
            return;
        }
        diverLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
