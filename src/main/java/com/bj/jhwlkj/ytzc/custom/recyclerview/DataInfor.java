/*
 * Plain holder for three public lists. Each starts empty, is filled by callers, and is handed out
 * as the same mutable object rather than a copy.
 */
package com.bj.jhwlkj.ytzc.custom.recyclerview;

import com.bj.jhwlkj.ytzc.entity.RouteCalendarEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程日历的数据：每个元素是一个月的日期列表，分别给网格、横向和纵向列表使用。
 */
public class DataInfor {
    public List<ArrayList<RouteCalendarEntity>> gridData = new ArrayList<>();
    public List<ArrayList<RouteCalendarEntity>> horizontalData = new ArrayList<>();
    public List<ArrayList<RouteCalendarEntity>> verticalData = new ArrayList<>();
}
