/*
 * Response model for a single news item's detail, built on IOTSingle so the item itself comes from
 * getData() as a Details. Details extends IOTNews.News and adds its own fields, each bound to a
 * JSON key by Gson's @SerializedName; with a Gson set to exclude unannotated fields, @Expose is
 * what lets them through. Two side lists travel beside the item: actData, read through getUps(),
 * and zanData, which has both a getter and a setter. Each field Details declares is a String,
 * flags and counts included, so callers parse before comparing numbers.
 */
package com.belvatro.iot.repository.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IOTNewsDetails extends IOTSingle<IOTNewsDetails.Details>{
    List<IOTShareup> actData;
    /**
     * Elements are plain Objects, so callers must check and cast each one before use.
     */
    List<Object> zanData;

    public static class Details extends IOTNews.News {
        @SerializedName("Body")
        @Expose
        private String Body;
        @SerializedName("SourceUrl")
        @Expose
        private String SourceUrl;
        /**
         * A separate key from SourceUrl, and neither getter falls back to the other when one is
         * missing.
         */
        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("colID")
        @Expose
        private String colID;
        @SerializedName("colIDX")
        @Expose
        private String colIDX;
        @SerializedName("artTypeID")
        @Expose
        private String artTypeID;
        @SerializedName("artTag")
        @Expose
        private String artTag;
        /**
         * IsChk, IsShow, IsTop and IsLock are flags held as Strings, so the server's exact text is
         * kept; compare them as strings or parse them first.
         */
        @SerializedName("IsChk")
        @Expose
        private String IsChk;
        @SerializedName("IsShow")
        @Expose
        private String IsShow;
        @SerializedName("UID")
        @Expose
        private String UID;
        /**
         * UseFullNum, Hits and cmdNum look like counts but are Strings; parse before arithmetic,
         * and expect null when the key is absent.
         */
        @SerializedName("UseFullNum")
        @Expose
        private String UseFullNum;
        @SerializedName("Hits")
        @Expose
        private String Hits;
        @SerializedName("PID")
        @Expose
        private String PID;
        @SerializedName("cmdNum")
        @Expose
        private String cmdNum;
        @SerializedName("IsTop")
        @Expose
        private String IsTop;
        @SerializedName("IsLock")
        @Expose
        private String IsLock;
        @SerializedName("UNickName")
        @Expose
        private String UNickName;
        @SerializedName("USign")
        @Expose
        private String USign;
        @SerializedName("UImg")
        @Expose
        private String UImg;

        public String getBody() {
            return Body;
        }

        public void setBody(String body) {
            Body = body;
        }

        public String getSourceUrl() {
            return SourceUrl;
        }

        public void setSourceUrl(String sourceUrl) {
            SourceUrl = sourceUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getColID() {
            return colID;
        }

        public void setColID(String colID) {
            this.colID = colID;
        }

        public String getColIDX() {
            return colIDX;
        }

        public void setColIDX(String colIDX) {
            this.colIDX = colIDX;
        }

        public String getArtTypeID() {
            return artTypeID;
        }

        public void setArtTypeID(String artTypeID) {
            this.artTypeID = artTypeID;
        }

        public String getArtTag() {
            return artTag;
        }

        public void setArtTag(String artTag) {
            this.artTag = artTag;
        }

        public String getIsChk() {
            return IsChk;
        }

        public void setIsChk(String isChk) {
            IsChk = isChk;
        }

        public String getIsShow() {
            return IsShow;
        }

        public void setIsShow(String isShow) {
            IsShow = isShow;
        }

        public String getUID() {
            return UID;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }

        public String getUseFullNum() {
            return UseFullNum;
        }

        public void setUseFullNum(String useFullNum) {
            UseFullNum = useFullNum;
        }

        public String getHits() {
            return Hits;
        }

        public void setHits(String hits) {
            Hits = hits;
        }

        public String getPID() {
            return PID;
        }

        public void setPID(String PID) {
            this.PID = PID;
        }

        public String getCmdNum() {
            return cmdNum;
        }

        public void setCmdNum(String cmdNum) {
            this.cmdNum = cmdNum;
        }

        public String getIsTop() {
            return IsTop;
        }

        public void setIsTop(String isTop) {
            IsTop = isTop;
        }

        public String getIsLock() {
            return IsLock;
        }

        public void setIsLock(String isLock) {
            IsLock = isLock;
        }

        public String getUNickName() {
            return UNickName;
        }

        public void setUNickName(String UNickName) {
            this.UNickName = UNickName;
        }

        public String getUSign() {
            return USign;
        }

        public void setUSign(String USign) {
            this.USign = USign;
        }

        public String getUImg() {
            return UImg;
        }

        public void setUImg(String UImg) {
            this.UImg = UImg;
        }
    }

    /**
     * Returns the live actData list, not a copy, or null when it was never filled; the getter name
     * differs from the field, so search for getUps when tracing actData.
     */
    public List<IOTShareup> getUps() {
        return actData;
    }

    /**
     * Raw List return type: callers get no element type and the compiler will not check their
     * casts; it hands back the same list setZanData stored.
     */
    public List getZanData() {
        return zanData;
    }

    /**
     * Stores the reference as given, so later changes to the caller's list show through
     * getZanData(); null is accepted.
     */
    public void setZanData(List<Object> zanData) {
        this.zanData = zanData;
    }


}
