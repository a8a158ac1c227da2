/*
 * Splits a product list into ViewPager pages of up to three items each and builds one
 * GoodsDailyView per page holding that page's slice. setDataList has to be called before the pager
 * requests items, because instantiateItem reads the list without a null check.
 */
package com.branevel.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.InterfaceManager;

public class GoodsDailyPagerAdapter extends PagerAdapter {
    private Context context;// 上下文
    private static final int COUNT_PAGER = 3;//页面布局中要  放几个 产品布局

    private List<InterfaceManager.SearchProductInfo> dataList;

    public GoodsDailyPagerAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<InterfaceManager.SearchProductInfo> dataList) {
        this.dataList = dataList;
    }

    // 返回多少个视图
    @Override
    public int getCount() {
        double count = 0;
        if(dataList != null) {

            int size = dataList.size();
            // Ceiling division by COUNT_PAGER, so a partial last group still gets a page: 7 gives 3,
            // 6 gives 2, 0 gives 0.
            count = size % COUNT_PAGER != 0 ? size / COUNT_PAGER + 1 : size / COUNT_PAGER;
        }
        return (int) count;

    }

    // 是否是同一个视图
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // 销毁一个View/从一个viewgroup中移除View,也是通过container进行移除，例如ViewPager的子部件
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast matches instantiateItem, which returns the GoodsDailyView itself as the page
        // key, so isViewFromObject can compare the two by identity.
        container.removeView((GoodsDailyView) object);
    }

    // 该函数用于实例化一个view，并加载到container中
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
         GoodsDailyView dailyView = new GoodsDailyView(context);
         // A page takes a full slice only when three items fit before the list's end; otherwise it
         // runs to the end. For example, with 7 items, page 2 gets subList(6, 7).
         if(position* COUNT_PAGER + COUNT_PAGER<dataList.size()){
             dailyView.setData(dataList.subList(position* COUNT_PAGER, position* COUNT_PAGER + COUNT_PAGER));
         }else {
             dailyView.setData(dataList.subList(position* COUNT_PAGER, dataList.size()));
         }

        container.addView(dailyView);
        return dailyView;
    }
}
