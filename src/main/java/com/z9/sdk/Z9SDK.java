/*
 * One process-wide instance ties the game's activity to ChannelSDK. init() must come first: it
 * stores the activity, reads z9sdk_config.properties from the assets into SDKConfigData and starts
 * the channel with that data. Z9Pay later reads the stored activity through getContext(). Results
 * travel from the channel through onResult() to the game's IZ9SDKListener. Activity lifecycle
 * calls go to whichever IActivityListener was registered, and each is dropped quietly while none
 * is set.
 */
package com.z9.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.z9.channel.ChannelSDK;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Joins the game's activity to the channel: starts it with the app's settings, carries its
 * results to the game's listener and the activity's life to the channel.
 */
public class Z9SDK {

    private static final String TAG = "Z9SDK";
    private static final String CONFIG_FILE = "z9sdk_config.properties";
    private static Z9SDK instance;

    /**
     * The activity passed to init(); it stays null until then and is held for as long as the
     * singleton keeps it.
     */
    private Activity context;
    private SDKConfigData configData;
    private IZ9SDKListener listener;
    private IActivityListener activityCallback;

    private Z9SDK() {
    }

    public static Z9SDK getInstance() {
        if (instance == null) {
            instance = new Z9SDK();
        }
        return instance;
    }

    public void init(Activity context) {
        this.context = context;
        this.configData = loadConfig(context);
        ChannelSDK.getInstance().initSDK(context, configData);
    }

    private static SDKConfigData loadConfig(Activity context) {
        Properties properties = new Properties();
        // A missing or unreadable file is only logged; the SDK then starts with whatever was
        // loaded, possibly nothing, and lookups return null.
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8")) {
            properties.load(reader);
        } catch (IOException e) {
            Log.e(TAG, "can't read " + CONFIG_FILE, e);
        }
        Map<String, String> configs = new HashMap<String, String>();
        for (String key : properties.stringPropertyNames()) {
            // Values are trimmed because Properties strips only the space before a value, so
            // "channel = dangbei  " gives "dangbei" rather than "dangbei  ".
            configs.put(key, properties.getProperty(key).trim());
        }
        return new SDKConfigData(configs);
    }

    Activity getContext() {
        return context;
    }

    public String getCurrChannel() {
        // Null before init() or when the file sets no channel key.
        return configData == null ? null : configData.getString("channel");
    }

    public void setSDKListener(IZ9SDKListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, the result is dropped, not kept for later.
     */
    public void onResult(int code, String msg, Intent data) {
        if (listener != null) {
            listener.onResult(code, msg, data);
        }
    }

    public void setActivityCallback(IActivityListener callback) {
        this.activityCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (activityCallback != null) {
            activityCallback.onCreate(savedInstanceState);
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onBackPressed() {
        if (activityCallback != null) {
            activityCallback.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, inline; from any other thread it is posted
        // and runs later on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
