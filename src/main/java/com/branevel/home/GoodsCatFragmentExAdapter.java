/*
 * Binds goods search results into RecyclerView rows showing picture, coupon status badge, platform
 * label, title, coupon value, prices and sold count. A share button appears for a logged-in proxy
 * account and opens the share screen; tapping the row opens the detail screen and saves the
 * product through DataCenterManager. setData keeps the caller's list object, so the caller must
 * notify the adapter after changing it.
 */
package com.branevel.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branevel.AccountUtil;
import com.branevel.R;
import com.branevel.activity.CreateShareActivity;
import com.branevel.goodsdetail.GoodsDetailActivityEx;
import com.library.util.CommonFunc;

import java.util.ArrayList;
import java.util.List;

import net.DataCenterManager;
import net.InterfaceManager;

public class GoodsCatFragmentExAdapter extends RecyclerView.Adapter<GoodsCatFragmentExAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    private Context context;
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<InterfaceManager.SearchProductInfoEx>();
    /**
     * Read once at construction; setLogin changes it, and rows bound after that show or hide the
     * share button to match.
     */
    private boolean isLogin;

    public GoodsCatFragmentExAdapter(Context context) {
        this.context = context;
        isLogin = AccountUtil.isLogin();
    }

    public void setLogin(boolean flag) {
        isLogin = flag;
    }

    public void setData(List<InterfaceManager.SearchProductInfoEx> list) {
        // The list must not be null, since getItemCount and onBindViewHolder call it directly.
        allDataList = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not looked at.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_goodslist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions index allDataList directly, with no header offset.
        final InterfaceManager.SearchProductInfoEx searchProductInfo = allDataList.get(position);

        // The badge shows only for couponStatus 3, with its image chosen by GoodsUtil; any other
        // status hides it, which also clears a badge left on a recycled row.
        if (searchProductInfo.couponStatus == 3) {
            holder.iv_status.setVisibility(View.VISIBLE);
            Glide.with(context).load(GoodsUtil.getGoodsStatusRid(false, searchProductInfo.couponStatus)).asBitmap()
                    .into(holder.iv_status);
        } else {
            holder.iv_status.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams layoutParams = holder.iv_goods.getLayoutParams();
        holder.iv_goods.setLayoutParams(layoutParams);

        Glide.with(context).load(searchProductInfo.pictUrl).into(holder.iv_goods);

        // A null business name hides the label. Otherwise the background comes from the matching
        // name, and a name outside the six checked leaves the background as it was.
        String businessName = GoodsUtil.getGoodsBusinessName(searchProductInfo.isMall, searchProductInfo.productType);
        if(businessName == null){
            holder.iv_business.setVisibility(View.GONE);
        }else {
            holder.iv_business.setVisibility(View.VISIBLE);
        }
        if(searchProductInfo.productType!=null && businessName != null){
            if(businessName.equals("淘宝")){
                holder.iv_business.setBackgroundResource(R.drawable.icon_taobao);
            }else  if(businessName.equals("拼多多")){
                holder.iv_business.setBackgroundResource(R.drawable.icon_pdd);
            }else  if(businessName.equals("天猫")){
                holder.iv_business.setBackgroundResource(R.drawable.icon_taobao);
            }else  if(businessName.equals("京东")){
                holder.iv_business.setBackgroundResource(R.drawable.icon_jd);
            }else  if(businessName.equals("蘑菇街")){
                holder.iv_business.setBackgroundResource(R.drawable.icon_mogu);
            }else  if(businessName.equals("苏宁")){
                holder.iv_business.setBackgroundResource(R.drawable.icon_suning);
            }

        }

        // itemTitle is shown after an ideographic space (U+3000); when it is empty, shortTitle is
        // shown without that prefix.
        if (!TextUtils.isEmpty(searchProductInfo.itemTitle)) {
            if("pdd".equals(searchProductInfo.productType)||"mgj".equals(searchProductInfo.productType)){
                holder.tv_name.setText( "\u3000"+searchProductInfo.itemTitle);
            }else{
                holder.tv_name.setText( "\u3000"+searchProductInfo.itemTitle);
            }

        } else {
            holder.tv_name.setText(searchProductInfo.shortTitle);
        }

        holder.tv_price_paper.setText("券¥" + CommonFunc.fixText(searchProductInfo.quanPrice, 0));

        // The share button needs both a login and a proxy account; the earning text is set for any
        // logged-in user, even when the button stays hidden.
        if (isLogin) {
            //显示分享按钮
            if (AccountUtil.isProxy()) {
                holder.layout_share.setVisibility(View.VISIBLE);
            } else {
                holder.layout_share.setVisibility(View.GONE);
            }
            holder.tv_share.setText("赚¥" + CommonFunc.fixText(searchProductInfo.jf, 2));
        }else {
            holder.layout_share.setVisibility(View.GONE);
        }
        holder.layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at tap time, and an empty productType is sent as tb, the
                // same default used for the detail screen.
                if (AccountUtil.checkLogin(context)) {
                    Intent intent = new Intent();
                    intent.setClass(context, CreateShareActivity.class);
                    intent.putExtra("searchFlag", searchProductInfo.searchFlag);
                    intent.putExtra("itemId", searchProductInfo.itemId);
                    if (!TextUtils.isEmpty(searchProductInfo.productType)) {
                        intent.putExtra("productType", searchProductInfo.productType);
                    } else {
                        intent.putExtra("productType", "tb");
                    }
                    context.startActivity(intent);
                }
            }
        });

        holder.tv_price.setText("¥" + CommonFunc.fixText(searchProductInfo.afterQuan, 2));
        holder.tv_originalprice.setText("¥" + CommonFunc.fixText(searchProductInfo.discountPrice, 2));
        holder.tv_originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_sellnum.setText("已售 " + String.valueOf(searchProductInfo.soldQuantity));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turntoDetail(searchProductInfo);
            }
        });
    }

    /**
     * Opens the detail screen with the same id fields as the share button plus couponStatus, then
     * saves the product in DataCenterManager. context must be an Activity because of the cast.
     */
    private void turntoDetail(InterfaceManager.SearchProductInfoEx searchProductInfo) {
        Intent intent = new Intent(context, GoodsDetailActivityEx.class);
        ((Activity)context).getIntent().getStringExtra("type");
        intent.putExtra("searchFlag", searchProductInfo.searchFlag);
        intent.putExtra("itemId", searchProductInfo.itemId);
        if (!TextUtils.isEmpty(searchProductInfo.productType)) {
            intent.putExtra("productType", searchProductInfo.productType);
        } else {
            intent.putExtra("productType", "tb");
        }
        intent.putExtra("couponStatus", searchProductInfo.couponStatus);
        context.startActivity(intent);
        DataCenterManager.Instance().saveProductInfo(searchProductInfo);
    }




    @Override
    public int getItemCount() {
        return allDataList.size();
    }


    /**
     * Looks up each row view once per holder; the ids must exist in adapter_goodslist.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_status;
        public ImageView iv_goods;
        public TextView iv_business;
        public TextView tv_name;
        public TextView tv_price_paper;
        public TextView tv_share;
        public FrameLayout layout_share;
        public ImageView iv_share;
        public TextView tv_price;
        public TextView tv_originalprice;
        public TextView tv_sellnum;


        public ViewHolder(View itemView) {
            super(itemView);

            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            iv_goods = (ImageView) itemView.findViewById(R.id.iv_goods);
            iv_business = (TextView) itemView.findViewById(R.id.iv_business);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price_paper = (TextView) itemView.findViewById(R.id.tv_price_paper);
            tv_share = (TextView) itemView.findViewById(R.id.tv_share);
            layout_share = (FrameLayout) itemView.findViewById(R.id.layout_share);
            iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_originalprice = (TextView) itemView.findViewById(R.id.tv_originalprice);
            tv_sellnum = (TextView) itemView.findViewById(R.id.tv_sellnum);

        }
    }


}
