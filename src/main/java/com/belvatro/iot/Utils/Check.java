/*
 * Provides static null and emptiness checks, string checks, and a login guard that opens
 * WrapActivity.
 */
package com.belvatro.iot.Utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvatro.iot.Application_;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.presenter.page.WrapActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class Check {


    /**
     * Returns true after starting WrapActivity when Domain reports no login. The context comes
     * from getLastActivity, so it may be the Application.
     */
    public static boolean needLogin() {

        if (!Domain.getInstance().cheLogin()) {
            Intent intent = new Intent();
            Context context = Application_
                    .getInstance()
                    .getLastActivity();
            intent.setClass(context, WrapActivity.class);
            context.startActivity(intent);
            return true;

        }

        return false;
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }


    /**
     * In practice this is true for a null map or a map with no entries.
     */
    public static boolean isEmpty(Map collection) {
        return collection == null
                || collection.keySet() == null
                || collection.keySet().size() == 0
                || collection.size() == 0;
    }

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isContain(String container, String object) {

        // The match ignores case, so "LivingRoom" contains "room"; it is false when either
        // argument is null.
        return notNull(container, object) && container.toLowerCase().contains(object.toLowerCase());

    }

    public static boolean notNull(Object obj) {

        return obj != null;

    }

    /**
     * Returns true with no arguments and false as soon as any argument is null.
     */
    public static boolean notNull(Object... objs) {

        if (objs.length > 0) {
            for (int i = 0; i < objs.length; i++) {
                if (!notNull(objs[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    public static <T> T getFirst(ArrayList<T> iterable) {
        return isEmpty(iterable) ? null : iterable.get(0);
    }

    public static boolean verifyPhone(String phone) {
        // Only checks that the string has at least 11 characters; it does not check that they are
        // digits.
        return !TextUtils.isEmpty(phone) && phone.length() >= 11;
    }

    public static boolean verifyString(String value, String expected) {
        // Two empty strings give false, even though they are equal.
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(expected) && value.compareTo(expected) == 0;
    }


}
