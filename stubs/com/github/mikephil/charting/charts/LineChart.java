/*
 * A small replacement for MPAndroidChart's com.github.mikephil.charting.charts.LineChart, written
 * for this project because MPAndroidChart is not served by Maven Central. Only the members the
 * app uses are here (MyLineChart is its one subclass), plus getData().
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View that draws each data set of its LineData as a line with a dot per entry, in the
 * set's colour. The y range is the left axis' minimum to maximum; the x range runs from the
 * smallest entry x to the largest entry x plus the x axis' spaceMax. The left axis is drawn with
 * labels at its minimum, its maximum and evenly in between; the x labels come from the x axis'
 * IndexAxisValueFormatter and sit below the plot. Axis texts use the axes' colours and sizes (dp).
 * The right axis, description and legend are kept as objects but not drawn, and the view reacts
 * to no gestures: the touch, drag, scale and zoom switches and the selection listener are only
 * stored. Like MPAndroidChart, setData does not redraw; the caller calls invalidate().
 */
public class LineChart extends View {

    /** The left axis is split into this many steps. */
    private static final int Y_LABEL_STEPS = 5;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private LineData mData;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mDrawGridBackground = false;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mPinchZoom = false;
    private OnChartValueSelectedListener mSelectionListener;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(LineData data) {
        mData = data;
    }

    public LineData getData() {
        return mData;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float pad = 8 * density;

        // x range from the entries
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                xMin = Math.min(xMin, x);
                xMax = Math.max(xMax, x);
            }
        }
        if (xMin > xMax) {
            return;
        }
        xMax += mXAxis.getSpaceMax();
        float yMin = mAxisLeft.getAxisMinimum();
        float yMax = mAxisLeft.getAxisMaximum();

        // left axis labels decide the left edge of the plot
        String[] yLabels = new String[Y_LABEL_STEPS + 1];
        float yLabelWidth = 0;
        mTextPaint.setTextSize(mAxisLeft.getTextSize() * density);
        for (int i = 0; i <= Y_LABEL_STEPS; i++) {
            yLabels[i] = formatNumber(yMin + (yMax - yMin) * i / Y_LABEL_STEPS);
            yLabelWidth = Math.max(yLabelWidth, mTextPaint.measureText(yLabels[i]));
        }
        float xTextSize = mXAxis.getTextSize() * density;
        RectF content = new RectF(
                mAxisLeft.isEnabled() ? pad + yLabelWidth + pad / 2 : pad,
                pad,
                getWidth() - pad,
                getHeight() - (mXAxis.isEnabled() ? pad + xTextSize + pad / 2 : pad));

        // left axis: grid lines, axis line and labels
        mGridPaint.setColor(Color.GRAY);
        mGridPaint.setStrokeWidth(density);
        if (mAxisLeft.isEnabled()) {
            mTextPaint.setColor(mAxisLeft.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= Y_LABEL_STEPS; i++) {
                float y = content.bottom - content.height() * i / Y_LABEL_STEPS;
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, y, content.right, y, mGridPaint);
                }
                canvas.drawText(yLabels[i], content.left - pad / 2,
                        y + mTextPaint.getTextSize() / 3, mTextPaint);
            }
            canvas.drawLine(content.left, content.top, content.left, content.bottom, mGridPaint);
        }

        // x axis: axis line, grid lines and at most labelCount labels at whole positions
        if (mXAxis.isEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mGridPaint);
            IndexAxisValueFormatter formatter = mXAxis.getValueFormatter();
            if (formatter != null) {
                List<Integer> positions = new ArrayList<>();
                for (int x = (int) Math.ceil(xMin); x <= xMax; x++) {
                    if (formatter.getFormattedValue(x).length() > 0) {
                        positions.add(x);
                    }
                }
                int step = (positions.size() + mXAxis.getLabelCount() - 1) / mXAxis.getLabelCount();
                mTextPaint.setTextSize(xTextSize);
                mTextPaint.setColor(mXAxis.getTextColor());
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < positions.size(); i += Math.max(step, 1)) {
                    int x = positions.get(i);
                    float px = toPixelX(x, xMin, xMax, content);
                    if (mXAxis.isDrawGridLinesEnabled()) {
                        canvas.drawLine(px, content.top, px, content.bottom, mGridPaint);
                    }
                    canvas.drawText(formatter.getFormattedValue(x), px,
                            content.bottom + pad / 2 + xTextSize, mTextPaint);
                }
            }
        }

        // data sets, clipped to the plot
        canvas.save();
        canvas.clipRect(content.left - 4 * density, content.top - 4 * density,
                content.right + 4 * density, content.bottom + 4 * density);
        mLinePaint.setStrokeWidth(density);
        mTextPaint.setTextSize(9 * density);
        mTextPaint.setColor(mData.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (ILineDataSet set : mData.getDataSets()) {
            mLinePaint.setColor(set.getColor());
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = toPixelX(e.getX(), xMin, xMax, content);
                float py = content.bottom - (e.getY() - yMin) / (yMax - yMin) * content.height();
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, px, py, mLinePaint);
                }
                canvas.drawCircle(px, py, 3 * density, mLinePaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(formatNumber(e.getY()), px, py - 5 * density, mTextPaint);
                }
                lastX = px;
                lastY = py;
            }
        }
        canvas.restore();
    }

    private static float toPixelX(float x, float xMin, float xMax, RectF content) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    /** Whole numbers without decimals, others with one decimal. */
    private static String formatNumber(float value) {
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
