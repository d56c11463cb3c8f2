package com.z9.sdk;

import android.content.Intent;

/**
 * The game's receiver of the SDK's results: 11 order refused or failed, 12 paid, 13 pay failed.
 */
public interface IZ9SDKListener {

    void onResult(int code, String msg, Intent data);

    void onLoginResult(LoginResult result);
}
