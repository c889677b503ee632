/*
 * Response model for one share post: IOTSingle yields a Sharemsg from getData(), and actData, read
 * through getShareups(), holds IOTShareup entries beside it. Sharemsg and its nested Up implement
 * Parcelable, and for each of them writeToParcel and the Parcel constructor must handle fields in
 * the same order. zanUsersData is a HashSet of Up whose identity rests on the UID string alone.
 * Reply has no fields, so a Sharemsg keeps the size of its reply list across a parcel round trip
 * but nothing else about the replies.
 */
package com.belvatro.iot.repository.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.ValueFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class IOTSharemsg extends IOTSingle<IOTSharemsg.Sharemsg> {

        /**
         * Package-private with only a getter, so it stays null unless something writes the field
         * directly.
         */
        List<IOTShareup> actData;

    /**
     * Hands back the live list, not a copy.
     */
    public List<IOTShareup> getShareups() {
        return actData;
    }


    /**
     * UNickName travels through the Parcel but plays no part in equals or hashCode.
     */
    public static class Up implements Parcelable {
        String UNickName;
        String UID;

        /**
         * The hash and equality depend on UID alone. Calling setUID on an Up already held in a
         * HashSet leaves it stored under its old hash.
         */
        @Override
        public int hashCode() {

            // A null UID hashes to 0, and TextUtils.equals treats two nulls as equal, so a HashSet
            // keeps at most one Up without a UID; Ups with UID "5" and nicknames "a" and "b" also
            // collapse to one entry.
            return UID == null ? 0 : UID.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            // instanceof rejects null and non-Up objects, so equals(null) is false; a subclass of
            // Up with the same UID still counts as equal.
            return o instanceof Up && TextUtils.equals(UID, ((Up) o).UID);
        }

        public void setUID(String uid) {
            this.UID = uid;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // UNickName first, then UID; Up(Parcel) reads in this same order, and swapping only
            // one side would put each value into the other field.
            dest.writeString(this.UNickName);
            dest.writeString(this.UID);
        }

        /**
         * Returns an int even though setUID takes a String and the field holds one; the value
         * comes from ValueFormat.get with 0 as its second argument, and there is no getter for the
         * raw string.
         */
        public int getUID() {
            return ValueFormat.get(UID, 0);
        }

        /**
         * For building an Up and then calling setUID; both fields start null.
         */
        public Up() {
        }

        protected Up(Parcel in) {
            this.UNickName = in.readString();
            this.UID = in.readString();
        }

        /**
         * Android looks up this public static CREATOR field to rebuild Ups, including inside
         * createTypedArrayList in Sharemsg's Parcel constructor.
         */
        public static final Parcelable.Creator<Up> CREATOR = new Parcelable.Creator<Up>() {
            @Override
            public Up createFromParcel(Parcel source) {
                return new Up(source);
            }

            @Override
            public Up[] newArray(int size) {
                return new Up[size];
            }
        };
    }

    /**
     * Carries no data of its own.
     */
    public static class Reply {

    }

    /**
     * Only ColID, HelpNum and ULevel have setters; every other field is set by direct field
     * writes, such as deserialization, or by the Parcel constructor.
     */
    public static class Sharemsg implements Parcelable {
        /**
         * ID and UID are longs and the counters below are ints, so absent values read as 0 rather
         * than null.
         */
        long ID;
        long UID;

        String ShareTitle;      //分享标题
        String ShareMsg;        //分享内容

        String ShareSMsg;
        String ShareSPicPath;   //分享图片
        String ShareUrl;        //分享url
        String ColID;           //栏目标识
        String PicPath;
        String USign;           //签名
        String UNickName;       //昵称
        String UImg;            //头像
        String uGoodAt;         //擅长
        String Tag;             //标签
        String AtUNames;
        String CName;
        String UTitle;
        String UAliasName;      //别名
        String ShareChanel;     //分享渠道
        String ShareFID;
        String HelpNum;
        String ULevel;          //等级
        /**
         * Null until something fills it, but the Parcel constructor always sets a fresh list.
         */
        List<Reply> ReplyData;  //回复列表
        Date AddTime;           //添加时间
        int IsAnonymous;        //是否匿名显示
        int OpenState;          //开放状态
        int PingLunNum;         //评论数
        int ShareNum;           //分享数
        int ZanNum;             //赞数量
        int CaiNum;             //踩数量
        int IsCertify;          //是否个人认证
        int ShareIsAnonymous;   //分享是否匿名

        /**
         * A set, so entries with the same UID appear once; its iteration order need not match the
         * order the entries arrived in, and the field can be null.
         */
        HashSet<Up> zanUsersData;


        public String getColID() {//ColID 为空时取 colID
            // For example ColID "12" returns "12" whatever colID holds; when Check.isEmpty(ColID)
            // is true the lowercase colID is returned, which may itself be null.
            return Check.isEmpty(ColID) ? colID : ColID;
        }

        public void setColID(String colID) {
            this.ColID = colID;
        }

        /**
         * Holds the value under the lowercase key colID. setColID writes only ColID; the Parcel
         * carries getColID() here, so a round trip keeps either spelling.
         */
        String colID;

        public void setHelpNum(String helpNum) {
            HelpNum = helpNum;
        }

        public void setULevel(String ULevel) {
            this.ULevel = ULevel;
        }

        public String getHelpNum() {
            return HelpNum;
        }

        public String getULevel() {
            return ULevel;
        }

        public long getID() {
            return ID;
        }

        public long getUID() {
            return UID;
        }


        public String getShareTitle() {
            return ShareTitle;
        }

        public String getShareMsg() {
            return ShareMsg;
        }

        public String getShareSMsg() {
            return ShareSMsg;
        }

        public String getShareSPicPath() {
            return ShareSPicPath;
        }

        public String getShareUrl() {
            return ShareUrl;
        }

        public String getPicPath() {
            return PicPath;
        }

        public String getUSign() {
            return USign;
        }

        public String getUNickName() {
            return UNickName;
        }

        public String getUImg() {
            return UImg;
        }

        public String getuGoodAt() {
            return uGoodAt;
        }

        public String getTag() {
            return Tag;
        }

        public String getAtUNames() {
            return AtUNames;
        }

        public String getCName() {
            return CName;
        }

        public String getUTitle() {
            return UTitle;
        }

        public String getUAliasName() {
            return UAliasName;
        }

        public String getShareChanel() {
            return ShareChanel;
        }

        public Date getAddTime() {
            return AddTime;
        }

        public int getIsAnonymous() {
            return IsAnonymous;
        }

        public int getOpenState() {
            return OpenState;
        }

        public int getPingLunNum() {
            return PingLunNum;
        }

        public int getShareNum() {
            return ShareNum;
        }

        public int getZanNum() {
            return ZanNum;
        }

        public int getCaiNum() {
            return CaiNum;
        }

        public int getIsCertify() {
            return IsCertify;
        }

        public int getShareIsAnonymous() {
            return ShareIsAnonymous;
        }

        public String getShareFID() {
            return ShareFID;
        }


        /**
         * Returns the set itself, so adding or removing Ups here changes this Sharemsg and what a
         * later writeToParcel sends.
         */
        public HashSet<Up> getzanUsersData() {
            return this.zanUsersData;
        }

        public List<Reply> getReplyData() {
            return this.ReplyData;
        }

        /**
         * Leaves every field at its default: references null, numbers 0.
         */
        public Sharemsg() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is the wire format: each write pairs with the read at the same
            // position in Sharemsg(Parcel), so a new field goes into both at the same place.
            dest.writeLong(this.ID);
            dest.writeLong(this.UID);
            dest.writeString(this.ShareTitle);
            dest.writeString(this.ShareMsg);
            dest.writeString(this.ShareSMsg);
            dest.writeString(this.ShareSPicPath);
            dest.writeString(this.ShareUrl);
            dest.writeString(this.PicPath);
            dest.writeString(this.USign);
            dest.writeString(this.UNickName);
            dest.writeString(this.UImg);
            dest.writeString(this.uGoodAt);
            dest.writeString(this.Tag);
            dest.writeString(this.AtUNames);
            dest.writeString(this.CName);
            dest.writeString(this.UTitle);
            dest.writeString(this.UAliasName);
            dest.writeString(this.ShareChanel);
            dest.writeString(this.ShareFID);
            dest.writeString(this.HelpNum);
            dest.writeString(this.ULevel);
            dest.writeString(this.getColID());
            // A null AddTime is written as -1, and the constructor turns -1 back into null; any
            // other Date travels as its millisecond timestamp.
            dest.writeLong(this.AddTime != null ? this.AddTime.getTime() : -1);
            dest.writeInt(this.IsAnonymous);
            dest.writeInt(this.OpenState);
            dest.writeInt(this.PingLunNum);
            dest.writeInt(this.ShareNum);
            dest.writeInt(this.ZanNum);
            dest.writeInt(this.CaiNum);
            dest.writeInt(this.IsCertify);
            dest.writeInt(this.ShareIsAnonymous);
            // These two are written last and must also be read last. Up is Parcelable, not
            // Serializable; Reply has no fields, so only the count travels.
            dest.writeTypedList(this.zanUsersData == null ? null : new ArrayList<Up>(this.zanUsersData));
            dest.writeInt(this.ReplyData == null ? 0 : this.ReplyData.size());
        }

        protected Sharemsg(Parcel in) {
            // Reads back in exactly the order writeToParcel wrote.
            this.ID = in.readLong();
            this.UID = in.readLong();
            this.ShareTitle = in.readString();
            this.ShareMsg = in.readString();
            this.ShareSMsg = in.readString();
            this.ShareSPicPath = in.readString();
            this.ShareUrl = in.readString();
            this.PicPath = in.readString();
            this.USign = in.readString();
            this.UNickName = in.readString();
            this.UImg = in.readString();
            this.uGoodAt = in.readString();
            this.Tag = in.readString();
            this.AtUNames = in.readString();
            this.CName = in.readString();
            this.UTitle = in.readString();
            this.UAliasName = in.readString();
            this.ShareChanel = in.readString();
            this.ShareFID = in.readString();
            this.HelpNum = in.readString();
            this.ULevel = in.readString();
            this.colID = in.readString();
            long tmpAddTime = in.readLong();
            this.AddTime = tmpAddTime == -1 ? null : new Date(tmpAddTime);
            this.IsAnonymous = in.readInt();
            this.OpenState = in.readInt();
            this.PingLunNum = in.readInt();
            this.ShareNum = in.readInt();
            this.ZanNum = in.readInt();
            this.CaiNum = in.readInt();
            this.IsCertify = in.readInt();
            this.ShareIsAnonymous = in.readInt();
            // createTypedArrayList returns null when writeTypedList was given null, so a null
            // zanUsersData stays null while an empty set comes back empty; the list order follows
            // the sender's HashSet iteration.
            ArrayList<Up> ups = in.createTypedArrayList(Up.CREATOR);
            this.zanUsersData = ups == null ? null : new HashSet<Up>(ups);
            // After unparcelling, ReplyData is never null, and it is empty when nothing was
            // written.
            this.ReplyData = new ArrayList<Reply>();
            // The count is read once; for 3 the loop adds three empty Replies, and for 0 or less
            // it adds none.
            for (int i = in.readInt(); i > 0; i--) this.ReplyData.add(new Reply());
        }

        /**
         * Android calls createFromParcel on this static field to rebuild a Sharemsg.
         */
        public static final Creator<Sharemsg> CREATOR = new Creator<Sharemsg>() {
            @Override
            public Sharemsg createFromParcel(Parcel source) {
                return new Sharemsg(source);
            }

            @Override
            public Sharemsg[] newArray(int size) {
                return new Sharemsg[size];
            }
        };
    }
}
