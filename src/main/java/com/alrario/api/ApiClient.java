/*
 * Wraps the app server's REST calls in one shared Retrofit client: initialize builds it once, and
 * getInstance or getOrCreate hands it out. Each public method forwards to the matching AppService
 * method and returns its Observable; Retrofit sends the request only when that Observable is
 * subscribed. Every request passes an OkHttp interceptor that sets X-In-Background from a flag any
 * thread may change through setInBackground. When the user is registered, the interceptor also
 * adds a bearer token, read from UserManager at the moment the request goes out.
 */
package com.alrario.api;

import android.content.Context;

import com.alrario.data.network.bean.AppActiveVo;
import com.alrario.data.network.bean.BaseUserVo;
import com.alrario.data.network.bean.ContentItem;
import com.alrario.data.network.bean.ContentResult;
import com.alrario.data.network.bean.ContentViewVo;
import com.alrario.data.network.bean.GPReviewRecordVo;
import com.alrario.data.network.bean.LuckyTask;
import com.alrario.data.network.bean.LuckyTaskVo;
import com.alrario.data.network.bean.RewardAdInfoVo;
import com.alrario.data.network.bean.SafetyNetInfo;
import com.alrario.data.network.bean.SafetyNetVo;
import com.alrario.data.network.bean.SafetyServerNonce;
import com.alrario.data.network.bean.ServerResponse;
import com.alrario.data.network.bean.UploadFileInfo;
import com.alrario.data.network.bean.UserAccount;
import com.alrario.data.network.bean.UserToken;
import com.alrario.data.network.bean.UserViewStatus;
import com.alrario.event.UserInfo;
import com.alrario.phone.entity.AppEnvInfo;
import com.alrario.social.UserManager;
import com.alsatec.fineadsdk.entities.FineADInfoListVo;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The app server's API. Every call runs on the IO scheduler and carries the registered user's
 * access token; a failed HTTP status reaches onError.
 */
public class ApiClient {
    /**
     * Retrofit needs a base URL that ends in "/" so that relative paths such as "app/open" are
     * joined onto it.
     */
    static final String API_HOST = "http://api.videoapp.example/";

    /**
     * Assigned only inside the synchronized initialize; getInstance reads it without the lock and
     * returns null until initialize has run.
     */
    private static ApiClient instance;
    private final AppService service;
    /**
     * Volatile because the interceptor reads it on the IO threads while setInBackground may write
     * it from another thread; the next request picks up the change.
     */
    private volatile boolean inBackground = false;

    interface AppService {
        @FormUrlEncoded
        @POST("app/open")
        Observable<ServerResponse> sendAppOpenAction(@Field("sessionToken") String sessionToken, @Field("deviceId") String deviceId,
                                                     @Field("packageName") String packageName, @Field("versionCode") String versionCode);

        @POST("safety/nonce")
        Observable<SafetyServerNonce> requestSafetyNonce(@Body SafetyNetInfo info);

        @POST("safety/attest")
        Observable<ServerResponse> submitSafetyNet(@Body SafetyNetVo vo);

        @POST("user/gift")
        Observable<ServerResponse> postNewUserGift();

        @GET("user/account")
        Observable<UserAccount> getUserAccount();

        @GET("user/view_status")
        Observable<UserViewStatus> getUserViewStatus();

        @POST("user/check_in")
        Observable<ServerResponse> checkIn();

        @POST("user/lottery")
        Observable<ServerResponse> postUserAction(@Body BaseUserVo vo);

        @GET("content/ids")
        Observable<List<Integer>> getContentIds();

        /**
         * The ids go out as one string in the "ids" query parameter, exactly as the caller formats
         * it.
         */
        @GET("content/list")
        Observable<List<ContentItem>> getContents(@Query("ids") String contentIds);

        @POST("content/view")
        Observable<ContentResult> postContentView(@Body ContentViewVo vo);

        @FormUrlEncoded
        @POST("user/token")
        Observable<UserToken> convertGoogleToken(@Field("token") String token, @Field("packageName") String packageName,
                                                 @Field("motivateType") int motivateType, @Field("refer") String refer,
                                                 @Field("sessionToken") String sessionToken, @Field("locale") String locale);

        @FormUrlEncoded
        @POST("push/token")
        Observable<ServerResponse> uploadPushToken(@Field("sessionToken") String sessionToken, @Field("pushToken") String pushToken,
                                                   @Field("packageName") String packageName);

        @POST("ad/report")
        Observable<ServerResponse> reportAdInfo(@Body FineADInfoListVo vo);

        @POST("offer/active")
        Observable<ServerResponse> reportAppActive(@Body AppActiveVo vo);

        @POST("lucky/task")
        Observable<LuckyTask> postLuckyTask(@Body LuckyTaskVo vo);

        @POST("lucky/click")
        Observable<ServerResponse> postLuckyClickTask(@Body LuckyTaskVo.LuckyItemInfo info);

        @POST("reward/ad")
        Observable<ServerResponse> postRewardAdInfo(@Body RewardAdInfoVo vo);

        /**
         * A multipart upload of one file part; the type travels in the query string, not in the
         * body.
         */
        @Multipart
        @POST("file/upload")
        Observable<ServerResponse<UploadFileInfo>> uploadFile(@Query("type") int type, @Part MultipartBody.Part file);

