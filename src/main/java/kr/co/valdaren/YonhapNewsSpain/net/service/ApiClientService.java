/*
 * Declares the app's HTTP API as a Retrofit service interface and builds two Retrofit instances
 * that turn it into calls, one for the main server and one for the QA server. Both parse responses
 * into the model classes with Gson and send through an OkHttp client that logs traffic. A caller
 * creates the service from one instance, then executes or enqueues the returned Call objects;
 * nothing is sent before that.
 */
package kr.co.valdaren.YonhapNewsSpain.net.service;

import kr.co.valdaren.YonhapNewsSpain.net.model.BookmarkNewsModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.NoticeModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.PushModel;
import kr.co.valdaren.YonhapNewsSpain.net.model.UserInsertModel;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiClientService {
    // A run points the app at another server with -Dyna.main.server=... / -Dyna.qa.server=...
    String MAIN_SERVER = System.getProperty("yna.main.server", "https://maw.newsagency.example");
    String QA_SERVER = System.getProperty("yna.qa.server", "https://qa-maw.newsagency.example");

    /**
     * BODY level logs headers and full bodies of every request and response, including the device
     * id and token fields posted below.
     */
    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
    OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(interceptor);
    /**
     * Interface fields are implicitly public static final, so both instances are built once, when
     * the interface is first used; each builder.build() makes its own client with the same logging
     * interceptor.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl(MAIN_SERVER)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build();
    Retrofit retrofit_QA = new Retrofit.Builder().baseUrl(QA_SERVER)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build();


    /**
     * Insert and update post the same ten form fields and parse the same reply model; the leading
     * slash resolves the path against the root of whichever server the instance uses.
     */
    @FormUrlEncoded
    @POST("/user/insert")
    Call<UserInsertModel> requestAppInfo(
            @Field("appcode") String appcode
            , @Field("deviceid") String deviceid
            , @Field("token") String gcm_token
            , @Field("appver") String appver
            , @Field("appos") String appos
            , @Field("osver") String osver
            , @Field("favoritediv") String favoritediv
            , @Field("openingtimefrom") String openingtimefrom
            , @Field("openingtimeto") String openingtimeto
            , @Field("pushyn") String pushyn
    );

    @FormUrlEncoded
    @POST("/user/update")
    Call<UserInsertModel> requestOptionUpdate(
            @Field("appcode") String appcode
            , @Field("deviceid") String deviceid
            , @Field("token") String gcm_token
            , @Field("appver") String appver
            , @Field("appos") String appos
            , @Field("osver") String osver
            , @Field("favoritediv") String favoritediv
            , @Field("openingtimefrom") String openingtimefrom
            , @Field("openingtimeto") String openingtimeto
            , @Field("pushyn") String pushyn
    );

    @GET
    Call<NoticeModel> getNoticePopup(@Url String url);

    @GET
    Call<PushModel> getPushList(@Url String url);

    @GET("/api/v1/menu")
    Call<MobileAppMenuModel> requestAppMenu(@Query("appcode") String appcode
            , @Query("version") String version
            );

    @GET
    Call<BookmarkNewsModel> requestBookmark(@Url String url);


}
