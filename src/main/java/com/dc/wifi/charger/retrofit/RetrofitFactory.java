/*
 * Builds and caches two Retrofit instances that match in Gson conversion, RxJava2 call adapting,
 * an 8-second timeout on each phase and the logging interceptor, and differ only in the base URL
 * read from MyProperties. Both are created lazily under the same class lock, and the base URL is
 * read only on that first build. The interceptor appends lang, osType and ssid to every request,
 * asks for the connection to be closed, and logs the URL without its query, two timings and a peek
 * at the body.
 */
package com.dc.wifi.charger.retrofit;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.app.MyProperties;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    /**
     * Public and mutable; because the getter only checks for null, setting this to null forces a
     * rebuild with a freshly read base URL on the next call.
     */
    public static Retrofit mRetrofit;
    public static Retrofit mRetrofit1;

    /**
     * Seconds, applied separately to connect, read and write.
     */
    private static final int DEFAULT_CONNECTTIME = 8;

    public static class HttpInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Parameters are added before proceeding, so the server and the log both see the
            // rewritten URL.
            request = addParam(request);
            long t1 = System.nanoTime();
            // 不记录查询参数, 其中含有令牌等敏感信息
            LogUtils.w(String.format("发送请求 %s", request.url().newBuilder().query(null).build()));
            // Asks the server to close the connection after this exchange, so OkHttp does not
            // reuse it for a later request.
            request = request.newBuilder().addHeader("Connection", "close").build();
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();
            // peekBody copies at most 1 MiB (1024 * 1024 bytes) without consuming the real body,
            // so Gson can still read the returned response; only the logged copy is cut short.
            ResponseBody body = response.peekBody(1024 * 1024);
            long t3 = System.nanoTime();
            // Nanosecond gaps divided by 1e6 give milliseconds, e.g. 12,345,678 ns prints as
            // 12.3ms; the second figure covers only the peek copy, since Gson parsing happens
            // after this method returns.
            LogUtils.e(String.format(Locale.ENGLISH, "接收响应:[%s] %n请求耗时:%.1fms %n解析耗时:%.1fms",
                    response.request().url().pathSegments().toString(),
                    (float) (t2 - t1) / 1e6d,
                    (float) (t3 - t2) / 1e6d));
            LogUtils.json(LogUtils.W, "WifiCharger_App", body.string());
            return response;
        }
    }

    public static Retrofit retrofit() {
        // Both getters lock on the class, so building one blocks the other as well.
        synchronized (RetrofitFactory.class) {
            if (mRetrofit == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                HttpInterceptor httpInterceptor = new HttpInterceptor();
                builder.addInterceptor(httpInterceptor);
                //设置超时
                builder.connectTimeout(DEFAULT_CONNECTTIME, TimeUnit.SECONDS);
                builder.readTimeout(DEFAULT_CONNECTTIME, TimeUnit.SECONDS);
                builder.writeTimeout(DEFAULT_CONNECTTIME, TimeUnit.SECONDS);
                OkHttpClient okHttpClient = builder.build();
                MyProperties properties = MyProperties.getInstance();
                // Retrofit throws IllegalArgumentException here if this URL has a path that does
                // not end in a slash.
                mRetrofit = new Retrofit.Builder()
                        .baseUrl(properties.getHttpHeader())
                        .addConverterFactory(GsonConverterFactory.create(new Gson()))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(okHttpClient)
                        .build();
            }
        }
        return mRetrofit;
    }

    public static Retrofit retrofit1() {
        synchronized (RetrofitFactory.class) {
            if (mRetrofit1 == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each client gets its own interceptor; the interceptor holds no state, so
                // behaviour matches the other client.
                builder.addInterceptor(new HttpInterceptor());
                //设置超时
                builder.connectTimeout(DEFAULT_CONNECTTIME, TimeUnit.SECONDS);
                builder.readTimeout(DEFAULT_CONNECTTIME, TimeUnit.SECONDS);
                builder.writeTimeout(DEFAULT_CONNECTTIME, TimeUnit.SECONDS);
                OkHttpClient okHttpClient = builder.build();
                mRetrofit1 = new Retrofit.Builder()
                        .baseUrl(MyProperties.getInstance().getHttpHeaderComment())
                        .addConverterFactory(GsonConverterFactory.create(new Gson()))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(okHttpClient)
                        .build();
            }
        }
        return mRetrofit1;
    }

    /**
     * 参数
     */
    private static Request addParam(Request request) {
        // Values are added with addEncodedQueryParameter, so they are inserted without
        // percent-encoding and must already be URL-safe; they are appended, so a parameter already
        // present is repeated, not replaced.
        HttpUrl.Builder builder = request.url().newBuilder();
        // Compares only the language code, so any zh locale yields cn and every other language,
        // e.g. fr, yields en.
        builder.addEncodedQueryParameter("lang", Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage()) ? "cn" : "en");
        builder.addEncodedQueryParameter("osType", "1");
        // Read on every request, so each call carries the current ssid value rather than one
        // captured at build time.
        builder.addEncodedQueryParameter("ssid", MainModel.getInstance().getSid());
        // Rebuilds with the original method and body so only the URL changes.
        return request.newBuilder().method(request.method(), request.body()).url(builder.build()).build();
    }

}
