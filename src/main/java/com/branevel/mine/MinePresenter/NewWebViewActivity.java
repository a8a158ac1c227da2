/*
 * Shows a web page inside a WebView, taking its type, URL and title from the launching intent, and
 * reloads it once an activity-details request returns. onCreate wires the views and WebView
 * settings, then initdata reads the intent, issues the details request and calls loadUrlType with
 * the intent values. loadUrlType branches on the type: Taobao and Tmall links get a stored PID
 * appended and are also handed to the Alibc trade SDK, and type 9 sends signed request headers.
 * onSuccess replaces url, title and the detail link with server values and reruns loadUrlType as
 * type 1, so the page can load twice.
 */
package com.branevel.mine.MinePresenter;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.branevel.AccountUtil;
import com.branevel.R;
import com.branevel.activity.MainActivity;
import com.branevel.activity.TargetLinkWebActvity;
import com.branevel.home.HomeRequestPresenter;
import com.branevel.widget.MyWebView;

import java.util.HashMap;
import java.util.Map;

import net.DataCenterManager;
import net.InterfaceManager;

/**
 * 打开h5网页
 */
public class NewWebViewActivity extends BaseActivity implements View.OnClickListener, HomeRequestPresenter.GetRequestDetailsListener {
    private String title;
    private String url;
    /**
     * Read from the "type" extra with -1 as the default; loadUrlType has no branch for -1 or any
     * other unlisted value, so nothing is loaded for them.
     */
    private int type; //类型
    private MyWebView webView;
    private ImageView mIv_back;
    private TextView mTv_title;
    /**
     * Read from the extra key "isFromH5Acyivity"; when true, back navigation relaunches
     * MainActivity in a cleared task instead of just finishing.
     */
    private boolean isFromH5Activity;//是否是从h5首页进入的此界面

    ImageView btn_seeDetail;
    private InterfaceManager.GetAdvertisingDetailsResponse response; //存放详情接口response
    public static final String ACTIVITY_ID = "ACTIVITY_ID";


    private String channel = "zhuzhuxia";
    /**
     * inviteCode and token are read once when the activity object is built, so account changes
     * after that are not reflected in the type-9 headers.
     */
    private String inviteCode = AccountUtil.getInviteCode();
    private String token = AccountUtil.getUID();

