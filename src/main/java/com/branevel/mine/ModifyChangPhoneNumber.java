/*
 * First step of changing the account's phone number: shows the current number passed in the
 * intent, sends a code to it through PhoneUtil, then checks number and code with the server
 * through Retrofit. A response with status 1 opens ModifyBindNewPhoneNumber and closes this
 * screen, so the old number is verified before a new one is bound. The get-code button counts down
 * from 60 through mHandler and runnable, which share the count field.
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
import com.library.util.ToastTools;

import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 修改当前手机号码
 */
public class ModifyChangPhoneNumber extends BaseActivity implements View.OnClickListener {

    private TextView mtv_now_phoneNumber, mtv_get_verification_code, mtv_next_step;
    private EditText med_input_verification_code;
    private Handler mHandler = new Handler();
    private int count;
    /**
     * Current number from the "userphone" extra; both the code request and the server check use
     * this field, not the label text.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifychange_phonenumber);
        navigationBar.setTitle("修改手机号码");
        initview();
        initdata();
        setListener();
    }

    private void initview() {
        mtv_now_phoneNumber = findViewById(R.id.tv_now_phonenumber);
        mtv_get_verification_code = findViewById(R.id.tv_get_verification_code);
        med_input_verification_code = findViewById(R.id.ed_input_verification_code);
        mtv_next_step = findViewById(R.id.tv_next_step);
    }

    private void setListener() {
        mtv_get_verification_code.setOnClickListener(this);
        mtv_next_step.setOnClickListener(this);
    }

    private void initdata() {
        phoneNumber = getIntent().getStringExtra("userphone");
        // With no extra, the label keeps its layout text and phoneNumber stays null.
        if (phoneNumber != null) {
            mtv_now_phoneNumber.setText(phoneNumber);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mtv_get_verification_code) {
            // Sending is gated on the displayed label, not on phoneNumber; an empty label only
            // shows a toast.
            if (TextUtils.isEmpty(mtv_now_phoneNumber.getText())) {
                ToastTools.showShort(this, "网络出现问题");
            } else {
                // Disabling the button first keeps further taps from starting a second countdown
                // or sending another code until runnable enables it again.
                mtv_get_verification_code.setEnabled(false);
                count = 60;
                mtv_get_verification_code.setText(count + "秒");
                mHandler.postDelayed(runnable, 1000);
                PhoneUtil.sendCodeForOpenId(this, phoneNumber);
            }
        } else if (v == mtv_next_step) {
            // The code must be non-empty and exactly 6 characters before any request is made, e.g.
            // "12345" stops with a toast.
            if (TextUtils.isEmpty(med_input_verification_code.getText().toString())) {
                ToastTools.showShort(this, "请输入验证码");
            } else {
                if (med_input_verification_code.getText().toString().length() != 6) {
                    ToastTools.showShort(this, "请输入完整的验证码");
                } else {
                    checkOldPhone(med_input_verification_code.getText().toString());
                }
            }
        }
    }

    /**
     * 验证输入的验证码 是否正确
     */
    public void checkOldPhone(String code) {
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
            InterfaceManager.checkOldPhone callFunc = retrofit.create(InterfaceManager.checkOldPhone.class);
            Call<InterfaceManager.checkOldPhoneResponse> call = callFunc.get(phoneNumber, code);
            call.enqueue(new Callback<InterfaceManager.checkOldPhoneResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.checkOldPhoneResponse> call, Response<InterfaceManager.checkOldPhoneResponse> response) {
                    // Retrofit returns a null body for unsuccessful HTTP responses, so server
                    // errors land here too.
                    if (response.body() == null) {
                        Toast.makeText(ModifyChangPhoneNumber.this, "验证失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only status 1 counts as verified; any other value gets the same toast as
                        // a null body or a network failure.
                        if (response.body().status == 1) {
                            Intent intent = new Intent(ModifyChangPhoneNumber.this, ModifyBindNewPhoneNumber.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(ModifyChangPhoneNumber.this, "验证失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.checkOldPhoneResponse> call, Throwable t) {
                    Toast.makeText(ModifyChangPhoneNumber.this, "验证失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Same countdown as the bind screen: 60 is shown first, each one-second run decrements and
     * reposts down to "1秒", and the run that finds count at 1 restores the label and re-enables
     * the button without reposting.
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
