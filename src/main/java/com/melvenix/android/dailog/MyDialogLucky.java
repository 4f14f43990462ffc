/*
 * Shows a red packet in a dialog and lets the user open it or view its details. The constructor
 * stores the dialog type and template id. getLayoutId and initViews use the type: type 5 gets the
 * reward layout, and only that layout's views are bound. showRedPacket shows the dialog, fills the
 * sender's avatar and name, and picks a background. It then hides every amount view and lets the
 * packet status re-show the ones it needs. Last, it wires the open and check buttons. Open either
 * grabs the packet through RedPacketHelper or, for the reward ext type, posts a random thanks
 * title on the bus.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.ExclusiveRedPacketPerson;
import com.melvenix.android.domain.RedPacket;
import com.melvenix.android.domain.RedPacketThanksEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.RedPacketHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.galvonex.log.Logger;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 拆红包对话框
 */
public class MyDialogLucky extends MyDialogBase {

	private ImageView closeView;
	private ImageView avatarView;
	private TextView nameView;
	private TextView contentView2;
	private TextView redPacketContentView;
	private View amountLayout;
	private TextView amountView;
	private TextView overTipsView;
	private TextView expireTipsView;
	private Button openButton;
	private TextView checkButton;
	private View backgroundView;

	private TextView preAmountView;
	private TextView personNameView;

	private TextView totalAmountView;
	private TextView totalUnitView;

	private TextView rewardFromView;

	/**
	 * Selects the layout and decides which views initViews binds. With the value 5 the tip,
	 * content, background, pre-amount and person-name views are never looked up and stay null.
	 */
	private int dialogType;

	/**
	 * Set by showRedPacket from its extType argument. The close button reads it to decide whether
	 * to log the reward close event.
	 */
	private String redpkgExtType;
	/**
	 * Any value other than empty or the literal text "null" switches the background to the skin
	 * drawable. It is also passed along when the packet is grabbed.
	 */
	private String redpkgTemplateId;

	public MyDialogLucky(Context context) {
		super(context);
	}

	/**
	 * selfOpenId is accepted but not kept. type feeds getLayoutId and initViews, and tempId feeds
	 * the background choice and the grab call.
	 */
	public MyDialogLucky(Context context, String selfOpenId, int type, String tempId) {
		super(context);
		dialogType = type;
		redpkgTemplateId = tempId;
	}


	@Override
	public int getLayoutId() {
		// Type 5 uses the reward layout. Every other type, including the default 0 left by the
		// one-argument constructor, uses the standard layout.
		if (dialogType == 5){
			return R.layout.reward_red_packet_dialog;
		}
		return R.layout.mydialog_lucky;
	}

