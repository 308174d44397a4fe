/*
 * Shows the before-and-after results of one care session from a DeviceDataBean. The caller passes
 * the bean through launch, and initView reads it back, binds the labels and fills each one from
 * the difference between a before value and an after value. A switch on the bean's type code picks
 * the title, the five metric labels and which fields feed each slot, so the same five TextViews
 * show different metrics for different types. A second chain on the type code then picks the
 * summary prefix and adds the slot values into one score. No presenter or network call is
 * involved, and everything is computed from the bean.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.mvp.BasePresenter;

public class SuccessActivity extends BaseActivity {
    private TextView tvDevicesType;
    private ImageView ivBack;
    private TextView tv_complete;
    private TextView tvWater;
    private TextView tvElastic;
    private TextView tvOil;
    private TextView tvFair;
    private TextView tvCompact;
    private TextView tvComprehensive;
    /**
     * Read from the launching Intent in initView, and every computation there dereferences it
     * without a null check, so the screen must be started with a bean present.
     */
    private DeviceDataBean deviceDataBean;

    /**
     * Stores the bean under the key "deviceDataBean", which initView reads back with
     * getParcelableExtra, so both keys must stay identical and the bean must be Parcelable.
     */
    public static void launch(Context context, DeviceDataBean deviceDataBean) {
        Intent intent = new Intent(context, SuccessActivity.class);
        intent.putExtra("deviceDataBean", deviceDataBean);
        context.startActivity(intent);
    }

    /**
     * Empty because all the work happens in initView from the Intent extra, and nothing is loaded
     * later.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_success;
    }

    @Override
    protected BasePresenter loadPresenter() {
        // No presenter, because the screen only formats data it already holds.
        return null;
    }

    @Override
    public void initView() {
        deviceDataBean = getIntent().getParcelableExtra("deviceDataBean");
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvDevicesType = findViewById(R.id.tv_devices_type);
        tv_complete = findViewById(R.id.tv_complete);
        tvWater = findViewById(R.id.tv_water);
        tvCompact = findViewById(R.id.tv_compact);
        tvElastic = findViewById(R.id.tv_elastic);
        tvFair = findViewById(R.id.tv_fair);
        tvOil = findViewById(R.id.tv_oil);
        tvComprehensive = findViewById(R.id.tv_comprehensive);
        // All deltas start at 0 so a type code with no matching case still gives a summary. In
        // that case only water is nonzero, and the five metric labels keep the text the layout
        // gave them.
        int water = 0, oil = 0, elastic = 0, fair = 0, compact = 0;
        // vision change, only used by the eye care type
        double vision = 0.0;
        // Water is after minus before for every type, so it is computed once ahead of the switch.
        // For example, before 40 and after 47 shows 7%.
        water = deviceDataBean.getAfter_water() - deviceDataBean.getBefore_water();
        // Each case sets the title and the completion label to the same string and then fills the
        // five slots. The local names follow type 0, but in types 1, 2, 5, 6, 7, 8, 13 and 14 oil
        // holds the elasticity change, elastic the softness change, fair the tightness change and
        // compact a melanin or calorie change. Read the getter, not the variable name.
        switch (deviceDataBean.getType()) {
            case 0:
                tvDevicesType.setText(getString(R.string.huhu));
                tv_complete.setText(getString(R.string.huhu));
                // Oil is before minus after, so a drop counts as a gain: before 30 and after 24
                // shows 6%.
                oil = deviceDataBean.getBefore_oil() - deviceDataBean.getAfter_oil();
                elastic = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                fair = deviceDataBean.getAfter_fair() - deviceDataBean.getBefore_fair();
                compact = deviceDataBean.getAfter_tight() - deviceDataBean.getBefore_tight();
                //设置分数
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.youfen) + oil + "%");
                tvElastic.setText(getString(R.string.tanxing) + elastic + "%");
                tvFair.setText(getString(R.string.baixidu) + fair + "%");
                tvCompact.setText(getString(R.string.jinzhidu) + compact + "%");
                break;
            case 1: //护胸
                tvDevicesType.setText(getString(R.string.huxiong));
                tv_complete.setText(getString(R.string.huxiong));
                oil = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                elastic = deviceDataBean.getAfter_soft() - deviceDataBean.getBefore_soft();
                fair = deviceDataBean.getAfter_tight() - deviceDataBean.getBefore_tight();
                // Melanin is before minus after, so a reduction shows as a positive number.
                compact = deviceDataBean.getBefore_melanin() - deviceDataBean.getAfter_melanin();
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.rouruandu) + elastic + "%");
                tvFair.setText(getString(R.string.jinzhidu) + fair + "%");
                tvCompact.setText(getString(R.string.heisesu) + compact + "%");
                break;
            case 2://护肤
                tvDevicesType.setText(getString(R.string.hufu));
                tv_complete.setText(getString(R.string.hufu));
                oil = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                elastic = deviceDataBean.getAfter_soft() - deviceDataBean.getBefore_soft();
                fair = deviceDataBean.getAfter_tight() - deviceDataBean.getBefore_tight();
                // Calories are also before minus after, while the other slots in this case are
                // after minus before.
                compact = deviceDataBean.getBefore_calories() - deviceDataBean.getAfter_calories();
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.rouruandu) + elastic + "%");
                tvFair.setText(getString(R.string.jinzhidu) + fair + "%");
                tvCompact.setText(getString(R.string.kaluli) + compact + "%");
                break;
            case 4://眼护理
                tvDevicesType.setText(getString(R.string.huyanwc));
                tv_complete.setText(getString(R.string.huyanwc));
                // Type 4 fills the fifth slot with the vision change, so compact stays 0 here, and
                // fair holds the fatigue change.
                oil = deviceDataBean.getBefore_oil() - deviceDataBean.getAfter_oil();
                elastic = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                fair = deviceDataBean.getAfter_fatigue() - deviceDataBean.getBefore_fatigue();
                // vision is a double, so its label and the summary always print with a decimal
                // point. For example, a change of 1 shows as 1.0%.
                vision = deviceDataBean.getAfter_vision() - deviceDataBean.getBefore_vision();
                //设置分数
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.youfen) + oil + "%");
                tvElastic.setText(getString(R.string.tanxing) + elastic + "%");
                tvFair.setText(getString(R.string.pilaodu) + fair + "%");
                tvCompact.setText(getString(R.string.shilidu) + vision + "%");
                break;
            // Types 5, 6, 7, 13 and 14 use the same field arithmetic as type 1, and type 8 differs
            // only in the melanin sign. Apart from that, only the strings change.
            case 5:
                tvDevicesType.setText(getString(R.string.simo_huli));
                tv_complete.setText(getString(R.string.simo_huli));
                oil = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                elastic = deviceDataBean.getAfter_soft() - deviceDataBean.getBefore_soft();
                fair = deviceDataBean.getAfter_tight() - deviceDataBean.getBefore_tight();
                compact = deviceDataBean.getBefore_melanin() - deviceDataBean.getAfter_melanin();
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.increased_sensitivity) + elastic + "%");
                tvFair.setText(getString(R.string.increased_cleanliness) + fair + "%");
                tvCompact.setText(getString(R.string.decreased_pigment_value) + compact + "%");
                break;
            // Types 6, 7, 13 and 14 show identical labels and values. They differ only in the
            // title and in the summary prefix chosen after the switch.
            case 6:
                tvDevicesType.setText(getString(R.string.jianjing_huli));
                tv_complete.setText(getString(R.string.jianjing_huli));
                oil = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                elastic = deviceDataBean.getAfter_soft() - deviceDataBean.getBefore_soft();
                fair = deviceDataBean.getAfter_tight() - deviceDataBean.getBefore_tight();
                compact = deviceDataBean.getBefore_melanin() - deviceDataBean.getAfter_melanin();
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.decreased_pain_index) + elastic + "%");
                tvFair.setText(getString(R.string.barthel_rise) + fair + "%");
                tvCompact.setText(getString(R.string.swelling_index_decreased) + compact + "%");
                break;
            case 7:
                tvDevicesType.setText(getString(R.string.yaomo_huli));
                tv_complete.setText(getString(R.string.yaomo_huli));
                oil = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                elastic = deviceDataBean.getAfter_soft() - deviceDataBean.getBefore_soft();
                fair = deviceDataBean.getAfter_tight() - deviceDataBean.getBefore_tight();
                compact = deviceDataBean.getBefore_melanin() - deviceDataBean.getAfter_melanin();
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.decreased_pain_index) + elastic + "%");
                tvFair.setText(getString(R.string.barthel_rise) + fair + "%");
                tvCompact.setText(getString(R.string.swelling_index_decreased) + compact + "%");
                break;
            case 8:
                tvDevicesType.setText(getString(R.string.tunmo_huli));
                tv_complete.setText(getString(R.string.tunmo_huli));
                oil = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                elastic = deviceDataBean.getAfter_soft() - deviceDataBean.getBefore_soft();
                fair = deviceDataBean.getAfter_tight() - deviceDataBean.getBefore_tight();
                // For type 8, melanin is after minus before, the opposite sign to types 1, 5, 6,
                // 7, 13 and 14.
                compact = deviceDataBean.getAfter_melanin() - deviceDataBean.getBefore_melanin();
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.muscle_tightness) + elastic + "%");
                tvFair.setText(getString(R.string.skin_softness) + fair + "%");
                tvCompact.setText(getString(R.string.muscle_comfort) + compact + "%");
                break;
            case 13:
                tvDevicesType.setText(getString(R.string.xigai_huli));
                tv_complete.setText(getString(R.string.xigai_huli));
                oil = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                elastic = deviceDataBean.getAfter_soft() - deviceDataBean.getBefore_soft();
                fair = deviceDataBean.getAfter_tight() - deviceDataBean.getBefore_tight();
                compact = deviceDataBean.getBefore_melanin() - deviceDataBean.getAfter_melanin();
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.decreased_pain_index) + elastic + "%");
                tvFair.setText(getString(R.string.barthel_rise) + fair + "%");
                tvCompact.setText(getString(R.string.swelling_index_decreased) + compact + "%");
                break;
            case 14:
                tvDevicesType.setText(getString(R.string.zumo_huli));
                tv_complete.setText(getString(R.string.zumo_huli));
                oil = deviceDataBean.getAfter_elasticity() - deviceDataBean.getBefore_elasticity();
                elastic = deviceDataBean.getAfter_soft() - deviceDataBean.getBefore_soft();
                fair = deviceDataBean.getAfter_tight() - deviceDataBean.getBefore_tight();
                compact = deviceDataBean.getBefore_melanin() - deviceDataBean.getAfter_melanin();
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.decreased_pain_index) + elastic + "%");
                tvFair.setText(getString(R.string.barthel_rise) + fair + "%");
                tvCompact.setText(getString(R.string.swelling_index_decreased) + compact + "%");
                break;
        }

        // The summary adds the slot values computed above into one score between a type-specific
        // prefix and the gedian suffix. For example, water 3, oil 2, elastic 1, fair 4 and compact
        // 5 gives 15.
        if (deviceDataBean.getType() == 4) {
            // Type 4 sums vision in place of compact, which makes the result a double: 3 + 2 + 1 +
            // 4 + 0.5 prints as 10.5.
            tvComprehensive.setText(getString(R.string.yanzhi) + (water + oil + elastic + fair + vision) + getString(R.string.gedian));
        } else if (deviceDataBean.getType() == 6) {
            tvComprehensive.setText(getString(R.string.neck_index_rises) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        } else if (deviceDataBean.getType() == 13) {
            tvComprehensive.setText(getString(R.string.knee_index_rise) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        } else if (deviceDataBean.getType() == 14) {
            tvComprehensive.setText(getString(R.string.foot_index_rises) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        } else if (deviceDataBean.getType() == 7) {
            tvComprehensive.setText(getString(R.string.waist_index_rise) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        } else if (deviceDataBean.getType() == 8) {
            tvComprehensive.setText(getString(R.string.hip_index_rise) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        } else {
            // Types 0, 1, 2 and 5, and any code without a case, land here and use the yanzhi
            // prefix, the same one type 4 uses.
            tvComprehensive.setText(getString(R.string.yanzhi) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        }
    }

    @Override
    protected String[] setPermission() {
        return null;
    }
}
