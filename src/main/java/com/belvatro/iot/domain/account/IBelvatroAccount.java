/*
 * Combines account and user profile data into one cloneable type, adding setters for identity,
 * passwords, platform ID and a key.
 */
package com.belvatro.iot.domain.account;

public interface IBelvatroAccount extends IAccount, IUserData, Cloneable {
    /**
     * Narrows the return type so callers get an IBelvatroAccount without casting.
     */
    IBelvatroAccount clone();

    /**
     * 获得编码后的手机号
     */
    String getEncodedPhone();

    String getPlatformID();

    String getPSW();

    void setAccountID(String acc);

    void setAccountType(AccountType type);

    /**
     * Takes an encoded password, while setPlainPSW takes the plain one.
     */
    void setPSW(String encodePsw);

    void setPlainPSW(String plainPsw);

    void setAccountExpiredTime(long time);


    void setPlatformID(String id);

    String getUKey();

    void setUKey(String ukey);
}
