/*
 * Seeds the login preferences with a token and an email, starts the SDK through
 * RiverSDKApplicationProxy.onCreate, and then checks the singleton UserInfoManager step by step.
 * The steps share stored state, so their order matters. Extra data keeps its first value. Once a
 * purchase is verified, the first order check backs up the token and email as order id and extra
 * data. Later order ids leave that in place. A store purchase stays pending from the moment it is
 * set until it is cleared.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginDataStore;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerPurchaseTest {

    @Test
    public void orderIdsAreWriteOnceAndAStorePurchaseIsPendingUntilCleared() {
        Application application = RuntimeEnvironment.getApplication();
        // Written before onCreate, because the asserts further down expect these two values back
        // as order id and extra data.
        application.getSharedPreferences(LoginDataStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("token", "token-1").putString("email", "a@example.com").apply();
        RiverSDKApplicationProxy.onCreate(application);
        UserInfoManager user = UserInfoManager.getInstance();
        LoginDataStore loginStore = new LoginDataStore();

        // With no purchase verified yet, the check answers 0.
        assertEquals(0, user.checkOrderId("order-1"));
        user.setExtraData("extra-1");
        user.setExtraData("extra-2");
        assertEquals("extra-1", loginStore.getExtraData(application));

        user.setPurchaseVerified(true);
        assertTrue(new PurchaseDao().isPurchaseVerified(application));
        // no cached order id: the state is backed up and the order counts as the verified one
        assertEquals(1, user.checkOrderId("order-1"));
        assertEquals("token-1", loginStore.getOrderId(application));
        assertEquals("a@example.com", loginStore.getExtraData(application));

        user.setOrderId("order-2");
        // The token taken as order id by the check above is expected to survive setOrderId.
        assertEquals("token-1", user.getOrderId());
        assertEquals(1, user.checkOrderId("token-1"));
        assertEquals(0, user.checkOrderId("order-2"));

        assertFalse(user.hasPendingPurchase());
        user.setStorePurchaseData(new StorePurchaseData("{\"orderId\":\"order-1\"}", "signature-1"));
        assertTrue(user.hasPendingPurchase());
        StorePurchaseData stored = new PurchaseDao().getStorePurchaseData(application);
        assertEquals("{\"orderId\":\"order-1\"}", stored.getOriginalJson());
        assertEquals("signature-1", stored.getSignature());
        user.clearStorePurchaseData();
        assertFalse(user.hasPendingPurchase());
        assertNull(user.getStorePurchaseData());
    }
}
