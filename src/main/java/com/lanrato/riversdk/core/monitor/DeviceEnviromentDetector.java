/*
 * Requests a SafetyNet attestation for the device and reports its verdict as a tracking event. The
 * request is skipped when the device lacks support or when DeviceSafetyDao already records an
 * earlier request. Both the success and the failure callbacks set that record. A successful result
 * is parsed on a TaskExecutor thread, and its CTS profile and basic integrity flags are tracked as
 * "1" or "0".
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.monitor.dao.DeviceSafetyDao;
import com.lanrato.riversdk.core.safetynet.AttestationClient;
import com.lanrato.riversdk.core.safetynet.AttestationParser;
import com.lanrato.riversdk.core.safetynet.AttestationStatement;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备环境检测器
 */

public class DeviceEnviromentDetector {

    public static final String TAG = "DeviceEnviromentDetector";

    /** SafetyNet接口调用成功返回的数据结构 */
    public static final String BASIC_INTEGRITY = "basicIntegrity";
    public static final String APK_CERTIFICATE_DIGEST_SHA256 = "apkCertificateDigestSha256";
    public static final String CTS_PROFILE_MATCH = "ctsProfileMatch";


    /**
     * The nonce is passed unchanged to the attestation request. The activity itself is used for
     * the support check and the request, while only its application context reaches the DAO, which
     * the callbacks keep.
     */
    public static void requestSafetyNetAttestationResult(final Activity context, String nonce) {
        // 检测设备是否支持safetynet
        boolean isSupported = AttestationClient.isSupported(context);
        if (!isSupported) {
            return;
        }

        // 判断当前是否已经发送了safetynet请求
        final Context appContext = context.getApplicationContext();
        final DeviceSafetyDao safetyDao = new DeviceSafetyDao();
        boolean hasRequestSafetyNet = safetyDao.hasRequestSafetyNet(appContext);
        // 已请求过则不再发送
        if (hasRequestSafetyNet) {
            return;
        }

        AttestationClient.sendAttestationRequest(context, nonce, new AttestationClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                LogHelper.w(TAG, "sendSafetyNetRequest onSuccess result=" + result);

                // 在子线程中进行解析工作
                parseAndVerify(result);

                // 记录下已发送了请求
                safetyDao.setRequestedSafetyNet(appContext);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure also sets the request record, so later calls stop at the same check as
                // after a success.
                LogHelper.w(TAG, "sendSafetyNetRequest onFailure code=" + code+ ", msg=" + msg);

                // 记录下已发送了请求
                safetyDao.setRequestedSafetyNet(appContext);
            }
        });
    }

    /**
     * 在子线程中进行解析工作
     *
     * @param result
     */
    private static void parseAndVerify(final String result) {
        // Parsing runs on a TaskExecutor thread, and the success callback goes on to record the
        // request without waiting for it.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AttestationStatement attestationStatement = AttestationParser.parse(result);
                // A null statement is only logged; no event is tracked for it.
                if (attestationStatement != null) {
                    Map<String, Object> attMap = new HashMap<>();
                    // Each flag is sent as the string "1" for true or "0" for false.
                    attMap.put(CTS_PROFILE_MATCH, attestationStatement.isCtsProfileMatch() ? "1" : "0");
                    attMap.put(BASIC_INTEGRITY, attestationStatement.hasBasicIntegrity() ? "1" : "0");
                    // log
                    RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "safetynet_attestation", attMap);
                    LogHelper.i(TAG, "AttestationStatement=" + attestationStatement.toString());
                    LogHelper.i(TAG, "isCtsProfileMatch=" + attestationStatement.isCtsProfileMatch() +
                            ",hasBasicIntegrity=" + attestationStatement.hasBasicIntegrity() );
                } else {
                    LogHelper.w(TAG, "AttestationStatement is null!");
                }
            }
        });
    }
}
