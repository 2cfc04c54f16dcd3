/*
 * Persists the logged-in account and game role details in one private SharedPreferences file, one
 * key per field. Readers never return null: strings default to "", ints to 0, booleans to false
 * and the user type to NULL_TYPE. Writes use apply, so the next read sees a value at once while
 * the disk write finishes in the background. clearUserData removes only the login fields and
 * leaves every key written by setters other than setVerified.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 账号数据存储 (SharedPreferences)
 */
public class LoginDataStore {

    public static final String PREFS_NAME = "river_sdk_login";

    /**
     * Removes the login fields that UserInfoManager.clear() resets; real name, auth type, third
     * party id, account type, server id, role name, vip level, order id and extra data stay.
     */
    public void clearUserData(Context context) {
        // All removals go through one editor and one apply, so other readers see either none or
        // all of them removed.
        getPreferences(context).edit()
                .remove("user_type")
                .remove("logged_in")
                .remove("token")
                .remove("email")
                .remove("verified")
                .remove("user_id")
                .remove("open_id")
                .remove("session_key")
                .remove("phone")
                .remove("avatar_url")
                .remove("region")
                .remove("address")
                .apply();
    }

    public UserType getUserType(Context context) {
        // The stored name is mapped back with valueOf, so a name that is not a UserType constant
        // throws IllegalArgumentException; a missing key gives NULL_TYPE.
        return UserType.valueOf(getPreferences(context).getString("user_type", UserType.NULL_TYPE.name()));
    }

    public boolean isLoggedIn(Context context) {
        return getPreferences(context).getBoolean("logged_in", false);
    }

    public String getToken(Context context) {
        return getString(context, "token");
    }

    public String getEmail(Context context) {
        return getString(context, "email");
    }

    public boolean isVerified(Context context) {
        return getPreferences(context).getBoolean("verified", false);
    }

    public void setVerified(Context context, boolean verified) {
        // The only login field with a setter; the other login fields are only read and removed in
        // this class.
        getPreferences(context).edit().putBoolean("verified", verified).apply();
    }

    public String getUserId(Context context) {
        return getString(context, "user_id");
    }

    public String getOpenId(Context context) {
        return getString(context, "open_id");
    }

    public String getSessionKey(Context context) {
        return getString(context, "session_key");
    }

    public String getPhone(Context context) {
        return getString(context, "phone");
    }

    public String getRegion(Context context) {
        return getString(context, "region");
    }

    public String getAvatarUrl(Context context) {
        return getString(context, "avatar_url");
    }

    public String getAddress(Context context) {
        return getString(context, "address");
    }

    /**
     * From here on, every key survives clearUserData.
     */
    public String getRealName(Context context) {
        return getString(context, "real_name");
    }

    public void setRealName(Context context, String realName) {
        putString(context, "real_name", realName);
    }

    public int getAuthType(Context context) {
        return getInt(context, "auth_type");
    }

    public void setAuthType(Context context, int authType) {
        putInt(context, "auth_type", authType);
    }

    public String getThirdPartyId(Context context) {
        return getString(context, "third_party_id");
    }

    public void setThirdPartyId(Context context, String thirdPartyId) {
        putString(context, "third_party_id", thirdPartyId);
    }

    public int getAccountType(Context context) {
        return getInt(context, "account_type");
    }

    public void setAccountType(Context context, int accountType) {
        putInt(context, "account_type", accountType);
    }

    public int getServerId(Context context) {
        return getInt(context, "server_id");
    }

    public void setServerId(Context context, int serverId) {
        putInt(context, "server_id", serverId);
    }

    public String getRoleName(Context context) {
        return getString(context, "role_name");
    }

    public void setRoleName(Context context, String roleName) {
        putString(context, "role_name", roleName);
    }

    public int getVipLevel(Context context) {
        return getInt(context, "vip_level");
    }

    public void setVipLevel(Context context, int vipLevel) {
        putInt(context, "vip_level", vipLevel);
    }

    public String getOrderId(Context context) {
        return getString(context, "order_id");
    }

    public void setOrderId(Context context, String orderId) {
        putString(context, "order_id", orderId);
    }

    public String getExtraData(Context context) {
        return getString(context, "extra_data");
    }

    public void setExtraData(Context context, String extraData) {
        putString(context, "extra_data", extraData);
    }

    private SharedPreferences getPreferences(Context context) {
        // Every accessor fetches the file by name on each call instead of holding a reference;
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(Context context, String key) {
        // Missing keys read as "", so an absent string cannot be told apart from a stored empty
        // one.
        return getPreferences(context).getString(key, "");
    }

    private void putString(Context context, String key, String value) {
        // A null value removes the key, which then reads back as "".
        getPreferences(context).edit().putString(key, value).apply();
    }

    private int getInt(Context context, String key) {
        // Missing keys read as 0, which cannot be told apart from a stored 0.
        return getPreferences(context).getInt(key, 0);
    }

    private void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
