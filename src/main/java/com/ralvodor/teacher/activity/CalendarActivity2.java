/*
 * Lets the user pick a day on three wheels (year from START_YEAR to the current year, month, day)
 * and then opens the class result list for that day. Each wheel listener updates the selected
 * year, month and day, rebuilds the day wheel through updateDayWheel, and shows the result through
 * updateDateText, which also stores selectedDate for the query. The year, month and day wheels
 * never reach past today. The lifecycle order matters: findViewById calls initToday, setListener
 * builds the wheels from those fields, and processBiz shows today.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.UmengUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的日期选择器
 */
public class CalendarActivity2 extends FrameBaseActivity {

    private View naviLeftBtn;
    private TextView backText;
    private TextView dateText;
    private WheelVerticalView yearWheel, monthWheel, dayWheel;

    private Calendar calendar;
    private Date selectedDate;
    private int tempYear;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private CheckinClassBean classInfo;

    /** 开始年份 */
    private static int START_YEAR = 2013;
    /** 大月 */
    private String[] LONG_MONTHS = new String[]{"1", "3", "5", "7", "8", "10", "12"};
    /** 小月 */
    private String[] SHORT_MONTHS = new String[]{"4", "6", "9", "11"};
    /** 显示日期的格式 */
    private static final String DATE_PATTERN = "yyyy 年 MM 月 dd 日";
    /**
     * Months are looked up as strings, so month 2 appears in neither list and goes to the February
     * branch.
     */
    private final List<String> longMonthList = Arrays.asList(LONG_MONTHS);
    private final List<String> shortMonthList = Arrays.asList(SHORT_MONTHS);
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat displayFormat = new SimpleDateFormat(DATE_PATTERN);
    private SimpleDateFormat queryFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * 选择年份滚轮的监听器
     */
    private final OnWheelChangedListener yearListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // Wheel index 0 is START_YEAR, e.g. index 3 gives 2016.
            selectedYear = START_YEAR + newValue;
            //滚动到今年时，月份只显示到当月
            Calendar today = Calendar.getInstance();
            if (selectedYear == today.get(Calendar.YEAR)) {
                // In the current year the month wheel runs only from 1 to the current month, and
                // it goes back to January (index 0).
                monthWheel.setViewAdapter(new NumericWheelAdapter(
                        CalendarActivity2.this,
                        1,
                        today.get(Calendar.MONTH) + 1));
                monthWheel.setCurrentItem(0);
                selectedMonth = monthWheel.getCurrentItem();
            } else {
                // 从今年滚动到其他年份时，将月份选项改回到12个
                tempYear = START_YEAR + oldValue;
                if (tempYear == today.get(Calendar.YEAR)) {
                    monthWheel.setViewAdapter(new NumericWheelAdapter(CalendarActivity2.this, 1, 12));
                }
                selectedMonth = monthWheel.getCurrentItem();
            }
            updateDayWheel(selectedYear, monthWheel.getCurrentItem());

