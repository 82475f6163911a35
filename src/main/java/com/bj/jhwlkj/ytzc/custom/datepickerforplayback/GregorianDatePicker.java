/*
 * Builds, once in the constructor, an AlertDialog with five NumberPicker columns and the clamped
 * bounds mMin and mMax. show parses and clamps the start value, opens every column wide, then
 * calls updateRanges. updateRanges narrows month, day, hour and minute in turn from the bounds,
 * and the same cascade runs on every value change. isHandled links the confirm button to the
 * dismiss listener, so one showing reports either the selected time or an empty string, not both.
 */
package com.bj.jhwlkj.ytzc.custom.datepickerforplayback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 公历日期时间选择对话框：年、月、日、时、分五列，只能选到 [minTime, maxTime] 之间的时间
 * （格式 "yyyy-MM-dd HH:mm"）。确定时把 "yyyy-MM-dd HH:mm" 交给 ResultHandler；
 * 取消或关闭时交给它空串，调用方据此只恢复界面、不改时间。
 */
public class GregorianDatePicker {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final ResultHandler mResultHandler;
    private final Calendar mMin = Calendar.getInstance();
    private final Calendar mMax = Calendar.getInstance();
    private final AlertDialog mDialog;
    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private final TextView mHourLabel;
    private final TextView mMinuteLabel;
    /**
     * setRange applies this again after every range change.
     */
    private boolean isLoop = false;
    /**
     * 本次显示是否已经回调过（确定），避免关闭时再回调一次空串
     */
    private boolean isHandled;

    public GregorianDatePicker(Context context, ResultHandler resultHandler, String minTime, String maxTime) {
        mResultHandler = resultHandler;
        // Missing or unparsable bounds fall back to the epoch for the minimum and the current time
        // for the maximum; a maximum before the minimum collapses the range onto the minimum.
        mMin.setTime(parse(minTime, new Date(0)));
        mMax.setTime(parse(maxTime, new Date()));
        if (mMax.before(mMin)) {
            mMax.setTime(mMin.getTime());
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        int padding = dp(context, 8);
        content.setPadding(padding, padding, padding, padding);
        mYearPicker = addColumn(context, content, R.string.playback_route_calendar_year);
        mMonthPicker = addColumn(context, content, R.string.playback_route_calendar_month);
        mDayPicker = addColumn(context, content, R.string.date_picker_day);
        mHourPicker = addColumn(context, content, R.string.date_picker_hour);
        // addColumn adds the label last, so the last child right after the call is this column's
        // label.
        mHourLabel = (TextView) content.getChildAt(content.getChildCount() - 1);
        mMinutePicker = addColumn(context, content, R.string.date_picker_minute);
        mMinuteLabel = (TextView) content.getChildAt(content.getChildCount() - 1);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Any column change re-runs the whole cascade, since a new month, for example, can
                // shrink the day range.
                updateRanges();
            }
        };
        mYearPicker.setOnValueChangedListener(listener);
        mMonthPicker.setOnValueChangedListener(listener);
        mDayPicker.setOnValueChangedListener(listener);
        mHourPicker.setOnValueChangedListener(listener);
        mMinutePicker.setOnValueChangedListener(listener);

