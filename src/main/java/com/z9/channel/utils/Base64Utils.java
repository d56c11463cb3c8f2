package com.z9.channel.utils;

import android.util.Base64;

public class Base64Utils {

    /** The Base64 text of data, on one line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
