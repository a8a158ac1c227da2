/*
 * Two parallel arrays: the tab shown at an index sends the type code at the same index, so both
 * arrays must keep the same length and order.
 */
package com.branevel;

/**
 * The platform filter of the goods lists: names shown and the type codes sent.
 */
public class GoodsContants {
    public static final String[] tabs = {"全部", "淘宝", "京东", "蘑菇街", "拼多多", "苏宁"};
    public static final String[] tabValues = {"all", "tb", "jd", "mgj", "pdd", "sn"};
}
