/*
 * Declares an AndroidAnnotations preference holding the launch counter loadTimes, which starts at
 * 0; Application uses the generated IAppStorage_.
 */
package com.belvatro.iot.Utils;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface IAppStorage {

    @DefaultInt(0)
    int loadTimes();

}
