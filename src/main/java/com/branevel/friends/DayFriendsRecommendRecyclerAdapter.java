/*
 * Displays a list of time-line posts in a RecyclerView, each with text, a nine-image grid, an
 * optional copyable comment and a share button, and shows one placeholder row when the list is
 * null or empty. Binding sets click handlers that record the tapped post in shareTimeLine. The
 * share button then opens SharePopView and asks DayFriendPresenter for share counts and image
 * data, and OnImageSuccess stores the returned image list in shareImageBody and picts.
 * onShareClick reads that shared state to download the images and pass them to WeChat, QQ or
 * Qzone, or to save them. Image taps open either a product detail page, fetched by the Retrofit
 * call in getDetail, or an image browser, and the copy button can request generated text from the
 * presenter behind a loading dialog.
 */
package com.branevel.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.bumptech.glide.Glide;
import com.branevel.AccountUtil;
import com.branevel.ActivityHandler;
import com.branevel.R;
import com.branevel.WXShare;
import com.branevel.activity.ImageBrowserActivity;
import com.branevel.goodsdetail.GoodsDetailActivityEx;
import com.branevel.home.SharePopView;
import com.branevel.ui.ImageCacheHelper;
import com.branevel.ui.Images;
import com.branevel.ui.NineViewGroup;
import com.branevel.widget.ShareContentView;
import com.library.ui.LoadingDialog;
import com.library.util.ImageUtils;
import com.library.util.StringUtils;
import com.library.util.ToastTools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as its own listener for the share popup and for three presenter callbacks: share counting,
 * share image data and the copy text, so their results land in the fields below.
 */
