/*
 * Turns an attestation JWS into an AttestationStatement by decoding only its middle part as JSON
 * and reading the fields named by DeviceEnviromentDetector's constants: two integrity flags and
 * the APK certificate digests.
 */
package com.lanrato.riversdk.core.safetynet;

import android.util.Base64;

import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * SafetyNet Attestation JWS 解析
 */
public class AttestationParser {

    /**
     * Decodes the payload of a JWS "header.payload.signature". Returns null when there are not
     * three parts, or the payload is not base64url-encoded JSON.
     */
    public static AttestationStatement parse(String jws) {
        // The -1 limit keeps empty parts, so "a.b." counts as three parts, while "a.b" gives two
        // and returns null.
        String[] parts = jws.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE);
            JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            JSONArray digests = json.optJSONArray(DeviceEnviromentDetector.APK_CERTIFICATE_DIGEST_SHA256);
            // Missing digests give an empty array, and missing flags read as false through
            // optBoolean.
            String[] apkCertificateDigestSha256 = new String[digests == null ? 0 : digests.length()];
            for (int i = 0; i < apkCertificateDigestSha256.length; i++) {
                apkCertificateDigestSha256[i] = digests.getString(i);
            }
            return new AttestationStatement(json.optBoolean(DeviceEnviromentDetector.CTS_PROFILE_MATCH),
                    json.optBoolean(DeviceEnviromentDetector.BASIC_INTEGRITY), apkCertificateDigestSha256);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
