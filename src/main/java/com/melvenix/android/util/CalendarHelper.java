/*
 * Writes events into the system calendar provider and launches the calendar app.
 * insertCalendarEvent picks the first calendar the user can write to, adds the event and a
 * reminder row, and returns the new id. addMarkToCalendar and findLatestEventId get an event id
 * through BackgroundTask, then link it to a MarkInfo through TagRingCacheItem and MarkInfoDao.
 * openCalendarEditor and openCalendar first try a standard intent. If that throws, they fall back
 * to an explicit component from resolveCalendarComponent, which caches the package and class in
 * AppPrefs. The time helpers move a passed-in Calendar in place and return its millis.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.MarkInfoDao;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.CalendarEvent;
import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.BackgroundTask.NetworkTaskCallback;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.galvonex.imsdk.push.ImLogger;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase.ButtonClickListener;

import java.util.Calendar;

/**
 * 系统口历的帮助类
 *
 */
public class CalendarHelper {
	
	/**
	 * 添加口历事件
	 * @param context
	 * @param event
	 * @return
	 */
	public static String insertCalendarEvent( Context context, CalendarEvent event ){
		// Returns the new event id as a string, or null when event is null or the event could not be inserted.
		if(event == null) return null;
		// The value is -1 when no writable calendar exists or the query fails, so the insert is
		// never tried without a target calendar.
		long calendarId = findWritableCalendarId(context);
		if(calendarId < 0) return null;
		ContentValues values = new ContentValues();
		values.put(Events.TITLE, event.title );
		values.put(Events.DESCRIPTION, event.description );
		values.put(Events.CALENDAR_ID, calendarId );
		values.put(Events.EVENT_LOCATION, event.location );
		values.put(Events.DTSTART,  event.startTime);
		values.put(Events.DTEND,  event.endTime);
		values.put(Events.HAS_ALARM, event.hasAlarm);
		values.put(Events.ALL_DAY, event.allDay );
		// The event is stored with a fixed GMT+8 zone, whatever the device's zone is.
		values.put( "eventTimezone", "GMT+8" );
		Uri uri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
		// insert can return null, for example without calendar permission or provider; no event
		// id exists then.
		if(uri == null) return null;
		// The provider returns a row URI ending in the new id; parseLong would throw if that
		// segment were not numeric.
		long newEventID  = Long.parseLong(uri.getLastPathSegment());
		ContentValues valuesR = new ContentValues();
		valuesR.put(Reminders.EVENT_ID,newEventID); //新插入事件的id
		// When reminderMinutes is 0 or less, the reminder row holds only the event id, and the
		// provider's default applies.
		if( event.reminderMinutes > 0 ){
			valuesR.put(Reminders.MINUTES,event.reminderMinutes);
		}
		// The reminder insert result is not checked, so the event id is returned even if this
		// insert fails.
		context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), valuesR);
		return uri.getLastPathSegment();
	}

	/**
	 * Returns the _ID of the first calendar with at least contributor access. It returns -1 when
	 * the cursor is null, has no rows or the query throws; the exception is swallowed.
	 */
	private static long findWritableCalendarId( Context context ){
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
					new String[]{ CalendarContract.Calendars._ID },
					CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
					new String[]{ String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) }, null);
			if( cursor != null && cursor.moveToFirst() ){
				return cursor.getLong( 0 );
			}
		} catch (Exception e) {
		} finally {
			if( cursor != null ){
				cursor.close();
			}
		}
		return -1;
	}
	
	/**
	 * mark 添加提醒
	 * @param activity
	 * @param startTime
	 * @param endTime
	 */
	public static void addMarkToCalendar( final Activity activity, final long startTime,
			final long endTime, final MarkInfo markInfo ){
		if( markInfo == null ) return;
		// run does the insert and the linking; onSuccess then shows the dialog whether or not an
		// id was obtained.
		BackgroundTask.execute( null, new NetworkTaskCallback<String>() {
			// This holds the id from run so that the later callbacks of the same task can see it.
			private String calendarId = null;
			@Override
			public void onSuccess( String result) {
				showAddEventDialog();
			}
			
			
			private void showAddEventDialog(){
				DialogUtils.showConfirmDialog(activity, activity.getString(R.string.dialog_title_setcalendar), 
						activity.getString(R.string.dialog_tips_gotocalendar), activity.getString(R.string.btn_dialog_cancel), 
						new ButtonClickListener() {
					@Override
					public void onBtnClick( View v) {
						  AnalyticsUtils.traceEvent("mark_set_alarm_alert", "cancel");
						// Both dialog buttons finish the activity; only "show" opens the calendar
						// before that.
						ActivityIntentTools.finishActivity(activity);
					}
				}, activity.getString(R.string.btn_dialog_show), 
					new ButtonClickListener() {
						@Override
						public void onBtnClick(View v) {
							AnalyticsUtils.traceEvent("mark_set_alarm_alert", "showCalendar");
							CalendarHelper.openCalendar(activity);
							ActivityIntentTools.finishActivity(activity);
						}
					});
				
			}
			
			@Override
			public void onFail(String result, AbsException exception) {
				
			}
			
			@Override
			public void run( String dataCookie) throws AbsException {
				//调用系统口历 添加一个事件  
				CalendarEvent event = markInfo.changeToCalendarModel();
				event.startTime = startTime;
				event.endTime = endTime;
				calendarId = CalendarHelper.insertCalendarEvent( activity, event );
				//将该id跟MarkId关联
				if( calendarId != null ){
					// The new id is stored both in the tag cache and on the mark record, so later
					// lookups by tag or by mark find the same event.
					TagRingCacheItem.update( markInfo.tagId, calendarId );
					MarkInfoDao dao = new MarkInfoDao( activity, "");
					markInfo.calendarId = calendarId;
					dao.updateMark( markInfo );
				}
			}
		});
	}
	
	public static void openCalendarEditor( final Activity activity, final CalendarEvent event,
			final int requestCode  ){
		try {
			// CALENDAR_ID is fixed at 1, and the int flags hasAlarm and allDay become true only
			// when they equal 1.
			Intent intent = new Intent(
					Intent.ACTION_INSERT)
					.putExtra(Events.TITLE, event.title)
					.putExtra(Events.DESCRIPTION,
							event.description)
					.putExtra(Events.EVENT_LOCATION,
							event.location)
					.putExtra(Events.CALENDAR_ID, 1)
					.putExtra(Events.HAS_ALARM,
							event.hasAlarm == 1 ? true
									: false)
					.putExtra(Events.ALL_DAY,
							event.allDay == 1 ? true
									: false);
			// Start and end times of 0 or less are left out, so the editor uses its own defaults.
			if( event.startTime > 0 ){
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
						event.startTime);
			}
			if( event.endTime > 0 ){
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
						event.endTime);
			}
			// API 14 and later resolve the editor by the Events content URI; older versions name
			// the stock editor component directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				intent.setData(CalendarContract.Events.CONTENT_URI);
			}
			else{
				intent.setComponent(new ComponentName(
						"com.android.calendar",
						"com.android.calendar.event.EditEventActivity"));
			}
			activity.startActivityForResult(intent, requestCode);
		} catch ( Exception e ) {
			// Any failure to start the editor, for example when no app handles the intent, leads
			// to a component lookup in the background. The loading dialog closes in both onSuccess
			// and onFail.
			LoadingDialogHelper.getInstance().showLoading(activity, ResourceUtils.getString(R.string.please_waiting));
			BackgroundTask.execute(null, new NetworkTaskCallback<String>() {
				
				String[] componentNames = null;
				@Override
				public void onSuccess(String result) {
					LoadingDialogHelper.getInstance().dismissLoading();
					Intent intent1 = new Intent();
					intent1.setAction(Intent.ACTION_INSERT);
					if(componentNames != null){
						try {
							intent1.setComponent(new ComponentName(componentNames[0], componentNames[1]));
							intent1.putExtra(Events.TITLE, event.title);
							intent1.putExtra(Events.DESCRIPTION,
									event.description);
							intent1.putExtra(Events.CALENDAR_ID, 1);
							intent1.putExtra(Events.EVENT_LOCATION,
									event.location);
							if( event.startTime > 0 ){
								intent1.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
										event.startTime);
							}
							if( event.endTime > 0 ){
								intent1.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
										event.endTime);
							}
							intent1.putExtra(Events.HAS_ALARM,
									event.hasAlarm == 1 ? true
											: false);
							intent1.putExtra(Events.ALL_DAY,
									event.allDay == 1 ? true
											: false);
							// If the resolved component can no longer be found, nothing is
							// launched and no error is shown.
							if (activity.getPackageManager().resolveActivity(intent1, 0x10000) == null)
								return;
							activity.startActivityForResult(intent1, requestCode);
						} catch (Exception e) {
							// Clearing the package name makes the next resolveCalendarComponent
							// call scan again instead of reusing the cached pair.
							AppPrefs.setSystemCalendarPkgName(null);
							return;
						}
					}	
				}
				
				@Override
				public void onFail(String result, AbsException exception) {
					LoadingDialogHelper.getInstance().dismissLoading();
				}
				
				@Override
				public void run(String dataCookie) throws AbsException {
					componentNames = resolveCalendarComponent(activity);
				}
			});
		}
	}

	/** 查到最新事件的id .
	 * @param context
	 * @param markInfo
	 */
	public static void findLatestEventId( final Context context, final MarkInfo markInfo ){
		// Takes the highest event _ID as the newest event and links it to markInfo. The activity
		// is finished only when such an id was found.
		BackgroundTask.execute( null, new NetworkTaskCallback<String>() {
			String calendarId = null;
			@Override
			public void onSuccess(String result) {
				if( calendarId != null ){
					ActivityIntentTools.finishActivity(context);
				}
			}
			
			@Override
			public void onFail(String result, AbsException exception) {
				
			}
			
			@Override
			public void run(String dataCookie) throws AbsException {
				Cursor cursor = null;
	    		try {
	    			 // Sorting _ID in descending order puts the largest id, normally the last
	    			 // insert, in the first row.
	    			 cursor = context.getContentResolver().query(Uri.parse( 
	    					 "content://com.android.calendar/events"), 
	    					 new String[]{ Events._ID },
	    					null, null , Events._ID +" DESC" );
	    			if( cursor != null && cursor.moveToFirst() ){
	                	calendarId = cursor.getString( 0 );
	                	ImLogger.log( "onChange: calendarId == " + calendarId );
	    			}
	            } catch (Exception e) {
	                
	            }finally{
	            	if( cursor != null ){
	            		cursor.close();
	            	}
	            }
	    		if( calendarId != null ){
	    			TagRingCacheItem.update( markInfo.tagId, calendarId );
					MarkInfoDao dao = new MarkInfoDao( context, "");
					markInfo.calendarId = calendarId;
					dao.updateMark( markInfo );
	    		}
			}
		});
	}
	/**
	 * 判断当前是否快要“深夜”了
	 * @param currentCalendar
	 * @return 晚上8点半（包括）后到午夜的认为是“深夜”
	 */
	public static boolean isLateNight( Calendar currentCalendar ){
		// The cutoff is 20:30: at 20:29 the hour is 20 but below 21, so the result is false; from
		// 20:30 to 23:59 it is true, and from 00:00 to 20:29 it is false.
		if( currentCalendar == null ) return false;
		int hourOfDay = currentCalendar.get(Calendar.HOUR_OF_DAY);
		int minutes = currentCalendar.get(Calendar.MINUTE);
		if( minutes >= 30 ){
			return hourOfDay  >= 20;
		}else{
			return hourOfDay  >= 21;
		}
		
	}
	
	/**
	 * 约三个半小时后的下一个整点或半点
	 * @param currentCalendar
	 * @return
	 */
	public static long nextHalfHourSlot( Calendar currentCalendar ){
		// The argument is changed in place, and seconds and milliseconds are kept. For example,
		// 14:40 becomes 18:40, then 18:00, and 14:10 becomes 17:10, then 17:30, so the result is
		// 3h01 to 3h30 ahead.
		if( currentCalendar == null ) return -1;
		int currentMinter = currentCalendar.get(Calendar.MINUTE);//当前分钟
		if( currentMinter >= 30 ){
			currentCalendar.add(Calendar.HOUR_OF_DAY, 4);
			currentCalendar.set(Calendar.MINUTE, 0);
		}else{
			currentCalendar.add(Calendar.HOUR_OF_DAY, 3);
			currentCalendar.set(Calendar.MINUTE, 30);
		}
		return currentCalendar.getTimeInMillis();
	}
	
	/**
	 * 明天早上8点
	 * @param currentCalendar
	 * @return
	 */
	public static long tomorrowMorning( Calendar currentCalendar ){
		// The passed calendar is changed in place; adding to DAY_OF_MONTH rolls into the next
		// month or year, and seconds and milliseconds are not reset.
		if( currentCalendar == null ) return -1;
		currentCalendar.add(Calendar.DAY_OF_MONTH, 1);	 
		currentCalendar.set(Calendar.HOUR_OF_DAY, 8);
		currentCalendar.set(Calendar.MINUTE, 0);
		return currentCalendar.getTimeInMillis();
	}
	
	/**
	 * 下周一早上8点
	 * @param currentCalendar
	 * @return
	 */
	public static long nextMondayMorning( Calendar currentCalendar ){
		if( currentCalendar == null ) return -1;
		// Moves forward to the next Monday (one week ahead when today is Monday), independent of
		// the locale's first day of week.
		int daysToMonday = (Calendar.MONDAY - currentCalendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		currentCalendar.add(Calendar.DAY_OF_MONTH, daysToMonday == 0 ? 7 : daysToMonday);	 
		currentCalendar.set(Calendar.HOUR_OF_DAY, 8);
		currentCalendar.set(Calendar.MINUTE, 0);
		return currentCalendar.getTimeInMillis();
	}
	
	/**
	 * 从当前时间，增加一小时
	 * @param dateLong
	 * @return
	 */
	public static long plusOneHour( long dateLong ){
		// One hour is 3,600,000 ms, small enough that the int product cannot overflow.
		return dateLong +  (1000 * 60 * 60);
	}
	
	/*
    * 返回true表示系统版本支持通过程序把事件插入日历
    */
    public static boolean isCalendarSupported(Context ctx) {

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // API level 14 is the first with CalendarContract, which the insert path relies on.
        if ( currentapiVersion >= 14){
            return true;
        }
        return false;
    }
    
    /**
     * 判断系统中是否存在日历账户
     */
    public static boolean hasCalendarAccount(Context ctx) {
        Cursor cursor = null ;
        try {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.parse( "content://com.android.calendar/calendars" );
            // A single calendar row is enough to count as an account; a null cursor, an empty
            // result or any exception gives false, and the finally block closes the cursor even on
            // the early returns.
            cursor = cr.query(uri, null , null , null , null );

            if (cursor == null ) {
                return false ;
            }
            if (cursor.moveToFirst()) {
                return true ;
            } else {
                return false ;
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null )
                cursor.close();
        }
        return false ;
    }
    
	public static String[] resolveCalendarComponent(Context context){
		String calendarPkgName = AppPrefs.getSystemCalendarPkgName();
		String className = AppPrefs.getSystemCalendarCreateClassName();
		ImLogger.log("getCalendarPkgName=="+calendarPkgName );
		String[] componentNames = null;
		// The cached pair is used only when both the package and the class are non-empty;
		// otherwise a new lookup runs.
		if( !TextUtils.isEmpty( calendarPkgName ) && !TextUtils.isEmpty( className )){
			componentNames = new String[] {calendarPkgName, className};
		}else{
			componentNames = CommonUtil.findExportedActivity(context,
					".calendar", "EditEvent");
			// A result is cached only when the lookup gives exactly two names; a null result is
			// returned to callers, who skip launching.
			if( componentNames != null 
					&& componentNames.length == 2){
				ImLogger.log("getPkgNameByParkStr pkgName=="+componentNames[0] );
				ImLogger.log("getPkgNameByParkStr className=="+componentNames[1] );
				AppPrefs.setSystemCalendarPkgName( componentNames[0] );
				AppPrefs.setSystemCalendarCreateClassName( componentNames[1] );
			}
		}
		return componentNames;
	}
	
	/**
	 * 进入系统口历
	 * @param context
	 */
	public static void openCalendar( final Context context ){
		try {
			 Intent intent = new Intent();
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                 long now = System.currentTimeMillis();

                 // Create a Uri that indicates we want to view the time identified by
                 // the "now" variable.
                 Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                 builder.appendPath("time");
                 ContentUris.appendId(builder, now);

                 // Build an Intent that is configured to display the desired view.
                 // When in doubt about specific Intent values to use, start with a
                 // natural action for the task ('Intent.ACTION_VIEW' for "viewing"
                 // or 'Intent.ACTION_EDIT' for "editing"). The data format of the
                 // URI matches the action.
                  intent.setAction(Intent.ACTION_VIEW);
                  intent.setData(builder.build());
             } else {
                 intent.setComponent(new ComponentName(
                 "com.android.calendar",
                 "com.android.calendar.event.EditEventActivity"));
                 // This second setComponent replaces the first, so the launcher activity is the
                 // one that gets started.
                 intent.setComponent(new ComponentName(
                         "com.android.calendar",
                         "com.android.calendar.LaunchActivity"));
             }
			context.startActivity( intent);
		} catch ( Exception e ) {
			LoadingDialogHelper.getInstance().showLoading(context, ResourceUtils.getString(R.string.please_waiting));
			BackgroundTask.execute(null, new NetworkTaskCallback<String>() {
				
				String[] componentNames = null;
				@Override
				public void onSuccess(String result) {
					LoadingDialogHelper.getInstance().dismissLoading();
					Intent intent2 = new Intent();
					if (componentNames != null) {
						try {
							// The fallback uses the found package with ".LaunchActivity" added and
							// does not use the cached class name.
							intent2.setComponent(new ComponentName(
									componentNames[0],
									componentNames[0] + ".LaunchActivity"));
							if (context.getPackageManager()
									.resolveActivity(intent2, 0x10000) == null)
								return;
							context.startActivity(intent2);
						} catch (Exception e1) {
							// The package is cleared so that a later call looks the calendar app
							// up again.
							AppPrefs.setSystemCalendarPkgName(null);
							return;
						}
					}
				}
				
				@Override
				public void onFail(String result, AbsException exception) {
					LoadingDialogHelper.getInstance().dismissLoading();
				}
				
				@Override
				public void run(String dataCookie) throws AbsException {
					componentNames = resolveCalendarComponent(context);
				}
			});
		}
	}
}
