/*
 * Requests a SafetyNet device attestation from Google Play services and reports the outcome
 * through ResultCallback. isSupported tells whether Play services are usable.
 * sendAttestationRequest sends the nonce with the API key from the SDK settings, then passes on
 * the JWS on success, or a status code and message on failure.
 */
package com.lanrato.riversdk.core.safetynet;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanrato.riversdk.core.model.SdkConfigManager;

import java.nio.charset.StandardCharsets;

/**
 * SafetyNet Attestation 请求
 */
public class AttestationClient {

    public interface ResultCallback {
        /** @param result the JWS that Play services returned */
        void onSuccess(String result);

        void onFailure(int code, String msg);
    }

    public static boolean isSupported(Context context) {
        // Only an exact SUCCESS counts; Play services that are missing, disabled or in need of an
        // update all give false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Attests the device with the SDK settings' API key; a failure other than ApiException is code -1. */
    public static void sendAttestationRequest(Activity activity, String nonce, final ResultCallback callback) {
        // If the settings file has no GOOGLE_API_KEY, this gives "", and the request is still
        // sent.
        String apiKey = SdkConfigManager.getInstance().getConfigData().getStringData("GOOGLE_API_KEY");
        // The nonce is sent as its UTF-8 bytes; listeners added without an executor run on the
        // main thread.
        SafetyNet.getClient(activity).attest(nonce.getBytes(StandardCharsets.UTF_8), apiKey)
                .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.AttestationResponse response) {
                        callback.onSuccess(response.getJwsResult());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Example: an ApiException with status 7 reports code 7, while any other
                        // exception reports -1; the message may be null.
                        int code = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
                        callback.onFailure(code, e.getMessage());
                    }
                });
    }
}
