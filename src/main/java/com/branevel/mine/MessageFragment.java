/*
 * Lists the server's messages of one type in a ListView. newInstance stores the type in the
 * fragment arguments, and onCreateView finds the list and calls getData. getData requests
 * MessageReq with the current UID and that type. It then fills the list through a SimpleAdapter
 * keyed by title, content and time. Create pages through newInstance, because getData reads the
 * "type" argument.
 */
package com.branevel.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.library.util.ToastTools;

import net.MineInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A message page: the server's messages of one type ("platform" or "personal").
 */
public class MessageFragment extends Fragment {
    private ListView listView;

    /**
     * The type goes into the arguments Bundle because the system keeps arguments when it recreates
     * the fragment, while constructor fields would be lost.
     */
    public static MessageFragment newInstance(String type) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        listView = (ListView) view.findViewById(R.id.message_list);
        // Runs on every view creation, so each time the page's view is rebuilt the list is fetched
        // again.
        getData();
        return view;
    }

    private void getData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineInterface.MessageReq req = retrofit.create(MineInterface.MessageReq.class);
        req.get(AccountUtil.getUID(), getArguments().getString("type")).enqueue(new Callback<MineInterface.MessageResponse>() {
            @Override
            public void onResponse(Call<MineInterface.MessageResponse> call, Response<MineInterface.MessageResponse> response) {
                // The reply may arrive after the fragment has left its activity. With no context
                // the adapter can't be built, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                // An absent body or result leaves rows empty, so an adapter is still set and the
                // list simply shows no items.
                List<Map<String, String>> rows = new ArrayList<>();
                if (response.body() != null && response.body().result != null) {
                    for (MineInterface.MessageResponse.MessageInfo info : response.body().result) {
                        Map<String, String> row = new HashMap<>();
                        row.put("title", info.title);
                        row.put("content", info.content);
                        row.put("time", info.time);
                        rows.add(row);
                    }
                }
                // The key array and the view id array pair up by index: title goes to tv_title,
                // content to tv_content and time to tv_time.
                listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.item_message,
                        new String[]{"title", "content", "time"}, new int[]{R.id.tv_title, R.id.tv_content, R.id.tv_time}));
            }

            @Override
            public void onFailure(Call<MineInterface.MessageResponse> call, Throwable t) {
                // Same detached-fragment guard as in onResponse, since a toast needs the activity
                // as its context.
                if (getActivity() != null) {
                    ToastTools.showShort(getActivity(), "请求失败");
                }
            }
        });
    }
}
