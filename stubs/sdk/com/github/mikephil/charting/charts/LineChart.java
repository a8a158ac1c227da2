// Stand-in for MPAndroidChart's LineChart (not served by any registry): a View that draws its entries as
// points joined by lines, each with its value above and its label below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Entry> entries = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    private int color = Color.RED;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * The library's LineChart has no setData like this and no setColor: it takes one LineData,
     * with colors set on each LineDataSet.
     */
    public void setData(List<Entry> entries, List<String> labels) {
        this.entries = entries;
        this.labels = labels;
        invalidate();
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Draws no axes, grid, legend or description, which the library's chart does.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (entries.isEmpty()) {
            return;
        }
        float text = 12 * getResources().getDisplayMetrics().density;
        float maxX = 1, maxY = 1;
        for (Entry e : entries) {
            maxX = Math.max(maxX, e.getX());
            maxY = Math.max(maxY, e.getY());
        }
        float left = text * 2, top = text * 2;
        float w = getWidth() - left * 2, h = getHeight() - top * 2 - text;
        paint.setTextSize(text);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(text / 6);
        float lastX = 0, lastY = 0;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = left + w * e.getX() / maxX, y = top + h - h * e.getY() / maxY;
            paint.setColor(color);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            canvas.drawCircle(x, y, text / 4, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(e.getY()), x, y - text / 2, paint);
            if (i < labels.size()) {
                canvas.drawText(labels.get(i), x, getHeight() - text / 2, paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
