/*
 * Seeds the app's database directly with a paired device and session rows, then opens
 * ChartActivity and reads the plotted chart data back out. ChartActivity is reached either through
 * the main screen's chart button or with an explicit mac and type intent. The ten chart blocks are
 * addressed by number 1 to 10 through the parallel BLOCKS and CHARTS id arrays, so assertShown and
 * chartData both index with n - 1. The first test checks which rows are filtered in and what
 * values each series carries. The second runs a table of device types against an empty history.
 */
package com.torsavik.cosmetology;

import static com.torsavik.cosmetology.TestSupport.follow;
import static com.torsavik.cosmetology.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.torsavik.cosmetology.activity.ChartActivity;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * History charts: the devices page's chart button opens ChartActivity for the current
 * device, which plots the sessions stored for that device and type.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    /**
     * MAC the backend is given in setUp with the name ZNMM; the saved device and its sessions use
     * it with "@" appended.
     */
    private static final String MASK = "AA:BB:CC:00:00:01";
    /**
     * Parallel to CHARTS: entry n - 1 is the container of chart n, and its visibility says whether
     * the type shows that chart.
     */
    private static final int[] BLOCKS = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5,
            R.id.ll_6, R.id.ll_7, R.id.ll_8, R.id.ll_9, R.id.ll_10};
    private static final int[] CHARTS = {R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4,
            R.id.chart5, R.id.chart6, R.id.chart7, R.id.chart8, R.id.chart9, R.id.chart10};

    private Application app;
    private DaoSession db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset(MASK + "=ZNMM");
        app = RuntimeEnvironment.getApplication();
        db = ((MyApplication) app).getDaoInstant();
        // The terms were accepted on an earlier start (DevicesFragment stores this flag).
        SharedPreferencesUtil.getInstance(app, "agreed");
        SharedPreferencesUtil.putData("agreed", 1);
    }

    @Test
    public void chartButtonPlotsOnePointPerStoredSession() throws Exception {
        // Saved the way SearchActivity saves a paired mask; the mask page stores its sessions
        // under this same "@"-terminated mac.
        DevicesBean mask = new DevicesBean();
        mask.setDeviceName("Smart mask:ZNMM");
        mask.setDName("ZNMM");
        mask.setDeviceType(0);
        mask.setDeviceMac(MASK + "@");
        db.insert(mask);
        // Three mask sessions on consecutive days with water 31, 33 and 36; storeSession derives
        // every other value from these.
        storeSession(MASK + "@", 0, "2026-01-29", 31);
        storeSession(MASK + "@", 0, "2026-01-30", 33);
        storeSession(MASK + "@", 0, "2026-01-31", 36);
        // These two decoys must not be plotted: one belongs to another mac, the other to the same
        // mac under type 4, so each series keeps exactly three points.
        storeSession("AA:BB:CC:00:00:09@", 0, "2026-01-31", 50); // another mask
        storeSession(MASK + "@", 4, "2026-01-31", 50);           // same mac, other type

        MainActivity main = start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.iv_chart).performClick();
        ChartActivity chart = follow(main);

        assertShown(chart, 1, 2, 3, 4, 5);
        LineData water = chartData(chart, 1);
        // The water chart carries two series, before (31, 33, 36) and after (41, 43, 46, each
        // before + 10).
        assertEquals(2, water.getDataSets().size());
        assertEquals(Arrays.asList(31f, 33f, 36f), values(water.getDataSets().get(0)));
        assertEquals(Arrays.asList(41f, 43f, 46f), values(water.getDataSets().get(1)));
        // Chart 2 plots oil, stored as before = water - 10, so 31, 33, 36 become 21, 23, 26.
        assertEquals(Arrays.asList(21f, 23f, 26f), values(chartData(chart, 2).getDataSets().get(0)));
        // Charts 3 to 5 are only checked for three points in their second series, matching the
        // three sessions.
        for (int n = 3; n <= 5; n++) {
            assertEquals(3, chartData(chart, n).getDataSets().get(1).getEntryCount());
        }
        // Fewer than seven sessions: the labels run on day by day to seven, as MM-dd.
        LineChart waterChart = chart.findViewById(R.id.chart1);
        StringBuilder labels = new StringBuilder();
        for (int x = 0; x < 7; x++) {
            labels.append(waterChart.getXAxis().getValueFormatter().getFormattedValue(x)).append(' ');
        }
        // The first three labels are the session dates; indexes 3 to 6 continue one calendar day
        // at a time past the last session.
        assertEquals("01-29 01-30 01-31 02-01 02-02 02-03 02-04 ", labels.toString());
    }

    @Test
    public void eachTypeShowsItsChartsAndEmptyHistoryDrawsOneZeroPoint() throws Exception {
        // type -> the charts it shows; no sessions are stored.
        int[][] cases = {
                {4, 1, 2, 3, 9, 10},
                {2, 1, 3, 5, 6, 8},
                {8, 1, 3, 5, 6, 7},
                {3},
        };
        for (int[] c : cases) {
            // Each case starts a fresh ChartActivity with the mac and type extras, bypassing the
            // main screen.
            ChartActivity chart = start(new Intent(app, ChartActivity.class)
                    .putExtra("mac", MASK + "@").putExtra("type", c[0]));
            int[] shown = Arrays.copyOfRange(c, 1, c.length);
            assertShown(chart, shown);
            for (int n : shown) {
                List<ILineDataSet> sets = chartData(chart, n).getDataSets();
                assertEquals("type " + c[0] + " chart " + n, 1, sets.size());
                // With no stored sessions, each shown chart falls back to one series holding a
                // single zero point, labelled with DateUtil's current date.
                assertEquals(Arrays.asList(0f), values(sets.get(0)));
                LineChart view = chart.findViewById(CHARTS[n - 1]);
                assertEquals(DateUtil.getDate(), view.getXAxis().getValueFormatter().getFormattedValue(0));
            }
            // Type 4 also changes the page title, and type 8 relabels chart 5; only these two
            // types have such checks.
            if (c[0] == 4) {
                assertEquals(chart.getString(R.string.eye_care_data),
                        ((TextView) chart.findViewById(R.id.tv_chart_title)).getText().toString());
            }
            if (c[0] == 8) {
                assertEquals(chart.getString(R.string.l_skin_softness),
                        ((TextView) chart.findViewById(R.id.tvChart5)).getText().toString());
            }
        }
    }

    /** A session row as a finished session leaves it: before values, after = before + 10. */
    private void storeSession(String mac, int type, String date, int water) {
        DeviceDataBean row = new DeviceDataBean();
        row.setMac(mac);
        row.setType(type);
        row.setDate(date);
        row.setBefore_water(water);
        row.setAfter_water(water + 10);
        // Oil is derived from water, so water 31 gives oil 21 before and 26 after; the other three
        // measures are the same in every row.
        row.setBefore_oil(water - 10);
        row.setAfter_oil(water - 5);
        row.setBefore_elasticity(4);
        row.setAfter_elasticity(6);
        row.setBefore_fair(3);
        row.setAfter_fair(5);
        row.setBefore_tight(2);
        row.setAfter_tight(4);
        db.insert(row);
    }

    /**
     * All ten blocks are checked, so an extra visible chart fails just as a missing one does; the
     * message names the failing ll_n.
     */
    private static void assertShown(ChartActivity chart, int... shown) {
        for (int n = 1; n <= 10; n++) {
            boolean expected = false;
            for (int s : shown) {
                // A linear scan of the shown numbers; a number listed twice changes nothing.
                expected |= s == n;
            }
            assertEquals("ll_" + n, expected ? View.VISIBLE : View.GONE,
                    chart.findViewById(BLOCKS[n - 1]).getVisibility());
        }
    }

    private static LineData chartData(ChartActivity chart, int n) {
        LineData data = ((LineChart) chart.findViewById(CHARTS[n - 1])).getData();
        // getData is null for a chart that was never given data; the message names the chart
        // number so the failure points at it.
        assertTrue("chart" + n + " has data", data != null);
        return data;
    }

    /**
     * Reads each entry's y value in index order; x values are ignored, so only the values and
     * their order are compared.
     */
    private static List<Float> values(ILineDataSet set) {
        Float[] values = new Float[set.getEntryCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = set.getEntryForIndex(i).getY();
        }
        return Arrays.asList(values);
    }
}
