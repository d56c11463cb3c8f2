package com.z9.sdk;

/**
 * A channel login's result, handed to IZ9SDKListener.onLoginResult.
 */
public class LoginResult {
}