public class DayFriendsRecommendRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ShareContentView.OnShareClickListener,DayFriendPresenter.CountShareTimesListener,DayFriendPresenter.IFriendsExListenerImageBack,DayFriendPresenter.GetTklDataBackListener{
    private Context context;
    private LayoutInflater inflater;
    SharePopView sharePopView;
    /**
     * Last image response from OnImageSuccess; onShareClick does nothing for tags 0 to 3 until
     * this and its result list are non-null.
     */
    private InterfaceManager.SearchMultiTimeLineForPicsResponse shareImageBody;
    /**
     * Post whose copy or share button was tapped last; onShareClick and the copy-text request read
     * its title, picts and sendID.
     */
    private InterfaceManager.TimeLineEx shareTimeLine;
    /**
     * Row type returned for every position when there is no data, so the single placeholder row
     * uses the empty layout.
     */
    public final static int VIEW_TYPE_EMPTY = 0;
    public final static int VIEW_TYPE_ITEM = 1;
    /**
     * Files collected by the download listener in onShareClick; sharing starts only once its size
     * equals the size of picts.
     */
    List<File> shareImgFiles;
    private WXShare wxShare;
    private DayFriendPresenter presenter;
    /**
     * Holds the copied text from the last OnTKLBackSuccess.
     */
    private String TKLcontent;
    /**
     * Passed to requestCountShareTimes; nothing in this class changes it from 0.
     */
    private int CLICKTYPE = 0;
    private List<String> urlList = new ArrayList<>();
    /**
     * Backing list for the rows; positions index it directly, so the item view type is used only
     * while it is non-empty.
     */
    private List<InterfaceManager.TimeLineEx> dataList = new ArrayList<>();
    List map;
    /**
     * Selects the comment block's visibility in onBindViewHolder; it must be non-null, because it
     * is compared with equals.
     */
    private String type;
    /**
     * Parsed once when the adapter is built, so a later account change is not seen by getDetail.
     */
    private long uid = StringUtils.valueOfLong(AccountUtil.getUID());
    /**
     * Read once at construction; getDetail uses it as the Retrofit base URL and displayImage
     * prefixes "/cms/" paths with it.
     */
    private String baseIP = AccountUtil.getBaseIp();
    /**
     * Absolute image URLs built by OnImageSuccess; onShareClick downloads them and getSharePics
     * wraps them for QQ and Qzone.
     */
    private List<String> picts;
    /**
     * Only the share-count listener is set here; the image and copy-text listeners are set again
     * on every bind.
     */
    public DayFriendsRecommendRecyclerAdapter(Context context, String type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.type = type;
        sharePopView = new SharePopView(context);
        sharePopView.setOnShareClickListener(this);
        wxShare = new WXShare(context);
        presenter = new DayFriendPresenter();
        presenter.setCountShareTimesListener(this);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an id refers to a slot rather than to a
        // particular post.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        //根据 viewType 的不同参数，创建不同的布局及触发不同的ViewHolder
        if (viewType == VIEW_TYPE_EMPTY) {
            // The placeholder layout is inflated with the parent's own context rather than the
            // adapter's inflater.
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_empty_view, parent, false);
            holder = new MyEmptyHolder(emptyView);
        } else {
            View view = inflater.inflate(R.layout.adapter_dayfriends, parent, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Listeners are set before any click can fire, because a row must be bound before its
        // buttons can be tapped.
        presenter.setFriendsExListenerImageBack(this);
        presenter.setTklDataBackListener(this);
        if (holder instanceof MyViewHolder) {
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            // Safe to index here: a MyViewHolder only exists when getItemViewType saw a non-empty
            // list.
            final InterfaceManager.TimeLineEx timeLine = dataList.get(position);
            if (timeLine != null) {
                viewHolder.tv_sendtitle.setText(R.string.dayfriend_name);
                viewHolder.tv_sendcontent.setText(timeLine.title);
                List<String> imgList = timeLine.picts;
                final List<InterfaceManager.AppProdductSendDetailsBean> commodityDetails = timeLine.commodityDetail;
                final InterfaceManager.AppProdductSendDetailsBean bean = commodityDetails.get(0);
                // A null or empty picture list hides the grid completely instead of handing zero
                // images to displayImage.
                if (imgList != null && imgList.size() > 0) {
                    viewHolder.nineView.setVisibility(View.VISIBLE);
                    Images[] images = new Images[imgList.size()];
                    for (int i = 0; i < images.length; i++) {
                        Images image = new Images();
                        image.picAdd = imgList.get(i);
                        image.smallPicAdd = imgList.get(i);
                        // Every image in a post gets the same rate: three pictures give 2f each, a
                        // single picture gives 1f.
                        if (images.length > 1) {
                            image.spicSideRate = 2f;
                        } else {
                            image.spicSideRate = 1f;
                        }
                        images[i] = image;
                    }
                    // The cast requires timeLine.picts to be an ArrayList instance.
                    displayImage(viewHolder.nineView, images, (ArrayList<String>) imgList, timeLine);
                } else {
                    viewHolder.nineView.setVisibility(View.GONE);
                }
                String sendTIme = timeLine.sendTimeStr;
                if (!TextUtils.isEmpty(sendTIme)) {
                    viewHolder.tv_sendtime.setText(sendTIme);
                }
                // Holders are recycled, so comment views from the previously bound post are
                // removed before new ones are added.
                viewHolder.layout_comment.removeAllViews();
                final List<String> commentList = new ArrayList<>();
                viewHolder.tv_copycomment.setVisibility(View.GONE);
                // The list gets at most one entry, the post's content, so the separator branch
                // below never runs with this list.
                if (!TextUtils.isEmpty(timeLine.content)) {
                    commentList.add(timeLine.content);
                }
                if (commentList == null || commentList.isEmpty()) {
                    viewHolder.layout_comment.setVisibility(View.GONE);
                    viewHolder.mivSmallAngle.setVisibility(View.GONE);
                } else {
                    // "Newcomers" and "Material" hide the comment block, "Recommend" shows it, and
                    // any other type keeps the visibility the recycled view already had.
                    if (type.equals("Newcomers")){
                        viewHolder.layout_comment.setVisibility(View.GONE);
                        viewHolder.mivSmallAngle.setVisibility(View.GONE);
                    }else if(type.equals("Material")){
                        viewHolder.mivSmallAngle.setVisibility(View.GONE);
                        viewHolder.layout_comment.setVisibility(View.GONE);
                    }else if(type.equals("Recommend")){
                        viewHolder.mivSmallAngle.setVisibility(View.VISIBLE);
                        viewHolder.layout_comment.setVisibility(View.VISIBLE);
                    }
                    int count = commentList.size();
                    // Separator height of 4 dp, placed between comments only, never before the
                    // first one.
                    final LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StringUtils.dipToPx(4));
                    for (int i = 0; i < count; i++) {
                        final String commentContent = commentList.get(i);
                        if (!TextUtils.isEmpty(commentContent)) {
                            if (i > 0) {
                                viewHolder.layout_comment.addView(new View(context), lineLp);
                            }
                            View itemLayout = LayoutInflater.from(context).inflate(R.layout.view_comment, null);
                            TextView title = itemLayout.findViewById(R.id.tv_comment);
                            final TextView tvCopy = itemLayout.findViewById(R.id.tv_copy);
                            title.setText(commentContent);
                            viewHolder.layout_comment.addView(itemLayout);
                            tvCopy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    shareTimeLine = timeLine;
                                    // A comment that holds the marker text is not copied as it is;
                                    // a generated replacement is requested with the user id and
                                    // the post's sendID, and OnTKLBackSuccess or OnTKLBackError
                                    // hides the dialog later.
                                    if (commentContent.indexOf("￥此处自动生成淘口令￥") != -1) {
                                        // true lets a touch outside close the loading dialog, but
                                        // only the first call sets this, when the dialog is
                                        // created.
                                        showProgressMum(true);
                                        presenter.getTkLData(Long.valueOf(AccountUtil.getUID()),shareTimeLine.sendID);
                                    } else {
                                        StringUtils.copyToClipBoard(commentContent, context);
                                    }
                                }
                            });
                        }
                    }
                    // The copy button is set to GONE above, so this listener only acts if
                    // something else makes the button visible.
                    viewHolder.tv_copycomment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StringUtils.copyToClipBoard(timeLine.content, context);
                        }
                    });
                }
                viewHolder.iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded before the popup opens, because the popup's callback
                        // onShareClick reads shareTimeLine and has no reference to the row.
                        shareTimeLine = timeLine;
                        if (sharePopView != null) {
                            sharePopView.showPopView();
                            presenter.requestCountShareTimes(CLICKTYPE);
                            // Asks for the post's share images by user id and sendID; until
                            // OnImageSuccess stores them, tapping a share target for tags 0 to 3
                            // does nothing.
                            presenter.requestCompositeMap(Long.valueOf(AccountUtil.getUID()),shareTimeLine.sendID);
                        }
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one row, so the empty layout is shown rather than a
        // blank list.
        if (dataList == null || dataList.size() == 0) {
            return 1;
        } else {
            return dataList.size();
        }
    }

    /**
     * Only swaps the reference; no notify method is called here, so the caller must refresh the
     * RecyclerView afterwards.
     */
    public void setDataList(List<InterfaceManager.TimeLineEx> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so one list never mixes data rows with the
        // placeholder.
        return dataList != null && dataList.size() != 0 ? VIEW_TYPE_ITEM : VIEW_TYPE_EMPTY;
    }


    @Override
    public void OnImageSuccess(InterfaceManager.SearchMultiTimeLineForPicsResponse body) {
        if (body != null) {
            // If result is null, the loop throws and is caught, so picts stays empty while
            // shareImageBody is still set; onShareClick then skips, because it checks result too.
            try {
                picts = new ArrayList<>();
                shareImageBody = body;
                for (int i = 0; i < shareImageBody.result.size(); i++) {
                    String s = shareImageBody.result.get(i);
                    if (s.indexOf("http") == -1) {
                        s = AccountUtil.getBaseIp() + s;
                    }
                    picts.add(s);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnError() {

    }

    @Override
    public void OnTKLBackSuccess(String result) {
        // The dialog is hidden first, so it closes even if the code below throws.
        hideProgressMum();
        try {
        TKLcontent = result;
        // An empty result shows a failure toast instead of copying nothing.
        if (TextUtils.isEmpty(TKLcontent)) {
            ToastTools.showShort(context, "获取淘口令失败，请联系管理员");
        } else {
            StringUtils.copyToClipBoard(TKLcontent, context);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnTKLBackError() {
        hideProgressMum();
        ToastTools.showShort(context, "获取淘口令失败，请联系管理员");
    }

    @Override
    public void CountShareTimesBack() {
        Log.e("商品推荐","分享统计提交成功");
    }

    @Override
    public void CountShareTimesError() {
        Log.e("商品推荐","分享统计提交失败");
    }

    //刚好有多少张图就显示多张，剩余的View隐藏。
    private void displayImage(NineViewGroup nineView, Images[] images, final ArrayList<String> bigPics, final InterfaceManager.TimeLineEx timeLineEx) {
        // With null images, count stays 0: no child is loaded and the trailing loop clears every
        // child of the grid.
        int count = 0;
        if (images != null) {
            count = images.length;
        }
        // The grid is told how many children to use before they are fetched by index below.
        nineView.setLimit(true);
        nineView.setDataCount(count);
        ArrayList<String> picUrls = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String imageUrl = images[i].smallPicAdd;
            // A null small-image address becomes "", so the startsWith check below cannot throw;
            // in type "1" an empty address shows the sold-out drawable.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "";
            }
            NineViewGroup.ScaleImageView imageView = nineView.getImageView(i);
            imageView.setSpicSideRate(images[i].spicSideRate);
            imageView.setMinRate(1f);
            final List<InterfaceManager.AppProdductSendDetailsBean> commodityDetails = timeLineEx.commodityDetail;
            // When type is null, no image request is made for this child at all, though its click
            // listener is still set below.
            if (timeLineEx.type != null) {
                // For type "1" each image is paired with the commodityDetail entry at the same
                // index, so that list must hold at least as many entries as there are images. A
                // couponStatus of 1 loads the image as given. Otherwise a path starting with
                // "/cms/" gets baseIP prepended and is loaded, and anything else, an empty or short
                // URL too, shows the sold-out drawable.
                if (timeLineEx.type.equals("1")) {
                    if (commodityDetails.get(i).couponStatus == 1) {
                        Glide.with(context).load(imageUrl)
                                .placeholder(R.drawable.img_default_contract)
                                .into(imageView);
                        // Each image adds exactly one entry to picUrls, so the INDEX passed to the
                        // browser points at the same picture; the list is complete before any
                        // click can read it.
                        picUrls.add(imageUrl);
                    } else {
                        if (imageUrl.startsWith("/cms/")) {
                            imageUrl = baseIP + imageUrl;
                            Glide.with(context).load(imageUrl)
                                    .placeholder(R.drawable.img_default_contract)
                                    .into(imageView);
                            picUrls.add(imageUrl);
                        } else {
                            imageView.setImageResource(R.drawable.img_soldout);
                            picUrls.add(imageUrl);
                        }
                    }
                } else {
                    // Types other than "1" load every image as given, and picUrls stays empty for
                    // them.
                    Glide.with(context).load(imageUrl)
                            .placeholder(R.drawable.img_default_contract)
                            .into(imageView);
                }
            }

            if (bigPics != null) {
                // A copy of the loop index, because the anonymous listener can only capture a
                // final variable.
                final int finalI = i;
                nineView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks follow the same rules as loading. For type "1": a coupon item
                        // opens the product detail, a "/cms/" image opens the browser over
                        // picUrls, and anything else shows a sold-out toast. For other types, or
                        // none, the first image opens the detail of the first commodity and the
                        // others open the browser over bigPics.
                        if ("1".equals(timeLineEx.type)) {
                            if (commodityDetails.get(finalI).couponStatus == 1) {
                                getDetail(commodityDetails.get(finalI).itemId,uid);
                            } else {
                                if (bigPics.get(finalI).startsWith("/cms/")) {
                                    Intent intent = new Intent(context, ImageBrowserActivity.class);
                                    intent.putExtra("INDEX", finalI);
                                    intent.putStringArrayListExtra("URL", picUrls);
                                    context.startActivity(intent);
                                } else {
                                    ToastTools.showShort(context, "商品已抢光！");
                                }
                            }
                        } else {
                            if (finalI == 0) {
                                getDetail(commodityDetails.get(0).itemId,uid);
                            } else {
                                Intent intent = new Intent(context, ImageBrowserActivity.class);
                                intent.putExtra("INDEX", finalI);
                                intent.putStringArrayListExtra("URL", bigPics);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }
        }

        // Children past count belong to earlier posts when the grid is reused; with 9 children and
        // 3 images, children 3 to 8 lose their image and their click handler.
        for (int i = count; i < nineView.getChildCount(); i++) {
            ImageCacheHelper.getInstance().loadSmallImage(nineView.getChildAt(i), null);
            nineView.getChildAt(i).setOnClickListener(null);
        }
    }

    /**
     * The uid parameter shadows the field. An empty baseIP makes this method return silently, with
     * no request and no toast.
     */
    private void getDetail(String itemId,long uid){
        if (!TextUtils.isEmpty(baseIP)) {
            // A new Retrofit client is built for each call, using Gson to parse the response.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            InterfaceManager.GoodsDetailRecommendReq callFunc = retrofit.create(InterfaceManager.GoodsDetailRecommendReq.class);
            Call<InterfaceManager.GoodsDetailRecommendResponse> call = callFunc.get(itemId,uid);
            // enqueue runs the request asynchronously; the result is handled in the callbacks
            // below.
            call.enqueue(new Callback<InterfaceManager.GoodsDetailRecommendResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.GoodsDetailRecommendResponse> call, Response<InterfaceManager.GoodsDetailRecommendResponse> response) {
                    // Only status 1 with a non-null body counts as success; any other answer shows
                    // the same expired-or-missing toast as a network failure.
                    if (response.body() == null || response.body().status != 1) {
                        ToastTools.showShort(context,"商品过期或不存在");
                    } else {
                        turntoDetail(response.body().result);
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.GoodsDetailRecommendResponse> call, Throwable t) {
                    ToastTools.showShort(context,"商品过期或不存在");
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onShareClick(final int tag) {
        // This download block runs for any tag once image data is present, but the handler below
        // only shares for tags 0 and 1.
        if (wxShare != null && (shareImageBody != null && shareImageBody.result != null)) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showProgressMum();
            }
            shareImgFiles = new ArrayList<>();
            // ImageUtils is a shared instance, so the path, scale size and listener set here apply
            // to this download and replace earlier settings.
            ImageUtils.getInstance(context).setPicPath("/zhuzhuxia/Image/share/");
            ImageUtils.getInstance(context).setScaleSize(300);
            ImageUtils.getInstance(context).setOnDownLoadListener(new ImageUtils.OnDownLoadListener() {
                @Override
                public void onDownLoadBack(File file) {
                    shareImgFiles.add(file);
                    // The download listener is called once for each file; with 3 URLs in picts,
                    // the share starts on the third call, when both sizes are 3.
                    if (shareTimeLine.picts != null && (shareImgFiles.size() == picts.size() && !((BaseActivity) context).isFinishing())) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideProgressMum();
                        }
                        // The share runs from a handler message rather than directly inside the
                        // download callback.
                        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (sharePopView != null) {
                                    sharePopView.dimiss();
                                }
                                if (shareImgFiles != null && !shareImgFiles.isEmpty()) {
                                    if (tag == 0) {
                                        // A single picture is decoded and sent as a bitmap; two or
                                        // more go through the multi-picture friend share as files.
                                        if (shareImgFiles.size() == 1) {
                                            Bitmap bitmap = BitmapFactory.decodeFile(shareImgFiles.get(0).getPath());
                                            wxShare.shareImage(bitmap, tag);
                                        } else {
                                            wxShare.shareMultiplePictureToFriend(context, shareImgFiles);
                                        }
                                        // The title is copied so it can be pasted as the caption,
                                        // since only images are shared.
                                        StringUtils.copyToClipBoard(shareTimeLine.title, context);
                                    } else if (tag == 1) {
                                        wxShare.shareMultiplePictureToTimeLine(context, shareTimeLine.title, shareImgFiles);
                                        StringUtils.copyToClipBoard(shareTimeLine.title, context);
                                    }
                                }
                            }
                        }).sendEmptyMessage(0);

                    }
                }

                @Override
                public void onDownLoadError() {
                    // On a download error, no share happens: the dialog and popup close, and files
                    // already downloaded stay in shareImgFiles.
                    if (!((BaseActivity) context).isFinishing()) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideProgressMum();
                        }
                        if (sharePopView != null) {
                            sharePopView.dimiss();
                        }
                    }
                }
            });
            map = new ArrayList<String>();
            // The listener is registered before download starts, so every download result reaches
            // this share.
            ImageUtils.getInstance(context).download(picts);
        }
        if (tag == 2) {
            if (shareImageBody != null && (shareImageBody.result != null)) {
                UMImage[] umImages = getSharePics(picts);
                if (umImages == null) {
                    ToastTools.showShort(context, "请选择分享的图片");
                } else {
                    // The title is copied to the clipboard before the QQ share starts, so it can
                    // be pasted as the caption.
                    StringUtils.copyToClipBoard(shareTimeLine.title, context);
                    new ShareAction(((Activity) context)).setPlatform(SHARE_MEDIA.QQ)
                            .withMedias(umImages)
                            .share();
                    sharePopView.dimiss();
                }
            }
        } else if (tag == 3) {
            if (shareImageBody != null && (shareImageBody.result != null)) {
                UMImage[] umImages = getSharePics(picts);
                if (umImages == null) {
                    ToastTools.showShort(context, "请选择分享的图片");
                } else {
                    StringUtils.copyToClipBoard(shareTimeLine.title, context);
                    new ShareAction(((Activity) context)).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedias(umImages)
                            .share();
                    sharePopView.dimiss();

                }
            }
        }else if (tag == 4){
            // Saving uses the post's raw picts URLs rather than the prefixed picts list, and works
            // without any image response.
            for(int i = 0; shareTimeLine.picts != null && i<shareTimeLine.picts.size();i++){
                SDFileHelper.savePicture(shareTimeLine.picts.get(i),((Activity)context));
            }
            sharePopView.dimiss();
        }
    }

    private UMImage[] getSharePics(List<String> urlList){
        // The array is sized from the argument but filled from the picts field; the callers pass
        // picts, so both sizes agree, for example 2 URLs give 2 images.
        UMImage[] umImages = new UMImage[urlList.size()];
        for (int i =0 ; i<picts.size();i++){
            umImages[i] = new UMImage(context, picts.get(i));
        }
        return umImages;
    }

    /**
     * Holds the views of one post row, found once when the row is created so binding needs no
     * lookups; iv_share is a TextView in this layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_icon,iv_onePic,mivSmallAngle;
        public TextView tv_sendtitle,tv_sendcontent,tv_sendtime;
        public TextView iv_share;
        public NineViewGroup nineView;
        public LinearLayout layout_comment;
        public TextView tv_copycomment;

        public MyViewHolder(View view) {
            super(view);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_sendtitle = (TextView) view.findViewById(R.id.tv_sendtitle);
            iv_share = (TextView) view.findViewById(R.id.iv_share);
            tv_sendcontent = (TextView) view.findViewById(R.id.tv_sendcontent);
            nineView = (NineViewGroup) view.findViewById(R.id.nineView);
            tv_sendtime = (TextView) view.findViewById(R.id.tv_sendtime);
            layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);
            tv_copycomment = (TextView) view.findViewById(R.id.tv_copycomment);
            iv_onePic = (ImageView)view.findViewById(R.id.onePic);
            mivSmallAngle = (ImageView) view.findViewById(R.id.iv_small_angle);
        }
    }

    private void turntoDetail(InterfaceManager.GoodsDetailRecommendInfo searchProductInfo){
        Intent intent = new Intent(context, GoodsDetailActivityEx.class);
        String type = ((Activity)context).getIntent().getStringExtra("type");
        intent.putExtra("itemId", searchProductInfo.itemId);
        // An empty or missing product type is sent as "tb".
        if (!TextUtils.isEmpty(searchProductInfo.productType)){
            intent.putExtra("productType",searchProductInfo.productType);
        }else {
            intent.putExtra("productType","tb");
        }
        intent.putExtra("couponStatus",searchProductInfo.couponStatus);
        context.startActivity(intent);
    }

    /**
     * Formats epoch milliseconds as yyyy/MM/dd HH:mm:ss in GMT+8, so 1000 gives "1970/01/01
     * 08:00:01". Zero, or any formatting exception, returns an empty string.
     */
    public String convertTimesToDate(long millis) {
        String date = "";
        if (millis == 0) {
            return date;
        }
        try {
            TimeZone tz = TimeZone.getTimeZone("GMT+8");
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            myFormat.setTimeZone(tz);
            Date myDate = new Date();
            myDate.setTime(millis);
            date = myFormat.format(myDate);
            return date;
        } catch (Exception e) {
            return date;
        }
    }

    public  void showProgressMum(final boolean cancel) {
        try {
            // new Handler() binds to the calling thread's looper, so this must be called on a
            // looper thread; showing is deferred until that looper runs the posted task.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created once and reused, so the cancel flag only takes effect
                    // on the first call.
                    if (mProgressDialog == null) {
                        mProgressDialog = new LoadingDialog(context, R.style.CustomProgressDialog);
                        mProgressDialog.setOnTouchOutsideCancel(cancel);
                    }
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void hideProgressMum() {
        if (mProgressDialog != null) {
            // Dismissal is posted too, so when both are called on the same looper thread, a hide
            // that follows a show runs after the dialog appears.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if(mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });

        }
    }

    /**
     * Created lazily by showProgressMum and shared with hideProgressMum; while null, a hide does
     * nothing.
     */
    private LoadingDialog mProgressDialog;
    /**
     * empty view
     */
    class MyEmptyHolder extends RecyclerView.ViewHolder {
        /**
         * Needs no binding: onBindViewHolder acts only on MyViewHolder, so this row shows its
         * layout unchanged.
         */
        public MyEmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
