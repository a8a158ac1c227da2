/*
 * Shows a web page in a MyWebView for several entry points, chosen by the integer "type" intent
 * extra: 1 and 2 get fixed titles, while 3 and 4 take the title from the intent. onCreate wires
 * the views and starts an ad-details request, then configures the view and loads the intent URL.
 * The details reply in onSuccess replaces the URL and title and reloads as type 3. Links with shop
 * markers are also opened through the Alibc trade SDK, type 4 loads carry signed headers, and a
 * details button opens TargetLinkWebActvity. When the screen came from an H5 page, back returns to
 * MainActivity in a fresh task.
 */
package com.branevel.mine;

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

public class WebViewActivity1 extends BaseActivity implements HomeRequestPresenter.GetRequestDetailsListener, View.OnClickListener{
    private MyWebView webView;
    private String url;
    /**
     * Sent as the channel header, and matches the first part of the sign source for type 4 loads.
     */
    private String channel = "zhuzhuxia";
    private String inviteCode = AccountUtil.getInviteCode();
    /**
     * The account UID captured at creation serves as both the token header and the last part of
     * the sign source.
     */
    private String token = AccountUtil.getUID();
    private String targetLink = null;
    private ImageView mIv_back;
    private TextView mTv_title;
    /**
     * Read from the "isFromH5Acyivity" extra, so callers must use that exact key for the back
     * behaviour to apply.
     */
    private boolean isFromH5Activity;
    private InterfaceManager.AppAdsCollectionResponse appAdsCollectionResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_agency_learn1);
        navigationBar.setHidden(true);
        int type = getIntent().getIntExtra("type",-1);//判断什么数据类型，哪一页过来的数据
        //1：代理学习；2：消息中心
        url = getIntent().getStringExtra("url");
        targetLink = getIntent().getStringExtra("targetLink");
        isFromH5Activity = getIntent().getBooleanExtra("isFromH5Acyivity",false);//判断是不是有H5页进入
        // A link from the intent sets up the details button at once; onSuccess may call setButton
        // again later with the reply's link.
        if (targetLink!=null){
            setButton(targetLink);
        }
        // initViews must run first, since initObject and loadUrl both use webView; it also fires
        // the ad-details request.
        initViews();
        initObject(type);
        loadUrl(type);
    }

    private void loadUrl(int type) {
        // webView is null once the screen is destroyed, e.g. when the details reply comes after it.
        if (TextUtils.isEmpty(url) || webView == null) return;
        //如果url里面存在taobao或tmall字符才去跳淘宝
        if (url.indexOf("taobao") != -1 && type != 3 && type != 4 || url.indexOf("tmall") != -1 && type != 3 && type != 4) {
            gotoTaoBao(url);
        }
        if (type == 3 || type == 4){
            try {
                // When the URL ends with "mm_", the stored USER_PID is appended, e.g. "...pid=mm_"
                // becomes "...pid=mm_" followed by that id. A one- or two-character URL makes
                // substring throw, and the catch lets it load unchanged.
                if (url!= null&&!url.isEmpty()&&url.substring(url.length()-3, url.length()).equals("mm_")){
                    String pid = DataCenterManager.Instance().get(this, "USER_PID");
                    if (pid!= null){
                        url = url+pid;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only type 4 sends extra headers; sign is the MD5 of the channel text, a fixed string and
        // the token, joined in that order.
        if(type==4){
            Map<String,String> extraHeaders = new HashMap<String,String>();//这里可以是自定义参数
            String signSource = "zhuzhuxia" + "YOUR_SIGN_SECRET"+token;
            extraHeaders.put("channel",channel);
            extraHeaders.put("inviteCode",inviteCode);
            extraHeaders.put("token",token);
            extraHeaders.put("sign", com.branevel.mine.MinePresenter.MD5Utils.getMD5(signSource));
            webView.loadUrl(url, extraHeaders);
        }else {
            webView.loadUrl(url);
        }
    }

    private void initObject(int type) {
        // Any other type, including -1 when the extra is missing, returns before the title,
        // settings and clients are set, leaving only what initViews configured.
        if (type == 1){
            navigationBar.setTitle("代理学习");
        }else if (type == 2){
            navigationBar.setTitle("消息中心");
        }else if (type == 3 || type == 4){
            navigationBar.setTitle(getIntent().getStringExtra("title"));
        }else {
            return;
        }
        webView.setDrawingCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setDrawingCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Each override only defers to the superclass, so page loading behaves as with a plain
        // WebViewClient.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                //默认处理会取消加载
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }
        });
    }

    private void initViews() {
        webView = (MyWebView) findViewById(R.id.webview);
        mTv_title = (TextView) findViewById(R.id.tv_name);
        mIv_back = (ImageView) findViewById(R.id.iv_back);
        mIv_back.setOnClickListener(this);
        // These settings apply to every type, including those initObject returns early for, so
        // JavaScript and DOM storage are always on.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The reply comes back through onSuccess or onErrors on this activity. Integer.parseInt
        // throws if the UID is not a decimal number, which would stop onCreate here.
        HomeRequestPresenter presenter = new HomeRequestPresenter();
        //获取拉取广告反馈
        presenter.getRequestDetails(getIntent().getStringExtra("ACTIVITY_ID"), Integer.parseInt(AccountUtil.getUID()));
        presenter.setRequestDetailsListener(this);
    }

    /**
     * 跳转淘宝页面
     */
    private void gotoTaoBao(String url) {
        // Opens the link natively through the Alibc trade SDK with a fixed isv_code; the returned
        // code and the trade callbacks are only logged.
        AlibcBasePage alibcBasePage = new AlibcPage(url);
        // 设置页面打开方式
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        int result = AlibcTrade.show(WebViewActivity1.this,  alibcBasePage, alibcShowParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                Log.d("TradeLog","onTradeSuccess");
            }

            @Override
            public void onFailure(int failureCode, String message) {
                Log.d("TradeLog","onFailure--code="+failureCode+"---msg="+message);
            }
        });
        Log.d("TradeLog","result--"+result);
    }

    /**
     * May run twice, from onCreate and from onSuccess; each call sets visibility again and
     * replaces the click listener. An empty link hides the button and any other shows it. A null
     * link makes isEmpty throw, so the catch leaves visibility as it was while the listener is
     * still attached.
     */
    private void setButton(final String targetLink) {
        ImageView btn_seeDetail = (ImageView) this.findViewById(R.id.btn_seeDetail);
        try {
            if (targetLink.isEmpty()){
                btn_seeDetail.setVisibility(View.GONE);
            }else {
                btn_seeDetail.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btn_seeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WebViewActivity1.this, TargetLinkWebActvity.class);
                intent.putExtra("url",targetLink);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one; onResume undoes it.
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
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // From an H5 entry the back button starts MainActivity in a new, cleared task instead of
        // finishing, so the user lands on the home screen.
        if (v == mIv_back){
            if (isFromH5Activity){
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }else {
                finish();
            }
        }
    }

    @Override
    public void onSuccess(InterfaceManager.GetAdvertisingDetailsResponse result) {
        try {
            // The reply's link replaces the intent URL, and it is always reloaded as type 3: the
            // "mm_" pid rule applies and no signed headers are sent, whatever type opened the
            // screen.
            url = result.result.activityLink;
            mTv_title.setText(result.result.activityTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadUrl(3);
        // An empty third link skips setButton, leaving the button as the intent set it; a null or
        // non-empty one is passed on.
        if (result.result.activityThirdLink == null || !result.result.activityThirdLink.isEmpty()) {
            setButton(result.result.activityThirdLink);
        }
    }

    /**
     * Failures are ignored, so the page loaded from the intent in onCreate stays shown.
     */
    @Override
    public void onErrors() {
    }


    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //从H5页进入时，按返回键回到首页
        if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction()== KeyEvent.ACTION_DOWN))
        {
            // The key is not consumed, so the default back handling still runs after MainActivity
            // is started.
            if(isFromH5Activity){
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