    private String activityThirdLink=null;//优惠券链接


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setHidden(true);
        setContentView(R.layout.activity_new_webview);
        // initView must run first, because initdata ends in loadUrlType, which uses webView,
        // mTv_title and btn_seeDetail.
        initView();
        initdata();

    }

    /**
     * methodDesc: 初始化view
     */
    private void initView() {

        btn_seeDetail = (ImageView) findViewById(R.id.btn_seeDetail);
        webView = (MyWebView) findViewById(R.id.new_webview);
        mTv_title = (TextView) findViewById(R.id.tv_name);
        mIv_back = (ImageView) findViewById(R.id.iv_back);
        mIv_back.setOnClickListener(this);

        webView.setDrawingCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);


        /*优化处理*/
        webView.setDrawingCacheEnabled(false);
        // 大视图模式
        webView.getSettings().setLoadWithOverviewMode(true);

        // 打开JavaScript 否则会出现JS无法加载的现象 也就是页面无法加载
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置支持JavaScript 脚本
        webSettings.setAppCacheEnabled(true);//设置支持缓存
        // 使用localStorage则必须打开
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkImage(false); //是否显示网络图片
        webSettings.setBlockNetworkLoads(false);//是否允许网络加载
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

         /*end*/

        webView.setWebViewClient(new WebViewClient() {

            // 证书错误时交给默认处理（取消加载），不接受无效证书
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {

                super.onReceivedSslError(view, handler, error);

            }


            // Returning the default result lets the WebView follow navigations itself rather than
            // handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }


            //页面加载结束
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

         /*end*/

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


    }

    /**
     * methodDesc: 读取上一界面传入的数据并请求活动详情
     */
    private void initdata() {
        //拿到上一界面的数据进行判断
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        url = intent.getStringExtra("url");
        title = getIntent().getStringExtra("title");
        isFromH5Activity = getIntent().getBooleanExtra("isFromH5Acyivity", false);


        HomeRequestPresenter homeRequestPresenter = new HomeRequestPresenter();
        // parseInt throws NumberFormatException when the UID is not numeric, and that aborts
        // onCreate.
        homeRequestPresenter.getRequestDetails(getIntent().getStringExtra(ACTIVITY_ID), Integer.parseInt(AccountUtil.getUID()));
        homeRequestPresenter.setRequestDetailsListener(this);

        // Loads the intent URL right away; if the details request succeeds, onSuccess reloads with
        // the server link as type 1.
        loadUrlType(type);

    }

    /**
     * methodDesc: 根据type加载url
     */
    private void loadUrlType(int type) {
        // A null or empty url returns here, so neither the title nor the detail button is touched.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        switch (type) {


            case 1://跳转淘宝授权
                // On the first call from initdata, activityThirdLink is still null because
                // onSuccess has not yet filled it; see setButton for what null does.
                setButton(activityThirdLink);
                initObjectTitle(title);

                // Both checks are plain substring tests, so any URL containing "taobao" or
                // "tmall", even in its query, takes the SDK path.
                if (isTaoBao(url) || isTianMao(url)) {//淘宝天猫授权
                    url = spliceurl(url);//url末尾拼接设置的 Pid
                    webView.loadUrl(url);//初始化访问商品
                    gotoTaoBao(url);
                } else {
                    url = spliceurl(url);//url末尾拼接设置的 Pid

                    webView.loadUrl(url);

                }


                break;

            case 8: //通用 url 类型，不需要拼接
                webView.loadUrl(url);
                setButton(null);
                initObjectTitle(title);
                break;

            case 9:  //带签名请求头的商城链接

                final Map<String, String> extraHeaders = new HashMap<String, String>();
                // The sign value is the MD5 of the channel text, a fixed string and the token; it
                // is sent alongside that same token.
                String signSource = "zhuzhuxia" + "YOUR_SIGN_SECRET" + token;

                extraHeaders.put("channel", channel);
                extraHeaders.put("inviteCode", inviteCode);
                extraHeaders.put("token", token);
                extraHeaders.put("sign", MD5Utils.getMD5(signSource));

                initObjectTitle(title);
                setButton(null);

                // Taobao and Tmall links here get the PID and the SDK hand-off but are loaded
                // without the signed headers.
                if (isTaoBao(url) || isTianMao(url)) {
                    url = spliceurl(url);
                    webView.loadUrl(url);

                    gotoTaoBao(url);
                } else {
                    // Other links are loaded unchanged with all four headers.
                    webView.loadUrl(url, extraHeaders);
                }

                break;

            case 10:
                webView.loadUrl(url);
                setButton(null);
                initObjectTitle(title);

                break;

            case 11:
                webView.loadUrl(url);
                setButton(null);
                initObjectTitle(title);
                break;

            case 12:
                webView.loadUrl(url);
                setButton(null);
                initObjectTitle(title);
                break;

            case 13:
                webView.loadUrl(url);
                setButton(null);
                initObjectTitle(title);
                break;

            case 14:
                webView.loadUrl(url);
                setButton(null);
                initObjectTitle(title);
                break;

        }

    }

    /**
     * methodTarget: 给网页标题赋值
     */
    private void initObjectTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTv_title.setText(title);
        }

    }


    /**
     * methodDesc: 拼接pid
     */
    private String spliceurl(String url) {
        /*获取url字符串的长度*/
        try {
            int i = url.length();
            // Only a URL that ends in "mm_" gets the PID, for example "...&pid=mm_" becomes
            // "...&pid=mm_" followed by the stored PID. A URL shorter than three characters makes
            // substring throw; that is caught and the URL is returned unchanged.
            if (url.substring(i - 3, i).equals("mm_")) {

                String pid = DataCenterManager.Instance().get(this, "USER_PID");

                if (pid != null) {
                    url += pid;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * methodDesc: 判断是否是淘宝url
     */
    private boolean isTaoBao(String url) {
        return url.indexOf("taobao") != -1;
    }

    /**
     * methodDesc: 判断是否是天猫url
     */
    private boolean isTianMao(String url) {
        return url.indexOf("tmall") != -1;
    }

    /**
     * methodDesc:查看详情按钮是否显示
     */
    private void setButton(final String targetLink) {
        try {
            // A null targetLink throws here; the catch leaves the button's visibility as it was,
            // and the click listener below is still attached with that null link.
            if (targetLink.isEmpty()){
                btn_seeDetail.setVisibility(View.GONE);
            } else{
                btn_seeDetail.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_seeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewWebViewActivity.this, TargetLinkWebActvity.class);
                intent.putExtra("url", targetLink);
                startActivity(intent);
            }
        });
    }

    /**
     * methodDesc: 跳转淘宝
     */
    private void gotoTaoBao(String url) {
        AlibcBasePage alibcBasePage = new AlibcPage(url);
        // The trade page is requested with OpenType.Native; the result code and callbacks below
        // are only logged and never change this screen.
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        int code = AlibcTrade.show(this, alibcBasePage, alibcShowParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                Log.d("TradeLog", "onTradeSuccess");
            }

            @Override
            public void onFailure(int failureCode, String message) {
                Log.d("TradeLog", "onFailure--" + "code=" + failureCode + "---msg=" + message);
            }
        });
        Log.d("TradeLog", "result--" + code);

    }

/*=========================---------------WebView 回调周期方法---------------==================================*/

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one, so onResume has to call resumeTimers.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and the field is nulled; any later
        // lifecycle or click path that touches webView would throw.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        if (v == mIv_back) {
            if (isFromH5Activity) {
                startActivity(new Intent(this, MainActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Relaunches MainActivity for the back key when entered from the H5 screen, but still
        // passes the key to super, so default back handling also runs.
        if (isFromH5Activity && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(this, MainActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onErrors() {

    }

    @Override
    public void onSuccess(InterfaceManager.GetAdvertisingDetailsResponse result) {
        try {
            response = result;
            // Fields are overwritten one by one, so if result or result.result is null the
            // exception is caught after some of them may already have changed, and nothing is
            // reloaded.
            url = response.result.activityLink;
            activityThirdLink = response.result.activityThirdLink;
            title = response.result.activityTitle;
            // Always reloads as type 1 whatever type the intent gave, so Taobao and Tmall links
            // get the PID and SDK hand-off, and the detail button follows activityThirdLink.
            loadUrlType(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String[] hexDigits = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

}
