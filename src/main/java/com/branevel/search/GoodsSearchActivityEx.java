/*
 * Drives a search screen with two pages, inner and super search, a platform selector, live keyword
 * suggestions and an offer to search with clipboard text. Typed text is debounced and sent to
 * GoodsSearchPresenter, whose results come back through onSuccess and fill the suggestion list
 * shown by MySearchAdapter. Every search path (keyboard search key, search button, suggestion tap,
 * clipboard pop view) ends in requestSearch, which opens GoodsSearchResultActivity and saves the
 * keyword to a history stored in SharedPreferencesUtil under key_search. The isInnerSearch flag,
 * kept in step with the selected tab or page, travels with each search request.
 */
package com.branevel.search;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.alibaba.fastjson.JSONArray;
import com.branevel.ActivityHandler;
import com.branevel.R;
import com.branevel.home.RequestUtil;
import com.branevel.model.GoodsSearchModel;
import com.branevel.util.SharedPreferencesUtil;
import com.branevel.util.StatusBarCompat;
import com.branevel.widget.StockDatePopModel;
import com.branevel.widget.StockDatePopView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.library.util.ToastTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class GoodsSearchActivityEx extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, ActivityHandler.ActivityHandlerListener, GoodsSearchPresenter.OnSuperSearchListener {
    /**
     * Not assigned in the shown code; suggestions are shown in mList_to_result instead.
     */
    public ListView mSearchList;
    private TextView line_inner, line_super;
    /**
     * platformNames and platformValues are parallel, and platformIndex indexes into both. The
     * selected index comes from the pop view's model.
     */
    private final String[] platformNames = {"淘宝", "京东", "拼多多", "蘑菇街", "苏宁"};
    private final int[] platformValues = {0, 1, 2, 3, 4};
    private int platformIndex = 0;
    private TextView inner_search, super_search, tv_search;
    private ImageView mIv_back, iv_clear;// 顶部状态栏的返回键
    private TextView mTv_title;// 顶部状态栏的标题

    private TextView mTv_help_to_use;// 顶部右侧的帮助入口
    private RelativeLayout mRv_title_layout;// 顶部状态栏布局
    ViewPager viewpager;
    GoodsSearchAdapter mAdapter;
    /**
     * Keywords waiting to be written by addToLocal; it is cleared only after a merge with a stored
     * list.
     */
    private List<GoodsSearchModel> historyList;
    /**
     * True while the first page is selected; sent to the result activity as the "isInnerSearch"
     * extra.
     */
    public boolean isInnerSearch = true;

    public static GoodsSearchActivityEx newInstance() {
        return new GoodsSearchActivityEx();
    }

    private EditText tv_search_keyword;
    /**
     * Shared by reference with mSearchListAdapter, so showSearchResult changes it in place with
     * clear and addAll rather than replacing it.
     */
    private List<String> mSearchResultLists = new ArrayList<>();
    private MySearchAdapter mSearchListAdapter;
    private SearchClipPopView clipPopView;
    /**
     * Holds the text read by the last checkClip run.
     */
    private String clipString = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_supersearch);

        hideNavigationBar(true);
        setTitle("超级搜索");
        mAdapter = new GoodsSearchAdapter(getSupportFragmentManager());
        initView();
        StatusBarCompat.fullScreen(this);
        // Runs after initView because mRv_title_layout is assigned there; the status bar height
        // becomes top padding so the title bar clears the full-screen status bar.
        mRv_title_layout.setPadding(0, getStatusBarHeight(this), 0, 0);
        // The presenter is created before editTextChange subscribes, because every debounced text
        // event after that calls it.
        presenter = new GoodsSearchPresenter();
        presenter.setSuperSearchlistener(GoodsSearchActivityEx.this);
        editTextChange();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {

        inner_search = findViewById(R.id.inner_search);
        super_search = findViewById(R.id.super_search);

        line_inner = findViewById(R.id.line_inner);
        line_super = findViewById(R.id.line_super);

        mIv_back = findViewById(R.id.iv_back);
        mTv_title = findViewById(R.id.tv_title);
        mTv_help_to_use = findViewById(R.id.tv_help_to_use);
        mRv_title_layout = findViewById(R.id.rv_title_layout);
        // The suggestion list; it starts hidden or shown according to the layout and is toggled by
        // editTextChange and showSearchResult.
        mList_to_result = findViewById(R.id.list_search_result);

        inner_search.setOnClickListener(this);
        super_search.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
        mTv_help_to_use.setOnClickListener(this);
        mTv_title.setText("超级搜索");
        viewpager = findViewById(R.id.in_viewpager);
        viewpager.setAdapter(mAdapter);
        viewpager.setCurrentItem(0);
        // Only the inner tab underline is made visible here, matching the pager's start on page 0.
        line_inner.setVisibility(View.VISIBLE);
        viewpager.addOnPageChangeListener(this);


        tv_search_keyword = findViewById(R.id.tv_search_keyword);
        tv_search = findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        iv_clear = findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        tv_search_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field holds text, so iv_clear taps in
                // onClick always have something to erase.
                String textContent = tv_search_keyword.getText().toString();
                if (!TextUtils.isEmpty(textContent)) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });

        tv_search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 使用当前选中的平台
                    String platform = platformNames[platformIndex];
                    String keyword = tv_search_keyword.getText().toString();
                    requestSearch(keyword, platform);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.nice_spinner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers the short gap before stockDatePopView is created a few
                // lines below.
                if (stockDatePopView != null) stockDatePopView.showPopView(view);
            }
        });
        stockDatePopView = new StockDatePopView(this);
        stockDatePopView.setData(platformNames, platformValues);
        stockDatePopView.setOnDateClickListener(new com.branevel.widget.StockDatePopView.OnDateClickListener() {
            @Override
            public void onDateItemClick(StockDatePopModel model) {
                // The selector's label and platformIndex are updated together, so the text shown
                // matches the platform later used by the search button and keyboard search.
                TextView textView = findViewById(R.id.spinner_text);
                textView.setText(model.getShowString());
                platformIndex = model.getIndex();
            }
        });
        // Marks the option at platformIndex (initially the first) as selected in the pop view.
        stockDatePopView.setSelectOption(platformIndex);

        mSearchListAdapter = new MySearchAdapter(this, mSearchResultLists);
        mList_to_result.setAdapter(mSearchListAdapter);
        mList_to_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes mSearchResultLists, the same list the adapter
                // displays, so position i is the text on that row.
                if (mSearchResultLists != null) {
                    // A suggestion tap always searches with the first platform in platformNames,
                    // whatever the selector shows.
                    requestSearch(mSearchResultLists.get(i), platformNames[0]);
                }
            }
        });

    }


    private StockDatePopView stockDatePopView;
    private ListView mList_to_result;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Tab styling and isInnerSearch follow the page the pager settles on.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            switch (viewpager.getCurrentItem()) {
                // PAGE_ONE and PAGE_TWO match pager positions 0 and 1, the same indexes onClick
                // passes to setCurrentItem.
                case PAGE_ONE:
                    clearSelected();
                    line_inner.setVisibility(View.VISIBLE);
                    inner_search.setTextColor(Color.parseColor("#ff3b42"));
                    isInnerSearch = true;
                    // The fragment adapter is refreshed after isInnerSearch changes so its pages
                    // can pick up the new mode.
                    mAdapter.notifyDataSetChanged();
                    break;
                case PAGE_TWO:
                    clearSelected();
                    line_super.setVisibility(View.VISIBLE);
                    super_search.setTextColor(Color.parseColor("#ff3b42"));
                    isInnerSearch = false;
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.inner_search:
                // Tab taps repeat the styling done for pager swipes and also move the pager, so
                // both ways of switching leave the same state.
                clearSelected();
                line_inner.setVisibility(View.VISIBLE);
                inner_search.setTextColor(Color.parseColor("#ff3b42"));
                viewpager.setCurrentItem(0);
                isInnerSearch = true;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.super_search:
                clearSelected();
                line_super.setVisibility(View.VISIBLE);
                super_search.setTextColor(Color.parseColor("#ff3b42"));
                viewpager.setCurrentItem(1);
                isInnerSearch = false;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_help_to_use:
                // 跳转到超级搜索帮助页面
                toH5Activity("http://www.search-help.example/superSearchHelp.html");
                break;
            case R.id.iv_back:
            case R.id.navigation_back:
                finish();
                break;
            default:
                break;
        }
        // The search and clear views are checked by reference after the id switch; neither id is
        // handled in the switch, so these branches run on their own.
        if (view == tv_search) {

            String platform = platformNames[platformIndex];
            String keyword = null;
            // platformNames holds no null entries, so the keyword is always read here and
            // requestSearch decides whether it is empty.
            if (platform != null) {
                keyword = tv_search_keyword.getText().toString();
            }
            requestSearch(keyword, platform);
        } else if (view == iv_clear) {
            if (tv_search_keyword != null) {
                tv_search_keyword.setText("");
            }
        }

    }

    private void toH5Activity(String url) {
        RequestUtil.toNomalH5Activity(this, url, "超级搜索", 14);
    }

    private void requestSearch(String keyword, final String platform) {
        // An empty or null keyword only shows a toast; nothing is started, saved or cleared.
        if (TextUtils.isEmpty(keyword)) {
            ToastTools.showShort(GoodsSearchActivityEx.this, "请输入关键词");
        } else {
            // 跳转到搜索结果页
            Intent intent = new Intent(GoodsSearchActivityEx.this, GoodsSearchResultActivity.class);
            // The result activity receives the keyword as "title", the platform name as "platform"
            // and the current mode as "isInnerSearch".
            intent.putExtra("title", keyword);
            intent.putExtra("platform", platform);
            intent.putExtra("isInnerSearch", isInnerSearch);
            startActivity(intent);
            saveSearchHistory(keyword);
            GoodsSuperSearchFragment goodsSuperSearchFragment = new GoodsSuperSearchFragment(isInnerSearch);
            goodsSuperSearchFragment.refreshHistory();

            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard is replaced with an empty plain-text clip after a search, so a later
            // checkClip reads empty text and returns without offering the same content again.
            ClipData mClipData = ClipData.newPlainText("Label", "");
            cm.setPrimaryClip(mClipData);
        }
    }

    public static final String key_search = "key_search";

    /**
     * Adds keyword to the history stored under key_search.
     */
    public void addToLocal(String keyword) {
        // historyList is created on first use and can carry keywords over from an earlier call
        // whose stored list came back null.
        if (historyList == null) {
            historyList = new ArrayList<GoodsSearchModel>();
        }
        historyList.add(new GoodsSearchModel(keyword));
        List<GoodsSearchModel> localList = new ArrayList<GoodsSearchModel>();
        try {
            // If reading the stored list throws, the exception is ignored and localList stays the
            // empty list created above, so the history is rebuilt from historyList alone.
            localList = (List<GoodsSearchModel>) SharedPreferencesUtil.getInstance().getDataList(key_search);
        } catch (Exception e) {
        }
        if (localList != null) {
            boolean isRepeat = false;
            for (int i = 0; i < localList.size(); i++) {
                // Stored entries with empty keywords are skipped during the match.
                if (!TextUtils.isEmpty(localList.get(i).getKeyword()) && localList.get(i).getKeyword().equalsIgnoreCase(keyword)) {
                    isRepeat = true;
                    break;
                }
            }
            // A keyword already stored (compared ignoring case) is not added again; a new one
            // goes first, so the list stays newest-first. For example, stored [b, a] plus new c
            // gives [c, b, a].
            if (!isRepeat) {
                localList.addAll(0, historyList);
            }
            // The stored list is written back and historyList emptied even when the keyword was a
            // duplicate, so a duplicate leaves the saved history unchanged.
            SharedPreferencesUtil.getInstance().setDataList(key_search, localList);
            historyList.clear();
        } else {
            // With no stored list, historyList itself is written and is not cleared, so its
            // keywords are still present on the next call.
            SharedPreferencesUtil.getInstance().setDataList(key_search, historyList);
        }
    }

    private void saveSearchHistory(String keyword) {
        addToLocal(keyword);
    }

    /**
     * Resets both tabs to the unselected look (no underline, grey text); callers then highlight
     * one tab.
     */
    private void clearSelected() {
        line_inner.setVisibility(View.GONE);
        line_super.setVisibility(View.GONE);
        super_search.setTextColor(Color.parseColor("#333333"));
        inner_search.setTextColor(Color.parseColor("#333333"));
    }

    public static final int PAGE_ONE = 0;
    public static final int PAGE_TWO = 1;

    @Override
    public void handleMessage(Message message) {

    }

    public void checkClip() {
        // The check runs 1500 ms after this call on the ActivityHandler instance, not immediately.
        ActivityHandler.getInstance(GoodsSearchActivityEx.this).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure while reading the clipboard is only logged; clipString then keeps
                    // the value from the previous run.
                    clipString = getClipString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String preSearchString = SharedPreferencesUtil.getInstance().getString("CLIP_CONTENT");
                // The offer is skipped for empty text, text longer than 100 characters, or text
                // equal to the value stored as "CLIP_CONTENT". For example, a 120-character clip
                // is never offered.
                if (TextUtils.isEmpty(clipString) || clipString.length() > 100 || clipString.equals(preSearchString)) {
                    return;
                }

                // The pop view and its listener are created once and reused by later checks.
                if (clipPopView == null) {
                    clipPopView = new SearchClipPopView(GoodsSearchActivityEx.this);
                    clipPopView.setOnClipClickListener(new SearchClipPopView.onClipClickListener() {
                        @Override
                        public void onClipClick(String content, String plat) {
                            // Choosing the clip puts it into the search field and then searches it
                            // with the platform the pop view returns.
                            if (tv_search_keyword != null) {
                                tv_search_keyword.setText(content);
                                requestSearch(content, plat);
                            }
                        }
                    });
                }
                try {
                    clipPopView.showClipContent(clipString);
                    clipPopView.showPopView(getWindow().getDecorView());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("GoodsSearchActivityEx", "CheckClip");
                }

            }
        }, 1500);
    }

    private String getClipString() {
        // Returns "" when there is no primary clip or every item has empty text.
        String text = "";
        ClipboardManager cbm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cbm.getPrimaryClip();
        if (clipData != null) {
            ClipData.Item item;
            int count = clipData.getItemCount();
            Log.d("ClipDebug", "ClipboardManager----count=" + count);
            // Items are scanned in order and the loop stops at the first non-empty text, so a clip
            // holding ["", "abc"] returns "abc".
            for (int i = 0; i < count; i++) {
                item = clipData.getItemAt(i);
                if (item != null) {
                    text = item.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        break;
                    }

                    // Only reached for items whose text is empty.
                    Log.d("ClipDebug", "ClipboardManager----item=" + item.getText().toString());
                }
            }
        }
        return text;
    }

    private GoodsSearchPresenter presenter;

    @Override
    public void onSuccess(JSONArray model) {
        // Builds one suggestion per array element from the text before its first comma, minus that
        // text's first character. For example, an element whose toString is "xshoes,3" splits to
        // ["xshoes", "3"] and yields "shoes".
        ArrayList<String> lists = new ArrayList<>();
        for (int i = 0; i < model.size(); i++) {
            Object object=model.get(i);
            String[] keywords=object.toString().split(",");
            StringBuffer stringBuffer=new StringBuffer(keywords[0]);
            lists.add(stringBuffer.substring(1,stringBuffer.length()));
        }
        // Hands the suggestions to showSearchResult, which also makes the list visible.
        showSearchResult(lists);
    }

    @Override
    public void onFail() {

    }

    public void showSearchResult(List<String> mLists) {
        // A null list leaves the current suggestions and the list's visibility unchanged.
        if (mLists != null) {
            mSearchResultLists.clear();
            mSearchResultLists.addAll(mLists);
            mSearchListAdapter.notifyDataSetChanged();
            mList_to_result.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapts a list of strings to rows of item_listview_search; the list passed in is kept as is,
     * so changes made to it show after notifyDataSetChanged.
     */
    public class MySearchAdapter extends BaseAdapter {

        private Context context;
        private List<String> mListResults;

        public MySearchAdapter(Context context, List<String> lists) {
            this.context = context;
            mListResults = lists;
        }


        @Override
        public int getCount() {
            return mListResults.size();
        }

        @Override
        public Object getItem(int i) {
            return mListResults.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are the row positions.
            return i;
        }


        @SuppressLint("ResourceType")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
            // reuse the cached views and only their text is reset.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_listview_search, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.mTv_content = view.findViewById(R.id.tv_result_search);
                viewHolder.mV_content_line = view.findViewById(R.id.v_result_search_line);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.mTv_content.setText(mListResults.get(i));

            return view;
        }

        class ViewHolder {
            TextView mTv_content;
            View mV_content_line;
        }
    }

    private void editTextChange() {
        // Text changes are debounced by 300 ms and handled on the main thread, so fast typing
        // triggers one suggestion request after the user pauses.
        RxTextView.textChangeEvents(tv_search_keyword).debounce(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<TextViewTextChangeEvent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
                // The field's current text is read again rather than taken from the event; an
                // empty field hides the suggestion list and sends no request.
                if (tv_search_keyword.getText().toString().isEmpty()) {
                    mList_to_result.setVisibility(View.GONE);
                } else {
                    // Results arrive later through the OnSuperSearchListener callbacks, onSuccess
                    // or onFail.
                    presenter.getSuperSearchKeywords(tv_search_keyword.getText().toString());
                }
            }
        });
    }
}
