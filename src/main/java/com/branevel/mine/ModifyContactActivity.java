/*
 * Edits the user's nickname, WeChat and QQ. onCreate fills three fields from the intent extras and
 * shows the "phone" extra as plain text. Tapping save sends the three current texts, with the UID,
 * through ModifyContactReq. On status 1 it toasts, sets RESULT_OK and closes, so the caller can
 * reload. Any other reply toasts a failure and keeps the screen open for another try.
 */
package com.branevel.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.library.util.StringUtils;
import com.library.util.ToastTools;

import net.MineInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 完善联系方式: the nickname, WeChat and QQ of the "userName", "wx", "qq" extras, saved on the server.
 */
public class ModifyContactActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read at tap time, so the request carries whatever the user has typed, including empty
     * strings.
     */
    private EditText mEd_name, mEd_wx, mEd_qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_contact);
        navigationBar.setTitle("完善联系方式");
        ((TextView) findViewById(R.id.phone)).setText(getIntent().getStringExtra("phone"));
        mEd_name = (EditText) findViewById(R.id.ed_user_name);
        mEd_wx = (EditText) findViewById(R.id.ed_wx);
        mEd_qq = (EditText) findViewById(R.id.ed_qq);
        mEd_name.setText(getIntent().getStringExtra("userName"));
        mEd_wx.setText(getIntent().getStringExtra("wx"));
        mEd_qq.setText(getIntent().getStringExtra("qq"));
        // Only tv_save is given this listener, so onClick never checks which view was tapped.
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a new client and sends its own request; a second tap before the reply
        // sends another one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineInterface.ModifyContactReq req = retrofit.create(MineInterface.ModifyContactReq.class);
        req.get(StringUtils.valueOfLong(AccountUtil.getUID()), mEd_name.getText().toString(), mEd_wx.getText().toString(),
                mEd_qq.getText().toString()).enqueue(new Callback<MineInterface.BaseRsp>() {
            @Override
            public void onResponse(Call<MineInterface.BaseRsp> call, Response<MineInterface.BaseRsp> response) {
                if (response.body() != null && response.body().status == 1) {
                    ToastTools.showShort(ModifyContactActivity.this, "修改成功");
                    // Set before finish so the result reaches the caller.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastTools.showShort(ModifyContactActivity.this, "修改失败");
                }
            }

            @Override
            public void onFailure(Call<MineInterface.BaseRsp> call, Throwable t) {
                // A network failure shows different text from a save the server rejected.
                ToastTools.showShort(ModifyContactActivity.this, "请求失败");
            }
        });
    }
}
