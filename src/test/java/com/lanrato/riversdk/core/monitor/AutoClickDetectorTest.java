/*
 * Puts a 200 by 100 view on a Robolectric activity, hands it to AutoClickDetector and feeds it
 * down-up pairs around the view's edges, then reads the logged loginview_outside_click events.
 * Taps outside the view are expected to be held back and reported together once there are three of
 * them. Each point is written as x|y in a JSON array.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.Logs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AutoClickDetectorTest {

    private long time = 1000;

    @Test
    public void threeTapsOutsideTheLoginViewAreReportedTogether() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View loginView = new View(activity);
        activity.setContentView(loginView, new ViewGroup.LayoutParams(200, 100));
        // Runs the pending layout so that getLocationOnScreen gives the view's placed position.
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        loginView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        AutoClickDetector detector = new AutoClickDetector(activity);
        detector.setTargetView(loginView);
        // This is the last pixel inside the view, so it is not among the reported points.
        tap(detector, x + 199, y + 99);
        tap(detector, x + 120, y - 1);
        tap(detector, x + 200, y + 50);
        assertTrue(Logs.events("custom_sdk_ui", "loginview_outside_click").isEmpty());

        // y + 100 is the first row below the view, and this third outside tap brings the report.
        tap(detector, x + 10, y + 100);
        String points = "[\"" + (x + 120) + "|" + (y - 1) + "\",\"" + (x + 200) + "|" + (y + 50) + "\",\""
                + (x + 10) + "|" + (y + 100) + "\"]";
        assertEquals(Collections.singletonList("category=custom_sdk_ui event=loginview_outside_click params={\"points\":" + points + "}"),
                Logs.events("custom_sdk_ui", "loginview_outside_click"));
    }

    private void tap(AutoClickDetector detector, float x, float y) {
        // taps a second apart, so that none is taken for a double tap
        time += 1000;
        // Down and up share the same point and are 50 ms apart.
        detector.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        detector.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
