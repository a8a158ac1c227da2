/*
 * Declares the server API as Retrofit service interfaces, one method each, plus the plain classes
 * the JSON replies are read into. Every method returns a Retrofit Call to execute or enqueue, and
 * the paths are relative to the base URL of whatever Retrofit instance creates them. Most replies
 * extend Rsp, so each carries a status next to a result field whose shape differs from call to
 * call. GET calls put their arguments in the query string, while the POST calls carry
 * FormUrlEncoded and send theirs as form fields.
 */
package net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's goods, home, friends, account and income calls (Retrofit interfaces) and their replies.
 */
public class InterfaceManager {

    /**
     * Takes no arguments; its reply type does not extend Rsp, so no status is read from it.
     */
    public interface SearchSystemConfigReq {
        @GET("home/config")
        Call<SearchSystemConfigResponse> get();
    }

    public interface GetCatListReq {
        @GET("home/cats")
        Call<GetCatListResponse> get();
    }

    public interface AppSpreadSwitchReq {
        /**
         * key is sent as a query value, and Retrofit leaves a query parameter out of the URL when
         * its value is null.
         */
        @GET("home/spread")
        Call<AppSpreadSwitchResponse> get(@Query("key") String key);
    }

    public interface AdvertisingDetailsReq {
        /**
         * uid is an int here, while the other calls take a long uid.
         */
        @GET("home/adDetail")
        Call<GetAdvertisingDetailsResponse> get(@Query("activityId") String activityId, @Query("uid") int uid);
    }

    public interface GetNewPatternUrlReq {
        @GET("user/pattern")
        Call<GetNewPatternUrlResponse> get(@Query("uid") long uid);
    }

    public interface BuyerRemainNumberReq {
        @GET("user/remain")
        Call<BuyerRemainNumberResponse> get(@Query("uid") long uid);
    }

    public interface SearchGoodsReq {
        /**
         * Sends all eight values as query parameters; hasCoupon goes as the text true or false and
         * isMall as a number, and null strings are left out.
         */
        @GET("goods/search")
        Call<GoodsListResponse> get(@Query("pageNo") int pageNo, @Query("sord") String sord, @Query("type") String type,
                                    @Query("keyword") String keyword, @Query("cat") String cat, @Query("sidx") String sidx,
                                    @Query("hasCoupon") boolean hasCoupon, @Query("isMall") int isMall);
    }

    /** kind: hot (今日爆款), coupons (百元券), live (实时播). */
    public interface SearchLiveReq {
        /**
         * kind fills the path segment, e.g. hot gives goods/hot; the reply shares
         * GoodsListResponse with the plain search.
         */
        @GET("goods/{kind}")
        Call<GoodsListResponse> get(@Path("kind") String kind, @Query("pageNo") int pageNo, @Query("sord") String sord,
                                    @Query("keyword") String keyword, @Query("sidx") String sidx);
    }

    public interface GoodsTopReq {
        /**
         * Paged by pageNo alone; GoodsTopResponse adds nothing to the goods list reply.
         */
        @GET("goods/top")
        Call<GoodsTopResponse> get(@Query("pageNo") int pageNo);
    }

    public interface ScrollPageList {
        /**
         * Takes a single item id and replies with a goods list.
         */
        @GET("goods/linked")
        Call<ScrollPageListResponse> get(@Query("itemId") String itemId);
    }

    public interface GoodsDetailRecommendReq {
        /**
         * Replies with one product, not a list, read as GoodsDetailRecommendInfo.
         */
        @GET("goods/detail")
        Call<GoodsDetailRecommendResponse> get(@Query("itemId") String itemId, @Query("uid") long uid);
    }

    public interface GetDaySoldOutReq {
        /**
         * Pages with page rather than pageNo, and type is a number here, unlike the string type of
         * the search.
         */
        @GET("goods/soldout")
        Call<GetDaySoldOutResponse> get(@Query("page") int page, @Query("type") int type, @Query("catId") String catId);
    }

    public interface SuperSearchKeywordsReq {
        /**
         * The reply is a raw JSON array rather than typed objects.
         */
        @GET("search/keywords")
        Call<SuperSearchKeywordsResponse> get(@Query("keyword") String keyword);
    }

