/*
 * Explains importing colleagues from the web with three tip pages in a ViewPager and a dot
 * indicator, plus a button that opens the scanning activity after a confirmation dialog. onCreate
 * must call initButtons first, because it also finds the ViewPager that setupTipPages fills.
 * initIndicator runs before the pages are set up, so the page listener can move the indicator from
 * the first scroll.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.galvonex.common.ui.widget.NaviIndicatorView;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

public class InviteWebImportActivity extends SwipeBackActivity {
    Button importButton;
    private ViewPager viewPager;
    NaviIndicatorView indicatorView; //滑动指示器
    /**
     * The pages are inflated once and kept here; the adapter attaches and detaches these same
     * views.
     */
    private List<View> tipViews;

    /**
     * 功能      几个小提示页
     */
    private void setupTipPages() {
        LayoutInflater mInflater = LayoutInflater.from(this);

        // Inflated without attaching because the adapter adds each view to the pager itself; the
        // page order comes from the list below, not from the order of inflation.
        View view3 = mInflater.inflate(R.layout.webimport_tips_3, viewPager, false);
        View view2 = mInflater.inflate(R.layout.webimport_tips_2, viewPager, false);
        View view1 = mInflater.inflate(R.layout.webimport_tips_1, viewPager, false);
        TextView textView = view1.findViewById(R.id.tv_import_tips1);
        // The first tip puts AppConfig.host into its text.
        String text = getString(R.string.invite_web_import_tips1, AppConfig.host);
        textView.setText(text);
        //添加到页面列表
        tipViews = new ArrayList<View>();
        tipViews.add(view1);
        tipViews.add(view2);
        tipViews.add(view3);
        // The list holds three pages, matching the three circles set in initIndicator.
        viewPager.setAdapter(new TipPagerAdapter(tipViews));
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void initIndicator() {
        indicatorView = (NaviIndicatorView) findViewById(R.id.animation_indicator_view);
        // Must equal the number of tip pages.
        indicatorView.setCirclesCounts(3);
        indicatorView.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.indicator_radius));
        indicatorView.setCircleStoken(getResources().getDimensionPixelSize(R.dimen.indicator_margin));
    }


    /**
     * 功能      按钮
     */
    private void initButtons() {
        importButton = (Button) findViewById(R.id.invite_web_import_btn);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        importButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel does nothing; confirm opens the scanner and changes the button label to
                // the reset text.
                DialogUtils.showCenteredDialog(InviteWebImportActivity.this, "", getResources().getString(R.string.invite_web_import_dialog_content), getString(R.string.cancel), null, getString(R.string.ext_114), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        ActivityIntentTools.openActivity(InviteWebImportActivity.this, CameraFetureBizActivity.class);
                        importButton.setText(getResources().getString(R.string.invite_web_import_btn_reset));
                    }
                });
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.invite_web_import_title);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invite_web_import);
        initTitleBar(this);
        initButtons();
        initIndicator();
        setupTipPages();
    }

    /**
     * Serves a fixed list of prebuilt views, adding one to the pager on instantiate and removing
     * it on destroy; each view also serves as its own page key.
     */
    class TipPagerAdapter extends PagerAdapter {

        public List<View> pages;

        public TipPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
            return POSITION_NONE;
        }

        /**
         * The container is the ViewPager, so it is cast in order to add the stored view for that
         * position.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passes the page and the scroll fraction, e.g. halfway from page 0 to page 1 gives
            // (0, 0.5), so the indicator follows the finger; the null check covers scrolls before
            // initIndicator.
            if (indicatorView != null)
                indicatorView.setScrollPosition(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

    }

}
