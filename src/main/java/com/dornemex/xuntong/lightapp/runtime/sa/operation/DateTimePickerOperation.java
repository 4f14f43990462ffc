/*
 * Shows a native date-time, date, year-month or week picker for a bridge request. It answers once,
 * with the chosen value as JSON, or with null when the dialog closes without a choice. handle
 * reads the parameters with defaults, works out the first selection on the UI thread, and picks
 * one show method by type. Each show method adds a pick listener that clears the picked flag
 * before responding, and a dismiss listener that answers null only while the flag is still set.
 * Every answer goes through the response field from the base class.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.DatePicker;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.DateTimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DateTimePickerOperation extends BaseJsOperation {

    // stays true until a value has been chosen; a dismiss then reports null
    private boolean picked = true;

    public DateTimePickerOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(final BridgeRequest request, JsResponse response) throws Exception {
        // The answer comes later from a picker callback, so the request is left open here.
        response.setPending(true);
        // Without params or without yearRangeStart, the range starts at the current year.
        // yearRangeEnd then defaults to one year later, so a bare request for year Y offers Y and
        // Y+1.
        final int rangeStart = request.getParams() != null ?
                request.getParams().optInt("yearRangeStart", Calendar.getInstance().get(Calendar.YEAR))
                : Calendar.getInstance().get(Calendar.YEAR);

        final int rangeEnd = request.getParams() != null ?
                request.getParams().optInt("yearRangeEnd", rangeStart + 1)
                : rangeStart + 1;

        // optString gives an empty string when select is missing, and the UI code treats that as
        // no preset selection.
        final String selectValue = request.getParams() != null ?
                request.getParams().optString("select") : "";

        final String toastTitle = request.getParams() != null ?
                request.getParams().optString("title", "") : "";

        final int tagYearOffset = request.getParams() != null ?
                request.getParams().optInt("offset", 1) : 1;

        final int minuteStep = request.getParams() != null ?
                request.getParams().optInt("minuteStep", 5) : 5;

        // type 0 is date and time, 1 is date, 2 is year and month, and 3 is week; any other value
        // shows no picker and sends no answer.
        final int type = request.getParams() != null ?
                request.getParams().optInt("type", 0) : 0;

          runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  // These values start from the current moment and are kept unless select parses.
                  int y = Calendar.getInstance().get(Calendar.YEAR);
                  int m = Calendar.getInstance().get(Calendar.MONTH);
                  int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                  int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                  int mi = Calendar.getInstance().get(Calendar.MINUTE);
                  int weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                  DateFormat format;
                  Calendar calendar;
                  Date backTime;
                  // select must match yyyy-MM-dd HH:mm. On ParseException the stack trace is
                  // printed and the current-time values stay; the finally block sets the calendar
                  // back to the time it held before parsing.
                  if (!TextUtils.isEmpty(selectValue)) {
                      format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                      calendar = Calendar.getInstance();
                      backTime = calendar.getTime();
                      try {
                          calendar.setTime(format.parse(selectValue));
                          y = calendar.get(Calendar.YEAR);
                          m = calendar.get(Calendar.MONTH);
                          d = calendar.get(Calendar.DAY_OF_MONTH);
                          h = calendar.get(Calendar.HOUR_OF_DAY);
                          mi = calendar.get(Calendar.MINUTE);
                          weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                      } catch (ParseException e) {
                          e.printStackTrace();
                      } finally {
                          calendar.setTime(backTime);
                      }
                  }
                  // m is Calendar's zero-based month: the date-time picker gets it as is, while
                  // the date and year-month pickers get m + 1.
                  if (type == 0) {
                      showDateTimePicker(rangeStart, rangeEnd, minuteStep, tagYearOffset,
                              toastTitle, y, m, d, h, mi);
                  } else if (type == 1) {
                      showDatePicker(tagYearOffset, toastTitle, rangeStart, rangeEnd,
                              y, m + 1, d);
                  } else if (type == 2) {
                      showYearMonthPicker(tagYearOffset, toastTitle, rangeStart, rangeEnd,
                              y, m + 1);
                  } else if (type == 3) {
                      // weekOfYear comes from Calendar.WEEK_OF_YEAR, whose numbering follows the
                      // default locale's first-day-of-week rules.
                      showWeekPicker(tagYearOffset, toastTitle, rangeStart, rangeEnd,
                              y, weekOfYear);
                  }
              }
          });

    }

    /**
     * Builds the combined date and time picker over the years rangeStart to rangeEnd, colours it
     * from app resources, presets the selection and minute step, and shows it.
     */
    private void showDateTimePicker(
            int rangeStart
            , int rangeEnd
            , int minuteStep
            , int tagYearOffset
            , String toastTitle
            , int year, int month, int day, int hour, int minute) {
        final DateTimePicker picker = new DateTimePicker(mActivity, 1,
                rangeStart, rangeEnd);
        picker.setTextColor(mActivity.getResources().getColor(R.color.fc5));
        picker.setLineColor(mActivity.getResources().getColor(R.color.dividing_line));
        picker.setTopLineColor(mActivity.getResources().getColor(R.color.fc5));
        picker.setTopBackgroundColor(mActivity.getResources().getColor(R.color.date_time_picker_top_bg));
        picker.setSelectedItem(year, month, day, hour, minute);
        picker.setStepMinute(minuteStep);
        picker.setOnDateTimePickListener(new DateTimePicker.OnDateTimePickListener() {

            @Override
            public void onDateTimePicked(String year, String month, String day, String hour,
                                                  String minute) {
                // Cleared before responding, so the dismiss that follows a pick does not send a
                // second, null answer.
                picked = false;
                JSONObject object = new JSONObject();
                try {
                    // The parts are joined as the picker hands them over, giving year-month-day
                    // hour:minute. A JSONException only prints its trace, and the object is still
                    // sent.
                    object.put("dateTime", String.format("%s-%s-%s %s:%s",
                            year, month, day, hour, minute));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.respond(object);
            }
        });
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Still true only when the dialog closes without a pick, for example by cancel or
                // back, and then the page gets null.
                if (picked) {
                    response.respond(null);
                }
            }
        });
        picker.setOffset(tagYearOffset);
        picker.setTitleText(toastTitle);
        picker.show();
    }

    /**
     * Year-month variant; it answers dateTime as year-month within the year range.
     */
    private void showYearMonthPicker(int tagYearOffset, String toastTitle
    , int rangeStart
    , int rangeEnd
      ,int year, int month) {
        final DatePicker picker = new DatePicker(mActivity, 1);
        picker.setRange(rangeStart, rangeEnd);
        picker.setSelectedItem(year, month);
        picker.setOffset(tagYearOffset);
        picker.setTitleText(toastTitle);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
        @Override
        public void onDatePicked(String year, String month) {
            picked = false;
            JSONObject object = new JSONObject();
            try {
                object.put("dateTime", String.format("%s-%s", year, month));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response.respond(object);
        }
    });
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (picked) {
            response.respond(null);
        }
    }
});

        picker.show();
    }

    /**
     * Week variant; the answer carries the picker's dateTime, weekString and weekIndex exactly as
     * its callback gives them.
     */
    private void showWeekPicker(int tagYearOffset, String toastTitle
            , int rangeStart
            , int rangeEnd
            ,int year, int weekOfYear) {
        final DatePicker picker = new DatePicker(mActivity, 3);
        picker.setRange(rangeStart, rangeEnd);
        picker.setTitleText(toastTitle);
        picker.setOffset(tagYearOffset);
        picker.setSelectedWeek(year, weekOfYear);
        picker.setOnDatePickListener(new DatePicker.OnWeekPickListener() {
            @Override
            public void onWeekPicked(String dateTime, String weekString, int weekIndex) {
                picked = false;
                JSONObject object = new JSONObject();
                try {
                    object.put("dateTime", dateTime);
                    object.put("weekString", weekString);
                    object.put("weekIndex", weekIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.respond(object);
            }
        });
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (picked) {
                    response.respond(null);
                }
            }
        });

        picker.show();
    }

    /**
     * Day variant; the month comes in one-based from handle, and the answer is dateTime as
     * year-month-day.
     */
    private void showDatePicker(int tagYearOffset, String toastTitle
            , int rangeStart
            , int rangeEnd
            ,int year, int month, int day) {
        final DatePicker picker = new DatePicker(mActivity, 0);
        picker.setRange(rangeStart, rangeEnd);
        picker.setOffset(tagYearOffset);
        picker.setTitleText(toastTitle);
        picker.setSelectedItem(year, month, day);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {

            @Override
            public void onDatePicked(String year, String month, String day) {
                picked = false;
                JSONObject object = new JSONObject();
                try {
                    object.put("dateTime", String.format("%s-%s-%s",
                    year, month, day));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.respond(object);
            }
        });
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (picked) {
                response.respond(null);
            }
        }
    });

        picker.show();
    }

}
