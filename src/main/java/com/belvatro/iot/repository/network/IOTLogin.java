/*
 * Wraps a login response as an IOTSingle whose payload is a UserLoginInfo, a UserInfo subtype that
 * adds the account and profile fields the login call returns. Every field is package-private and,
 * apart from AddTime, held as a String, so levels and flags reach callers as text. Code outside
 * the package reads them through the getters. Only UKey, UName, UPwd, UMobileNo and UID can be
 * changed afterwards, through the five setters.
 */
package com.belvatro.iot.repository.network;

import java.util.Date;

public class IOTLogin extends IOTSingle<IOTLogin.UserLoginInfo> {

    /**
     * Fields with no accessor in this class, such as UTName, CName, UTitle, UDepartment and the
     * c-prefixed fields, can be read only from inside this package or through toString.
     */
    public static class UserLoginInfo extends IOTUserInfo.UserInfo {

        String UKey;
        String UName;             // 用户昵称
        String UPwd;              // 密码
        String UMobileNo;         // 手机号
        String UEmail;            // 邮箱

        String UID;                // 用户ID
        String UTName;             // 真实姓名
        String CName;              // 公司名
        String UTitle;             // 职位
        String UIntro;             // 个人介绍

        String UAddr;             // 具体地址
        String UDepartment;       // 部门
        String UProvince;         // 省
        String UCity;             // 市
        String USex;              // 性别

        String UDemo;             // 描述
        String UGoodAt;           // 擅长
        String cUTName;           // 联系人
        String cCName;            // 联系人公司名称
        String cUTitle;           // 联系人职位
        String cUMobile;          // 联系人手机
        String cUPics;            // 联系人头像
        String cOpenStatus;

        String UAliasName;

        String ULevel;            // 等级
        String IsCertify;         // 认证状态
        String IsConnect;
        String AddFriendsNeedCertify;
        /**
         * Status, IsClose, IsCertify and the similar fields around them are Strings, so compare
         * them as text, not as booleans or numbers.
         */
        String Status;            // 状态
        String IsClose;           // 是否关闭
        String StrangerReqFriendsVal;
        String CoverImg;          // 封面图片
        String Expr1;
        String UnReadMsgNum;
        /**
         * AddTime is the only Date field. getAddTime returns the stored object itself, so any
         * change a caller makes to it also changes this instance.
         */
        Date AddTime;

        public String getUKey() {
            return UKey;
        }

        public String getUName() {
            return UName;
        }

        public String getUPwd() {
            return UPwd;
        }

        public String getUMobileNo() {
            return UMobileNo;
        }

        public String getUEmail() {
            return UEmail;
        }

        public String getUID() {
            return UID;
        }

        public String getUProvince() {
            return UProvince;
        }

        public String getUCity() {
            return UCity;
        }

        public String getUSex() {
            return USex;
        }

        public String getUDemo() {
            return UDemo;
        }

        public String getUGoodAt() {
            return UGoodAt;
        }

        public String getUAddr() {
            return UAddr;
        }

        public String getUIntro() {
            return UIntro;
        }

        public Date getAddTime() {
            return AddTime;
        }

        public String getULevel() {
            return ULevel;
        }

        /**
         * Each setter assigns one field without checks, so null or empty values are stored as
         * given.
         */
        public void setUKey(String UKey) {
            this.UKey = UKey;
        }

        public void setUName(String UName) {
            this.UName = UName;
        }

        public void setUPwd(String UPwd) {
            this.UPwd = UPwd;
        }

        public void setUMobileNo(String UMobileNo) {
            this.UMobileNo = UMobileNo;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }

        /**
         * Builds a one-line dump of all 35 fields declared in this class, in declaration order,
         * and none inherited from UserInfo. String values are wrapped in single quotes, so a
         * missing name prints as UName='null', while AddTime prints unquoted through
         * Date.toString. Any new field must be added here by hand to appear.
         */
        @Override
        public String toString() {
            return "UserLoginInfo{" +
                    "UKey='" + UKey + '\'' +
                    ", UName='" + UName + '\'' +
                    ", UPwd='" + UPwd + '\'' +
                    ", UMobileNo='" + UMobileNo + '\'' +
                    ", UEmail='" + UEmail + '\'' +
                    ", UID='" + UID + '\'' +
                    ", UTName='" + UTName + '\'' +
                    ", CName='" + CName + '\'' +
                    ", UTitle='" + UTitle + '\'' +
                    ", UIntro='" + UIntro + '\'' +
                    ", UAddr='" + UAddr + '\'' +
                    ", UDepartment='" + UDepartment + '\'' +
                    ", UProvince='" + UProvince + '\'' +
                    ", UCity='" + UCity + '\'' +
                    ", USex='" + USex + '\'' +
                    ", UDemo='" + UDemo + '\'' +
                    ", UGoodAt='" + UGoodAt + '\'' +
                    ", cUTName='" + cUTName + '\'' +
                    ", cCName='" + cCName + '\'' +
                    ", cUTitle='" + cUTitle + '\'' +
                    ", cUMobile='" + cUMobile + '\'' +
                    ", cUPics='" + cUPics + '\'' +
                    ", cOpenStatus='" + cOpenStatus + '\'' +
                    ", UAliasName='" + UAliasName + '\'' +
                    ", ULevel='" + ULevel + '\'' +
                    ", IsCertify='" + IsCertify + '\'' +
                    ", IsConnect='" + IsConnect + '\'' +
                    ", AddFriendsNeedCertify='" + AddFriendsNeedCertify + '\'' +
                    ", Status='" + Status + '\'' +
                    ", IsClose='" + IsClose + '\'' +
                    ", StrangerReqFriendsVal='" + StrangerReqFriendsVal + '\'' +
                    ", CoverImg='" + CoverImg + '\'' +
                    ", Expr1='" + Expr1 + '\'' +
                    ", UnReadMsgNum='" + UnReadMsgNum + '\'' +
                    ", AddTime=" + AddTime +
                    '}';
        }
    }

}
