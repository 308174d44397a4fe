/*
 * Shows before-and-after history charts for one device. launch puts a mac and a type code into the
 * intent. initData reads them, loads the DeviceDataBean rows matching both from the DaoSession
 * held by MyApplication, and fills up to ten MyLineChart views. The type code decides the title,
 * which chart rows become visible, and which label strings replace the defaults. Each visible
 * chart gets two series built from the same rows, a before value and an after value per row, both
 * keyed by the row's date. initData writes to the labels bound in initView, so initView must run
 * before initData.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DeviceDataBeanDao;
import com.torsavik.cosmetology.bean.MyBean;
import com.torsavik.cosmetology.chart.MyLineChart;
import com.torsavik.cosmetology.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class ChartActivity extends BaseActivity {


    /**
     * There is one chart per metric, and each sits in a container ll_1 to ll_10 with the same
     * index. initData makes a container visible only when the type needs that chart.
     */
    private MyLineChart lineChart1, lineChart2, lineChart3, lineChart4, lineChart5,
            lineChart6, lineChart7, lineChart8, lineChart9, lineChart10;
    /**
     * The device address from the intent. Together with type, it filters the stored rows.
     */
    private String mac;


    @Override
    protected void initView() {
        tvShuiFen = findViewById(R.id.tvShuiFen);
        tvTanXing = findViewById(R.id.tvTanXing);
        tvChart5 = findViewById(R.id.tvChart5);
        tvChart6 = findViewById(R.id.tvChart6);
        tvChart7 = findViewById(R.id.tvChart7);
    }

    private TextView tvChartTitle;
    /**
     * The category code from the intent. Types 3, 9, 10, 11 and 12 match none of the branches in
     * initData, so for them no chart and no title are set.
     */
    private int type;
    private DaoSession daoSession;
    /**
     * Default metric labels from the layout. initData overrides them for some types, so they must
     * be bound in initView first.
     */
    private TextView tvShuiFen, tvTanXing, tvChart5, tvChart6, tvChart7;

    @Override
    protected void initData() {
        tvChartTitle = findViewById(R.id.tv_chart_title);
        lineChart1 = findViewById(R.id.chart1);
        lineChart2 = findViewById(R.id.chart2);
        lineChart3 = findViewById(R.id.chart3);
        lineChart4 = findViewById(R.id.chart4);
        lineChart5 = findViewById(R.id.chart5);
        lineChart6 = findViewById(R.id.chart6);
        lineChart7 = findViewById(R.id.chart7);
        lineChart8 = findViewById(R.id.chart8);
        lineChart9 = findViewById(R.id.chart9);
        lineChart10 = findViewById(R.id.chart10);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        daoSession = ((MyApplication) getApplication()).getDaoInstant();
        // The intent must carry extras, as launch provides. If type is missing, getInt yields 0,
        // which selects the first category's charts.
        mac = getIntent().getExtras().getString("mac");
        type = getIntent().getExtras().getInt("type");
        // Rows must match both mac and type. No ordering is applied, so every chart below gets
        // points in the order the query returns. With no rows, each visible chart gets two empty
        // lists.
        List<DeviceDataBean> list = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type
                        .eq(type)).list();
        // Only types 4, 5, 6, 13 and 14 set a title. Other types keep the layout's text.
        if (type == 4) {
            tvChartTitle.setText(getString(R.string.eye_care_data));
        } else if (type == 5) {
            tvChartTitle.setText(getString(R.string.simo_care_data));
        } else if (type == 6) {
            tvChartTitle.setText(getString(R.string.shoulder_and_neck_care_data));
        } else if (type == 13) {
            tvChartTitle.setText(getString(R.string.knee_care_data));
        } else if (type == 14) {
            tvChartTitle.setText(getString(R.string.foot_care_data));
        }

