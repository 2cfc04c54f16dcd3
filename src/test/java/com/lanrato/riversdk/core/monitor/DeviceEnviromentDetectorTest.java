/*
 * Calls DeviceEnviromentDetector.requestSafetyNetAttestationResult against the Play services
 * stubs. There, availability follows an installed com.google.android.gms package and both verdicts
 * follow Build.TAGS. Requests are counted by their sendSafetyNetRequest log lines. The result is
 * read from the safetynet_attestation event, which awaitAttestationParams polls for.
 * DeviceSafetyDao's flag marks that a request was made, and after either a success or a failure a
 * second call is expected to send nothing.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.lanrato.riversdk.Logs;
import com.lanrato.riversdk.core.monitor.dao.DeviceSafetyDao;
import com.lanrato.riversdk.core.safetynet.AttestationParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceEnviromentDetectorTest {

    private static final String NONCE = "nonce-of-sixteen-bytes";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void releaseKeysPassBothChecksAndTheDeviceIsAttestedOnce() throws InterruptedException {
        ShadowBuild.setTags("release-keys");
        installPlayServices();
        // The second call should send nothing, so only one request is counted below.
        DeviceEnviromentDetector.requestSafetyNetAttestationResult(activity, NONCE);
        DeviceEnviromentDetector.requestSafetyNetAttestationResult(activity, NONCE);
        // The stub's true verdicts come back as "1".
        assertEquals("{\"ctsProfileMatch\":\"1\",\"basicIntegrity\":\"1\"}", awaitAttestationParams());
        assertEquals(1, requests());
    }

    @Test
    public void otherTagsFailBothChecks() throws InterruptedException {
        ShadowBuild.setTags("test-keys");
        installPlayServices();
        DeviceEnviromentDetector.requestSafetyNetAttestationResult(activity, NONCE);
        assertEquals("{\"ctsProfileMatch\":\"0\",\"basicIntegrity\":\"0\"}", awaitAttestationParams());
    }

    @Test
    public void withoutPlayServicesNothingIsRequested() {
        // No Play package is installed here, so the stub's availability check fails.
        DeviceEnviromentDetector.requestSafetyNetAttestationResult(activity, NONCE);
        assertEquals(0, requests());
        assertFalse(new DeviceSafetyDao().hasRequestSafetyNet(activity));
    }

    @Test
    public void aFailedRequestIsNotRepeatedAndTracksNothing() {
        installPlayServices();
        // Five characters is under the stub client's 16-byte minimum, so attest fails. The flag is
        // still set, and the next call is skipped.
        DeviceEnviromentDetector.requestSafetyNetAttestationResult(activity, "short");
        DeviceEnviromentDetector.requestSafetyNetAttestationResult(activity, NONCE);
        assertEquals(1, Logs.of(DeviceEnviromentDetector.TAG, "sendSafetyNetRequest onFailure").size());
        assertEquals(1, requests());
        assertTrue(new DeviceSafetyDao().hasRequestSafetyNet(activity));
        assertTrue(Logs.events("custom_sdk_statistics", "safetynet_attestation").isEmpty());
    }

    @Test
    public void parseGivesNullForAnythingButAJwsWithAJsonPayload() {
        // First a two-part string, then three-part strings whose middle part gives no JSON.
        assertNull(AttestationParser.parse("header.payload"));
        assertNull(AttestationParser.parse("header.bm90IGpzb24.signature"));
        assertNull(AttestationParser.parse("header.*.signature"));
    }

    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    private static int requests() {
        return Logs.of(DeviceEnviromentDetector.TAG, "sendSafetyNetRequest").size();
    }

    /** The event is tracked on a worker thread. */
    private static String awaitAttestationParams() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about five seconds in all.
        for (int i = 0; i < 100; i++) {
            List<String> events = Logs.events("custom_sdk_statistics", "safetynet_attestation");
            if (!events.isEmpty()) {
                // "params=" is 7 characters long, so the rest of the line is the JSON alone.
                return events.get(0).substring(events.get(0).indexOf("params=") + 7);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no safetynet_attestation event");
    }
}
