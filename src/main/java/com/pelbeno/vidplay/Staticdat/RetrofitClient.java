package com.pelbeno.vidplay.Staticdat;

import android.os.Handler;
import android.os.Looper;

import com.pelbeno.vidplay.Activity.SplashActivity;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit client for SplashActivity.baseUrl. Callbacks are posted to the main thread,
 * because the callers update views from them.
 */
public class RetrofitClient {

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(SplashActivity.baseUrl)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }
                })
                .build();
    }
}
