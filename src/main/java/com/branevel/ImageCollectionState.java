/*
 * Public, mutable state holder with no methods; callers read and write its fields directly. Apart
 * from the int status, fields come in pairs of a change flag and a number, one pair for each
 * screen area or icon. Both members of each pair are strings that start as "0", so callers must
 * compare them as strings, not as numbers or booleans.
 */
package com.branevel;

/**
 * 更换图片时候点击后的状态
 * 
 */
public class ImageCollectionState {
    // 标识
    public int status = 0;

    /**
     * Each flag is paired with the Number field just below it, and the trailing comment on the
     * flag names the area that pair covers.
     */
    public String isFirstNavigationBackgroundChange = "0";// 首页导航栏
    public String FirstNavigationBackgroundPictureNumber = "0";

    public String isFirstCatBackgroundChange = "0";// 首页分类
    public String FirstCatBackgroundNumber = "0";

    public String isSendCircleNavigationBackgroundChange = "0";// 我要晒单导航
    public String SendCircleNavigationBackgroundNumber = "0";

    public String isSendCircleCatBackgroundChange = "0";// 我要晒单分类
    public String SendCircleCatBackgroundNumber = "0";

    public String isUserCenterBackgroundChange = "0";// 个人中心
    public String UserCenterBackgroundNumber = "0";

    public String isFirstAdvertisementBackgroundChange = "0";// 首页广告
    public String FirstAdvertisementBackgroundNumber = "0";

    public String isFirstHotRecommendTitleChange = "0";// 首页爆款推荐标题
    public String FirstHotRecommendTitleNumber = "0";

    public String isFirstGoodsTitleChange = "0";// 首页精品标题
    public String FirstGoodsTitleNumber = "0";

    public String isFirstTodayHotSaleIconChange = "0";// 今日热卖标题
    public String FirstTodayHotSaleIconNumber = "0";

    public String isFirstNoticeIconChange = "0";// 公告标题
    public String FirstNoticeIconNumber = "0";

    public String isSuperSearchCourseChange = "0";// 超级搜索
    public String SuperSearchCourseNumber = "0";

    /**
     * Pairs with _fill in the name hold the icon background for the selected state, as the comment
     * here says; the plain pair that follows covers the same icon otherwise.
     */
    public String isFirstIcon_fillChange = "0";// 首页被选中后icon背景
    public String FirstIcon_fillNumber = "0";

    public String isFirstIconChange = "0";// 首页
    public String FirstIconNumber = "0";

    public String isRealTimePlayIcon_fillChange = "0";// 趣闻被选中后icon背景
    public String RealTimePlayIcon_fillNumber = "0";

    public String isRealTimePlayIconChange = "0";// 趣闻
    public String RealTimePlayIconNumber = "0";

    public String isPullUserIcon_fillChange = "0";// 圈子
    public String PullUserIcon_fillNumber = "0";

    public String isPullUserIconChange = "0";// 圈子
    public String PullUserIconNumber = "0";

    /**
     * Same _fill and plain split as the pairs above, with no area comment.
     */
    public String isSendCircleIcon_fillChange = "0";
    public String SendCircleIcon_fillNumber = "0";

    public String isSendCircleIconChange = "0";
    public String SendCircleIconNumber = "0";

    public String isUserCenterIcon_fillChange = "0";
    public String UserCenterIcon_fillMumber = "0";

    public String isUserCenterIconChange = "0";
    public String UserCenterIconNumber = "0";

}
