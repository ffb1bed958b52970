/*
 * Builds and caches two Retrofit clients, one on ServerConfig's main base URL and one on its
 * secondary base URL, both decoding JSON with Gson and returning RxJava 2 types. Their OkHttp
 * clients share the same setup: a proxy choice, 8-second connect, read and write timeouts, and
 * LoggingInterceptor. That interceptor runs on every request, first appending lang, osType and
 * ssid query parameters through addCommonHeaders, then adding a Connection: close header and
 * logging the URL, the timings and up to 1 MiB of the response.
 */
package app.network;

import android.annotation.SuppressLint;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.d_2;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.Proxy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import config.ServerConfig;

import wifi.WifiInfoProvider;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RetrofitClient {

    /**
     * Both start null and are created lazily; volatile lets the unlocked null checks see a fully
     * built instance once another thread has published it.
     */
    public static volatile Retrofit mRetrofit, mOssRetrofit;

    public static Retrofit getRetrofit() {
        if (mRetrofit == null) {
            synchronized (RetrofitClient.class) {
                // Checked again inside the lock so two threads that both saw null do not each
                // build a client.
                if (mRetrofit == null) {
                    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                    // When d_2.h() returns false the client is told to use no proxy, so the system
                    // proxy settings are ignored.
                    if (!d_2.h()) {
                        // 条件不满足时不使用系统代理
                        httpClientBuilder.proxy(Proxy.NO_PROXY);
                    }
                    httpClientBuilder.addInterceptor(new LoggingInterceptor());
                    httpClientBuilder.connectTimeout(8, TimeUnit.SECONDS);
                    httpClientBuilder.readTimeout(8, TimeUnit.SECONDS);
                    httpClientBuilder.writeTimeout(8, TimeUnit.SECONDS);
                    OkHttpClient okHttpClient = httpClientBuilder.build();
                    // The base URL is read once here; a later change in ServerConfig does not
                    // affect this cached instance.
                    mRetrofit = new Retrofit.Builder()
                            .baseUrl(ServerConfig.getInstance().getBaseUrl())
                            .addConverterFactory(GsonConverterFactory.create(new Gson()))
//接收其它需要RxJava支持的非Retrofit对象，如:Observable、Flowable、Single、Completable等，用来代替Call<T>
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(okHttpClient)
                            .build();
                }
            }
        }
        return mRetrofit;
    }

    /**
     * Same construction as getRetrofit, differing only in the base URL and the field it caches
     * into; both lock on the class object.
     */
    public static Retrofit getSecondaryRetrofit() {
        if (mOssRetrofit == null) {
            synchronized (RetrofitClient.class) {
                if (mOssRetrofit == null) {
                    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                    if (!d_2.h()) {
                        // 条件不满足时不使用系统代理
                        httpClientBuilder.proxy(Proxy.NO_PROXY);
                    }
                    httpClientBuilder.addInterceptor(new LoggingInterceptor());
                    httpClientBuilder.connectTimeout(8, TimeUnit.SECONDS);
                    httpClientBuilder.readTimeout(8, TimeUnit.SECONDS);
                    httpClientBuilder.writeTimeout(8, TimeUnit.SECONDS);
                    OkHttpClient okHttpClient = httpClientBuilder.build();
                    mOssRetrofit = new Retrofit.Builder()
                            .baseUrl(ServerConfig.getInstance().getSecondaryBaseUrl())
                            .addConverterFactory(GsonConverterFactory.create(new Gson()))
//接收其它需要RxJava支持的非Retrofit对象，如:Observable、Flowable、Single、Completable等，用来代替Call<T>
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(okHttpClient)
                            .build();
                }
            }
        }
        return mOssRetrofit;
    }

    public static Request withCommonHeaders(Request request) {
        return addCommonHeaders(request);
    }

    public static Request addCommonHeaders(Request request) {
        // lang is cn whenever the default locale's language code matches that of Locale.CHINA, so
        // every Chinese-language locale gets cn and any other language en; osType is always 1 and
        // ssid comes from WifiInfoProvider.
        HttpUrl newUrl = request.url().newBuilder()
                .addEncodedQueryParameter("lang", Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage()) ? "cn" : "en")
                .addEncodedQueryParameter("osType", "1")
                .addEncodedQueryParameter("ssid", WifiInfoProvider.getInstance().getSsid())
                .build();
        // Passing the original method and body keeps POST payloads intact while only the URL
        // changes.
        return request.newBuilder().method(request.method(), request.body()).url(newUrl).build();
    }

    /**
     * Registered on both clients, so every call through either Retrofit instance is rewritten and
     * logged here.
     */
    public static class LoggingInterceptor implements Interceptor {

        @SuppressLint("DefaultLocale")
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            request = withCommonHeaders(request);

            final long startNs = System.nanoTime();
            LogUtils.w(String.format("发送请求 %s", request.url()));

            // Connection: close asks the server to end the connection after this response instead
            // of keeping it for reuse.
            Request request1 = request.newBuilder().addHeader("Connection", "close").build();
            Response response = chain.proceed(request1);

            long finishNs = System.nanoTime();
            // peekBody copies at most 1 MiB (1024*1024 bytes) without consuming the body, so the
            // caller still reads the full response; larger bodies appear truncated in the log.
            ResponseBody responseBody = response.peekBody(1024 * 1024);
            long endNs =  System.nanoTime();
            // Nanosecond differences are divided by 1E06 to give milliseconds, so 12,345,678 ns
            // prints as 12.3ms; the second figure only times the peekBody copy.
            LogUtils.e(String.format(Locale.ENGLISH,
                            "接收响应:[%s] %n" +
                            "请求耗时:%.1fms %n" +
                            "解析耗时:%.1fms",
                    response.request().url().pathSegments().toString(),
                    (float) (finishNs - startNs) / 1E06,
                    (float) (endNs - finishNs) / 1E06));
            LogUtils.json(Log.WARN, "WifiCharger_App", responseBody.string());
            // The original response is returned unread, so Gson conversion downstream sees the
            // whole body.
            return response;
        }
    }

}
