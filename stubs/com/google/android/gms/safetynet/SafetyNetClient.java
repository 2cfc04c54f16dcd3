/*
 * Stand-in for Google Play services (not served here): attest builds the JWS on the device, with
 * the nonce, time, package and certificate digests, and verdicts that are true only on a build
 * with release keys. Its third part is a SHA-256 digest, not Google's signature.
 */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;

public class SafetyNetClient {

    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    /**
     * apiKey is never read here, whereas the real client sends it with a request to Google's
     * servers.
     */
    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        if (nonce.length < 16) {
            return new Task<>(null, new ApiException(10, "DEVELOPER_ERROR: nonce under 16 bytes"));
        }
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            JSONArray digests = new JSONArray();
            for (int i = 0; signatures != null && i < signatures.length; i++) {
                digests.put(Base64.encodeToString(sha256(signatures[i].toByteArray()), Base64.NO_WRAP));
            }
            boolean releaseKeys = Build.TAGS != null && Build.TAGS.contains("release-keys");
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", packageName)
                    .put("apkCertificateDigestSha256", digests)
                    .put("ctsProfileMatch", releaseKeys)
                    .put("basicIntegrity", releaseKeys);
            String signed = encode("{\"alg\":\"RS256\"}".getBytes()) + "." + encode(payload.toString().getBytes());
            // The task is already complete when returned, whereas the real one completes after a
            // network round trip.
            return new Task<>(new SafetyNetApi.AttestationResponse(signed + "." + encode(sha256(signed.getBytes()))), null);
        } catch (Exception e) {
            return new Task<>(null, new ApiException(8, "INTERNAL_ERROR: " + e));
        }
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
