/*
 * Holds the profile of one user. Most text fields live in a SparseArray keyed by private int
 * constants, while account type, account state and login state are plain fields that the instance
 * initializer sets to Iot, Normal and UnLogin. Getters read the array with a fallback, usually an
 * empty string, which is returned when a field was never set. A password set through setPlainPSW
 * is stored as an uppercased MD5 digest, and a phone number is stored both as given and
 * DES-encoded with the key field. clone copies the array and the three state fields into a fresh
 * instance.
 */
package com.belvatro.iot.domain.account;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.belvatro.iot.Utils.DES;
import com.belvatro.iot.Utils.MD5;

public class BelvatroAccount implements IBelvatroAccount, Cloneable {
    /**
     * Keys are the USER_* constants below; when a key is absent from the array, each getter
     * returns its own default.
     */
    SparseArray<String> datas=new SparseArray<>();
    private final static int USER_NAME=11;
    private final static int USER_NICK_NAME=12;
    private final static int USER_ID=13;
    /**
     * Key passed to DES.encode in setUserPhone; it is not stored in datas, so clone does not copy
     * it and the new instance takes the field initializer's value.
     */
    private String key="CHANGEME";
    private final static int USER_PSW=14;
    private final static int USER_EMAIL=15;
    private final static int USER_COMPANY=16;
    private final static int USER_TITLE=17;
    private final static int USER_INDUSTRY=18;
    private final static int USER_PHONE=19;
    private final static int USER_AVATAR=20;
    private final static int USER_UKEY=21;
    private final static int USER_PHONE_ENCODED=22;
    private final static int USER_PROVINCE=23;
    private final static int USER_CITY=24;
    private final static int USER_PLATFORM_ID=25;
    private final static int USER_ACCOUNT_EXPIR_TIME=26;
    private final static int USER_GENDER=27;
    private final static int USER_SIGNATURE=28;
    private final static int END=29;
   public BelvatroAccount(){
       super();
   }
    ;
    AccountType type;
    AccountState accountState;
    AccountLoginState loginState;

    @Override
    public String getCompany() {
        return null;
    }

    @Override
    public void setAccountExpiredTime(long time) {
        datas.put(USER_ACCOUNT_EXPIR_TIME,""+time);
        return;
    }

