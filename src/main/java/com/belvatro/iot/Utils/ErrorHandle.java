/*
 * Shows a poor-network message for UnknownHostException and returns true. Any other throwable, or
 * null, returns false so that the caller handles it.
 */
package com.belvatro.iot.Utils;

import java.net.UnknownHostException;

public class ErrorHandle {
    public static boolean handle(Throwable e) {
        if (Check.notNull(e) && e instanceof UnknownHostException) {
            Show.msg("当前网络不佳");
            return true;
        } else {

            return false;
        }
    }
}
