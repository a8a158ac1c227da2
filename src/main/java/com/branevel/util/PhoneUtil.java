/*
 * isPhone is a local format check. sendCodeForOpenId builds a Retrofit client on AccountUtil's
 * base address, calls SendCodeForOpenIdReq with the number and picks one of three toasts from the
 * response status; the call is asynchronous, so the method returns at once.
 */
package com.branevel.util;

import android.app.Activity;

import com.branevel.AccountUtil;
import com.library.util.ToastTools;

import net.MineInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Phone numbers: the format check and the SMS code the server sends to a number.
 */
public class PhoneUtil {

    public static boolean isPhone(String phone) {
        // Needs exactly eleven digits, a 1 and then a digit from 3 to 9; matches must cover the
        // whole string, so a twelfth digit or a second digit of 2 fails, and null gives false.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static void sendCodeForOpenId(final Activity activity, String phone) {
        // A new client is built on every call.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineInterface.SendCodeForOpenIdReq send = retrofit.create(MineInterface.SendCodeForOpenIdReq.class);
        // Retrofit on Android delivers these callbacks on the main thread, so the toasts are shown
        // directly.
        send.get(phone).enqueue(new Callback<MineInterface.BaseRsp>() {
            @Override
            public void onResponse(Call<MineInterface.BaseRsp> call, Response<MineInterface.BaseRsp> response) {
                // A missing body and status -1 both count as a system error, 1 is success, and any
                // other status shows the same retry message as a network failure.
                if (response.body() == null || response.body().status == -1) {
                    ToastTools.showShort(activity, "系统错误");
                } else if (response.body().status == 1) {
                    ToastTools.showShort(activity, "验证码已发送");
                } else {
                    ToastTools.showShort(activity, "验证码发送失败，请稍后再试！");
                }
            }

            @Override
            public void onFailure(Call<MineInterface.BaseRsp> call, Throwable t) {
                ToastTools.showShort(activity, "验证码发送失败，请稍后再试！");
            }
        });
    }
}
