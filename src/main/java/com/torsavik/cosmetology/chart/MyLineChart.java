/*
 * Draws a styled line chart that compares an old and a new series of dated values, with dates as
 * x-axis labels and a caller-fixed y range. setData picks between two paths: when both series have
 * data it builds two coloured sets labelled by the old series' dates, otherwise it draws a single
 * zero point at the date captured when the view was built. Every constructor stores that date and
 * applies the shared styling, so any instance is ready for setData.
 */
package com.torsavik.cosmetology.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.bean.MyBean;
import com.torsavik.cosmetology.utils.DateUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class MyLineChart extends LineChart implements OnChartValueSelectedListener {
    private String date;
    public MyLineChart(Context context) {
        super(context);
        // The date is captured once here, so the empty-data placeholder shows the construction
        // date even if the view lives past midnight.
        date = DateUtil.getDate();
        setting();
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        date = DateUtil.getDate();
        setting();
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        date = DateUtil.getDate();
        setting();
    }
    public void setting(){
        Description description = getDescription();
        description.setEnabled(false);
        setEnabled(true);
        setTouchEnabled(true);
        setDragEnabled(true);
        setScaleEnabled(true);
        setDrawGridBackground(false);
        getLegend().setEnabled(false);
        // This later call wins over the earlier setDragEnabled(true), so dragging ends up
        // disabled.
        setDragEnabled(false);
        setDoubleTapToZoomEnabled(false);
        setPinchZoom(false);
        setBackgroundColor(getResources().getColor(R.color.app_bg));
        setOnChartValueSelectedListener(this);
    }
    public void setData(ArrayList<MyBean> oldData, ArrayList<MyBean> newData, float yaMax, float yaMin){
        // Both lists must be non-empty to draw real data; if either is empty the placeholder
        // branch runs, dropping the other series too.
        if(oldData.size() !=0 && newData.size() != 0){
            MyLineDataSet oldDataSet = new MyLineDataSet(getContext(), getEntryList(oldData),"", R.color.holo_blue_light);
            MyLineDataSet newDataSet = new MyLineDataSet(getContext(), getEntryList(newData),"",R.color.holo_blue_light1);
            oldDataSet.setDrawValues(false);
            newDataSet.setDrawValues(false);
            ArrayList<String> xvalue = new ArrayList<>();
            // Labels come only from oldData, so newData point i is shown under oldData's i-th
            // date.
            for (MyBean myBean : oldData) {
                xvalue.add(myBean.getDate());
            }
            LineData lineData = new LineData(oldDataSet,newDataSet);
            lineData.setValueTextColor(getResources().getColor(R.color.text_color));
            // Resolves to LineChart's setData(LineData), not this overload, because the argument
            // type differs.
            setData(lineData);
            xAxisSetting(getXAxis(),DateUtil.getData6(xvalue));
            yAxisSetting(getAxisLeft(),yaMax,yaMin);
            getAxisRight().setEnabled(false);
        }else{
            ArrayList<MyBean> datas = new ArrayList<>();
            // A single 0f point keeps the axes and one date label visible; with yMin above zero it
            // falls outside the visible range.
            datas.add(new MyBean(date,0f));
            MyLineDataSet myLineDataSet = new MyLineDataSet(getContext(), getEntryList(datas),"",R.color.transition);
            myLineDataSet.setDrawValues(false);
            ArrayList<String> xvalue = new ArrayList<>();
            xvalue.add(date);
            LineData lineData = new LineData(myLineDataSet);
            lineData.setValueTextColor(getResources().getColor(R.color.text_color));
            setData(lineData);
            xAxisSetting(getXAxis(),xvalue);
            yAxisSetting(getAxisLeft(),yaMax,yaMin);
            getAxisRight().setEnabled(false);
        }
        // Forces a redraw since the data and axes were replaced after layout.
        invalidate();
    }

    public void yAxisSetting(YAxis yAxis,float yMax,float yMin){
        yAxis.setTextColor(getResources().getColor(R.color.text_color));
        yAxis.setTextSize(10f);  //设置Y轴刻度字体大小
        // Fixed bounds stop the chart auto-scaling, so values outside yMin..yMax are clipped from
        // view.
        yAxis.setAxisMaximum(yMax);
        yAxis.setAxisMinimum(yMin);
        yAxis.setDrawGridLines(true);
        yAxis.setEnabled(true);  //设置绘制Y轴

    }
    public void xAxisSetting(XAxis xAxis, List<String> dates){
        if(dates.size() > 0){
            // IndexAxisValueFormatter maps x value i to dates[i], matching the index-based x
            // values from getEntryList.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(dates));  //设置X轴的值（时间）
            xAxis.setLabelCount(7);
            // Adds seven x units of empty space after the last entry.
            xAxis.setSpaceMax(7f);
        }
        xAxis.setTextSize(5f); //设置X轴刻度字体大小
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);  //设置绘制X轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  //设置X轴显示位置在底部

    }
    private List<Entry> getEntryList(ArrayList<MyBean> data){
        List<Float> value = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            value.add(data.get(i).getValue());
        }
        List<Entry> list = new ArrayList<>();
        // The list must be non-empty or get(0) throws; both callers in setData pass at least one
        // item.
        Float max = value.get(0);
        Float min =value.get(0);
        for (int i = 0; i < value.size(); i++) {
            if(min > value.get(i))
                min = value.get(i);
            if(max < value.get(i))
                max = value.get(i);
            // X is the list index, not a date: values [3.2, 4.1] become entries (0, 3.2) and (1,
            // 4.1).
            list.add(new Entry(i,value.get(i)));
        }
        return list;
    }
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
