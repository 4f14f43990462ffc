/*
 * Holds one page of group file search hits and turns them into display data. The SerializedName
 * annotation maps the JSON key list to infoList for Gson. getFileInfoList parses each hit's
 * message paramJson into a KdFileInfo. getHighLightToShowForHtml turns a hit's highlight strings
 * into HTML with font color tags, cutting the front of the text when the file name would be
 * truncated in the middle.
 */
package com.galvonex.chatfile.data.response;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.chatfile.helper.TimeFormatter;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GFSearchResult implements IProguardKeeper, Serializable {

    public static final String HIGHLIGHT_PATTERN_LEFT = "<em class=\"highlight\">";

    public static final String HIGHLIGHT_PATTERN_RIGHT = "</em>";

    /**
     * 当前页
     */
    public int curPage;

    /**
     * 数量
     */
    public int count;

    /**
     * 是否存在下一页
     */
    public boolean hasMore;

    /**
     * 列表
     */
    @SerializedName("list")
    public List<GFSearchInfo> infoList = new ArrayList<>();
    /**
     * 搜索关键字
     */
    public String keyword;

    /**
     * 搜索过程中是否需要全部重置
     */
    public boolean needResetAll;

    /**
     * Uses only the first non-null entry; returns null for a null or empty list, and an empty
     * string when every entry is null.
     */
    public static String getHighLightToShowForHtml(List<String> highLightList, String fileNamme, TextView filenameView, int filenameWidth, int highlightColor) {
        String highlightText = "";
        if (highLightList != null && !highLightList.isEmpty()) {
            for (String temp : highLightList) {
                if (temp != null) {
                    int keywordStartIndex = temp.indexOf(HIGHLIGHT_PATTERN_LEFT);
                    // Example: if the tag starts at index 20 and the name gets middle ellipsis,
                    // showStart is 15, so three dots plus the text from index 15 are kept, leaving
                    // five characters before the tag.
                    if (keywordStartIndex > 10 && isTextTruncateAtMiddle(fileNamme, filenameView, filenameWidth)) {
                        int showStart = keywordStartIndex - 5;
                        String abbreviatePartText = "...";
                        highlightText = abbreviatePartText + temp.substring(showStart);
                    } else {
                        highlightText = temp;
                    }
                    break;
                }
            }
        } else {
            return null;
        }

        // replaceAll reads these patterns as regular expressions, but they hold no metacharacters,
        // so they match literally; the color is inserted as its decimal int.
        highlightText = highlightText.replaceAll(HIGHLIGHT_PATTERN_LEFT, "<font color='" + highlightColor + "'>");//html的字体颜色标签
        highlightText = highlightText.replaceAll(HIGHLIGHT_PATTERN_RIGHT, "</font>");
        return highlightText;
    }

    /**
     * 文本超出宽度是否是中间部分截断
     */
    private static boolean isTextTruncateAtMiddle(String fileName, TextView filenameView, int filenameWidth) {
        // Measures the name with the view's paint; any difference from TextUtils.ellipsize's
        // middle-truncated result at this width means it does not fit. An empty name gives false.
        boolean flag = false;
        if (!TextUtils.isEmpty(fileName)) {
            CharSequence subStr = TextUtils.ellipsize(fileName, filenameView.getPaint(), filenameWidth
                    , TextUtils.TruncateAt.MIDDLE);
            flag = !TextUtils.equals(fileName, (String) subStr);
        }
        return flag;
    }

    public static boolean isValueNotNull(JsonObject payload, String key) {
        return key != null && payload != null && !payload.isJsonNull() && payload.has(key) && !payload.get(key).isJsonNull();
    }

    public List<KdFileInfo> getFileInfoList() {
        List<KdFileInfo> fileList = new ArrayList<>();
        if (!ResourceUtils.isEmpty(infoList)) {
            for (GFSearchInfo info : infoList) {
                RecMessageItem recMessageItem = info.message;
                // Hits with no message or empty paramJson are skipped. Any exception, such as
                // Long.parseLong failing on a missing or non-numeric size, drops only that hit and
                // keeps the others.
                if (recMessageItem != null && !StringUtils2.isEmpty(recMessageItem.paramJson)) {
                    try {
                        JSONObject obj = new JSONObject(recMessageItem.paramJson);
                        String name = obj.optString("name");
                        String extName = obj.optString("ext");
                        String size = obj.optString("size");
                        String file_id = obj.optString("file_id");
                        KdFileInfo file = new KdFileInfo();
                        file.setFileId(file_id);
                        file.setFileExt(extName);
                        file.setFileLength(Long.parseLong(size));
                        file.setUploadDate(TimeFormatter.parseTimestamp(recMessageItem.sendTime));
                        if (info.person != null && !TextUtils.isEmpty(info.person.name)) {
                            file.setOwnerName(info.person.name);
                        }
                        file.setFileName(name);
                        if (info.highlight != null && !ResourceUtils.isEmpty(info.highlight)) {
                            file.setHighLightSpan(info.highlight);
                        }
                        fileList.add(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileList;
    }
}
