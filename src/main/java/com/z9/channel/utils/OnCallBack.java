package com.z9.channel.utils;

/**
 * The answer to an HttpRequest: the response text, or why there is none.
 */
public interface OnCallBack {

    void onSuccess(Object object);

    void onFailed(String message);
}
