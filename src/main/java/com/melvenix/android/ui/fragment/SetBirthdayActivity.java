/*
 * Lets the user pick a birthday and choose whether it is Gregorian or lunar, then returns it to
 * the caller. onCreate reads "extra_birthday", a year-month-day string, and "extra_islunar",
 * parses the date into fields, and refreshes the texts and check marks. Tapping a date row opens
 * the DialogGLC picker, which rewrites the fields and the string, while the two toggle rows only
 * change isLunar. Save returns both extras with RESULT_OK when a birthday is set and then
 * finishes.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar.ChineseCalendar;
import com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar.DialogGLC;
import com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar.GregorianLunarCalendarView;

import java.util.Calendar;

/**
 * 修改生日
 */
public class SetBirthdayActivity extends SwipeBackActivity implements View.OnClickListener {
	private CommonListItem gregorianItem;
	private CommonListItem lunarItem;
	private ImageView gregorianCheck;
	private ImageView lunarCheck;
	/**
	 * month is 1-based (1–12); it is turned into a 0-based month only when passed to
	 * ChineseCalendar.
	 */
	private int year, month, day;
	/**
	 * Stored without zero padding, for example "1990-3-7"; empty means no birthday is set.
	 */
	private String birthday;
	/**
	 * Changes only the returned flag and the check marks, never the stored date.
	 */
	private boolean isLunar;
	private TitleBar mTopbar;

	/**
	 * Called from onCreate after setContentView so that the title bar view can be found.
	 */
	@Override
	protected void onPreCreateLayout() {
		mTopbar = (TitleBar) findViewById(R.id.titlebar);
		mTopbar.setBtnStyleDark(true);
		mTopbar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
		mTopbar.setRightBtnText(getString(R.string.extfriend_save_remark));//保存
		mTopbar.setTopTitle(R.string.contact_tag_set_birthday);
		mTopbar.setTopLeftClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mTopbar.setTopRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a birthday no result is set, so the caller gets the default
				// RESULT_CANCELED.
				if(!StringUtils2.isEmpty(birthday)){
					Intent intent = new Intent();
					intent.putExtra("extra_birthday",birthday);
					intent.putExtra("extra_islunar",isLunar);
					setResult(Activity.RESULT_OK,intent);
				}
				finish();
			}
		});
	}
	
	public void refreshBirthdayText(){
		if(StringUtils2.isEmpty(birthday)){
			gregorianItem.getSingleHolder().setRightText(ResourceUtils.getString2(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
			lunarItem.getSingleHolder().setRightText(ResourceUtils.getString2(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
		}else{
			String gregorianText = year+"年"+month+"月"+day+"日";
			gregorianItem.getSingleHolder().setRightText(gregorianText);
			// Passes month - 1 because ChineseCalendar uses 0-based months, so March (3) becomes
			// 2.
			lunarItem.getSingleHolder().setRightText(new ChineseCalendar(year,month-1,day).getLunarDetailString());
		}
	}
	
	public void refreshCheckState(){
		if(isLunar){
			lunarCheck.setImageResource(R.drawable.common_single_select);
			gregorianCheck.setImageResource(R.drawable.common_uncheck);
		}else{
			gregorianCheck.setImageResource(R.drawable.common_single_select);
			lunarCheck.setImageResource(R.drawable.common_uncheck);
		}
	}
	
	/**
	 * The isLunar parameter hides the field, so the picker mode depends on which row was tapped,
	 * not on the saved flag.
	 */
	public void showBirthdayPicker(boolean isLunar){
		DialogGLC dialogGLC = new DialogGLC(this);
		dialogGLC.setOnDateSelectedListener(new DialogGLC.OnDateSelectedListener() {
			
			@Override
			public boolean onDateSelected(boolean select, GregorianLunarCalendarView mCalendarView) {
				Calendar calendar = mCalendarView.getCalendarData().getCalendar();
				year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is 0-based, so adding 1 turns March 7, 1990 (MONTH 2) into month
				// 3 and the birthday "1990-3-7".
				month = calendar.get(Calendar.MONTH)+1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
				birthday = year+"-"+month+"-"+day;
				refreshBirthdayText();
				return true;
			}
		});
		// With no date, the picker opens at its default; otherwise it opens preset to the stored
		// date with its 1-based month.
		if(StringUtils2.isEmpty(birthday)){
			dialogGLC.showPicker(isLunar);
		}else{
			dialogGLC.showPickerWithDate(year,month,day,isLunar);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_gregorian:
				// The check marks are redrawn only when the choice actually changes.
				if(isLunar){
					isLunar = false;
					refreshCheckState();
				}
				
				break;
			case R.id.ll_lunar:
				if(!isLunar){
					isLunar = true;
					refreshCheckState();
				}
				break;
			case R.id.layout_gregorian_birthday:
				showBirthdayPicker(false);
				break;
			case R.id.layout_lunar_birthday:
				showBirthdayPicker(true);
				break;

			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_birthday);
		onPreCreateLayout();
		
		Intent intent = getIntent();
		birthday = intent.getStringExtra("extra_birthday");
		isLunar = intent.getBooleanExtra("extra_islunar",false);
		
		gregorianItem = (CommonListItem) findViewById(R.id.layout_gregorian_birthday);
		lunarItem = (CommonListItem) findViewById(R.id.layout_lunar_birthday);
		gregorianCheck = (ImageView) findViewById(R.id.iv_check_gregorian);
		lunarCheck= (ImageView) findViewById(R.id.iv_check_lunar);
		
		gregorianItem.setOnClickListener(this);
		lunarItem.setOnClickListener(this);
		findViewById(R.id.ll_gregorian).setOnClickListener(this);
		findViewById(R.id.ll_lunar).setOnClickListener(this);
		
		if(!StringUtils2.isEmpty(birthday)){
			String[] split = birthday.split("-");
			// Only a string with exactly three parts is parsed, and any other shape leaves year,
			// month and day at 0. A part that is not a number makes parseInt throw
			// NumberFormatException.
			if(split!=null&&split.length==3){
				year = Integer.parseInt(split[0]);
				month = Integer.parseInt(split[1]);
				day = Integer.parseInt(split[2]);
			}
		}
		
		// Both refreshes need the fields parsed above and the views looked up earlier.
		refreshBirthdayText();
		refreshCheckState();
	}
}
