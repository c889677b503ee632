/*
 * Lists the account sources, one native type and three social platforms.
 */
package com.belvatro.iot.domain.account;

public enum AccountType {
    Iot,
    TecentQQ,
    TecentWechat,
    SinaWeibo,
}
