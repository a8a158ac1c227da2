/*
 * A settings screen that loads the current user's profile and shows the phone, nickname, id,
 * gender and WeChat id. From it the user can change gender or WeChat id, bind or unbind WeChat,
 * switch push notifications and log out. onCreate builds the WeChat-id popup and the gender popup,
 * finds the views, draws once and fetches the profile; getData runs again in every onResume, so
 * the profile reloads each time the screen comes back. The fetched profile is kept in userInfo,
 * and every redraw goes through refreshView, which the WeChat bind and unbind callbacks also call.
 * Gender and WeChat-id edits change the labels at once and are sent to the server through
 * updateUserInfo, while the push switch state is tracked only by the parity of flag.
 */
package com.branevel.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.ActivityHandler;
import com.branevel.R;
import com.branevel.activity.MainActivity;
import com.branevel.mine.MinePresenter.MinePresenter;
import com.branevel.ui.CustomPopupWindow;
import com.branevel.util.WeiXinUtil;
import com.library.util.StringUtils;
import com.library.util.ToastTools;
import com.library.util.UIScreen;

import java.util.ArrayList;

import net.DataCenterManager;
import net.InterfaceManager;
import net.KeyFlag;
import net.MineInterface;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 我的> 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A prompt view that is visible only when the loaded nickname starts with "user"; tapping it
     * opens ModifyContactActivity with request code 1.
     */
    private View modify0;
    private TextView userName, userId;
    /**
     * The profile from the last fetch whose response had a body. It stays null until then, so
     * every read of it is guarded.
     */
    private MineInterface.SearchUserInfoRsp.UserInfo userInfo;
    private TextView loginOut;
    private RelativeLayout mRv_phone_con;
    private TextView phone;
    private TextView mTv_sex;
    private RelativeLayout mRv_sex_con;
    private TextView mTv_wechat_number;
    private RelativeLayout mRv_wechat_number_con;
    /**
     * The last gender picked in the bottom popup, held as the displayed character and also saved
     * locally under "sex".
     */
    private String sex;
    /**
     * Created with this activity when the fields initialise; its refresh listener is attached only
     * when the WeChat dialog opens.
     */
    private WeiXinUtil util = new WeiXinUtil(this);
    private ImageView mIv_wechat_ckeck_authoriz;
    /**
     * Read in onCreate before the popups are built, because the popup width and offsets depend on
     * it.
     */
    private DisplayMetrics dm;
    private CustomPopupWindow mPopupBottomWindow;
    private CustomPopupWindow mCustomPopupWindow;
    private TextView mTv_sex_man;
    private TextView mTv_sex_woman;
    private TextView mTv_check;
    private EditText mEditText;
    private ImageView mIv_delete;
    /**
     * Read from the "awakenPopWindow" extra in getData; when true, the WeChat-id popup opens by
     * itself.
     */
    private boolean isWakeUpPopWindow;

    private ImageView mIv_is_push_notification;
    private RelativeLayout mRelativeLayout_is_push_notification;
    /**
     * Sends the push on/off requests and reports the outcome through the listener set in
     * isPushnotification.
     */
    private MinePresenter minePresenter = new MinePresenter(this);
    /**
     * Its parity picks the next push request: even sends 0 (off), odd sends 1 (on). It starts at 0
     * and only goes up on success.
     */
    private int flag = 0;
    private String cid;
    private String mWeChat_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        navigationBar.setTitle("设置");
        // The metrics must be read before initPopView, since that popup's width is dm.widthPixels
        // minus 50 dp.
        dm = getResources().getDisplayMetrics();
        initPopView();
        intitBottomDiaog();
        // setupViews must run before refreshView, because the refresh handler touches modify0 and
        // the text views.
        setupViews();
        // On first creation userInfo is still null, so this pass only hides modify0; the real data
        // arrives through getData.
        refreshView();
        getData();
    }

    /**
     * 刷新微信状态信息
     */
    private void refreshLoginStateView() {
        // WeChat counts as unbound only when both the stored openid and unionid are empty; one
        // non-empty id is enough for the "on" icon.
        final String openid = DataCenterManager.Instance().get(this, KeyFlag.WECHAT_OPON_ID);
        final String unionid = DataCenterManager.Instance().get(this, KeyFlag.WECHAT_UNION_ID);
        if (TextUtils.isEmpty(openid) && TextUtils.isEmpty(unionid)) {
            // The icon change is posted with a 1 ms delay on a Handler for the calling thread
            // instead of being applied directly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIv_wechat_ckeck_authoriz.setBackgroundResource(R.drawable.icon_guan);
                }
            },1);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIv_wechat_ckeck_authoriz.setBackgroundResource(R.drawable.icon_kai);

                }
            },1);
        }
    }

    private void setupViews() {
        // Each row registers this activity as its click listener, and onClick tells the rows apart
        // by comparing view references.
        modify0 = findViewById(R.id.modify_0);
        modify0.setOnClickListener(this);
        userName = findViewById(R.id.nick_name);
        userId = findViewById(R.id.id_tv);
        loginOut = findViewById(R.id.login_out);
        loginOut.setOnClickListener(this);
        mRv_phone_con = findViewById(R.id.rv_phone_con);
        phone = findViewById(R.id.phone);
        mRv_phone_con.setOnClickListener(this);

        mRv_sex_con = findViewById(R.id.rv_sex_con);
        mTv_sex = findViewById(R.id.tv_sex);
        mRv_sex_con.setOnClickListener(this);

        mRv_wechat_number_con = findViewById(R.id.rv_wechat_con);
        mTv_wechat_number = findViewById(R.id.tv_wechat_number);
        mRv_wechat_number_con.setOnClickListener(this);
        mIv_wechat_ckeck_authoriz = findViewById(R.id.iv_wechat_ckeck_authoriz);
        mIv_wechat_ckeck_authoriz.setOnClickListener(this);

        mIv_is_push_notification = findViewById(R.id.iv_is_push_notification);
        mIv_is_push_notification.setOnClickListener(this);
        // This row has no listener; it serves only as the anchor view for the gender popup.
        mRelativeLayout_is_push_notification = findViewById(R.id.rv_push_notification);
    }

    /**
     * 获取个人信息详细信息
     */
    public void getData() {
        // Without a base address nothing is requested, no spinner shows, and the auto-open check
        // for the WeChat-id popup is skipped as well.
        final String baseip = AccountUtil.getBaseIp();
        if (!TextUtils.isEmpty(baseip)) {
            showProgressMum();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseip)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // A new Retrofit instance is built on each call, and the request sends the current uid
            // string.
            MineInterface.SearchUserInfoReq callFunc = retrofit.create(MineInterface.SearchUserInfoReq.class);
            Call<MineInterface.SearchUserInfoRsp> call = callFunc.get(AccountUtil.getUID());
            call.enqueue(new retrofit2.Callback<MineInterface.SearchUserInfoRsp>() {
                @Override
                public void onResponse(Call<MineInterface.SearchUserInfoRsp> call, Response<MineInterface.SearchUserInfoRsp> response) {
                    hideProgressMum();

                    // A response with a null body, as Retrofit gives for non-2xx replies, only
                    // hides the spinner and leaves userInfo and the screen as they were.
                    if (response.body() != null) {
                        userInfo = response.body().result;
                        refreshView();
                    }
                }

                @Override
                public void onFailure(Call<MineInterface.SearchUserInfoRsp> call, Throwable t) {
                    // Network or conversion failures print the trace, hide the spinner and show a
                    // short "request failed" toast.
                    t.printStackTrace();
                    hideProgressMum();
                    ToastTools.showShort(SettingActivity.this, "请求失败");
                }
            });
            // The extra is read again on every getData, including the ones from onResume, so while
            // it stays true each resume reopens the popup.
            isWakeUpPopWindow = getIntent().getBooleanExtra("awakenPopWindow", false);
            if (isWakeUpPopWindow && mCustomPopupWindow != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The popup sits a quarter of the screen height below the top, e.g. a 2400
                        // px tall display gives a 600 px offset.
                        mCustomPopupWindow.showAtLocation(userName, Gravity.TOP, 0,
                                dm.heightPixels / 4);
                        //虚拟键盘弹出
                        InputMethodManager inputMethodManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is requested for the input field right after the popup is
                        // shown, inside the same posted task.
                        inputMethodManager.showSoftInput(mEditText, 0);
                    }
                },1);

            }
        }
    }

    /**
     * 刷新界面接受消息
     */
    private void refreshView() {
        // The refresh runs inside the listener's handleMessage, which sendEmptyMessage(0)
        // triggers, instead of running directly in this method.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                // modify0 is hidden first and shown again only for a loaded profile whose nickname
                // begins with "user"; with no profile it stays hidden.
                modify0.setVisibility(View.GONE);
                if (userInfo != null) {
                    phone.setText(userInfo.phone);
                    userName.setText(userInfo.userName);
                    // The id shown comes from AccountUtil, not from the fetched profile.
                    userId.setText(AccountUtil.getUID());
                    mTv_sex.setText(getSex(userInfo.userGender));
                    mTv_wechat_number.setText(userInfo.wx);
                    if (!TextUtils.isEmpty(userInfo.userName) && userInfo.userName.startsWith("user"))
                        modify0.setVisibility(View.VISIBLE);
                    // The WeChat switch icon is redrawn only when a profile exists, so bind
                    // changes before the first fetch don't show until it arrives.
                    refreshLoginStateView();
                }
            }
        }).sendEmptyMessage(0);
    }

    /**
     * 获取性别 0--女 1--男
     *
     * @param sex
     */
    private String getSex(int sex) {
        // Any code other than 0 or 1 gives an empty label, e.g. 2 shows nothing.
        return sex == 0 ? "女" : (sex == 1 ? "男" : "");
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view == modify0) {
            Intent intent = new Intent(this, ModifyContactActivity.class);
            if (userInfo != null) {
                // With no profile loaded yet, ModifyContactActivity starts with no extras.
                intent.putExtra("phone", userInfo.phone);
                intent.putExtra("wx", userInfo.wx);
                intent.putExtra("qq", userInfo.qq);
                intent.putExtra("userName", userInfo.userName);
            }
            // onActivityResult checks for request code 1 to hide modify0 on return.
            startActivityForResult(intent, 1);
        } else if (view == loginOut) {
            // After AccountUtil.logout, these flags replace the whole task with MainActivity, so
            // Back can't return to this screen.
            AccountUtil.logout();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (view == mRv_phone_con) {
            Intent intent = new Intent(this, ModifyChangPhoneNumber.class);
            if (userInfo != null) {
                intent.putExtra("userphone", userInfo.phone);
            }
            startActivity(intent);
        } else if (view == mRv_sex_con) {
            //弹出性别选择框
            mPopupBottomWindow.showAtLocation(mRelativeLayout_is_push_notification, Gravity.BOTTOM, 0, 0);

        } else if (view == mRv_wechat_number_con) {
            //弹出修改微信号界面
            mCustomPopupWindow.showAtLocation(userName, Gravity.TOP, 0,
                    dm.heightPixels / 4);
            // The keyboard request is posted with no delay, so it runs on a later pass of the
            // message queue, after the popup show call in this click.
            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //虚拟键盘弹出
                    InputMethodManager inputMethodManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEditText, 0);
                }
            }, 0);
        } else if (view == mIv_is_push_notification) {
            //切换推送开关 0 关闭 1 开启
            isPushnotification();
        } else if (view == mIv_wechat_ckeck_authoriz) {
            // The dialog offers either binding or unbinding, depending on the WeChat ids stored
            // when it opens.
            showBindTips();
        }
    }

    /**
     * 是否消息推送
     */
    private void isPushnotification() {
        // The client id is read again on each tap and sent along with the requested push state.
        cid = DataCenterManager.Instance().get(getBaseContext(), "clientid");
        // e.g. flag 0 sends 0; on success flag becomes 1, so the next tap sends 1 to turn push
        // back on.
        if (flag % 2 == 0) {
            minePresenter.getPushNotificationReq(cid, 0);
            minePresenter.setGetPushNotificationListener(new MinePresenter.getPushNotificationListener() {
                @Override
                public void getSuccess() {
                    if (mIv_is_push_notification != null) {
                        mIv_is_push_notification.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIv_is_push_notification.setBackgroundResource(R.drawable.icon_guan);
                                ToastTools.showShort(SettingActivity.this, "成功关闭推送");
                            }
                        }, 1);
                        // flag advances only when the request succeeded and the icon view exists,
                        // keeping the parity matched to the shown icon.
                        flag++;
                    }
                }

                @Override
                public void getError() {
                    // On error flag is left unchanged, so the next tap repeats the same "off"
                    // request.
                    ToastTools.showShort(SettingActivity.this, "关闭推送通知失败，请重试");
                }
            });
        } else {
            minePresenter.getPushNotificationReq(cid, 1);
            minePresenter.setGetPushNotificationListener(new MinePresenter.getPushNotificationListener() {
                @Override
                public void getSuccess() {
                    if (mIv_is_push_notification != null) {
                        mIv_is_push_notification.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIv_is_push_notification.setBackgroundResource(R.drawable.icon_kai);
                                ToastTools.showShort(SettingActivity.this, "成功开启推送");
                            }
                        }, 1);
                        // From 1 a success makes flag 2, so the next tap asks to turn push off
                        // again.
                        flag++;
                    }
                }

                @Override
                public void getError() {
                    ToastTools.showShort(SettingActivity.this, "开启推送通知失败，请重试");
                }
            });
        }
    }

    /**
     * 点击微信按钮
     */
    private void showBindTips() {
        // Both ids are read once when the dialog opens; the confirm button uses this snapshot even
        // if storage changes while the dialog is showing.
        final String openid = DataCenterManager.Instance().get(this, KeyFlag.WECHAT_OPON_ID);
        final String unionid = DataCenterManager.Instance().get(this, KeyFlag.WECHAT_UNION_ID);

        try {
            // Any exception while building or showing the dialog is only printed, and then no
            // dialog appears.
            final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_bind_wx, null);
            TextView titel = view.findViewById(R.id.title);


            // The title is chosen with the same both-empty test used by the confirm action and by
            // refreshLoginStateView.
            if (TextUtils.isEmpty(openid) && TextUtils.isEmpty(unionid)) {
                titel.setText("去绑定微信？");
            } else {
                titel.setText("去解绑微信？");
            }

            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Confirm binds when both ids are empty and unbinds otherwise, matching the title
            // chosen above.
            view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(openid) && TextUtils.isEmpty(unionid)) {
                        util.bindWX();
                    } else {
                        util.unBindWX(openid, unionid);
                    }
                    dialog.dismiss();
                }
            });

            // Both bind and unbind completions redraw through refreshView, which reads the stored
            // ids again for the switch icon.
            util.setRefreshViewlistener(new WeiXinUtil.OnRefreshViewListener() {
                @Override
                public void onbindRefresh() {
                    refreshView();
                }

                @Override
                public void onunbindRefresh() {
                    refreshView();
                }
            });


            // The content fills the dialog, and a tap anywhere on it not taken by a child closes
            // it, acting as a tap on the surrounding area.
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            //响应触摸周边
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(view);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            // The height leaves out the status bar, e.g. 2400 minus 80 gives 2320 px, and the
            // window is pinned to the top centre.
            params.height = UIScreen.screenHeight - UIScreen.statusBarHeight;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate in the lifecycle, so opening the screen sends the profile
        // request twice.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; the result code and data are ignored, and modify0 is
        // hidden whatever the outcome.
        if (requestCode == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modify0.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 初始化popupwindow
     */
    private void initPopView() {
        // The width is the screen width minus 50 dp, e.g. 1080 px at density 3 gives 1080 − 150 =
        // 930 px; the height wraps the content.
        mCustomPopupWindow = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.view_to_chang_wechat_number)
                .setheight(WindowManager.LayoutParams.WRAP_CONTENT)
                .setwidth(dm.widthPixels - dp2px(50))
                .setSetFocusable(true)
                .setSetOutsideTouchable(false)
                .build();

        // The close icon, confirm text and input field are looked up inside the popup's own
        // layout, so they exist only after build().
        mIv_delete = (ImageView) mCustomPopupWindow.getItemView(R.id.iv_delete);
        mTv_check = (TextView) mCustomPopupWindow.getItemView(R.id.tv_check);
        mEditText = (EditText) mCustomPopupWindow.getItemView(R.id.ed_text);

        //确认输入的微信号
        mTv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry only shows a toast; text made only of whitespace passes this
                // check.
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    ToastTools.showShort(SettingActivity.this, "请填写微信号");
                } else {
                    if (mTv_wechat_number != null) {
                        mTv_wechat_number.setText(mEditText.getText().toString());
                        // The label updates before the server replies. The update carries the
                        // gender shown on this screen together with the new id, and the id is also
                        // saved locally under WECHAT_NAME.
                        updateUserInfo("男".equals(mTv_sex.getText().toString()) ? 1 : 0, mEditText.getText().toString());
                        DataCenterManager.Instance().save(SettingActivity.this, KeyFlag.WECHAT_NAME, mEditText.getText().toString());
                        // The field is cleared after the value is stored, so the next opening
                        // starts empty.
                        mEditText.setText("");
                        mCustomPopupWindow.dismiss();
                    }
                }
            }
        });
        //取消popwindow
        mIv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomPopupWindow.dismiss();
            }
        });

    }

    /**
     * 弹出性别选择框
     */
    private void intitBottomDiaog() {
        final ArrayList<String> sexs = new ArrayList<>();
        sexs.add("男");
        sexs.add("女");
        // A fixed 90 dp tall, full-width sheet that slides in from the bottom and keeps focus.
        mPopupBottomWindow = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.view_sex_select)
                .setheight(dp2px(90))
                .setwidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setSetFocusable(true)
                .setAnimationStyle(R.anim.push_bottom_in)
                .setSetOutsideTouchable(false)
                .build();
        mTv_sex_man = (TextView) mPopupBottomWindow.getItemView(R.id.tv_sex_man);
        mTv_sex_woman = (TextView) mPopupBottomWindow.getItemView(R.id.tv_sex_woman);
        mTv_sex_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked option turns red and the other grey through a 1 ms post, while the
                // rest of the click handler runs at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTv_sex_woman.setTextColor(Color.parseColor("#FF1A40"));
                        mTv_sex_man.setTextColor(Color.parseColor("#333333"));
                    }
                },1);

                if (mTv_sex != null) {
                    sex = "女";
                    // The choice is saved locally and shown before the server request, which sends
                    // gender 0 with an empty WeChat id.
                    DataCenterManager.Instance().save(SettingActivity.this, "sex", sex);
                    mTv_sex.setText(sex);
                    mPopupBottomWindow.dismiss();
                    updateUserInfo(0, "");
                }
            }
        });
        mTv_sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTv_sex_woman.setTextColor(Color.parseColor("#333333"));
                        mTv_sex_man.setTextColor(Color.parseColor("#FF1A40"));
                    }
                },1);

                if (mTv_sex != null) {
                    sex = "男";
                    // Same steps as the "女" option, but this one sends gender 1.
                    DataCenterManager.Instance().save(SettingActivity.this, "sex", sex);
                    mTv_sex.setText(sex);
                    mPopupBottomWindow.dismiss();
                    updateUserInfo(1, "");
                }
            }
        });
    }

    /**
     * dp转px
     */
    protected int dp2px(int dp1) {
        // Uses the platform density conversion and drops the fraction, e.g. 50 dp at density 2.75
        // is 137.5, which becomes 137.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp1,
                getResources().getDisplayMetrics());// px
    }

    @Override
    protected void onDestroy() {
        // Removes the extra from this activity's intent before teardown, so later reads of that
        // intent see false.
        getIntent().removeExtra("awakenPopWindow");
        super.onDestroy();
    }


    /**
     * 修改性别--0 女 1 男 微信号
     */
    public void updateUserInfo(final int gender, String wx) {
        // uid is parsed to a long, and the request always carries uid, gender and wx together. So
        // a gender change sends an empty wx, and a WeChat change sends the gender taken from the
        // label.
        long uid = StringUtils.valueOfLong(AccountUtil.getUID());
        String baseIP = AccountUtil.getBaseIp();
        if (!TextUtils.isEmpty(baseIP)) {
            //1、 构建Retrofit对象
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            //2、 获取自己编写的接口对象
            InterfaceManager.updateUserInfoReq callFunc = retrofit.create(InterfaceManager.updateUserInfoReq.class);

            //3、 通过URI编码来构建请求URL
            Call<InterfaceManager.updateUserInfoResponse> call = callFunc.get(uid, gender, wx);

            //4、发送他异步请求
            call.enqueue(new retrofit2.Callback<InterfaceManager.updateUserInfoResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.updateUserInfoResponse> call, Response<InterfaceManager.updateUserInfoResponse> response) {
                    // The success toast needs both status 1 and result 1; any other reply gives no
                    // message.
                    if (response.body() != null && response.body().status == 1) {
                        if (response.body().result == 1) {
                            ToastTools.showShort(SettingActivity.this, "修改成功");
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.updateUserInfoResponse> call, Throwable t) {
                    // Transport failures only print the trace; the labels already changed locally
                    // stay as they are.
                    t.printStackTrace();
                }
            });
        }
    }
}
