/* Stand-in for the Play Store licensing service (a licence server, not to be had here): it always refuses. */
package com.android.vending.licensing;

import android.os.RemoteException;

public class RefusingLicensingService extends ILicensingService.Stub {

    public static final int NOT_LICENSED = 1;

    @Override
    public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
        listener.verifyLicense(NOT_LICENSED, null, null);
    }
}
