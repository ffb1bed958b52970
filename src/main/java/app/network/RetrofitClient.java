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

import s3.g_2;

import config.ServerConfig;

import wifi.WifiInfoProvider;

import y4.b0_2;
import y4.d0_2;
import y4.f0_2;
import y4.g0_2;
import y4.x_2;
import y4.y_2;

/**
 * Keeps two lazily created Retrofit instances that share identical client settings and differ only
 * in base URL.
 */
public class RetrofitClient {

    /**
     * Both fields are volatile so the double-checked locking below publishes fully built instances
     * to other threads.
     */
    public static volatile Retrofit mRetrofit, mOssRetrofit;

    public static Retrofit getRetrofit() {
        if (mRetrofit == null) {
            synchronized (RetrofitClient.class) {
                if (mRetrofit == null) {
                    b0_2.a_2 httpClientBuilder = new b0_2.a_2();
                    // Unless d_2.h() is true, the client bypasses any system proxy.
                    if (!d_2.h()) {
                        // 条件不满足时不使用系统代理
                        httpClientBuilder.K(Proxy.NO_PROXY);
                    }
                    httpClientBuilder.a(new LoggingInterceptor());
                    // The three calls set 8-second limits on the builder; for a slow network,
                    // change all three together.
                    httpClientBuilder.d(8, TimeUnit.SECONDS);
                    httpClientBuilder.L(8, TimeUnit.SECONDS);
                    httpClientBuilder.X(8, TimeUnit.SECONDS);
                    b0_2 okHttpClient = httpClientBuilder.c();
                    mRetrofit = new Retrofit.Builder()
                            .baseUrl(ServerConfig.getInstance().getBaseUrl())
                            .addConverterFactory(GsonConverterFactory.create(new Gson()))
//接收其它需要RxJava支持的非Retrofit对象，如:Observable、Flowable、Single、Completable等，用来代替Call<T>
                            .addCallAdapterFactory(g_2.a())
                            .client(okHttpClient)
                            .build();
                }
            }
        }
        return mRetrofit;
    }

    /**
     * Uses the same settings as getRetrofit but is locked on the same class, so the first call to
     * either method briefly blocks the other.
     */
    public static Retrofit getSecondaryRetrofit() {
        if (mOssRetrofit == null) {
            synchronized (RetrofitClient.class) {
                if (mOssRetrofit == null) {
                    b0_2.a_2 httpClientBuilder = new b0_2.a_2();
                    if (!d_2.h()) {
                        // 条件不满足时不使用系统代理
                        httpClientBuilder.K(Proxy.NO_PROXY);
                    }
                    httpClientBuilder.a(new LoggingInterceptor());
                    httpClientBuilder.d(8, TimeUnit.SECONDS);
                    httpClientBuilder.L(8, TimeUnit.SECONDS);
                    httpClientBuilder.X(8, TimeUnit.SECONDS);
                    b0_2 okHttpClient = httpClientBuilder.c();
                    mOssRetrofit = new Retrofit.Builder()
                            .baseUrl(ServerConfig.getInstance().getSecondaryBaseUrl())
                            .addConverterFactory(GsonConverterFactory.create(new Gson()))
//接收其它需要RxJava支持的非Retrofit对象，如:Observable、Flowable、Single、Completable等，用来代替Call<T>
                            .addCallAdapterFactory(g_2.a())
                            .client(okHttpClient)
                            .build();
                }
            }
        }
        return mOssRetrofit;
    }

    public static d0_2 withCommonHeaders(d0_2 request) {
        return addCommonHeaders(request);
    }

    public static d0_2 addCommonHeaders(d0_2 request) {
        // Every request gets lang, osType and ssid added as query parameters; lang is "cn" only
        // when the default locale's language is Chinese, and "en" otherwise.
        x_2 newUrl = request.j().k()
                .a("lang", Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage()) ? "cn" : "en")
                .a("osType", "1")
                .a("ssid", WifiInfoProvider.getInstance().getSsid())
                .c();
        // Rebuilds the request with the same method and body, and only the URL is changed.
        return request.h().g(request.g(), request.a()).q(newUrl).b();
    }

    public static class LoggingInterceptor implements y_2 {

        @SuppressLint("DefaultLocale")
        @Override
        public f0_2 intercept(y_2.a_2 chain) throws IOException {
            d0_2 request = chain.request();

            request = withCommonHeaders(request);

            final long startNs = System.nanoTime();
            LogUtils.K(String.format("发送请求 %s", request.j()));

            // The extra Connection: close header is not part of the logged request and stops
            // connections from being reused.
            d0_2 request1 = request.h().a("Connection", "close").b();
            f0_2 response = chain.b(request1);

            long finishNs = System.nanoTime();
            // The logged body is a peeked copy of at most 1 MiB, so the response body itself stays
            // unconsumed for the converter.
            g0_2 responseBody = response.J(1024 * 1024);
            long endNs =  System.nanoTime();
            // Times are converted from nanoseconds: for example, 12,500,000 ns divided by 1E06
            // gives 12.5ms.
            LogUtils.k(String.format(Locale.ENGLISH,
                            "接收响应:[%s] %n" +
                            "请求耗时:%.1fms %n" +
                            "解析耗时:%.1fms",
                    response.N().j().m().toString(),
                    (float) (finishNs - startNs) / 1E06,
                    (float) (endNs - finishNs) / 1E06));
            LogUtils.w(Log.WARN, "WifiCharger_App", responseBody.string());
            return response;
        }
    }

}
