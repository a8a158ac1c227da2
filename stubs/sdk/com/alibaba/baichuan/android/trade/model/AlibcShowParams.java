// Stand-in for Alibaba Baichuan trade's AlibcShowParams (not served by any registry): how to show a page.
// AlibcTrade's stand-in always opens the page with the system, so nothing here is kept.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public AlibcShowParams(OpenType openType, boolean clientTypeSet) {
    }
}
