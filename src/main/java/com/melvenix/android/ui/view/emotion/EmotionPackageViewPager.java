/*
 * Builds a paged emotion picker: a horizontal tab strip (a RecyclerView) and a ViewPager are kept
 * in step, and each page is a grid showing one EmotionSet. Pages come from EmotionDataManager,
 * with an optional recent set placed at page 0 ahead of them. The recent list is observed through
 * RecentEmojiManager LiveData, and Otto bus events reload the group list. Weak references to the
 * live recent and custom grids let both updates refresh those grids directly. Each grid adapter
 * handles touches on its cells itself: a short tap reports the item through
 * EmotionItemSelectListener, and a press held for 650 ms opens a popup that follows the finger.
 */
package com.melvenix.android.ui.view.emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.squareup.otto.Subscribe;
import com.melvenix.android.event.EmotionChangedEvent;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.item.ResourceEmotionItem;
import com.melvenix.android.data.manager.EmotionDataManager;
import com.melvenix.android.data.emoticon.item.CustomEmotionSet;
import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.melvenix.android.data.emoticon.item.RecentEmotionSet;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.adapter.EmotionTabAdapter;
import com.melvenix.android.ui.model.CustomEmotionModel;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.im.recentemoji.RecentEmojiManager;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmotionPackageViewPager extends FrameLayout {
    /**
     * Read from the emotionPackageType attribute, defaulting to 0. A value of 1 loads only the
     * basic set, and onEmotionChange reloads groups only when the value is 0.
     */
    private int type;
    private RecyclerView indicatorRecycler;
    private ViewPager emotionPager;

    private EmotionTabAdapter tabAdapter;
    /**
     * Handed to tabAdapter and read by the pager adapter. onEmotionChange refills this same list
     * in place rather than replacing it.
     */
    private List<EmotionSet> emotionGroups;
    /**
     * When non-null, the pager has an extra page 0 and every group page shifts up by one. Once
     * set, its emotion list is cleared and refilled in place rather than replaced.
     */
    private EmotionSet recentGroup;

    private EmotionItemSelectListener itemClickListener;

    /**
     * Grids of the recent and custom pages while they are instantiated, so observer and bus
     * updates can notify them. destroyItem nulls the matching reference.
     */
    private WeakReference<RecyclerView> recentRecyclerRef;
    private WeakReference<RecyclerView> customRecyclerRef;

    private Context mContext;

    public EmotionPackageViewPager(Context context) {
        this(context, null);
    }

    public EmotionPackageViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are read before init because initView chooses the data set by type. With no
     * attrs, type stays 0.
     */
    public EmotionPackageViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmotionPackageViewPager);
            type = ta.getInt(R.styleable.EmotionPackageViewPager_emotionPackageType, 0);
            ta.recycle();
        }
        init(context);
    }

    private void findViews() {
        emotionPager = findViewById(com.jgxxjs.yzj.R.id.vp_emotion_packet);
        indicatorRecycler = findViewById(com.jgxxjs.yzj.R.id.rv_emotion_packet_indicator);
    }

    /**
     * Tab clicks drive the pager, and page changes drive the tab strip. Both paths set the same
     * selected index, so the two widgets stay matched whichever one the user touches.
     */
    private void bindListeners() {
        tabAdapter.setListener(new EmotionTabAdapter.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                tabAdapter.setSelectedIndex(position);
                tabAdapter.notifyDataSetChanged();
                emotionPager.setCurrentItem(position, true);
            }
        });

        // One scroller instance is reused for every page change. SNAP_TO_START aligns the target
        // tab with the start edge of the strip.
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        emotionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                smoothScroller.setTargetPosition(position);
                // Relies on the LinearLayoutManager set in initView, which init runs before
                // bindListeners.
                indicatorRecycler.getLayoutManager().startSmoothScroll(smoothScroller);
                tabAdapter.setSelectedIndex(position);
                tabAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The order is required: initView uses the views found by findViews, and bindListeners calls
     * setListener on the tabAdapter that initView creates.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(com.jgxxjs.yzj.R.layout.emotion_package_view_pager_layout, this);
        findViews();
        initView();
        bindListeners();
    }

    private void initView() {
        emotionGroups = type == 1 ? EmotionDataManager.getInstance().getBasicEmotionSet() : EmotionDataManager.getInstance().
                getAllEmotionSets();

        // This is the recent count stored by the observer during an earlier run. It decides
        // whether a recent page exists before the LiveData delivers anything.
        int recentCounts = MsgChgTimestamps.getRecentEmojisCount();

        if (recentCounts > 0)
            recentGroup = new RecentEmotionSet(new ArrayList<EmotionItem>());

        // The opening page is chosen from the stored count. With 0 recents, page 0 is the first
        // group. With 3 recents, page 1 is the first group, and the recent page sits at 0. With 7
        // or more recents, the picker opens on the recent page. Seven is also the column count of
        // type-0 grids.
        int initPos;
        if (recentCounts == 0 || recentCounts >= 7)
            initPos = 0;
        else
            initPos = 1;

        Logger.db("expr", "EPVP, initView, recentCounts = " + recentCounts + ", exprPager initPos = " + initPos);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        indicatorRecycler.setLayoutManager(layoutManager);
        indicatorRecycler.setHasFixedSize(true);

        tabAdapter = new EmotionTabAdapter();
        tabAdapter.setData(emotionGroups);
        // The tab header mirrors the presence of the recent page, so tab positions line up with
        // pager positions.
        tabAdapter.setHasHeader(recentCounts > 0);
        tabAdapter.setSelectedIndex(initPos);
        indicatorRecycler.setAdapter(tabAdapter);

        emotionPager.setAdapter(new EmotionPagerAdapter());
        emotionPager.setCurrentItem(initPos, false);

        // getContext() is cast to LifecycleOwner, so the view must be inflated with a context that
        // implements it.
        RecentEmojiManager.
                getInstance().
                getRecentEmojis(Me.get().getUserId()).
                observe((LifecycleOwner) getContext(), new Observer<List<EmotionPageWrapper>>() {
                    @Override
                    public void onChanged(List<EmotionPageWrapper> emotionPageWrappers) {
                        // Only the first wrapper's set is used, so the observed list must contain
                        // at least one element.
                        EmotionSet newRecents = emotionPageWrappers.get(0).getEmotionDataSet();
                        Logger.db("expr", "EPVP, recents getAll2 onChanged, newSize = " + newRecents.getEmotions().size());

                        // Stores the new size so the next construction picks its opening page and
                        // decides whether to add a recent page.
                        MsgChgTimestamps.setRecentEmojisCount(newRecents.getEmotions().size());
                        // If a recent page exists, its list is refilled in place, so a grid
                        // adapter already holding the same set shows the new items once notified.
                        // Otherwise the recent page appears only when the new list is non-empty:
                        // the header is added, the set is adopted, and the pager count grows by
                        // one.
                        if (recentGroup != null) {
                            recentGroup.getEmotions().clear();
                            recentGroup.getEmotions().addAll(newRecents.getEmotions());
                        } else {
                            if (newRecents.getEmotions().size() > 0) {
                                tabAdapter.setHasHeader(true);
                                tabAdapter.notifyDataSetChanged();
                                recentGroup = newRecents;
                                if (emotionPager.getAdapter() != null)
                                    emotionPager.getAdapter().notifyDataSetChanged();
                            }
                        }


                        // Only a grid currently instantiated for the recent page is refreshed. A
                        // page created later binds recentGroup directly.
                        if (recentRecyclerRef != null &&
                                recentRecyclerRef.get() != null) {

                            RecyclerView.Adapter adapter = recentRecyclerRef.get().getAdapter();
                            if (adapter != null) {
                                ((EmotionGridAdapter) adapter).notifyDataSetChanged();
                                Logger.db("expr", "EPVP, recents getAll2 onChanged, notified");
                            }
                        }
                    }
                });
    }

    /**
     * Bus registration is paired with onDetachedFromWindow, so bus events reach the view only
     * while it is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getBus().unregister(this);
    }

    /**
     * Applies only when type is 0. The shared list is rebuilt from getAllEmotionSets, and then
     * both the tabs and the pager are notified.
     */
    @Subscribe
    public void onEmotionChange(EmotionChangedEvent changedEvent) {
        Logger.db("expr", "EPVP, onEmotionChange");
        if (type == 0 && emotionGroups != null) {
            emotionGroups.clear();
            emotionGroups.addAll(EmotionDataManager.getInstance().getAllEmotionSets());
            tabAdapter.notifyDataSetChanged();
            if (emotionPager.getAdapter() != null)
                emotionPager.getAdapter().notifyDataSetChanged();

            // 更新自定义表情显示
            if (customRecyclerRef != null) {
                if (customRecyclerRef.get() != null) {
                    RecyclerView.Adapter adapter = customRecyclerRef.get().getAdapter();
                    if (adapter != null) {
                        EmotionGridAdapter gridAdapter = (EmotionGridAdapter) adapter;
                        // The custom grid adapter holds its own EmotionSet reference, so it is
                        // given the manager's current custom set before notify.
                        gridAdapter.emotionGroup = EmotionDataManager.getInstance().getCustomEmotionSet();
                        gridAdapter.notifyDataSetChanged();
                        Logger.db("expr", "EPVP, onEmotionChange, notified");
                    }
                }
            }
        }
    }

    public void setItemClickListener(EmotionItemSelectListener listener) {
        itemClickListener = listener;
    }

    /**
     * Maps pages to sets. With a recent set, page 0 is recents and page p is emotionGroups[p-1].
     * Without one, page p is emotionGroups[p].
     */
    class EmotionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // For example, 5 groups plus a recent set give 6 pages, and 5 groups alone give 5.
            return (recentGroup == null ? 0 : 1) + (emotionGroups != null ? emotionGroups.size() : 0);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View parent = (View) object;
            RecyclerView childRecycler = parent.findViewById(com.jgxxjs.yzj.R.id.evi_recycler_view);
            if (recentRecyclerRef != null &&
                    recentRecyclerRef.get() == childRecycler) {
                recentRecyclerRef = null;
            } else if (customRecyclerRef != null &&
                    customRecyclerRef.get() == childRecycler) {
                customRecyclerRef = null;
            }
            container.removeView(parent);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            EmotionSet data;
            if (recentGroup == null) {
                data = emotionGroups.get(position);
            } else if (position == 0) {
                data = recentGroup;
            } else {
                data = emotionGroups.get(position - 1);
            }

            // A null set yields a bare TextView page with no grid.
            if (data == null) {
                return new TextView(getContext());
            }

            View emotionView = LayoutInflater.from(getContext()).inflate(com.jgxxjs.yzj.R.layout.expr_vp_item, container, false);
            // The tag is the index into emotionGroups, and the recent page is tagged -1. With
            // recents, page 3 is tagged 2. getItemPosition reads this tag back.
            emotionView.setTag(recentGroup != null ? position - 1 : position);

            final RecyclerView recyclerView = emotionView.findViewById(com.jgxxjs.yzj.R.id.evi_recycler_view);
            final View deleteButton = emotionView.findViewById(com.jgxxjs.yzj.R.id.iv_delete);
            int columns;
            // Sets of type 0 get 7 columns, 48 dp of bottom padding and a visible delete button.
            // All other types get 4 columns, 8 dp of padding and no delete button.
            if (data.getType() == 0) {
                columns = 7;
                if (data instanceof RecentEmotionSet) {
                    recentRecyclerRef = new WeakReference<>(recyclerView);
                }
                recyclerView.setPadding(0, 0, 0, DensityUtils.dip2px(mContext, 48));

                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete button reports a synthetic ResourceEmotionItem of type -2
                        // with group type 0 and index 0. setItemClickListener must have been
                        // called before it is tapped.
                        ResourceEmotionItem item = new ResourceEmotionItem(0, "");
                        item.setType(-2);
                        itemClickListener.onEmotionItemSelected(deleteButton, 0, 0, item);
                    }
                });
            } else {
                columns = 4;
                if (data instanceof CustomEmotionSet) {
                    customRecyclerRef = new WeakReference<>(recyclerView);
                }
                recyclerView.setPadding(0, 0, 0, DensityUtils.dip2px(mContext, 8));

                deleteButton.setVisibility(View.GONE);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
            recyclerView.setAdapter(new EmotionGridAdapter(recyclerView, data));
            container.addView(emotionView);
            return emotionView;
        }

        /**
         * Maps a page's stored tag to its current position. Without recents, the recent page (tag
         * -1) returns POSITION_NONE so the pager drops it, and other pages keep their tag as the
         * position. With recents, -1 maps to 0 and tag t maps to t+1. When recents first appear,
         * the page tagged 0 therefore moves from position 0 to position 1.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            int tag = (int) ((View) object).getTag();

            if (recentGroup == null) {
                return tag == -1 ? POSITION_NONE : tag;
            } else {
                return tag == -1 ? 0 : tag + 1;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Binds one EmotionSet into a grid and also serves as the touch listener for every item image.
     * A single adapter therefore tracks the pressed cell across the whole grid.
     */
    class EmotionGridAdapter extends RecyclerView.Adapter implements OnTouchListener {

        private EmotionSet emotionGroup;
        private RecyclerView recyclerView;
        private Handler handler;
        /**
         * The time of ACTION_DOWN. A release under 400 ms later counts as a tap.
         */
        long pressTime;

        View selectedView;
        /**
         * The grid's screen position, captured on DOWN and reused on MOVE to turn raw touch
         * coordinates into grid-relative ones.
         */
        int[] parentLocation = new int[2];
        /**
         * Cached from the popup when it is first created and used by showPopup for placement.
         */
        int popupWidth = 0;
        int popupHeight = 0;
        private EmotionPopupWindow popup;

        public EmotionGridAdapter(RecyclerView view, final EmotionSet data) {
            this.recyclerView = view;
            this.emotionGroup = data;
            // Message 0 is posted 650 ms after DOWN and removed on UP or CANCEL. If it fires,
            // parents are stopped from intercepting the gesture, the popup is created once per
            // adapter, and the popup is shown. The popup's move action sends the URL to
            // updateEmotions and its submit action sends it to removeEmotions, both after
            // dismissing.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                    if (popup == null) {
                        popup = new EmotionPopupWindow(mContext, data.getType());
                        popup.setListener(new EmotionPopupWindow.OnEmotionOperationListener() {
                            @Override
                            public void onMove(String url) {
                                popup.dismiss();

                                List<String> list = new ArrayList<>();
                                list.add(url);
                                CustomEmotionModel.getInstance().updateEmotions(list);
                            }

                            @Override
                            public void onSubmit(String url) {
                                popup.dismiss();

                                List<String> deleteUrls = new ArrayList<>();
                                deleteUrls.add(url);
                                CustomEmotionModel.getInstance().removeEmotions(deleteUrls);
                            }
                        });
                        popupWidth = popup.getWidth();
                        popupHeight = popup.getHeight();
                    }
                    showPopup();
                    return true;
                }
            });
        }

        /**
         * Shows the popup only when bind accepts the pressed item. The popup is centred
         * horizontally over the cell and placed just above it. For a cell at x=100 with width 80
         * and a popup 200 wide, x = 100 + 40 - 100 = 40.
         */
        private void showPopup() {
            if (selectedView == null) {
                return;
            }
            int pos = recyclerView.getChildAdapterPosition(selectedView);
            if (popup.bind(emotionGroup, pos)) {
                int[] selViewLocation = new int[2];
                selectedView.getLocationOnScreen(selViewLocation);

                int currentX = selViewLocation[0] + (selectedView.getWidth() / 2) - popupWidth / 2;
                int currentY = selViewLocation[1] - popupHeight;

                // keep the popup of the first and last grid column inside the screen
                if (pos % 4 == 0 && emotionGroup.getType() != 0) {
                    currentX += DensityUtils.dip2px(mContext, 36);
                } else if (pos % 4 == 3 && emotionGroup.getType() != 0) {
                    currentX -= DensityUtils.dip2px(mContext, 36);
                }

                popup.showAtLocation(recyclerView, Gravity.NO_GRAVITY,
                        currentX,
                        currentY);
            }
        }

        /**
         * An index outside the list gives a null item and an empty cell instead of a crash. Type 0
         * shows an icon resource. Type 2 shows the info text plus an asset image at baseUri +
         * staticPicture. Type 1 shows an icon for items of type -1 and otherwise loads baseUri +
         * staticPicture through Glide.
         */
        public void bindViewHolder(EmotionItemHolder holder, int position) {
            EmotionItem item;
            try {
                item = emotionGroup.getEmotions().get(position);
            } catch (Exception e) {
                item = null;
                e.printStackTrace();
            }

            if (emotionGroup.getType() == 0) {
                if (item == null) {
                    holder.image.setImageDrawable(null);
                } else {
                    holder.image.setImageResource(item.getIconResource());
                }
            } else if (emotionGroup.getType() == 2) {
                if (item == null) {
                    holder.text.setText(null);
                    holder.image.setImageDrawable(null);
                } else {
                    holder.text.setText(item.getInfo());
                    String imageUrl = emotionGroup.getBaseUri() + item.getStaticPicture();
                    ImageLoaderUtils.loadAssetImage(mContext, holder.image, imageUrl);
                }
            } else if (emotionGroup.getType() == 1) {
                if (item == null) {
                    // Clearing the Glide request first stops an earlier load from landing on this
                    // recycled cell after it is rebound.
                    Glide.clear(holder.image);
                    holder.image.setImageDrawable(null);
                } else if (item.getType() == -1) {
                    Glide.clear(holder.image);
                    holder.image.setImageResource(item.getIconResource());
                } else {
                    String imageUrl = emotionGroup.getBaseUri() + item.getStaticPicture();
                    Glide.with(mContext)
                            .load(new GlideUrl(imageUrl))
                            .asBitmap()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(com.jgxxjs.yzj.R.drawable.common_img_place_pic)
                            .into(holder.image);
                }
            }
        }

        /**
         * Picks the cell layout by set type. Any other type falls back to the type-0 layout.
         */
        public EmotionItemHolder createItemView(ViewGroup parent, int viewType) {
            if (emotionGroup.getType() == 0) {
                View view = LayoutInflater.from(getContext()).inflate(com.jgxxjs.yzj.R.layout.expr_recycler_item, parent, false);
                return new EmotionItemHolder(view);
            } else if (emotionGroup.getType() == 2) {
                View view = LayoutInflater.from(getContext()).inflate(com.jgxxjs.yzj.R.layout.expr_recycler_item_2, parent, false);
                return new EmotionItemHolder(view);
            } else if (emotionGroup.getType() == 1) {
                View view = LayoutInflater.from(getContext()).inflate(com.jgxxjs.yzj.R.layout.expr_recycler_item_3, parent, false);
                return new EmotionItemHolder(view);
            }

            View view = LayoutInflater.from(getContext()).inflate(com.jgxxjs.yzj.R.layout.expr_recycler_item, parent, false);
            return new EmotionItemHolder(view);
        }

        @Override
        public int getItemCount() {
            return emotionGroup != null && emotionGroup.getEmotions() != null ? emotionGroup.getEmotions().size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((EmotionItemHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        /**
         * Always returns true, so the image consumes the whole gesture. The cell is found by
         * finger position in the grid rather than by which view received the event, so selection
         * follows the finger across cells.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    handler.sendEmptyMessageDelayed(0, 650);
                    recyclerView.getLocationOnScreen(parentLocation);
                    pressTime = System.currentTimeMillis();
                    float tempx = event.getRawX() - parentLocation[0];
                    float tempy = event.getRawY() - parentLocation[1];

                    Logger.dc("alex", String.format(Locale.US, "EPVP, expr item onTouch, ACTION_DOWN, " +
                                    "event.getRawX=%.1f, event.getRawY=%.1f, parentRV_left=%d, parentRV_Top=%d, " +
                                    "tempx=%.1f, tempy=%.1f",
                            event.getRawX(), event.getRawY(), parentLocation[0], parentLocation[1],
                            tempx, tempy));
                    // The cell under the finger becomes selectedView, which showPopup and the tap
                    // handling use.
                    View childView = recyclerView.findChildViewUnder(tempx, tempy);
                    if (childView != null) {
                        childView.setSelected(true);
                        selectedView = childView;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float tempx = event.getRawX() - parentLocation[0];
                    float tempy = event.getRawY() - parentLocation[1];

                    Logger.dc("alex", String.format(Locale.US, "EPVP, expr item onTouch, ACTION_MOVE " +
                                    "event.getRawX=%.1f, event.getRawY=%.1f, parentRV_left=%d, parentRV_Top=%d, " +
                                    "tempx=%.1f, tempy=%.1f",
                            event.getRawX(), event.getRawY(), parentLocation[0], parentLocation[1],
                            tempx, tempy));
                    View childView = recyclerView.findChildViewUnder(tempx, tempy);
                    // On entering a different cell, the selection moves. If a popup has been
                    // created, it is dismissed and shown again for the new cell.
                    if (childView != null && childView != selectedView) {
                        if (selectedView != null) {
                            selectedView.setSelected(false);
                        }
                        childView.setSelected(true);
                        selectedView = childView;
                        if (popup != null) {
                            popup.dismiss();
                            showPopup();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {

                    // only a short press that ends with ACTION_UP counts as a click
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && System.currentTimeMillis() - pressTime < 400) {
                        if (selectedView != null) {
                            int index = recyclerView.getChildAdapterPosition(selectedView);
                            EmotionItem item;
                            try {
                                item = emotionGroup.getEmotions().get(index);
                            } catch (Exception e) {
                                item = null;
                                e.printStackTrace();
                            }
                            if (item != null) {
                                itemClickListener.onEmotionItemSelected(v, emotionGroup.getType(), index, item);
                            }
                        }
                    }
                    Logger.dc("alex", "EPVP, expr item onTouch, UP or CANCEL, action = " + event.getActionMasked());
                    // Cancels a pending long press and clears the selection. After release, the
                    // popup is dismissed for every set type except 1, where it stays shown.
                    handler.removeMessages(0);
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    selectedView = null;
                    if (popup != null && emotionGroup.getType() != 1) {
                        popup.dismiss();
                    }
                    break;
                }
            }
            return true;
        }

        /**
         * Holds the image and text views of one cell. The image is wired to the enclosing
         * adapter's onTouch, which does all press handling.
         */
        class EmotionItemHolder extends RecyclerView.ViewHolder {

            ImageView image;
            TextView text;

            public EmotionItemHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(com.jgxxjs.yzj.R.id.eri_image);
                text = itemView.findViewById(com.jgxxjs.yzj.R.id.eri_tv);
                image.setOnTouchListener(EmotionGridAdapter.this);
            }
        }
    }
}
