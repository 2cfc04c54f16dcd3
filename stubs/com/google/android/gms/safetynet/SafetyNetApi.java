/* Stand-in for Google Play services (not served here): the attestation response. */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
