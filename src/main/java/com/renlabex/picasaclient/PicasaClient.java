/*
 * Holds one shared client that picks a Google account through the system chooser, gets an OAuth
 * token for it and then fetches the user feed and album feeds as JSON. Calls must go in order:
 * attachActivity, then pickAccount, then the host passes its activity result to onActivityResult
 * and subscribes to the returned Completable. Only after that completes do requests carry a token.
 * The interceptor reads the volatile token on every request, so later fetches see the newest
 * token.
 */
package com.renlabex.picasaclient;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.renlabex.picasaclient.model.AlbumFeed;
import com.renlabex.picasaclient.model.AlbumFeedResponse;
import com.renlabex.picasaclient.model.UserFeed;
import com.renlabex.picasaclient.model.UserFeedResponse;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Completable;
import rx.Single;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Picasa web albums client: picks a Google account, holds its OAuth token and reads the user's
 * album feed and each album's photo feed through PicasaService.
 */
public class PicasaClient {

    /**
     * Base URL of the feeds; a setting, so that runs and tests can point it elsewhere.
     */
    public static String baseUrl = "https://picasaweb.google.com/data/feed/api/user/";

    /**
     * Request code that ties the chooser started by pickAccount to the result checked in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_ACCOUNT = 1000;
    /**
     * Limits the chooser to Google accounts, and is used as the account type when the result
     * carries none.
     */
    private static final String ACCOUNT_TYPE = "com.google";
    private static final String SCOPE = "oauth2:https://picasaweb.google.com/data/";

    private static final PicasaClient INSTANCE = new PicasaClient();

    private Activity activity;
    private Account account;
    /**
     * Written on an IO thread by onActivityResult and read on OkHttp threads by the interceptor,
     * hence volatile.
     */
    private volatile String token;

    // Every request asks for JSON and carries the token.
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Appends to whatever query is already there, so a URL ending in ?a=1 becomes
                    // ?a=1&alt=json.
                    HttpUrl url = request.url().newBuilder().addQueryParameter("alt", "json").build();
                    return chain.proceed(request.newBuilder()
                            .url(url)
                            .header("Authorization", "Bearer " + token)
                            .build());
                }
            })
            .build();

    private PicasaClient() {
    }

    public static PicasaClient get() {
        return INSTANCE;
    }

    /**
     * The activity that starts the account chooser and receives its result.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void pickAccount() {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE},
                false, null, null, null, null);
        // Needs attachActivity first, because the result comes back through that activity's
        // onActivityResult.
        activity.startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
    }

    /**
     * Completes once the chosen account and its token are held. Results of other requests give a
     * Completable that never completes.
     */
    public Completable onActivityResult(int requestCode, int resultCode, final Intent data) {
        // RESULT_CANCELED from the chooser also lands here, so a cancelled pick neither completes
        // nor errors.
        if (requestCode != REQUEST_PICK_ACCOUNT || resultCode != Activity.RESULT_OK) {
            return Completable.never();
        }
        // The callable runs only on subscription, on an IO thread, because getResult blocks and
        // AccountManager forbids that call on the main thread.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                Account chosen = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                        type != null ? type : ACCOUNT_TYPE);
                // Blocks until the token is granted; with an activity the consent screen is shown
                // when needed.
                token = AccountManager.get(activity)
                        .getAuthToken(chosen, SCOPE, null, activity, null, null)
                        .getResult()
                        .getString(AccountManager.KEY_AUTHTOKEN);
                // Assigned after the token, so a failed token request errors the Completable and
                // leaves the earlier account and token in place.
                account = chosen;
                return null;
            }
        }).subscribeOn(Schedulers.io());
    }

    public Account getAccount() {
        return account;
    }

    public Single<UserFeed> getUserFeed() {
        // The wrapper's feed becomes the result, and toSingle errors unless exactly one item
        // arrives.
        return service().getUserFeedResponse()
                .map(new Func1<UserFeedResponse, UserFeed>() {
                    @Override
                    public UserFeed call(UserFeedResponse response) {
                        return response.getFeed();
                    }
                })
                .toSingle()
                .subscribeOn(Schedulers.io());
    }

    public Single<AlbumFeed> getAlbumFeed(long albumId) {
        // Same mapping and threading as getUserFeed, for the photo feed of one album.
        return service().getAlbumFeedResponse(albumId)
                .map(new Func1<AlbumFeedResponse, AlbumFeed>() {
                    @Override
                    public AlbumFeed call(AlbumFeedResponse response) {
                        return response.getFeed();
                    }
                })
                .toSingle()
                .subscribeOn(Schedulers.io());
    }

    private PicasaService service() {
        // Building a new Retrofit per call reads baseUrl at that moment, so a changed baseUrl
        // applies to the next request. Every service shares httpClient and its token interceptor.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(PicasaService.class);
    }
}
