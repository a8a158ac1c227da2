/*
 * Backs a list of material posts: each row shows the post text, one picture or a grid of pictures,
 * its update time, an optional copyable text block and a share button. getView binds rows through
 * a reused view holder, so every branch resets visibility and click listeners left over from the
 * row's previous post. Sharing runs in two steps over shared fields: a row's share button stores
 * its post in shareTimeLine and opens the popup, then the popup's choice calls onShareClick. That
 * call configures the download helper, asks the server for pictures built from each main picture
 * plus a QR code, and falls back to the post's own picture URLs. When the number of downloaded
 * files matches the post's picture count, the files go to the share helper and the text is copied
 * to the clipboard.
 */
package com.branevel.friends;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.branevel.AccountUtil;
import com.branevel.ActivityHandler;
import com.branevel.R;
import com.branevel.WXShare;
import com.branevel.activity.ImageBrowserActivity;
import com.branevel.home.SharePopView;
import com.branevel.ui.ImageCacheHelper;
import com.branevel.ui.Images;
import com.branevel.ui.NineViewGroup;
import com.branevel.widget.ShareContentView;
import com.library.util.ImageUtils;
import com.library.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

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
 * Registered as the popup's share listener in the constructor, so onShareClick is driven by the
 * popup and not by the list itself.
 */
public class DayFriendAdapterEx extends BaseAdapter implements ShareContentView.OnShareClickListener {

