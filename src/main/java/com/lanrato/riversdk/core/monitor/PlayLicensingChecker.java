/*
 * Runs a Play licensing check through LicenseChecker and reports the outcome as a tracking event.
 * One process-wide instance is built from the first context passed to getInstance, using the
 * GOOGLE_API_KEY value from SdkConfigManager; later context arguments are ignored. checkAccess
 * posts the check to the main thread. The nested callback tracks "1" for allow and "0" for a
 * refusal, while a RETRY response schedules another check after DELAY_TIME. applicationError only
 * logs.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.licensing.LicenseCallback;
import com.lanrato.riversdk.core.licensing.LicenseChecker;
import com.lanrato.riversdk.core.model.SdkConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 谷歌Play Licensing 监测器
 */
public class PlayLicensingChecker {
    public static final String TAG = "PlayLicensingChecker";

    private static volatile PlayLicensingChecker instance;

    private LicenseChecker playLicensingApi;

    private LicenseCallback resultCallback;

    private Handler handler;

    /**
     * Retry limit shared by every check of the instance. retryIndex is never reset, so at most
     * three retries happen in the process.
     */
    public static final int RETRY_COUNT = 3;
    /**
     * Delay in milliseconds before a retry check runs.
     */
    public static final long DELAY_TIME = 500;
    private int retryIndex;

    // You should compute the salt at runtime and 混淆.
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private PlayLicensingChecker(Context context) {
        //key
        String googleApiKey = SdkConfigManager.getInstance().getConfigData().getStringData("GOOGLE_API_KEY");
        playLicensingApi = new LicenseChecker(context, SALT, googleApiKey);
        resultCallback = new LicenseResultCallback();
        handler = new Handler(Looper.getMainLooper());
    }

    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }


    /**
     * Posts to the main-looper handler, so the check starts on the UI thread whichever thread
     * calls this.
     */
    public void checkAccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playLicensingApi.checkAccess(resultCallback);
            }
        });
    }


    private class LicenseResultCallback implements LicenseCallback {
        @Override
        public void allow(int responseCode) {
            LogHelper.i(TAG, "the app has pass the google play licensing!");
            Map<String, Object> allowMap = new HashMap<>();
            allowMap.put("isAllow", "1");

            //log
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing", allowMap);
        }

        @Override
        public void dontAllow(int responseCode) {
            // 291: 需要重试的响应码
            if (responseCode == LicenseChecker.RETRY) {
                //异步检测,异常重试
                if (retryIndex >= RETRY_COUNT) {
                    // Example: three RETRY replies raise retryIndex to 3, each followed by a
                    // re-check 500 ms later. A fourth RETRY lands here, so nothing is tracked for
                    // this outcome.
                    LogHelper.w(TAG, "play licensing retry count reach max limit! check access failed!");
                    return;
                } else {
                    // Incremented before posting, so the retry log shows the 1-based attempt
                    // number.
                    retryIndex ++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.i(TAG, "retry count=" + retryIndex);
                            checkAccess();
                        }
                    }, DELAY_TIME);
                }
            }
            else {
                LogHelper.w(TAG, "the app don't pass the google play licensing!");
                Map<String, Object> dontAllowMap = new HashMap<>();
                dontAllowMap.put("isAllow", "0");

                //log
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing", dontAllowMap);
            }
        }

        @Override
        public void applicationError(int errorCode) {
            // Errors are only logged; no event is tracked and no retry is made.
            LogHelper.w(TAG, "play licensing occured error! errorCode=" + errorCode);
        }
    }
}
