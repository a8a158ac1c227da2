// Stand-in for Alibaba Baichuan trade's AlibcPage (not served by any registry): a page given by its URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {
    public AlibcPage(String url) {
        super(url);
    }
}