            // The old Date constructor wants year minus 1900 and a 0-based month, e.g. 2016, 0, 15
            // is 15 January 2016; selectedDay has already been cut to fit by updateDayWheel.
            updateDateText(new Date(selectedYear - 1900, selectedMonth, selectedDay));
        }
    };

    /**
     * 选择月份滚轮的监听器
     */
    private final OnWheelChangedListener monthListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // The 0-based wheel index matches Calendar's 0-based month.
            selectedMonth = newValue;
            selectedYear = yearWheel.getCurrentItem() + START_YEAR;
            updateDayWheel(selectedYear, monthWheel.getCurrentItem());
            updateDateText(new Date(selectedYear - 1900, selectedMonth, selectedDay));
        }
    };

    /**
     * 选择天数滚轮的监听器
     */
    private final OnWheelChangedListener dayListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            selectedDay = newValue + 1;
            // newValue + 1，因为Wheel滚动时newValue会从0开始；而显示的日期应该从1开始
            updateDateText(new Date(selectedYear - 1900, selectedMonth, selectedDay));
        }
    };

    /**
     * 初始化设置日历为当天
     */
    private void initToday() {
        // Seeds the selected fields with today, which setListener then uses to place the wheels.
        calendar = Calendar.getInstance();

        selectedDate = calendar.getTime();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        tempYear = selectedYear;
    }

    @Override
    protected void loadLayout() {
        // 不显示标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calendar2);

        // 取出参数
        classInfo = getIntent().getParcelableExtra("checkinid");
    }

    @Override
    protected void findViewById() {
        // 初始化布局
        backText = (TextView) findViewById(R.id.text_back);
        backText.setText("更多");
        backText.setVisibility(View.VISIBLE);
        naviLeftBtn = findViewById(R.id.navi_bar_leftbtn);
        naviLeftBtn.setVisibility(View.VISIBLE);

        yearWheel = (WheelVerticalView) findViewById(R.id.calendar_wheel_year);
        monthWheel = (WheelVerticalView) findViewById(R.id.calendar_wheel_month);
        dayWheel = (WheelVerticalView) findViewById(R.id.calendar_wheel_day);

        dateText = (TextView) findViewById(R.id.calendar_date);

        initToday();
    }

    @Override
    protected void setListener() {
        naviLeftBtn.setOnClickListener(this);

        // The year wheel has one item per year up to the current one, placed at index year minus
        // START_YEAR.
        yearWheel.setViewAdapter(new NumericWheelAdapter(this, START_YEAR, Calendar.getInstance().get(Calendar.YEAR)));
        yearWheel.setCurrentItem(selectedYear - START_YEAR);
        yearWheel.setCyclic(false);
        yearWheel.addChangingListener(yearListener);

        monthWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
        // The month adapter starts at 1, so the 0-based selectedMonth is also the right index.
        monthWheel.setCurrentItem(selectedMonth);
        monthWheel.setCyclic(false);
        monthWheel.addChangingListener(monthListener);

        // The listeners are added after the first placement, so that setup fires none of them.
        updateDayWheel(yearWheel.getCurrentItem() + START_YEAR, monthWheel.getCurrentItem());
        dayWheel.setCyclic(false);
        dayWheel.addChangingListener(dayListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            // 查询
            case R.id.calendar_query_btn:
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), ClassResultListActivity.class);
                intent.putExtra("style", 6);
                intent.putExtra("classInfo", classInfo);
                // Until a wheel moves, selectedDate is today from initToday, sent as yyyyMMdd.
                intent.putExtra("ymdString", queryFormat.format(selectedDate));
                intent.putExtra("backString", getString(R.string.more_calendar_see));
                ActivityLauncher.startActivity(getBaseContext(), intent);
                try {
                    JSONObject mapkv = new JSONObject();
                    if (null != classInfo) {
                        mapkv.put("kid", classInfo.kindergartenid);
                    }
                    UmengUtils.onEvent(this,
                            getString(R.string.event_class_setting_read_by_date_search),
                            mapkv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 根据选择的年月动态改变选择天数滚轮的wheel
     * @param month 从0开始，所以最后需要月份=month+1
     */
    private void updateDayWheel(int year, int month) {
        // Turns the 0-based index into a calendar month for the checks below.
        month = month + 1;
        Calendar today = Calendar.getInstance();
        // In the current month the day wheel runs only to today.
        if (year == today.get(Calendar.YEAR)
                && month == (today.get(Calendar.MONTH) + 1)) {
            dayWheel.setViewAdapter(new NumericWheelAdapter(CalendarActivity2.this, 1, today.get(Calendar.DAY_OF_MONTH)));
            // The kept day is cut at today so it stays inside the new wheel.
            selectedDay = Math.min(selectedDay, today.get(Calendar.DAY_OF_MONTH));
            dayWheel.setCurrentItem(selectedDay - 1);
        } else {
            if (longMonthList.contains(String.valueOf(month))) {
                dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 31));
            } else if (shortMonthList.contains(String.valueOf(month))) {
                dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 30));
            } else {
                // 2月闰年有29天
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 29));
                } else {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 28));
                }
            }
            // Cuts the kept day to fit the new month, e.g. 31 moving to April becomes 30, and to
            // February 2015 becomes 28.
            selectedDay = Math.min(selectedDay, dayWheel.getViewAdapter().getItemsCount());
            dayWheel.setCurrentItem(selectedDay - 1);
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void processBiz() {
        // 显示当天的日期
        updateDateText(new Date());
    }

    /**
     * The stored date is what the query button formats.
     */
    private void updateDateText(Date date) {
        selectedDate = date;
        dateText.setText(displayFormat.format(date));
    }
}
