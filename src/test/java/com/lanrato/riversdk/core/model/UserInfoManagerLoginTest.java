/*
 * Checks UserInfoManager against the preferences file that LoginDataStore uses. Values written
 * before onCreate are loaded, setters write through to the file, and clear removes only the login
 * fields. Logout resets the server id only once the role name is empty.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginDataStore;
import com.lanrato.riversdk.core.login.model.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerLoginTest {

    @Test
    public void loginLoadsFromTheStoreAndClearAndLogoutResetWhatTheySay() {
        Application application = RuntimeEnvironment.getApplication();
        SharedPreferences store = application.getSharedPreferences(LoginDataStore.PREFS_NAME, Context.MODE_PRIVATE);
        // Seeded before onCreate, so init has stored values to load.
        store.edit().putString("token", "token-1").putString("email", "a@example.com")
                .putString("user_id", "user-1").putString("open_id", "open-1").putBoolean("logged_in", true).apply();
        RiverSDKApplicationProxy.onCreate(application);
        UserInfoManager user = UserInfoManager.getInstance();

        assertTrue(user.isLoggedIn());
        assertEquals("token-1", user.getToken());
        assertEquals("a@example.com", user.getEmail());
        assertEquals("user-1", user.getUserId());
        assertEquals("open-1", user.getOpenId());

        user.setVerified(true);
        user.setServerId(application, 7);
        user.setRoleName(application, "knight");
        user.setVipLevel(3);
        user.setAccountType(2);
        // Read straight from the file, which shows the setters write through rather than only
        // caching.
        assertTrue(store.getBoolean("verified", false));
        assertEquals(7, store.getInt("server_id", 0));

        user.clear();
        // The login keys are gone, while the role name and VIP level, which clearUserData does not
        // remove, are expected to survive.
        assertFalse(store.contains("token") || store.contains("logged_in") || store.contains("verified") || store.contains("open_id"));
        assertEquals("", user.getToken());
        assertFalse(user.isLoggedIn());
        assertEquals(UserType.NULL_TYPE, user.getUserType());
        assertEquals("knight", store.getString("role_name", ""));
        assertEquals(3, store.getInt("vip_level", 0));

        // a role name is cached, so logout keeps server id and role name
        user.logout(application);
        // With -1 as the default, a 0 here means logout wrote the value rather than leaving it
        // absent.
        assertEquals(0, store.getInt("account_type", -1));
        assertEquals(7, user.getServerId());

        // With the role name emptied, the next logout is expected to reset the server id in both
        // the file and the manager.
        user.setRoleName(application, "");
        user.logout(application);
        assertEquals(0, store.getInt("server_id", -1));
        assertEquals(0, user.getServerId());
    }
}
