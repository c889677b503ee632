/*
 * Declares an account's identity, credentials, validity, type, state, expiry time and a settable
 * login state.
 */
package com.belvatro.iot.domain.account;

/**
 * 平台账号
 */
public interface IAccount {

    String getAccountID();

    String getAccountSource();

    String getAccountPSW();

    boolean isAccountValid();


    AccountType getAccountType();
    /**
     * 获得账号状态
     */
    AccountState getAccountState();


    /**
     * Pairs with getAccountLoginState and is the only setter here, so login state is the one field
     * changed through this interface.
     */
    void setAccountLoinSate(AccountLoginState accountLoinSate);

    AccountLoginState getAccountLoginState();

    long getAccountExpiredTime();
}
