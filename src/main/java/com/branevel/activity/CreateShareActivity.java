/*
 * Screen that loads a product's share details for an item id, lists the product images in a
 * checkable scroll view, and shows the share text in an edit field. initData sends one presenter
 * request chosen by the intent's type. onShareDetailBack stores the result in detailInfo and
 * builds imgList on the UI thread. onShareClick downloads every checked image through the shared
 * ImageUtils instance and hands the files to WXShare once all have arrived. detailInfo and imgList
 * are null until the callback runs, and the copy and share handlers check for that.
 */
package com.branevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.ActivityHandler;
import com.branevel.R;
import com.branevel.WXShare;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.branevel.share.GoodsSharePresenter;
import com.branevel.util.SharedPreferencesUtil;
import com.branevel.widget.ImageScrollView;
import com.branevel.widget.ShareContentView;
import com.library.util.ImageUtils;
import com.library.util.StringUtils;
import com.library.util.ToastTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.InterfaceManager;

/**
 * @描述 生成分享或者地址 Activity
 */
public class CreateShareActivity extends BaseActivity implements View.OnClickListener, GoodsSharePresenter.IGoodsShareDetailListener, ShareContentView.OnShareClickListener, ImageScrollView.OnCheckListener {

    /**
     * Evaluated once, when the activity instance is constructed, so every request from this screen
     * uses the same uid.
     */
    private long uid= StringUtils.valueOfLong(AccountUtil.getUID());
    private TextView tv_copy;
    private ImageView iv_back;
    ImageScrollView imageScrollView;
    private EditText et_sharecontent;
    private GoodsSharePresenter sharePresenter;

    /**
     * Null until details arrive; onShareClick reads each model's isChecked to decide which images
     * to send.
     */
    List<ImageScrollView.ImageModel> imgList;
    /**
     * Set before the UI runnable is posted; the copy button and both share targets read content
     * from it.
     */
    InterfaceManager.ShareProductDetailInfo detailInfo;
    private WXShare wxShare;
    private TextView tv_selfend;

