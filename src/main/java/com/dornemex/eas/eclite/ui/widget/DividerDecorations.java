/*
 * Builds RecyclerView decorations: a sticky group header with fixed sizes and colours, an 8dp
 * divider drawn only at chosen positions, and a line divider that skips header and footer rows.
 * The last two use a VisibilityProvider, whose true return hides the divider at that position.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.common.util.StreamUtils;
import com.galvonex.common.ui.decoration.sticky.GroupListener;
import com.galvonex.common.ui.decoration.sticky.StickyDecoration;

public class DividerDecorations {

    /**
     * top becomes the header's top offset; the header height, text size and margin are converted
     * from dp and sp to pixels.
     */
    public static RecyclerView.ItemDecoration createStickyDecoration(Context context,int top,GroupListener sestion){
        return StickyDecoration.Builder.create(sestion)
                .setHeaderHeight(StreamUtils.dp2px(30)).setHeaderColor(ContextCompat.getColor(context,R.color.fc1))
                .setTextSize(StreamUtils.sp2px(12)).setTextColor(ContextCompat.getColor(context,R.color.fc6))
                .setTextMargin(StreamUtils.dp2px(12)).setTopOffset(top)
                .build();
    }

    /**
     * Shows the divider only at the positions in indexes; with 0 and 3, only items 0 and 3 get
     * one, and with no indexes no divider is drawn.
     */
    public static RecyclerView.ItemDecoration createDividerForIndices(Context context, final Integer... indexes) {
        return new HorizontalDividerItemDecoration.Builder(context).colorResId(R.color.bg1)
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        for (Integer index : indexes) {
                            if (position == index) {
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .sizeResId(R.dimen.dp8).build();
    }

    public static RecyclerView.ItemDecoration createDefaultDivider(Context context) {
        return createHeaderFooterDivider(context, 0, 0);
    }

    public static RecyclerView.ItemDecoration createHeaderFooterDivider(Context context, int header, int footer) {
        return new HorizontalDividerItemDecoration.Builder(context).drawable(R.drawable.layer_bg_divider)
                .visibilityProvider(new HeaderFooterDividerHider(header, footer))
                .sizeResId(R.dimen.common_bg_frame_line).build();
    }

    private static class HeaderFooterDividerHider implements FlexibleDividerDecoration.VisibilityProvider {

        private int headerCount;
        private int footerCount;

        public HeaderFooterDividerHider(int headerCount, int footerCount) {
            this.headerCount = headerCount;
            this.footerCount = footerCount;
        }

        @Override
        public boolean shouldHideDivider(int position, RecyclerView parent) {
            // With headerCount 2, footerCount 1 and 10 items, positions 0 and 1 are hidden, 8 and
            // 9 are hidden, and 2 to 7 are shown.
            if (headerCount != 0 && position < headerCount) {
                return true;
            }
            // Without a parent or adapter the count stays 0, so the check below hides every
            // position.
            int childCount = 0;
            if (parent != null && parent.getAdapter() != null) {
                childCount = parent.getAdapter().getItemCount();
            }
            if (position == childCount - footerCount - 1) {
                return true;
            }
            return position >= childCount - footerCount ? true : false;
        }
    }
}
