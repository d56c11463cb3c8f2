package com.z9.channel.model;

/**
 * A product: the game's item id and DangBei's code for it.
 */
public class Prop {

    private final String id;
    private final String sdk_code;

    public Prop(String id, String sdk_code) {
        this.id = id;
        this.sdk_code = sdk_code;
    }

    public String getId() {
        return id;
    }

    public String getSdk_code() {
        return sdk_code;
    }

    @Override
    public String toString() {
        return "Prop{id=" + id + ", sdk_code=" + sdk_code + "}";
    }
}
