/*
 * Writes events and reminders into the system calendar through its content provider, deletes
 * events by title, and opens the calendar app's editor or event view. CalendarEvent is a fluent
 * builder. Its addToCalendar checks the write-calendar permission on Android 6.0 and later, then
 * calls insertEvent. insertEvent gets a calendar ID from getOrCreateCalendarId, which queries
 * existing calendars and, when none is found, inserts a local calendar as a sync adapter and
 * queries again. Negative int results mark failures and 1 marks success.
 */
package com.ralvodor.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.TimeZone;

public class CalendarUtils {
    /**
     * Raw provider URIs for the calendars, reminders and events tables; each method parses them
     * again where it uses them.
     */
    private static final String CALENDARS_URI = "content://com.android.calendar/calendars";
    private static final String REMINDERS_URI = "content://com.android.calendar/reminders";
    private static final String EVENTS_URI = "content://com.android.calendar/events";

    /**
     * Returns the _ID of the first row in the calendars table, whatever account it belongs to, or
     * -1 when the query yields no cursor or no rows. The cursor is closed in the finally block on
     * every path that gets one.
     */
    private static int getCalendarId(Context context) {
        //查系统当前各种账户的情况
        Uri calendars = Uri.parse(CALENDARS_URI);
        Cursor query = context.getContentResolver().query(calendars, null, null, null, null);
        if (query == null) {
            if (query != null) {
                query.close();
            }
            return -1;
        }
        try {
            if (query.getCount() > 0) {
                // move cursor position to head of current data
                query.moveToFirst();
                // 获取cursor当前记录的id
                int index = query.getColumnIndex(CalendarContract.Calendars._ID);
                return query.getInt(index);
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return -1;
    }

    /**
     * 有的账户,有的没有账户,所以我们自己创建一个账户
     */
    private static long createCalendar(Context context) {
        //calendar timezone
        TimeZone tz = TimeZone.getDefault();
        // Describes a local calendar that is visible, owner-level and synced, and uses the
        // device's default time zone, so events can be inserted into it.
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, "appcalendar");
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, "app@mail.example");

        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange");

        //CALENDAR_DISPLAY_NAME
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "测试账户");
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "app@mail.example");
        //VISIBLE  visible if 1
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        // color blue
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF0000FF);

        // 有权 access_owner if 700
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);

        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        //calendar timezone
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, tz.getID());
        //organizer can not respond
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The calendar provider accepts new calendar rows only from sync adapters, so the insert
        // URI is marked with CALLER_IS_SYNCADAPTER and carries the same account name and type as
        // the values.
        Uri calendarUri = Uri.parse(CALENDARS_URI);
        Uri uri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "app@mail.example")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange")
                .build();
        uri = context.getContentResolver().insert(uri, value);
        // The new row ID is parsed from the returned URI; a null URI means the provider rejected
        // the insert and gives -1.
        if (uri == null) {
            // insert failed
            return -1;
        } else {
            // insert successfully
            return ContentUris.parseId(uri);
        }
    }

    /**
     * Prefers an existing calendar and creates one only when the lookup returns a negative ID.
     * After a successful create it queries again and returns the first calendar listed, not the ID
     * createCalendar returned, so a second failed lookup still yields -1.
     */
    private static int getOrCreateCalendarId(Context context) {
        //查询日历账户
        int calId = getCalendarId(context);
        //如果没有找到账户
        if (calId < 0) {
            //创建一个自己的账户
            long result = createCalendar(context);
            if (result >= 0) {
                //重新获取账户
                calId = getCalendarId(context);
            } else {
                calId = -1;
            }
        }
        return calId;
    }

    /**
     * Inserts the event row, then one alert reminder, then opens the new event in a viewer.
     * Returns -1 for a null event, no calendar or a failed event insert, -2 when the reminder
     * insert fails (the event row stays), and 1 on success.
     */
    private static int insertEvent(Context context, CalendarEvent się) {
        if (się == null) {
            return -1;
        }
        int calendarId = getOrCreateCalendarId(context);
        if (calendarId < 0) {
            return -1;
        }

        //事件本身的参数
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, się.getTitle());
        values.put(CalendarContract.Events.EVENT_LOCATION, się.getLocation());
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);//插入账户
        // DTSTART, DTEND and EVENT_TIMEZONE are required by the provider for a one-off event;
        // getEndTime may first move the end so it is not before the start.
        values.put(CalendarContract.Events.DTSTART, się.getBeginTime());
        values.put(CalendarContract.Events.DTEND, się.getEndTime());
        // HAS_ALARM is set because a reminder row for this event is added below.
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, się.timeZone);
        // 插入系统日历表
        Uri eventUri = Uri.parse(EVENTS_URI);
        Uri newEvent = context.getContentResolver().insert(eventUri, values);
        if (newEvent == null) {
            return -1;
        }
        long eventId = ContentUris.parseId(newEvent);

        //事件提醒的设定
        ContentValues reminderValues = new ContentValues();
        // The reminder links to the event by the ID parsed from the insert URI. MINUTES comes from
        // getReminderMinutes, so a reminder time at or after the start gives 0 minutes of lead
        // time.
        reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
        reminderValues.put(CalendarContract.Reminders.MINUTES, się.getReminderMinutes());//提前多久提醒
        reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        //插入系统日历表
        Uri reminderUri = Uri.parse(REMINDERS_URI);
        Uri uri = context.getContentResolver().insert(reminderUri, reminderValues);
        if (uri == null) {
            //提醒插入失败
            return -2;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //转成系统的日历事件URI
        Uri viewUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        intent.setData(viewUri);
        ActivityLauncher.startActivity(context, intent);

        return 1;
    }

    /**
     * Hands the event to the calendar app's editor as a busy, timed event instead of writing
     * through the provider, and makes no permission check. Reading the end time here can itself
     * adjust the event through getEndTime.
     */
    public static void openEventEditor(Context context, CalendarEvent event) {
        ActivityLauncher.startActivity(context, new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getBeginTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTime())
                .putExtra(CalendarContract.Events.TITLE, event.getTitle())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                .putExtra(CalendarContract.Events.ALL_DAY, false)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)

        );
    }

    /**
     * Scans every event in the provider and deletes, one by one by ID, each whose title equals the
     * given title exactly. A null or empty title matches nothing, so the method returns 1 without
     * deleting. 1 is also returned when no event matched, and -1 when the query gives no cursor.
     */
    public static int deleteEventsByTitle(Context context, String title) {
        Uri eventUri = Uri.parse(EVENTS_URI);
        Cursor query = context.getContentResolver().query(eventUri, null, null, null, null);
        if (query == null) {
            if (query != null) {
                query.close();
            }
            return -1;
        }
        try {
            if (query.getCount() > 0) {
                // move cursor position to head of current data
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    String calTitle = query.getString(query.getColumnIndex(CalendarContract.Events.TITLE));
                    // isEmpty is checked first so a null title never reaches equals.
                    if (!TextUtils.isEmpty(title) && title.equals(calTitle)) {
                        // 获取cursor当前记录的id
                        int index = query.getColumnIndex(CalendarContract.Events._ID);
                        int eventId = query.getInt(index);
                        Uri deleteEventUri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), eventId);
                        int rows = context.getContentResolver().delete(deleteEventUri, null, null);
                        if (rows == -1) {
                            //事件删除失败
                            return -2;
                        }
                    }
                    query.moveToNext();
                }
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return 1;
    }

    /**
     * Fluent event builder: each setter returns this so calls can chain from create(). Times are
     * epoch milliseconds, as the provider columns expect.
     */
    public static class CalendarEvent {
        private long beginTime;
        private long endTime;
        /**
         * An absolute timestamp of the reminder, not a lead time; getReminderMinutes turns it into
         * minutes before beginTime.
         */
        private long reminderTime;
        private String title;
        private String location;
        private String description;
        /**
         * Sent as EVENT_TIMEZONE on insert unless setTimeZone replaces it.
         */
        private String timeZone = "Asia/Shanghai";

        public static CalendarEvent create() {
            return new CalendarEvent();
        }

        public CalendarEvent setTimeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public CalendarEvent setTitle(String title) {
            this.title = title;
            return this;
        }

        public CalendarEvent setLocation(String location) {
            this.location = location;
            return this;
        }

        public CalendarEvent setBeginTime(long beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public CalendarEvent setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * @param reminderTime 不是提前的分钟数，是提醒的时间戳
         */
        public CalendarEvent setReminderTime(long reminderTime) {
            this.reminderTime = reminderTime;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public String getLocation() {
            return location;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getEndTime() {
            // Reading the end can change the event: an end before the start is reset to start plus
            // one minute. For example, begin 1,000,000 and end 0 become end 1,060,000, so an unset
            // end with a positive begin always triggers this.
            if (endTime < beginTime) {
                setBeginTimeWithDefaultDuration(beginTime);
            }
            return endTime;
        }

        public String getDescription() {
            return description;
        }

        public CalendarEvent setDescription(String description) {
            this.description = description;
            return this;
        }

        public CalendarEvent setBeginTimeWithDefaultDuration(long beginTime) {
            return setTimeRange(beginTime, DateUtils.MINUTE_IN_MILLIS);
        }

        /**
         * The second argument is a duration, not an end time: it is added to beginTime, so
         * setTimeRange(5,000, 60,000) stores endTime 65,000.
         */
        public CalendarEvent setTimeRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = beginTime + endTime;
            return this;
        }

        /**
         * On Android 6.0 and later, when the write-calendar permission is missing, it shows a
         * confirm dialog and returns without inserting, and nothing retries the insert later. With
         * the permission, or on older versions, insertEvent runs. Either way the method returns
         * this rather than the result code.
         */
        public CalendarEvent addToCalendar(final Activity activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasPermission = PermissionManager.getInstance().hasPermission(activity, Manifest.permission.WRITE_CALENDAR);
                if (!hasPermission) {
                    ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setConfirmBean(new DialogConfirmBean()
                            .setmTitle(activity.getString(R.string.calendar_result_title))
                            .setmContent(activity.getString(R.string.calendar_result_content))
                            .setmOkText(activity.getString(R.string.calendar_permission_ok))
                            .setmCancelText(activity.getString(R.string.calendar_permission_cancel))
                            .setmOnClickBtn(new DialogBtnClickListener() {
                                @Override
                                public void onItemClick3(View view, int which) {
                                    // Only which == 1 acts, opening the app settings; any other
                                    // button value does nothing here.
                                    if (which == 1) {
                                        ConfigUtil.openAppSettings(activity);
                                    }
                                }
                            })
                    );
                    DialogUtil.showDialog(dialog);
                    return this;
                }
            }
            insertEvent(activity, this);
            return this;
        }

        /**
         * @return 返回多少分钟之前提醒
         * 如果小于等于 0 ，就过期了
         */
        public int getReminderMinutes() {
            // Minutes between reminderTime and beginTime, truncated toward zero: begin 12:00 and
            // reminder 11:30 differ by 1,800,000 ms, giving 30. A reminder less than a minute
            // ahead of the start, at the start or after it gives 0.
            long diff = beginTime - reminderTime;
            // 毫秒，分钟时间
            int minues = (int) (diff / DateUtils.MINUTE_IN_MILLIS);
            if (minues <= 0) {
                return 0;
            }

            return minues;
        }
    }
}