    /** kind: detail, super, yx, tbActivity, brand, collection. */
    public interface ShareProductDetailReq {
        /**
         * kind fills share/{kind}; the reply holds a picture list and one content text.
         */
        @GET("share/{kind}")
        Call<ShareProductDetailResponse> get(@Path("kind") String kind, @Query("itemId") String itemId,
                                             @Query("uid") long uid, @Query("searchFlag") String searchFlag);
    }

    public interface TimeLineExReq {
        /**
         * Paged list of TimeLineEx posts.
         */
        @GET("friends/timeline")
        Call<TimeLineExResponse> get(@Query("pageNo") int pageNo);
    }

    /** source 1: the agent's material (requestMaterialType), 2: the other material (requestMaterialType2). */
    public interface MaterialReq {
        /**
         * All four values go in the query; a null materialType2 is left out.
         */
        @GET("friends/material")
        Call<MaterialDataResponse> get(@Query("source") int source, @Query("pageNo") int pageNo,
                                       @Query("materialType") int materialType, @Query("materialType2") String materialType2);
    }

    public interface CountShareTimesReq {
        /**
         * A form POST whose uid is a String, unlike the long uid elsewhere; the reply is bare Rsp,
         * with status only.
         */
        @FormUrlEncoded
        @POST("friends/shareCount")
        Call<Rsp> get(@Field("uid") String uid, @Field("clickType") int clickType);
    }

    public interface CompositeMapReq {
        /**
         * Same uid and sendID pair as TklReq, but the reply is a list of strings rather than one
         * string.
         */
        @GET("friends/composite")
        Call<SearchMultiTimeLineForPicsResponse> get(@Query("uid") long uid, @Query("sendID") long sendID);
    }

    public interface TklReq {
        @GET("friends/tkl")
        Call<TklResponse> get(@Query("uid") long uid, @Query("sendID") long sendID);
    }

    public interface getQRPicReq {
        /**
         * pics travels as a single query string; the reply is a list of strings.
         */
        @GET("friends/qrPic")
        Call<getQRPicResponse> get(@Query("pics") String pics);
    }

    public interface updateUserInfoReq {
        /**
         * Form POST of uid, gender and wx; the reply result is an int.
         */
        @FormUrlEncoded
        @POST("user/update")
        Call<updateUserInfoResponse> get(@Field("uid") long uid, @Field("gender") int gender, @Field("wx") String wx);
    }

    public interface checkOldPhone {
        /**
         * Checks phone and code only, with no uid; the reply carries status only.
         */
        @FormUrlEncoded
        @POST("user/checkOldPhone")
        Call<checkOldPhoneResponse> get(@Field("phone") String phone, @Field("code") String code);
    }

    public interface checkNewPhone {
        /**
         * Same phone and code as checkOldPhone plus the uid, posted to the bind path; status only.
         */
        @FormUrlEncoded
        @POST("user/bindPhone")
        Call<checkNewPhoneResponse> get(@Field("uid") long uid, @Field("phone") String phone, @Field("code") String code);
    }

    public interface BindAlipayByCodeReq {
        /**
         * Form POST of five fields; the reply is status only.
         */
        @FormUrlEncoded
        @POST("user/bindAlipay")
        Call<BindAlipayByCodeRsp> get(@Field("uid") long uid, @Field("realName") String realName, @Field("alipay") String alipay,
                                      @Field("code") String code, @Field("phone") String phone);
    }

    public interface MyFavorite {
        /**
         * Paged by page; the reply is a list of MyFavoriteInfo.
         */
        @GET("fav/list")
        Call<MyFavoriteResponse> get(@Query("page") int page, @Query("uid") long uid);
    }

    public interface DeleteCollectedProducts {
        /**
         * Its method is named delete, not get; itemIds goes as one form field, with status only in
         * the reply.
         */
        @FormUrlEncoded
        @POST("fav/delete")
        Call<DeleteCollectedProductResponse> delete(@Field("itemIds") String itemIds, @Field("uid") long uid);
    }

    public interface ShareCollectedProducts {
        /**
         * Same itemIds and uid as the delete call, read back as a list of strings.
         */
        @GET("fav/sharePics")
        Call<ShareCollectedProductResponse> get(@Query("itemIds") String itemIds, @Query("uid") long uid);
    }

