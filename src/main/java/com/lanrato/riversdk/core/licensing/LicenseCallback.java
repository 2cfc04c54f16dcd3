package com.lanrato.riversdk.core.licensing;

/**
 * Play Licensing 检查结果回调, 在主线程调用
 */
public interface LicenseCallback {

    void allow(int reason);

    /** NOT_LICENSED (561), or RETRY (291) when no answer could be had. */
    void dontAllow(int reason);

    /** 1 invalid package name, 2 non-matching uid, 3 not market managed, 5 invalid public key. */
    void applicationError(int errorCode);
}
