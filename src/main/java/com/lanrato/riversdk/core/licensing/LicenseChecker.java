/*
 * Asks the Play Store whether the app is licensed. checkAccess decodes the RSA public key, binds
 * the store's licensing service and hands it a Check, which acts as both the service connection
 * and the listener for the answer. Check sends a random nonce with the package name, moves the
 * answer onto the main thread, unbinds, and maps the response code to one of the three
 * LicenseCallback outcomes, verifying the signature on licensed answers. Each checkAccess call
 * makes its own Check, so concurrent requests never share a nonce.
 */
package com.lanrato.riversdk.core.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.lanrato.riversdk.common.log.LogHelper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 谷歌Play Licensing 检查: 向Play商店的licensing服务请求并校验签名
 */
public class LicenseChecker {

    public static final String TAG = "LicenseChecker";

    /** Reasons handed to LicenseCallback. */
    public static final int LICENSED = 256;
    public static final int NOT_LICENSED = 561;
    public static final int RETRY = 291;

    private static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
    private static final String SERVICE_PACKAGE = "com.android.vending";

    private final Context context;
    /** No response is stored, so the salt that would obfuscate it is only kept. */
    private final byte[] salt;
    private final String encodedPublicKey;
    /**
     * Answers arrive on a binder thread; posting through this handler runs the unbinding and the
     * callback on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Source of each request's nonce, shared by all Checks of this checker.
     */
    private final SecureRandom random = new SecureRandom();

    public LicenseChecker(Context context, byte[] salt, String encodedPublicKey) {
        // Keeps the application context, so the binding is not tied to the caller's activity and
        // bind and unbind go through the same context.
        this.context = context.getApplicationContext();
        this.salt = salt;
        this.encodedPublicKey = encodedPublicKey;
    }

    /**
     * Binds the Play Store's licensing service and asks it once. The callback is called on the
     * main thread; a key that does not decode gives applicationError(5).
     */
    public void checkAccess(LicenseCallback callback) {
        PublicKey publicKey;
        try {
            // The key is decoded before anything else; if decoding fails, no binding is made and
            // the callback is called at once.
            publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(encodedPublicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogHelper.w(TAG, "invalid public key: " + e);
            callback.applicationError(5);
            return;
        }

        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // BIND_AUTO_CREATE starts the service if it is not running; a false return means the
        // service could not be bound, which is reported as RETRY.
        if (!context.bindService(intent, new Check(publicKey, callback), Context.BIND_AUTO_CREATE)) {
            LogHelper.w(TAG, "could not bind to the licensing service");
            callback.dontAllow(RETRY);
        }
    }

    /** One request: the connection to the service and the listener for its answer. */
    private class Check extends ILicenseResultListener.Stub implements ServiceConnection {
        private final PublicKey publicKey;
        private final LicenseCallback callback;
        /**
         * A fresh random value for each request; verify requires the signed data to echo it, so an
         * answer meant for another request does not pass.
         */
        private final long nonce = random.nextLong();

        Check(PublicKey publicKey, LicenseCallback callback) {
            this.publicKey = publicKey;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ILicensingService service = ILicensingService.Stub.asInterface(binder);
            try {
                // asInterface gives null for a null binder; that case is treated like a failed
                // remote call, so the connection is still released.
                if (service == null) {
                    throw new RemoteException("no licensing service");
                }
                service.checkLicense(nonce, context.getPackageName(), this);
            } catch (RemoteException e) {
                LogHelper.w(TAG, "licensing service failed: " + e);
                context.unbindService(this);
                callback.dontAllow(RETRY);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void verifyLicense(final int responseCode, final String signedData, final String signature) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Unbinding comes before the response is handled, so the connection is
                    // released whatever the answer code is.
                    context.unbindService(Check.this);
                    handleResponse(responseCode, signedData, signature);
                }
            });
        }

        private void handleResponse(int responseCode, String signedData, String signature) {
            // Licensed answers are allowed only if verify passes; server trouble becomes RETRY;
            // store and package errors become applicationError 3, 1 and 2, as listed in
            // LicenseCallback.
            switch (responseCode) {
                case 0: // LICENSED
                case 2: // LICENSED_OLD_KEY
                    if (verify(signedData, signature)) {
                        callback.allow(LICENSED);
                    } else {
                        callback.dontAllow(NOT_LICENSED);
                    }
                    break;
                case 4: // SERVER_FAILURE
                case 5: // OVER_QUOTA
                case 257: // ERROR_CONTACTING_SERVER
                    callback.dontAllow(RETRY);
                    break;
                case 3: // NOT_MARKET_MANAGED
                    callback.applicationError(3);
                    break;
                case 258: // ERROR_INVALID_PACKAGE_NAME
                    callback.applicationError(1);
                    break;
                case 259: // ERROR_NON_MATCHING_UID
                    callback.applicationError(2);
                    break;
                default:
                    // NOT_LICENSED, and any answer this checker does not know
                    callback.dontAllow(NOT_LICENSED);
            }
        }

        /**
         * The signature must verify (SHA1withRSA), and the signed data
         * "responseCode|nonce|packageName|versionCode|userId|timestamp[:extras]" must carry this
         * request's nonce and package. Missing data or a signature that is not base64 fails.
         */
        private boolean verify(String signedData, String signature) {
            try {
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(publicKey);
                sig.update(signedData.getBytes(StandardCharsets.UTF_8));
                // Example: for "0|42|pkg.name|1|u|0:extra", the part before the first colon splits
                // into six fields; fields[1] is "42" and fields[2] is "pkg.name", and these must
                // match the nonce and getPackageName(). The signature covers the whole string,
                // extras included.
                String[] fields = signedData.split(":", 2)[0].split("\\|");
                return sig.verify(Base64.decode(signature, Base64.DEFAULT)) && fields.length > 2
                        && fields[1].equals(String.valueOf(nonce)) && fields[2].equals(context.getPackageName());
            } catch (GeneralSecurityException | RuntimeException e) {
                return false;
            }
        }
    }
}