// 0x00 : 面膜
// 0x01 : 胸膜
// 0x02 : 腹膜
// 0x03 : 胸贴
// 0x04 : 眼膜
// 6  肩颈
// 7腰膜
// 8臀膜
// 9塑形裤
// 10.美胸仪
// 11.内衣
// 13.膝膜
// 14.足膜
//水分
        if (type == 0 || type == 1 || type == 2 || type == 4 || type == 5 || type == 6 ||
                type == 13 || type == 14 || type == 7 || type == 8) {
            // Type 5 swaps in its own moisture label. Every other type in this branch keeps the
            // default.
            if (type == 5) {
                tvShuiFen.setText(getResources().getString(R.string.l_moisturizing));
            }
            findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
            lineChart1.setVisibility(View.VISIBLE);
            // Both lists take one point per row with the same date. They always have equal length,
            // and the before and after points pair up by position.
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();

            for (DeviceDataBean deviceDataBean : list) {
                beforules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_water
                        ()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean
                        .getAfter_water()));
            }
            lineChart1.setData(beforules, afterrules, 70, 20);
        }
        //油脂
        if (type == 0 || type == 4) {
            // The oil chart is shown only for types 0 and 4.
            findViewById(R.id.ll_2).setVisibility(View.VISIBLE);
            lineChart2.setVisibility(View.VISIBLE);
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();

            for (DeviceDataBean deviceDataBean : list) {
                beforules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_oil()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_oil()));
            }
            lineChart2.setData(beforules, afterrules, 60, 10);
        }
        //弹性
        if (type == 0 || type == 1 || type == 2 || type == 4 || type == 5 || type == 6 ||
                type == 13 || type == 14 || type == 7 || type == 8) {
            if (type == 5) {
                tvTanXing.setText(getResources().getString(R.string.l_elasticity));
            }

            findViewById(R.id.ll_3).setVisibility(View.VISIBLE);
            lineChart3.setVisibility(View.VISIBLE);
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();

            for (DeviceDataBean deviceDataBean : list) {
                beforules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean
                        .getBefore_elasticity()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_elasticity()));
            }
            // Elasticity uses different trailing setData arguments: types 0 and 4 pass 10 and 1
            // like the small charts, and the other eight types pass 65 and 0.
            if (type == 4 || type == 0) {
                lineChart3.setData(beforules, afterrules, 10, 1);
            } else {
                lineChart3.setData(beforules, afterrules, 65, 0);
            }

        }
        //红润
        if (type == 0) {
            // The chart built from the fair fields is shown only for type 0.
            findViewById(R.id.ll_4).setVisibility(View.VISIBLE);
            lineChart4.setVisibility(View.VISIBLE);
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();

            for (DeviceDataBean deviceDataBean : list) {
                beforules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_fair
                        ()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_fair
                        ()));
            }
            lineChart4.setData(beforules, afterrules, 10, 1);
        }
        //紧致
        if (type == 0 || type == 1 || type == 2 || type == 5 || type == 6 || type == 13 || type == 14 || type == 7 || type == 8) {
            // Chart 5 always plots the tight fields, but its label depends on the type. Type 5,
            // the group 6, 7, 13, 14, and type 8 each get their own string. Types 0, 1 and 2 keep
            // the default.
            if (type == 5) {
                tvChart5.setText(getResources().getString(R.string.l_sensitivity));
            }
            // Type 7 belongs to this group here, while chart 5's branch list names it after 13 and
            // 14. The label is the same for all four types.
            if (type == 6 || type == 13 || type == 14 || type == 7) {
                tvChart5.setText(getResources().getString(R.string.l_barthel_rise));
            }

            if (type == 8) {
                tvChart5.setText(getResources().getString(R.string.l_skin_softness));
            }
            findViewById(R.id.ll_5).setVisibility(View.VISIBLE);
            lineChart5.setVisibility(View.VISIBLE);
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();

            for (DeviceDataBean deviceDataBean : list) {
                beforules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_tight()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_tight()));
            }
            lineChart5.setData(beforules, afterrules, 10, 1);
        }
        //光滑//清洁度
        if (type == 1 || type == 2 || type == 5 || type == 6 || type == 13 || type == 14 || type == 7 || type == 8) {
            // Chart 6 plots the soft fields and excludes types 0 and 4. Its label is swapped in
            // the same three groups as chart 5.
            if (type == 5) {
                tvChart6.setText(getResources().getString(R.string.l_cleanliness));
            }
            if (type == 6 || type == 13 || type == 14 || type == 7) {
                tvChart6.setText(getResources().getString(R.string.l_pain_index));
            }

            if (type == 8) {
                tvChart6.setText(getResources().getString(R.string.l_muscle_tightness));
            }
            findViewById(R.id.ll_6).setVisibility(View.VISIBLE);
            lineChart6.setVisibility(View.VISIBLE);
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();

            for (DeviceDataBean deviceDataBean : list) {
                beforules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_soft()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_soft()));
            }
            lineChart6.setData(beforules, afterrules, 10, 1);
        }
        //黑色素//肌肤活力
        if (type == 1 || type == 5 || type == 6 || type == 13 || type == 14 || type == 7 || type == 8) {
            // Chart 7 plots the melanin fields for type 1 and the same label groups. Types 0, 2
            // and 4 never reach it.
            if (type == 5) {
                tvChart7.setText(getResources().getString(R.string.l_pigment_value));
            }
            if (type == 6 || type == 13 || type == 14 || type == 7) {
                tvChart7.setText(getResources().getString(R.string.l_swelling_index_decreased));
            }

            if (type == 8) {
                tvChart7.setText(getResources().getString(R.string.l_muscle_comfort));
            }
            findViewById(R.id.ll_7).setVisibility(View.VISIBLE);
            lineChart7.setVisibility(View.VISIBLE);
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                beforules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_melanin()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_melanin()));
            }
            lineChart7.setData(beforules, afterrules, 10, 1);
        }
        //微循环
        if (type == 2) {
            // Chart 8 reads the calories fields and is shown only for type 2.
            findViewById(R.id.ll_8).setVisibility(View.VISIBLE);
            lineChart8.setVisibility(View.VISIBLE);
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                beforules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean
                        .getBefore_calories()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean
                        .getAfter_calories()));
            }
            lineChart8.setData(beforules, afterrules, 10, 1);
        }
        //疲劳
        if (type == 4) {
            // Charts 9 and 10 are shown only for type 4, so the eye category is the only one that
            // can show all of charts 1, 2, 3, 9 and 10 together.
            findViewById(R.id.ll_9).setVisibility(View.VISIBLE);
            lineChart9.setVisibility(View.VISIBLE);
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                beforules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean
                        .getBefore_fatigue()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), deviceDataBean
                        .getAfter_fatigue()));
            }
            lineChart9.setData(beforules, afterrules, 10, 1);
        }
