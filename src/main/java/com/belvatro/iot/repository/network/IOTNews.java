/*
 * Wraps one news article as an IOTSingle payload and makes the article Parcelable, so it can be
 * written into a Parcel and rebuilt from it. writeToParcel and the Parcel constructor pair up
 * field by field, and CREATOR is the entry point that turns a Parcel back into a News.
 */
package com.belvatro.iot.repository.network;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class IOTNews extends IOTSingle<IOTNews.News> {

    public static class News implements Parcelable{

        /**
         * Unlike the comment models, the id is a long and the four counters are ints, so they
         * arrive already numeric.
         */
        long ID;
        String Title;
        String PicPath;
        String Intro;
        String Author;
        String Source;
        String ArtType;
        Date AddTime;
        int ShareNum;
        int PingLunNum;
        int ZanNum;
        int CaiNum;

        public long getID() {
            return ID;
        }

        public String getTitle() {
            return Title;
        }

        public String getPicPath() {
            return PicPath;
        }

        public String getIntro() {
            return Intro;
        }

        public String getAuthor() {
            return Author;
        }

        public String getSource() {
            return Source;
        }

        public String getArtType() {
            return ArtType;
        }

        public Date getAddTime() {
            return AddTime;
        }

        public int getShareNum() {
            return ShareNum;
        }

        public int getPingLunNum() {
            return PingLunNum;
        }

        public int getZanNum() {
            return ZanNum;
        }

        public int getCaiNum() {
            return CaiNum;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes ID, then the six strings, then AddTime as epoch milliseconds, then the four
         * counters. News(Parcel) must read them back in exactly this order and with these types,
         * or every later field is misread.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.ID);
            dest.writeString(this.Title);
            dest.writeString(this.PicPath);
            dest.writeString(this.Intro);
            dest.writeString(this.Author);
            dest.writeString(this.Source);
            dest.writeString(this.ArtType);
            // A null AddTime is written as -1, and the reader maps -1 back to null. For example, a
            // Date of 1000 ms is written as 1000 and read back as new Date(1000).
            dest.writeLong(this.AddTime != null ? this.AddTime.getTime() : -1);
            dest.writeInt(this.ShareNum);
            dest.writeInt(this.PingLunNum);
            dest.writeInt(this.ZanNum);
            dest.writeInt(this.CaiNum);
        }

        public News() {
        }

        protected News(Parcel in) {
            this.ID = in.readLong();
            this.Title = in.readString();
            this.PicPath = in.readString();
            this.Intro = in.readString();
            this.Author = in.readString();
            this.Source = in.readString();
            this.ArtType = in.readString();
            long tmpAddTime = in.readLong();
            this.AddTime = tmpAddTime == -1 ? null : new Date(tmpAddTime);
            this.ShareNum = in.readInt();
            this.PingLunNum = in.readInt();
            this.ZanNum = in.readInt();
            this.CaiNum = in.readInt();
        }

        /**
         * Android looks up this public static CREATOR field by name. createFromParcel delegates to
         * the protected constructor, and newArray returns an array of nulls of the requested size.
         */
        public static final Creator<News> CREATOR = new Creator<News>() {
            @Override
            public News createFromParcel(Parcel source) {
                return new News(source);
            }

            @Override
            public News[] newArray(int size) {
                return new News[size];
            }
        };
    }
}
