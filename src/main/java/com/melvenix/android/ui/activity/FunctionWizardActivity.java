/*
 * Runs a full-screen intro carousel that cycles guide pages of image, title and tip. It advances
 * by itself every three seconds and on horizontal swipes, and offers buttons that open the account
 * screens and close this one. onCreate fills the resource arrays, reads the intent flag, binds
 * views, wires the buttons, then shows page 0 and queues the first timed advance. The timer
 * handler, the touch listener and showNextGuide share position, touching and animating. A press
 * stops auto-advance, a swipe changes position and animates, and a delayed callback arms the timer
 * again.
 */
package com.melvenix.android.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.view.MotionEventCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.update.Upgrade600;
import com.melvenix.android.util.AnalyticsUtils;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.analytics.CountlyHelper;
import com.galvonex.common.ui.widget.NaviIndicatorView;
import com.galvonex.utils.EventReporter;

public class FunctionWizardActivity extends BaseFragmentActivity implements
		OnTouchListener {

	/**
	 * Index of the shown page into titleResIds, tipResIds and imageResIds, which all have the same
	 * length; every change wraps modulo that length.
	 */
	int position = 0;
	/**
	 * Set on ACTION_DOWN; while it is true, both the handler and its rescheduling runnable skip
	 * advancing.
	 */
	private boolean touching = false;// 手指是否按住或者滑动中
	private boolean animating = false;// 切换动画是否播放中
	/**
	 * X position at ACTION_DOWN, compared with lastTouchX at ACTION_UP to tell a swipe from a tap.
	 */
	private float downTouchX;
	/**
	 * Updated on every touch event, so at ACTION_UP it holds the lift position.
	 */
	private float lastTouchX;

	/**
	 * Inner handler that reads the activity's position and touching fields; its queued work is
	 * cleared in onDestroy.
	 */
	private GuideHandler slideHandler = new GuideHandler();
	// 绑定item
	private TextView titleText;// 标题
	private TextView tipText;// 小tip
	private ImageView guideImage;
	private LinearLayout titleLayout;
	private View touchView;
	private int[] titleResIds;// 标题
	private int[] tipResIds;// 小tip
	private int[] imageResIds;

	private Button loginButton;
	private Button registerButton;
	private Button openYzjButton;

	/**
	 * 判断是否隐藏 注册、登录的入口
	 */
	private boolean hideOperatorButtons = false;
	/**
	 * Shared catalogue of guide pages keyed by one-character strings; loadGuideData picks pages
	 * from it using the characters of its order string.
	 */
	private static ArrayMap<String, GuideItem> guideItems = new ArrayMap<String, GuideItem>();

	static {
		guideItems
				.put("1", createGuideItem(R.drawable.guide_img_guide_1,
						R.string.intelligent_approval, R.string.fun_wiz_tip_1));
		guideItems.put("2",
				createGuideItem(R.drawable.guide_img_guide_2,
						R.string.link_erp, R.string.fun_wiz_tip_2));
		guideItems.put("3",
				createGuideItem(R.drawable.guide_img_guide_3,
						R.string.checkin, R.string.fun_wiz_tip_3));
		guideItems
				.put("4", createGuideItem(R.drawable.guide_img_guide_4,
						R.string.meeting, R.string.fun_wiz_tip_4));
		guideItems.put("5", createGuideItem(R.drawable.guide_img_guide_5,
				R.string.colleage_group, R.string.fun_wiz_tip_5));
	}

	/**
	 * Expects the image, title and tip resource ids in that order; passing fewer than three values
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static GuideItem createGuideItem(int... res) {
		GuideItem item = new GuideItem();
		item.imageRes = res[0];
		item.titleRes = res[1];
		item.tipRes = res[2];
		return item;
	}

	private void loadGuideData() {
		// Each character is a key into guideItems, and the string's length sets the page count,
		// here four. A character with no entry would leave item null and throw when item is read.
		String order = "1234";
		int guideCount = order.length();
		imageResIds = new int[guideCount];
		titleResIds = new int[guideCount];
		tipResIds = new int[guideCount];

		for (int i = 0; i < guideCount; ++i) {
			char c = order.charAt(i);
			GuideItem item = guideItems.get(String.valueOf(c));
			imageResIds[i] = item.imageRes;
			titleResIds[i] = item.titleRes;
			tipResIds[i] = item.tipRes;
		}
	}

	private void initStats() {
		CountlyHelper.syncDeviceId();
	}

	NaviIndicatorView indicatorView;

	/**
	 * Needs loadGuideData to have run for the circle count and bindViews for touchView. It shows
	 * page 0 at once and queues the first auto-advance three seconds later.
	 */
	private void initIndicatorAndTimer() {
		indicatorView = (NaviIndicatorView) findViewById(R.id.animation_indicator_view);
		indicatorView.setCirclesCounts(imageResIds.length);
		indicatorView.setCircleRadius(getResources().getDimensionPixelSize(
				R.dimen.indicator_radius));
		indicatorView.setCircleStoken(getResources().getDimensionPixelSize(
				R.dimen.indicator_margin));
		indicatorView.setCircleNormalColor(getResources().getColor(
				R.color.theme_fc18_55));
		indicatorView.setCircleSelectedColor(getResources().getColor(
				R.color.theme_fc18));

		touchView.setOnTouchListener(this);

		updateGuideContent();

		Message msg = new Message();
		msg.what = 0;
		slideHandler.sendMessageDelayed(msg, 3000);
	}

	private void initButtons() {
		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtils.traceEvent("app_stare_click", "登录");
				AnalyticsUtils.logEvent("reg_login_intro");
				Upgrade600 upgrade = new Upgrade600();
				upgrade.runUpgrade();
				Intent intent = new Intent(FunctionWizardActivity.this, LoginActivity.class);
				intent.putExtra("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in_from_right,
						R.anim.hold);
				// finish removes the wizard from the back stack, so pressing Back on the login
				// screen does not return here.
				finish();

			}
		});

		registerButton = (Button) findViewById(R.id.registrt);
		registerButton.setVisibility(View.GONE);
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtils.logEvent("[G_register]startup_page_register_button_click");
				// Resets the shared retry counter to 1 before the registration screen opens.
				EventReporter.ReportCounters.retryCount = 1;
				Intent intent = new Intent(FunctionWizardActivity.this,
						ECRegisterRealActivity.class);
				FunctionWizardActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.activity_in_from_right,
						R.anim.hold);
				finish();
			}
		});
		
		// hideOperatorButtons must already have been read from the intent, which is why onCreate
		// calls readIntentExtras before initButtons. In that mode only the close button is shown.
		if(hideOperatorButtons){
			openYzjButton = (Button) findViewById(R.id.openYzj);
			openYzjButton.setVisibility(View.VISIBLE);
			openYzjButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			registerButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		titleText = (TextView) findViewById(R.id.tv_guide_tips1);
		tipText = (TextView) findViewById(R.id.tv_guide_tips2);
		guideImage = (ImageView) findViewById(R.id.item_image);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		touchView = (View) findViewById(R.id.v_touch);
	}

	/**
	 * 更新引导界面的内容
	 */
	private void updateGuideContent() {
		// All three arrays are indexed by position, which its callers keep within 0 to length-1.
		titleText.setText(titleResIds[position]);
		tipText.setText(tipResIds[position]);
		guideImage.setImageResource(imageResIds[position]);

		// The fade-in and slide-up run together for 700 ms; the image moves from 40 px below to 1
		// px, the mirror of hideGuideContent.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(titleLayout,
				"alpha", 0f, 1f);
		alphaAnimator.setDuration(700);
		alphaAnimator.start();

		alphaAnimator = ObjectAnimator.ofFloat(guideImage, "alpha", 0f, 1f);
		alphaAnimator.setDuration(700);
		alphaAnimator.start();

		ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(guideImage,
				"translationY", 40f, 1f);
		slideAnimator.setDuration(700);
		slideAnimator.start();
	}

	/**
	 * 300 ms exit animation; showNextGuide waits the same 300 ms before swapping content, so the
	 * new text does not appear during the fade-out.
	 */
	private void hideGuideContent() {
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(titleLayout,
				"alpha", 1f, 0f);
		alphaAnimator.setDuration(300);
		alphaAnimator.start();

		alphaAnimator = ObjectAnimator.ofFloat(guideImage, "alpha", 1f, 0f);
		alphaAnimator.setDuration(300);
		alphaAnimator.start();

		ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(guideImage,
				"translationY", 1f, 40f);
		slideAnimator.setDuration(300);
		slideAnimator.start();
	}

	private void readIntentExtras(Intent intent) {
		// With no intent the flag stays false and the startup-page event is not logged.
		if (intent==null) {
			return;
		}
		// Only the normal mode, with the buttons shown, logs the startup-page show event.
		hideOperatorButtons = intent.getBooleanExtra("Hide_Operator_Btn", false);
		if (!hideOperatorButtons) {
			AnalyticsUtils.logEvent("app_startuppage_show");
		}
	}
	
	class GuideHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (touching) {
				return;
			}
			if (msg.what == 0) {
				// Adding the length before the modulo keeps the sum non-negative; with four pages,
				// position 3 becomes (3+4+1)%4 = 0.
				position = (position + titleResIds.length + 1)
						% titleResIds.length;
				showNextGuide();

				// The next tick is posted to this same handler, so onDestroy's
				// removeCallbacksAndMessages also drops it. The touching check ends the chain
				// while a finger is down.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (touching) {
							return;
						}
						Message msg = new Message();
						msg.what = 0;
						slideHandler.sendMessage(msg);
					}
				}, 3000);
			}
		}
	}

	/**
	 * Called by both the timer path and the swipe path; position must already hold the target
	 * page.
	 */
	public void showNextGuide() {

		hideGuideContent();
		// The 300 ms delay matches hideGuideContent's duration, and the indicator moves together
		// with the new content.
		guideImage.postDelayed(new Runnable() {

			@Override
			public void run() {
				updateGuideContent();
				indicatorView.scrollToPosition(position, 0f);
			}
		}, 300);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.function_wizard);
		// Order matters: the data is loaded before the indicator count is set, the intent flag is
		// read before initButtons, and the views are bound before the buttons and the touch
		// listener use them.
		loadGuideData();
		
		readIntentExtras(getIntent());
		
		bindViews();
		initButtons();
		initIndicatorAndTimer();

		initStats();
	}

	@Override
	protected void onDestroy() {
		// Drops pending auto-advance messages and posted ticks so the handler stops updating views
		// after destruction.
		slideHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Holds the three resource ids of one guide page.
	 */
	static class GuideItem {
		int tipRes;
		int imageRes;
		int titleRes;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getActionMasked strips the pointer index bits, so the switch compares plain action
		// codes.
		final int action = MotionEventCompat.getActionMasked(event);
		final float x = event.getX();
		lastTouchX = x;

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			touching = true;
			downTouchX = x;
			// Cancels any queued auto-advance message so the page stays still under the finger.
			slideHandler.removeMessages(0);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (!touching) {
				// 必须先按下才能生效
				return true;
			}
			// While a swipe animation is running, further lifts are ignored and return false.
			if (!animating) {
				// 在没执行动画的期间才能响应
				int delta = 40;
				// A negative difference means the finger moved right. Moving right by more than 40
				// px goes back one page, for example from 0 to (0+4-1)%4 = 3 with four pages.
				if (downTouchX - lastTouchX < -delta) {
					position = (position + titleResIds.length - 1)
							% titleResIds.length;

				} else if (downTouchX - lastTouchX > delta) {
					// Moving left by more than 40 px advances one page.
					position = (position + titleResIds.length + 1)
							% titleResIds.length;

				} else {
					// A tap or a move within 40 px changes no page. It ends the touch and schedules
					// another auto-advance message.
					touching = false;
					Message msg = new Message();
					msg.what = 0;
					slideHandler.sendMessageDelayed(msg, 3000);
					break;
				}
				showNextGuide();
				// The 500 ms lock covers the 300 ms fade-out and part of the fade-in. When it
				// ends, touching is cleared and auto-advance resumes three seconds later.
				animating = true;// 正在执行动画状态
				guideImage.postDelayed(new Runnable() {
					@Override
					public void run() {
						animating = false;
						touching = false;
						// 恢复自动轮播
						Message msg = new Message();
						msg.what = 0;
						slideHandler.sendMessageDelayed(msg, 3000);
					}
				}, 500);
			}
			// Swipes and lifts during an animation return false; taps leave the switch through
			// break and reach return true.
			return false;
		}
		}
		// Down, move and other actions return true, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}
}
