package com.z9.sdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * The channel's receiver of the game activity's life, set with Z9SDK.setActivityCallback.
 */
public interface IActivityListener {

    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onResume();

    void onPause();

    void onRestart();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
