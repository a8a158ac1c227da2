/*
 * Loads the user's orders from GetOrderList and shows one text line per order. The valid field
 * picks which orders are requested, and title sets the bar text. Subclasses such as
 * ChargeBackActivity change both in their constructor, which runs before onCreate reads them. A
 * reply without status 1 leaves no adapter set, so the empty view shows, and failures are only
 * printed.
 */
package com.branevel.mine;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.library.util.CommonFunc;
import com.library.util.StringUtils;

import net.InterfaceManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 订单明细: the user's orders from the server, newest first (date, platform, amount).
 */
public class OrderDetailActivity1 extends BaseActivity {
    /**
     * Indexed by the order's platform number, so platform 0 shows the first label.
     */
    private static final String[] PLATFORMS = {"淘宝", "京东", "拼多多", "蘑菇街", "苏宁"};
    /**
     * Sent as the second argument of GetOrderList: 1 here, 0 in ChargeBackActivity.
     */
    protected int valid = 1;
    protected String title = "订单明细";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        navigationBar.setTitle(title);
        final ListView listView = (ListView) findViewById(R.id.lv_orders);
        // Shown whenever no adapter, or an adapter with no rows, is attached; this includes a
        // failed or rejected request.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InterfaceManager.GetOrderList req = retrofit.create(InterfaceManager.GetOrderList.class);
        req.get(StringUtils.valueOfLong(AccountUtil.getUID()), valid).enqueue(new Callback<InterfaceManager.GetOrderListResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.GetOrderListResponse> call, Response<InterfaceManager.GetOrderListResponse> response) {
                if (response.body() != null && response.body().status == 1) {
                    List<String> rows = new ArrayList<>();
                    for (InterfaceManager.GetOrderListResponse.OrderInfo order : response.body().result) {
                        // Each row joins the date, the platform label and the amount passed
                        // through CommonFunc.fixText with 2, with two spaces between the parts.
                        rows.add(order.date + "  " + PLATFORMS[order.platform] + "  ¥" + CommonFunc.fixText(order.amount, 2));
                    }
                    listView.setAdapter(new ArrayAdapter<>(OrderDetailActivity1.this, android.R.layout.simple_list_item_1, rows));
                }
            }

            @Override
            public void onFailure(Call<InterfaceManager.GetOrderListResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
