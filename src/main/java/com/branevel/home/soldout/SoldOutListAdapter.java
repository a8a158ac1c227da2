/*
 * A ListView adapter over a list of DaySoldOutDetails that inflates item_soldout once per row view
 * and rebinds it on every getView call. setDataList and clearData only swap the list, so the
 * caller must call notifyDataSetChanged for the ListView to redraw.
 */
package com.branevel.home.soldout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branevel.R;
import com.library.util.CommonFunc;

import net.InterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of sold-out goods: picture, title, price after coupon and the time it sold out.
 */
public class SoldOutListAdapter extends BaseAdapter {
    private Context context;
    private List<InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails> dataList = new ArrayList<>();

    public SoldOutListAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails> dataList) {
        // Keeps the caller's list by reference, so later changes to that list appear once the view
        // is refreshed.
        this.dataList = dataList;
    }

    public void clearData() {
        // Swaps in a new empty list rather than clearing the old one, so a list passed earlier to
        // setDataList keeps its items.
        dataList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so each bind looks up its four views with findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_soldout, parent, false);
        }
        InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails item = dataList.get(position);
        // Glide ties the load to the ImageView, so a recycled row's earlier load is replaced, and
        // the placeholder shows while the picture loads.
        Glide.with(context).load(item.pictUrl).placeholder(R.drawable.img_default_contract).into((ImageView) convertView.findViewById(R.id.iv_goods));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.itemTitle);
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("券后¥" + CommonFunc.fixText(item.afterQuan, 2) + "  原价¥" + CommonFunc.fixText(item.discountPrice, 2));
        ((TextView) convertView.findViewById(R.id.tv_soldout_time)).setText("售罄时间 " + item.soldOutTime);
        return convertView;
    }
}
