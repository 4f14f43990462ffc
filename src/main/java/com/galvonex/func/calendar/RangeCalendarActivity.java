/*
 * Shows a full-width date picker anchored to the bottom of the screen, lets the user choose a date
 * range that ends today, and returns it to the caller. onCreate reads how far back the range
 * reaches and wires the header buttons. It then installs the calendar listeners before calling
 * setRange to set the selectable bounds. The month listener keeps the header title and arrow
 * states in step with those bounds. onClick turns a confirm press into start and end times in
 * milliseconds, stored under START_DATE and END_DATE with RESULT_OK.
 */
package com.galvonex.func.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.List;

/**
 * Desc 日历选择组件
 */
public class RangeCalendarActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for how many years before today the selectable range starts; onCreate reads
     * it with a default of 5.
     */
    public static String RANGE_MONTH = "range_month";
    /**
     * Both result keys carry epoch milliseconds from Calendar.getTimeInMillis().
     */
    public static String START_DATE = "start_date";
    public static String END_DATE = "end_date";
    public static int REQUEST_CODE = 114;
    private CalendarView calendarView;
    private int rangeMonth;
    private TextView monthText;
    private ImageView prevButton;
    private ImageView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_range_calendar);
        this.overridePendingTransition(R.anim.calendar_dialog_enter, 0);
        // The window spans the screen width but only the content height, and is pinned to the
        // bottom so it sits like a sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        rangeMonth = getIntent().getIntExtra(RANGE_MONTH, 5);
        monthText = findViewById(R.id.tv_month);
        prevButton = findViewById(R.id.iv_prev);
        nextButton = findViewById(R.id.iv_next);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.iv_prev).setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);

        calendarView = findViewById(R.id.calendarView);
        initCalendarListeners();
        // The range runs from today's month and day, rangeMonth years back, up to today. With the
        // default 5 the user can go back five years but never past the current day.
        calendarView.setRange(calendarView.getCurYear() - rangeMonth, calendarView.getCurMonth(), calendarView.getCurDay(),
				calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
    	// Swiping between months is off, so only the arrow buttons handled in onClick move the
    	// month view, and they disable themselves at the range ends.
    	calendarView.setMonthViewScrollable(false);
        // Marks today as the start of the range before any tap.
        calendarView.setSelectStartCalendar(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
    }

    /**
     * 监听日历事件
     */
    private void initCalendarListeners() {
        // The range callbacks are empty; the selection is read back from the view only when the
        // confirm button is pressed.
        calendarView.setOnCalendarRangeSelectListener(new CalendarView.OnCalendarRangeSelectListener() {
            @Override
            public void onSelectOutOfRange(Calendar calendar, boolean isEnd) {
            }

            @Override
            public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
            }

            @Override
            public void onCalendarSelectOutOfRange(Calendar calendar) {
            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
	            // Both arrows are re-enabled first so that a side disabled at a bound recovers
	            // once the user moves away from it. The checks below then disable only the side
	            // whose bound month is now shown.
	            prevButton.setEnabled(true);
	            nextButton.setEnabled(true);
	            prevButton.setImageResource(R.drawable.selector_calendar_left);
	            nextButton.setImageResource(R.drawable.selector_calendar_right);
                Calendar minCalendar = calendarView.getMinRangeCalendar();
	            Calendar maxCalendar = calendarView.getMaxRangeCalendar();
	            if (minCalendar.getYear() == year && minCalendar.getMonth() == month){
			        prevButton.setEnabled(false);
			        prevButton.setImageResource(R.drawable.calendar_left_press);
		        }
		        if (maxCalendar.getYear() == year && maxCalendar.getMonth() == month){
			        nextButton.setEnabled(false);
			        nextButton.setImageResource(R.drawable.calendar_right_press);
		        }
	            monthText.setText(year + "年" + month + "月");
            }
        });
        calendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                // Days that carry a scheme are reported as intercepted, so the calendar blocks
                // them from selection.
                return calendar.hasScheme();
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean b) {
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the exit animation replaces the default close transition,
        // for both cancel and confirm.
        this.overridePendingTransition(0, R.anim.calendar_dialog_exit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
	        // No result is set here, so the caller gets the default canceled result.
	        finish();
        } else if (id == R.id.tv_ok) {
            if (calendarView == null) {
                return;
            }
	        List<Calendar> rangeList = calendarView.getSelectCalendarRange();
	        // For a range, the start is the first day of the returned list and the end is its last
	        // day.
	        if (rangeList != null && rangeList.size() != 0){
		        Intent intent = new Intent();
		        intent.putExtra(START_DATE, rangeList.get(0).getTimeInMillis());
		        intent.putExtra(END_DATE, rangeList.get(rangeList.size() - 1).getTimeInMillis());
		        this.setResult(RESULT_OK, intent);
	        } else {
		        // With no range, the single selected day is returned as both start and end. If
		        // nothing is selected the method returns without finishing, so the screen stays
		        // open.
		        Calendar calendar = calendarView.getSelectedCalendar();
		        if (calendar == null) {
			        return;
		        }
		        Intent intent = new Intent();
		        intent.putExtra(START_DATE, calendar.getTimeInMillis());
		        intent.putExtra(END_DATE, calendar.getTimeInMillis());
		        this.setResult(RESULT_OK, intent);
	        }
            finish();
        } else if (id == R.id.iv_prev) {
            if (calendarView != null) {
                // Animated scroll; onMonthChange then updates the title and arrow states.
                calendarView.scrollToPre(true);
            }
        } else if (id == R.id.iv_next) {
            if (calendarView != null) {
                calendarView.scrollToNext(true);
            }
        }
    }
}
