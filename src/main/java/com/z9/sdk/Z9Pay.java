package com.z9.sdk;

import com.z9.channel.ChannelSDK;

/**
 * Hands the game's purchases to the channel, with the activity that Z9SDK was started with.
 */
public class Z9Pay {

    private static Z9Pay instance;

    private Z9Pay() {
    }

    public static Z9Pay getInstance() {
        if (instance == null) {
            instance = new Z9Pay();
        }
        return instance;
    }

    public void pay(PayParams params) {
        ChannelSDK.getInstance().pay(Z9SDK.getInstance().getContext(), params);
    }
}
