/*
 * Response carrying four public lists of Msg, each Msg holding one msg string.
 */
package com.belvatro.iot.repository.network;

import java.util.List;

public class IOTSysmsg extends IOTRespone {
    public static class Msg {
        public String msg;
    }

    public List<Msg> commentData;
    public List<Msg> replyData;
    public List<Msg> sysData;
    public List<Msg> hdData;
}
