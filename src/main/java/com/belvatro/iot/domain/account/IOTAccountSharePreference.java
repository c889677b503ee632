/*
 * Defines keys for persisting the logged-in account through AndroidAnnotations, which generates
 * the preferences class from these getter names. UNIQUE scope gives the store its own file named
 * after the interface.
 */
package com.belvatro.iot.domain.account;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface IOTAccountSharePreference {
    String getPlatformID();

    /**
     * A stored platform falls back to "iot" when no value has been written.
     */
    @DefaultString("iot")
    String getPlatform();

    String getAccountID();

    String getUsername();

    long getExpireTime();

    String getPSW();

    String getPhone();

    String getUnickName();

    String getUKey();
}
