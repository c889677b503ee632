/*
 * Holds the body of a user-info response as plain fields: a list whose first entry carries
 * profile, contact and day-count values, plus a list of dated work records. Callers read the
 * profile through getUserInfo and the records through getData. Only a few profile setters exist,
 * so most fields can be changed from outside only by code in the same package.
 */
package com.belvatro.iot.repository.network;

import com.belvatro.iot.Utils.Check;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IOTUserInfo  extends IOTRespone {

    /**
     * One work record: a timestamp plus two string values. It exposes getters only, and nothing in
     * this class assigns the fields.
     */
    public static class UserWorkData{
        Date AddTime;
        String dakaHour;
        String weekDay;

        public Date getAddTime() {
            return AddTime;
        }

        public String getDakaHour() {
            return dakaHour;
        }

        public String getWeekDay() {
            return weekDay;
        }
    }


    /**
     * Several getter names differ from the fields they return: getCurrentMouthDays gives
     * totalDays, getContinusRecordDays gives lxDkDays, and getRecordDaysInCurrentMouth gives
     * monthDkDays. Renaming a getter therefore leaves the stored value and its field name
     * unchanged.
     */
    public static class UserInfo {
        String ID;

        public int getUnReadMsgNum() {
            return unReadMsgNum;
        }

        public void setTelNum(String telNum) {
            TelNum = telNum;
        }

        public void setEmailNum(String emailNum) {
            EmailNum = emailNum;
        }

        public void setQQWeiXinNum(String QQWeiXinNum) {
            this.QQWeiXinNum = QQWeiXinNum;
        }

        public void setVisitNum(String visitNum) {
            VisitNum = visitNum;
        }

        public void setDealNum(String dealNum) {
            DealNum = dealNum;
        }

        int totalDays;
        int lxDkDays;
        int monthDkDays;
        int unReadMsgNum;

        public int getCurrentMouthDays() {
            return totalDays;
        }

        public int getContinusRecordDays(){
            return lxDkDays;
        }

        public int getRecordDaysInCurrentMouth(){
            return monthDkDays;
        }

        String UNickName;

        public void setUNickName(String UNickName) {
            this.UNickName = UNickName;
        }

        String UImg;
        String USign;
        String UHangYe;
        String TelNum;
        String EmailNum;
        String QQWeiXinNum;
        String VisitNum;
        String DealNum;

        public String getID() {
            return ID;
        }

        public String getUNickName() {
            return UNickName;
        }

        public String getUImg() {
            return UImg;
        }

        public String getUSign() {
            return USign;
        }

        public String getUHangYe() {
            return UHangYe;
        }

        public String getTelNum() {
            return TelNum;
        }

        public String getEmailNum() {
            return EmailNum;
        }

        public String getQQWeiXinNum() {
            return QQWeiXinNum;
        }

        public String getVisitNum() {
            return VisitNum;
        }

        public String getDealNum() {
            return DealNum;
        }
    }

    /**
     * Delegates to Check.getFirst over uInfo, so only the first profile in the list is exposed and
     * any further entries are never read.
     */
    public UserInfo getUserInfo(){
        return Check.getFirst(uInfo);
    }


    ArrayList<UserInfo> uInfo;
    List<UserWorkData> data;

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
     * response.
     */
    public List<UserWorkData> getData() {
        return data;
    }
}
