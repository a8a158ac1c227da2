// Stand-in for Alibaba Baichuan trade's AlibcTradeCallback (not served by any registry): the outcome of a trade call.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(AlibcTradeResult result);

    void onFailure(int code, String msg);
}
