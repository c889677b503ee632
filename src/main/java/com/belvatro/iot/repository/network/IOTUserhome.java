/*
 * Response for one user's home page: a list of share messages typed through the parent class, plus
 * a profile list of which only the first entry is used.
 */
package com.belvatro.iot.repository.network;

import java.util.List;

//获得某个用户信息的返回数据格式
public class IOTUserhome extends IOTMany <IOTSharemsg.Sharemsg>{

    private List<UserInfo> uInfo;

    public static class UserInfo {
        long ID;
        String UNickName;
        String UImg;
        String PartDays;

        public long getID() {
            return ID;
        }

        public String getUNickName() {
            return UNickName;
        }

        public String getUImg() {
            return UImg;
        }

        public String getPartDays() {
            return PartDays;
        }

        public String getHuZhuNums() {
            return HuZhuNums;
        }

        String HuZhuNums;
    }

    /**
     * Returns null when uInfo is null or empty, otherwise element 0; a two-entry list yields its
     * first entry.
     */
    public UserInfo getUserInfo(){
        return (uInfo!=null&&uInfo.size()>0)?uInfo.get(0):null;
    }

}