        /**
         * Wrapped in Response, so an HTTP error status arrives in onNext as a Response rather than
         * in onError, and the caller must check it there. Void drops the body.
         */
        @POST("review/record")
        Observable<Response<Void>> postGPReviewRecord(@Body GPReviewRecordVo vo);

        /**
         * The map is written by Gson as a JSON object whose keys are the map keys.
         */
        @POST("app/env")
        Observable<AppEnvInfo> checkAppEnv(@Body Map<String, Object> body);

        @POST("app/install")
        Observable<ServerResponse> reportInstall(@Body Map<String, Object> body);

        @POST("app/apps")
        Observable<ServerResponse> reportApps(@Body Map<String, Object> body);
    }

    private ApiClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder()
                            .header("X-In-Background", inBackground ? "1" : "0");
                    UserInfo user = UserManager.getInstance().getCurrentUser();
                    // Unregistered users send no Authorization header at all; the user is fetched
                    // just above but used only in this branch.
                    if (UserManager.getInstance().isUserRegistered()) {
                        builder.header("Authorization", "Bearer " + user.getAccessToken());
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        // Built once per process, so the converter, the call adapter and the OkHttpClient are all
        // shared by every call.
        service = new Retrofit.Builder()
                .baseUrl(API_HOST)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callers subscribe without subscribeOn, so the calls themselves go to the IO threads.
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(AppService.class);
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot build two clients;
     * later calls leave the first instance in place.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
    }

    /**
     * Null before initialize.
     */
    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Use this instead of getInstance where initialize may not have run yet; it never returns
     * null.
     */
    public static ApiClient getOrCreate(Context context) {
        initialize(context);
        return instance;
    }

    /**
     * Tells the server whether the requests that follow come from an app in the background.
     */
    public void setInBackground(boolean inBackground) {
        // Affects only requests that reach the interceptor after this call; a request already sent
        // keeps the old header.
        this.inBackground = inBackground;
    }

    public Observable<ServerResponse> sendAppOpenAction(String sessionToken, String deviceId, String packageName, String versionCode) {
        return service.sendAppOpenAction(sessionToken, deviceId, packageName, versionCode);
    }

    public Observable<SafetyServerNonce> requestSafetyNonce(SafetyNetInfo info) {
        return service.requestSafetyNonce(info);
    }

    public Observable<ServerResponse> submitSafetyNet(SafetyNetVo vo) {
        return service.submitSafetyNet(vo);
    }

    public Observable<ServerResponse> postNewUserGift() {
        return service.postNewUserGift();
    }

    public Observable<UserAccount> getUserAccount() {
        return service.getUserAccount();
    }

    public Observable<UserViewStatus> getUserViewStatus() {
        return service.getUserViewStatus();
    }

    /**
     * The daily check-in; the response's data is the coins it earned.
     */
    public Observable<ServerResponse> checkIn() {
        return service.checkIn();
    }

    /**
     * Posts a user action; the lottery posts "reward".
     */
    public Observable<ServerResponse> postUserAction(BaseUserVo vo) {
        return service.postUserAction(vo);
    }

    public Observable<List<Integer>> getContentIds() {
        return service.getContentIds();
    }

    public Observable<List<ContentItem>> getContents(String contentIds) {
        return service.getContents(contentIds);
    }

    public Observable<ContentResult> postContentView(ContentViewVo vo) {
        return service.postContentView(vo);
    }

    /**
     * Registers the user's token (Google's access token, or a guest's own) and returns the
     * server's tokens.
     */
    public Observable<UserToken> convertGoogleToken(String token, String packageName, int motivateType, String refer,
                                                    String sessionToken, String locale) {
        // The token comes first, followed by the package, the motivate type, the referrer, the
        // session token and the locale; these are sent as form fields with those names.
        return service.convertGoogleToken(token, packageName, motivateType, refer, sessionToken, locale);
    }

    public Observable<ServerResponse> uploadPushToken(String sessionToken, String pushToken, String packageName) {
        return service.uploadPushToken(sessionToken, pushToken, packageName);
    }

    public Observable<ServerResponse> reportAdInfo(FineADInfoListVo vo) {
        return service.reportAdInfo(vo);
    }

    public Observable<ServerResponse> reportAppActive(AppActiveVo vo) {
        return service.reportAppActive(vo);
    }

    public Observable<LuckyTask> postLuckyTask(LuckyTaskVo vo) {
        return service.postLuckyTask(vo);
    }

    public Observable<ServerResponse> postLuckyClickTask(LuckyTaskVo.LuckyItemInfo info) {
        return service.postLuckyClickTask(info);
    }

    public Observable<ServerResponse> postRewardAdInfo(RewardAdInfoVo vo) {
        return service.postRewardAdInfo(vo);
    }

    /**
     * The upload's result URL is in the data of the ServerResponse.
     */
    public Observable<ServerResponse<UploadFileInfo>> uploadFile(int type, MultipartBody.Part file) {
        return service.uploadFile(type, file);
    }

    public Observable<Response<Void>> postGPReviewRecord(GPReviewRecordVo vo) {
        return service.postGPReviewRecord(vo);
    }

    /**
     * Version info and the media domain list, for this install's id, version and user level.
     */
    public Observable<AppEnvInfo> checkAppEnv(Map<String, Object> body) {
        return service.checkAppEnv(body);
    }

    public Observable<ServerResponse> reportInstall(Map<String, Object> body) {
        return service.reportInstall(body);
    }

    public Observable<ServerResponse> reportApps(Map<String, Object> body) {
        return service.reportApps(body);
    }
}
