/*
 * Models a comment list response. Its data holds top-level Comment entries, each of which carries
 * a nested list of BaseComment, and actData holds IOTShareup entries that are read through
 * getShareups. The types form a chain from CommentIdentify to BaseComment to Comment, so every
 * comment, nested or not, shares the same getID fallback. CommentIdentify on its own is also the
 * payload of IOTCommentIdentify, the result of addComment.
 */
package com.belvatro.iot.repository.network;

import com.belvatro.iot.Utils.Check;

import java.util.Date;
import java.util.List;

public class IOTCommentList extends IOTMany<IOTCommentList.Comment> {

    /**
     * Counters such as ZanNum, CaiNum, UseFullNum and ShareNum are Strings, not numbers, so
     * callers must parse them and handle null or non-numeric text. All fields are package-private
     * and are reached through these accessors.
     */
    public static class BaseComment extends CommentIdentify {
        String UID;
        String Msg;
        Date AddTime;
        String AtUNames;
        String ZanNum;// 点赞的赞
        String CaiNum;// 点踩
        String UseFullNum;// 有用数
        String ShareNum;
        String UNickName;
        String UImg;
        String ReUser;
        String PID;

        public String getUID() {
            return UID;
        }

        public String getPID() {
            return PID;
        }

        public String getMsg() {
            return Msg;
        }

        public Date getAddTime() {
            return AddTime;
        }

        public String getAtUNames() {
            return AtUNames;
        }

        public String getZanNum() {
            return ZanNum;
        }

        public String getUImg() {
            return UImg;
        }

        public String getReUser() {
            return ReUser;
        }

        public String getUNickName() {
            return UNickName;
        }

        public String getShareNum() {
            return ShareNum;
        }

        public String getUseFullNum() {
            return UseFullNum;
        }

        public String getCaiNum() {
            return CaiNum;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }

        public void setPID(String PID) {
            this.PID = PID;
        }

        public void setMsg(String msg) {
            Msg = msg;
        }

        public void setAddTime(Date addTime) {
            AddTime = addTime;
        }

        public void setAtUNames(String atUNames) {
            AtUNames = atUNames;
        }

        public void setZanNum(String zanNum) {
            ZanNum = zanNum;
        }

        public void setCaiNum(String caiNum) {
            CaiNum = caiNum;
        }

        public void setUseFullNum(String useFullNum) {
            UseFullNum = useFullNum;
        }

        public void setShareNum(String shareNum) {
            ShareNum = shareNum;
        }

        public void setUNickName(String UNickName) {
            this.UNickName = UNickName;
        }

        public void setUImg(String UImg) {
            this.UImg = UImg;
        }

        public void setReUser(String reUser) {
            ReUser = reUser;
        }
    }

    public static class Comment extends BaseComment {

        /**
         * This stays null unless it is set, so readers must null-check it before iterating.
         * Assigning null explicitly here is the same as Java's default.
         */
        List<BaseComment> data = null;

        String uGoodAt;
        String IsCertify;
        String cName;
        String UTitle;

        public List<BaseComment> getData() {
            return data;
        }

        public String getuGoodAt() {
            return uGoodAt;
        }

        public String getIsCertify() {
            return IsCertify;
        }

        public String getcName() {
            return cName;
        }

        public String getUTitle() {
            return UTitle;
        }

        public void setuGoodAt(String uGoodAt) {
            this.uGoodAt = uGoodAt;
        }

        public void setIsCertify(String isCertify) {
            IsCertify = isCertify;
        }

        public void setcName(String cName) {
            this.cName = cName;
        }

        public void setUTitle(String UTitle) {
            this.UTitle = UTitle;
        }

        public void setData(List<BaseComment> data) {
            this.data = data;
        }
    }

    /**
     * This is package-private with no setter, so outside this package it can only be read through
     * getShareups, which returns null if it was never filled.
     */
    List<IOTShareup> actData;

    /**
     * Keeps two id fields that differ only in letter case, so a value under either spelling is
     * kept. setID writes both, and a value placed only in id is still reached by getID.
     */
    public static class CommentIdentify {
        String id;
        String ID;

        public void setID(String ID) {
            this.ID = ID;
            this.id = this.ID;
        }

        public String getID() {
            // Prefers ID, then id, then the literal "0". For example, an empty ID with id "17"
            // gives "17", and both empty gives "0".
            return !Check.isEmpty(ID) ? ID : !Check.isEmpty(id) ? id : "0";
        }
    }

    public List<IOTShareup> getShareups() {
        return actData;
    }

}
