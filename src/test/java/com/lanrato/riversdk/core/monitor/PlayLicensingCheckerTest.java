/*
 * Points Robolectric's bindService at a licensing stub and runs PlayLicensingChecker.checkAccess
 * twice, stepping the main looper by hand. A refusal is expected to track one play_licensing event
 * with isAllow 0. With no service, each retry waits DELAY_TIME, and retries stop at RETRY_COUNT
 * with one limit log and no second event.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.licensing.RefusingLicensingService;
import com.lanrato.riversdk.Logs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;

/** One test: PlayLicensingChecker keeps its application and retry count for the JVM's life. */
@RunWith(RobolectricTestRunner.class)
public class PlayLicensingCheckerTest {

    @Test
    public void aRefusalIsTrackedAndAMissingServiceIsRetriedThreeTimes() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Binding this component gives the checker the stub, which answers NOT_LICENSED.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "LicensingService"), new RefusingLicensingService());
        PlayLicensingChecker.getInstance(application).checkAccess();
        // Delivers the connection that Robolectric posts to the main looper.
        looper.idle();
        assertEquals(Collections.singletonList("category=custom_sdk_statistics event=play_licensing params={\"isAllow\":\"0\"}"),
                Logs.events("custom_sdk_statistics", "play_licensing"));

        // no service: Robolectric connects a null binder, and each answer is to retry
        shadowOf(application).setComponentNameAndServiceForBindService(null, null);
        PlayLicensingChecker.getInstance(application).checkAccess();
        looper.idle();
        // One millisecond short of the delay, no retry is expected yet.
        looper.idleFor(Duration.ofMillis(PlayLicensingChecker.DELAY_TIME - 1));
        assertTrue(Logs.of(PlayLicensingChecker.TAG, "retry count=").isEmpty());
        // Ten seconds is expected to cover every remaining retry and its delay.
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(PlayLicensingChecker.RETRY_COUNT, Logs.of(PlayLicensingChecker.TAG, "retry count=").size());
        assertEquals(1, Logs.of(PlayLicensingChecker.TAG, "play licensing retry count reach max limit").size());
        assertEquals(1, Logs.events("custom_sdk_statistics", "play_licensing").size());
    }
}
