/*
 * Fills a RecyclerView with material entries, each row showing a fixed title, the entry text and
 * timestamp, one picture or a nine-cell grid of pictures, and a copyable comment block whose
 * visibility depends on the type string given at construction. Tapping a picture opens an H5 page
 * when the entry has HTML, and otherwise an image browser at the tapped index. The share button
 * stores its row's entry in shareTimeLine, opens the shared popup and asks the presenter to count
 * the share. The popup then calls onShareClick with a tag, and every path there reads pictures and
 * text from shareTimeLine. Callers must call setDataList before the list can be bound.
 */
package com.branevel.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.branevel.AccountUtil;
import com.branevel.ActivityHandler;
import com.branevel.R;
import com.branevel.WXShare;
import com.branevel.activity.ImageBrowserActivity;
import com.branevel.home.RequestUtil;
import com.branevel.home.SharePopView;
import com.branevel.ui.ImageCacheHelper;
import com.branevel.ui.Images;
import com.branevel.ui.NineViewGroup;
import com.branevel.widget.ShareContentView;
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

import net.DataCenterManager;
import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DayFriendsRecyclerAdapter extends RecyclerView.Adapter<DayFriendsRecyclerAdapter.MyViewHolder>implements ShareContentView.OnShareClickListener, DayFriendPresenter.CountShareTimesListener {
    /**
     * Used to inflate views, load images and start activities; the share paths also cast it to
     * BaseActivity and Activity, so it must be an Activity for sharing to work.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<String> mDatas;
    private String type;
    /**
     * One popup serves every row; onShareClick is its callback, so the row whose button was tapped
     * last decides what gets shared.
     */
    SharePopView sharePopView;
    private WXShare wxShare;
    /**
     * Passed to the presenter on every share tap; nothing in this class changes it.
     */
    private int CLICKTYPE = 1;
    private DayFriendPresenter presenter;
    /**
     * Set only by a row's share button and read by onShareClick, getSharePics and getPicUrls, so a
     * share tag must never arrive before a row has been tapped.
     */
    private InterfaceManager.MaterialData shareTimeLine;
    /**
     * The caller's list is kept by reference, so clearData and outside changes act on the same
     * list.
     */
    private List<InterfaceManager.MaterialData> dataList;
    Drawable shareDrawable;

    /**
     * Registers this adapter both as the popup's click listener and as the presenter's count
     * callback, so both of them report back here; type must be non-null because onBindViewHolder
     * calls equals on it.
     */
    public DayFriendsRecyclerAdapter(Context context,String type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.type = type;
        sharePopView = new SharePopView(context);
        sharePopView.setOnShareClickListener(this);
        wxShare = new WXShare(context);

        presenter = new DayFriendPresenter();
        presenter.setCountShareTimesListener(this);
    }

    /**
     * Only swaps the reference; the caller must notify the RecyclerView itself.
     */
    public void setDataList(List<InterfaceManager.MaterialData> dataList) {
        this.dataList = dataList;
    }

    /**
     * Empties the held list in place, so getItemCount then returns 0; a null list is left as is.
     */
    public void clearData() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Raw list that is replaced by the server result on each successful QR picture response.
     */
    private List QRPic = new ArrayList();

    /**
     * Every branch sets visibilities and content explicitly, because a recycled holder still
     * carries the previous row's views, listeners and image loads.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        final InterfaceManager.MaterialData timeLine = dataList.get(position);
        if (timeLine != null) {
            viewHolder.tv_sendtitle.setText(R.string.dayfriend_name);
            viewHolder.tv_sendcontent.setText(timeLine.materialContent);
            final List<InterfaceManager.AppMaterialPicBean> imgList = timeLine.pics;
            final ArrayList<String> picUrls = new ArrayList<>();
            // The null check sits in the loop condition, so a null picture list leaves picUrls
            // empty without throwing.
            for (int i = 0; imgList != null && i < imgList.size(); i++) {
                InterfaceManager.AppMaterialPicBean appMaterialPicBean = imgList.get(i);
                picUrls.add(appMaterialPicBean.materialPicUrl);
            }
            // One picture uses the single ImageView, two or more use the nine-grid, and with none
            // both are hidden, as without a picture list.
            if (imgList != null && imgList.size() > 0) {
                if (imgList.size() == 1) {
                    viewHolder.iv_onePic.setVisibility(View.VISIBLE);
                    viewHolder.nineView.setVisibility(View.GONE);
                    viewHolder.width = imgList.get(0).width;
                    viewHolder.height = imgList.get(0).height;
                    // The target belongs to the view: binding the holder again cancels the earlier
                    // load and shows the placeholder until the new picture arrives.
                    Glide.with(context)
                            .load(imgList.get(0).materialPicUrl)
                            .asBitmap()
                            .placeholder(R.drawable.img_default_contract)
                            .into(new BitmapImageViewTarget(viewHolder.iv_onePic) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // The layout is sized from the decoded bitmap, not from the
                                    // width and height stored in the holder.
                                    int imageWidth = resource.getWidth();
                                    int imageHeight = resource.getHeight();
                                    ViewGroup.LayoutParams paras = viewHolder.iv_onePic.getLayoutParams();
                                    // A zero side would divide by zero, so that case takes the
                                    // fixed 400 by 360 size.
                                    if ((imageWidth != 0) && (imageHeight != 0)) {
                                        // imageWidth * 180 / imageHeight is the width at a 180
                                        // height, using integer division. For 800x600 it gives
                                        // 240, which is over 200, so the view becomes 400x360. For
                                        // 300x600 it gives 90, so the view becomes 180x360. The
                                        // width therefore never goes past 400.
                                        if (imageWidth * 180 / imageHeight > 200) {
                                            paras.width = 400;
                                            paras.height = 360;
                                            viewHolder.iv_onePic.setImageBitmap(resource);
                                        } else {
                                            int width = imageWidth * 180 / imageHeight;
                                            paras.width = width * 2;
                                            paras.height = 360;
                                            viewHolder.iv_onePic.setImageBitmap(resource);
                                        }
                                    }else {
                                        paras.width = 400;
                                        paras.height = 360;
                                        viewHolder.iv_onePic.setImageBitmap(resource);
                                    }
                                }
                            });
                    viewHolder.iv_onePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With HTML present only the H5 page is tried; if that throws, the
                            // error is printed and no image browser opens as a fallback.
                            if (timeLine.materialHtml!=null && !timeLine.materialHtml.isEmpty()){
                                try {
                                    RequestUtil.toNomalH5Activity(context,timeLine.materialHtml,"猪猪虾",8);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // The browser gets the whole URL list, here a single entry, and
                                // starts at index 0.
                                Intent intent = new Intent(context, ImageBrowserActivity.class);
                                intent.putExtra("INDEX", 0);
                                intent.putStringArrayListExtra("URL", picUrls);
                                context.startActivity(intent);
                            }
                        }
                    });
                } else {
                    viewHolder.iv_onePic.setVisibility(View.GONE);
                    viewHolder.nineView.setVisibility(View.VISIBLE);
                    // This branch always has two or more pictures, so each Images entry gets a
                    // side rate of 2.0f and the same URL for its large and small address.
                    Images[] images = new Images[imgList.size()];

                    for (int i = 0; i < images.length; i++) {
                        Images image = new Images();
                        image.picAdd = picUrls.get(i);
                        image.smallPicAdd = picUrls.get(i);
                        if (images.length > 1) {
                            image.spicSideRate = 2.0f;
                        } else image.spicSideRate = 1.0f;
                        images[i] = image;
                    }
                    // pics must be an ArrayList at runtime, or this cast throws
                    // ClassCastException.
                    displayImage(viewHolder.nineView, images, (ArrayList<InterfaceManager.AppMaterialPicBean>) imgList,timeLine.materialHtml);
                }
            } else {
                viewHolder.nineView.setVisibility(View.GONE);
                viewHolder.iv_onePic.setVisibility(View.GONE);
            }

            String sendTIme = timeLine.timeStr;
            // When the time string is empty the text view is left as it was.
            if (!TextUtils.isEmpty(sendTIme)) {
                viewHolder.tv_sendtime.setText(sendTIme);
            }
            // Clears the comment views from the earlier bind first, so a recycled holder does not
            // pile up comment rows.
            viewHolder.layout_comment.removeAllViews();

            // Holds at most the entry's own text, so the loop below adds no more than one comment
            // view.
            List<String> commentList = new ArrayList<>();
            if (!TextUtils.isEmpty(timeLine.materialContent)) {
                commentList.add(timeLine.materialContent);
            }

            // Hidden on each bind, whatever the type.
            viewHolder.tv_copycomment.setVisibility(View.GONE);
            if (commentList != null && !commentList.isEmpty()) {
                // "Newcomers" and "Material" hide the comment block and its corner image, and
                // "Recommend" shows them; any other type leaves them as the previous bind set
                // them.
                if (type.equals("Newcomers")) {
                    viewHolder.layout_comment.setVisibility(View.GONE);
                    viewHolder.mivSmallAngle.setVisibility(View.GONE);
                } else if (type.equals("Material")){
                    viewHolder.layout_comment.setVisibility(View.GONE);
                    viewHolder.mivSmallAngle.setVisibility(View.GONE);
                }else if (type.equals("Recommend")){
                    viewHolder.layout_comment.setVisibility(View.VISIBLE);
                    viewHolder.mivSmallAngle.setVisibility(View.VISIBLE);
                }
                int count = commentList.size();
                // This is a 4dp spacer placed between comments.
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StringUtils.dipToPx(4));
                for (int i = 0; i < count; i++) {
                    final String commentContent = commentList.get(i);
                    if (!TextUtils.isEmpty(commentContent)) {
                        if (i > 0) {
                            viewHolder.layout_comment.addView(new View(context), lineLp);
                        }
                        // Inflated with a null parent, so the XML root's layout attributes are
                        // dropped and addView below applies default LinearLayout params.
                        View itemLayout = LayoutInflater.from(context).inflate(R.layout.view_comment, null);
                        TextView title = (TextView) itemLayout.findViewById(R.id.tv_comment);
                        TextView view = (TextView) itemLayout.findViewById(R.id.tv_copy);
                        title.setText(commentContent);
                        // Tapping a comment row copies that comment's text to the clipboard.
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StringUtils.copyToClipBoard(commentContent, context);
                            }
                        });
                        viewHolder.layout_comment.addView(itemLayout);
                    }
                }
                viewHolder.tv_copycomment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StringUtils.copyToClipBoard(timeLine.materialContent, context);
                    }
                });
            } else {
                viewHolder.layout_comment.setVisibility(View.GONE);
                viewHolder.mivSmallAngle.setVisibility(View.GONE);
            }

            viewHolder.iv_share.setText("一键分享");
            viewHolder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers this row's entry for onShareClick; the count request goes out on
                    // the tap itself, before any share target is chosen, and its result is only
                    // logged.
                    shareTimeLine = timeLine;
                    if (sharePopView != null) {
                        sharePopView.showPopView();
                        presenter.requestCountShareTimes(CLICKTYPE);
                    }
                }
            });
        }
    }

    /**
     * Caches the row's views from adapter_dayfriends; width and height get the first picture's
     * reported size when the row has a single picture.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_icon,iv_onePic,mivSmallAngle;
        public LinearLayout layout_comment;
        public NineViewGroup nineView;
        public TextView tv_sendtitle;
        public TextView tv_sendcontent;
        public TextView tv_sendtime;
        public TextView iv_share;
        public TextView tv_copycomment;
        public long height,width;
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
            iv_onePic = (ImageView) view.findViewById(R.id.onePic);
            mivSmallAngle = (ImageView) view.findViewById(R.id.iv_small_angle);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params
        // and leaves attaching to the RecyclerView.
        View view = inflater.inflate(R.layout.adapter_dayfriends, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * Gathers the downloaded files for the current share and is recreated on each onShareClick, so
     * files from an earlier share are not reused.
     */
    List<File> shareImgFiles;

    /**
     * Presenter callback for a recorded share; it only logs, and the UI does not change.
     */
    @Override
    public void CountShareTimesBack() {
        Log.e("营销素材", "分享统计提交成功");
    }

    @Override
    public void CountShareTimesError() {
        Log.e("营销素材", "分享统计提交失败");
    }

    /**
     * Tags 0 and 1 share downloaded files through wxShare, 2 and 3 hand URLs to the social share
     * library for QQ and QZONE, and 4 saves each picture. When wxShare exists, the download and
     * its progress indicator start first for every tag, and the listener acts only on tags 0 and
     * 1.
     */
    @Override
    public void onShareClick(final int tag) {
        if (wxShare != null) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showProgressMum();
            }
            shareImgFiles = new ArrayList<>();
            // The download helper returned by getInstance is given its folder, scale size and
            // listener before download is called, so each download on it uses these settings.
            ImageUtils.getInstance(context).setPicPath("/zhuzhuxia/Image/share/");
            ImageUtils.getInstance(context).setScaleSize(300);
            ImageUtils.getInstance(context).setOnDownLoadListener(new ImageUtils.OnDownLoadListener() {
                @Override
                public void onDownLoadBack(File file) {
                    shareImgFiles.add(file);
                    // The share starts only after the last file arrives. For three pictures that
                    // is the third callback. With a null picture list this never happens, so the
                    // progress stays on here.
                    if (shareTimeLine.pics != null && (shareImgFiles.size() == shareTimeLine.pics.size())) {
                        if (!((BaseActivity) context).isFinishing()) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).hideProgressMum();
                            }
                            // The share work runs in the handler's handleMessage after
                            // sendEmptyMessage(0), not inside the download callback itself.
                            ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (sharePopView != null) {
                                        sharePopView.dimiss();
                                    }
                                    if (shareImgFiles != null && !shareImgFiles.isEmpty()) {
                                        // Tag 0 sends one picture as a bitmap with scene 0 and
                                        // several as a group; tag 1 uses scene 1 or the
                                        // multi-picture path with the text. Both copy the entry
                                        // text to the clipboard, so the user can paste it into the
                                        // target app.
                                        if (tag == 0) {
                                            if (shareImgFiles.size() == 1) {
                                                Bitmap bitmap = BitmapFactory.decodeFile(shareImgFiles.get(0).getPath());
                                                wxShare.shareImage(bitmap, 0);
                                            } else {
                                                wxShare.shareMultiplePictureToFriend(context, shareImgFiles);
                                            }
                                            StringUtils.copyToClipBoard(shareTimeLine.materialContent, context);
                                        } else if (tag == 1) {
                                            if (shareImgFiles.size() == 1) {
                                                Bitmap bitmap = BitmapFactory.decodeFile(shareImgFiles.get(0).getPath());
                                                wxShare.shareImage(bitmap, 1);
                                            } else {
                                                wxShare.shareMultiplePictureToTimeLine(context, shareTimeLine.materialContent, shareImgFiles);
                                            }
                                            StringUtils.copyToClipBoard(shareTimeLine.materialContent, context);
                                        }
                                    }
                                }
                            }).sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onDownLoadError() {
                    // On a failed download the progress is hidden and the popup closed, and
                    // nothing is shared.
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
            ArrayList<String> picUrls = new ArrayList<>();
            for (int i = 0; shareTimeLine.pics != null && i < shareTimeLine.pics.size(); i++) {
                InterfaceManager.AppMaterialPicBean appMaterialPicBean = shareTimeLine.pics.get(i);
                picUrls.add(appMaterialPicBean.materialPicUrl);
            }
            ImageUtils.getInstance(context).download(getPicUrls(shareTimeLine.pics));
        }
        // Both social share paths copy the text to the clipboard before sharing, and they close
        // the popup only when the images array is non-null.
        if (tag == 2) {
            UMImage[] umImages = getSharePics(getPicUrls(shareTimeLine.pics));
            if (umImages == null) {
                ToastTools.showShort(context, "请选择分享的图片");
            } else {
                StringUtils.copyToClipBoard(shareTimeLine.materialContent, context);
                new ShareAction((Activity) context)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withMedias(umImages)
                        .share();
                sharePopView.dimiss();
            }

        } else if (tag == 3) {
            UMImage[] umImages = getSharePics(getPicUrls(shareTimeLine.pics));
            if (umImages == null) {
                ToastTools.showShort(context, "请选择分享的图片");
            } else {
                StringUtils.copyToClipBoard(shareTimeLine.materialContent, context);
                new ShareAction((Activity) context)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .withMedias(umImages)
                        .share();
                sharePopView.dimiss();
            }

        } else if (tag == 4) {
            // Saves every picture URL of the entry in order, then closes the popup.
            for (int i = 0; i < getPicUrls(shareTimeLine.pics).size(); i++) {
                SDFileHelper.savePicture(getPicUrls(shareTimeLine.pics).get(i), (Activity) context);
            }
            sharePopView.dimiss();
        }
    }

    /**
     * Fills the array in the order of shareTimeLine.pics, the same list getPicUrls reads, so each
     * slot lines up with the URL at the same index.
     */
    private UMImage[] getSharePics(List<String> urlList) {
        UMImage[] umImages = new UMImage[urlList.size()];
        for (int i = 0; shareTimeLine.pics != null && i < shareTimeLine.pics.size(); i++) {
            umImages[i] = new UMImage(context, shareTimeLine.pics.get(i).materialPicUrl);
        }
        return umImages;
    }

    /**
     * Builds the URL list from shareTimeLine.pics in order; a null picture list gives an empty
     * list.
     */
    private List<String> getPicUrls(List<InterfaceManager.AppMaterialPicBean> pics) {
        ArrayList<String> picUrls = new ArrayList<>();
        for (int i = 0; shareTimeLine.pics != null && i < shareTimeLine.pics.size(); i++) {
            InterfaceManager.AppMaterialPicBean appMaterialPicBean = shareTimeLine.pics.get(i);
            picUrls.add(appMaterialPicBean.materialPicUrl.toString());
        }
        return picUrls;
    }

    /**
     * Asks the server to combine each picture with a QR code for the user's invite code. It
     * downloads the returned addresses on success, and falls back to downloading the given
     * pictures when the body or result is missing or the call fails. With an empty base address
     * nothing is sent or downloaded.
     */
    public void requestQRPics(final ArrayList<String> pic) {
        String baseIP = AccountUtil.getBaseIp();
        if (!TextUtils.isEmpty(baseIP)) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseIP).addConverterFactory(GsonConverterFactory.create()).build();
            InterfaceManager.getQRPicReq callFunc = retrofit.create(InterfaceManager.getQRPicReq.class);
            List picParams = new ArrayList();
            String inviteCode = AccountUtil.getInviteCode();
            String url = null;
            try {
                url = DataCenterManager.Instance().get(context, "SHARE_APP_URL").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The host from the SHARE_APP_URL setting is used both in the QR address and as its ip
            // parameter, next to the account's invite code.
            String qrCodeUrl = "http://" + url + "/authorize/getCode.do?inviteCode=" + inviteCode + "&type=0&ip=" + url;
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < pic.size(); i++) {
                jsonObject.put("appType", 0);
                jsonObject.put("mainPic", pic.get(i));
                jsonObject.put("qRCode", qrCodeUrl);
                // One JSONObject is reused, but toString snapshots its fields on each pass, so
                // each list entry keeps its own mainPic.
                picParams.add(i, jsonObject.toString());
            }
            // The list goes out as one string built by List.toString, with entries in square
            // brackets separated by a comma and a space.
            Call<InterfaceManager.getQRPicResponse> call = callFunc.get(picParams.toString());
            call.enqueue(new Callback<InterfaceManager.getQRPicResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.getQRPicResponse> call, final Response<InterfaceManager.getQRPicResponse> response) {
                    if (response != null && response.body() != null && response.body().result != null) {
                        QRPic = response.body().result;
                        ImageUtils.getInstance(context).download(QRPic);
                        QRPic.clear();
                    } else {
                        ImageUtils.getInstance(context).download(pic);
                    }

                }

                @Override
                public void onFailure(Call<InterfaceManager.getQRPicResponse> call, Throwable t) {
                    t.printStackTrace();
                    ImageUtils.getInstance(context).download(pic);
                }
            });
        }
    }


    /**
     * Tells the grid how many cells to use and loads each picture into its cell with a click
     * handler. Cells past the count are cleared and made unclickable, so a reused grid shows
     * nothing from an earlier row.
     */
    private void displayImage(NineViewGroup nineView, Images[] images, ArrayList<InterfaceManager.AppMaterialPicBean> bigPics,final String materialHtml) {
        final ArrayList<String> pics = new ArrayList<>();
        for (int i = 0; i < bigPics.size(); i++) {
            InterfaceManager.AppMaterialPicBean appMaterialPicBean = bigPics.get(i);
            pics.add(appMaterialPicBean.materialPicUrl);
        }
        int count = images != null ? images.length : 0;
        nineView.setLimit(true);
        nineView.setDataCount(count);
        for (int i = 0; i < count; i++) {
            String imageUrl = images[i].smallPicAdd;
            // A null small-picture address becomes an empty string before it reaches Glide.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "";
            }
            NineViewGroup.ScaleImageView imageView = nineView.getImageView(i);
            imageView.setSpicSideRate(images[i].spicSideRate);
            imageView.setMinRate(1.0f);
            Glide.with(context).load(imageUrl).placeholder(R.drawable.img_default_contract).into(imageView);
            if (bigPics != null) {
                // Captured per cell, so the browser opens at the tapped picture; the third cell
                // opens at index 2 of the full list.
                final int finalI = i;
                nineView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (materialHtml!=null && !materialHtml.isEmpty()){
                            try {
                                RequestUtil.toNomalH5Activity(context,materialHtml,"猪猪虾",8);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            Intent intent = new Intent(context, ImageBrowserActivity.class);
                            intent.putExtra("INDEX", finalI);
                            intent.putStringArrayListExtra("URL", pics);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
        // Runs from count to the grid's child count; with five children and three pictures, cells
        // 3 and 4 are cleared.
        for (int i = count; i < nineView.getChildCount(); i++) {
            ImageCacheHelper.getInstance().loadSmallImage(nineView.getChildAt(i), null);
            nineView.getChildAt(i).setOnClickListener(null);
        }
    }

    /**
     * Zero returns an empty string. Any other value is formatted as year/month/day and 24-hour
     * time in the GMT+8 zone, and any formatting exception also yields an empty string.
     */
    public String convertTimesToDate(long millis) {
        String date = "";
        if (millis == 0) {
            return date;
        }
        try {
            TimeZone tz = TimeZone.getTimeZone("GMT+8");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(tz);
            Date myDate = new Date();
            myDate.setTime(millis);
            date = formatter.format(myDate);
        } catch (Exception ex) {
        }
        return date;
    }
}
