/*
 * Builds canned response beans for the four habit screens without touching the network, each with
 * errcode 0 so consumers treat them as successful. Each static builder creates a fresh bean and
 * fills its lists in fixed-count loops, using the loop index to vary names, counts and ids. Every
 * image field points at one shared URL constant. The builders share no state beyond that constant,
 * so they can be called in any order and as often as needed.
 */
package com.ralvodor.module.habit.mock;

import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.bean.WeeklyReportBean;

import java.util.ArrayList;

public class HabitMockData {
    /**
     * Single image URL reused for every icon and photo field below.
     */
    private static final String DEFAULT_IMAGE_URL = "http://images.example/pics/5de9e5a1eba1346e58be5bcec097fe43.jpg";
    
    public static GoodHaabitCenterBean buildGoodHabitCenter() {
        GoodHaabitCenterBean bean = new GoodHaabitCenterBean();
        bean.errcode = 0;
        // Header totals are fixed at 16 joined out of 50, independent of the eight habits built
        // below.
        bean.all_count = 50;
        bean.join_count = 16;
        bean.habits = new ArrayList<>();
        // Eight habits with index-based values, so habit 3 gets count 3 and templateid 3; each
        // name is the label prefix followed by the index.
        for (int i = 0; i < 8; i++) {
            GoodHaabitCenterBean.HabitBean habit = new GoodHaabitCenterBean.HabitBean();
            habit.name = "习惯" + i;
            habit.icon = DEFAULT_IMAGE_URL;
            habit.count = i;
            habit.templateid = i;
            bean.habits.add(habit);
        }
        return bean;
    }
    
    /**
     * Eight class rows, each with a join count out of a fixed total of 100.
     */
    public static WeeklyRankingBean buildWeeklyRanking() {
        WeeklyRankingBean bean = new WeeklyRankingBean();
        bean.errcode = 0;
        bean.info = new WeeklyRankingBean.InfoBean();
        bean.info.name = "刷牙";
        bean.rank = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            WeeklyRankingBean.RankBean rank = new WeeklyRankingBean.RankBean();
            rank.classname = "班级" + i;
            // Join counts fall by ten per row: i=0 gives 90 and i=7 gives 20, so the rows arrive
            // in descending order.
            rank.join_count = (9 - i) * 10;
            rank.all_count = 100;
            bean.rank.add(rank);
        }
        return bean;
    }
    
    public static WeeklyReportBean buildWeeklyReport() {
        WeeklyReportBean bean = new WeeklyReportBean();
        bean.errcode = 0;
        bean.reports = new ArrayList<>();
        // Three weekly reports; the week label uses the zero-based index, so the labels read week
        // 0, 1 and 2.
        for (int i = 0; i < 3; i++) {
            WeeklyReportBean.WeeklyReport report = new WeeklyReportBean.WeeklyReport();
            report.kindergarten = new WeeklyReportBean.WeeklyReport.KindergartenBean();
            report.kindergarten.kindergartenname = "示例幼儿园";
            report.month_week = "9月 第" + i + "周";
            report.baby_count = 100;
            report.class_count = 4;
            report.tasks = new ArrayList<>();
            // Six task entries per report, each with only an icon set; other task fields keep
            // their defaults.
            for (int k = 0; k < 6; k++) {
                WeeklyReportBean.WeeklyReport.TasksBean task = new WeeklyReportBean.WeeklyReport.TasksBean();
                task.icon = DEFAULT_IMAGE_URL;
                report.tasks.add(task);
            }
            bean.reports.add(report);
        }
        return bean;
    }
    
    public static ClassWeeklyReportBean buildClassWeeklyReport() {
        ClassWeeklyReportBean bean = new ClassWeeklyReportBean();
        bean.errcode = 0;
        bean.reports = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ClassWeeklyReportBean.ClassWeeklyReport report = new ClassWeeklyReportBean.ClassWeeklyReport();
            report.classInfo = new ClassWeeklyReportBean.ClassWeeklyReport.ClassInfoBean();
            report.classInfo.kindergartenname = "示例幼儿园";
            report.classInfo.classname = "示例小一班";
            report.month_week = "9月 第" + i + "周";
            report.all_count = 100;
            // Same descending formula as the ranking mock, giving 90, 80 and 70 out of 100 for the
            // three reports.
            report.join_count = (9 - i) * 10;
            report.tasks = new ArrayList<>();
            // Four tasks and ten babies per report, with only their image fields set.
            for (int k = 0; k < 4; k++) {
                ClassWeeklyReportBean.ClassWeeklyReport.TasksBean task = new ClassWeeklyReportBean.ClassWeeklyReport.TasksBean();
                task.icon = DEFAULT_IMAGE_URL;
                report.tasks.add(task);
            }
            report.babys = new ArrayList<>();
            for (int k = 0; k < 10; k++) {
                ClassWeeklyReportBean.ClassWeeklyReport.BabysBean baby = new ClassWeeklyReportBean.ClassWeeklyReport.BabysBean();
                baby.photo = DEFAULT_IMAGE_URL;
                report.babys.add(baby);
            }
            bean.reports.add(report);
        }
        return bean;
    }
}
