/*
 * Shows the server's categories as titles in a four-column grid. onCreateView starts the category
 * request and returns the still-empty grid. When the list arrives, it is kept in cats, stored in
 * GoodsUtil, and its titles become the grid's items. Tapping cell n opens
 * GoodsSearchResultActivity with the title and catId of entry n in cats.
 */
package com.branevel.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.branevel.activity.BaseFragment;
import com.branevel.search.GoodsSearchResultActivity;

import net.InterfaceManager;

import java.util.List;

/**
 * The server's categories in a grid; a category opens its goods.
 */
public class GoodsCatFragment extends BaseFragment implements HomeRequestPresenter.CatListListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    /**
     * Null until the list arrives; onItemClick reads it by grid position.
     */
    private List<InterfaceManager.list> cats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GridView(getContext());
        gridView.setNumColumns(4);
        gridView.setOnItemClickListener(this);
        HomeRequestPresenter presenter = new HomeRequestPresenter();
        presenter.setCatListListener(this);
        presenter.getCatList();
        return gridView;
    }

    @Override
    public void onCatListBack(InterfaceManager.GetCatListResponse response) {
        cats = response.result;
        // Stored before the adapter is built, so getCatListTitle reads this list rather than the
        // defaults and, for a non-empty list, returns the titles in cats order.
        GoodsUtil.setResult(cats);
        gridView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, GoodsUtil.getCatListTitle()));
    }

    /**
     * On error the grid stays empty.
     */
    @Override
    public void onCatListError() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), GoodsSearchResultActivity.class);
        intent.putExtra("title", cats.get(position).title);
        intent.putExtra("cat", cats.get(position).catId);
        startActivity(intent);
    }
}
