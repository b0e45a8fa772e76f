/*
 * Declares Retrofit GET calls that return RxJava Observables: the default user feed, and one
 * album's feed with albumId put into the path.
 */
package com.renlabex.picasaclient;

import com.renlabex.picasaclient.model.AlbumFeedResponse;
import com.renlabex.picasaclient.model.UserFeedResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface PicasaService {
    @GET("default")
    Observable<UserFeedResponse> getUserFeedResponse();

    @GET("default/albumid/{albumId}")
    Observable<AlbumFeedResponse> getAlbumFeedResponse(@Path("albumId") long albumId);
}