    private Context context;
    private List<InterfaceManager.MaterialData> dataList;
    /**
     * Chooses whether the text block is shown in getView; it is compared with equals, so it must
     * be non-null whenever a row with text is bound.
     */
    private String type;
    DisplayImageOptions optionsSmall = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.img_default_contract)
            .showImageOnFail(R.drawable.img_default_contract)
            .considerExifParams(true)
            .build();

    /**
     * Set by a row's share button and read later by onShareClick. It must be non-null before a
     * share choice arrives.
     */
    private InterfaceManager.MaterialData shareTimeLine;
    /**
     * Replaced with a new empty list on each share choice and filled by the download listener; its
     * size is compared with the post's picture count to detect completion.
     */
    List<File> shareImgFiles;

    SharePopView sharePopView;
    Drawable shareDrawable;
    private WXShare wxShare;

    /**
     * Builds the popup and the share helper once per adapter, and sizes the share icon to a 20 dp
     * square.
     */
    public DayFriendAdapterEx(Context context, String type) {
        this.context = context;
        this.type = type;
        sharePopView = new SharePopView(context);
        sharePopView.setOnShareClickListener(this);
        wxShare = new WXShare(context);
        shareDrawable = context.getResources().getDrawable(R.drawable.icon_moments_share);
        shareDrawable.setBounds(0,0, StringUtils.dipToPx(20), StringUtils.dipToPx(20));
    }

    /**
     * Keeps the caller's list itself, not a copy, so clearData empties that same list.
     */
    public void setDataList(List<InterfaceManager.MaterialData> dataList) {
        this.dataList = dataList;
    }

    /**
     * Does nothing when no list was set, and does not notify the list view itself.
     */
    public void clearData(){
        if(dataList!=null)
            dataList.clear();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setDataList is
        // called.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public InterfaceManager.MaterialData getItem(int position) {
        // Has no null check, so only positions below getCount are valid.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayFriendsViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated once per new row; later calls reuse the holder stored in the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dayfriends, null);
            viewHolder = new DayFriendsViewHolder();
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_sendtitle = (TextView) convertView.findViewById(R.id.tv_sendtitle);
            viewHolder.iv_share = (TextView) convertView.findViewById(R.id.iv_share);
            viewHolder.tv_sendcontent = (TextView) convertView.findViewById(R.id.tv_sendcontent);
            viewHolder.nineView = (NineViewGroup) convertView.findViewById(R.id.nineView);
            viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.layout_comment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
            viewHolder.tv_copycomment = (TextView) convertView.findViewById(R.id.tv_copycomment);
            viewHolder.iv_onePic = (ImageView) convertView.findViewById(R.id.onePic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DayFriendsViewHolder) convertView.getTag();
        }

        InterfaceManager.MaterialData timeLine = dataList.get(position);
        if (timeLine != null) {
            viewHolder.tv_sendtitle.setText(R.string.dayfriend_name);
            viewHolder.tv_sendcontent.setText(timeLine.materialContent);

            // 图片
            // These URLs feed the image browser for both the single-picture and the grid layout.
            List<InterfaceManager.AppMaterialPicBean> imgList = timeLine.pics;
            // Holds every picture URL in order; both the single-picture and grid click handlers
            // pass this list to the browser.
            ArrayList<String> pics=new ArrayList<>();
            for (int i=0;imgList != null && i<imgList.size();i++){
                pics.add(imgList.get(i).materialPicUrl);
            }
            // With one picture only the single image view shows; with two or more only the grid
            // shows; with none both are hidden, so a reused row shows none of its earlier images.
            if (imgList != null && imgList.size() > 0) {
                if (imgList.size() == 1) {
                    viewHolder.iv_onePic.setVisibility(View.VISIBLE);
                    viewHolder.nineView.setVisibility(View.GONE);
                    Glide.with(context)
                            .load(imgList.get(0).materialPicUrl)
                            .placeholder(R.drawable.img_default_contract).into(viewHolder.iv_onePic);

                    // The browser opens at index 0 of a one-element URL list.
                    viewHolder.iv_onePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ImageBrowserActivity.class);
                            intent.putExtra("INDEX", 0);
                            intent.putStringArrayListExtra("URL", pics);
                            context.startActivity(intent);
                        }
                    });

                } else {
                    viewHolder.iv_onePic.setVisibility(View.GONE);
                    viewHolder.nineView.setVisibility(View.VISIBLE);
                    // The same URL fills both the large and small address, so the grid and the
                    // browser load the same file.
                    Images[] images = new Images[imgList.size()];
                    for (int i = 0; i < images.length; i++) {
                        Images image = new Images();
                        image.picAdd = pics.get(i);
                        image.smallPicAdd = pics.get(i);
                        if (images.length > 1) {
                            image.spicSideRate = 2.0f;
                        } else {
                            image.spicSideRate = 1.0f;
                        }
                        images[i] = image;
                    }
                    displayImage(viewHolder.nineView, images, (ArrayList) imgList);
                }
            } else {
                viewHolder.nineView.setVisibility(View.GONE);
                viewHolder.iv_onePic.setVisibility(View.GONE);
            }

            // updateTime is turned into a string and parsed back to a long before formatting; a
            // result of 0 gives "" and the time text is left unset.
            String sendTIme = convertTimesToDate(StringUtils.valueOfLong(String.valueOf(timeLine.updateTime)));
            if (!TextUtils.isEmpty(sendTIme)) {
                // The formatted text starts with a four-digit year and a slash, so skipping five
                // characters leaves "MM/dd HH:mm:ss".
                viewHolder.tv_sendtime.setText(sendTIme.substring(5, sendTIme.length()));
            }

            //文案
            viewHolder.layout_comment.removeAllViews();
            // Holds at most one entry, the post text, so the spacer branch below is reached only
            // if more entries are added.
            List<String> commentList = new ArrayList<>();
            if (!TextUtils.isEmpty(timeLine.materialContent)) {
                commentList.add(timeLine.materialContent);
            }

            // The copy button is hidden on every bind regardless of type.
            viewHolder.tv_copycomment.setVisibility(View.GONE);
            if (commentList != null && !commentList.isEmpty()) {
                // "Newcomers" and "Material" hide the text block and "Recommend" shows it; any
                // other value keeps the visibility the reused view already had.
                if (type.equals("Newcomers")) {
                    viewHolder.layout_comment.setVisibility(View.GONE);
                } else if (type.equals("Material")) {
                    viewHolder.layout_comment.setVisibility(View.GONE);
                } else if (type.equals("Recommend")) {
                    viewHolder.layout_comment.setVisibility(View.VISIBLE);
                }
                // A 4 dp high blank view is placed before every entry except the first, separating
                // entries.
                int count = commentList.size();
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        StringUtils.dipToPx(4));
                for (int i = 0; i < count; i++) {
                    final String commentContent = commentList.get(i);
                    if (!TextUtils.isEmpty(commentContent)) {
                        if (i > 0) {
                            viewHolder.layout_comment.addView(new View(context), lineLp);
                        }
                        View itemLayout = LayoutInflater.from(context).inflate(R.layout.view_comment, null);
                        TextView title = (TextView) itemLayout.findViewById(R.id.tv_comment);
                        TextView view1 = (TextView) itemLayout.findViewById(R.id.tv_copy);
                        title.setText(commentContent);
                        // Tapping an entry copies its own text, captured as final for the
                        // listener.
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                // A post without text hides the block entirely.
                viewHolder.layout_comment.setVisibility(View.GONE);
            }

            // The post is stored before the popup opens because onShareClick, called later by the
            // popup, reads shareTimeLine rather than a row position.
            viewHolder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTimeLine = timeLine;
                    if (sharePopView != null) {
                        sharePopView.showPopView();
                    }
                }
            });
        }

        return convertView;
    }

    public class DayFriendsViewHolder {
        public ImageView iv_icon, iv_onePic;
        public TextView tv_sendtitle, iv_share;
        public TextView tv_sendcontent;
        public TextView tv_sendtime;
        public NineViewGroup nineView;
        public LinearLayout layout_comment;
        public TextView tv_copycomment;
    }

    /**
     * Sets the grid's child count, loads each picture into its child and attaches a click that
     * opens the browser at that picture's index. Children beyond the count are cleared so a reused
     * grid shows no stale images: a grid with 5 children bound to 3 pictures loads null into
     * children 3 and 4 and removes their listeners.
     */
    private void displayImage(NineViewGroup nineView, Images[] images, ArrayList<InterfaceManager.AppMaterialPicBean> bigPics) {
        // Built from bigPics rather than images, so the browser receives the full URL list in the
        // post's order.
        ArrayList<String> pics=new ArrayList<>();
        for (int i=0;i<bigPics.size();i++){
            InterfaceManager.AppMaterialPicBean appMaterialPicBean = bigPics.get(i);
            pics.add(appMaterialPicBean.materialPicUrl);
        }
        int count = images == null ? 0 : images.length;
        nineView.setLimit(true);
        nineView.setDataCount(count);
        for (int i = 0; i < count; i++) {
            String imageUrl = images[i].smallPicAdd;
            // A missing small URL becomes "" before loading.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "";
            }

            NineViewGroup.ScaleImageView imageView = nineView.getImageView(i);
            imageView.setSpicSideRate(images[i].spicSideRate);
            imageView.setMinRate(1);

            Glide.with(context).load(imageUrl).placeholder(R.drawable.img_default_contract).into(imageView);

            if (bigPics != null) {
                // Copied into a final local so each child's listener opens the browser at its own
                // position.
                final int finalI = i;
                nineView.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ImageBrowserActivity.class);
                        intent.putExtra("INDEX", finalI);
                        intent.putStringArrayListExtra("URL", pics);
                        context.startActivity(intent);

                    }
                });
            }
        }

        for (int i = count; i < nineView.getChildCount(); i++) {
            ImageCacheHelper.getInstance().loadSmallImage(nineView.getChildAt(i), null);
            nineView.getChildAt(i).setOnClickListener(null);
        }
    }


    @Override
    public void onShareClick(final int tag) {

        if (wxShare != null) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showProgressMum();
            }
            shareImgFiles = new ArrayList<>();
            // The download helper is reached through getInstance, and its path, scale size and
            // listener are set again on every share, replacing any earlier listener.
            ImageUtils.getInstance(context).setPicPath("/zhuzhuxia/Image/share/");
            ImageUtils.getInstance(context).setScaleSize(300);
            ImageUtils.getInstance(context).setOnDownLoadListener(new ImageUtils.OnDownLoadListener() {
                @Override
                public void onDownLoadBack(File f) {
                    // Called once per downloaded file; the share starts only when the file count
                    // equals the post's picture count, so a post with no picture list never
                    // reaches it.
                    shareImgFiles.add(f);

                    // 图片下载完毕
                    if(shareTimeLine.pics != null &&
                            shareImgFiles.size() == shareTimeLine.pics.size()) {
                        if (!((BaseActivity) context).isFinishing()) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).hideProgressMum();
                            }

                            // The share itself runs in the handler's handleMessage, reached by
                            // sending an empty message.
                            ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
                                @Override
                                public void handleMessage(Message msg) {

                                    if (sharePopView != null) {
                                        sharePopView.dimiss();
                                    }

                                    if (shareImgFiles != null && !shareImgFiles.isEmpty()) {
                                        // Both targets also copy the post text to the clipboard
                                        // after handing over the files.
                                        if (tag == 0) { //微信好友
                                            wxShare.shareMultiplePictureToFriend(context, shareImgFiles);
                                            StringUtils.copyToClipBoard(shareTimeLine.materialContent,context);   //复制到剪贴板
                                        } else if(tag == 1){
                                            wxShare.shareMultiplePictureToTimeLine(context, shareTimeLine.materialContent, shareImgFiles);
                                            StringUtils.copyToClipBoard(shareTimeLine.materialContent,context);   //复制到剪贴板
                                        }
                                    }
                                }
                            }).sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onDownLoadError() {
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

            // Holds the post's original picture URLs, used as the request input and as the
            // fallback download list.
            ArrayList<String> picUrls=new ArrayList<>();
            // A post without a picture list sends an empty list.
            for (int i=0;shareTimeLine.pics != null && i<shareTimeLine.pics.size();i++){
                InterfaceManager.AppMaterialPicBean appMaterialPicBean = shareTimeLine.pics.get(i);
                picUrls.add(appMaterialPicBean.materialPicUrl);
            }
            requestQRPics(picUrls);
        }
    }

    /**
     * Holds the server's picture list between assignment and the download call, then is emptied.
     */
    private List QRPic=new ArrayList();

    /**
     * Without a base address it returns before any request or download, so no download callback
     * follows and the progress indicator shown by onShareClick is not hidden here.
     */
    public void requestQRPics(final ArrayList<String> pic) {
        String baseIP= AccountUtil.getBaseIp();
        if (TextUtils.isEmpty(baseIP))
            return;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseIP).addConverterFactory(GsonConverterFactory.create()).build();
        InterfaceManager.getQRPicReq callFunc = retrofit.create(InterfaceManager.getQRPicReq.class);
        // Each element is a JSON string with appType 0, one picture URL as mainPic and the QR code
        // address built from the invite code. The list's toString joins them as one bracketed,
        // comma-separated parameter, e.g. two pictures give "[{...}, {...}]".
        List picParams=new ArrayList<>();
        String inviteCode = AccountUtil.getInviteCode();
        String qrCodeUrl="http://m.app-share.example/authorize/getCode.do?inviteCode="+inviteCode+"&type=0&ip=m.app-share.example";
        JSONObject jsonObject = new JSONObject();
        for (int i=0;i<pic.size();i++){
            jsonObject.put("appType",0);
            jsonObject.put("mainPic",pic.get(i));
            jsonObject.put("qRCode",qrCodeUrl);
            picParams.add(i,jsonObject.toString());
        }

        Call<InterfaceManager.getQRPicResponse> call = callFunc.get(picParams.toString());
        call.enqueue(new Callback<InterfaceManager.getQRPicResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.getQRPicResponse> call, Response<InterfaceManager.getQRPicResponse> response) {
                // A missing response, body or result falls back to downloading the original URLs,
                // so the share can still finish with the plain pictures.
                if (response == null || (response.body() == null) || (response.body().result==null) ) {
                    ImageUtils.getInstance(context).download(pic);
                    return;
                } else {
                    QRPic=response.body().result;
                    ImageUtils.getInstance(context).download(QRPic);
                    QRPic.clear();
                }
            }
            @Override
            public void onFailure(Call<InterfaceManager.getQRPicResponse> call, Throwable t) {
                t.printStackTrace();
                ImageUtils.getInstance(context).download(pic);
            }
        });
    }
    /**
     * The value is treated as milliseconds since the epoch. 0
     * and any formatting exception both give "", and the output is always rendered in GMT+8.
     */
    public String convertTimesToDate(long millis) {
        if (millis==0){
            return "";
        }
        String result = "";
        try {
            TimeZone tz = TimeZone.getTimeZone("GMT+8");
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            format.setTimeZone(tz);
            Date myDate = new Date();
            myDate.setTime(millis);
            result = format.format(myDate);
        } catch (Exception e) {
        }
        return result;
    }
}
