/*
 * Plain holder of the order fields that doPay posts as cp_ parameters.
 */
package com.almevia.platform;

public class PayInfo {
    public String cpUid;
    public String cpServerId;
    public String cpOrderId;
    public String cpPayFee;
    public String cpProductName;
    public String cpProductId;
}
