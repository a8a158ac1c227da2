/*
 * A static holder for the category list last given to setResult, shared across the whole process.
 * While that list is null or empty, top-level titles fall back to a fixed set of ten and picture
 * URLs to ten nulls. Sub-category lookups return empty arrays for any index that is out of range
 * or has no children. It also maps a coupon status to a badge drawable and a platform code to a
 * display name.
 */
package com.branevel.home;

import com.branevel.R;

import net.InterfaceManager;

import java.util.Collections;
import java.util.List;

/**
 * The category list the server returned (titles, pictures, sub-categories) and the goods labels.
 */
public class GoodsUtil {
    /** Shown until the server's list arrives. */
    private static final String[] DEFAULT_TITLES = {"食品", "洗护", "内衣", "家电", "家居", "彩妆", "百货", "女装", "母婴", "数码"};
    /**
     * Null until setResult is called; each call replaces the reference, and the list is never
     * copied.
     */
    private static List<InterfaceManager.list> result;

    public static void setResult(List<InterfaceManager.list> list) {
        result = list;
    }

    public static boolean needReqTitle() {
        return result == null || result.isEmpty();
    }

    public static String[] getCatListTitle() {
        if (needReqTitle()) {
            // A copy, so callers can change the returned array without altering the defaults.
            return DEFAULT_TITLES.clone();
        }
        String[] titles = new String[result.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = result.get(i).title;
        }
        return titles;
    }

    public static String[] getCatListPicUrl() {
        String[] urls = new String[needReqTitle() ? DEFAULT_TITLES.length : result.size()];
        // With no list the loop never runs, leaving ten null URLs to line up with the ten default
        // titles.
        for (int i = 0; !needReqTitle() && i < urls.length; i++) {
            urls[i] = result.get(i).pictUrl;
        }
        return urls;
    }

    public static String[] getTitleText(int catIndex) {
        List<InterfaceManager.list> children = children(catIndex);
        String[] titles = new String[children.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = children.get(i).title;
        }
        return titles;
    }

    public static String[] getImgArray(int catIndex) {
        List<InterfaceManager.list> children = children(catIndex);
        String[] urls = new String[children.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = children.get(i).pictUrl;
        }
        return urls;
    }

    private static List<InterfaceManager.list> children(int catIndex) {
        // The emptiness check runs before result.size(), so a null result is never dereferenced.
        // For example, catIndex 5 with a three-item list gives an empty array.
        if (needReqTitle() || catIndex < 0 || catIndex >= result.size() || result.get(catIndex).children == null) {
            return Collections.emptyList();
        }
        return result.get(catIndex).children;
    }

    /** The badge of goods whose coupon is gone (couponStatus other than 1). */
    public static int getGoodsStatusRid(boolean isDetail, int couponStatus) {
        // isDetail is not read; status 1 gives 0 (no drawable id), and any other value gives the
        // sold-out drawable.
        return couponStatus == 1 ? 0 : R.drawable.img_soldout;
    }

    public static String getGoodsBusinessName(int isMall, String productType) {
        // The code is compared by calling equals on the literals, so a null productType returns
        // null without throwing. isMall matters only for "tb", where 1 gives 天猫 and any other
        // value gives 淘宝.
        if ("jd".equals(productType)) {
            return "京东";
        } else if ("pdd".equals(productType)) {
            return "拼多多";
        } else if ("mgj".equals(productType)) {
            return "蘑菇街";
        } else if ("sn".equals(productType)) {
            return "苏宁";
        } else if ("tb".equals(productType)) {
            return isMall == 1 ? "天猫" : "淘宝";
        }
        return null;
    }
}
