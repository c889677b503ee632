/*
 * Takes the first entry of a semicolon-separated list, so "a;b" becomes "a". Null, input without a
 * semicolon, and input with an empty first entry such as ";b" are returned unchanged.
 */
package com.belvatro.iot.Utils;

public class PIC {

    public static String getPicFromPics(String pics) {
        if (!Check.isEmpty(pics) && pics.contains(";")) {
            String[] strs = pics.split(";");
            if (strs != null && strs.length > 0)
                if (!Check.isEmpty(strs[0])) {
                    pics = strs[0];
                }
        }

        return pics;
    }

}