    public interface ShareCollectedPage {
        /**
         * Adds a numeric type to the itemIds and uid pair; the reply result is one string.
         */
        @GET("fav/sharePage")
        Call<ShareCollectedPageResponse> get(@Query("itemIds") String itemIds, @Query("uid") long uid, @Query("type") int type);
    }

    public interface GetAllIntegralAll {
        /**
         * Reply holds balance, total income, total exchange and unsettled amounts as doubles.
         */
        @GET("income/all")
        Call<GetAllIntegralAllResponse> get(@Query("uid") long uid);
    }

    public interface GetWeekIntegralAll {
        /**
         * Reply is a list of raw per-day JSON objects.
         */
        @GET("income/week")
        Call<GetWeekIntegralAllResponse> get(@Query("uid") long uid);
    }

    /** orderType: 0 淘宝, 1 京东, 2 拼多多, 3 蘑菇街, 4 苏宁; dateType: 0 today, 1 yesterday, 2 last 7 days, 3 this month, 4 last month. */
    public interface GetIncomeDetail {
        @GET("income/detail")
        Call<GetIncomeDetailResponse> get(@Query("uid") long uid, @Query("orderType") int orderType, @Query("dateType") int dateType);
    }

    public interface GetWeekAmount {
        /**
         * The reply carries todayamount beside its per-day list.
         */
        @GET("order/week")
        Call<GetWeekAmountResponse> get(@Query("uid") long uid);
    }

    /** valid 1: the orders, 0: the charged-back ones; newest first. */
    public interface GetOrderList {
        @GET("order/list")
        Call<GetOrderListResponse> get(@Query("uid") long uid, @Query("valid") int valid);
    }

    /**
     * Base of most replies: the status code sent with each result.
     */
    public static class Rsp {
        public int status;
    }

    /**
     * All four fields are text.
     */
    public static class SearchSystemConfigResponse {
        public String share, seconds, details, shareAppUrl;
    }

    /** A category; children are its sub-categories. */
    public static class list {
        public String catId, title, pictUrl;
        public List<list> children;
    }

    public static class GetCatListResponse extends Rsp {
        public List<list> result;
    }

    public static class AppSpreadSwitchResponse extends Rsp {
        public List<AppSpreadSwitchInfo> result;

        /**
         * Item of the spread-switch reply: a picture URL with an activity type and id, all as
         * text.
         */
        public static class AppSpreadSwitchInfo {
            public String pictUrl, activityType, activityId;
        }
    }

    public static class GetAdvertisingDetailsResponse extends Rsp {
        public AdvertisingDetails result;

        /**
         * Read from the ad-detail reply: the links and title of one activity.
         */
        public static class AdvertisingDetails {
            public String activityLink, activityThirdLink, activityTitle;
        }
    }

    /**
     * Declares no fields of its own, so only status is read from it.
     */
    public static class AppAdsCollectionResponse extends Rsp {
    }

    public static class GetNewPatternUrlResponse extends Rsp {
        public PatternInfo result;

        public static class PatternInfo {
            public String dataOfManager, managerUp, proxyUp;
        }
    }

    public static class BuyerRemainNumberResponse extends Rsp {
        public RemainInfo result;

        public static class RemainInfo {
            public String groupName, pid;
        }
    }

    /**
     * Common product fields; the prices are doubles and soldQuantity is an int.
     */
    public static class SearchProductInfo {
        public String itemId, itemTitle, pictUrl;
        public double afterQuan, discountPrice;
        public int soldQuantity;
    }

    /**
     * Extended product record, held by most goods lists and by DataCenterManager for the detail
     * screen.
     */
    public static class SearchProductInfoEx extends SearchProductInfo {
        public String shortTitle, productType, searchFlag, updateTime;
        public int isMall, couponStatus;
        public double quanPrice, jf;
    }

    /**
     * Shared reply of the search, live, top and linked-goods calls.
     */
    public static class GoodsListResponse extends Rsp {
        public List<SearchProductInfoEx> result;
    }

    /**
     * Adds no fields; it only gives its call a reply type of its own, as does
     * ScrollPageListResponse below.
     */
    public static class GoodsTopResponse extends GoodsListResponse {
    }

    public static class ScrollPageListResponse extends GoodsListResponse {
    }

    /**
     * Adds no fields to SearchProductInfoEx.
     */
    public static class GoodsDetailRecommendInfo extends SearchProductInfoEx {
    }

