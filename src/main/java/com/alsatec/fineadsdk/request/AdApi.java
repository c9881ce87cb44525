/*
 * Retrofit declaration of the ad server's endpoints, each returning an RxJava Observable that
 * emits the parsed ServerResponse. The paths are relative, so they resolve against the base URL
 * the app gives through AdConfig.
 */
package com.alsatec.fineadsdk.request;

import com.alsatec.fineadsdk.entities.AdInfoGroup;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.entities.ServerResponse;
import com.alsatec.fineadsdk.entities.UserActionInfo;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The ad config server, relative to the base URL the app gives (ending in "/").
 */
public interface AdApi {
    /**
     * All requested ad ids travel in the single ids query value.
     */
    @GET("config")
    Observable<ServerResponse<List<FineAdInfoAdvanced>>> getAdInfos(@Query("device") String deviceId, @Query("ids") String adIds);

    @GET("feeds")
    Observable<ServerResponse<List<AdInfoGroup>>> getFeedAdInfos(@Query("device") String deviceId, @Query("ids") String feedIds);

    /**
     * lang is a boxed Integer, so a null value makes Retrofit leave the query parameter out.
     */
    @GET("cos")
    Observable<ServerResponse<List<FineCOSInfoEx>>> getCosInfos(@Query("type") String type, @Query("ids") String cosIds,
                                                                 @Query("lang") Integer lang, @Query("device") String deviceId);

    /**
     * The raw ServerResponse leaves data untyped, so only the status can be read from this reply.
     */
    @POST("action")
    Observable<ServerResponse> collectUserAction(@Query("pkg") String pkgName, @Body UserActionInfo userActionInfo);
}
