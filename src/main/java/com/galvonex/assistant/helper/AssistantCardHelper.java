/*
 * Static helpers for the assistant's chat cards: they pull the data JSON or URL out of Adaptive
 * Cards actions, load and cache a HostConfig from the app's assets, fill the label/value rows of a
 * flow card, and size a FAQ card between a collapsed and an expanded height. They also scroll a
 * RecyclerView to the position returned when a command is sent through RobotApi. The FAQ methods
 * share collapsedHeight and expandedHeight, which are computed once from the application context.
 * initFoldState decides whether the fold control appears at all, and updateExpandState then
 * switches between the two heights. hostConfig is a static cache that the first successful
 * getHostConfig call fills.
 */
package com.galvonex.assistant.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.melvenix.android.util.ScreenUtils;
import com.galvonex.assistant.adapter.provider.FlowCardProvider;
import com.galvonex.assistant.adapter.provider.SmartFaqProvider;
import com.galvonex.assistant.business.RobotApi;
import com.galvonex.assistant.net.items.VoiceResultItem;
import com.galvonex.assistant.net.model.SCardTypeFlowBean;
import com.galvonex.log.Logger;
import com.galvonex.utils.ViewSizer;

import io.adaptivecards.objectmodel.ActionType;
import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.objectmodel.OpenUrlAction;
import io.adaptivecards.objectmodel.SubmitAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

