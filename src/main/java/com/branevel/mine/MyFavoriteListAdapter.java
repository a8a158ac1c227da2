/*
 * Backs a favourites list where each row shows a picture, a title, a price and a selection icon.
 * Selection is kept as positions in the selected set, so it is tied to row order, not to items.
 * setDataList leaves the set as it is, while setAllSelect and setAllSelectCancel clear it. Each
 * tap toggles the row's position, redraws the list and reports through the
 * NoScrollGridViewCallBack item callback.
 */
package com.branevel.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.ui.ImageCacheHelper;
import com.branevel.widget.NoScrollGridViewCallBack;
import com.library.util.CommonFunc;

import net.InterfaceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The favourites, one row each with a selection mark; a tap flips the mark and tells the
 * ItemCallBack of NoScrollGridViewCallBack (whether the item was selected before, its position).
 */
public class MyFavoriteListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * setDataList replaces this list; it starts empty so getCount is 0 before any data arrives.
     */
    private List<InterfaceManager.MyFavoriteInfo> dataList = new ArrayList<>();
    /**
     * Holds positions, not items: after setDataList the same indices stay marked for whatever rows
     * now sit there.
     */
    private final Set<Integer> selected = new HashSet<>();

    public MyFavoriteListAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<InterfaceManager.MyFavoriteInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * With true it marks every index from 0 to size-1, so three items give {0, 1, 2}; with false
     * the set is left empty.
     */
    public void setAllSelect(boolean allSelect) {
        selected.clear();
        for (int i = 0; allSelect && i < dataList.size(); i++) {
            selected.add(i);
        }
    }

    /**
     * Clears every mark; the argument does not change this.
     */
    public void setAllSelectCancel(boolean cancel) {
        selected.clear();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses recycled rows. Every field and the click listener are set again below, so nothing
        // from the row's earlier position carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myfavorite, parent, false);
        }
        final InterfaceManager.MyFavoriteInfo info = dataList.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_select)).setImageResource(selected.contains(position) ? R.drawable.img_collect_selected : R.drawable.img_collect_nomal);
        ImageCacheHelper.getInstance().loadSmallImage(convertView.findViewById(R.id.iv_pic), info.pictUrl);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(info.itemTitle);
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("¥" + CommonFunc.fixText(info.afterQuan, 2));
        // The listener captures the final position and info of this call, so a recycled row always
        // reports the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns whether the position was there, which gives the toggle in one
                // lookup: a selected row is unmarked and an unselected one is marked.
                boolean wasSelected = selected.remove(position);
                if (!wasSelected) {
                    selected.add(position);
                }
                notifyDataSetChanged();
                // Passes the state before the tap, so true means the item has just been
                // deselected.
                NoScrollGridViewCallBack.getmItemCallBack().itemCall(wasSelected, position, info);
            }
        });
        return convertView;
    }
}
