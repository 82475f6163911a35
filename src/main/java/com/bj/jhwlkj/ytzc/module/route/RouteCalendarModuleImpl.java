/*
 * Builds a month-by-month calendar grid for the span between two timestamps and marks the days
 * that have travel records for a terminal. It first fetches the dates that have trips. It then
 * generates each month's cells: blank padding cells for the weekdays before the 1st, then one cell
 * per day, flagged when the day falls outside the span. Finally it matches cell dates against the
 * fetched dates. Any exception leaves whatever months were already built.
 */
package com.bj.jhwlkj.ytzc.module.route;

import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.entity.RouteCalendarEntity;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class RouteCalendarModuleImpl extends MyBaseModuleImpl {
    public Observable<ArrayList<ArrayList<RouteCalendarEntity>>> getRouteCalendarListFor90Days(int mTerId, String sTime, String eTime) {
        ArrayList<ArrayList<RouteCalendarEntity>> mRouteCalendalEntityData = new ArrayList<>();
        ArrayList<String> lstRouteCalendar = new ArrayList<>();
        try {
            String startTime = URLEncoder.encode(sTime, "utf-8");
            String endTime = URLEncoder.encode(eTime, "utf-8");
            // Both timestamps are URL-encoded for the query; the raw strings are parsed below.
            String url = "TravelLog/GetDateTravel?startTime=" + startTime + "&endTime=" + endTime + "&terid=" + mTerId + "&key=YOUR_API_KEY";
            String result = mHttpUtil.executeVolley("get", url, null);
            // The HTTP helper can return Volley error names instead of a body; those, like null,
            // skip grid building, so an empty list is returned.
            if (result != null && !"com.android.volley.TimeoutError".equals(result) && !"com.android.volley.CancelRequestError".equals(result)) {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString yields an empty string for a missing Tdate, which then matches no
                    // cell.
                    String JTdate = jsonArray.getJSONObject(i).optString("Tdate");
                    lstRouteCalendar.add(JTdate + "");
                }
                int startYear, startMonth, startDay;
                int endYear, endMonth, endDay;
                // The date part before the first space must be year-month-day separated by
                // hyphens; anything else throws and ends the method with no months.
                startYear = Integer.parseInt(sTime.split(" ")[0].split("-")[0]);
                startMonth = Integer.parseInt(sTime.split(" ")[0].split("-")[1]);
                startDay = Integer.parseInt(sTime.split(" ")[0].split("-")[2]);
                endYear = Integer.parseInt(eTime.split(" ")[0].split("-")[0]);
                endMonth = Integer.parseInt(eTime.split(" ")[0].split("-")[1]);
                endDay = Integer.parseInt(eTime.split(" ")[0].split("-")[2]);

                Calendar calendar = Calendar.getInstance();
                if (startYear == endYear) {
                    for (int m = startMonth; m <= endMonth; m++) {
                        ArrayList<RouteCalendarEntity> rows = new ArrayList<>();
                        calendar.set(startYear, m - 1, 1);
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this is the
                        // number of blank cells before the 1st in a Sunday-first grid; a month
                        // starting on Wednesday gets 3.
                        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                        for (int i = 0; i < week; i++) {
                            RouteCalendarEntity cde = new RouteCalendarEntity();
                            cde.setIsIncludeIn90Days(2);//每月1号之前的空白格
                            rows.add(cde);
                        }
                        // getActualMaximum gives the real month length, including 29 for a leap
                        // February.
                        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        for (int i = 1; i <= days; i++) {
                            RouteCalendarEntity cde = new RouteCalendarEntity();
                            // Month and day are zero-padded, so month 3 day 5 becomes year-03-05,
                            // and this text must equal a fetched Tdate exactly for the cell to be
                            // marked.
                            cde.setCalendarDate(startYear + "-" + (m < 10 ? "0" + m : m + "") + "-" + (i < 10 ? "0" + i : i + ""));
                            if (m == startMonth && i < startDay) {//开始时间第一个月，开始时间以前的日期
                                // Flag 1 marks days outside the requested span; days inside keep
                                // the entity's default flag.
                                cde.setIsIncludeIn90Days(1);
                            } else if (m == endMonth && i > (endDay)) {//终止时间最后一个月，终止时间后面的日期
                                cde.setIsIncludeIn90Days(1);
                            }
                            rows.add(cde);
                        }
                        mRouteCalendalEntityData.add(rows);
                    }
                } else if (startYear < endYear) {
                    // Across a year boundary the month counter runs past 12: start month 11 and
                    // end month 2 give m = 11 to 14, where 13 and 14 map to months 1 and 2 of
                    // endYear. A start year after the end year builds no months.
                    for (int m = startMonth; m <= endMonth + 12; m++) {
                        ArrayList<RouteCalendarEntity> rows = new ArrayList<>();
                        if (m <= 12) {
                            calendar.set(startYear, m - 1, 1);
                        } else {
                            calendar.set(endYear, m - 12 - 1, 1);
                        }
                        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                        for (int i = 0; i < week; i++) {
                            RouteCalendarEntity cde = new RouteCalendarEntity();
                            cde.setIsIncludeIn90Days(2);
                            rows.add(cde);
                        }
                        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        for (int i = 1; i <= days; i++) {
                            RouteCalendarEntity cde = new RouteCalendarEntity();
                            String date = i < 10 ? "0" + i : i + "";
                            if (m <= 12) {
                                String month = m < 10 ? "0" + m : m + "";
                                cde.setCalendarDate(startYear + "-" + month + "-" + date);
                            } else {
                                String month = (m - 12) < 10 ? "0" + (m - 12) : (m - 12) + "";
                                cde.setCalendarDate(endYear + "-" + month + "-" + date);
                            }
                            if (m == startMonth && i < startDay) {//开始时间第一个月，开始时间以前的日期
                                cde.setIsIncludeIn90Days(1);
                            } else if (m == (endMonth + 12) && i > (endDay)) {//终止时间最后一个月，终止时间后面的日期
                                // The last month is compared in the extended numbering, endMonth +
                                // 12.
                                cde.setIsIncludeIn90Days(1);
                            }
                            rows.add(cde);
                        }
                        mRouteCalendalEntityData.add(rows);
                    }
                }
            }
            // Marks each dated cell whose date equals one of the fetched dates; blank padding
            // cells have no date and are skipped by the null check.
            for (int i = 0; i < mRouteCalendalEntityData.size(); i++) {
                for (int j = 0; j < mRouteCalendalEntityData.get(i).size(); j++) {
                    for (int k = 0; k < lstRouteCalendar.size(); k++) {
                        if (mRouteCalendalEntityData.get(i).get(j).getCalendarDate() != null && mRouteCalendalEntityData.get(i).get(j).getCalendarDate().equals(lstRouteCalendar.get(k))) {
                            mRouteCalendalEntityData.get(i).get(j).setHaveRoute(true);
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(mRouteCalendalEntityData);
    }
}
