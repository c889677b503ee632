/*
 * A list response whose data holds MsgContent records. Every field is a public String except
 * AddTime, which is a Date, so flags such as IsRead and IsDel reach callers as text.
 */
package com.belvatro.iot.repository.network;

import java.util.Date;

public class IOTChannelMsg extends IOTMany<IOTChannelMsg.MsgContent> {
    public static class MsgContent {
        public String ID;
        public String fromUID;
        public String sender;
        public String msg;
        public String IsRead;
        public String toUID;
        public Date AddTime;
        public String IsDel;
        public String fUImg;
        public String tUImg;
        public String FID;
        public String IsUrl;
        public String chanel;
        public String msgTitle;
        public String url;
        public String rver;
    }

}
