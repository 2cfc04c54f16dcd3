/*
 * Runs LicenseChecker under Robolectric with the test class as its callback. The last outcome is
 * recorded as text such as "dontAllow 561", so each test compares a single string.
 */
package com.lanrato.riversdk.core.licensing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.lanrato.riversdk.core.model.SdkConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest implements LicenseCallback {

    private final Application application = RuntimeEnvironment.getApplication();
    private String result;

    @Test
    public void theShippedEmptyKeyIsAnApplicationError() {
        // A key that cannot be decoded must stop the check before any binding, giving
        // applicationError 5.
        new LicenseChecker(application, new byte[20], "").checkAccess(this);
        assertEquals("applicationError 5", result);
    }

    @Test
    public void aLicensedAnswerWhoseSignatureDoesNotVerifyIsNotAllowed() {
        // Registers a fake licensing service for the store package. It answers LICENSED at once,
        // with signed data carrying the real nonce and package, so only the signature check can
        // fail.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "LicensingService"), new ILicensingService.Stub() {
                    @Override
                    public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
                        listener.verifyLicense(0, "0|" + nonce + "|" + packageName + "|1|user|0", "bm90IGEgc2lnbmF0dXJl");
                    }
                });
        // This value must decode as an RSA key; otherwise the check stops with applicationError 5
        // before binding.
        String publicKey = SdkConfigManager.getInstance().getConfigData().getStringData("GOOGLE_API_KEY");
        new LicenseChecker(application, new byte[20], publicKey).checkAccess(this);
        // The answer is posted to the main looper; idling runs it, so the callback has fired
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dontAllow 561", result);
    }

    @Override
    public void allow(int reason) {
        result = "allow " + reason;
    }

    @Override
    public void dontAllow(int reason) {
        result = "dontAllow " + reason;
    }

    @Override
    public void applicationError(int errorCode) {
        result = "applicationError " + errorCode;
    }
}
