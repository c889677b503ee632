/*
 * Lists the two login states an account can be in.
 */
package com.belvatro.iot.domain.account;

/**
 * 登录状态
 */
public enum AccountLoginState {
    UnLogin,
    Logined
}
