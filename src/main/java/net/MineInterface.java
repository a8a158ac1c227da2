/*
 * Declares the server's user endpoints as Retrofit interfaces, each with a single get method that
 * returns a Call, which the caller still has to execute or enqueue. It also declares the reply
 * classes those calls decode into. Every reply extends BaseRsp, so a caller can check the common
 * status before reading any result. The GET calls send their parameters as query strings. The POST
 * calls are form-encoded, with one field per parameter.
 */
package net;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The server's user calls (Retrofit interfaces) and their replies.
 */
public class MineInterface {

    public interface SearchUserInfoReq {
        @GET("user/info")
        Call<SearchUserInfoRsp> get(@Query("uid") String uid);
    }

    /** content arrives already percent-encoded (GBK). */
    public interface FeedbackReq {
        /**
         * Because content is marked encoded = true, Retrofit does not percent-encode it again.
         * Text passed in unescaped goes into the body exactly as given, while phone and flag are
         * still encoded normally.
         */
        @FormUrlEncoded
        @POST("user/feedback")
        Call<FeedbackResponse> get(@Field("phone") String phone, @Field(value = "content", encoded = true) String content,
                                   @Field("flag") int flag);
    }

    /**
     * Unlike the GET calls, which take uid as a String, this call and the bind calls send uid as a
     * long.
     */
    public interface PushNotificationReq {
        @FormUrlEncoded
        @POST("user/push")
        Call<GetPushNotificationResponse> get(@Field("uid") long uid, @Field("cid") String cid, @Field("check") int check);
    }

    public interface SendCodeForOpenIdReq {
        @FormUrlEncoded
        @POST("sms/send")
        Call<BaseRsp> get(@Field("phone") String phone);
    }

    public interface MessageReq {
        @GET("user/messages")
        Call<MessageResponse> get(@Query("uid") String uid, @Query("type") String type);
    }

    public interface BindWXReq {
        @FormUrlEncoded
        @POST("user/bindWx")
        Call<BaseRsp> get(@Field("uid") long uid, @Field("openid") String openid, @Field("unionid") String unionid);
    }

    public interface UnBindWXReq {
        @FormUrlEncoded
        @POST("user/unbindWx")
        Call<BaseRsp> get(@Field("uid") long uid, @Field("openid") String openid, @Field("unionid") String unionid);
    }

    public interface ModifyContactReq {
        @FormUrlEncoded
        @POST("user/contact")
        Call<BaseRsp> get(@Field("uid") long uid, @Field("userName") String userName, @Field("wx") String wx, @Field("qq") String qq);
    }

    /**
     * Replies that carry nothing beyond the status (feedback, push, SMS, bind, unbind and contact)
     * use this type or an empty subclass of it.
     */
    public static class BaseRsp {
        public int status;
    }

    public static class SearchUserInfoRsp extends BaseRsp {
        public UserInfo result;

        public static class UserInfo {
            public String phone, userName, wx, qq;
            public int userGender;
        }
    }

    public static class FeedbackResponse extends BaseRsp {
    }

    public static class GetPushNotificationResponse extends BaseRsp {
    }

    public static class MessageResponse extends BaseRsp {
        public List<MessageInfo> result;

        public static class MessageInfo {
            public String title, content, time;
        }
    }
}