//视力
        if (type == 4) {
            findViewById(R.id.ll_10).setVisibility(View.VISIBLE);
            lineChart10.setVisibility(View.VISIBLE);
            ArrayList<MyBean> beforules = new ArrayList<>();
            ArrayList<MyBean> afterrules = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                // The vision getters are cast to float explicitly before each point is built. The
                // other metrics are passed without a cast.
                beforules.add(new MyBean(deviceDataBean.getDate(), (float) deviceDataBean
                        .getBefore_vision()));
                afterrules.add(new MyBean(deviceDataBean.getDate(), (float) deviceDataBean
                        .getAfter_vision()));
            }
            // Vision passes 1 and 0 as the trailing setData arguments, unlike the 10 and 1 used by
            // its neighbours.
            lineChart10.setData(beforules, afterrules, 1, 0);
        }


    }

    /**
     * With no presenter and no permissions, the screen's data comes only from the local DaoSession
     * query in initData.
     */
    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    protected String[] setPermission() {
        return null;
    }


    /**
     * Supplies the two extras initData reads. A type outside the handled codes opens a screen with
     * every chart row left hidden.
     */
    public static void launch(Context context, String mac, int type) {
        Intent intent = new Intent(context, ChartActivity.class);
        intent.putExtra("mac", mac);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chart;
    }

}
