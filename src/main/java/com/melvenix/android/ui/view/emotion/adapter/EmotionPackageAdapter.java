/*
 * Pages between emotion packages, and each package page holds a nested ViewPager of grid pages
 * plus an indicator row. When hasRecentPackage is true, position 0 is a recent-emoji page fed by
 * LiveData from RecentEmojiManager, and package indices shift down by one. bindPackage splits a
 * set's emotions into fixed-size pages, hands them to an EmotionAdapter, and keeps the indicator
 * in step with the inner pager. The recent page is rebuilt on each LiveData change, and its
 * observer is removed when that page is destroyed.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.ui.view.emotion.EmotionItemSelectListener;
import com.melvenix.android.ui.view.emotion.EmotionPageWrapper;
import com.melvenix.android.ui.view.emotion.EmotionPreviewListener;
import com.melvenix.android.ui.viewholder.EmojiPageViewHolder;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.im.recentemoji.RecentEmojiManager;

import java.util.ArrayList;
import java.util.List;

public class EmotionPackageAdapter extends PagerAdapter {

	/**
	 * Starts as an empty list rather than null, so getCount works before any packages exist.
	 */
	private List<EmotionSet> packageList = new ArrayList<EmotionSet>();
	private Context mContext;
	private EmotionItemSelectListener itemClickListener;
	private EmotionPreviewListener previewListener;
	private LiveData<List<EmotionPageWrapper>> recentLiveData;
	private EmotionListObserver recentObserver;
	private boolean hasRecentPackage;

	/**
	 * Types 1 to 3 use 8 items per page (two rows of 4 columns); type 0 uses 21 (three rows of 7).
	 */
	private final int pageSizeSmall = 8;
	private final int pageSizeLarge = 21;

	public EmotionPackageAdapter(Context context) {
		mContext = context;

		// The LiveData is fetched once, for the user id current at construction, but it is only
		// observed once the recent page is instantiated.
		recentLiveData = RecentEmojiManager.getInstance().getRecentEmojis(Me.get().userId);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

		// Only page 0 owns the observer, so destroying it stops updates from reaching a detached
		// view.
		if (hasRecentPackage && position == 0) {
			removeRecentObserver();
		}
	}

	@Override
	public int getCount() {
		return packageList.size() + (hasRecentPackage ? 1 : 0);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
		// which rebinds packages and re-registers the recent observer.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(mContext,
				R.layout.emotion_packet_item_layout, null);
		EmojiPageViewHolder holder = new EmojiPageViewHolder(view);

		if (hasRecentPackage) {
			if (position == 0) {
				observeRecent(holder);
			} else {
				bindPackage(position - 1, holder);
			}
		} else {
			bindPackage(position, holder);
		}

		container.addView(view);
		return view;
	}

	private void bindPackage(int position, EmojiPageViewHolder holder) {
		EmotionAdapter adapter = new EmotionAdapter(mContext);

		EmotionSet packet = packageList.get(position);

		List<EmotionPageWrapper> list = new ArrayList<EmotionPageWrapper>();

		int pageCount = 0;
		switch (packet.getType()) {
		case 0:
			// The page count rounds up, so 45 emotions give ceil(45 / 21) = 3 pages and an empty
			// set gives none.
			pageCount = (int) Math.ceil((packet.getEmotions().size() * 1.0f / pageSizeLarge));
			for (int i = 0; i < pageCount; i++) {
				EmotionPageWrapper mEmotionGridPage = new EmotionPageWrapper();
				// Full pages take [i*21, (i+1)*21). Only the last page can overrun, and it ends at
				// i*21 + size % 21; for 45 items that is subList(42, 45). With 42 items, (1+1)*21
				// is not greater than 42, so the remainder branch never runs with a zero
				// remainder.
				List<EmotionItem> subList = (i + 1) * pageSizeLarge > packet
						.getEmotions().size() ? packet.getEmotions().subList(i
						* pageSizeLarge,
						i * pageSizeLarge
								+ packet.getEmotions().size() % pageSizeLarge)
						: packet.getEmotions().subList(i * pageSizeLarge,
								(i + 1) * pageSizeLarge);
				mEmotionGridPage.setEmotionDataItems(subList);
				mEmotionGridPage.setEmotionDataSet(packet);
				list.add(mEmotionGridPage);
			}
			break;
		case 1:
		case 2:
		case 3:
			// Same split with 8 per page, so 10 emotions give 2 pages, the second being subList(8,
			// 10).
			pageCount = (int) Math.ceil((packet.getEmotions().size() * 1.0f / pageSizeSmall));
			for (int i = 0; i < pageCount; i++) {
				EmotionPageWrapper mEmotionGridPage = new EmotionPageWrapper();
				List<EmotionItem> subList = (i + 1) * pageSizeSmall > packet
						.getEmotions().size() ? packet.getEmotions().subList(i
						* pageSizeSmall,
						i * pageSizeSmall
								+ packet.getEmotions().size() % pageSizeSmall)
						: packet.getEmotions().subList(i * pageSizeSmall,
								(i + 1) * pageSizeSmall);
				mEmotionGridPage.setEmotionDataItems(subList);
				mEmotionGridPage.setEmotionDataSet(packet);
				list.add(mEmotionGridPage);
			}
			break;
		}
		adapter.setDataList(list);
		holder.getViewPager().setAdapter(adapter);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				mContext, LinearLayoutManager.HORIZONTAL, false);
		holder.getIndicatorList().setLayoutManager(linearLayoutManager);
		final EmotionIndicatorAdapter indicatorAdapter = new EmotionIndicatorAdapter();
		// One dot per inner page. A type matching no case leaves the list empty and the count at
		// 0.
		indicatorAdapter.setCount(pageCount);
		holder.getIndicatorList().setAdapter(indicatorAdapter);

		holder.getViewPager().addOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						// The indicator is not refreshed by its setter, hence the explicit notify.
						indicatorAdapter.setSelectedPosition(position);
						indicatorAdapter.notifyDataSetChanged();
					}
				});

		adapter.setPreviewListener(new EmotionPreviewListener() {

			@Override
			public void onPreviewStateChanged(boolean isShowing) {
				// While a preview is showing, the inner pager stops scrolling so the drag does not
				// flip pages; the event is then passed outward.
				holder.getViewPager().setNoScroll(isShowing);
				if (previewListener != null) {
					previewListener.onPreviewStateChanged(isShowing);
				}
			}
		});
		// EmotionAdapter reads this listener only at click time, so setting it after the adapter
		// is attached still works.
		adapter.setItemClickListener(itemClickListener);
	}

	private void observeRecent(EmojiPageViewHolder holder) {
		recentObserver = new EmotionListObserver(holder);
		// mContext must be a LifecycleOwner for this cast. LiveData delivers updates only while
		// that owner is active and may deliver the current value straight away.
		recentLiveData.observe((LifecycleOwner) mContext, recentObserver);
	}

	private void removeRecentObserver() {
		// The null check makes repeated removal harmless and keeps a stale observer from being
		// removed twice.
		if (recentObserver != null) {
			recentLiveData.removeObserver(recentObserver);
			recentObserver = null;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	class EmotionListObserver implements Observer<List<EmotionPageWrapper>> {

		private EmojiPageViewHolder holder;

		EmotionListObserver(EmojiPageViewHolder holder) {
			super();
			this.holder = holder;
		}

		@Override
		public void onChanged(List<EmotionPageWrapper> emotionPageWrappers) {
			// Each change rebuilds both adapters from scratch. The indicator always shows a single
			// dot, and no preview or page-change listener is attached to the recent page.
			EmotionAdapter adapter = new EmotionAdapter(mContext);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					mContext, LinearLayoutManager.HORIZONTAL, false);
			final EmotionIndicatorAdapter indicatorAdapter = new EmotionIndicatorAdapter();
			indicatorAdapter.setCount(1);
			holder.getIndicatorList().setLayoutManager(linearLayoutManager);
			holder.getIndicatorList().setAdapter(indicatorAdapter);
			adapter.setDataList(emotionPageWrappers);
			holder.getViewPager().setAdapter(adapter);
			adapter.setItemClickListener(itemClickListener);
		}
	}

}