    @Override
    public long getAccountExpiredTime() {
        // A missing expiry time reads as -1. Text that cannot be parsed as a long becomes
        // Long.MAX_VALUE, so a stored "abc" counts as a positive expiry in isAccountValid.
        String em= datas.get(USER_ACCOUNT_EXPIR_TIME,"-1");
        long time;
        try {
            time= Long.parseLong(em);
        } catch (Exception e) {
            time=Long.MAX_VALUE;
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public String getPlatformID() {
        return datas.get(USER_PLATFORM_ID,"");
    }

    @Override
    public void setPlatformID(String ID) {
        datas.put(USER_PLATFORM_ID,ID);
        return;
    }

    @Override
    public String getUserProvice() {
        return datas.get(USER_PROVINCE,"");
    }

    @Override
    public void setUserProvince(String pro) {
        datas.put(USER_PROVINCE,pro);
    }

    @Override
    public String getUserCity() {
        return datas.get(USER_CITY,"");
    }

    @Override
    public void setUserCity(String city) {
        datas.put(USER_CITY,city);
    }

    @Override
    public void setPlainPSW(@NonNull String psw) {
       // The digest is uppercased here and again in setPSW; the second pass changes nothing.
       setPSW(MD5.md5Crypt(psw).toUpperCase());
    }

    @Override
    public void setUKey(String ukey) {
        datas.put(USER_UKEY,ukey);
        return ;
    }
    @Override
    public AccountType getAccountType() {
        return type;
    }

    @Override
    public  AccountState getAccountState() {
        return   accountState;
    }

    @Override
    public String getAccountPSW() {
        return datas.get(USER_PSW,"");
    }

    @Override
   public AccountLoginState getAccountLoginState() {
        return loginState;
    }

    @Override
    public String getAccountID() {
        return datas.get(USER_ID,"");
    }

    @Override
    public void setPSW(String PWD) {
        // String.valueOf turns a null argument into "null", so a null password is stored as
        // "NULL", not as null.
        datas.put(USER_PSW,String.valueOf(PWD).toUpperCase());
    }
    @Override
    public void setAccountType(AccountType mType) {
        type=mType;
        return;
    }

    @Override
    public String getAccountSource() {
        return "belvatro";
    }

    @Override
    public boolean isAccountValid() {
        // True when the state is Normal, whatever the expiry. Otherwise only a positive stored
        // expiry passes, and an unset expiry (-1) fails.
        return accountState==AccountState.Normal||getAccountExpiredTime()>0;
    }

    @Override
    public void setAccountLoinSate(AccountLoginState state) {
        loginState=state;
    }

    @Override
    public String getUserName() {
        return datas.get(USER_NAME,"");
    }

    @Override
    public void setUserName(String username) {
        datas.put(USER_NAME,username);
    }

    @Override
    public void setUserNickName(String nickName) {
        datas.put(USER_NICK_NAME, nickName);
    }

    @Override
    public void setUserPhone(String phone) {
        datas.put(USER_PHONE,phone);
        // The raw and encoded forms are written together, and getEncodedPhone reads the encoded
        // one, so both stay in step only while the phone is set through this method.
        datas.put(USER_PHONE_ENCODED, DES.encode(phone,key));
        return;
    }

    @Override
    public void setAccountID(String id) {
        datas.put(USER_ID,id);

    }

    @Override
    public String getEncodedPhone() {
        return datas.get(USER_PHONE_ENCODED,"");
    }

    @Override
    public void setUserTitle(String title) {
        datas.put(USER_TITLE,title);
    }

    @Override
    public void setCompany(String company) {
        datas.put(USER_COMPANY,company);
    }

    @Override
    public void setUserEmail(String email) {
        datas.put(USER_EMAIL,email);
    }

    @Override
    public void setUserAvatar(String url) {
        datas.put(USER_AVATAR,url);
    }

    @Override
    public void setUserIndustry(String industry) {
        datas.put(USER_INDUSTRY,industry);
    }

    @Override
    public String getUserNickName() {
        return datas.get(USER_NICK_NAME,"");
    }

    @Override
    public String getUserPhone() {
        return datas.get(USER_PHONE,"");
    }

    @Override
    public String getUserTitle() {
        return datas.get(USER_TITLE,"");
    }

    @Override
    public String getUserEmail() {
        return datas.get(USER_EMAIL,"");
    }

    @Override
    public String getUserAvatar() {
        return datas.get(USER_AVATAR,"");
    }

    @Override
    public String getIndustry() {
        return datas.get(USER_INDUSTRY,"");
    }

    @Override
    public String getPSW() {
        return datas.get(USER_PSW,"");
    }

    @Override
    public String getUKey() {
        return datas.get(USER_UKEY,"");
    }

    @Override
    public String getUserGender() {
        // An unset gender falls back to a fixed non-empty default string instead of an empty one.
        return datas.get(USER_GENDER,"男");
    }

    @Override
    public void setUserGender(String gender) {
        datas.put(USER_GENDER,gender);
        return;
    }

    @Override
    public  String getSignature() {
        return datas.get(USER_SIGNATURE,"");
    }

    @Override
    public void setUserSignature(String signature) {
        datas.put(USER_SIGNATURE,signature);
    }

    {
        // The instance initializer runs on every construction, including the one inside clone,
        // before the constructor body.
        type=AccountType.Iot;
        accountState=AccountState.Normal;
        loginState=AccountLoginState.UnLogin;
    }
   /**
    * Builds the copy through the constructor rather than Object.clone, then replaces its fresh
    * array with a copy of this one, so later puts on either account do not affect the other.
    */
   public IBelvatroAccount clone() {
        BelvatroAccount clone=new BelvatroAccount();
        clone.datas=datas.clone();
        clone.accountState=accountState;
        clone.loginState=loginState;
        clone.type=type;
        return  clone;
    }


}
