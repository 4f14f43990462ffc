/*
 * Builds and drives the chat input's bottom panel, which has two faces: a paged grid of function
 * items and an emotion picker. The constructor finds the panel views in the activity, wires
 * emotion taps into the EditText or the pick listener, sizes both faces with adjustHeight, then
 * calls setup. setup builds the grid pages from the app-item map, or from the emotion map when
 * that is null or empty, and adds one indicator dot per page. show and hide switch visibility and
 * report each change to the ViewStateListener. Grid taps come back through onClick, which resolves
 * the tapped item from view tags before notifying the item click listener.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.item.ResourceEmotionItem;
import com.melvenix.android.ui.activity.EmotionEditActivity;
import com.melvenix.android.ui.adapter.FunctionItemAdapter;
import com.melvenix.android.ui.adapter.MyPagerAdapter;
import com.melvenix.android.ui.model.CustomEmotionModel;
import com.melvenix.android.ui.view.emotion.EmotionItemSelectListener;
import com.melvenix.android.ui.view.emotion.EmotionPackageViewPager;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.domain.AppItem;
import com.galvonex.im.recentemoji.RecentEmojiManager;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.log.Logger;
import com.galvonex.ui.adapter.SessionFuncAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FunctionPanel implements View.OnClickListener {

    /**
     * Four columns and a page of 2 * 4 = 8 cells give two rows per page, which fits the 192dp grid
     * height set in createPages.
     */
    private final int gridColumns = 4;
    private final int firstPageIndex = 0;
    private final int pageSize = 2 * gridColumns;
    private int gridSpacing;

    private FrameLayout functionLayout;
    private LinearLayout padLayout;
    private EmotionPackageViewPager emotionViewPager;
    private ViewPager viewPager;

    private View.OnClickListener extraClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private EmotionPickListener emotionPickListener;
    private ViewStateListener panelListener;

    private EditText editText;
    private Activity activity;
    private LinkedHashMap emotionMap;
    private LinkedHashMap packageMap;
    private SessionFuncAdapter packageAdapter;
    /**
     * Holds the adapter of every app-item page, in page order, so refreshApps can redraw them all;
     * it stays empty when pages are built from the emotion map.
     */
    private final ArrayList<SessionFuncAdapter> packageAdapters = new ArrayList<SessionFuncAdapter>();
    /**
     * Written by createPages and read by createIndicatorDots, so it is only valid after
     * createPages has run.
     */
    private int pageCount = 0;
    /**
     * Last page reported by the pager; showFunctionPanel uses it to redraw the dots when the panel
     * is shown again.
     */
    private int currentPage = 0;


    /**
     * The view lookups must come first, because adjustHeight and setup both work on the views
     * found here and on the activity.
     */
    public FunctionPanel(Activity act, EditText editText,
                         LinkedHashMap<Integer, Pair<Integer, String>> emotionMap,
                         LinkedHashMap<String, Pair<String, AppItem>> packageMap,
                            boolean isPennel) {
        this.activity = act;
        this.padLayout = (LinearLayout) act.findViewById(R.id.session_function_item_padlayout);
        this.functionLayout = (FrameLayout) act.findViewById(R.id.session_function_item_layout);
        this.viewPager = (ViewPager) act.findViewById(R.id.session_function_item_vPager);
        this.gridSpacing = DensityUtils.dip2px(activity, 12f);
        this.emotionViewPager = (EmotionPackageViewPager) act.findViewById(R.id.epp_emotion);
        this.emotionViewPager.setItemClickListener(new EmotionItemSelectListener() {
            @Override
            public void onEmotionItemSelected(View v, int sectionPosition, int index, EmotionItem data) {

                Logger.debug("jdoe", "FuncPanelView, exprViewPager onItemClick, position = " + index + ", data = " + data);
                // Section 0 holds the built-in emoji, section 1 the user's custom emotions and
                // section 2 a third set; taps in any other section are ignored.
                if (sectionPosition == 0) {
                    // 类型 -2 为删除键，其余插入表情文本
                    if (data.getType() != -2) {
                        String code = data.getInfo();
                        if (code == null) {
                            code = "";
                        }
                        // The selection start and end can arrive in either order, so min and max
                        // are taken before replacing; with no selection both are the cursor and
                        // the code is simply inserted there.
                        int start = FunctionPanel.this.editText.getSelectionStart();
                        int end = FunctionPanel.this.editText.getSelectionEnd();
                        FunctionPanel.this.editText.getText().replace(Math.min(start, end), Math.max(start, end), code);
                        // Only resource-backed emoji are recorded as recently used; the record
                        // runs on the RxJava io scheduler and its result is not observed.
                        if (data instanceof ResourceEmotionItem) {
                            String emojiKey = data.getInfo();
                            RecentEmojiManager.getInstance()
                                    .recordUse(Me.get().userId, emojiKey)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribe();
                        }
                    } else if (FunctionPanel.this.extraClickListener != null) {
                        // The delete key is not handled here; it is passed on to the extra click
                        // listener, if one is set, with the tapped view.
                        FunctionPanel.this.extraClickListener.onClick(v);
                    }
                } else if (sectionPosition == 1) {
                    // 类型 -1 为进入表情编辑
                    if (data.getType() == -1) {
                        // The edit entry opens EmotionEditActivity and returns, so no emotion is
                        // reported as picked.
                        ActivityIntentTools.openActivity(FunctionPanel.this.activity, EmotionEditActivity.class);
                        return;
                    }
                    FunctionPanel.this.emotionPickListener.onEmotionPicked(data.getInfo(), data.getFileId(), data.getName());
                } else if (sectionPosition == 2) {
                    // The first argument joins name and info with a colon, and info is passed
                    // again as the third argument in place of the name.
                    FunctionPanel.this.emotionPickListener.onEmotionPicked(data.getName() + ":" + data.getInfo(), data.getFileId(), data.getInfo());
                }
            }
        });
        // The emotion listener reads this field only when an item is tapped, so assigning it after
        // the listener is registered still works.
        this.editText = editText;
        this.emotionMap = emotionMap;
        this.packageMap = packageMap;
        adjustHeight();
        setup();
    }


    /**
     * Order matters: createPages sets pageCount, which createIndicatorDots needs to decide how
     * many dots to add, and updateDots then marks page 0 as selected.
     */
    private void setup() {
        MyPagerAdapter exprAdapter = new MyPagerAdapter(activity, createPages());
        viewPager.setAdapter(exprAdapter);
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        viewPager.setCurrentItem(firstPageIndex);
        createIndicatorDots();
        updateDots(0, R.id.session_function_item_imageDot);
    }


    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            // Stored so that re-showing the function panel marks the same page's dot.
            currentPage = page;
            updateDots(page, R.id.session_function_item_imageDot);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * The function pad is made INVISIBLE rather than GONE, so it keeps its place in the layout
     * while the emotion pager covers it.
     */
    private void showEmotionPanel() {
        functionLayout.setVisibility(View.VISIBLE);
        emotionViewPager.setVisibility(View.VISIBLE);
        padLayout.setVisibility(View.INVISIBLE);
        if (panelListener != null) {
            panelListener.onVisibilityChanged(true);
            panelListener.onExpandChanged(false);
        }
    }

    private void showFunctionPanel() {
        functionLayout.setVisibility(View.VISIBLE);
        emotionViewPager.setVisibility(View.INVISIBLE);
        padLayout.setVisibility(View.VISIBLE);
        if (panelListener != null) {
            panelListener.onVisibilityChanged(false);
            panelListener.onExpandChanged(true);
        }
        updateDots(currentPage, R.id.session_function_item_imageDot);
    }

    /**
     * Every page reads the next entries from one iterator shared across pages, so the pages take
     * consecutive slices of the map in insertion order; with 10 entries and 8 per page, ceil(10 /
     * 8) = 2 pages hold 8 and 2 items. An empty source map gives zero pages.
     */
    private ArrayList<View> createPages() {
        GridView gridView = null;
        BaseAdapter emotionAdapter = null;
        LinkedHashMap emotionSubMap = null;
        int nEmotionSize = 0;
        int tempSize = 0;
        int totalCount = packageMap != null && packageMap.size() > 0 ? packageMap.size() : emotionMap.size();
        pageCount = (int) Math.ceil(((float) totalCount) / pageSize);
        ArrayList<View> views = new ArrayList<View>();
        Iterator<Map.Entry<String, Pair<String, AppItem>>> entryIterator = null;
        if (packageMap != null && packageMap.size() > 0) {
            entryIterator = packageMap.entrySet().iterator();
        } else {
            entryIterator = emotionMap.entrySet().iterator();
        }

        for (int i = 0; i < pageCount; i++) {
            FrameLayout parent = new FrameLayout(activity);
            parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            gridView = new GridView(activity);
            parent.addView(gridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(activity, 192), Gravity.CENTER));
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(gridSpacing);
            gridView.setNumColumns(gridColumns);
            gridView.setSelector(activity.getResources().getDrawable(R.drawable.transparent_background));

            emotionSubMap = new LinkedHashMap();

            nEmotionSize = packageMap != null && packageMap.size() > 0 ? packageMap.size() : emotionMap.size();
            // Runs from i * pageSize up to (i + 1) * pageSize or the map size, whichever comes
            // first; on the last page of 10 items that is cells 8 and 9 only.
            for (tempSize = i * pageSize; tempSize < nEmotionSize && tempSize < (i + 1) * pageSize; tempSize++) {
                if (entryIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) entryIterator.next();
                    emotionSubMap.put(entry.getKey(), entry.getValue());
                }
            }
            // Grid cells get this panel as their click listener, so taps arrive in onClick.
            if (packageMap != null && packageMap.size() > 0) {
                // Reassigned for every page; every page's adapter is also kept in packageAdapters,
                // which is what refreshApps refreshes.
                packageAdapter = new SessionFuncAdapter(activity, emotionSubMap, this);
                packageAdapters.add(packageAdapter);
                emotionAdapter = packageAdapter;
            } else {

                emotionAdapter = new FunctionItemAdapter(activity, emotionSubMap, this);
            }
            gridView.setAdapter(emotionAdapter);
            views.add(parent);
        }

        return views;
    }

    /**
     * Clears any old dots first; with fewer than two pages no dots are added, and updateDots then
     * has no children to mark.
     */
    private void createIndicatorDots() {
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.session_function_item_imageDot);
        layout.removeAllViews();

        if (pageCount < 2) {
            return;
        }
        Drawable dotSelected = this.activity.getResources().getDrawable(R.drawable.message_btn_display_press);
        // Dots are sized from the selected drawable's intrinsic width, with half that width as the
        // margin on each side.
        int dimen = dotSelected.getIntrinsicWidth();
        ImageView[] dots = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            dots[i] = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimen, dimen);
            params.setMargins(dimen / 2, 0, dimen / 2, 0);

            dots[i].setLayoutParams(params);
            layout.addView(dots[i]);
        }
    }

    /**
     * Marks the dot at index page with the pressed image and every other dot with the normal one;
     * a page outside the dot range leaves all dots normal.
     */
    private void updateDots(int page, int id) {
        LinearLayout layout = (LinearLayout) activity.findViewById(id);
        for (int i = 0; i < layout.getChildCount(); i++) {
            ImageView img = (ImageView) layout.getChildAt(i);
            if (i == page) {
                img.setImageResource(R.drawable.message_btn_display_press);
            } else {
                img.setImageResource(R.drawable.message_btn_display_normal);
            }
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setEmotionPickListener(EmotionPickListener emotionPickListener) {
        this.emotionPickListener = emotionPickListener;
    }

    public void setPanelListener(ViewStateListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Only asks CustomEmotionModel to sync custom emotions; nothing in this panel itself is
     * changed.
     */
    public void clearCustomEmotion() {
        CustomEmotionModel.getInstance().syncCustomEmotions();
    }

    /**
     * Both the outer layout and the emotion pager must be visible, so after hide sets the outer
     * layout to GONE this returns false whatever the pager's own visibility is.
     */
    public boolean isEmotionShowing() {
        if (this.functionLayout.getVisibility() == View.VISIBLE
                && this.emotionViewPager.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    public boolean isFunctionShowing() {
        if (this.functionLayout.getVisibility() == View.VISIBLE
                && this.padLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Only the app-item adapters are refreshed; pages built from the emotion map use
     * FunctionItemAdapter and are not touched.
     */
    public void refreshApps() {
        for (SessionFuncAdapter adapter : packageAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the guessed soft keyboard height with a floor of 240dp; at density 2 the floor is
     * 480px, so a guess of 300px becomes 480px and a guess of 600px stays. Both faces get the same
     * height.
     */
    public void adjustHeight() {
        int softInputHeight = MsgChgTimestamps.getGuessSoftKBHeight();
        softInputHeight = Math.max(softInputHeight, DensityUtils.dip2px(activity, 240));
        padLayout.getLayoutParams().height = softInputHeight;
        padLayout.setLayoutParams(padLayout.getLayoutParams());
        emotionViewPager.getLayoutParams().height = softInputHeight;
        emotionViewPager.setLayoutParams(emotionViewPager.getLayoutParams());
    }

    public void setExtraClickListener(View.OnClickListener extraClickListener) {
        this.extraClickListener = extraClickListener;
    }

    /**
     * Only the outer layout is hidden; the children keep their visibility, so the next show call
     * sees nothing as showing and reapplies its layout and listener calls.
     */
    public void hide() {
        functionLayout.setVisibility(View.GONE);
        if (panelListener != null) {
            panelListener.onVisibilityChanged(false);
            panelListener.onExpandChanged(false);
        }
    }

    public boolean isShow() {
        return functionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Calls made before an item click listener is set do nothing, including opening app URLs and
     * analytics.
     */
    @Override
    public void onClick(View arg0) {
        if (itemClickListener != null) {
            Integer resId = null;
            String sessionFuncType = null;
            // The tag is either a string resource id directly, or a view whose own tag is a string
            // resource id or an AppItem.
            if (arg0.getTag() instanceof Integer) {
                resId = (Integer) arg0.getTag();
            } else if (arg0.getTag() instanceof View) {
                if (((View) arg0.getTag()).getTag() instanceof Integer) {
                    resId = (Integer) ((View) arg0.getTag()).getTag();
                } else if (((View) arg0.getTag()).getTag() instanceof AppItem) {
                    AppItem appItem = (AppItem) ((View) arg0.getTag()).getTag();
                    // An app item is opened through its URL and reported only to analytics; the
                    // item click listener is not called for it.
                    SchemeRouter.openAppUrl(appItem);
                    sessionFuncType = appItem.getAppName();
                }
            }
            if (resId != null) {
                // The resource id is passed as the item position and the view id as the row id;
                // the same resource id is then resolved to a string for the analytics event.
                itemClickListener.onItemClick(null, arg0, resId, arg0.getId());
                sessionFuncType = MelvenixApplication.getContext().getString(resId.intValue());
            }
            // Nothing is traced when no name could be resolved, for example when the tag is of
            // another type.
            if (!TextUtils.isEmpty(sessionFuncType)) {
                AnalyticsUtils.traceEvent("session_panel_item", sessionFuncType);
            }
        }
    }

    public void show() {
        show(0);
    }

    /**
     * Type 1 shows emotions and type 0 shows functions; any other value is ignored. Nothing
     * happens when the requested face is already showing, so listeners are not notified twice.
     */
    public void show(int showType) {
        if (showType == 1) {
            if (!isEmotionShowing()) {
                showEmotionPanel();
            }
        } else if (showType == 0) {
            if (!isFunctionShowing()) {
                showFunctionPanel();
            }
        }
    }

    public static interface EmotionPickListener {
        /**
         * The second argument is filled from the item's file id.
         */
        public void onEmotionPicked(String info, String net_url, String name);

    }
}
