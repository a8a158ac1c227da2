/*
 * Binds an Alipay account to the logged-in user after SMS verification. onCreate finds the views,
 * fetches the user's phone number from the server with getData, creates the MinePresenter and
 * wires the two buttons. The get-code button starts a 60-second countdown on itself and asks the
 * presenter to send a code to that phone number. The confirm button checks the name and account
 * fields, then reqModifyCashWay checks the code and posts everything with the user id and phone.
 * Both requests read phoneNumber, which stays null until getData's response arrives.
 */
package com.branevel.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.ActivityHandler;
import com.branevel.R;
import com.branevel.mine.MinePresenter.MinePresenter;
import com.library.util.StringUtils;
import com.library.util.ToastTools;

import net.InterfaceManager;
import net.MineInterface;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BindAlipayActivity extends BaseActivity implements View.OnClickListener {

    //验证码
    private EditText mEd_code;
    //绑定的手机号码
    private TextView mTv_user_phone_number;
    //获得验证码
    private TextView mTv_getCode;
    //确认修改
    private TextView mTv_take_sure;
    //用户输入的支付宝
    private EditText mEd_input_alipay;
    //用户的真实姓名
    private EditText mEd_true_name;
    private String baseIP = AccountUtil.getBaseIp();
    private long uid = StringUtils.valueOfLong(AccountUtil.getUID());
    private MineInterface.SearchUserInfoRsp.UserInfo userInfo;
    /**
     * Filled only by a getData response with a non-null body; it is the value that both the code
     * request and the bind request send.
     */
    private String phoneNumber;
    /**
     * alipay and alipayName are captured from the inputs when confirm is tapped, and
     * reqModifyCashWay reads them afterwards.
     */
    private String alipay;
    private String alipayName;
    private MinePresenter minePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);
        navigationBar.setTitle("绑定支付宝");
        initViews();
        initdata();
        initListener();
    }

    private void initViews() {
        mEd_true_name = (EditText) findViewById(R.id.ed_true_name);
        mEd_input_alipay = (EditText) findViewById(R.id.ed_input_alipay);
        mTv_user_phone_number = (TextView) findViewById(R.id.ed_user_phone_number);
        mEd_code = (EditText) findViewById(R.id.code);
        mTv_getCode = (TextView) findViewById(R.id.get_code);
        mTv_take_sure = (TextView) findViewById(R.id.take_sure);
    }

    private void initdata() {
        getData();
        minePresenter = new MinePresenter(this);
    }

    private void initListener() {
        mTv_take_sure.setOnClickListener(this);
        mTv_getCode.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v == mTv_take_sure) {
            //先获取输入的支付宝
            alipay = mEd_input_alipay.getText().toString();
            //获得输入的用户姓名
            alipayName = mEd_true_name.getText().toString();
            // The name and the account must both be non-empty here; the SMS code is checked later,
            // inside reqModifyCashWay.
            if (TextUtils.isEmpty(mEd_true_name.getText().toString()) ||
                    TextUtils.isEmpty(mEd_input_alipay.getText().toString())) {
                ToastTools.showShort(getBaseContext(), "请输入完整的信息进行修改");
            } else {
                reqModifyCashWay();
            }

        } else if (v == mTv_getCode) {
            getVerCode();
        }
    }

    private int second;//倒计时剩余秒数

    public void getVerCode() {
        // The button stays disabled during the countdown, so another code cannot be requested
        // until the runnable re-enables it.
        mTv_getCode.setEnabled(false);
        second = 60;
        mTv_getCode.setText(second + "秒后重新获取");
        // The first tick runs one second later. With second starting at 60, ticks 1 to 59
        // decrement it from 60 down to 1, and tick 60 sees 1 and re-enables the button, so the
        // button stays disabled for 60 seconds.
        handler.postDelayed(runnable, 1000);
        minePresenter.getPhoneCode(phoneNumber);
    }

    /**
     * Runnable 用于验证码倒计时
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // When second is 1 the chain ends because the runnable does not re-post itself; every
            // other tick decrements, shows the new count and schedules the next tick.
            if (second == 1) {
                mTv_getCode.setEnabled(true);
                mTv_getCode.setText("获取验证码");
            } else {
                second--;
                mTv_getCode.setText(second + "秒");

                if (handler != null)
                    handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 获取手机号码
     */
    public void getData() {
        String baseip = AccountUtil.getBaseIp();
        // With no base address, no request is made and the progress indicator is never shown.
        if (TextUtils.isEmpty(baseip)) {
            return;
        }
        showProgressMum();
        // A new Retrofit instance with a Gson converter is built on each call from the current
        // base address.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseip).addConverterFactory(GsonConverterFactory.create()).build();
        MineInterface.SearchUserInfoReq callFunc = retrofit.create(MineInterface.SearchUserInfoReq.class);
        Call<MineInterface.SearchUserInfoRsp> call = callFunc.get(AccountUtil.getUID());
        call.enqueue(new retrofit2.Callback<MineInterface.SearchUserInfoRsp>() {
            @Override
            public void onResponse(Call<MineInterface.SearchUserInfoRsp> call, Response<MineInterface.SearchUserInfoRsp> response) {
                hideProgressMum();

                // A null body leaves phoneNumber and the displayed number unchanged.
                if (response.body() != null) {
                    userInfo = response.body().result;
                    mTv_user_phone_number.setText(userInfo.phone);
                    phoneNumber = userInfo.phone;
                }
            }

            @Override
            public void onFailure(Call<MineInterface.SearchUserInfoRsp> call, Throwable t) {
                t.printStackTrace();
                hideProgressMum();
                ToastTools.showShort(BindAlipayActivity.this, "手机号请求失败");
            }
        });
    }
    /**
     * 绑定支付宝
     */
    private void reqModifyCashWay() {
        String baseip = AccountUtil.getBaseIp();
        String tel = phoneNumber;
        showProgressMum();
        String code = mEd_code.getText().toString();
        // Progress was already shown, so the empty-code path hides it again before returning.
        if (TextUtils.isEmpty(code)) {
            hideProgressMum();
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return;
        } else {
            long tUid = Long.valueOf(AccountUtil.getUID());
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseip).addConverterFactory(GsonConverterFactory.create()).build();
            InterfaceManager.BindAlipayByCodeReq callFunc = retrofit.create(InterfaceManager.BindAlipayByCodeReq.class);
            Call<InterfaceManager.BindAlipayByCodeRsp> call = callFunc.get(tUid, alipayName, alipay, code, tel);
            call.enqueue(new retrofit2.Callback<InterfaceManager.BindAlipayByCodeRsp>() {
                @Override
                public void onResponse(Call<InterfaceManager.BindAlipayByCodeRsp> call, Response<InterfaceManager.BindAlipayByCodeRsp> response) {
                    hideProgressMum();
                    if (response.body() != null) {
                        int status = response.body().status;
                        // Status -1 means a wrong code, 0 a failed bind and 1 success; any other
                        // status, or a null body, only hides progress and shows no message.
                        if (-1 == status) {
                            ToastTools.showShort(BindAlipayActivity.this, "验证码错误");
                        } else if (status == 0) {
                            ToastTools.showShort(BindAlipayActivity.this, "绑定失败");
                        } else if (1 == status) {
                            ToastTools.showShort(BindAlipayActivity.this, "绑定成功");
                            // On success the screen is closed by the listener passed to
                            // ActivityHandler, triggered by sending it an empty message with code
                            // 0.
                            ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
                                @Override
                                public void handleMessage(Message msg) {
                                    finish();
                                }
                            }).sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.BindAlipayByCodeRsp> call, Throwable t) {
                    t.printStackTrace();
                    hideProgressMum();
                    ToastTools.showShort(BindAlipayActivity.this, "请求失败");

                }
            });
        }
    }
}