	@Override
	public void initViews() {
		closeView = (ImageView) findViewById(R.id.mydialog_lucky_close);
		avatarView = (ImageView) findViewById(R.id.mydialog_lucky_avatar);
		nameView = (TextView) findViewById(R.id.mydialog_lucky_name);
		redPacketContentView = (TextView) findViewById(R.id.red_packet_content);
		totalAmountView = (TextView) findViewById(R.id.total_amount);
		totalUnitView = (TextView) findViewById(R.id.total_amount_unit);
		openButton = (Button) findViewById(R.id.mydialog_lucky_open);
		checkButton = (TextView) findViewById(R.id.mydialog_lucky_check);
		amountLayout = findViewById(R.id.amount_layout);
		amountView = (TextView) findViewById(R.id.amount);
		// The two layouts hold different views, so only the ids of the chosen layout are looked
		// up. The fields that are skipped remain null, which is why showRedPacket null-checks
		// several of them.
		if (dialogType == 5){
			rewardFromView = (TextView) findViewById(R.id.reward_from);
		} else {
			overTipsView = (TextView) findViewById(R.id.mydialog_lucky_tips_over);
			expireTipsView = (TextView) findViewById(R.id.mydialog_lucky_tips_expire);
			contentView2 = (TextView) findViewById(R.id.mydialog_lucky_content);
			backgroundView = findViewById(R.id.redpacketBg);
			preAmountView = (TextView) findViewById(R.id.pre_amount);
			personNameView = (TextView)findViewById(R.id.person_name);
		}

		// Dismisses every time. The analytics event fires only after showRedPacket has set the ext
		// type to "reward".
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//收起按钮的点击
				if (TextUtils.equals(redpkgExtType, "reward")) {
					AnalyticsUtils.traceEvent("redpacket_reward_close_session");
				}
				MyDialogLucky.this.dismiss();
			}
		});
	}

	/**
	 * A null packet returns before anything is shown. The status decides which views are visible.
	 * The two listeners set at the end capture this call's arguments, so a later call replaces
	 * them with the new packet.
	 */
	public void showRedPacket(final String sessionKey, PersonDetail personDetail, final RedPacket redPacket, final RecMessageItem messageItem, final List<ExclusiveRedPacketPerson> exclusivePersons, final String extType) {

		if (redPacket == null) {
			return;
		}
		// A failure in show() is only logged, and the method goes on filling the views.
		try{
			show();
		}catch(Exception e){
			Logger.i("MyDialog", "mydialog info error："+e.getMessage());
		}

		redpkgExtType = extType;

		String avatarUrl = null;
		// Without person details avatarUrl stays null, and the loader still receives the default
		// people drawable argument.
		if (personDetail != null) {
			avatarUrl = PersonDetailHelper.getPersonAvatar(personDetail);
		}

		ImageLoaderUtils.displayRoundedImageWithRadius(mContext, avatarUrl, avatarView, R.drawable.common_img_people, false, mContext.getResources().getDimensionPixelSize(R.dimen.my_dialog_lucky_avatar));
		if (personDetail!=null && personDetail.name!=null){
			SpannableStringBuilder sp = null;
			// Reward type colours the whole name. For a 4-character name the span runs from 0 to
			// 4, exclusive.
			if (dialogType == 5){
				sp = new SpannableStringBuilder(personDetail.name);
				int start = 0;
				int end = start + personDetail.name.length();
				int textColor = nameView.getContext().getResources().getColor(R.color.red_package_yellow);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
				sp.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				String desInfo = String.format(MelvenixApplication.getContext().getString(R.string.de_im), redPacket.typeName);
				sp = new SpannableStringBuilder(String.format(ResourceUtils.getString2(R.string.ext_6), personDetail.name, desInfo));
				// The span starts at offset 3, so it lands on the name only if the ext_6 format
				// puts exactly three characters before it. For a 5-character name it colours
				// offsets 3 to 8, exclusive.
				int start = 3;
				int end = start + personDetail.name.length();
				int textColor = nameView.getContext().getResources().getColor(R.color.red_package_yellow);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
				sp.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			nameView.setText(sp);
		} else {
			nameView.setText("");
		}

		// greeting may be null. Every later use goes through TextUtils.isEmpty, which treats null
		// and empty alike.
		String greeting = redPacket.message != null? redPacket.message: null;

		if (backgroundView != null){
			if (!TextUtils.isEmpty(redpkgTemplateId) && !TextUtils.equals("null", redpkgTemplateId)){
				backgroundView.setBackgroundResource(R.drawable.new_year_redpacket_skin);
			} else {
				backgroundView.setBackgroundResource(TextUtils.equals(extType, "exclusive") ? R.drawable.lucky_img_popup_exclusive_bg : R.drawable.lucky_img_popup_bg);
			}
		}

		// Hides all amount-related views before the switch, so a status that does not use them
		// keeps nothing from an earlier call. Each case re-shows what it needs.
		totalAmountView.setVisibility(View.GONE);
		if(preAmountView != null)
			preAmountView.setVisibility(View.GONE);
		if (personNameView != null)
			personNameView.setVisibility(View.GONE);
		totalUnitView.setVisibility(View.GONE);
		if (amountLayout != null)
			amountLayout.setVisibility(View.GONE);

		if (rewardFromView != null)
			rewardFromView.setVisibility(View.GONE);

		if (nameView != null)
			nameView.setVisibility(View.VISIBLE);

		switch (redPacket.status) {
			// Unopened: only the open button and the greeting line show. With no greeting, an
			// exclusive packet gets a fixed tip; otherwise the text already in the view stays.
			case RedPacket.STATUS_GRAB: //未拆
				checkButton.setVisibility(View.GONE);
				openButton.setVisibility(View.VISIBLE);
				contentView2.setVisibility(View.VISIBLE);

				overTipsView.setVisibility(View.GONE);
				expireTipsView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(greeting)) {
					contentView2.setText(greeting);
				} else {
					if (TextUtils.equals(extType, "exclusive"))
						contentView2.setText(R.string.redpacket_tips_im);
				}

				redPacketContentView.setVisibility(View.GONE);

				int resId = 0;
				if (TextUtils.equals(extType, "exclusive")) {
					resId = R.drawable.selector_btn_exclusive_lucky_grab;
				} else {
					resId = R.drawable.selector_btn_lucky_grab;
				}
				openButton.setBackgroundResource(resId);

				break;
			// Expired: only the expire tip shows, pinned to the bottom of its parent, and the
			// greeting gets a trailing newline. The cast requires that parent to be a
			// RelativeLayout.
			case RedPacket.STATUS_EXPIRE:
				expireTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MelvenixApplication.getContext().getResources().getDimension(R.dimen.common_font_fs4_dp));
				checkButton.setVisibility(View.GONE);
				openButton.setVisibility(View.GONE);
				contentView2.setVisibility(View.GONE);
				overTipsView.setVisibility(View.GONE);
				expireTipsView.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expireTipsView.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				expireTipsView.setLayoutParams(params);

				redPacketContentView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(greeting)) {
					expireTipsView.setText(String.format("%s\n", greeting));
				}
				break;
			// Finished: a non-empty amount replaces the tip with the amount layout; without one,
			// the tip shows the greeting or is blanked. The check button shows either way, using
			// the packet's button text when it has one.
			case RedPacket.STATUS_OVER:
				expireTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MelvenixApplication.getContext().getResources().getDimension(R.dimen.common_font_fs2_dp));
				checkButton.setVisibility(View.GONE);
				openButton.setVisibility(View.GONE);
				contentView2.setVisibility(View.GONE);
				overTipsView.setVisibility(View.GONE);
				expireTipsView.setVisibility(View.VISIBLE);
				redPacketContentView.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(redPacket.amount)) {
					expireTipsView.setVisibility(View.GONE);
					amountLayout.setVisibility(View.VISIBLE);
					// Parsed as a decimal and shown with two places, e.g. "12.5" becomes "12.50".
					// Zero or a negative value leaves the earlier text.
					double amount = Double.valueOf(redPacket.amount);
					if (amount > 0) {
						DecimalFormat df = new DecimalFormat("0.00");
						String formatAmount = "";
						formatAmount += df.format(amount);
						amountView.setText(formatAmount);
					}
				} else if (TextUtils.isEmpty(greeting)) {
					expireTipsView.setText("");
				} else {
					expireTipsView.setText(greeting);
				}
				if (!TextUtils.isEmpty(redPacket.button)) {
					checkButton.setText(redPacket.button);
				}
				checkButton.setVisibility(View.VISIBLE);
				break;
			case RedPacket.STATUS_RECEIVE:
				// 该状态不更新视图
				break;
			// Exclusive packet seen by others: shows the total, the per-person share, the
			// recipients' names and the greeting. The pre-amount and person-name views used here
			// are bound only in the standard layout.
			case RedPacket.STATUS_OTHER:
				overTipsView.setVisibility(View.GONE);
				checkButton.setVisibility(View.GONE);
				openButton.setVisibility(View.GONE);
				expireTipsView.setVisibility(View.GONE);
				contentView2.setVisibility(View.GONE);

				preAmountView.setVisibility(View.VISIBLE);
				personNameView.setVisibility(View.VISIBLE);
				redPacketContentView.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(redPacket.totalAmount)) {
					totalAmountView.setVisibility(View.VISIBLE);
					totalUnitView.setVisibility(View.VISIBLE);
					// totalAmount is a whole number in hundredths, e.g. "1050" is shown as
					// "10.50".
					int count = Integer.valueOf(redPacket.totalAmount);
					double singleCount = 0;

					if (count > 0) {
						DecimalFormat df = new DecimalFormat("0.00");
						String formatAmount = "";
						formatAmount += df.format(count / 100.0);
						totalAmountView.setText(formatAmount);
					}

					if (exclusivePersons != null && exclusivePersons.size() > 0) {
						String message = MelvenixApplication.getContext().getString(R.string.redpacket_friend_im);
						if (count > 0 && exclusivePersons.size() > 0) {
							DecimalFormat df = new DecimalFormat("0.00");
							// The total is split evenly, e.g. 1050 shared by 3 persons gives 10.50
							// / 3 = 3.50 each.
							singleCount = (count / 100.0) / exclusivePersons.size();
							String formatSingleAmount = "";
							formatSingleAmount += df.format(singleCount);
							message = message + formatSingleAmount + MelvenixApplication.getContext().getString(R.string.redpacket_unit_im);
							SpannableStringBuilder sp = new SpannableStringBuilder(message);
							// The colour span starts at offset 7, so it covers the share only if
							// the redpacket_friend_im text is seven characters long. For a share
							// of "3.50" it colours offsets 7 to 11.
							int start = 7;
							int end = start + String.valueOf(formatSingleAmount).length();
							int textColor = preAmountView.getContext().getResources().getColor(R.color.red_package_yellow);
							ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
							sp.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							preAmountView.setText(sp);
						}
					}
				} else {
					totalAmountView.setVisibility(View.INVISIBLE);
					totalUnitView.setVisibility(View.GONE);
				}


				// Names are joined with the enumeration comma, e.g. A, B and C become "A、B、C". An
				// empty list sets an empty text, and a null list leaves the text unchanged.
				String wechatStr = "";
				if (exclusivePersons != null) {
					for (int i = 0; i < exclusivePersons.size(); i++) {
						if (i == 0) {
							wechatStr += exclusivePersons.get(i).getName();
						} else {
							wechatStr += "、" + exclusivePersons.get(i).getName();
						}
					}
					personNameView.setText(wechatStr);
				}

				if (!TextUtils.isEmpty(greeting)) {
					redPacketContentView.setText(greeting);
				}

				break;
			// Reward status shows both buttons, the total, the greeting and the from line.
			// rewardFromView is bound only for type 5, the reward layout.
			case RedPacket.STATUS_REWARD:
				checkButton.setVisibility(View.VISIBLE);
				openButton.setVisibility(View.VISIBLE);
				redPacketContentView.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(redPacket.totalAmount)) {
					totalAmountView.setVisibility(View.VISIBLE);
					totalUnitView.setVisibility(View.VISIBLE);
					int count = Integer.valueOf(redPacket.totalAmount);
					if (count > 0) {
						DecimalFormat df = new DecimalFormat("0.00");
						String formatAmount = "";
						formatAmount += df.format(count / 100.0);
						totalAmountView.setText(formatAmount);
					}
				} else {
					totalAmountView.setVisibility(View.INVISIBLE);
					totalUnitView.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(greeting)) {
					redPacketContentView.setText(greeting);
				}

				rewardFromView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(redPacket.content)) {
					rewardFromView.setText(redPacket.content);
				}

				break;
			// Any status not listed shows the over tip, holding the greeting when there is one.
			default:
				checkButton.setVisibility(View.GONE);
				openButton.setVisibility(View.GONE);
				contentView2.setVisibility(View.GONE);
				overTipsView.setVisibility(View.VISIBLE);
				expireTipsView.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(greeting)) {
					overTipsView.setText(greeting);
				}
		}

		// Taps for which CommonUtil.isQuickClick returns true are ignored. For the reward ext type
		// it picks a random thanks title, posts it on the main-thread bus and dismisses; with 4
		// titles, Math.random() times 4 truncates to an index from 0 to 3. Any other ext type
		// hands the grab to RedPacketHelper with this dialog and the template id.
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!CommonUtil.isQuickClick(view)) {

					if (TextUtils.equals(extType, "reward")) {//悬赏红包
						final String[] menuTitles = RedPacketHelper.menuTitles;
						int choosetitleposition = (int) (Math.random() * menuTitles.length);
						String title = menuTitles[choosetitleposition];
						AnalyticsUtils.traceEvent("redpacket_reward_thanku_session");
						BusProvider.postOnMain(new RedPacketThanksEvent(title));
						dismiss();
					} else {
						RedPacketHelper.grabRedPacket((Activity) mContext, 1, sessionKey, redPacket.redId,
								messageItem, MyDialogLucky.this, exclusivePersons, extType, redpkgTemplateId);
					}
				}
			}
		});
		// Dismisses before the quick-click check, so even a filtered tap closes the dialog.
		// Otherwise it opens the packet's detail menu through WebLauncher.
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (!CommonUtil.isQuickClick(v)) {
					if (TextUtils.equals(extType, "reward")) {
						AnalyticsUtils.traceEvent("redpacket_reward_detail_session");
					}
					WebLauncher.openMenu(mContext, RedPacketHelper.createRedPacketMenu(redPacket.redId));
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the window, then applies the zoom animation style.
		initWindow(savedInstanceState, false);
		getWindow().setWindowAnimations(R.style.dialog_zoom);
	}


}
