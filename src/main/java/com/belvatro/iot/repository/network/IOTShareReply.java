/*
 * Response model for a reply thread on a share: IOTMany holds the ShareMainComment entries, and
 * each main comment carries its own list of ShareSubComment replies in data. Both levels keep long
 * ID and UID fields, String text fields, a Date AddTime and int counters, all with plain getters
 * and setters that store the value as given. Main comments hold profile, counter and flag fields
 * for the poster; sub comments keep a smaller set plus PID and ReUID to link a reply to what it
 * answers. No field is annotated, so how keys map onto these fields is up to the deserializer in
 * use.
 */
package com.belvatro.iot.repository.network;

import java.util.Date;
import java.util.List;

public class IOTShareReply extends IOTMany<IOTShareReply.ShareMainComment> {




    /**
     * One top-level comment; its toString prints every field, the nested data list included.
     */
    public static class ShareMainComment {
        /**
         * ID and UID are longs, so values beyond the int range still fit, and a missing value
         * reads as 0 rather than null.
         */
        long ID;
        long UID;           //用户ID
        String Msg;             //内容


        String RePicPath;       //配图



        String USign;           //个性签名
        String UNickName;       //昵称
        String UImg;            //头像
        String uGoodAt;         //擅长


        String Tag;


        String AtUNames;        //@用户名



        /**
         * CName, UTitle, UAliasName, HelpNum and ULevel are Strings, so numeric-looking ones such
         * as HelpNum need parsing before arithmetic; each is null when the response leaves it out.
         */
        String CName;
        String UTitle;
        String UAliasName;
        String HelpNum;
        String ULevel;               //等级

        String ReUser;          //回复用户名
        /**
         * A java.util.Date is mutable and both getAddTime and setAddTime pass the same instance,
         * so changing the returned Date changes this comment as well.
         */
        Date AddTime;           //添加时间
        /**
         * Flags such as IsAnonymous, IsCertify and ShareIsAnonymous are ints, not booleans, so
         * callers compare against the numeric codes the server sends; an absent key leaves 0.
         */
        int IsAnonymous;        //是否匿名显示
        int OpenState;          //开放状态
        /**
         * Counters are ints with no range check in their setters: a negative or stale number is
         * stored as given, and an absent key reads as 0.
         */
        int PingLunNum;         //评论数
        int ShareNum;           //分享数
        int ZanNum;             //赞数量
        int CaiNum;             //踩数量
        int IsCertify;          //是否个人认证


        int ShareIsAnonymous;   //分享是否匿名
        int DisRumour;

        /**
         * Nested replies to this comment, null when absent; getData and setData pass the list by
         * reference, so edits through either side are shared.
         */
        List<ShareSubComment> data;

        public long getID() {
            return ID;
        }

        public void setID(long ID) {
            this.ID = ID;
        }

        public long getUID() {
            return UID;
        }

        public void setUID(long UID) {
            this.UID = UID;
        }

        public String getMsg() {
            return Msg;
        }

        public void setMsg(String msg) {
            Msg = msg;
        }

        public String getRePicPath() {
            return RePicPath;
        }

        public void setRePicPath(String rePicPath) {
            RePicPath = rePicPath;
        }

        public String getUSign() {
            return USign;
        }

        public void setUSign(String USign) {
            this.USign = USign;
        }

        public String getUNickName() {
            return UNickName;
        }

        public void setUNickName(String UNickName) {
            this.UNickName = UNickName;
        }

        public String getUImg() {
            return UImg;
        }

        public void setUImg(String UImg) {
            this.UImg = UImg;
        }

        public String getuGoodAt() {
            return uGoodAt;
        }

        public void setuGoodAt(String uGoodAt) {
            this.uGoodAt = uGoodAt;
        }

        public String getTag() {
            return Tag;
        }

        public void setTag(String tag) {
            Tag = tag;
        }

        public String getAtUNames() {
            return AtUNames;
        }

        public void setAtUNames(String atUNames) {
            AtUNames = atUNames;
        }

        public String getCName() {
            return CName;
        }

        public void setCName(String CName) {
            this.CName = CName;
        }

        public String getUTitle() {
            return UTitle;
        }

        public void setUTitle(String UTitle) {
            this.UTitle = UTitle;
        }

        public String getUAliasName() {
            return UAliasName;
        }

        public void setUAliasName(String UAliasName) {
            this.UAliasName = UAliasName;
        }

        public String getHelpNum() {
            return HelpNum;
        }

        public void setHelpNum(String helpNum) {
            HelpNum = helpNum;
        }

        public String getULevel() {
            return ULevel;
        }

        public void setULevel(String ULevel) {
            this.ULevel = ULevel;
        }

        public String getReUser() {
            return ReUser;
        }

        public void setReUser(String reUser) {
            ReUser = reUser;
        }

        public Date getAddTime() {
            return AddTime;
        }

        public void setAddTime(Date addTime) {
            AddTime = addTime;
        }

        public int getIsAnonymous() {
            return IsAnonymous;
        }

        public void setIsAnonymous(int isAnonymous) {
            IsAnonymous = isAnonymous;
        }

        public int getOpenState() {
            return OpenState;
        }

        public void setOpenState(int openState) {
            OpenState = openState;
        }

