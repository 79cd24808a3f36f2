// Stand-in for the push service, a host that can't be had here: it polls the server stand-in for
// the messages queued for the logged-in user and broadcasts each to the app's receiver.
package com.elnorex.phonelocation.stub;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnorex.phonelocation.Manifest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public class PushStub {
    public static final String ACTION_MESSAGE = "com.elnorex.phonelocation.PUSH_MESSAGE";
    private static Context appContext;

    /**
     * Polls every three seconds while this application is the one that was set up last.
     */
    public static synchronized void init(Context context, String serverUrl, Callable<String> token) {
        if (appContext == context.getApplicationContext()) {
            return;
        }
        Context app = appContext = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (app != appContext) {
                    return;
                }
                new Thread(() -> {
                    try {
                        poll(app, serverUrl, token.call());
                    } catch (Exception ignored) {
                    }
                }).start();
                main.postDelayed(this, 3000);
            }
        }, 3000);
    }

    private static void poll(Context context, String serverUrl, String token) throws Exception {
        if (token == null) {
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "push/poll").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("token", token);
        JsonElement data = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class).get("data");
        if (data == null || !data.isJsonArray()) {
            return;
        }
        for (JsonElement message : data.getAsJsonArray()) {
            Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()).putExtra("message", message.getAsString());
            new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE));
        }
    }
}