    private ShareContentView shareview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_share);
        hideNavigationBar(true);
        wxShare=new WXShare(this);
        // Views and wxShare are created before initData sends the request, so the detail callback
        // always finds them ready.
        initViews();
        testImageScrollView();
        initData();
    }

    private void initViews() {
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_sharecontent = (EditText) findViewById(R.id.et_sharecontent);
        tv_selfend=(TextView) findViewById(R.id.tv_selfend);
        tv_copy.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_selfend.setOnClickListener(this);

        shareview=(ShareContentView)findViewById(R.id.shareview);
        // The cancel entry is hidden; the share targets are shown inline on this screen.
        shareview.setCancelVisiblity(false);
        shareview.setOnShareClickListener(this);
        imageScrollView = (ImageScrollView) findViewById(R.id.imagescrollview);
        imageScrollView.setOnCheckListener(this);



    }

    private void initData() {
        // With an empty itemId no presenter is created and no request is made, so the screen stays
        // empty.
        String itemId = getIntent().getStringExtra("itemId");
        String searchFlag = getIntent().getStringExtra("searchFlag");
        if (!TextUtils.isEmpty(itemId)) {
            sharePresenter = new GoodsSharePresenter();
            sharePresenter.setShareDetailListener(this);
            String type = getIntent().getStringExtra("type");
            // A missing type, or one not listed here, falls back to shareProductDetail. For
            // example "爆款单" goes to shareTbActivityProductDetail. searchFlag is only passed for
            // "指定搜索".
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("指定搜索")) {
                    sharePresenter.superShareProductDetail(itemId, uid,searchFlag);
                } else if (type.equals("好券优选")) {
                    sharePresenter.shareProductYxDetail(itemId, uid);
                } else if (type.equals("人气宝贝") || type.equals("爆款单") || type.equals("好货疯抢")) {
                    sharePresenter.shareTbActivityProductDetail(itemId, uid);
                } else if (type.equals("品牌爆款")) {
                    sharePresenter.shareProductBrandDetail(itemId, uid);
                } else if (type.equals("聚划算") || type.equals("淘抢购") || type.equals("视频购物")) {
                    sharePresenter.shareTbActivityProductDetail(itemId, uid);
                } else if (type.equals("收藏夹")) {
                    sharePresenter.shareProductCollectionDetail(itemId, uid);
                } else {
                    sharePresenter.shareProductDetail(itemId, uid);
                }
            } else {
                sharePresenter.shareProductDetail(itemId, uid);
            }
        }

    }

    private void testImageScrollView() {
    }

    @Override
    public void onClick(View v) {
        // Handlers are matched by view identity against the stored fields.
        if (v == tv_copy) {
            // Copies the server content only; text edited in et_sharecontent is not what gets
            // copied.
            if(detailInfo!=null&&!TextUtils.isEmpty(detailInfo.content)) {
                StringUtils.copyToClipBoard(detailInfo.content,this);
            }
        } else if (v == iv_back) {
            finish();
        } else if (v == tv_selfend) {
            startActivity(new Intent(this, SelfEndActivity.class));
        }
    }

    @Override
    public void onCheck(int position, boolean isChecked) {
    }

    @Override
    public void onShareDetailBack(final InterfaceManager.ShareProductDetailInfo shareProductDetailInfo) {
        // A null result is dropped with no message to the user.
        if (shareProductDetailInfo != null) {
            detailInfo = shareProductDetailInfo;
            // View updates are posted to the UI thread because the presenter may call back on
            // another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shareProductDetailInfo.pics != null) {
                        // Each callback builds a fresh list that replaces the previous one.
                        imgList = new ArrayList<>();
                        for (int i = 0; i < shareProductDetailInfo.pics.size(); i++) {
                            if (!TextUtils.isEmpty(shareProductDetailInfo.pics.get(i))) {
                                ImageScrollView.ImageModel imageModel = new ImageScrollView.ImageModel();
                                imageModel.url = shareProductDetailInfo.pics.get(i);
                                // Blank URLs are skipped, but i still counts the original
                                // positions. So pics ["", "a", "b"] yields two models with none
                                // checked by default, while ["a", "b"] checks "a".
                                if (i == 0) {
                                    imageModel.isChecked = true;
                                }
                                imgList.add(imageModel);
                            }
                        }
                        imageScrollView.setData(imgList);
                    }
                    if(!TextUtils.isEmpty(shareProductDetailInfo.content)){
                        String content=shareProductDetailInfo.content;
                        // Appends the saved suffix under "key_selfend". For example content "X"
                        // and suffix "Y" display as "XY", and the cursor is placed after the last
                        // character.
                        String selfend=SharedPreferencesUtil.getInstance().getString("key_selfend");
                        if(content!=null&&!TextUtils.isEmpty(selfend)){
                            content=content+selfend;
                        }
                        et_sharecontent.setText(content);
                        et_sharecontent.setSelection(content.length());
                    }

                }
            });
        }
    }

    @Override
    public void onShareDetailError() {
        // Shows a short failure toast; fields keep whatever they held before.
        ToastTools.showShort(this,"请求失败");
    }



    /*
    * @description :分享回调
    */

    @Override
    public void onShareClick(final int tag) {
        // Quietly ignores clicks before images have loaded. A non-empty imgList also means
        // onShareDetailBack ran with a non-null result, so detailInfo is set below.
        if (wxShare == null||imgList==null||imgList.isEmpty()) {
            return;
        }


        // Collects checked URLs in display order; the expected file count comes from this list.
        List<String> urlList=new ArrayList<>();
        for (int i=0; i<imgList.size();i++) {
            if(imgList.get(i).isChecked){
                urlList.add(imgList.get(i).url);
            }
        }

        // Files from the separate download callbacks are gathered here, so the callback can tell
        // when the batch is complete.
        final List<File> shareImgFiles = new ArrayList<>();

        // ImageUtils is a shared instance, so the path, scale and listener must be set before
        // download starts. The path is the same one clearLocalPic empties.
        ImageUtils.getInstance(this).setPicPath("/zhuzhuxia/Image/share/");
        ImageUtils.getInstance(this).setScaleSize(300);
        // Each click replaces the listener, and onDestroy clears it.
        ImageUtils.getInstance(this).setOnDownLoadListener(new ImageUtils.OnDownLoadListener() {
            @Override
            public void onDownLoadBack(File file) {
                shareImgFiles.add(file);
                // 所有选中的图片都下载完成后再分享
                if(urlList!=null&&urlList.size()==shareImgFiles.size()&&!isFinishing()) {
                    hideProgressMum();
                    // The share runs inside the ActivityHandler listener, which is triggered by
                    // the empty message sent below.
                    ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
                        @Override
                        public void handleMessage(Message msg) {
                            if(shareImgFiles==null||shareImgFiles.isEmpty()){
                                return;
                            }
                            // Tag 0 passes only the files to the friend share and puts the content
                            // on the clipboard. Tag 1 sends the content with the files to the
                            // timeline.
                            if (tag == 0) {
                                wxShare.shareMultiplePictureToFriend(CreateShareActivity.this,shareImgFiles);
                                StringUtils.copyToClipBoard(detailInfo.content,CreateShareActivity.this);
                            } else if (tag == 1) {
                                wxShare.shareMultiplePictureToTimeLine(CreateShareActivity.this, detailInfo.content, shareImgFiles);
                            }
                        }
                    }).sendEmptyMessage(0);

                }
            }

            @Override
            public void onDownLoadError() {
                // Progress is hidden only while the activity is still alive.
                if(!isFinishing()) {
                    hideProgressMum();
                }
            }
        });
        ImageUtils.getInstance(this).download(urlList);


    }

    /*
    * @description :清除图片硬盘
    */

    private void clearLocalPic() {
        // Resolves the same cache directory used for share downloads. Only plain files are
        // deleted; subdirectories are left in place.
        File file_path = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/zhuzhuxia/Image/share/");
        if (file_path != null && file_path.isDirectory()) {
            File[] files = file_path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ImageUtils instance is shared, so detaching the listener stops late downloads from
        // calling into this destroyed activity.
        ImageUtils.getInstance(this).setOnDownLoadListener(null);
    }
}