        public int getPingLunNum() {
            return PingLunNum;
        }

        public void setPingLunNum(int pingLunNum) {
            PingLunNum = pingLunNum;
        }

        public int getShareNum() {
            return ShareNum;
        }

        public void setShareNum(int shareNum) {
            ShareNum = shareNum;
        }

        public int getZanNum() {
            return ZanNum;
        }

        public void setZanNum(int zanNum) {
            ZanNum = zanNum;
        }

        public int getCaiNum() {
            return CaiNum;
        }

        public void setCaiNum(int caiNum) {
            CaiNum = caiNum;
        }

        public int getIsCertify() {
            return IsCertify;
        }

        public void setIsCertify(int isCertify) {
            IsCertify = isCertify;
        }

        public int getShareIsAnonymous() {
            return ShareIsAnonymous;
        }

        public void setShareIsAnonymous(int shareIsAnonymous) {
            ShareIsAnonymous = shareIsAnonymous;
        }

        public int getDisRumour() {
            return DisRumour;
        }

        public void setDisRumour(int disRumour) {
            DisRumour = disRumour;
        }

        public List<ShareSubComment> getData() {
            return data;
        }

        public void setData(List<ShareSubComment> data) {
            this.data = data;
        }

        /**
         * Concatenates every field in declaration order; data prints through List.toString, and
         * because ShareSubComment does not override toString, each reply shows as its class name
         * and hash code.
         */
        @Override
        public String toString() {
            return "ShareMainComment{" +
                    "ID=" + ID +
                    ", UID=" + UID +
                    ", Msg='" + Msg + '\'' +
                    ", RePicPath='" + RePicPath + '\'' +
                    ", USign='" + USign + '\'' +
                    ", UNickName='" + UNickName + '\'' +
                    ", UImg='" + UImg + '\'' +
                    ", uGoodAt='" + uGoodAt + '\'' +
                    ", Tag='" + Tag + '\'' +
                    ", AtUNames='" + AtUNames + '\'' +
                    ", CName='" + CName + '\'' +
                    ", UTitle='" + UTitle + '\'' +
                    ", UAliasName='" + UAliasName + '\'' +
                    ", HelpNum='" + HelpNum + '\'' +
                    ", ULevel='" + ULevel + '\'' +
                    ", ReUser='" + ReUser + '\'' +
                    ", AddTime=" + AddTime +
                    ", IsAnonymous=" + IsAnonymous +
                    ", OpenState=" + OpenState +
                    ", PingLunNum=" + PingLunNum +
                    ", ShareNum=" + ShareNum +
                    ", ZanNum=" + ZanNum +
                    ", CaiNum=" + CaiNum +
                    ", IsCertify=" + IsCertify +
                    ", ShareIsAnonymous=" + ShareIsAnonymous +
                    ", DisRumour=" + DisRumour +
                    ", data=" + data +
                    '}';
        }
    }


    /**
     * A reply under a main comment; it has no nested list of its own, so the model stops at two
     * levels.
     */
    public static class ShareSubComment {
        long ID;
        long UID;           //用户ID
        /**
         * PID and ReUID are longs that default to 0 when absent, so a 0 cannot be told apart from
         * a missing link.
         */
        long PID;           //上一级ID
        long ReUID;     //被回复用户ID

        String Msg;             //内容
        String UNickName;       //昵称
        String UImg;            //头像
        String ReUser;          //回复用户名
        String UAliasName;//别名
        String AtUNames;        //@用户名



        /**
         * Same Date sharing as in ShareMainComment: getter and setter hand over the instance
         * itself.
         */
        Date AddTime;           //添加时间
        /**
         * The only counter kept on a sub comment; there are no share, comment or CaiNum counts at
         * this level.
         */
        int ZanNum;             //赞数量

        public long getID() {
            return ID;
        }

        public void setID(long ID) {
            this.ID = ID;
        }

        public long getUID() {
            return UID;
        }

        public void setUID(long UID) {
            this.UID = UID;
        }

        public long getPID() {
            return PID;
        }

        public void setPID(long PID) {
            this.PID = PID;
        }

        public long getReUID() {
            return ReUID;
        }

        public void setReUID(long reUID) {
            ReUID = reUID;
        }

        public String getMsg() {
            return Msg;
        }

        public void setMsg(String msg) {
            Msg = msg;
        }

        public String getUNickName() {
            return UNickName;
        }

        public void setUNickName(String UNickName) {
            this.UNickName = UNickName;
        }

        public String getUImg() {
            return UImg;
        }

        public void setUImg(String UImg) {
            this.UImg = UImg;
        }

        public String getReUser() {
            return ReUser;
        }

        public void setReUser(String reUser) {
            ReUser = reUser;
        }

        public String getUAliasName() {
            return UAliasName;
        }

        public void setUAliasName(String UAliasName) {
            this.UAliasName = UAliasName;
        }

        public String getAtUNames() {
            return AtUNames;
        }

        public void setAtUNames(String atUNames) {
            AtUNames = atUNames;
        }

        public Date getAddTime() {
            return AddTime;
        }

        public void setAddTime(Date addTime) {
            AddTime = addTime;
        }

        public int getZanNum() {
            return ZanNum;
        }

        public void setZanNum(int zanNum) {
            ZanNum = zanNum;
        }
    }

}
