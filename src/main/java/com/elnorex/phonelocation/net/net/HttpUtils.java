/*
 * Builds one shared Retrofit client whose service methods run their request synchronously on the
 * calling thread. An interceptor adds the cached login token to every request. A custom call
 * adapter unwraps each call into its reply body.
 */
package com.elnorex.phonelocation.net.net;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Services answer synchronously: the reply body, or null when the call failed.
 */
public class HttpUtils {
    private static HttpUtils instance;
    private final Retrofit retrofit;

    private HttpUtils() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            // Read on every request, so a token saved by setLoginData takes effect without
            // rebuilding the client; a missing token is sent as an empty header.
            String token = CacheUtils.getLoginData().getToken();
            return chain.proceed(chain.request().newBuilder().header("token", token == null ? "" : token).build());
        }).build();
        // Retrofit requires the server_url resource to end with a slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.appContext.getString(R.string.server_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new CallAdapter.Factory() {
                    @Override
                    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                        // Returned for every return type, so every service method goes through it
                        // and none of them returns a Call.
                        return new CallAdapter<Object, Object>() {
                            @Override
                            public Type responseType() {
                                // The method's declared type, such as DataResponse<LoginVO>, is
                                // what Gson converts the body into.
                                return returnType;
                            }

                            @Override
                            public Object adapt(Call<Object> call) {
                                try {
                                    // Blocks the calling thread, so these calls must run off the
                                    // main thread. body() is also null for a non-2xx reply.
                                    return call.execute().body();
                                } catch (IOException e) {
                                    return null;
                                }
                            }
                        };
                    }
                })
                .build();
    }

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public <T> T getService(Class<T> service) {
        return retrofit.create(service);
    }
}
