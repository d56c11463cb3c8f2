/*
 * Holds one purchase's fields, which the game sets one by one; only productId, subject, total_fee,
 * partnerOrderId and notifyUrl can be read back.
 */
package com.z9.sdk;

/**
 * One purchase, as the game describes it to the channel.
 */
public class PayParams {

    private String body;
    private int buyNum;
    private String productId;
    private String subject;
    /**
     * Kept as text, so nothing here checks that it is numeric; ChargeTest expects an amount such
     * as "six" to end in a single error for the game.
     */
    private String total_fee;
    private String gameName;
    private String productName;
    /**
     * The game's own order id; ChargeTest expects the order form sent to the server to carry it
     * under partnerOrderId.
     */
    private String partnerOrderId;
    private String notifyUrl;

    public void setBody(String body) {
        this.body = body;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPartnerOrderId() {
        return partnerOrderId;
    }

    public void setPartnerOrderId(String partnerOrderId) {
        this.partnerOrderId = partnerOrderId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
