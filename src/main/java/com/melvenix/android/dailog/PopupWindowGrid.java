/*
 * Shows share options as a grid in a popup near an anchor view, at most six columns wide. show
 * hands off to showPopupWindow. While the popup is open, that method marks the first child of the
 * enclosing chat bubble as selected. It also sizes the popup from the row count and fills the grid
 * through an adapter over the options. It then places the popup above or below the touch point
 * saved on the anchor. Tapping an item runs that item's listener first and then dismisses the
 * popup.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.graphics.Point;
import androidx.core.widget.PopupWindowCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.view.ChatMsgBubbleView;
import com.galvonex.im.group.setting.ui.SimpleGridView;

import java.util.List;

public class PopupWindowGrid
{
  private Context mContext;
  
  public PopupWindowGrid(Context mContext)
  {
    this.mContext = mContext;
  }
  
  private void showPopupWindow(View scaleView, final List<ShareOtherDialog.ShareItem> options) {
    ViewGroup container = findBubbleContainer(scaleView);
    
    View firstBubbleView = null;
    // Only the first child of the bubble container is highlighted, and onDismiss clears it again.
    if ((container != null) && (container.getChildCount() > 0)) {
      firstBubbleView = container.getChildAt(0);
      firstBubbleView.setSelected(true);
    }
    final View finalFirstBubbleView = firstBubbleView;
    final int count = options.size();
    
    int maxColumnCount = 6;
    // Example: 8 options give 6 columns and 8 / 6 + 1 = 2 rows; 6 options give 6 columns and 1
    // row.
    int columnCount = Math.min(maxColumnCount, count);
    
    int rowCount = count / columnCount + (count % columnCount == 0 ? 0 : 1);
    int popupHeight = calculatePopupHeight(rowCount);
    
    View content = View.inflate(scaleView.getContext(), R.layout.popup_chat_msg_long_click, null);
    // A width of -1 is MATCH_PARENT, and the true flag makes the popup focusable.
    final PopupWindow popupWindow = new PopupWindow(content, -1, popupHeight, true);
    popupWindow.setBackgroundDrawable(
      this.mContext.getResources().getDrawable(
      R.color.transparent));
    
    SimpleGridView gridView = (SimpleGridView)content.findViewById(R.id.grid);
    
    DisplayMetrics dm = scaleView.getContext().getResources().getDisplayMetrics();
    // The screen width is turned into dp so it can be compared with the grid width in dp below,
    // leaving a 32 dp margin.
    int screenWidth = (int)(dm.widthPixels / dm.density);
    int maxWidth = screenWidth - 32;
    ViewGroup.LayoutParams lp = gridView.getLayoutParams();
    // Each column is 54 dp wide. Example: 6 columns ask for 324 dp, capped at the screen width in
    // dp minus 32.
    lp.width = dpToPx(scaleView.getContext(), Math.min(columnCount * 54, maxWidth));
    gridView.setLayoutParams(lp);
    gridView.setNumColumns(columnCount);
    gridView.setLineSpacePx(dpToPx(this.mContext, 24));
    gridView.setAdapter(new SimpleGridView.GridAdapter()
    {
      @Override
      public int getCount() {
        return count;
      }
      
      @Override
      public View createItemView(final int position, ViewGroup parent)
      {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_msg_long_click, parent, false);
        final ShareOtherDialog.ShareItem option = options.get(position);
        itemView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v) {
            // The option's listener runs before the dismiss, so it still sees the popup open.
            option.clickListener.onClick(v);
            popupWindow.dismiss();
          }
        });
        TextView textView = (TextView)itemView.findViewById(R.id.text);
        textView.setText(PopupWindowGrid.this.mContext.getString(option.labelRes));
        ImageView itemImageView = (ImageView)itemView.findViewById(R.id.image);
        itemImageView.setImageResource(option.iconRes);
        return itemView;
      }
      
    });
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss() {
        if (finalFirstBubbleView != null) {
          finalFirstBubbleView.setSelected(false);
        }
      }
    });
    Point actionDownXY = (Point)scaleView.getTag(R.id.tag_action_down_raw_xy);
    int offset = dpToPx(scaleView.getContext(), 16);
    // With a saved touch point, the popup goes 16 dp above it when its top stays at or below y 0;
    // otherwise it goes 16 dp below it, with a downward animation.
    if (actionDownXY != null)
    {
      int y = actionDownXY.y - popupHeight - offset;
      if (y >= 0) {
        popupWindow.setAnimationStyle(R.style.popup_float_up_appear);
        popupWindow.showAtLocation(scaleView, 0, 0, y);
      } else {
        y = actionDownXY.y + offset;
        popupWindow.setAnimationStyle(R.style.popup_float_down_appear);
        popupWindow.showAtLocation(scaleView, 0, 0, y);
      }
    } else {
      // Without a saved touch point, the popup drops down from the anchor aligned to its start
      // edge; 8388611 is the value of Gravity.START.
      PopupWindowCompat.showAsDropDown(popupWindow, scaleView, 0, 0, 8388611);
    }
  }
  
  /**
   * Sums the fixed dp parts and converts them once. Example: 2 rows give 32 + 84 + 24 + 30 + 2 =
   * 172 dp.
   */
  private int calculatePopupHeight(int rowCount) {
    int gridViewVPadding = 32;
    
    int rowHeight = 42;
    
    int rowVPadding = 24;
    
    int rowSpace = (rowCount - 1) * rowVPadding;
    int flagImageViewHeight = 30;
    int offset = 2;
    return dpToPx(this.mContext, gridViewVPadding + rowHeight * rowCount + rowSpace + flagImageViewHeight + offset);
  }
  
  /**
   * Walks up the parents until it finds a ChatMsgBubbleView, and returns null on reaching a parent
   * that is not a View.
   */
  private ViewGroup findBubbleContainer(View view)
  {
    if ((view.getParent() instanceof ChatMsgBubbleView)) {
      return (ViewGroup)view.getParent();
    }
    if ((view.getParent() != null) && ((view.getParent() instanceof View))) {
      return findBubbleContainer((View)view.getParent());
    }
    return null;
  }
  
  /**
   * Adding 0.5 before truncating rounds to the nearest pixel. Example: 3 dp at density 1.5 gives
   * 4.5 + 0.5 = 5 px.
   */
  private static int dpToPx(Context context, int dp)
  {
    float density = context.getResources().getDisplayMetrics().density;
    return (int)(dp * density + 0.5F);
  }
  
  public void show(View anchor, List<ShareOtherDialog.ShareItem> options) {
    showPopupWindow(anchor, options);
  }
}
