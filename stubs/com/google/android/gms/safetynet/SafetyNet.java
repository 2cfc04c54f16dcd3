/* Stand-in for Google Play services (not served here). */
package com.google.android.gms.safetynet;

import android.app.Activity;

public class SafetyNet {

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }
}
