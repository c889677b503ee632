/*
 * Lists the three states an account can be in.
 */
package com.belvatro.iot.domain.account;

/**
 * 帐户状态
 */
public enum AccountState {
    Normal,
    Limited,
    Expired
}
