/*
 * Holds one store purchase as its original JSON text and its signature, both fixed at
 * construction; PurchaseDao saves it and rebuilds it from these two strings.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * 应用商店返回的购买数据: 购买JSON及其签名
 */
public class StorePurchaseData {

    private final String originalJson;
    private final String signature;

    public StorePurchaseData(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
