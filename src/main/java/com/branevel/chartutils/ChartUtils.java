/*
 * Colours the chart, then labels each value with a date counted back from now in steps of the
 * given calendar field.
 */
package com.branevel.chartutils;

import android.support.v4.content.ContextCompat;

import com.branevel.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Puts a series of values on a LineChart: one point per step of the given calendar unit, the last
 * point being the current one, each labelled with its date.
 */
public class ChartUtils {
    /**
     * Passing this as valueType puts the points one day apart.
     */
    public static final int dayValue = Calendar.DAY_OF_YEAR;

    public static void initChart(LineChart chart) {
        chart.setColor(ContextCompat.getColor(chart.getContext(), R.color.red));
    }

    public static void notifyDataSetChanged(LineChart chart, List<Entry> values, int valueType) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            // Example: with three values and DAY_OF_YEAR, the offsets are -2, -1 and 0, so the
            // last label is today's MM-dd.
            calendar.add(valueType, i + 1 - values.size());
            labels.add(format.format(calendar.getTime()));
        }
        // Labels are built in the same order as values, so label i always belongs to value i.
        chart.setData(values, labels);
    }
}
