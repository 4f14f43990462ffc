/*
 * A RecyclerView adapter base that adds one footer row after the subclass's data rows and uses it
 * to show loading, no-more, empty or error state. EndlessScroller, obtained from getScroller,
 * watches scrolling and asks a LoadMoreListener for the next page when the last visible row nears
 * the end. The scroller, the footer holder and the state methods all share the footerState field.
 * The scroller fires only while that field is HIDDEN or ERROR, showLoading switches it to LOADING,
 * and onDataLoaded decides from the size of the returned page whether more pages may exist.
 * Subclasses supply the count, view types, holders and binding for the rows before the footer.
 */
package com.galvonex.ui.view;

import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jgxxjs.yzj.R;

import java.util.Locale;

public abstract class BaseEndlessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Subclasses' getDataViewType must avoid this value, or onCreateViewHolder would build a
     * footer holder for a data row.
     */
    private final static int VIEW_TYPE_LOAD_STATE = -1000;
    private final static int DEFAULT_PAGE_SIZE = 40;
    private final static int DEFAULT_LOAD_THRESHOLD = 3;

    /**
     * Of these footer states, only HIDDEN and ERROR let the scroller request another page.
     */
    private final static int HIDDEN = 100;
    private final static int LOADING = 101;
    private final static int NO_MORE = 102;
    private final static int EMPTY = 103;
    private final static int ERROR = 105;

    /**
     * 启始页
     */
    private int startPage = 0;
    /**
     * 每页条数
     */
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Read directly by EndlessScroller and FooterViewHolder. Changing it does not redraw anything
     * by itself, so the public state methods follow each change with notifyItemChanged on the
     * footer position.
     */
    private int footerState = HIDDEN;
    private FooterStyle footerStyle = new FooterStyle();
    EndlessScroller scroller;

    private void setFooterState(int state) {
        this.footerState = state;
    }

    /**
     * Only the first call's listener is kept; later calls return the same scroller and ignore
     * their argument.
     */
    public EndlessScroller getScroller(LoadMoreListener listener) {
        if (scroller == null) {
            scroller = new EndlessScroller(listener);
        }
        return scroller;
    }

    /**
     * 显示加载进度
     */
    public void showLoading() {
        // The state is set at once so the scroller stops firing immediately. The footer redraw is
        // posted to a Handler on the calling thread's Looper, so it runs after the current
        // callback returns; the calling thread must have a Looper, or the Handler constructor
        // throws.
        setFooterState(LOADING);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    /**
     * 加载失败
     */
    public void showLoadFailed() {
        // ERROR still allows loading, and the page is computed from the unchanged data count, so
        // the next scroll near the end asks for the same page again.
        setFooterState(ERROR);
        notifyItemChanged(getItemCount() - 1);
    }

    public abstract int getDataCount();

    public abstract int getDataViewType(int position);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);


    /**
     * 数据加载结束，隐藏加载视图或者显示空视图
     *
     * @param currentPage 当前页
     * @param loadCount   本次加载数据的数量
     */
    public void onDataLoaded(int currentPage, int loadCount) {
        // 隐藏加载视图或者显示空视图
        if (loadCount <= 0) {
            // An empty result on page 0 marks the list empty; on any later page it marks the end.
            if (currentPage == 0) {
                setFooterState(EMPTY);
            } else {
                setFooterState(NO_MORE);
            }
        } else if (loadCount >= pageSize) {
            // A full page may have more after it, so the footer is hidden and scrolling can load
            // again. With pageSize 40, 40 items give HIDDEN and 25 items give NO_MORE.
            setFooterState(HIDDEN);
        } else {
            setFooterState(NO_MORE);
        }
        // Only the footer row is refreshed here; notifying the inserted data rows is left to the
        // subclass.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * The footer is always counted, so an adapter with no data still has one row, at position 0.
     */
    @Override
    public int getItemCount() {
        // 多出一个底部的加载视图
        return getDataCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_LOAD_STATE;
        }
        return getDataViewType(position);
    }

    /**
     * With smooth false the state changes without a redraw, and the footer keeps its old look
     * until it is next bound.
     */
    void resetFooter(boolean smooth) {
        footerState = HIDDEN;
        if (smooth) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is recognised by position, so this cast relies on the last row having been
        // created with the footer view type.
        if (position == getItemCount() - 1) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.updateFooterView();
        } else {
            bindItemViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOAD_STATE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_simple, parent, false);
            return new FooterViewHolder(view);
        }
        return createItemViewHolder(parent, viewType);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    /**
     * The style is copied from footerStyle once, at construction, so later style changes affect
     * only holders created after them.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        View progressView;
        TextView textView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.progress);
            textView = (TextView) itemView.findViewById(R.id.text_view);

            if (footerStyle.textColor != null) {
                textView.setTextColor(footerStyle.textColor);
            }
            if (footerStyle.textSize != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, footerStyle.textSize);
            }
            if (footerStyle.backgroundColor != null) {
                itemView.setBackgroundColor(footerStyle.backgroundColor);
            }
        }

        /**
         * Each state sets both views. The text comes from the string resource when its id is
         * non-zero, and otherwise from the plain string. LOADING hides the text with INVISIBLE,
         * which keeps its space, while HIDDEN collapses both views with GONE.
         */
        public void updateFooterView() {
            switch (footerState) {
                case HIDDEN:
                    progressView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    break;
                case LOADING:
                    progressView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.INVISIBLE);
                    break;
                case NO_MORE:
                    progressView.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    if (footerStyle.noMoreTextRes == 0) {
                        textView.setText(footerStyle.noMoreText);
                    } else {
                        textView.setText(footerStyle.noMoreTextRes);
                    }
                    break;
                case EMPTY:
                    progressView.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    if (footerStyle.emptyTextRes == 0) {
                        textView.setText(footerStyle.emptyText);
                    } else {
                        textView.setText(footerStyle.emptyTextRes);
                    }
                    break;
                case ERROR:
                    progressView.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    if (footerStyle.errorTextRes == 0) {
                        textView.setText(footerStyle.errorText);
                    } else {
                        textView.setText(footerStyle.errorTextRes);
                    }
                    break;
            }
        }
    }

    /**
     * A null Integer leaves the layout's own text color, background or size in place; textSize is
     * applied in dip.
     */
    static class FooterStyle {
        String emptyText = "没有数据";
        int emptyTextRes;
        String noMoreText = "没有更多了";
        int noMoreTextRes;
        String errorText = "加载失败";
        int errorTextRes;
        Integer textColor;
        Integer backgroundColor;
        Integer textSize;
    }

    public class EndlessScroller extends RecyclerView.OnScrollListener {
        private final String TAG = EndlessScroller.class.getSimpleName();
        boolean debug = false;
        private RecyclerView.LayoutManager mLayoutManager;
        private int loadThreshold = DEFAULT_LOAD_THRESHOLD;
        private LoadMoreListener loadMoreListener;

        public EndlessScroller(LoadMoreListener loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }

        /**
         * Returns the largest of the last positions that a staggered grid reports per span, for
         * example 19 for {17, 19, 18}; an empty array gives 0.
         */
        private int findMaxPosition(int[] range) {
            int maxPosition = 0;
            for (int i = 0; i < range.length; i++) {
                if (i == 0) {
                    maxPosition = range[i];
                } else if (range[i] > maxPosition) {
                    maxPosition = range[i];
                }
            }
            return maxPosition;
        }

        /**
         * Multiplies the threshold by the span count so it counts rows rather than items, for
         * example 3 × 2 spans = 6. It runs only while mLayoutManager is still null, which means on
         * the first scroll.
         */
        private void updateThresholdBySpan(RecyclerView recyclerView) {
            mLayoutManager = recyclerView.getLayoutManager();
            BaseEndlessAdapter adapter = (BaseEndlessAdapter) recyclerView.getAdapter();
            if (mLayoutManager instanceof GridLayoutManager) {
                loadThreshold = loadThreshold * ((GridLayoutManager) mLayoutManager).getSpanCount();
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                loadThreshold = loadThreshold * ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount();
            }
        }

        /**
         * Maps a data count to the last page it fills; pageSize must be non-zero. With startPage 0
         * and pageSize 40, a count of 0 gives −1, 40 gives 0 and 41 gives 1, so the next pages
         * requested are 0, 1 and 2.
         */
        private int pageForPosition(int position) {
            if (position <= 0) {
                return startPage - 1;
            }

            return startPage + (position - 1) / pageSize;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Adapter一定要是BaseEndlessAdapter
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (!(adapter instanceof BaseEndlessAdapter)) {
                throw new RuntimeException("Adapter must extend BaseEndlessAdapter");
            }

            // 初始化LayoutManager和loadThreshold
            if (mLayoutManager == null) {
                updateThresholdBySpan(recyclerView);
            }

            // 是否可以加载更多
            BaseEndlessAdapter endlessAdapter = (BaseEndlessAdapter) adapter;
            // LOADING, NO_MORE and EMPTY all block requests, so a load in progress is not
            // requested twice once showLoading has run.
            boolean canLoadMore = endlessAdapter.footerState == BaseEndlessAdapter.HIDDEN
                    || endlessAdapter.footerState == BaseEndlessAdapter.ERROR;
            if (debug) {
                Log.d(TAG, String.format(Locale.US, "[EndlessScroller] onScrolled, RecyclerView scroll state = %d, adapter footer state = %d",
                        recyclerView.getScrollState(), endlessAdapter.footerState));
            }
            // 加载更多
            if (canLoadMore && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                // Stays 0 for any other layout manager, so then a load fires only when the whole
                // list is within the threshold.
                int lastVisible = 0;
                if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                    lastVisible = findMaxPosition(((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null));

                } else if (mLayoutManager instanceof GridLayoutManager) {
                    lastVisible = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                } else if (mLayoutManager instanceof LinearLayoutManager) {
                    lastVisible = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                }

                if (debug) {
                    Log.d(TAG, String.format(Locale.US, "[EndlessScroller] lastVisible = %d, threshold = %d, total = %d",
                            lastVisible, loadThreshold, endlessAdapter.getItemCount()));
                }
                // Fires when the rows after the last visible one, footer included, number no more
                // than the threshold. With 40 data rows plus the footer (41 in all) and threshold
                // 3, lastVisible 37 gives 37 + 1 + 3 = 41 ≥ 41. Each later onScrolled call fires
                // again until the footer state leaves HIDDEN and ERROR.
                if (lastVisible + 1 + loadThreshold >= endlessAdapter.getItemCount()) {
                    if (debug) {
                        Log.d(TAG, String.format(Locale.US, "[EndlessScroller] Bingo! EndlessScroller is loading more, lastVisible = %d, threshold = %d, total = %d",
                                lastVisible, loadThreshold, endlessAdapter.getItemCount()));
                    }
                    int nextPage = pageForPosition(endlessAdapter.getDataCount()) + 1;
                    loadMoreListener.onLoadMore(nextPage);
                }
            }
        }

    }

    /**
     * Receives the page that follows the one the current data count fills, counted from startPage.
     */
    public interface LoadMoreListener {
        void onLoadMore(int page);
    }
}
