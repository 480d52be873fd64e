/*
 * Glide calls registerComponents while it sets up, and this module uses that step to route every
 * image fetched by URL through one OkHttp client.
 */
package com.raldevo.controller;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Makes Glide load images through OkHttp with 30-second timeouts.
 */
public class CustomGlideModule implements GlideModule {



    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);

        // This factory replaces Glide's loader for GlideUrl-to-InputStream requests, so all image
        // downloads by URL share this single client.
        glide.register(GlideUrl.class, InputStream.class,
                        new OkHttpUrlLoader.Factory(okHttpClientBuilder.build()));
    }

    /**
     * Left empty, so Glide keeps its default cache, decoding and builder settings.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

}
