/*
 * Offers lenient parsing helpers that fall back to a caller default, picture-list splitting on
 * ";", and avatar URI selection with a bundled default image.
 */
package com.belvatro.iot.Utils;

import android.net.Uri;

import com.belvatro.iot.R;

import java.util.Collection;

public class ValueFormat {

    /**
     * Any parse failure, including null or text like "12x", is swallowed, so get("12x", 5) returns
     * 5.
     */
    public static int get(String num, int def) {
        int result = def;
        try {
            result = Integer.valueOf(num);
        } catch (Exception xe) {
        }
        return result;
    }

    public static long get(String num, long def) {
        long result = def;
        try {
            result = Long.valueOf(num);
        } catch (Exception xe) {
        }
        return result;
    }

    public static double get(String num, double def) {
        double result = def;
        try {
            result = Double.valueOf(num);
        } catch (Exception xe) {
        }
        return result;
    }

    public static short get(String num, short def) {
        short result = def;
        try {
            result = Short.valueOf(num);
        } catch (Exception xe) {
        }
        return result;
    }

    /**
     * Boolean.valueOf never throws, so any string other than "true" (ignoring case), null
     * included, yields false and def is never returned.
     */
    public static boolean get(String num, boolean def) {
        boolean result = def;
        try {
            result = Boolean.valueOf(num);
        } catch (Exception xe) {
        }
        return result;
    }

    /**
     * Unboxes value when Check.notNull accepts it, otherwise returns def.
     */
    public static int get(Integer value, int def) {
        return Check.notNull(value) ? value.intValue() : def;
    }

    /**
     * Given ";empty;a.jpg;b.jpg", the split gives "", "empty", "a.jpg", "b.jpg", and the loop
     * returns "a.jpg"; if no entry qualifies, the result is "".
     */
    public static String getSinglePic(String source) {
        String result = "";
        if (Check.isEmpty(source)) {
            return result;
        } else {
            try {
                String[] images = source.split(";");
                if (images != null && images.length > 0) {
                    // first entry that is neither empty nor the "empty" placeholder
                    for (String image : images) {
                        if (!Check.isEmpty(image) && !"empty".equalsIgnoreCase(image)) {
                            return image;
                        }
                    }
                }
            } catch (Exception xe) {
                xe.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Unlike getSinglePic, this keeps blank and "empty" entries in the array and returns null for
     * an empty source, so callers must check for null.
     */
    public static String[] getPics(String source) {
        String[] images = null;
        if (Check.isEmpty(source)) {
            return images;
        } else {
            try {
                images = source.split(";");
                return images;
            } catch (Exception xe) {
                xe.printStackTrace();
                return images;
            }
        }
    }

    /**
     * Built once from the package scheme and the default_avatar resource id, and returned whenever
     * no real header image is given.
     */
    static Uri defavator = Uri.parse("res://com.belvatro.iot/" + R.mipmap.default_avatar);

    /**
     * A source of "empty" in any case is treated like a missing source and mapped to the default
     * avatar.
     */
    public static Uri getHeaderImage(String source) {
        if (Check.isEmpty(source) || "empty".equalsIgnoreCase(source))
            return defavator;
        else
            return Uri.parse(source);
    }

    /**
     * Treats a collection rejected by Check.notNull as size 0.
     */
    public static int getCount(Collection arr) {
        return Check.notNull(arr) ? arr.size() : 0;
    }
}
