/*
 * Shows the user's withdrawable balance. On create it asks GetAllIntegralAll for the current UID's
 * totals. When the reply has status 1, it writes result.balance into tv_balance. Any other reply
 * leaves the text as the layout set it, and a network failure is only printed.
 */
package com.branevel.mine;

import android.os.Bundle;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.library.util.StringUtils;

import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 提现: the balance the partner can take out.
 */
public class HeHuoRenCashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hehuoren_cash);
        navigationBar.setTitle("提现");
        // Final so the anonymous callback can still write into it after the request completes.
        final TextView tvBalance = (TextView) findViewById(R.id.tv_balance);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InterfaceManager.GetAllIntegralAll req = retrofit.create(InterfaceManager.GetAllIntegralAll.class);
        // The UID is sent as a string made by StringUtils.valueOfLong. The call runs
        // asynchronously, and only its callback touches the view.
        req.get(StringUtils.valueOfLong(AccountUtil.getUID())).enqueue(new Callback<InterfaceManager.GetAllIntegralAllResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.GetAllIntegralAllResponse> call, Response<InterfaceManager.GetAllIntegralAllResponse> response) {
                if (response.body() != null && response.body().status == 1) {
                    tvBalance.setText("可提现余额：¥" + String.valueOf(response.body().result.balance));
                }
            }

            @Override
            public void onFailure(Call<InterfaceManager.GetAllIntegralAllResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
