/*
 * Shows an income breakdown that the user filters with two rows of five tab labels, one row for a
 * date range and one for a sales platform. Each tab click resets its row's look, highlights the
 * clicked label, saves its index in tvIncomeDateFlag or tvSalePlatformFlag, and sends a new
 * request with both saved indexes. The first tab in each row starts highlighted, and getData(0, 0)
 * loads the data that matches them. A successful response writes the total and three group
 * amounts, each with a ¥ prefix, into their TextViews.
 */
package com.branevel.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.R;

import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 收益详情对象
 */

public class MyIncomeDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Date-range tabs; the index of the selected one is sent as dateType.
     */
    private TextView tvIncomeDate[] = new TextView[5];
    /**
     * Index of the last clicked date tab, 0 until a click; it is kept so a platform click can send
     * it again.
     */
    int tvIncomeDateFlag = 0;
    private TextView tvIntegral[] = new TextView[6];
    private TextView tvTotalOrder[] = new TextView[6];
    private TextView tvSalePlatform[] = new TextView[5];
    /**
     * Index of the last clicked platform tab, 0 until a click; it is sent as orderType.
     */
    int tvSalePlatformFlag = 0;
    private TextView tvAmountOfIncome;
    private TextView tvGroupMoney[] = new TextView[3];
    private String baseIP = AccountUtil.getBaseIp();
    /**
     * AccountUtil.getUID() must give a numeric string, or Long.valueOf throws a
     * NumberFormatException while the activity object is being built.
     */
    private long uid = Long.valueOf(AccountUtil.getUID().toString());
    private String[] jf;
    private String[] num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income_detail);
        setTitle("收益详情");
        initView();
        // 0, 0 matches the first platform and date tabs that initView highlights.
        getData(0, 0);
    }


    private void initView() {
        tvIncomeDate[0] = (TextView) findViewById(R.id.income_date_01);
        tvIncomeDate[1] = (TextView) findViewById(R.id.income_date_02);
        tvIncomeDate[2] = (TextView) findViewById(R.id.income_date_03);
        tvIncomeDate[3] = (TextView) findViewById(R.id.income_date_04);
        tvIncomeDate[4] = (TextView) findViewById(R.id.income_date_05);
        tvIntegral[0] = (TextView) findViewById(R.id.integral_01);
        tvIntegral[1] = (TextView) findViewById(R.id.integral_02);
        tvIntegral[2] = (TextView) findViewById(R.id.integral_03);
        tvIntegral[3] = (TextView) findViewById(R.id.integral_04);
        tvIntegral[4] = (TextView) findViewById(R.id.integral_05);
        tvTotalOrder[0] = (TextView) findViewById(R.id.total_order_01);
        tvTotalOrder[1] = (TextView) findViewById(R.id.total_order_02);
        tvTotalOrder[2] = (TextView) findViewById(R.id.total_order_03);
        tvTotalOrder[3] = (TextView) findViewById(R.id.total_order_04);
        tvTotalOrder[4] = (TextView) findViewById(R.id.total_order_05);
        tvSalePlatform[0] = (TextView) findViewById(R.id.tv_sales_platform0);
        tvSalePlatform[1] = (TextView) findViewById(R.id.tv_sales_platform1);
        tvSalePlatform[2] = (TextView) findViewById(R.id.tv_sales_platform2);
        tvSalePlatform[3] = (TextView) findViewById(R.id.tv_sales_platform3);
        tvSalePlatform[4] = (TextView) findViewById(R.id.tv_sales_platform4);
        tvAmountOfIncome = (TextView) findViewById(R.id.tv_amount_of_income);
        tvGroupMoney[0] = (TextView) findViewById(R.id.tv_money_group0);
        tvGroupMoney[1] = (TextView) findViewById(R.id.tv_money_group1);
        tvGroupMoney[2] = (TextView) findViewById(R.id.tv_money_group2);

        for (int i = 0; i < tvIncomeDate.length; i++) {
            tvIncomeDate[i].setOnClickListener(this);
        }
        for (int i = 0; i < tvSalePlatform.length; i++) {
            tvSalePlatform[i].setOnClickListener(this);
        }

        // The starting highlight is set directly and not through onClick, so no extra request is
        // sent.
        tvIncomeDate[0].setBackgroundResource(R.drawable.shape_activity_myincome_title_btn_bg);
        tvIncomeDate[0].setTextColor(Color.parseColor("#fd5b67"));
        tvSalePlatform[0].setTextColor(Color.parseColor("#fd5b67"));
        tvSalePlatform[0].setBackgroundResource(R.drawable.shape_activity_myincome_title_btn_bg);
    }

    /**
     * Sends the user id with orderType (platform index) and dateType (date index). With an empty
     * base address nothing is requested and the amounts keep their layout text. Only a non-null
     * body with status 1 updates the four amount views, and a failure is only printed.
     */
    private void getData(int orderType, int dateType) {
        if (!TextUtils.isEmpty(baseIP)) {
            jf = new String[5];
            num = new String[5];
            Retrofit retrofit =
                    new Retrofit.Builder().baseUrl(baseIP)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

            InterfaceManager.GetIncomeDetail callFunc = retrofit.create(InterfaceManager.GetIncomeDetail.class);

            Call<InterfaceManager.GetIncomeDetailResponse> call = callFunc.get(uid, orderType, dateType);

            call.enqueue(new Callback<InterfaceManager.GetIncomeDetailResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.GetIncomeDetailResponse> call, Response<InterfaceManager.GetIncomeDetailResponse> response) {
                    if (response.body() != null) {
                        if (response.body().status == 1) {
                            tvAmountOfIncome.setText("¥" + String.valueOf(response.body().result.myIncome));
                            tvGroupMoney[0].setText("¥" + String.valueOf(response.body().result.myLevelOneIncome));
                            tvGroupMoney[1].setText("¥" + String.valueOf(response.body().result.myLevelTwoIncome));
                            tvGroupMoney[2].setText("¥" + String.valueOf(response.body().result.myBuyer));
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.GetIncomeDetailResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched by identity in each row. For example, clicking date tab 2
        // while platform tab 1 is chosen ends in getData(1, 2).
        for (int i = 0; i < tvIncomeDate.length; i++) {
            if (v == tvIncomeDate[i]) {
                tvIncomeDate[i].setSelected(true);
                // The reset runs before the highlight, so every other date tab loses its colour
                // and background while the clicked one keeps them.
                setIncomeDateUI();
                tvIncomeDate[i].setTextColor(Color.parseColor("#fd5b67"));
                tvIncomeDate[i].setBackgroundResource(R.drawable.shape_activity_myincome_title_btn_bg);
                tvIncomeDateFlag = i;
                getData(tvSalePlatformFlag, tvIncomeDateFlag);
            }
        }
        for (int i = 0; i < tvSalePlatform.length; i++) {
            if (v == tvSalePlatform[i]) {
                tvSalePlatform[i].setSelected(true);
                // Same order as the date row: reset the whole platform row first, then highlight
                // the clicked tab.
                setTvSalePlatform();
                tvSalePlatform[i].setTextColor(Color.parseColor("#fd5b67"));
                tvSalePlatform[i].setBackgroundResource(R.drawable.shape_activity_myincome_title_btn_bg);
                tvSalePlatformFlag = i;
                getData(tvSalePlatformFlag, tvIncomeDateFlag);
            }
        }
    }

    /**
     * Puts every date tab back to grey text with no background.
     */
    private void setIncomeDateUI() {
        for (int i = 0; i < tvIncomeDate.length; i++) {
            tvIncomeDate[i].setTextColor(Color.parseColor("#333333"));
            tvIncomeDate[i].setBackgroundResource(0);
            tvIncomeDate[i].setSelected(false);
        }
    }

    private void setTvSalePlatform() {
        for (int i = 0; i < tvSalePlatform.length; i++) {
            tvSalePlatform[i].setTextColor(Color.parseColor("#333333"));
            tvSalePlatform[i].setBackgroundResource(0);
            tvSalePlatform[i].setSelected(false);
        }
    }
}