public class AssistantCardHelper {
    //returns the data json of a submit action, or null for any other action type
    public static String getSubmitData(BaseActionElement actionElement) {
        String data = null;
        if (actionElement.GetElementType() == ActionType.Submit) {
            SubmitAction submitAction = null;
            try {
                if (actionElement instanceof SubmitAction) {
                    submitAction = (SubmitAction) actionElement;
                } else {
                    submitAction = SubmitAction.dynamic_cast(actionElement);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (submitAction != null) {
                data = submitAction.GetDataJson();
            }
        }
        return data;
    }

    /**
     * Maps index 0 to 4 onto the five fixed rows, makes that row visible and writes the title into
     * its first text; any index above 4 is ignored.
     */
    private static void setLeftTitleItem(int index, String title, FlowCardProvider.ViewHolder viewHolder) {
        if (index == 0) {
            viewHolder.info0Row.setVisibility(View.VISIBLE);
            viewHolder.info0FirstText.setText(title);
        } else if (index == 1) {
            viewHolder.info1Row.setVisibility(View.VISIBLE);
            viewHolder.info1FirstText.setText(title);
        } else if (index == 2) {
            viewHolder.info2Row.setVisibility(View.VISIBLE);
            viewHolder.info2FirstText.setText(title);
        } else if (index == 3) {
            viewHolder.info3Row.setVisibility(View.VISIBLE);
            viewHolder.info3FirstText.setText(title);
        } else if (index == 4) {
            viewHolder.info4Row.setVisibility(View.VISIBLE);
            viewHolder.info4FirstText.setText(title);
        }
    }

    /**
     * Pairs leftTitle[i] with rightContent[i] in row i, and the two lists may differ in length.
     * For example, with 3 titles and 2 contents, rows 0 to 2 become visible and row 2 gets only
     * its first text. Only the first five entries of each list are shown.
     */
    public static void bindFlowCard(final FlowCardProvider.ViewHolder viewHolder, final SCardTypeFlowBean flowBean) {
        List<String> leftTitle = flowBean.getLeftTitle();
        List<String> rightContent = flowBean.getRightContent();
        if (leftTitle != null && leftTitle.size() > 0) {
            for (int i = 0; i < leftTitle.size(); i++) {
                String title = leftTitle.get(i);
                setLeftTitleItem(i, title, viewHolder);
            }
        }
        if (rightContent != null && rightContent.size() > 0) {
            for (int i = 0; i < rightContent.size(); i++) {
                String content = rightContent.get(i);
                setRightContentItem(i, content, viewHolder);
            }
        }
    }

    /**
     * The cast requires cardContainer to sit in a LinearLayout, and reassigning the params makes
     * the new height take effect in the next layout pass.
     */
    private static void setHolderHeight(SmartFaqProvider.ViewHolder holder, int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.cardContainer.getLayoutParams();
        layoutParams.height = height;
        holder.cardContainer.setLayoutParams(layoutParams);
    }

    /**
     * jumpToTop picks sendCommandSilently over sendCommand. The returned data index plus the
     * header count gives the adapter position, scrolled to the top with offset 0. For example,
     * index 4 with 1 header scrolls to 5, and -1 with 1 header gives 0, which falls back to the
     * top of the list.
     */
    public static void scrollToItem(RobotApi api, VoiceResultItem voiceResultItem, HeaderAndFooterRecyclerViewAdapter adapter, LinearLayoutManager manager, boolean jumpToTop) {
        int itemPostion = -1;
        if (jumpToTop) {
            itemPostion = api.sendCommandSilently(voiceResultItem);
        } else {
            itemPostion = api.sendCommand(voiceResultItem);
        }
        int finalPostion = itemPostion + adapter.getHeaderViewsCount();
        if (finalPostion > 0) {
            manager.scrollToPositionWithOffset(finalPostion, 0);
        } else {
            manager.scrollToPosition(0);
        }
    }

    /**
     * Same index-to-position conversion as scrollToItem, but when the position is 0 or less
     * nothing is scrolled at all.
     */
    public static void scrollToItemById(RobotApi api, String msgSdkId, String msgBusinessId, HeaderAndFooterRecyclerViewAdapter adapter, LinearLayoutManager manager) {
        int itemPostion = -1;
        itemPostion = api.sendText(msgSdkId, msgBusinessId, null);
        int finalPostion = itemPostion + adapter.getHeaderViewsCount();
        if (finalPostion > 0) {
            manager.scrollToPositionWithOffset(finalPostion, 0);
        }
    }

    /**
     * Pixel values are computed once at class load (300dp collapsed, 534dp maximum expanded), so
     * the application context must be available before this class is first touched.
     */
    private static final int collapsedHeight = ScreenUtils.dip2px(MelvenixApplication.getContext(), 300);
    private static final int expandedHeight = ScreenUtils.dip2px(MelvenixApplication.getContext(), 534);


    /**
     * When expanding, the measured content height is capped at expandedHeight. At density 3 the
     * cap is 1602px, so content of 1200px stays 1200 and content of 2000px becomes 1602.
     * Collapsing always goes back to collapsedHeight, which is 900px at that density.
     */
    public static void updateExpandState(boolean isExpand, SmartFaqProvider.ViewHolder holder) {
        if (isExpand) {
            setHolderHeight(holder, Math.min(measureContentHeight(holder), expandedHeight));
            holder.expandText.setText(R.string.tip_click_back);
            holder.expandIcon.setImageResource(R.drawable.btn_up_normal);
        } else {
            setHolderHeight(holder, collapsedHeight);
            holder.expandText.setText(R.string.xlistview_footer_hint_normal);
            holder.expandIcon.setImageResource(R.drawable.btn_down_normal);
        }
    }

    /**
     * Same cast pattern as getSubmitData, applied to OpenUrl actions; any other action type, or a
     * failed cast, returns null.
     */
    public static String getOpenUrl(BaseActionElement actionElement) {
        String openUrl = null;
        if (actionElement.GetElementType() == ActionType.OpenUrl) {
            OpenUrlAction openUrlAction = null;
            try {
                if (actionElement instanceof OpenUrlAction) {
                    openUrlAction = (OpenUrlAction) actionElement;
                } else {
                    openUrlAction = OpenUrlAction.dynamic_cast(actionElement);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (openUrlAction != null) {
                openUrl = openUrlAction.GetUrl();
            }
        }
        return openUrl;
    }

    /**
     * Mirror of setLeftTitleItem that writes into each row's second text instead, so a row is
     * visible as soon as either side has an entry.
     */
    private static void setRightContentItem(int index, String content, FlowCardProvider.ViewHolder viewHolder) {
        if (index == 0) {
            viewHolder.info0Row.setVisibility(View.VISIBLE);
            viewHolder.info0SecondText.setText(content);
        } else if (index == 1) {
            viewHolder.info1Row.setVisibility(View.VISIBLE);
            viewHolder.info1SecondText.setText(content);
        } else if (index == 2) {
            viewHolder.info2Row.setVisibility(View.VISIBLE);
            viewHolder.info2SecondText.setText(content);
        } else if (index == 3) {
            viewHolder.info3Row.setVisibility(View.VISIBLE);
            viewHolder.info3SecondText.setText(content);
        } else if (index == 4) {
            viewHolder.info4Row.setVisibility(View.VISIBLE);
            viewHolder.info4SecondText.setText(content);
        }
    }

    /**
     * Filled lazily by getHostConfig; it stays null while loading fails, so each later call tries
     * again.
     */
    private static HostConfig hostConfig;

    /**
     * Reads the asset cardUI.json as UTF-8, one line at a time, rejoining the lines with newlines
     * before deserializing. Any exception, such as a missing asset or a parse error, is logged and
     * null is returned.
     */
    private static HostConfig loadHostConfig(Context context) {
        InputStream jsonStream = null;
        BufferedReader bufferedReader = null;
        HostConfig result = null;
        try {
            jsonStream = context.getAssets().open("cardUI.json");
            StringBuilder jsonString = new StringBuilder();
            bufferedReader = new BufferedReader(new InputStreamReader(jsonStream, StandardCharsets.UTF_8));
            for (String line; (line = bufferedReader.readLine()) != null; ) {
                jsonString.append(line).append("\n");
            }
            bufferedReader.close();
            jsonStream.close();
            String hostConfigJSON = jsonString.toString();
            // An empty asset skips deserialization and leaves the result null.
            if (!TextUtils.isEmpty(hostConfigJSON)) {
                result = HostConfig.DeserializeFromString(hostConfigJSON);
            }
        } catch (Exception e) {
            Logger.e("fetchHostConfig", e.getMessage());
        } finally {
            // Closes the streams again here so they are released even when reading or parsing
            // threw before the closes in the try block.
            try {
                if (jsonStream != null) {
                    jsonStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the cached config and reloads only while it is null.
     */
    public static HostConfig getHostConfig(Context context) {
        if (hostConfig == null) {
            hostConfig = loadHostConfig(context);
        }
        return hostConfig;
    }

    /**
     * Content at least as tall as collapsedHeight is clamped to it, and the gap, the more area and
     * an expand control wired to the holder as click listener are shown. Shorter content wraps and
     * hides these views, so nothing can be expanded. For example, at density 3, content of 850px
     * is under 900 and wraps.
     */
    public static void initFoldState(SmartFaqProvider.ViewHolder holder) {
        int originHeight = measureContentHeight(holder);
        if (originHeight >= collapsedHeight) {
            setHolderHeight(holder, collapsedHeight);
            holder.guessGap.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.expandText.setText(R.string.xlistview_footer_hint_normal);
            holder.expandIcon.setImageResource(R.drawable.btn_down_normal);
            holder.expandLayout.setOnClickListener(holder);
        } else {
            setHolderHeight(holder, LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.guessGap.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both null and a size of 0 give false.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && collection.size() > 0;
    }

    /**
     * The width is limited to the screen width minus 40dp, and the height is UNSPECIFIED, so the
     * container reports its full natural height whatever height its layout params currently hold.
     */
    private static int measureContentHeight(SmartFaqProvider.ViewHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(ViewSizer.getScreenWidth(MelvenixApplication.getContext()) -
                ScreenUtils.dip2px(MelvenixApplication.getContext(), 40), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.cardContainer.measure(widthSpec, heightSpec);
        return holder.cardContainer.getMeasuredHeight();
    }
}
