/*
 * Holds the signed-in user's login fields and purchase state as one process-wide instance, caching
 * each value in memory in front of LoginDataStore and PurchaseDao. Getters load a field from its
 * store on first use, while the field still holds its not-loaded mark: an empty string, -1, 0 for
 * authType, -99 for vipLevel, or null for userType and purchase data. Some setters only update
 * memory, while others also persist. Every store call goes through getContext(), so init() should
 * run first or a current activity must exist. Order handling combines purchase verification with
 * write-once order id and extra data fields.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginDataStore;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 用户信息管理者
 */

public class UserInfoManager {

    public static final String TAG = "UserInformation";

    private Context context;

    /**
     * Volatile, so the unsynchronized null check in getInstance sees a fully constructed object
     * once another thread has published it.
     */
    private static volatile UserInfoManager instance;

    /**
     * A zero-length array used by getInstance as a cheap monitor object.
     */
    private static byte[] lock = new byte[0];

    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the first application context it receives and ignores later ones. The two getter calls
     * rebuild either DAO if it is null, although the field initializers already create both.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        getLoginDataStore();
        getPurchaseDao();
    }

    /**
     * Falls back to the current activity's application context when init() has not run. It returns
     * null if there is no current activity either, and that null is then passed to the store
     * calls.
     */
    public Context getContext() {
        if (context == null) {
            if (RiverSDKApplicationProxy.getCurrentActivity() != null) {
                context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
            }
        }
        return context;
    }

    //账号数据DAO
    private LoginDataStore loginDataStore = new LoginDataStore();

    public LoginDataStore getLoginDataStore() {
        if (loginDataStore == null) {
            loginDataStore = new LoginDataStore();
        }

        return loginDataStore;
    }

    //充值数据DAO
    private PurchaseDao purchaseDao = new PurchaseDao();
    public PurchaseDao getPurchaseDao() {
        if (purchaseDao == null) {
            purchaseDao = new PurchaseDao();
        }

        return purchaseDao;
    }

    // 登录相关数据
    private UserType userType = null;
    private int loggedIn = -1; // 是否登录；-1:未初始化; 0:没有登录；1:已经登录
    private String token = "";
    private String userId = "";
    private String openId = "";
    private String sessionKey = "";
    private int verified = -1; // 是否已认证；-1:未初始化
    private String accountName = "";
    private String email = "";
    private String phone = "";

    private String region = "";
    private String avatarUrl = "";
    private String address = "";
    private String realName = "";
    private int authType = 0; // 用户实名认证状态

    private String thirdPartyId = "";

    /**
     * -1 marks accountType and serverId as not loaded; logout persists accountType as 0.
     */
    private int accountType = -1;
    private int serverId = -1;
    private String roleName = "";

    /**
     * -99 marks the level as not loaded, so a real level of -99 is re-read from the store on every
     * call.
     */
    private int vipLevel = -99;

    // 充值相关数据
    /**
     * 充值验证状态:
     * -1 : 未初始化;
     * 0  : 否;
     * 1  : 是;
     */
    private int purchaseVerified = -1;
    private String orderId = "";
    private String extraData = "";
    private StorePurchaseData storePurchaseData;

    /**
     * Resets the core login fields and wipes the stored user data. loggedIn and verified go back
     * to -1, so their next read queries the store again. realName, authType, thirdPartyId,
     * accountType, serverId, roleName, vipLevel, order data and purchase state keep their cached
     * values.
     */
    public void clear() {
        userType = UserType.NULL_TYPE;
        loggedIn = -1;
        email = null;
        token = null;
        accountName = null;
        verified = -1;
        userId = null;
        openId = null;
        sessionKey = null;
        phone = null;
        avatarUrl = null;
        region = null;
        address = null;

        getLoginDataStore().clearUserData(getContext());
    }

    /**
     * Reads from the store only while the field is null. clear() assigns NULL_TYPE rather than
     * null, so after clear() this returns NULL_TYPE until setUserType is called.
     */
    public UserType getUserType() {
        if (userType == null) {
            userType = getLoginDataStore().getUserType(getContext());
        }
        return userType;
    }

    /**
     * Memory only; nothing is persisted, unlike setVerified or setAccountType.
     */
    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * Caches the stored login flag as 1 or 0 on first read. setLoggedIn overrides that cache
     * without persisting it.
     */
    public boolean isLoggedIn() {
        if (loggedIn == -1) {
            loggedIn = getLoginDataStore().isLoggedIn(getContext()) ? 1 : 0;
        }

        return loggedIn == 1;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn ? 1 : 0;
    }

    public String getToken() {
        if (StringUtils.isEmpty(token)) {
            token = getLoginDataStore().getToken(getContext());
        }
        return token;
    }

    /**
     * Like setEmail, setUserId, setOpenId, setSessionKey, setPhone, setRegion, setAvatarUrl and
     * setAddress, this updates only the cache. The store keeps its old value, which the getter
     * reloads once this field is empty again.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Unlike the other string getters, this never falls back to the store, so it stays null after
     * clear() until setAccountName is called.
     */
    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getEmail() {
        if (StringUtils.isEmpty(email)) {
            email = getLoginDataStore().getEmail(getContext());
        }
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isVerified() {
        if (verified == -1) {
            verified = getLoginDataStore().isVerified(getContext()) ? 1 : 0;
        }
        return verified == 1;
    }

    /**
     * Writes both the cache and the store, so the value outlives the in-memory cache, unlike
     * setLoggedIn.
     */
    public void setVerified(boolean verified) {
        this.verified = verified ? 1 : 0;

        getLoginDataStore().setVerified(getContext(), verified);
    }

    public String getUserId() {
        if (StringUtils.isEmpty(userId)) {
            userId = getLoginDataStore().getUserId(getContext());
        }
        return userId;
    }

    public void setUserId(String uid) {
        userId = uid;
    }

    public String getOpenId() {
        if (StringUtils.isEmpty(openId)) {
            openId = getLoginDataStore().getOpenId(getContext());
        }
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSessionKey() {
        if (StringUtils.isEmpty(sessionKey)) {
            sessionKey = getLoginDataStore().getSessionKey(getContext());
        }
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getPhone() {
        if (StringUtils.isEmpty(phone)) {
            phone = getLoginDataStore().getPhone(getContext());
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegion() {
        if (StringUtils.isEmpty(region)) {
            region = getLoginDataStore().getRegion(getContext());
        }
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAvatarUrl() {
        if (StringUtils.isEmpty(avatarUrl)) {
            avatarUrl = getLoginDataStore().getAvatarUrl(getContext());
        }
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAddress() {
        if (StringUtils.isEmpty(address)) {
            address = getLoginDataStore().getAddress(getContext());
        }
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRealName() {
        if (StringUtils.isEmpty(realName)) {
            realName = getLoginDataStore().getRealName(getContext());
        }
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
        getLoginDataStore().setRealName(getContext(), this.realName);
    }

    /**
     * 0 doubles as the not-loaded mark, so a stored status of 0 is re-read from the store on every
     * call.
     */
    public int getAuthType() {
        if (authType == 0) {
            authType = getLoginDataStore().getAuthType(getContext());
        }
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;

        getLoginDataStore().setAuthType(getContext(), authType);
    }

    public String getThirdPartyId() {
        if (StringUtils.isEmpty(thirdPartyId)) {
            thirdPartyId = getLoginDataStore().getThirdPartyId(getContext());
        }
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
        getLoginDataStore().setThirdPartyId(getContext(), this.thirdPartyId);
    }

    public int getAccountType() {
        if (accountType == -1) {
            accountType = getLoginDataStore().getAccountType(getContext());
        }

        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;

        getLoginDataStore().setAccountType(getContext(), accountType);
    }

    public int getServerId() {
        if (serverId == -1) {
            serverId = getLoginDataStore().getServerId(getContext());
        }
        return serverId;
    }

    public void setServerId(Context context, int serverId) {
        this.serverId = serverId;
        getLoginDataStore().setServerId(getContext(), serverId);
    }

    public String getRoleName() {
        if (StringUtils.isEmpty(roleName)) {
            roleName = getLoginDataStore().getRoleName(getContext());
        }
        return roleName;
    }

    public void setRoleName(Context context, String roleName) {
        this.roleName = roleName;
        getLoginDataStore().setRoleName(getContext(), this.roleName);
    }

    public int getVipLevel() {
        if (vipLevel == -99) {
            vipLevel = getLoginDataStore().getVipLevel(getContext());
        }

        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;

        getLoginDataStore().setVipLevel(getContext(), vipLevel);
    }

    /**
     * Runs clear() first. Server id 0 and an empty role name are persisted only when the cached
     * roleName field is empty, so a cached role keeps both values. The test reads the field
     * directly and does not load a role held only in the store. Account type is persisted as 0 in
     * every case.
     */
    public void logout(Context context) {
        clear();
        if (StringUtils.isEmpty(roleName)) {
            setServerId(context, 0);
            setRoleName(context, "");
        }
        setAccountType(0);
    }

    /**
     * Updates the cache as 1 or 0 and persists the flag through PurchaseDao.
     */
    public void setPurchaseVerified(boolean purchaseVerified) {
        this.purchaseVerified = purchaseVerified ? 1 : 0;
        getPurchaseDao().setPurchaseVerified(getContext(), purchaseVerified);
    }

    public boolean isPurchaseVerified() {
        if (purchaseVerified == -1) {
            purchaseVerified = getPurchaseDao().isPurchaseVerified(getContext()) ? 1 : 0;
        }

        return purchaseVerified == 1;
    }

    /**
     * True while the purchase store does not report the last purchase as completed.
     */
    public boolean hasPendingPurchase() {
        return !getPurchaseDao().isPurchaseCompleted(getContext());
    }


    /**
     * Returns 1 to flag the order as already handled and 0 otherwise, and checks only while the
     * purchase is verified. With no cached order id, it snapshots the current token and email
     * through backupOrderState and still returns 1. Example: verified with cached id "A",
     * checkOrderId("A") gives 1 and checkOrderId("B") gives 0; when unverified, every id gives 0.
     */
    public int checkOrderId(String orderId) {
        int duplicate = 0;

        if (isPurchaseVerified()) {
            String cachedOrderId = getOrderId();
            if (TextUtils.isEmpty(cachedOrderId)) {
                backupOrderState();
                duplicate = 1;
            } else if (cachedOrderId.equals(orderId)) {
                duplicate = 1;
            }
        }

        return duplicate;
    }

    public String getOrderId() {
        if (StringUtils.isEmpty(orderId)) {
            orderId = getLoginDataStore().getOrderId(getContext());
        }
        return orderId;
    }

    /**
     * Write-once: if an id is already cached or stored (getOrderId loads it first), the new value
     * is dropped until both the field and the store are empty.
     */
    public void setOrderId(String orderId) {
        if (StringUtils.isNotEmpty(getOrderId())) {
            return;
        }
        this.orderId = orderId;

        getLoginDataStore().setOrderId(getContext(), this.orderId);
    }

    public String getExtraData() {
        if (StringUtils.isEmpty(extraData)) {
            extraData = getLoginDataStore().getExtraData(getContext());
        }
        return extraData;
    }

    /**
     * Same write-once rule as setOrderId, applied to extraData.
     */
    public void setExtraData(String extraData) {
        if (StringUtils.isNotEmpty(getExtraData())) {
            return;
        }
        this.extraData = extraData;

        getLoginDataStore().setExtraData(getContext(), this.extraData);
    }

    /**
     * Skips the write-once checks of setOrderId and setExtraData, storing the token as order id
     * and the email as extra data in both cache and store.
     */
    private void backupOrderState() {
        orderId = getToken();
        getLoginDataStore().setOrderId(getContext(), orderId);

        extraData = getEmail();
        getLoginDataStore().setExtraData(getContext(), extraData);
    }

    //支付状态
    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
        getPurchaseDao().saveStorePurchaseData(getContext(), storePurchaseData);
    }

    /**
     * Loaded from PurchaseDao only while the cache is null. clearStorePurchaseData resets it, so
     * the next read goes back to the store.
     */
    public StorePurchaseData getStorePurchaseData() {
        if (storePurchaseData == null) {
            storePurchaseData = getPurchaseDao().getStorePurchaseData(getContext());
        }

        return storePurchaseData;
    }

    public void clearStorePurchaseData() {
        storePurchaseData = null;
        getPurchaseDao().clearStorePurchaseData(getContext());
    }
}