        // Cancel has no listener of its own; closing through it reaches the dismiss listener below
        // with isHandled false.
        mDialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before handing over the time, so the dismiss that follows the button
                        // click does not also send an empty string.
                        isHandled = true;
                        mResultHandler.handle(getSelectedTime());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isHandled) {
                    // Reached by any dismiss other than confirm; setting the flag makes the empty
                    // string go out once.
                    isHandled = true;
                    mResultHandler.handle("");
                }
            }
        });
    }

    private NumberPicker addColumn(Context context, LinearLayout content, int label) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks the picker's inner text field, so values can only be scrolled, not typed.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 5 shows as 05; four-digit years are unchanged.
                return String.format(Locale.US, "%02d", value);
            }
        });
        // The year column has weight 1.4 and the others 1, and they share the row width by those
        // weights.
        content.addView(picker, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, label == R.string.playback_route_calendar_year ? 1.4f : 1f));
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.addView(labelView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private static int dp(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 取文本开头的 "yyyy-MM-dd HH:mm"（其后的秒等被忽略），不行再取 "yyyy-MM-dd"，都不行用 def。
     */
    private static Date parse(String text, Date def) {
        if (text == null) {
            return def;
        }
        text = text.trim();
        SimpleDateFormat dateTime = new SimpleDateFormat(FORMAT, Locale.US);
        dateTime.setLenient(false);
        // Parsing from ParsePosition(0) stops at the first unmatched character, so "2021-03-05
        // 08:30:45" gives 08:30; non-lenient parsing rejects values such as month 13.
        Date date = dateTime.parse(text, new ParsePosition(0));
        if (date == null) {
            SimpleDateFormat dateOnly = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateOnly.setLenient(false);
            // A date-only text such as "2021-03-05" fails the first format and parses here as
            // 00:00 that day.
            date = dateOnly.parse(text, new ParsePosition(0));
        }
        return date == null ? def : date;
    }

    /**
     * 以 currentTime 为初值显示（超出范围的取最近的边界；无法解析时取最大值）。
     */
    public void show(String currentTime) {
        Calendar current = Calendar.getInstance();
        current.setTime(parse(currentTime, mMax.getTime()));
        if (current.before(mMin)) {
            current.setTime(mMin.getTime());
        } else if (current.after(mMax)) {
            current.setTime(mMax.getTime());
        }
        // 先放开范围再设值，最后按边界收紧各列
        setRange(mYearPicker, mMin.get(Calendar.YEAR), mMax.get(Calendar.YEAR), current.get(Calendar.YEAR));
        setRange(mMonthPicker, 1, 12, current.get(Calendar.MONTH) + 1);
        // Days get 1..31 here whatever the month; updateRanges then trims them to the month's
        // length.
        setRange(mDayPicker, 1, 31, current.get(Calendar.DAY_OF_MONTH));
        setRange(mHourPicker, 0, 23, current.get(Calendar.HOUR_OF_DAY));
        setRange(mMinutePicker, 0, 59, current.get(Calendar.MINUTE));
        updateRanges();
        // Reset for this showing; the dialog is reused, so a previous confirm would otherwise
        // suppress the empty result.
        isHandled = false;
        mDialog.show();
    }

    /**
     * 按已选的年、月、日、时依次算出下一列的可选范围，当前值越界时收到范围内。
     */
    private void updateRanges() {
        int year = mYearPicker.getValue();
        // Example with mMin 2021-03-05 08:30 and mMax 2021-06-10 17:45: year 2021 is on both
        // bounds, so months run 3..6.
        boolean atMinYear = year == mMin.get(Calendar.YEAR);
        boolean atMaxYear = year == mMax.get(Calendar.YEAR);
        int month = setRange(mMonthPicker,
                atMinYear ? mMin.get(Calendar.MONTH) + 1 : 1,
                atMaxYear ? mMax.get(Calendar.MONTH) + 1 : 12,
                mMonthPicker.getValue());

        // Each at-bound flag stays true only while every earlier column also sits on that same
        // bound; choosing month 4 frees days to 1..30.
        boolean atMinMonth = atMinYear && month == mMin.get(Calendar.MONTH) + 1;
        boolean atMaxMonth = atMaxYear && month == mMax.get(Calendar.MONTH) + 1;
        Calendar monthCalendar = Calendar.getInstance();
        // clear() drops the current time fields, so only year and month decide the day count;
        // February 2024 gives 29.
        monthCalendar.clear();
        monthCalendar.set(year, month - 1, 1);
        int day = setRange(mDayPicker,
                atMinMonth ? mMin.get(Calendar.DAY_OF_MONTH) : 1,
                atMaxMonth ? mMax.get(Calendar.DAY_OF_MONTH) : monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                mDayPicker.getValue());

        // Continuing the example, month 3 day 5 limits hours to 8..23, and hour 8 limits minutes
        // to 30..59.
        boolean atMinDay = atMinMonth && day == mMin.get(Calendar.DAY_OF_MONTH);
        boolean atMaxDay = atMaxMonth && day == mMax.get(Calendar.DAY_OF_MONTH);
        int hour = setRange(mHourPicker,
                atMinDay ? mMin.get(Calendar.HOUR_OF_DAY) : 0,
                atMaxDay ? mMax.get(Calendar.HOUR_OF_DAY) : 23,
                mHourPicker.getValue());

        boolean atMinHour = atMinDay && hour == mMin.get(Calendar.HOUR_OF_DAY);
        boolean atMaxHour = atMaxDay && hour == mMax.get(Calendar.HOUR_OF_DAY);
        setRange(mMinutePicker,
                atMinHour ? mMin.get(Calendar.MINUTE) : 0,
                atMaxHour ? mMax.get(Calendar.MINUTE) : 59,
                mMinutePicker.getValue());
    }

    /**
     * 设置一列的范围和值（值收到范围内），返回最终的值。
     */
    private int setRange(NumberPicker picker, int min, int max, int value) {
        // 先设最小值再设最大值时，新最小值可能大于旧最大值，所以先把范围放到最宽
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamps into range: min 3, max 6 and value 8 select 6.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Range changes can reset the picker's wrap setting, so the loop flag is applied again
        // after them.
        picker.setWrapSelectorWheel(isLoop);
        return picker.getValue();
    }

    private String getSelectedTime() {
        // Same layout as FORMAT, so the result can be passed back to show or used as a bound.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                mYearPicker.getValue(), mMonthPicker.getValue(), mDayPicker.getValue(),
                mHourPicker.getValue(), mMinutePicker.getValue());
    }

    /**
     * true 显示时、分两列；false 只选日期（结果里的时间为所选日期范围内的时间）
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mHourPicker.setVisibility(visibility);
        mHourLabel.setVisibility(visibility);
        mMinutePicker.setVisibility(visibility);
        mMinuteLabel.setVisibility(visibility);
    }

    /**
     * 各列是否循环滚动
     */
    public void setIsLoop(boolean loop) {
        isLoop = loop;
        mYearPicker.setWrapSelectorWheel(loop);
        mMonthPicker.setWrapSelectorWheel(loop);
        mDayPicker.setWrapSelectorWheel(loop);
        mHourPicker.setWrapSelectorWheel(loop);
        mMinutePicker.setWrapSelectorWheel(loop);
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
