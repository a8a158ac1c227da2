// Stand-in for Alibaba Baichuan trade's AlibcTradeResult (not served by any registry): a finished trade.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
