/*
 * Shows the stored search keywords in a list. onActivityCreated builds an adapter over the
 * keywords list. refreshHistory runs on every onResume and rebuilds that same list from the
 * GoodsSearchModel entries SharedPreferencesUtil holds under key_search. History added elsewhere
 * therefore appears when the page returns.
 */
package com.branevel.search;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.branevel.model.GoodsSearchModel;
import com.branevel.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the search screen: the keywords searched before (SharedPreferences "key_search").
 */
public class GoodsSuperSearchFragment extends BaseFragment {
    private boolean isInnerSearch;
    /**
     * The adapter wraps this exact list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<String> keywords = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public GoodsSuperSearchFragment(boolean isInnerSearch) {
        this.isInnerSearch = isInnerSearch;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_super_search);
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_search_history, keywords);
        ((ListView) getView().findViewById(R.id.list_history)).setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHistory();
    }

    public void refreshHistory() {
        keywords.clear();
        for (Object model : SharedPreferencesUtil.getInstance().getDataList(GoodsSearchActivityEx.key_search)) {
            // Every stored entry must be a GoodsSearchModel, or this cast throws.
            keywords.add(((GoodsSearchModel) model).getKeyword());
        }
        // refreshHistory is public and may run before the adapter exists. The list is still
        // filled, and the adapter built later shows it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
