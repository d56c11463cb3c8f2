/*
 * Holds the public key used to sign order requests and the addresses of the payment service's
 * endpoints.
 */
package com.z9.channel;

public class Constants {
    /**
     * Base64 key text that createOrder passes to RSAUtils.encryptByPublicKey to build the sign
     * field.
     */
    public final static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCC5fQUbAnuLooRyVWTULsOv5bRAYWzWXKVrEP4aHosvyXkpbxLpvfPbh+fzBdi5hSvfuk1+l9BRp21fkC4+foSqY6BskAF9Z6mYAUnV48ym2MBoWQ9UfOuaFNxdJha1lb5W5JAl0wPpCbQp1HVuj35S8IxcFy+u4SO9+wbiCuDzQIDAQAB";

    public final static String URL_Z9PAY_CallBack = "http://203.0.113.10:3000/oc_ottpay/pay/dbCallBack";
    /**
     * Used by createOrder; the query address below is used by syncOrderStatusSuccess.
     */
    public final static String URL_Z9PAY_Order = "http://order-service.example:3000/oc_ottpay/pay/placeOrder";
    public final static String URL_Z9PAY_Quary_Order = "http://order-service.example:3000/oc_ottpay/pay/queryOrder";
    public final static String URL_Z9PAY_PK = "http://order-service.example:3000/oc_ottpay/user/getKey";


}
