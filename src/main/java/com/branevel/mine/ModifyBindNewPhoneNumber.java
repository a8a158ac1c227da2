/*
 * Binds a new phone number to the account in two steps: the get-code button validates the typed
 * number and asks PhoneUtil to send it a code, and the next-step button sends user id, number and
 * code to the server through Retrofit. A response with status 1 opens SettingActivity and closes
 * this screen. The get-code button disables itself and counts down from 60 through mHandler and
 * runnable, which share the count field.
 */
package com.branevel.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.branevel.util.PhoneUtil;
import com.library.util.StringUtils;
import com.library.util.ToastTools;

import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 绑定新手机号码
 */
public class ModifyBindNewPhoneNumber extends BaseActivity implements View.OnClickListener {

    private TextView mtv_get_verification_code, mtv_next_step;
    private EditText mEd_input_phoneNumber, med_input_verification_code;
    private Handler mHandler = new Handler();
    /**
     * Seconds left on the get-code countdown; set in onClick and decremented by runnable.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_bind_new_phone_number);
        navigationBar.setTitle("绑定新的手机号码");
        initview();
        initdata();
        setListener();
    }

    private void initview() {
        mEd_input_phoneNumber = findViewById(R.id.ed_input_new_phone_number);
        mtv_get_verification_code = findViewById(R.id.tv_get_verification_code);
        med_input_verification_code = findViewById(R.id.ed_input_verification_code);
        mtv_next_step = findViewById(R.id.tv_next_step);
    }

    private void setListener() {
        mtv_get_verification_code.setOnClickListener(this);
        mtv_next_step.setOnClickListener(this);
    }

    private void initdata() {
    }

    @Override
    public void onClick(View v) {
        if (v == mtv_get_verification_code) {
            // Checks run in order: empty field, length other than 11, then PhoneUtil.isPhone; only
            // a number passing all three starts the countdown and sends a code.
            if (TextUtils.isEmpty(mEd_input_phoneNumber.getText())) {
                ToastTools.showShort(this, "请输入手机号码");
            } else {
                if (mEd_input_phoneNumber.length() != 11) {
                    ToastTools.showShort(this, "请输入完整的手机号码");
                } else {
                    if (PhoneUtil.isPhone(mEd_input_phoneNumber.getText().toString())) {
                        // Disabling the button first keeps further taps from starting a second
                        // countdown or sending another code until runnable enables it again.
                        mtv_get_verification_code.setEnabled(false);
                        count = 60;
                        mtv_get_verification_code.setText(count + "秒");
                        mHandler.postDelayed(runnable, 1000);
                        PhoneUtil.sendCodeForOpenId(this, mEd_input_phoneNumber.getText().toString());
                    } else {
                        ToastTools.showShort(this, "请不是一个正确的手机号码");
                    }
                }
            }
        } else if (v == mtv_next_step) {
            // Both fields go to the server exactly as typed, with no emptiness or length checks on
            // this path.
            checkNewPhone(mEd_input_phoneNumber.getText().toString(), med_input_verification_code.getText().toString());
        }
    }

    /**
     * 验证输入验证码是否正确
     */
    public void checkNewPhone(String phoneNumber, String code) {
        long uid = StringUtils.valueOfLong(AccountUtil.getUID());
        // An empty base address stops here with a toast, before any Retrofit instance is built.
        if (TextUtils.isEmpty(AccountUtil.getBaseIp())) {
            Toast.makeText(this, "baseIP 为空", Toast.LENGTH_SHORT).show();
        } else {
            //创建retrofit对象
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AccountUtil.getBaseIp())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            //创建接口
            InterfaceManager.checkNewPhone callFunc = retrofit.create(InterfaceManager.checkNewPhone.class);
            // The request carries the numeric user id together with the new number and the code.
            Call<InterfaceManager.checkNewPhoneResponse> call = callFunc.get(uid, phoneNumber, code);
            // enqueue runs the request off the main thread; on Android, Retrofit delivers these
            // callbacks on the main thread, so toasts and startActivity can run directly.
            call.enqueue(new Callback<InterfaceManager.checkNewPhoneResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.checkNewPhoneResponse> call, Response<InterfaceManager.checkNewPhoneResponse> response) {
                    // Retrofit returns a null body for unsuccessful HTTP responses, so server
                    // errors land here too.
                    if (response.body() == null) {
                        Toast.makeText(ModifyBindNewPhoneNumber.this, "验证失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only status 1 counts as verified; any other value gets the same toast as
                        // a null body or a network failure.
                        if (response.body().status == 1) {
                            Intent intent = new Intent(ModifyBindNewPhoneNumber.this, SettingActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(ModifyBindNewPhoneNumber.this, "验证失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.checkNewPhoneResponse> call, Throwable t) {
                    Toast.makeText(ModifyBindNewPhoneNumber.this, "验证失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Countdown trace: onClick shows "60秒" and posts this after one second; each run decrements
     * and reposts, showing 59 down to 1; the run after "1秒" sees count 1, restores the label and
     * re-enables the button without reposting, ending the loop after about 60 seconds.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (count == 1) {
                mtv_get_verification_code.setEnabled(true);
                mtv_get_verification_code.setText("获取验证码");
            } else {
                count--;
                mtv_get_verification_code.setText(count + "秒");
                if (mHandler != null) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };
}
