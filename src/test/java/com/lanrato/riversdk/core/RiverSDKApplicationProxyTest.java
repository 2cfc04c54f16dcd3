/*
 * Checks under Robolectric that onCreate hands the application to UserInfoManager and that the
 * proxy tracks the resumed activity.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.lanrato.riversdk.core.model.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RiverSDKApplicationProxyTest {

    @Test
    public void startInitialisesUserInfoAndFollowsTheResumedActivity() {
        Application application = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.onCreate(application);
        assertSame(application, UserInfoManager.getInstance().getContext());

        // setup() drives the activity through create, start and resume, so the registered callback
        // has recorded it before the assertion runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, RiverSDKApplicationProxy.getCurrentActivity());
    }
}
