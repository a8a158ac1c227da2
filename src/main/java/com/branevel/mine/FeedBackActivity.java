/*
 * Collects a contact value and feedback text and submits them to the server. onClick reads both
 * fields and rejects text that is empty or 10 characters or shorter. It then URL-encodes the text
 * as GBK and passes it, with the contact value and a fixed flag of 1, to reqFeedBack. A response
 * with status 1 shows success and closes the screen; any other status, a null body or a network
 * failure shows a failure message.
 */
package com.branevel.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.library.util.ToastTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.MineInterface;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Charset used by URLEncoder; in GBK each Chinese character becomes two bytes, so it is sent
	 * as two percent escapes.
	 */
	private static final String ENCODE = "GBK";

	private EditText etPhone, etContent;

	private TextView btnSubmit;

	private String phone, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle("意见反馈");
		initView();
	}

	public void initView() {
		etPhone = (EditText) findViewById(R.id.et_contactWay);
		etContent = (EditText) findViewById(R.id.et_selfcontent);
		btnSubmit = (TextView) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		phone = etPhone.getText().toString();
		content = etContent.getText().toString();
		if (v == btnSubmit) {
			if (content.isEmpty()) {
				ToastTools.showShort(this, "请输入内容");
			} else if (content.length() > 10) {
				reqFeedBack(getURLEncoderString(content));
			} else {
				ToastTools.showShort(this, "内容太短，我们无法解决您的问题哦！");

			}
		}
	}

	/**
	 * URL 进行编码
	 */
	public static String getURLEncoderString(String str) {
		String result = "";
		if (null == str) {
			return "";
		}
		// If the charset is unsupported, the exception is only printed and the empty initial
		// result is returned.
		try {
			result = URLEncoder.encode(str, ENCODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送反馈
	 */
	private void reqFeedBack(String urlEncode) {
		final int flag = 1;
		Retrofit retrofit = new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
				.addConverterFactory(GsonConverterFactory.create()).build();
		final MineInterface.FeedbackReq callFunc = retrofit.create(MineInterface.FeedbackReq.class);
		// Only the content is encoded; phone is sent as read from its field.
		Call<MineInterface.FeedbackResponse> call = callFunc.get(phone, urlEncode, flag);
		call.enqueue(new retrofit2.Callback<MineInterface.FeedbackResponse>() {
			@Override
			public void onResponse(Call<MineInterface.FeedbackResponse> call, Response<MineInterface.FeedbackResponse> response) {
				if (response.body() != null) {
					int status = response.body().status;
					switch (status) {
					case 1:
						ToastTools.showShort(FeedBackActivity.this, "提交成功");

						finish();
						break;

					default:
						ToastTools.showShort(FeedBackActivity.this, "提交失败");
						break;
					}
				} else {
					ToastTools.showShort(FeedBackActivity.this, "提交失败");
				}
			}

			@Override
			public void onFailure(Call<MineInterface.FeedbackResponse> call, Throwable t) {
				t.printStackTrace();
				ToastTools.showShort(FeedBackActivity.this, "提交失败");
			}
		});
	}
}
