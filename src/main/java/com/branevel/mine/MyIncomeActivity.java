/*
 * Shows the user's points income as four totals and a seven-point line chart, and lets the user
 * share a composed picture of the screen. onCreate lays out the screen and then starts two
 * independent asynchronous Retrofit requests, both keyed by the stored user id and base address.
 * The first fills the four total TextViews. The second fills orderNum, sets isInit and draws the
 * chart through initChart and getData. Clicks open the detail or cash screens, close the screen,
 * or open a share popup whose choice calls shareImage, which adds a QR code through createSharePic
 * and passes the picture to WXShare.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvDate;
    private TextView check_detail;
    private ImageView navigation_back;
    private Intent intent;
    private LineChart chart;
    private TextView balance, totalIncome,
            unsettled, totalExchange;
    /**
     * Holds the last successful totals response; it stays null until a status 1 reply arrives.
     */
    private InterfaceManager.GetAllIntegralAllResponse.IntegralAllDetail resultIntegral;
    /**
     * Read once when the activity object is built; an empty value turns off both network requests.
     */
    private String baseIP = AccountUtil.getBaseIp();
    private long uid = StringUtils.valueOfLong(AccountUtil.getUID());
    /**
     * Seven daily values in the order received: slot i holds list entry i, and getData plots them
     * reversed.
     */
    private float[] orderNum;
    /**
     * Becomes true only after the week data has arrived, so initChart draws nothing before that.
     */
    private boolean isInit;
    private ImageView navigation_share;
    /**
     * Read once when the activity is built; an empty code still puts an inviteCode key with no
     * value into the QR link.
     */
    private String inviteCode = AccountUtil.getInviteCode();
    private TextView tv_take_cash;
    private RelativeLayout rv_title_bg;
    /**
     * Created the first time either the share click or shareImage needs it, and reused after that.
     */
    private WXShare wxShare;
    SharePopView sharePopView;//分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Makes the status bar transparent and draws the layout under it; the navigation bar is
        // then pushed down by the status bar height so the title is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_income_activity);
        hideNavigationBar(true);
        //设置标题栏距离顶部的距离
        RelativeLayout navigation = (RelativeLayout)findViewById(R.id.navigation);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navigation.getLayoutParams();
        lp.setMargins(0, getStatusBarHeight(this), 0, 0);
        navigation.setLayoutParams(lp);
        // Both request callbacks need orderNum to exist and isInit to be false, so these must be
        // set before the requests start.
        orderNum = new float[7];
        isInit = false;
        initView();

        // The two requests do not depend on each other, and their responses may arrive in either
        // order.
        getAllIntegral();

        getChartData();
    }

    private void initView() {
        tvDate = (TextView) findViewById(R.id.tv_date);
        chart = (LineChart) findViewById(R.id.chart);
        check_detail = (TextView) findViewById(R.id.check_detail);
        check_detail.setOnClickListener(this);
        navigation_back = (ImageView) findViewById(R.id.navigation_back);
        navigation_back.setOnClickListener(this);
        balance = (TextView) findViewById(R.id.tv_integralall);
        totalIncome = (TextView) findViewById(R.id.value0);
        totalExchange = (TextView) findViewById(R.id.value1);
        unsettled = (TextView) findViewById(R.id.value2);
        navigation_share = (ImageView) findViewById(R.id.navigation_share);
        tv_take_cash = (TextView) findViewById(R.id.tv_take_cash);
        tv_take_cash.setOnClickListener(this);

        navigation_share.setOnClickListener(this);
        rv_title_bg = (RelativeLayout) findViewById(R.id.rv_title_bg);
        tvDate.setOnClickListener(this);
        //////////////////////////////////////////处理图片浏览快
        ImageCollectionManger.Instance().getImageCollectionState().isUserCenterBackgroundChange = DataCenterManager.Instance().get(MyIncomeActivity.this, "ImageCollectionPictState4");
        ImageCollectionManger.Instance().getImageCollectionState().UserCenterBackgroundNumber = DataCenterManager.Instance().get(MyIncomeActivity.this, "ImageCollectionPictNumber4");

        // Status 0 always uses the built-in drawable. Otherwise a stored change flag of "1" with a
        // non-empty picture number loads the dynamic image, a flag of "1" with an empty number
        // sets no background, and any other flag falls back to the built-in drawable.
        if (ImageCollectionManger.Instance().getImageCollectionState().status == 0) {
            rv_title_bg.setBackgroundResource(R.drawable.img_profile_bg2);
        } else {
            if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().isUserCenterBackgroundChange) && ImageCollectionManger.Instance().getImageCollectionState().isUserCenterBackgroundChange.equals("1")) {//state有更新
                if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().UserCenterBackgroundNumber)) {
                    AppDynamicUrl.DisplayRelativeLayoutImg(this, "userCenterBackground.png", rv_title_bg, ImageCollectionManger.Instance().getImageCollectionState().UserCenterBackgroundNumber);
                }
            } else {
                rv_title_bg.setBackgroundResource(R.drawable.img_profile_bg2);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_detail://查看收益明细
                intent = new Intent(this, MyIncomeDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_back:
                finish();
                break;
            case R.id.navigation_share: //分享
                // The popup and its listener are built once and reused; later clicks only show it
                // again.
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
            // The date label opens the same detail screen as check_detail.
            case R.id.tv_date:
                intent = new Intent(this, MyIncomeDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_take_cash:

                Intent intent = new Intent(this, HeHuoRenCashActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Calls made before the week data arrives do nothing. After that, each call sets up the chart
     * again and replaces its data with getData's entries.
     */
    public void initChart() {
        if (isInit) {
            ChartUtils.initChart(chart);
            ChartUtils.notifyDataSetChanged(chart, getData(), ChartUtils.dayValue);
        }
    }

    /**
     * tag picks the share target: 0 and 1 go to WXShare.shareImage, and any other value goes to
     * umengShareBitmap along with the popup. The ImageUtils screenshot only decides whether to go
     * on; when it is non-null it is replaced by a drawing-cache copy of the activity_income
     * layout, so the shared picture shows that layout and not the whole window.
     */
    private void shareImage(int tag) {
        RelativeLayout activityIncome = (RelativeLayout) findViewById(R.id.activity_income);
        Bitmap tackScreenShot = ImageUtils.takeScreenShot(this);

        if (tackScreenShot == null) {
            ToastTools.showShort(this, "图片有异常，稍后重试");
        } else {
            activityIncome.setDrawingCacheEnabled(true);
            activityIncome.buildDrawingCache();
            // Bitmap.createBitmap copies the cache, so the bitmap stays usable after caching is
            // switched off on the next line.
            tackScreenShot = Bitmap.createBitmap(activityIncome.getDrawingCache());
            activityIncome.setDrawingCacheEnabled(false);
            ImageView imageView = new ImageView(this);
            String shareAppUrl=null;
            // If reading SHARE_APP_URL throws, the exception is printed, shareAppUrl stays null
            // and the method carries on.
            try {
                shareAppUrl = DataCenterManager.Instance().get(MyIncomeActivity.this,"SHARE_APP_URL").toString();
            }catch (Exception e){
                e.printStackTrace();
            }
            String url ;
            // The same stored value is used as the URL host and as the ip query value.
            if(TextUtils.isEmpty(inviteCode)){
                url="http://"+shareAppUrl+"/authorize/getCode.do?inviteCode=&type=0&ip="+shareAppUrl;

            }else {
                url = "http://"+shareAppUrl+"/authorize/getCode.do?inviteCode=" + inviteCode+"&type=0&ip="+shareAppUrl;
            }


            // Builds a 300 by 300 QR bitmap; a null result shows a toast and ends the share.
            Bitmap erweimaBitmap111 = QRCodeUtil.createQRCodeBitmap(url, 300, 300);

            if (erweimaBitmap111 == null) {
                ToastTools.showShort(this, "二维码生成错误，请稍后重试");
                return;
            }

            if (wxShare == null) {
                wxShare = new WXShare(this);
            }
            if (tag == 0 || tag == 1) {
                wxShare.shareImage(createSharePic(imageView, tackScreenShot,erweimaBitmap111), tag);
            }else {
                wxShare.umengShareBitmap(sharePopView,this,getBaseContext(),createSharePic(imageView, tackScreenShot,erweimaBitmap111),tag);
            }

        }

    }

    /**
     * Draws on a canvas of width by height+200, filled light grey. The screenshot is scaled into
     * the top width by height area, and the 200 px strip below holds the QR code and a banner
     * image. For a width of 1000 px, the QR code covers x 720 to 900 and y height+10 to
     * height+190, a 180 px square, and the banner covers x 100 to 350 and y height+10 to
     * height+160. The picture is also set on imageView before it is returned.
     */
    private Bitmap createSharePic(ImageView imageView,Bitmap bitmap,Bitmap erweimaBitmapSmall) {
        int width =  StringUtils.dipToPx(375);
        int height = StringUtils.dipToPx(667);
        int smallWidth = StringUtils.dipToPx(120);
        Bitmap sharePic =Bitmap.createBitmap(width, height+200, Bitmap.Config.ARGB_8888);
        sharePic.eraseColor(Color.parseColor("#f5f5f5"));
        Canvas mCanvas = new Canvas(sharePic);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect mSrcRect= new Rect(0, 0,width , height );
        mCanvas.drawBitmap(bitmap, null, mSrcRect, paint);
        Rect mSrcRect2= new Rect(width-280, height+10,width-100 , height+200-10 );
        mCanvas.drawBitmap(erweimaBitmapSmall, null, mSrcRect2, paint);

        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_bottom);
        Rect mSrcRect3= new Rect(100, height+10, 350,height+200-40 );
        mCanvas.drawBitmap(photo, null, mSrcRect3, paint);
        mCanvas.save();
        mCanvas.restore();

        imageView.setImageBitmap(sharePic);
        return sharePic;
    }

    /**
     * Builds one entry per orderNum slot, with x = i and y = orderNum[6 - i], so the last value
     * received is plotted first. For example, orderNum {1,2,3,4,5,6,7} gives the points (0,7),
     * (1,6) and so on up to (6,1).
     */
    private List<Entry> getData() {
        List<Entry> values = new ArrayList<>();
        for (int j = 6, i = 0; i < orderNum.length; i++, j--) {
            values.add(new Entry(i, orderNum[j]));
        }
        return values;
    }


    /**
     * Fetches the four totals. When baseIP is empty, nothing is sent and the TextViews keep their
     * layout text. A new Retrofit instance with the Gson converter is built on each call.
     */
    private void getAllIntegral() {
        if (!TextUtils.isEmpty(baseIP)) {
            Retrofit retrofit =
                    new Retrofit.Builder().baseUrl(baseIP)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
            InterfaceManager.GetAllIntegralAll callFunc = retrofit.create(InterfaceManager.GetAllIntegralAll.class);
            Call<InterfaceManager.GetAllIntegralAllResponse> call = callFunc.get(uid);
            call.enqueue(new Callback<InterfaceManager.GetAllIntegralAllResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.GetAllIntegralAllResponse> call, Response<InterfaceManager.GetAllIntegralAllResponse> response) {
                    if (response.body() != null) {
                        // Only status 1 counts as success. Any other status or a null body leaves
                        // the screen unchanged, and a failure is only printed.
                        if (response.body().status == 1) {
                            resultIntegral = response.body().result;
                            balance.setText(String.valueOf(resultIntegral.balance));
                            totalIncome.setText(String.valueOf(resultIntegral.totalIncome));
                            totalExchange.setText(String.valueOf(resultIntegral.totalExchange));
                            unsettled.setText(String.valueOf(resultIntegral.unsettled));
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.GetAllIntegralAllResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    private void getChartData() {
        // The same empty-address guard applies here, so without a base address the chart is never
        // drawn.
        if (!TextUtils.isEmpty(baseIP)) {
            Retrofit retrofit =
                    new Retrofit.Builder().baseUrl(baseIP)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
            InterfaceManager.GetWeekIntegralAll callFunc = retrofit.create(InterfaceManager.GetWeekIntegralAll.class);
            Call<InterfaceManager.GetWeekIntegralAllResponse> call = callFunc.get(uid);
            call.enqueue(new Callback<InterfaceManager.GetWeekIntegralAllResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.GetWeekIntegralAllResponse> call, Response<InterfaceManager.GetWeekIntegralAllResponse> response) {
                    if (response.body() != null) {
                        if (response.body().status == 1) {
                            // Each entry's count field is cast to Double and narrowed to float,
                            // and entry i fills orderNum[i].
                            List<JSONObject> list = response.body().result;
                            for (int i = 0; i < list.size(); i++) {
                                orderNum[i] = ((Double) list.get(i).get("count")).floatValue();
                                System.out.println(orderNum[i]);
                            }
                            // isInit must be set before initChart, whose guard would otherwise
                            // skip drawing.
                            isInit = true;
                            initChart();
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.GetWeekIntegralAllResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }


}