    public static class GoodsDetailRecommendResponse extends Rsp {
        public GoodsDetailRecommendInfo result;
    }

    public static class GetDaySoldOutResponse extends Rsp {
        public List<DaySoldOutDetails> result;

        /**
         * Each sold-out item adds a catId and the sold-out time, both as text.
         */
        public static class DaySoldOutDetails extends SearchProductInfoEx {
            public String catId, soldOutTime;
        }
    }

    /** Each element is a [keyword, count] pair. */
    public static class SuperSearchKeywordsResponse extends Rsp {
        /**
         * Kept as a raw fastjson array, so each pair is read by index.
         */
        public JSONArray result;
    }

    public static class ShareProductDetailInfo {
        public List<String> pics;
        public String content;
    }

    public static class ShareProductDetailResponse extends Rsp {
        public ShareProductDetailInfo result;
    }

    public static class TimeLine {
    }

    /**
     * Item id and coupon status of a product attached to a TimeLineEx post.
     */
    public static class AppProdductSendDetailsBean {
        public String itemId;
        public int couponStatus;
    }

    /**
     * One post: sendID is a long, the same type as the sendID taken by CompositeMapReq and TklReq.
     */
    public static class TimeLineEx {
        public long sendID;
        public String title, content, sendTimeStr, type;
        public List<String> picts;
        public List<AppProdductSendDetailsBean> commodityDetail;
    }

    public static class TimeLineExResponse extends Rsp {
        public List<TimeLineEx> result;
    }

    /**
     * Picture URL given together with its width and height.
     */
    public static class AppMaterialPicBean {
        public String materialPicUrl;
        public int width, height;
    }

    /**
     * One material entry: text, time text, HTML, a numeric updateTime and its pictures.
     */
    public static class MaterialData {
        public String materialContent, timeStr, materialHtml;
        public long updateTime;
        public List<AppMaterialPicBean> pics;
    }

    public static class MaterialDataResponse extends Rsp {
        public List<MaterialData> result;
    }

    public static class SearchMultiTimeLineForPicsResponse extends Rsp {
        public List<String> result;
    }

    /**
     * The reply result is one string.
     */
    public static class TklResponse extends Rsp {
        public String result;
    }

    public static class getQRPicResponse extends Rsp {
        public List<String> result;
    }

    /**
     * The reply result is an int.
     */
    public static class updateUserInfoResponse extends Rsp {
        public int result;
    }

    public static class checkOldPhoneResponse extends Rsp {
    }

    public static class checkNewPhoneResponse extends Rsp {
    }

    public static class BindAlipayByCodeRsp extends Rsp {
    }

    /**
     * Adds no fields to SearchProductInfoEx.
     */
    public static class MyFavoriteInfo extends SearchProductInfoEx {
    }

    public static class MyFavoriteResponse extends Rsp {
        public List<MyFavoriteInfo> result;
    }

    public static class DeleteCollectedProductResponse extends Rsp {
    }

    public static class ShareCollectedProductResponse extends Rsp {
        public List<String> result;
    }

    public static class ShareCollectedPageResponse extends Rsp {
        public String result;
    }

    public static class GetAllIntegralAllResponse extends Rsp {
        public IntegralAllDetail result;

        public static class IntegralAllDetail {
            public double balance, totalIncome, totalExchange, unsettled;
        }
    }

    /** One {"count": income} per day, today first. */
    public static class GetWeekIntegralAllResponse extends Rsp {
        /**
         * Kept as raw fastjson objects, each read by its key.
         */
        public List<JSONObject> result;
    }

    public static class GetIncomeDetailResponse extends Rsp {
        public IncomeDetail result;

        public static class IncomeDetail {
            public double myIncome, myLevelOneIncome, myLevelTwoIncome, myBuyer;
        }
    }

    /** One {"amount": order amount} per day, today first. */
    public static class GetWeekAmountResponse extends Rsp {
        /**
         * todayamount sits beside result, outside the per-day list.
         */
        public double todayamount;
        public List<JSONObject> result;
    }

    public static class GetOrderListResponse extends Rsp {
        public List<OrderInfo> result;

        /**
         * One order: date as text, platform as a number, amount as a double.
         */
        public static class OrderInfo {
            public String date;
            public int platform;
            public double amount;
        }
    }
}
