/*
 * Static helpers for the chat file screens: measuring tab titles at 17sp, centring the two tabs
 * and sizing their indicator, building highlighted search text, opening the per-owner file list,
 * and checking whether the user may act on a file. createTabs puts the file tab at index 0 and the
 * media tab at index 1, and adjustTabLayout relies on that order.
 */
package com.galvonex.chatfile.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.chatfile.data.FileTab;
import com.galvonex.chatfile.data.MediaTab;
import com.galvonex.chatfile.data.response.GFSearchResult;
import com.galvonex.chatfile.history.myallfile.MyAllFilesActivity;
import com.galvonex.chatfile.ui.adapter2.GroupFilePageAdapter;
import com.galvonex.utils.ViewSizer;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天文件工具类
 */
public class ChatFileCheck {

    /**
     * Converts the measured px width of tab i's title to dp before returning it.
     */
    public static int getTabTextWidth(CommonTabLayout tabLayout,int i){
        String text= tabLayout.getTitleView(i).getText().toString();
        int width = measureTextWidth(text);
        return DensityUtils.px2dip(MelvenixApplication.getContext(), width);
    }


    /**
     * 构建高亮显示文字
     * @param keyword 搜索关键字
     */
    public static CharSequence buildHighlightText(List<String> list,String keyword,TextView keywordTextView,int lines){
        String hightKeyword = GFSearchResult.getHighLightToShowForHtml(list,
                keyword,
                keywordTextView,
                lines,
                ResourcesCompat.getColor(MelvenixApplication.getContext().getResources(), R.color.theme_fc18,null));
        // A null highlight result becomes an empty string, so Html.fromHtml always receives text.
        return Html.fromHtml(hightKeyword == null ? "" : hightKeyword);
    }

    public static void openMyAllFiles(Activity activity, KdFileInfo fileInfo,
                               String groupId) {
        Intent intent = new Intent(activity, MyAllFilesActivity.class);
        intent.putExtra("extra_groupid",groupId);
        intent.putExtra("extra_user_name", fileInfo.getOwnerName());
        intent.putExtra("extra_user_id", fileInfo.getOwnerId());
        activity.startActivity(intent);
    }

    /**
     * 调整 TabLayout 的左边距，使两个标签文字整体居中
     */
    public static void adjustTabLayout(CommonTabLayout tabLayout,
                                       ArrayList<CustomTabEntity> tabEntities) {

        int fileTextWidth = measureTextWidth(tabEntities.get(0).getTabTitle());
        int mediaTextWidth = measureTextWidth(tabEntities.get(1).getTabTitle());

        // Each tab gets a 100dp slot with its title centred inside it, which leaves (slot - text)
        // / 2 spare on each side.
        int maxTextWidth = DensityUtils.dip2px(MelvenixApplication.getContext(), 100);

        int leftMarginPx = Math.round((maxTextWidth - fileTextWidth) *1.0f /2);
        int rightMarginPx = Math.round((maxTextWidth - mediaTextWidth) *1.0f /2);

        // This is the span from the first title's left edge to the second title's right edge. At
        // 1px per dp, titles of 40 and 60 give margins of 30 and 20, so the span is 200 - 30 - 20
        // = 150.
        int currentTextWidth = maxTextWidth*2 - leftMarginPx - rightMarginPx;

        int screenWidth = ViewSizer.getScreenWidth(MelvenixApplication.getContext());
        // Centres that span on screen: on a 360px screen, (360 - 150) / 2 - 30 = 75, so the first
        // title starts at 105 and the second ends at 255, which is 105 from the right edge. A
        // title wider than 100dp gives a negative margin.
        int diff = (screenWidth - currentTextWidth)/2- leftMarginPx;

        // The parent must be a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        params.leftMargin = diff;
        tabLayout.setLayoutParams(params);
    }

    /**
     * 文件列表项能否操作该文件
     * @return 仅限单聊且是自己的文件
     */
    public static boolean canOperate(KdFileInfo fileInfo,String currentGroupId) {
        // Both must hold: the logged-in user owns the file, and the cached group is a single chat.
        return isOwnFile(fileInfo) && isSingleChatGroup(currentGroupId);
    }

    /**
     * 是否全选
     */
    public static boolean isAllChecked(GroupFilePageAdapter fileAdapter) {
        // Starts true, so a null adapter or one with no pages counts as all checked. Otherwise the
        // first page that is not fully selected stops the loop with false.
        boolean allSelected = true;
        if (fileAdapter != null && fileAdapter.getCount() > 0) {
            for (int i = 0; i < fileAdapter.getCount(); i++) {
                if (!fileAdapter.getFragment(i).isAllSelected()) {
                    allSelected = false;
                    break;
                }
            }
        }
        return allSelected;
    }

    public static ArrayList<CustomTabEntity> createTabs() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        tabEntities.add(new FileTab());
        tabEntities.add(new MediaTab());
        return tabEntities;
    }

    public static void updateIndicatorWidth(CommonTabLayout tabLayout) {
        int width = getTabTextWidth(tabLayout, tabLayout.getCurrentTab());
        tabLayout.setIndicatorWidth(width);
    }


    public static int measureTextWidth(String fileText) {
        // Results are in px; a null string throws NullPointerException.
        float textSize = DensityUtils.sp2px(MelvenixApplication.getContext(),17);
        Paint textPaint =new Paint();
        textPaint.setTextSize(textSize);
        return Math.round(textPaint.measureText(fileText,0,fileText.length()));
    }

    /**
     * 是否是单聊群
     */
    public static boolean isSingleChatGroup(String groupId) {
        Group group = Cache.loadGroup(groupId);
        return group!=null && group.isSingleChat();
    }

    /**
     * 是否是文件所有者
     */
    public static boolean isOwnFile(KdFileInfo fileInfo) {
        // A null fileInfo or an empty owner id returns false before any comparison is made.
        return fileInfo != null  && !TextUtils.isEmpty(fileInfo.getOwnerId()) && TextUtils.equals(fileInfo.getOwnerId(), Me.get().getUserId());
    }

    public static boolean isImageFile(KdFileInfo tag) {
        // A file is an image when ImageUitls.computeMode picks the image icon for its extension;
        // tag must not be null.
        return ImageUitls.computeMode(tag.getFileExt(), false) == R.drawable.v10_file_icon_image;
    }

}
