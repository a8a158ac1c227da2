// Stand-in for Alibaba Baichuan trade's OpenType (not served by any registry): how a page is opened.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    /**
     * Only Native here; the SDK's enum also has Auto.
     */
    Native
}
