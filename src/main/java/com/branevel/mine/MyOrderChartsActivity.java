/*
 * Shows the signed-in user's order counts for the last seven days as a line chart and lets the
 * user share a picture of the page with a QR code. onCreate lays the page out under a transparent
 * status bar, wires the clicks in initView, then starts getWeekAmount. When the request succeeds,
 * its callback fills orderNum and sets isInit, and only then does initChart draw the points built
 * by getData. A click on the share icon opens a popup, and its callback runs shareImage, which
 * captures the page, builds the QR code, composes both with createSharePic and passes the result
 * to WXShare.
 */
package com.branevel.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.alibaba.fastjson.JSONObject;
import com.branevel.AccountUtil;
import com.branevel.AppDynamicUrl;
import com.branevel.ImageCollectionManger;
import com.branevel.R;
import com.branevel.WXShare;
import com.branevel.chartutils.ChartUtils;
import com.branevel.home.SharePopView;
import com.branevel.widget.ShareContentView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.library.util.StringUtils;
import com.library.util.ToastTools;

import java.util.ArrayList;
import java.util.List;

import net.DataCenterManager;
import net.ImageUtils;
import net.InterfaceManager;

import qrcode.QRCodeUtil;

/**
 * 我的订单
 */
public class MyOrderChartsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The server address, user id and invite code are read once when the activity object is built,
     * so later account changes are not seen by this instance.
     */
    private String baseIP = AccountUtil.getBaseIp();
    private long uid = StringUtils.valueOfLong(AccountUtil.getUID());
    private LineChart chart;
    private Intent intent;
    private TextView check_detail;
    private TextView order_num;
    /**
     * Holds one count per day for seven days, filled by position from the server list; days the
     * server does not return stay 0.
     */
    private int orderNum[] = new int[7];
    private TextView tvDate;
    private ImageView navigation_back;
    private RelativeLayout tv_invalid_order, tv_valid_order;
    private ImageView navigation_share;
    private RelativeLayout rv_title_bg;
    SharePopView sharePopView;

    /**
     * Set only after a successful response, so initChart never draws the chart from the all-zero
     * starting array.
     */
    private boolean isInit = false;
    private String inviteCode = AccountUtil.getInviteCode();
    private WXShare wxShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate, so the content is laid out under the now
        // transparent status bar from the first pass.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 21表示5.0
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);//更改状态栏的背景颜色
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_charts_line_activity);
        hideNavigationBar(true);

        RelativeLayout rv_top = (RelativeLayout) findViewById(R.id.navigation);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rv_top.getLayoutParams();
        // Because the layout extends under the status bar, the top navigation bar is pushed down
        // by the status bar height so it is not covered.
        params.setMargins(0, getStatusBarHeight(this),0,0);
        rv_top.setLayoutParams(params);

        initView();
        getWeekAmount();
     }

    private void initView() {
        tvDate = (TextView) findViewById(R.id.tv_date);
        chart = (LineChart) findViewById(R.id.chart);
        check_detail = (TextView) findViewById(R.id.check_detail);
        check_detail.setOnClickListener(this);
        navigation_back = (ImageView) findViewById(R.id.navigation_back);
        navigation_back.setOnClickListener(this);
        tv_invalid_order = (RelativeLayout) findViewById(R.id.tv_invalid_order);
        tv_valid_order = (RelativeLayout) findViewById(R.id.tv_valid_order);
        order_num = (TextView) findViewById(R.id.order_num);
        navigation_share = (ImageView) findViewById(R.id.navigation_share);
        navigation_share.setOnClickListener(this);
        tv_valid_order.setOnClickListener(this);
        tv_invalid_order.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        //加载也面背景
        rv_title_bg = (RelativeLayout) findViewById(R.id.rv_title_bg);
        // The two stored values are copied into the shared image state before it is read below, so
        // the check uses this device's saved settings.
        ImageCollectionManger.Instance().getImageCollectionState().isUserCenterBackgroundChange = DataCenterManager.Instance().get(this, "ImageCollectionPictState4");
        ImageCollectionManger.Instance().getImageCollectionState().UserCenterBackgroundNumber = DataCenterManager.Instance().get(this, "ImageCollectionPictNumber4");
        // Status 0 always uses the bundled background. Otherwise the dynamic image is used only
        // when the flag is "1" and a number is stored. A flag of "1" with an empty number leaves
        // the layout's own background unchanged.
        if(ImageCollectionManger.Instance().getImageCollectionState().status==0){
            rv_title_bg.setBackgroundResource(R.drawable.img_profile_bg2);
        }else{
            if(!android.text.TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().isUserCenterBackgroundChange)&&ImageCollectionManger.Instance().getImageCollectionState().isUserCenterBackgroundChange.equals("1")){

                if(!android.text.TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().UserCenterBackgroundNumber)){
                    AppDynamicUrl.DisplayRelativeLayoutImg(this,"userCenterBackground.png",rv_title_bg,ImageCollectionManger.Instance().getImageCollectionState().UserCenterBackgroundNumber);
                }
            }else{
                rv_title_bg.setBackgroundResource(R.drawable.img_profile_bg2);
            }
        }
    }

    public void initChart() {
        if (isInit){
            // The chart is set up again and then given the current seven points, using the day
            // value formatter from ChartUtils.
            ChartUtils.initChart(chart);
            ChartUtils.notifyDataSetChanged(chart, getData(), ChartUtils.dayValue);
        }
    }


    private void getWeekAmount() {
        // With no server address, no request is made and the chart stays empty.
        if (!TextUtils.isEmpty(baseIP)) {
            retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                    .baseUrl(baseIP)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
            InterfaceManager.GetWeekAmount callFunc = retrofit.create(InterfaceManager.GetWeekAmount.class);
            retrofit2.Call<InterfaceManager.GetWeekAmountResponse> call = callFunc.get(uid);
            call.enqueue(new retrofit2.Callback<InterfaceManager.GetWeekAmountResponse>() {
                @Override
                public void onResponse(retrofit2.Call<InterfaceManager.GetWeekAmountResponse> call, retrofit2.Response<InterfaceManager.GetWeekAmountResponse> response) {
                    // A null body or a status other than 1 is ignored, so the page keeps its
                    // earlier values without telling the user.
                    if (response.body() != null) {
                        if (response.body().status == 1) {
                            order_num.setText(response.body().todayamount + "");
                            List<JSONObject> list = response.body().result;
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject jsonObject = list.get(i);
                                // Each entry's "amount" goes through stringToInt, so a value such
                                // as "3.0" becomes 3.
                                orderNum[i] = stringToInt(jsonObject.get("amount").toString());
                            }
                            isInit = true;
                            initChart();

                        }
                    }
                }
                @Override
                public void onFailure(retrofit2.Call<InterfaceManager.GetWeekAmountResponse> call, Throwable t) {
                    // On failure the error is only logged and the chart is not drawn.
                    t.printStackTrace();
                }
            });
        }
    }
    public int stringToInt(String rmb){
        // Keeps only the integer part, so "12.50" becomes 12 and "0" stays 0.
        return (int) Double.parseDouble(rmb);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_detail:
                intent = new Intent(this, OrderDetailActivity1.class);
                startActivity(intent);
                break;
            case R.id.navigation_back:
                finish();
                break;
            case R.id.navigation_share:
                // The popup and the WeChat helper are created on the first share click only and
                // reused after that.
                if (sharePopView == null) {
                    sharePopView = new SharePopView(this);
                    sharePopView.setOnShareClickListener(new ShareContentView.OnShareClickListener() {
                        @Override
                        public void onShareClick(int tag) {
                            shareImage(tag);
                        }
                    });
                    wxShare = new WXShare(this);
                }
                sharePopView.showPopView();
                break;
            case R.id.tv_date:
                intent = new Intent(this, OrderDetailActivity1.class);
                startActivity(intent);
                break;
            case R.id.tv_invalid_order:
                intent = new Intent(this, ChargeBackActivity.class);
                startActivity(intent);
                break;
            //有效订单
            case R.id.tv_valid_order:
                intent = new Intent(this, OrderDetailActivity1.class);
                startActivity(intent);
                break;
        }
    }

    private void shareImage(int tag) {

        RelativeLayout orderActivity = (RelativeLayout) findViewById(R.id.order_activity);
        //得到截屏
        Bitmap bitmap = ImageUtils.takeScreenShot(MyOrderChartsActivity.this);
        if (bitmap == null) {
            ToastTools.showShort(this, "图片有异常，稍后重试");
            return;
        }

        // The drawing cache is copied with createBitmap before it is disabled, because disabling
        // it can release the cached bitmap.
        orderActivity.setDrawingCacheEnabled(true);
        orderActivity.buildDrawingCache();
        Bitmap activityBitmap = Bitmap.createBitmap(orderActivity.getDrawingCache());
        orderActivity.setDrawingCacheEnabled(false);
        ImageView sharePicView = new ImageView(this);

        // If the stored share address cannot be read, the exception is only logged and url stays
        // null.
        String url=null;
        try {
            url = DataCenterManager.Instance().get(MyOrderChartsActivity.this,"SHARE_APP_URL").toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        String content;
        // With no invite code the parameter is sent empty, for example "inviteCode=&type=0", and
        // the same address is reused as the ip parameter.
        if(android.text.TextUtils.isEmpty(inviteCode)){
            content = "http://"+url+"/authorize/getCode.do?inviteCode=&type=0&ip="+url;
        }else{
            content = "http://"+url+"/authorize/getCode.do?inviteCode="+inviteCode+"&type=0&ip="+url;
        }

        // The QR bitmap is 300 by 300 pixels. It is scaled into a 180 pixel box later, and if it
        // cannot be made the share stops with a message.
        Bitmap erweimaBitmap111 = QRCodeUtil.createQRCodeBitmap(content,300,300);
        if (erweimaBitmap111 == null) {
            ToastTools.showShort(this, "二维码生成错误，请稍后重试");
            return;
        }
        if (wxShare == null) {
            wxShare = new WXShare(this);
        }
        // Tags 0 and 1 go to the WeChat image share. Every other tag goes to the umeng share,
        // which also gets the popup.
        if (tag == 0 || tag == 1) {
            wxShare.shareImage(createSharePic(sharePicView, activityBitmap, erweimaBitmap111), tag);
        } else {
            wxShare.umengShareBitmap(sharePopView, this, this.getBaseContext(), createSharePic(sharePicView, activityBitmap, erweimaBitmap111), tag);
        }

    }

    /**
     * The first bitmap fills the top area and the second is drawn in
     * the bottom strip. The activity passes the page capture first and the QR code second.
     */
    private Bitmap createSharePic(ImageView imageView, Bitmap pageBitmap, Bitmap qrCodeBitmap) {
        int width = StringUtils.dipToPx(375);
        int height = StringUtils.dipToPx(600);
        StringUtils.dipToPx(120);

        // The canvas is the page area plus 200 extra pixels at the bottom. For example, if
        // dipToPx(600) gives 1800, the bitmap is 1800 + 200 = 2000 pixels tall.
        Bitmap icon = Bitmap.createBitmap(width, height + 200, Bitmap.Config.ARGB_8888);    //创建一个空的Bitmap
        // The light grey fill shows through in the bottom strip wherever the QR code and footer
        // image do not cover it.
        icon.eraseColor(Color.parseColor("#f5f5f5"));
        Canvas canvas = new Canvas(icon);                 //初始化画布绘制的图像到icon上

        Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //建画笔
        photoPaint.setDither(true);                  //获取跟清晰的图像采样
        photoPaint.setFilterBitmap(true);                //过滤一些
        // The captured page is stretched to exactly width by height, so its aspect ratio is not
        // kept.
        Rect dst = new Rect(0, 0, width, height);        //创建一个指定的新矩形的坐标
        canvas.drawBitmap(pageBitmap, null, dst, photoPaint);    //将photo 缩放或则扩大到 dst使用的填充区photoPaint

        //二维码显示的位置
        Rect erweimaRect = new Rect(width - 280, height + 10, width - 100, height + 190);
        canvas.drawBitmap(qrCodeBitmap, null, erweimaRect, photoPaint);    //将photo 缩放或则扩大到 dst使用的填充区photoPaint

        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_bottom);  //解析一个资源文件下的图片
        // The footer image is squeezed into a 250 by 150 pixel box at the left of the strip.
        Rect textRect = new Rect(100, height + 10, 350, height + 160);
        canvas.drawBitmap(photo, null, textRect, photoPaint);    //将photo 缩放或则扩大到 dst使用的填充区photoPaint

        canvas.save();
        canvas.restore();
        // The given ImageView is set only as a side effect, and callers use just the returned
        // bitmap.
        imageView.setImageBitmap(icon);             //显示绘制好的图像
        return icon;                        //返回对象
    }

    private List<Entry> getData() {
        List<Entry> values = new ArrayList<>();
        int j = 6;
        // The points are added in reverse order, so x 0 gets orderNum[6] and x 6 gets orderNum[0].
        // For example, counts {5,0,0,0,0,0,9} become the points (0,9) through (6,5).
        for (int i = 0; i < orderNum.length; i++) {
            values.add(new Entry(i, orderNum[j]));
            j--;
        }
        return values;
    }
}
