/*
 * Declares account lifecycle operations, each returning the resulting account or state.
 */
package com.belvatro.iot.domain.account;

/**
 * 账号行为
 */
public interface IAccountBehavior {
    IAccount Register(IUserData data);

    AccountState UnRegister(IAccount account);

    AccountLoginState Login(IAccount account);

    AccountLoginState Unlogin(IAccount account);
}
