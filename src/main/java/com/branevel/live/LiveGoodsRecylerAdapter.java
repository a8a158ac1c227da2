/*
 * A RecyclerView adapter that binds SearchProductInfoEx items into item_live_goods cells. Each
 * cell shows the picture, title, price after coupon with the coupon value, sold count and an
 * earnings label. setData and setLogin only change fields, so callers must notify the adapter for
 * visible cells to update; binding reads isLogin each time.
 */
package com.branevel.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branevel.R;
import com.library.util.CommonFunc;

import net.InterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the two-column goods grid; the earnings show only when signed in.
 */
public class LiveGoodsRecylerAdapter extends RecyclerView.Adapter<LiveGoodsRecylerAdapter.ViewHolder> {
    private Context context;
    private List<InterfaceManager.SearchProductInfoEx> dataList = new ArrayList<>();
    private boolean isLogin;

    public LiveGoodsRecylerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<InterfaceManager.SearchProductInfoEx> list) {
        // The list is held by reference and not copied; getItemCount and binding read it directly,
        // so it must not be null.
        dataList = list;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InterfaceManager.SearchProductInfoEx item = dataList.get(position);
        Glide.with(context).load(item.pictUrl).placeholder(R.drawable.img_default_contract).into(holder.iv_goods);
        holder.tv_name.setText(item.itemTitle);
        // afterQuan goes through CommonFunc.fixText with 2 as the second argument, and quanPrice
        // with 0.
        holder.tv_price.setText("¥" + CommonFunc.fixText(item.afterQuan, 2) + "  券¥" + CommonFunc.fixText(item.quanPrice, 0));
        holder.tv_sellnum.setText("已售 " + item.soldQuantity);
        // The earnings label is hidden when not signed in, but its text is still set, so a later
        // setLogin(true) followed by a rebind shows the right amount.
        holder.tv_share.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        holder.tv_share.setText("赚¥" + CommonFunc.fixText(item.jf, 2));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the five views once per inflated cell, so binding avoids calling findViewById
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_goods;
        TextView tv_name, tv_price, tv_sellnum, tv_share;

        ViewHolder(View itemView) {
            super(itemView);
            iv_goods = (ImageView) itemView.findViewById(R.id.iv_goods);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_sellnum = (TextView) itemView.findViewById(R.id.tv_sellnum);
            tv_share = (TextView) itemView.findViewById(R.id.tv_share);
        }
    }
}
