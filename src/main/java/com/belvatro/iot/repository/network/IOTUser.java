/*
 * Plain holder of user profile strings, with no accessors; IsCertify is a String here.
 */
package com.belvatro.iot.repository.network;

public class IOTUser {
    String UID;


    String UImg;
    String CName;
    String UTitle;
    String UAliasName;
    String uGoodAt;
    String HelpNum;
    String ULevel;
    String IsCertify;
    String UNickName;
    String USign;


}
