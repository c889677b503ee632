/*
 * Declares setters and getters for a user's profile fields: name, nickname, location, phone,
 * email, gender, industry, title, company, signature and avatar.
 */
package com.belvatro.iot.domain.account;

//用户数据相关
public interface IUserData {

    void setUserName(String name);

    void setUserCity(String city);

    void setUserProvince(String province);

    void setUserPhone(String phone);

    void setUserEmail(String email);

    void setUserSignature(String signature);

    void setUserTitle(String title);

    void setUserGender(String gender);

    void setUserIndustry(String industry);

    void setUserNickName(String nickName);

    void setUserAvatar(String avator);

    /**
     * Getters keep the names as written, including getUserProvice and getIndustry, so
     * implementations must match them exactly.
     */
    public String getUserCity();

    public String getUserName();

    public String getUserProvice();

    public String getUserEmail();

    public String getUserPhone();

    public String getUserGender();

    public String getIndustry();

    public String getUserNickName();

    public String getSignature();

    public String getUserTitle();

    public String getCompany();

    public String getUserAvatar();

    /**
     * Unlike the other setters, this one lacks the User prefix and pairs with getCompany.
     */
    void setCompany(String company);
}
