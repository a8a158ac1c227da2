// Stand-in for Alibaba Baichuan trade's AlibcBasePage (not served by any registry): a page to open, by URL.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    final String url;

    AlibcBasePage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
