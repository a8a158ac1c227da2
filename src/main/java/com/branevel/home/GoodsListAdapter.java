/*
 * A ListView adapter that reuses the RecyclerView-style GoodsCatFragmentExAdapter to build and
 * bind its rows. It keeps the list it counts from and the inner adapter's list as the same object,
 * so positions match. Each row view carries its holder as its tag, so a recycled view can be bound
 * again without being rebuilt.
 */
package com.branevel.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.InterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods rows of the category, ranking and linked lists; each row is built and bound as
 * GoodsCatFragmentExAdapter does it.
 */
public class GoodsListAdapter extends BaseAdapter {
    private final GoodsCatFragmentExAdapter rows;
    private List<InterfaceManager.SearchProductInfoEx> dataList = new ArrayList<>();

    public GoodsListAdapter(Context context) {
        rows = new GoodsCatFragmentExAdapter(context);
        rows.setData(dataList);
    }

    public void setDataList(List<InterfaceManager.SearchProductInfoEx> list) {
        // Both adapters must get the same list, since getCount reads dataList while binding reads
        // the inner adapter's list; the list is held by reference, so later changes to it show
        // after notifyDataSetChanged.
        dataList = list;
        rows.setData(list);
    }

    public void clearData() {
        setDataList(new ArrayList<InterfaceManager.SearchProductInfoEx>());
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
        // A recycled row already carries its holder as its tag; a new row is created with view
        // type 0.
        GoodsCatFragmentExAdapter.ViewHolder holder = convertView == null
                ? rows.onCreateViewHolder(parent, 0) : (GoodsCatFragmentExAdapter.ViewHolder) convertView.getTag();
        holder.itemView.setTag(holder);
        rows.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
