/*
 * Holds the parsed attestation result: two integrity flags with getters, and the APK certificate
 * digests, which only toString reads. The constructor stores the digest array as passed in, so
 * later changes the caller makes to that array show up in toString.
 */
package com.lanrato.riversdk.core.safetynet;

import java.util.Arrays;

/**
 * SafetyNet Attestation 结果 (JWS payload)
 */
public class AttestationStatement {

    private final boolean ctsProfileMatch;
    private final boolean basicIntegrity;
    private final String[] apkCertificateDigestSha256;

    public AttestationStatement(boolean ctsProfileMatch, boolean basicIntegrity, String[] apkCertificateDigestSha256) {
        this.ctsProfileMatch = ctsProfileMatch;
        this.basicIntegrity = basicIntegrity;
        this.apkCertificateDigestSha256 = apkCertificateDigestSha256;
    }

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }

    public boolean hasBasicIntegrity() {
        return basicIntegrity;
    }

    @Override
    public String toString() {
        return "AttestationStatement{ctsProfileMatch=" + ctsProfileMatch
                + ", basicIntegrity=" + basicIntegrity
                + ", apkCertificateDigestSha256=" + Arrays.toString(apkCertificateDigestSha256) + "}";
    }
}
